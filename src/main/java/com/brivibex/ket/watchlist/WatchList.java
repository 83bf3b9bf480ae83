/*
 * Lets the user pick one of their watch-list groups from a spinner and view its symbols with live
 * quotes. Start-up requests the group list, and its reply fills the spinner and enables Add.
 * Selecting a group requests that group's symbols, and their reply rebuilds the adapter and a map
 * from each symbol to its row. Streaming quotes update the rows found through that map, and a
 * scroll listener subscribes streaming for the visible rows. Every request shares the inherited
 * encryptedParams map and replies through messageHandler into handleResponse.
 */
package com.brivibex.ket.watchlist;

import watchlist.WatchlistAdapter;
import watchlist.WatchlistRequest;
import watchlist.WatchlistSymbol;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.ui.ActivityRouter;
import common.BaseActivity;
import app.ui.SecureActivity;
import app.ui.TransitionHelper;

import app.util2.DateFormatter;
import app.util2.NumberFormatter;

import com.brivibex.ket.R;
import com.brivibex.ket.quote.SearchQuotes;
import com.brivibex.ket.watchlist.addsymbol.WatchListAddSymbol;
import com.brivibex.parser.responses.ResponseParser;
import com.brivibex.parser.util.ExternalModifiers;
import com.brivibex.parser.util.StringUtils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Shows the symbols of one selected watch list, with streaming quote updates. The response codes
 * handled are 406 (the list of groups), 414 (a group's symbols) and 418 (the status of an add or
 * delete, shown in an alert before the list is reloaded).
 */
public class WatchList extends BaseActivity {

    private Button addButton;
    private TextView emptyText;
    private TextView lastUpdatedText;
    private ImageButton refreshButton;
    /**
     * Parallel arrays filled together in buildSpinnerAdapter: spinner position i shows
     * watchListNames[i] and selects watchListIds[i].
     */
    private String[] watchListNames;
    private String[] watchListIds;
    private Spinner watchListSpinner;
    private int selectedPosition;
    /**
     * Null until a spinner item is chosen; while it is null, loadSymbols requests the group list
     * instead of symbols.
     */
    private String selectedWatchListId;
    private Hashtable watchListValues;
    private ListView listView;
    /**
     * Created in initListeners and passed to each new WatchlistAdapter; row clicks, openQuote,
     * openTrade and the scroll listener read symbols from it by position.
     */
    private List<WatchlistSymbol> symbols;
    /**
     * Set after each symbol load so that the next onScroll subscribes streaming once for the
     * visible rows, and cleared right after that subscription.
     */
    boolean shouldSubscribe=true;

    private String[] columnNames =
            new String[]{"Name", "Last", "Bid", "Volume", "Change (%)", "Ask"};
    private WatchlistAdapter adapter=null;

    /**
     * Scratch reference reused while building rows and while applying a streaming update.
     */
    private WatchlistSymbol currentSymbol=null;

    /**
     * Maps each symbol to its adapter row and is rebuilt on every load. If two records share a
     * symbol name, for example on different exchanges, the later one overwrites the earlier entry.
     */
    private Hashtable<String, Integer> symbolPositions =
            new Hashtable<String, Integer>();
    /**
     * Symbols of the rows last seen on screen, refilled by onScroll and subscribed again when
     * scrolling stops.
     */
    private Vector visibleSymbols = new Vector();

    /**
     * symbol is [exchange, symbol], the order used for symbolAddress extras throughout this class.
     * put overwrites any earlier value under the same key in the shared encryptedParams.
     */
    private void addSymbolToList(String[] symbol, String groupId) {
        encryptedParams.put("exchangeId",symbol[0]);
        encryptedParams.put("watchListId",groupId);
        encryptedParams.put("symbol",symbol[1]);
        showProgressDialog("Loading...", true);
        new WatchlistRequest(messageHandler,context).addSymbol(encryptedParams);
    }

    private void loadGroups() {
        showProgressDialog("Loading...", true);
        new WatchlistRequest(messageHandler,context).requestGroups();
    }

    @SuppressWarnings("unchecked")
	private ArrayAdapter buildSpinnerAdapter(ResponseParser parser) throws Exception {
        watchListValues = (Hashtable) (parser.getValue("VALUES"));
        if(watchListValues == null) return null;
        watchListNames = new String[watchListValues.size()];
        watchListIds = new String[watchListValues.size()];
        int i = 0;
        String id, name;
        Hashtable record;
        for(Enumeration e = watchListValues.keys();e.hasMoreElements();) {
            id = (String) e.nextElement();
            record = (Hashtable) watchListValues.get(id);
            watchListIds[i] = id;
            name = (String) record.get("Name");
            watchListNames[i] = StringUtils.unescape(name);
            i++;
        }
        ArrayAdapter adapter = new ArrayAdapter(WatchList.this,
                android.R.layout.simple_spinner_item, watchListNames);
        adapter.setDropDownViewResource(R.layout.autocomplete_list_item);
        return adapter;
    }

    /**
     * A null adapter changes nothing. Add is enabled only once a non-empty group list is applied,
     * because initViews starts it disabled.
     */
    private void applySpinnerAdapter(ArrayAdapter adapter) throws Exception {
        if (adapter != null) {
            watchListSpinner.setAdapter(adapter);
            watchListSpinner.setOnItemSelectedListener(spinnerListener);
            if (watchListValues != null && watchListValues.size() > 0) {
                if (addButton != null) {
                    addButton.setEnabled(true);
                }
            }
        }
    }

    private AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
        // Records the chosen group and loads its symbols with the Loading message.
        public void onItemSelected(AdapterView adapter, View v, int i, long lng) {
            selectedWatchListId = watchListIds[i];
            selectedPosition = i;
            loadSymbols(false);
        }

        public void onNothingSelected(AdapterView adapter) {
        }
    };

    private AdapterView.OnItemSelectedListener spSpinnerListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView adapter, View v, int i, long lng) {
        }

        public void onNothingSelected(AdapterView adapter) {
        }
    };


    /**
     * Streaming is unsubscribed before the new group is requested; populateSymbols later sets
     * shouldSubscribe so the new rows get subscribed.
     */
    private void loadSymbols(Boolean fromRefresh) {
        if(selectedWatchListId == null) {
            loadGroups();
            return;
        }
        emptyText.setVisibility(View.GONE);
        encryptedParams.put("watchListId",selectedWatchListId);
        unsubscribeStreaming();
        showProgressDialog(fromRefresh ?"Refreshing...":"Loading...", true);
        new WatchlistRequest(messageHandler,context).requestGroupSymbols(encryptedParams);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int pos, long lng) {
            // Opens the quote screen for the clicked row. Request code 1 is shared with the add
            // and trade screens, so onActivityResult can tell their results apart only by result
            // code.
            WatchlistSymbol symbol = symbols.get(pos);
            Intent intent = new Intent(WatchList.this,SearchQuotes.class);
            intent.putExtra("symbolAddress",new String[] {symbol.getExchange(), symbol.getSymbol()});
            startActivityForResult(intent,1);
        }
    };

    private View.OnClickListener addListener=new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(WatchList.this,WatchListAddSymbol.class);
            // onActivityResult reads selectedWatchListId and symbolAddress back from this screen's
            // data when the result code is 20.
            intent.putExtra("selectedWatchListId",selectedWatchListId);
            SecureActivity.rootDetected = true;

            startActivityForResult(intent,1);
        }
    };

    private View.OnClickListener refreshListener=new View.OnClickListener() {
        public void onClick(View v) {
            loadSymbols(true);
        }
    };

    /**
     * Labels come from columnNames by index; Name and Volume are left-aligned and the other four
     * right-aligned.
     */
    private void setupColumnHeaders() {
        styleTextCell(((TextView) findViewById(R.id.txtName)), columnNames[0], 40, 0, 5, 0, 5, 0, Gravity.LEFT);
        styleTextCell(((TextView) findViewById(R.id.txtLast)), columnNames[1], 30, 0, 5, 0, 5, 0, Gravity.RIGHT);
        styleTextCell(((TextView) findViewById(R.id.txtBid)), columnNames[2], 30, 0, 5, 0, 5, 0, Gravity.RIGHT);
        styleTextCell(((TextView) findViewById(R.id.txtVol)), columnNames[3], 40, 0, 5, 0, 5, 0, Gravity.LEFT);
        styleTextCell(((TextView) findViewById(R.id.txtChange)), columnNames[4], 30, 0, 5, 0, 5, 0, Gravity.RIGHT);
        styleTextCell(((TextView) findViewById(R.id.txtAsk)), columnNames[5], 30, 0, 5, 0, 5, 0, Gravity.RIGHT);
    }


    /**
     * Empties the current adapter first, so old rows disappear even when the new group turns out
     * to be empty.
     */
    private void clearSymbols(ResponseParser parser) {
        if(adapter!= null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }

        populateSymbols();
    }

    @SuppressLint("CheckResult")
    private void buildAdaptersAsync(ResponseParser parser) {

        try {
            applySpinnerAdapter(buildSpinnerAdapter(parser));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the rows from VALUES of the parser stored by handleResponse, so setResponseParser
     * must run before this.
     */
    private void populateSymbols() {

        if(adapter!=null)
            adapter.clear();


        if(symbolPositions!=null)
            symbolPositions.clear();

        Hashtable val = (Hashtable) getResponseParser().getValue("VALUES");

        // A missing or empty VALUES leaves the list cleared and shows the empty-group message. It
        // also returns before shouldSubscribe is set, so nothing is subscribed.
        if (val == null || val.size() < 1) {
            emptyText.setText("This group currently does not contain any Symbols.");
            emptyText.setVisibility(View.VISIBLE);
            return;
        }

         // A new adapter is made on every load, sharing the symbols list and sized to the screen
         // width.
         adapter= new WatchlistAdapter(this, symbols, getScreenWidth());
        listView.setAdapter(adapter);


        Hashtable rec;
        String temp, symbol, desc, lastPrice, change, chg, chgPer, askPrice, bidPrice, volume;
        String[] sym=new String[val.size()];
        int count=0;

        Enumeration<String> e = val.keys();
        // iterate through Hashtable keys Enumeration
        while (e.hasMoreElements()) {
            temp = e.nextElement();
            rec = (Hashtable) val.get(temp);

                currentSymbol=new WatchlistSymbol();

                temp = (String) rec.get("Exchange");
                currentSymbol.setExchange(temp);
                temp = (String) rec.get("Symbol");
                symbol = temp;
                currentSymbol.setSymbol(symbol);

                // The row index is the record's place in enumeration order, the same order in
                // which addItem is called, so the map lines up with the adapter rows.
                symbolPositions.put(symbol,count);

            sym[count]=symbol;
            count++;

            temp = (String) rec.get("Description");
            desc = StringUtils.unescape(temp);
            currentSymbol.setDescription(desc);

            temp = (String) rec.get("LastPrice");
            lastPrice = temp;
            lastPrice = NumberFormatter.formatWithDigits(lastPrice, 3);
            currentSymbol.setLast(lastPrice);

            temp = (String) rec.get("BidPrice");
            bidPrice = temp;
            bidPrice = NumberFormatter.formatWithDigits(bidPrice, 3);
            currentSymbol.setBid(bidPrice);

            temp = (String) rec.get("Volume");
            volume = temp;
            volume = NumberFormatter.formatNumber(volume);
            currentSymbol.setVolume(volume);

                temp = (String) rec.get("Change");
                change = temp;
                temp = (String) rec.get("ChangePercent");
                chgPer = temp;
                // Change and ChangePercent are dereferenced directly, so each record needs both. A
                // leading plus sign is dropped before the three-digit formatting, and the combined
                // cell is built as the change, a space, then the percent in parentheses with a
                // percent sign.
                if (change.startsWith("+")) change = change.substring(1);
                if (chgPer.startsWith("+")) chgPer = chgPer.substring(1);
                change  = NumberFormatter.formatWithDigits(change, 3);
                chgPer = NumberFormatter.formatWithDigits(chgPer, 3);
                currentSymbol.setChange(change);
                chg = (change + " (" + chgPer + "%)");
                currentSymbol.setChangeWithPercent(chg);

            temp = (String) rec.get("AskPrice");
            askPrice = temp;
            askPrice = NumberFormatter.formatWithDigits(askPrice, 3);
            currentSymbol.setAsk(askPrice);

            adapter.addItem(currentSymbol);
            adapter.notifyDataSetChanged();

        }
        // Lets the next onScroll callback subscribe streaming for the newly shown rows.
        shouldSubscribe=true;

    }

    private void initListeners() {
        listView.setOnItemClickListener(itemClickListener);
        setContextMenuResource(R.menu.watchlist_menu);
        registerForContextMenu(listView);
        refreshButton.setOnClickListener(refreshListener);
        addButton.setOnClickListener(addListener);
        applyFocusColor(addButton);

        // symbols must exist before the scroll listener or a click can read it, and loadGroups
        // then starts the request chain.
        symbols = new ArrayList<WatchlistSymbol>();
        emptyText.setText("This list is currently empty");
        emptyText.setVisibility(View.GONE);
        attachScrollListener(listView);

        loadGroups();
    }

    private void initViews() {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.watchlist);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.watchlist_menu);

        watchListSpinner = (Spinner) findViewById(R.id.spWatchLists);
        refreshButton = (ImageButton) findViewById(R.id.btnRefresh);
        addButton = (Button) findViewById(R.id.btnAdd);
        // Stays disabled until applySpinnerAdapter receives a non-empty group list.
        addButton.setEnabled(false);
        lastUpdatedText = (TextView) findViewById(R.id.lastUpdated);
        emptyText = (TextView) findViewById(R.id.emptyText);
        listView = (ListView) findViewById(R.id.listView);
        LinearLayout menuLayout = (LinearLayout) findViewById(R.id.layHeader);
        menuLayout.setVisibility(View.GONE);
        setupColumnHeaders();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must exist before initListeners wires them and starts loading.
        initViews();
        initListeners();
    }

    @Override
    protected void reloadData() {
        loadSymbols(false);
    }

    @Override
    protected void handleResponse(ResponseParser parser) {
        super.handleResponse(parser);
        String timeStamp = DateFormatter.formatTime(2);
        lastUpdatedText.setText("Last updated at\n" + timeStamp);
        if (parser.getResponseCode() == 414) {
            // The parser is stored first because populateSymbols, reached through clearSymbols,
            // reads VALUES from the stored parser.
            setResponseParser(parser);
            clearSymbols(parser);
        } else if (parser.getResponseCode() == 406) {
            buildAdaptersAsync(parser);
        } else if (parser.getResponseCode() == 418) {
            // The StatusKey text is shown in a dialog titled with the error_dialog string.
            String msg = (String) parser.getValue("StatusKey");
            showErrorDialog(getResources().getString(R.string.error_dialog), msg);
            // The add or delete is stored by the server; reload so the list shows it.
            reloadData();
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Every item except Delete is tracked. Quote is tracked as SEARCH_QUOTES and any other
        // title is upper-cased, so Trade gives LONG_PRESS_WATCHLIST_TRADE. The base class then
        // handles the item.
        String title = String.valueOf(item.getTitle());
        if(!"Delete".equalsIgnoreCase(title)) {
            trackScreen("WATCHLIST", "LONG_PRESS_WATCHLIST_"+("Quote".equalsIgnoreCase(title) ? "SEARCH_QUOTES" : title.toUpperCase()));
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onDeleteItem(int index) {
        // Exchange and symbol come from the adapter row at index, and the status reply for the
        // delete reloads the group.
        WatchlistSymbol symbol = (WatchlistSymbol) adapter.getItem(index);
        encryptedParams.put("watchListId",selectedWatchListId);
        encryptedParams.put("exchangeId",symbol.getExchange());
        encryptedParams.put("symbol",symbol.getSymbol());
        showProgressDialog("Loading...", true);
        new WatchlistRequest(messageHandler,context).deleteSymbol(encryptedParams);
    }

    @Override
    protected void openQuote(int index) {
        WatchlistSymbol symbol = symbols.get(index);
        Intent intent = new Intent(WatchList.this,SearchQuotes.class);
        intent.putExtra("symbolAddress",new String[] {symbol.getExchange(), symbol.getSymbol()});
        startActivityForResult(intent,1);
    }

    @Override
    protected void openTrade(int index) {
        WatchlistSymbol symbol = symbols.get(index);
        // The trade screen's class comes from ActivityRouter under the TRADE key.
        Intent intent = new Intent(WatchList.this, ActivityRouter.getActivityClass("TRADE"));
        intent.putExtra("symbolAddress",new String[] {symbol.getExchange(), symbol.getSymbol()});
        startActivityForResult(intent,1);
    }

    @Override
    protected void handleError(int code, String message, ExternalModifiers modifiers) {
        // Codes 0 and 699 are handled inline: streaming stops, the message replaces the list and
        // any rows are cleared. Other codes go to the base handler.
        if(code == 0 || code == 699) {
            unsubscribeStreaming();
            emptyText.setText(message);
            emptyText.setVisibility(View.VISIBLE);
            if(adapter == null) return;
            adapter.clear();
            adapter.notifyDataSetChanged();
        } else {
            super.handleError(code, message, modifiers);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 20 triggers an add, using the [exchange, symbol] array and the group ID
        // from the returned data.
        if(resultCode == 20) {
            addSymbolToList(data.getStringArrayExtra("symbolAddress"),data.getStringExtra("selectedWatchListId"));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes with RESULT_OK and an intent whose action is Complete, then fades out.
            setResult(RESULT_OK, new Intent("Complete"));
            this.finish();
            TransitionHelper.overrideTransition(context,0,R.anim.fade_out);
            return true;
        }
        // Other keys are not passed to the base class and report that they were not handled.
        return false;
    }

    @Override
    protected void handleStreamingResponse(ResponseParser parser) {
        String timeStamp = DateFormatter.formatTime(2);
        lastUpdatedText.setText("Last updated at "+timeStamp);
        // Each streaming message carries one symbol's quote array, read as index 0 symbol, 1 last,
        // 7 ask, 8 bid and 11 volume. The change and change percent come from the External
        // Modifier table.
        String[] quotes = (String[])parser.getValue("Quotes");
        if (quotes == null) return;

        String symbol = quotes[0];
        // Quotes for symbols that are not in the loaded group are dropped.
        if(!symbolPositions.containsKey(symbol)) return;

        Hashtable exMod = (Hashtable)parser.getValue("External Modifier");

        String chgPer = (String)exMod.get("CHANGE_PERCENT");
        String chg = (String)exMod.get("CHANGE");
        currentSymbol=(WatchlistSymbol)adapter.getItem(symbolPositions.get(symbol));
        if (currentSymbol == null) return;

        currentSymbol.setLast(NumberFormatter.formatWithDigits(quotes[1], 3));
        currentSymbol.setBid(NumberFormatter.formatWithDigits(quotes[8], 3));
        currentSymbol.setVolume(NumberFormatter.addGroupingSeparators(quotes[11],3));
        // Streamed change values are used as received, without the plus-sign stripping and
        // formatting applied at load, and they are joined without a space before the parenthesis.
        currentSymbol.setChange(chg);
        currentSymbol.setChangeWithPercent(chg+"("+chgPer+"%)");
        currentSymbol.setAsk(NumberFormatter.formatWithDigits(quotes[7], 3));

        adapter.notifyDataSetChanged();

    }

    public AbsListView.OnScrollListener attachScrollListener(final ListView listView) {
        AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Nothing is subscribed before the group list has arrived, or while no rows are
                // visible.
                if (watchListIds == null) return;
                if (visibleItemCount < 1) return;

                visibleSymbols.clear();
                // Collects the symbols from the first to the last visible position inclusive; for
                // example, positions 3 to 9 give seven symbols.
                for(int i= listView.getFirstVisiblePosition(); i<=listView.getLastVisiblePosition(); i++) {
                    String symbol = symbols.get(i).getSymbol();
                    visibleSymbols.add(symbol);
                }

                // Subscribes only on the first scroll callback after a load.
                if (shouldSubscribe) {
                    subscribeStreamingList("quote", visibleSymbols);
                    shouldSubscribe = false;
                }

            }

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops, the last collected visible symbols are subscribed again,
                // so streaming follows what is on screen.
                if(scrollState == SCROLL_STATE_IDLE) {
                    subscribeStreamingList("quote", visibleSymbols);
                }
            }
        };
        listView.setOnScrollListener(scrollListener);
        return scrollListener;
    }
}
