/*
 * Shows the top-volume quotes for one exchange, chosen from a spinner, in a scrolling list that
 * streams live updates. onCreate calls initViews, which binds the views, and then
 * setupSpinnersAndList, which attaches the listeners to them. Choosing an exchange sets the
 * disclaimer and calls loadQuotes, which sends the request. handleResponse rebuilds the rows and
 * the symbol-to-position map. The scroll listener subscribes the visible symbols to streaming, and
 * handleStreamingResponse uses the same map to update one row in place.
 */
package com.brivibex.ket.topvolume;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivibex.ket.R;
import com.brivibex.ket.account.AccountDetails;
import com.brivibex.ket.exchange.Exchange;
import com.brivibex.ket.quote.SearchQuotes;
import com.brivibex.parser.responses.ResponseParser;
import com.brivibex.parser.util.ExternalModifiers;
import com.brivibex.parser.util.StringUtils;

import app.util2.DateFormatter;
import app.util2.NumberFormatter;
import app.ui.ActivityRouter;
import common.BaseActivity;
import app.ui.TransitionHelper;
import ui.ExchangeRequest;
import ui.MarketRow;
import ui.RowAdapter;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TopVolume extends BaseActivity {

    /**
     * Starts as an empty list in setupSpinnersAndList and is handed to every RowAdapter; the
     * scroll listener and launchDetail index into it by list position.
     */
    private List<MarketRow> rows;
    /**
     * The index order here is the order setupColumnHeaders uses, so index 0 labels the symbol
     * header and index 5 labels the ask header.
     */
    private String[] columnHeaders = {"Name", "Last", "Bid", "Volume", "Change (%)", "Ask"};
    /**
     * Stays null until the first response, so every path that clears rows checks it first.
     */
    private RowAdapter adapter = null;
    private Spinner exchangeSpinner;
    private ImageButton refreshButton;
    private TextView statusText;
    /**
     * Shared by handleError, for nonzero codes, and handleResponse, when a reply yields no rows.
     */
    private String noDataMessage = "No data available";
    private String exchangeName;
    /**
     * Null until an exchange is selected; it is taken from getExchangeIds at the spinner position
     * and sent in every request.
     */
    private String exchangeId;
    private Spinner hiddenSpinner;
    private TextView updatedText;
    private ListView topVolumeList;
    /**
     * Reused as a scratch reference by both the full load and the streaming update, so it holds
     * whichever row was touched last.
     */
    private MarketRow currentRow = null;
    /**
     * Maps each symbol to the position it was added at in handleResponse. For a repeated symbol
     * the later position wins. Streaming updates that arrive for symbols missing from the map are
     * dropped.
     */
    private Hashtable<String, Integer> rowIndexBySymbol = new Hashtable<String, Integer>();
    private TextView disclaimerText;

    public TopVolume() {
        new Hashtable<>();
    }

    // Shows the disclaimer for the chosen exchange and reloads its quotes
    private OnItemSelectedListener exchangeSelectedListener = new OnItemSelectedListener() {

        @Override
        public void onItemSelected(final AdapterView exchangeSpinnerRef, final View v,
                                   final int position, final long id) {
            statusText.setVisibility(View.GONE);
            if (exchangeSpinner.getAdapter().getCount() < 0) {
                return;
            }

            // The match ignores case. ARCA gets plain text with no movement method, so nothing in
            // it is clickable. SET gets LinkMovementMethod, so the anchor in its HTML text can be
            // tapped.
            if (exchangeSpinner.getSelectedItem().toString().equalsIgnoreCase("ARCA")) {
                disclaimerText.setMovementMethod(null);
                disclaimerText.setVisibility(View.VISIBLE);
                disclaimerText.setText(AccountDetails.getInstance(context).getArcaDisclaimer());
            } else if (exchangeSpinner.getSelectedItem().toString().equalsIgnoreCase("SET")) {
                disclaimerText.setMovementMethod(LinkMovementMethod.getInstance());
                disclaimerText.setVisibility(View.VISIBLE);
                linkifyDisclaimer(disclaimerText);
                disclaimerText.setText(Html.fromHtml(
                        "<html>For SET Market, only NVDR (non-voting depository "
                                + "receipt) and foreign shares are available for trading. Please click "
                                + "<a href=\"http://www.set.or.th/nvdr/en/about/whatis.html\">here</a> "
                                + "for more details on NVDRs.</html>"));
            } else
                disclaimerText.setVisibility(View.GONE);

            exchangeName = exchangeSpinner.getSelectedItem().toString();
            // The position indexes the ids array, so getExchangeIds must stay in the same order as
            // getExchangeNames, which fills the spinner.
            exchangeId = Exchange.getInstance(context).getExchangeIds()[position];
            loadQuotes(false);
        }

        @Override
        public void onNothingSelected(AdapterView exchangeSpinnerRef) {
        }
    };

    /**
     * Rows whose description starts with "--" open nothing. Other rows pass a two-element array of
     * exchange id and symbol under "symbolAddress", and start the activity with request code 1.
     */
    private void launchDetail(Intent detailActivityIntent, int position) {
        MarketRow selectedRow = rows.get(position);
        if (selectedRow.getDescription().startsWith("--")) {
            return;
        }

        String[] exchangeSymbolPair = {exchangeId, selectedRow.getSymbol()};
        detailActivityIntent.putExtra("symbolAddress", exchangeSymbolPair);
        startActivityForResult(detailActivityIntent, 1);
    }

    /**
     * forceRefresh only picks the progress text, but it is a boxed Boolean, so a null would throw
     * when it is unboxed at the dialog call. The update time is hidden only for the HKG exchange
     * id.
     */
    private void loadQuotes(Boolean forceRefresh) {
        if (exchangeId != null && "HKG".equals(exchangeId)) {
            updatedText.setVisibility(View.GONE);
        } else {
            updatedText.setVisibility(View.VISIBLE);
        }

        // Old rows are cleared before the request so the previous exchange's quotes do not stay on
        // screen while the new ones load.
        if (adapter != null) {
            adapter.clearRows();
            adapter.notifyDataSetChanged();
        }

        setResponseParser(null);

        prepareForRequest();
        statusText.setVisibility(View.GONE);
        hiddenSpinner.setVisibility(View.INVISIBLE);

        // Country code, exchange id and exchange name go into the inherited encryptedParams after
        // prepareForRequest. The request is handed messageHandler, the handler its reply comes
        // back through.
        encryptedParams.put("countryCode", "SG");
        encryptedParams.put("exchangeId", exchangeId);
        encryptedParams.put("exchangeName", exchangeName);

        showProgressDialog(forceRefresh ? "Refreshing..." : "Loading...", true);

        ExchangeRequest topVolumeRequest = new ExchangeRequest(messageHandler, context);
        topVolumeRequest.sendTopVolumeRequest(encryptedParams);
    }

    private void linkifyDisclaimer(TextView text) {
        String nvdrDisclaimer = AccountDetails.getInstance(context).getNvdrDisclaimer();
        final String[] splitUrl = nvdrDisclaimer.split("\\|");
        text.setText(splitUrl[0]);
        final Pattern pattern = Pattern.compile("here");
        String scheme = "http://";
        Linkify.MatchFilter matchFilter = new Linkify.MatchFilter() {
            @Override
            public final boolean acceptMatch(CharSequence s, int start, int end) {
                return true;
            }
        };
        Linkify.TransformFilter transformFilter = new Linkify.TransformFilter() {
            @Override
            public final String transformUrl(final Matcher match, String url) {
                return splitUrl[1];
            }
        };
        Linkify.addLinks(text, pattern, scheme,
                matchFilter, transformFilter);
    }

    private void setupColumnHeaders() {
        styleTextCell((TextView) findViewById(R.id.mover_symbol_header), columnHeaders[0], 40, 0, 5, 0, 5, 0, Gravity.LEFT);
        styleTextCell((TextView) findViewById(R.id.mover_price_header), columnHeaders[1], 30, 0, 5, 0, 5, 0, Gravity.RIGHT);
        styleTextCell((TextView) findViewById(R.id.mover_bid_header), columnHeaders[2], 30, 0, 5, 0, 5, 0, Gravity.RIGHT);
        styleTextCell((TextView) findViewById(R.id.mover_volume_header), columnHeaders[3], 40, 0, 5, 0, 5, 0, Gravity.LEFT);
        styleTextCell((TextView) findViewById(R.id.mover_change_header), columnHeaders[4], 30, 0, 5, 0, 5, 0, Gravity.RIGHT);
        styleTextCell((TextView) findViewById(R.id.mover_ask_header), columnHeaders[5], 30, 0, 5, 0, 5, 0, Gravity.RIGHT);
    }

    /**
     * The spinner items come in the order of getExchangeNames. Android's Spinner reports its
     * initial selection once laid out, so the first load can start without a tap.
     */
    private void setupSpinnersAndList() {
        String[] spinnerValues = Exchange.getInstance(context).getExchangeNames();
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, spinnerValues);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        exchangeSpinner.setAdapter(arrayAdapter);
        exchangeSpinner.setOnItemSelectedListener(exchangeSelectedListener);

        rows = new ArrayList<MarketRow>();

        // Row selected
        topVolumeList.setOnItemClickListener(itemClickListener);
        // Enables the long-press menu on rows; onContextItemSelected logs the choice before
        // deferring to the base class.
        registerForContextMenu(topVolumeList);

        refreshButton.setOnClickListener(refreshClickListener);
        ListView listView = (ListView) topVolumeList;
        setupScrollListener(listView);
    }

    /**
     * requestWindowFeature must run before setContentView for the custom title to take effect, and
     * setFeatureInt comes after it. Every view that later methods use is bound here, so this must
     * run before setupSpinnersAndList.
     */
    private void initViews() {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.top_volume);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.header_with_tradethrough);
        setupColumnHeaders();

        statusText = (TextView) findViewById(R.id.status);
        refreshButton = (ImageButton) findViewById(R.id.refresh_button);
        updatedText = (TextView) findViewById(R.id.updated_textview);
        exchangeSpinner = (Spinner) findViewById(R.id.exchange_spinner);
        hiddenSpinner = (Spinner) findViewById(R.id.hidden_spinner);
        hiddenSpinner.setVisibility(View.INVISIBLE);
        topVolumeList = (ListView) findViewById(R.id.top_volume_list);
        LinearLayout businessSpinnerContainer = (LinearLayout) findViewById(R.id.business_area_container);
        businessSpinnerContainer.setVisibility(View.GONE);
        disclaimerText = (TextView) findViewById(R.id.disclaimer);
        disclaimerText.setVisibility(View.GONE);
    }

    /**
     * Only error code 0 shows the server's own description; any other code shows noDataMessage.
     * The rows are cleared so the message does not sit above stale quotes.
     */
    @Override
    protected void handleError(int errorCode, String errorDescription, ExternalModifiers externalModifiers) {
        String displayMessage;
        switch (errorCode) {

            default: {
                if (errorCode == 0) {
                    displayMessage = errorDescription;
                } else
                    displayMessage = noDataMessage;
            }
        }
        statusText.setText(displayMessage);
        statusText.setVisibility(View.VISIBLE);
        if (adapter == null) return;
        adapter.clearRows();
        adapter.notifyDataSetChanged();
    }

    /**
     * Both openQuote and openTrade use launchDetail, so they share its "--" check and its extras
     * and differ only in the target activity.
     */
    @Override
    protected void openQuote(int position) {
        launchDetail(new Intent(this, SearchQuotes.class), position);
    }

    @Override
    protected void openTrade(int position) {
        launchDetail(new Intent(this, ActivityRouter.getActivityClass("TRADE")), position);

    }

    /**
     * A new RowAdapter wrapping rows is built on every reply. The "VALUES" table maps keys to
     * per-quote field tables. Hashtable enumeration order is unspecified, so the row order follows
     * the table rather than any ranking sent by the server, and rowIndexBySymbol records that same
     * order.
     */
    @Override
    protected void handleResponse(ResponseParser responseParser) {
        super.handleResponse(responseParser);
        if (adapter != null)
            adapter.clearRows();

        setResponseParser(responseParser);

        String time = DateFormatter.formatTime(2);
        updatedText.setText("Last updated at: " + time);

        if (adapter != null)
            adapter.clearRows();
        adapter = new RowAdapter(this, rows, getScreenWidth());

        topVolumeList.setAdapter(adapter);

        Hashtable<String, Hashtable<String, String>> topMovers = (Hashtable<String, Hashtable<String, String>>) getResponseParser().getValue("VALUES");
        // A reply with no "VALUES" table returns here, before the empty-list message below,
        // leaving the fresh adapter empty and the status hidden.
        if (topMovers == null) return;
        if (rowIndexBySymbol != null) {
            rowIndexBySymbol.clear();
        }
        String[] topMoverSymbols = new String[topMovers.size()];

        int currentRowIndex = 0;
        for (Enumeration<String> keys = topMovers.keys(); keys.hasMoreElements(); ) {
            Hashtable<String, String> quote = topMovers.get(keys.nextElement());
            currentRow = new MarketRow();
            String symbol = (String) quote.get("Symbol");

            currentRow.setSymbol(symbol);
            rowIndexBySymbol.put(symbol, currentRowIndex);
            topMoverSymbols[currentRowIndex++] = symbol;

            String description = (String) quote.get("Description");
            description = StringUtils.unescape(description);
            currentRow.setDescription(description);

            String last = (String) quote.get("Last");
            last = NumberFormatter.formatWithDigits(last, 3);
            currentRow.setLast(last);

            String bidPrice = (String) quote.get("BidPrice");
            bidPrice = NumberFormatter.formatWithDigits(bidPrice, 3);
            currentRow.setBid(bidPrice);

            String volume = (String) quote.get("Volume");
            volume = NumberFormatter.formatNumber(volume);
            currentRow.setVolume(volume);

            // Change and ChangePercent must be present, since startsWith is called on both. A
            // leading "+" is stripped before formatting. For example, "+0.25" and "+1.5" become
            // "0.25" and "1.5", then the formatted change is shown followed by a space and the
            // formatted percent in parentheses with "%".
            String change = (String) quote.get("Change");
            String percentChange = (String) quote.get("ChangePercent");
            if (change.startsWith("+")) {
                change = change.substring(1);
            }
            if (percentChange.startsWith("+")) {
                percentChange = percentChange.substring(1);
            }
            change = NumberFormatter.formatWithDigits(change, 3);
            percentChange = NumberFormatter.formatWithDigits(percentChange, 3);

            currentRow.setChange(change);
            String displayedPercentChange = change + " (" + percentChange + "%" + ")";
            currentRow.setChangeWithPercent(displayedPercentChange);

            String ask = (String) quote.get("AskPrice");
            ask = NumberFormatter.formatWithDigits(ask, 3);
            currentRow.setAsk(ask);

            adapter.addRow(currentRow);
            adapter.notifyDataSetChanged();

        }

        // Re-arms the one-time subscription so the next onScroll callback subscribes whatever
        // symbols the new list shows.
        subscribeNeeded = true;

        // An empty "VALUES" table reaches this check and gets the same message as a failed
        // request.
        if (adapter.getCount() == 0) {
            statusText.setText(noDataMessage);
            statusText.setVisibility(View.VISIBLE);
        }
    }

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> moversAdapterView, View row,
                                final int position, long id) {
            openQuote(position);
        }

    };

    private OnClickListener refreshClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            loadQuotes(true);
        }
    };


    /**
     * Shared between handleResponse, which sets it, and onScroll, which clears it after one
     * subscription.
     */
    boolean subscribeNeeded = true;
    /**
     * Filled by onScroll and reused by onScrollStateChanged, so an idle-state subscription uses
     * the last set onScroll collected.
     */
    private Vector visibleSymbols = new Vector();


    /**
     * Installs the listener on the given list and also returns it.
     */
    public OnScrollListener setupScrollListener(final ListView listView) {
        OnScrollListener onScrollListener = new OnScrollListener() {
            @Override
            public void onScroll(AbsListView v, int firstVisible,
                                 int visibleItemCount, int totalItemCount) {

                // onScroll can fire with nothing visible, such as before rows arrive. Returning
                // early keeps the visible set from being emptied then.
                if (visibleItemCount < 1) {
                    return;
                }

                visibleSymbols.clear();

                // Positions are inclusive, so a list showing rows 0 to 7 collects 8 symbols, read
                // from rows at those positions.
                int firstVisiblePosition = listView.getFirstVisiblePosition();
                int lastVisiblePosition = listView.getLastVisiblePosition();
                for (int index = firstVisiblePosition; index <= lastVisiblePosition; index++) {
                    String currentSymbol = rows.get(index).getSymbol();
                    visibleSymbols.add(currentSymbol);
                }

                // Subscribe once after each load; later subscriptions follow scrolling
                if (subscribeNeeded) {
                    subscribeStreamingList("quote", visibleSymbols);
                    subscribeNeeded = false;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Streaming is resubscribed only once scrolling stops, not on every scroll frame.
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    subscribeStreamingList("quote", visibleSymbols);
                }
            }
        };
        listView.setOnScrollListener(onScrollListener);
        return onScrollListener;
    }

    /**
     * The "Quotes" array is positional. Index 0 is the symbol, 1 the last price, 7 the ask, 8 the
     * bid and 11 the volume. The change and percent come from the "External Modifier" table
     * instead, and are set as received, without the plus-stripping and formatting used in
     * handleResponse.
     */
    @Override
    protected void handleStreamingResponse(ResponseParser streamingResponse) {
        String time = DateFormatter.formatTime(2);
        // The time is refreshed for every streaming message, including the ones dropped below for
        // unknown symbols.
        updatedText.setText("Last updated at " + time);
        String[] quote = (String[]) streamingResponse.getValue("Quotes");
        if (quote == null) return;
        String symbol = quote[0];
        if (!rowIndexBySymbol.containsKey(symbol)) {
            return;
        }


        Hashtable<String, String> extMod = (Hashtable<String, String>) streamingResponse.getValue("External Modifier");

        String percentChange = extMod.get("CHANGE_PERCENT");
        String change = extMod.get("CHANGE");

        // The position comes from rowIndexBySymbol, so it is only meaningful for the adapter built
        // in the same handleResponse that filled the map.
        currentRow = (MarketRow) adapter.getItem(rowIndexBySymbol.get(symbol));
        if (currentRow == null) return;

        String last = quote[1];
        last = NumberFormatter.formatWithDigits(last, 3);
        currentRow.setLast(last);

        String bidPrice = quote[8];
        bidPrice = NumberFormatter.formatWithDigits(bidPrice, 3);
        currentRow.setBid(bidPrice);

        String volume = quote[11];
        // Volume from streaming goes through addGroupingSeparators, while the full load uses
        // formatNumber.
        volume = NumberFormatter.addGroupingSeparators(volume, 3);
        currentRow.setVolume(volume);

        currentRow.setChange(change);
        String displayedPercentChange = change + "(" + percentChange + "%" + ")";
        currentRow.setChangeWithPercent(displayedPercentChange);

        String ask = quote[7];
        ask = NumberFormatter.formatWithDigits(ask, 3);
        currentRow.setAsk(ask);

        adapter.notifyDataSetChanged();
    }

    /**
     * Logs the chosen menu title under a tracking name. "Quote" maps to SEARCH_QUOTES, and any
     * other title is upper-cased, so "Trade" is logged as LONG_PRESS_TOP_VOLUME_TRADE. The base
     * class then handles the item itself.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        String menuItemName = String.valueOf(item.getTitle());

        String afname;
        if ("Quote".equalsIgnoreCase(menuItemName)) {
            afname = "SEARCH_QUOTES";
        } else {
            afname = menuItemName.toUpperCase();
        }
        trackScreen("TOP_VOLUME", "LONG_PRESS_TOP_VOLUME" + "_" + afname);

        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setupSpinnersAndList();
    }

    /**
     * Back returns RESULT_OK with a "Complete" intent and plays the popdown animation, applied
     * after finish. Other keys return false without calling the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent("Complete");
            setResult(RESULT_OK, intent);
            finish();
            TransitionHelper.overrideTransition(context, 0, R.anim.popdown);
            return true;
        }
        return false;
    }

    /**
     * Hides the search item and returns true so the rest of the menu still shows; the item must
     * exist in the menu or the call on it throws.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = (MenuItem) menu.findItem(R.id.option_menu_search);
        menuItem.setVisible(false);
        return true;
    }
}
