/*
 * Lists stocks for one of the GROWTH, YIELD, VALUE or COMPARABLES views named by the TO_SHOW
 * extra, and lets the user search for a symbol and open its stock screen. initViews reads the
 * extras, fixes the search bar to the passed exchange and calls loadData, which sends a peer
 * request for the stock code or watchlist requests, four of them when the country code is RG.
 * Replies return through handleResponse, which rebuilds the grid adapter and adds one StockQuote
 * per VALUES entry, and handleError, which weighs each error against replies already recorded. The
 * search bar callbacks start the symbol search and stock screens, whose results come back in
 * onActivityResult.
 */
package com.brivibex.ket.marketinsight;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivibex.ket.R;
import com.brivibex.ket.exchange.Exchange;
import com.brivibex.parser.responses.ResponseParser;
import com.brivibex.parser.util.ExternalModifiers;
import com.brivibex.parser.util.StringUtils;

import app.insight.PeerListAdapter;
import app.insight.PeerRequest;
import app.insight.StockQuote;

import common.BaseActivity;
import app.ui.SecureActivity;
import app.ui.TransitionHelper;

import symbolsearch.SymbolSearchView;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class GrowthYieldValue extends BaseActivity {
    private Context activityContext;
    private ImageView headerIcon;
    private TextView titleText;
    /**
     * Filled from the TO_SHOW extra and compared ignoring case with GROWTH, YIELD, VALUE and
     * COMPARABLES.
     */
    private String pageType = "";
    private String stockCode = "";
    /**
     * Set by every load that is not for comparables and cleared by the next onExchangeChanged, so
     * the first exchange change after such a load starts no load of its own.
     */
    private boolean skipRefresh;
    private TextView updatedText;
    private GridView gridView;
    private String currentCountry;

    private List<StockQuote> rows = new ArrayList<StockQuote>();
    /**
     * Filled only by handleError from the EXCHANGE modifier of each failed reply.
     */
    List<String> exchanges = new ArrayList<String>();//TO store the countries
    /**
     * Every 592 reply adds its VALUES table here, even a null one, so handleError can tell whether
     * any exchange has answered.
     */
    List<Hashtable<String, Object>> responses = new ArrayList<Hashtable<String, Object>>();//TO store the responses for the countries

    private PeerListAdapter adapter = null;

    // search bar
    private SymbolSearchView searchBar;
    private String selectedCountry = "";

    public GrowthYieldValue() {
        new ArrayList<>();
    }

    private void loadData(boolean refresh) {

        // Old rows and the per-load bookkeeping are cleared before the new requests go out, so
        // handleError starts each load counting from zero.
        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }

        responses.clear();
        exchanges.clear();
        showProgressDialog(refresh ? "Refreshing..." : "Loading...", true);
        if (pageType.equalsIgnoreCase("COMPARABLES")) {
            // Comparables send a single peer request for the stock code passed in, keyed by the
            // country from the intent rather than the search bar.
            new PeerRequest(
                    messageHandler, context
            ).requestPeers(stockCode, getCountryName(selectedCountry));
        } else {
            skipRefresh = true;// keeps onExchangeChanged from loading the data a second time
            // The RG code fans out into four watchlist requests, one each for SGX, KLS, HKG and
            // US, whose replies arrive separately through handleResponse or handleError.
            if (getCountryName(selectedCountry).equalsIgnoreCase("RG")) {
                new PeerRequest(messageHandler, context).requestWatchlist(
                        pageType, "SGX");

                new PeerRequest(messageHandler, context).requestWatchlist(
                        pageType, "KLS");

                new PeerRequest(messageHandler, context).requestWatchlist(
                        pageType, "HKG");
                new PeerRequest(messageHandler, context).requestWatchlist(
                        pageType, "US");
            } else {
                // Any other country sends one watchlist request for the exchange now chosen in the
                // search bar.
                new PeerRequest(messageHandler, context).requestWatchlist(
                        pageType, getCountryName(searchBar.getExchangeName()));
            }
        }
    }

    public void handleSearchResult(String result, ExternalModifiers modifiers) {
        super.handleExternalMod(result, modifiers);
    }

    /**
     * Called from initViews after activityContext is set, because the search view is built with
     * it.
     */
    private void initSearchBar() {

        LinearLayout searchHolder = (LinearLayout) findViewById(R.id.search_bar_holder);

        searchBar = new SymbolSearchView(
                activityContext,
                R.id.searchbar,
                searchHolder,
                messageHandler,
                R.id.dropdown_box,
                R.id.search_button) {

            @Override
            public void onSearchFailed(String s, ExternalModifiers modifiers) {
                handleSearchResult(s, modifiers);
            }

            @Override
            protected void onExchangeChanged() {
                //store the country name to be used
                currentCountry = searchBar.getExchangeName();

                // Comparables pages do not reload when the exchange changes.
                if (!pageType.equalsIgnoreCase("COMPARABLES")) {

                    if (!skipRefresh)
                        loadData(false);
                    skipRefresh = false;

                }
            }

            @Override
            public void onSecondaryClick() {
                loadData(true);
            }

            @Override
            protected void onSearchAction() {


                String inputText = searchBar.getInput().getText().toString().trim();
                // The input is trimmed first, so a field of only spaces also raises the empty-name
                // dialog.
                if (inputText.equals("")) {
                    showErrorDialog(getResources().getString(R.string.alert_dialog_alert),
                            "Name field is empty");

                } else {
                    // Index 0 holds the country code derived from the exchange, index 1 the
                    // trimmed search text.
                    final String[] selectedString = new String[2];
                    selectedString[0] = getCountryName(searchBar.getExchangeName());
                    selectedString[1] = inputText;
                    Intent intent = new Intent(GrowthYieldValue.this.activityContext, SymbolSearchForInsight.class);
                    intent.putExtra("symbolAddress", selectedString);
                    intent.putExtra("selected_country", searchBar.getExchangeName());
                    intent.putExtra("IS_FROM_MKT_INSIGHT", true); // query is posted from market insight flow
                    // Request code 1 is used for every screen started here; onActivityResult acts
                    // on the result code, not on this value.
                    startActivityForResult(intent, 1);
                    TransitionHelper.overrideTransition(GrowthYieldValue.this.activityContext, R.anim.slide_left, 0);
                }

            }

            @Override
            public void onItemChosen(String sDesc, String sCode, String sExch) {

                searchBar.setQueryText(sDesc);
                String accessibilityCountry = getCountryName(searchBar.getExchangeName());
                // The country code from the search bar is mapped to its market-insight country,
                // which StockView receives as countryName.
                String mktInsightCountry = Exchange.getInstance(GrowthYieldValue.this.context).getMktInsightCountry(accessibilityCountry);
                Intent intent = new Intent(GrowthYieldValue.this.activityContext, StockView.class);
                intent.putExtra("symbol", sCode);
                intent.putExtra("description", sDesc);
                intent.putExtra("selected_country", searchBar.getExchangeName());
                intent.putExtra("exchangeId", sExch);
                intent.putExtra("countryName", mktInsightCountry);
                intent.putExtra("IS_FROM_MKTTLK_SEARCH", true); // query is posted from market insight flow
                startActivityForResult(intent, 1);
                TransitionHelper.overrideTransition(GrowthYieldValue.this.activityContext, R.anim.slide_left, 0);


            }
        };
    }

    private void initViews() {

        // No title is requested before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.growth_yield_value);
        // Assigned before initSearchBar, which passes it to the search view.
        activityContext = this;

        titleText = (TextView) findViewById(R.id.growth_yield_value_title_text);
        updatedText = (TextView) findViewById(R.id.leverage_stocks_last_updated);
        headerIcon = (ImageView) findViewById(R.id.growth_yield_value_header_icon);
        gridView = (GridView) findViewById(R.id.growthYieldValue_gridview);
        initSearchBar();

        Intent mIntent = null;
        if (getIntent() != null) {
            mIntent = getIntent();
        }
        if (mIntent != null) {
            pageType = mIntent.getStringExtra("TO_SHOW");
            // Callers must supply selected_country, since it is compared with equals right after
            // it is read.
            selectedCountry = mIntent.getStringExtra("selected_country");
            if (selectedCountry.equals("US")) {
            }
            // The spinner is disabled and the exchange set to the one passed in.
            searchBar.disableSpinner();
            searchBar.setExchange(selectedCountry);
            // An unrecognised page type leaves the title and icon as laid out but still loads
            // data; only COMPARABLES reads stock_code.
            if (pageType != null) {
                if (pageType.equalsIgnoreCase("GROWTH")) {
                    titleText.setText(
                            getResources().getString(R.string.comparide_growth_title)
                    );
                    headerIcon.setBackgroundDrawable(activityContext.getResources().getDrawable
                            (R.drawable.insight_watchlist_growth_icon));
                } else if (pageType.equalsIgnoreCase("YIELD")) {
                    titleText.setText(
                            getResources().getString(R.string.comparide_yield_title)
                    );
                    headerIcon.setBackgroundDrawable(activityContext.getResources().getDrawable
                            (R.drawable.insight_yield_icon));
                } else if (pageType.equalsIgnoreCase("VALUE")) {
                    titleText.setText(
                            getResources().getString(R.string.comparide_value_title)
                    );
                    headerIcon.setBackgroundDrawable(activityContext.getResources().getDrawable
                            (R.drawable.insight_watchlist_value_icon));
                } else if (pageType.equalsIgnoreCase("COMPARABLES")) {
                    titleText.setText(getResources().getString(R.string.comparides_title));
                    headerIcon.setBackgroundDrawable(
                            activityContext.getResources().getDrawable(R.drawable.insight_comparables_icon)
                    );
                    stockCode = mIntent.getStringExtra("stock_code");
                }
            }
            loadData(false);
        }

    }

    @Override
    protected void handleError(int responseCode, String result, ExternalModifiers modifiers) {

        // Replies with modifiers are treated as one of several exchange replies; an error is shown
        // only while no reply has been recorded in responses, so one failing exchange among four
        // stays silent once another has answered.
        if (modifiers != null) {//used to handle multiple countries
            String country = (String) modifiers.getModifier("EXCHANGE");
            exchanges.add(country);

            if (exchanges == null || exchanges.isEmpty()) {
                return;
            }
            if (responses == null || responses.isEmpty()) {//If no country has sent data

                super.handleError(responseCode, result, modifiers);
                if (adapter == null)
                    return;
                adapter.clear();
                adapter.notifyDataSetChanged();
            } else {

                Log.d("checking", "not all countr's data is null");
            }
        } else {

            // Without modifiers the error is shown and the grid emptied at once, if an adapter
            // exists.
            super.handleError(responseCode, result, modifiers);

            if (adapter == null)
                return;
            adapter.clear();
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void handleExternalMod(String result, ExternalModifiers modifiers) {
        super.handleExternalMod(result, modifiers);
    }

    @Override
    protected void handleResponse(ResponseParser responseParser) {
        super.handleResponse(responseParser);

        String country;
        // Only replies with code 592 fill the grid; any other code stops after the superclass
        // handling.
        if (responseParser.getResponseCode() == 592) {
            // A new adapter is built for each 592 reply and handed the same rows list, then told
            // the exchange and its market-insight country.
            adapter = new PeerListAdapter(this, rows);
            adapter.setSelectedCountry(searchBar.getExchangeName());
            gridView.setAdapter(adapter);
            country = getCountryName(searchBar.getExchangeName());
            adapter.setCountryName(Exchange.getInstance(context).getMktInsightCountry(country));
            Hashtable data = (Hashtable) responseParser.getValue("VALUES");
            responses.add(data);
            // The table is recorded before the null check, so an empty reply still counts as an
            // answer in handleError.
            if (data == null) {
                return;
            }
            Hashtable externalMod = (Hashtable) responseParser.getValue("External Modifier");
            StockQuote row;

            for (Enumeration e = data.keys(); e.hasMoreElements(); ) {
                Hashtable item = (Hashtable) data.get(e.nextElement());
                row = new StockQuote();
                // All rows of one reply read the same modifier table, so the updated-time label is
                // set once per row with the same unescaped, bolded text.
                String updatedTime = (String) externalMod.get("UPDATED_TIME");
                String exchangeName = (String) externalMod.get("EXCHANGE");
                String mktCountry = Exchange.getInstance(context).getCountryDropDown(exchangeName);
                String companyname = (String) item.get("COMPANYNAME");
                row.setName((String) item.get("COMPANYNAME"));
                // SYMBOL feeds both the symbol and the short name.
                row.setSymbol((String) item.get("SYMBOL"));
                row.setShortName((String) item.get("SYMBOL"));
                row.setPrice((String) item.get("LAST"));
                row.setChangePercent((String) item.get("CHANGEPERCENT"));
                row.setVolume((String) item.get("VOLUME"));
                row.setExchangeId(exchangeName);
                row.setCountry(mktCountry);
                updatedText.setText(StringUtils.unescape(updatedTime));
                updatedText.setText(SecureActivity.boldText(updatedText.getText()));
                // In the RG case each row is added and the adapter filtered by its market country;
                // otherwise the adapter is notified after each row.
                if (country != null && !country.isEmpty() && country.equalsIgnoreCase("RG")) {
                    adapter.addItem(row);
                    adapter.setFilter(mktCountry);
                } else {
                    adapter.addItem(row);
                    adapter.notifyDataSetChanged();
                }
            }
            // One final notify covers the RG path, which skips the per-row notify.
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The search bar is cleared on every return, whatever the result code.
        searchBar.clear();
        String marketInsightCountry = getCountryName(searchBar.getExchangeName());
        String mktCountry = Exchange.getInstance(context).getMktInsightCountry(marketInsightCountry);
        // Result code 20 opens StockView from the returned symbolAddress array, which must hold at
        // least four entries; index 0 is not read, and 1 to 3 give symbol, description and
        // selected country.
        if (resultCode == 20) {

            boolean isMktTlkFlow = data.getBooleanExtra("IS_FROM_MKTTLK_SEARCH", false);
            final String[] selectedString = data.getStringArrayExtra("symbolAddress");

            final Intent stockIntent = new Intent(GrowthYieldValue.this, StockView.class);
            stockIntent.putExtra("symbol", selectedString[1]);
            stockIntent.putExtra("description", selectedString[2]);
            stockIntent.putExtra("selected_country", selectedString[3]);
            stockIntent.putExtra("countryName", mktCountry);
            stockIntent.putExtra("IS_FROM_MKTTLK_SEARCH", isMktTlkFlow); // query is posted from market insight flow
            GrowthYieldValue.this.startActivityForResult(stockIntent, 1);
            TransitionHelper.overrideTransition(activityContext, R.anim.slide_left, 0);

        } else if (resultCode == 230) {
            // Result code 230 passes the returned intent up to this screen's caller and closes it.
            setResult(230, data);
            finish();
        }
        // The superclass is called last for every result code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back returns RESULT_OK with a Complete intent and closes with a slide-right exit.
            setResult(RESULT_OK, new Intent("Complete"));
            finish();
            TransitionHelper.overrideTransition(context, 0, R.anim.slide_right);
            return true;
        }
        return false;
    }

}
