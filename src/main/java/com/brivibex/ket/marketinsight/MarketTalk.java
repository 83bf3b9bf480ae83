/*
 * Shows a market-insight feed for one selected country, or for all countries when the selector's
 * country name is RG, as a RecyclerView list backed by an InsightAdapter. onCreate builds the
 * views and the country search bar, then reads the launching intent's selection key and starts one
 * of three request chains: watsHappen, macro, or top/trending. Each load method clears its own
 * list, shows a progress dialog and sends a request through MarketInsightCountRequester.
 * handleResponse parses the answers into InsightItem lists by their REQUEST_FOR modifier, starts
 * the next request of the chain, and at the end merges, sorts and shows the items. The item lists
 * and forceRefresh are fields shared between the load methods and the response branches, and the
 * inbox flag changes how back, results and session errors are handled.
 */
package com.brivibex.ket.marketinsight;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.insight.InsightAdapter;
import com.brivibex.ket.R;
import d4.InsightItem;
import common.BaseActivity;
import app.ui.SecureActivity;
import app.ui.TransitionHelper;

import com.brivibex.data.BrokerSession;
import com.brivibex.ket.exchange.Exchange;
import com.brivibex.ket.inbox.Inbox;
import com.brivibex.ket.login.BrokerLogin;
import com.brivibex.ket.vieworders.ViewOrders;
import com.brivibex.parser.responses.ResponseParser;
import com.brivibex.parser.util.ExternalModifiers;
import com.brivibex.parser.util.StringUtils;

import prefs.PreferenceStore;

import symbolsearch.SymbolSearchView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Activity that is also the click listener for the growth, yield and value tiles; network answers
 * reach it through its handleResponse, handleError and handleExternalMod overrides of
 * BaseActivity.
 */
public class MarketTalk extends BaseActivity implements View.OnClickListener {

    /**
     * Set to this in initViews and used for requesters, intents and dialogs, so nothing that reads
     * it may run before initViews.
     */
    private Context context;
    /**
     * The web view and the two layouts below are only read by KEWebViewClient, whose callbacks
     * dereference them, so they must be assigned before that client is attached to a WebView.
     */
    private WebView webView;
    private LinearLayout progressView;
    private LinearLayout contentView;
    /**
     * Comes from the intent extra "category"; "Stock" and "Research" also pull a stock code, and
     * the value is passed unchanged to every talk-listing request.
     */
    private String category;
    /**
     * Defaults to "" so talk-listing requests get an empty string rather than null when the
     * category carries no stock.
     */
    private String stockCode = "";
    /**
     * Passed unchanged to every talk-listing request; it is null when the intent has no article_id
     * extra.
     */
    private String articleId;
    /**
     * Created in initRecyclerView; updateEmptyState and most response branches call it without a
     * null check, so it must exist before any response is handled.
     */
    private InsightAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Taken from the intent and, on a landing-screen launch, resynced from the selector on each
     * exchange change; the non-RG path of loadMacro names the country from this field rather than
     * from the selector.
     */
    private String selectedCountry;
    private String title;
    /**
     * Exchange name handed to the search bar; first derived from the intent, then overwritten with
     * the selector's value on every exchange change.
     */
    private String countryCode = "";
    private PreferenceStore preferences;
    /**
     * Filled by the STOCK_DETAILS branch; one of the four lists the STRATEGY_DETAILS branch
     * merges.
     */
    private List<InsightItem> stockDetails = new ArrayList<>();
    /**
     * The list the adapter is built on and is handed again through setItems; each rendering branch
     * clears or rebuilds it before showing it.
     */
    private List<InsightItem> displayedItems = new ArrayList<>();
    /**
     * Picks the request chain in loadData; while it is "" nothing loads, and the CN_LIST_COVER_Y
     * branch reads it again to decide whether the trending chain continues.
     */
    private String selectionKey = "";
    /**
     * Remembered by loadData so the follow-up loads that handleResponse starts keep the same
     * "Refreshing..." or "Loading..." label as the first request.
     */
    private boolean forceRefresh = false;
    /**
     * When true, external modifiers and failed searches log out, back returns to Inbox and an
     * order result can open ViewOrders; it is set back to false after those two navigations.
     */
    private boolean fromInbox;
    /**
     * One list per response kind. Each load method clears only its own list before requesting and
     * handleResponse appends to it; macroItems also collects the talk-listing rows of every
     * country request.
     */
    private List<InsightItem> watsHappenItems = new ArrayList<>();
    private List<InsightItem> macroItems = new ArrayList<>();
    private List<InsightItem> modelPortfolioItems = new ArrayList<>();
    private List<InsightItem> trendingPortfolioItems = new ArrayList<>();
    private List<InsightItem> trendingItems = new ArrayList<>();
    private List<InsightItem> topItems = new ArrayList<>();
    private List<InsightItem> coverStockItems = new ArrayList<>();

    /**
     * Tiles that open GrowthYieldValue; onClick tells them apart by view identity.
     */
    private LinearLayout growthLayout, yieldLayout, valueLayout;
    private TextView emptyView;
    /**
     * Search bar whose exchange name is the source of the country for every request made here.
     */
    private SymbolSearchView countrySelector;
    /**
     * The first view shows UPDATED_TIME from any 592 answer that carries it.
     */
    private TextView updatedTimeView, titleView;
    /**
     * Receives the EXCHANGE modifier of every failed talk-listing or macro-list request; the shown
     * code only adds to it, so it grows for the life of the activity.
     */
    List<String> exchanges = new ArrayList<>();
    /**
     * When true, readIntentExtras skips its first load and the selector's exchange change performs
     * it instead.
     */
    private boolean fromLandingScreen = false;

    /**
     * First step of the watsHappen chain: empties watsHappenItems and the adapter so old rows
     * vanish while loading, then asks for the country list. The TRENDS_COUNT_NEW branch of
     * handleResponse fills watsHappenItems and then calls loadStockDetails.
     */
    private void loadWatsHappen(boolean shouldRefresh) {
        watsHappenItems.clear();
        // The selector's exchange name is mapped to a country name and then to the insight code
        // sent to the server; the RG test looks at the name, not the code.
        String selectedCountryName = getCountryName(countrySelector.getExchangeName());
        Exchange exchange = Exchange.getInstance(context);
        String selectedCntryCode = exchange.getMktInsightCountry(selectedCountryName);
        if (adapter != null) {
            adapter.clearItems();
            adapter.notifyDataSetChanged();
        }
        showProgressDialog(shouldRefresh ? "Refreshing..." : "Loading...", true);
        if (selectedCountryName.equalsIgnoreCase("RG")) {
            MarketInsightCountRequester marketInsightCountRequester = new MarketInsightCountRequester(this.messageHandler, this);
            marketInsightCountRequester.requestCnList("ALL");
        } else {
            MarketInsightCountRequester marketInsightCountRequester = new MarketInsightCountRequester(this.messageHandler, this);
            marketInsightCountRequester.requestCnList(selectedCntryCode);
        }
    }

    /**
     * Builds the adapter on displayedItems, the same list the response branches later rebuild and
     * pass to setItems; it must run before any answer is handled, since those branches call the
     * adapter directly.
     */
    private void initRecyclerView() {
        adapter = new InsightAdapter(context, displayedItems);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Connects the search bar to this screen by subclassing SymbolSearchView, so exchange changes,
     * the reload button, a typed search and a picked suggestion each call back into this activity.
     * It must run after setContentView, because the holder and ids are looked up in the inflated
     * layout.
     */
    private void initCountrySelector() {
        LinearLayout expandLayout = (LinearLayout) findViewById(R.id.search_bar_holder);
        countrySelector = new SymbolSearchView(context, R.id.searchbar,
                expandLayout, messageHandler, R.id.searchButton, R.id.reload_button) {
            @Override
            public void onSearchFailed(String submitQuery, ExternalModifiers mods) {
                onCountryMessage(submitQuery, mods);
            }

            @Override
            protected void onExchangeChanged() {
                // Keeps countryCode in step with the selector on every exchange change, whatever
                // screen launched this one.
                countryCode = countrySelector.getExchangeName();
                // Only a landing-screen launch reloads here; readIntentExtras skipped its load in
                // that case, so this change supplies the first load and every later one.
                if (fromLandingScreen) {
                    selectedCountry = countrySelector.getExchangeName();
                    countrySelector.setExchange(selectedCountry);
                    loadData(false);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onSecondaryClick() {
                // The reload button re-runs the current chain with forceRefresh true, which
                // changes the dialog text to "Refreshing...".
                loadData(true);
            }

            @Override
            protected void onSearchAction() {
                // The query is trimmed first, so input of only spaces counts as empty and shows
                // the error dialog instead of starting a search.
                String symbolCode = countrySelector.getInput().getText().toString().trim();
                String[] symbolAddress;
                if (symbolCode.equals("")) {
                    showErrorDialog(getResources().getString(R.string.app_name), "Name field is empty");
                    return;
                }

                // Two entries are sent: index 0 is the country name from the selector and index 1
                // the query; the search screen is started with request code 1.
                symbolAddress = new String[2];
                symbolAddress[0] = getCountryName(countrySelector.getExchangeName());
                symbolAddress[1] = symbolCode;
                Intent symbolSearchIntent = new Intent(context, SymbolSearchForInsight.class);
                symbolSearchIntent.putExtra("symbolAddress", symbolAddress);
                symbolSearchIntent.putExtra("IS_FROM_MKT_INSIGHT", true);
                symbolSearchIntent.putExtra("selected_country", countrySelector.getExchangeName());
                startActivityForResult(symbolSearchIntent, 1);
            }

            @Override
            public void onSuggestionSelected(String companyName, String counterCode) {
                // Picking a suggestion puts the company name in the bar and opens StockView
                // directly, without the search screen.
                countrySelector.setQueryText(companyName);
                Intent symbolSearchIntent = new Intent(context, StockView.class);
                symbolSearchIntent.putExtra("selected_country", countrySelector.getExchangeName());
                symbolSearchIntent.putExtra("symbol", counterCode);
                symbolSearchIntent.putExtra("description", companyName);
                startActivityForResult(symbolSearchIntent, 1);
            }
        };
    }

    /**
     * Must be the first step of onCreate: requestWindowFeature has to come before setContentView,
     * and readIntentExtras writes to titleView and countrySelector, which are created here.
     */
    private void initViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_market_talk);

        context = this;
        updatedTimeView = findViewById(R.id.mi_updated_time);
        preferences = new PreferenceStore(context);
        emptyView = findViewById(R.id.mi_empty_view);
        titleView = findViewById(R.id.mi_title_view);
        growthLayout = findViewById(R.id.mi_growth_layout);
        yieldLayout = findViewById(R.id.mi_yield_layout);
        valueLayout = findViewById(R.id.mi_value_layout);
        recyclerView = findViewById(R.id.mi_insight_recycler);
        TextView emptyView = findViewById(R.id.mi_empty_view);
        initCountrySelector();

        growthLayout.setOnClickListener(this);
        yieldLayout.setOnClickListener(this);
        valueLayout.setOnClickListener(this);
    }

    /**
     * Decides on the adapter's current count: zero shows a "No Data Available" dialog and hides
     * the list, any other count hides the empty view and shows the list. Callers pass through
     * setItems first, so the count reflects the new data; the adapter must not be null.
     */
    private void updateEmptyState() {
        int length = adapter.getItemCount();
        if (length == 0) {
            showErrorDialog(
                    getString(R.string.app_name),
                    "No Data Available");
            recyclerView.setVisibility(View.GONE);
            return;
        }
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the first request of a chain by selectionKey, ignoring case: watsHappen, macro, and
     * both top and trending through loadTrending, whose answer later tells top from trending. A
     * null, empty or unknown key starts nothing.
     */
    private void loadData(boolean shouldRefresh) {
        // Stored before dispatch because handleResponse starts the later steps of the chain with
        // this field, not with the argument.
        this.forceRefresh = shouldRefresh;
        if (selectionKey != null) {
            if (!selectionKey.isEmpty()) {
                if (selectionKey.equalsIgnoreCase("watsHappen")) {
                    loadWatsHappen(forceRefresh);
                } else if (selectionKey.equalsIgnoreCase("macro")) {
                    loadMacro(forceRefresh);
                } else {
                    if (selectionKey.equalsIgnoreCase("top")) {
                        loadTrending(forceRefresh);
                    } else if (selectionKey.equalsIgnoreCase("trending")) {
                        loadTrending(forceRefresh);
                    }
                }
                return;
            }
        }
    }

    /**
     * Ends the session and opens BrokerLogin with the invalid-session message and the current
     * username, clearing activities above it; reached when an inbox-launched screen gets an
     * external modifier or a failed search.
     */
    private void logoutToLogin() {
        releaseStreamer();
        clearSessionData();
        Intent intent = new Intent(this, BrokerLogin.class);
        intent.putExtra("isInvalidSession", true);
        intent.putExtra("invalidSessionMessage", StringUtils.unescape(getString(R.string.msg_invalid_session)));
        // The username is read from BrokerSession here, before clearSingletons runs.
        intent.putExtra("user_name",
                BrokerSession.getInstance(MarketTalk.this).getUsername());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        clearSingletons();
        startActivity(intent);
        finish();
        // After the transition, the us_disclaimer_key flag is written as false through a new
        // PreferenceStore.
        TransitionHelper.overrideTransition(context,
                2130772004, 0);
        (new PreferenceStore(MarketTalk.this)).putBoolean("us_disclaimer_key", false);
    }

    /**
     * Copies the launch extras into fields, points the selector at the country, builds the adapter
     * and starts the first load unless the launch came from the landing screen. It relies on
     * titleView, countrySelector and preferences from initViews.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            category = intent.getStringExtra("category");
            articleId = intent.getStringExtra("article_id");
            boolean main_button = intent.getBooleanExtra("from_screen", false);
            // Inbox and Home deep links (a talk article) send no selection: they open the macro
            // talk with the article's category and id, as the landing's macro article does.
            selectionKey = intent.hasExtra("MKT_INSIGHT_SELECTION") ? intent.getStringExtra("MKT_INSIGHT_SELECTION") : "macro";
            fromLandingScreen = intent.getBooleanExtra("from_landing_screen", false);
            String fromResearch = intent.getStringExtra("research_id");
            // selected_country is required: it is compared just below without a null check, so a
            // launch without it throws a NullPointerException.
            selectedCountry = intent.getStringExtra("selected_country");
            String onClickType = intent.getStringExtra("on_click");
            String defaultCountryCode = intent.getStringExtra("exchangeId");
            title = intent.getStringExtra("TITLE_VALUE");
            if (title != null && !title.isEmpty()) {
                titleView.setText(title);
            }

            // MY, SG and HK are passed to the selector unchanged; any other value is converted by
            // Exchange.getCountryCodeName first.
            if (selectedCountry.equalsIgnoreCase("MY") ||
                    selectedCountry.equalsIgnoreCase("SG") ||
                    selectedCountry.equalsIgnoreCase("HK")) {
                countryCode = selectedCountry;
            } else {
                countryCode = Exchange.getInstance(context).getCountryCodeName(selectedCountry);
            }

            fromInbox = intent.getBooleanExtra("IS_LINK_FROM_INBOX", false);
            if (category != null && !category.equalsIgnoreCase("")) {
                // For Stock and Research the intent's stock code goes into every later
                // talk-listing request; other categories keep the default "".
                if (category.equalsIgnoreCase("Stock")) {
                    stockCode = intent.getStringExtra("stock_code");
                    String cName = intent.getStringExtra("description");
                } else if (category.equalsIgnoreCase("Research")) {
                    stockCode = intent.getStringExtra("stock_code");
                    String cName = intent.getStringExtra("description");
                    if (cName == null) {
                        String counterName = preferences.getString("counterName");
                    }
                }
            }
            // The order matters: the load methods read the selector's exchange name and the
            // answers use the adapter, so setExchange and initRecyclerView come before loadData.
            countrySelector.setExchange(countryCode);
            initRecyclerView();
            if (!fromLandingScreen) {
                loadData(false);
            }
        }
        getIntent().putExtras(new Bundle());
    }

    /**
     * Second-step request of the trending chain, started from the CN_LIST_COVER_Y branch when the
     * key is trending. Unlike the first steps it leaves the adapter as it is; the
     * Model_Portfolio_Trending branch only stores the rows and the CN_LIST_COVER_N branch merges
     * them.
     */
    private void loadTrendingPortfolio(boolean shouldRefresh) {
        trendingPortfolioItems.clear();
        String selectedCountryName = getCountryName(countrySelector.getExchangeName());
        Exchange exchange = Exchange.getInstance(context);
        String selectedCntryCode = exchange.getMktInsightCountry(selectedCountryName);
        showProgressDialog(shouldRefresh ? "Refreshing..." : "Loading...", true);
        if (selectedCountryName.equalsIgnoreCase("RG")) {
            MarketInsightCountRequester marketInsightCountRequester = new MarketInsightCountRequester(this.messageHandler, this.context);
            marketInsightCountRequester.requestModelPortfolioTrending("ALL");
        } else {
            MarketInsightCountRequester marketInsightCountRequester = new MarketInsightCountRequester(this.messageHandler, this.context);
            marketInsightCountRequester.requestModelPortfolioTrending(selectedCntryCode);
        }
    }

    /**
     * First request of both the top and the trending chains; it empties trendingItems but keeps
     * the adapter's rows on screen, and the CN_LIST_COVER_Y branch parses the answer.
     */
    private void loadTrending(boolean shouldRefresh) {
        trendingItems.clear();
        String selectedCountryName = getCountryName(countrySelector.getExchangeName());
        Exchange exchange = Exchange.getInstance(context);
        String selectedCntryCode = exchange.getMktInsightCountry(selectedCountryName);
        showProgressDialog(shouldRefresh ? "Refreshing..." : "Loading...", true);
        if (selectedCountryName.equalsIgnoreCase("RG")) {
            MarketInsightCountRequester marketInsightCountRequester = new MarketInsightCountRequester(this.messageHandler, this.context);
            marketInsightCountRequester.requestCnListCoverY("ALL");
        } else {
            MarketInsightCountRequester marketInsightCountRequester = new MarketInsightCountRequester(this.messageHandler, this.context);
            marketInsightCountRequester.requestCnListCoverY(selectedCntryCode);
        }
    }

    /**
     * Last request of the trending chain; the CN_LIST_COVER_N branch parses it and shows the
     * merged list. It is also started directly when CN_LIST_COVER_Y returns no rows and the key is
     * not top.
     */
    private void loadCoverStocks(boolean shouldRefresh) {
        coverStockItems.clear();
        String selectedCountryName = getCountryName(countrySelector.getExchangeName());
        Exchange exchange = Exchange.getInstance(context);
        String selectedCntryCode = exchange.getMktInsightCountry(selectedCountryName);
        showProgressDialog(shouldRefresh ? "Refreshing..." : "Loading...", true);
        if (selectedCountryName.equalsIgnoreCase("RG")) {
            MarketInsightCountRequester marketInsightCountRequester = new MarketInsightCountRequester(this.messageHandler, this.context);
            marketInsightCountRequester.requestCnListCoverN("ALL");
        } else {
            MarketInsightCountRequester marketInsightCountRequester = new MarketInsightCountRequester(this.messageHandler, this.context);
            marketInsightCountRequester.requestCnListCoverN(selectedCntryCode);
        }
    }

    /**
     * Macro chain: two kinds of request whose rows both go into macroItems, talk listings and the
     * macro list. RG sends one talk listing per country from putMktInsightCountryNew plus one
     * macro list for "ALL"; any other country sends one of each.
     */
    private void loadMacro(boolean shouldRefresh) {
        String selectedCountryName = getCountryName(countrySelector.getExchangeName());
        Exchange exchange = Exchange.getInstance(context);
        String selectedCntryCode = exchange.getMktInsightCountry(selectedCountryName);
        macroItems.clear();
        if (adapter != null) {
            adapter.clearItems();
            adapter.notifyDataSetChanged();
        }
        showProgressDialog(shouldRefresh ? "Refreshing..." : "Loading...", true);
        if (selectedCountryName.equalsIgnoreCase("RG")) {
            String[] countryList = Exchange.getInstance(context).putMktInsightCountryNew();
            // Index 0 of the country array is skipped and null entries are passed over; an array
            // of four entries, for example, sends at most three talk-listing requests.
            for (int i = 1; i < countryList.length; i++) {
                if (countryList[i] != null) {
                    // This local hides the countryCode field; the array entry is sent both as the
                    // country and, mapped by getMktInsightCountry, as the code.
                    String countryCode = countryList[i];
                    MarketInsightCountRequester marketInsightCountRequester = new MarketInsightCountRequester(this.messageHandler, this.context);
                    marketInsightCountRequester.requestTalkListing(countryCode, category, articleId, stockCode, "", Exchange.getInstance(context).getMktInsightCountry(countryCode));
                }
            }
            MarketInsightCountRequester marketInsightCountRequester = new MarketInsightCountRequester(messageHandler, this);
            marketInsightCountRequester.requestMacroList("ALL");
        } else {
            MarketInsightCountRequester marketInsightCountRequester = new MarketInsightCountRequester(this.messageHandler, this.context);
            // The country name comes from the selectedCountry field while the code comes from the
            // selector, so the two only agree when that field follows the selector.
            marketInsightCountRequester.requestTalkListing(getCountryName(selectedCountry), category, articleId, stockCode, "", selectedCntryCode);
            MarketInsightCountRequester macroListRequester = new MarketInsightCountRequester(messageHandler, this);
            macroListRequester.requestMacroList(selectedCntryCode);
        }
    }

    /**
     * Second step of the watsHappen chain, called from the TRENDS_COUNT_NEW branch: empties
     * stockDetails and the adapter and asks for sector details. The STOCK_DETAILS branch parses
     * them and then calls loadModelPortfolio and loadTopStocks.
     */
    private void loadStockDetails(boolean shouldRefresh) {
        stockDetails.clear();
        String selectedCountryName = getCountryName(countrySelector.getExchangeName());
        Exchange exchange = Exchange.getInstance(context);
        String selectedCntryCode = exchange.getMktInsightCountry(selectedCountryName);
        if (adapter != null) {
            adapter.clearItems();
            adapter.notifyDataSetChanged();
        }
        showProgressDialog(shouldRefresh ? "Refreshing..." : "Loading...", true);
        if (selectedCountryName.equalsIgnoreCase("RG")) {
            MarketInsightCountRequester marketInsightCountRequester = new MarketInsightCountRequester(this.messageHandler, this);
            marketInsightCountRequester.requestSectorDetails("ALL");
        } else {
            MarketInsightCountRequester marketInsightCountRequester = new MarketInsightCountRequester(this.messageHandler, this);
            marketInsightCountRequester.requestSectorDetails(selectedCntryCode);
        }
    }

    /**
     * Third-step request, sent next to loadTopStocks; the Model_Portfolio branch only stores its
     * rows, which reach the screen solely through the STRATEGY_DETAILS merge.
     */
    private void loadModelPortfolio(boolean shouldRefresh) {
        modelPortfolioItems.clear();
        String selectedCountryName = getCountryName(countrySelector.getExchangeName());
        Exchange exchange = Exchange.getInstance(context);
        String selectedCntryCode = exchange.getMktInsightCountry(selectedCountryName);
        showProgressDialog(shouldRefresh ? "Refreshing..." : "Loading...", true);
        if (selectedCountryName.equalsIgnoreCase("RG")) {
            MarketInsightCountRequester marketInsightCountRequester = new MarketInsightCountRequester(this.messageHandler, this.context);
            marketInsightCountRequester.requestModelPortfolio("ALL");
        } else {
            MarketInsightCountRequester marketInsightCountRequester = new MarketInsightCountRequester(this.messageHandler, this.context);
            marketInsightCountRequester.requestModelPortfolio(selectedCntryCode);
        }
    }

    /**
     * Last request of the watsHappen chain; the STRATEGY_DETAILS branch parses it into topItems
     * and then merges and shows all four lists of the chain.
     */
    private void loadTopStocks(boolean shouldRefresh) {
        topItems.clear();
        String selectedCountryName = getCountryName(countrySelector.getExchangeName());
        Exchange exchange = Exchange.getInstance(context);
        String selectedCntryCode = exchange.getMktInsightCountry(selectedCountryName);
        if (adapter != null) {
            adapter.clearItems();
            adapter.notifyDataSetChanged();
        }
        showProgressDialog(shouldRefresh ? "Refreshing..." : "Loading...", true);
        if (selectedCountryName.equalsIgnoreCase("RG")) {
            MarketInsightCountRequester marketInsightCountRequester = new MarketInsightCountRequester(this.messageHandler, this);
            marketInsightCountRequester.requestStrategy("ALL");
        } else {
            MarketInsightCountRequester marketInsightCountRequester = new MarketInsightCountRequester(messageHandler, this);
            marketInsightCountRequester.requestStrategy(selectedCntryCode);
        }
    }


    /**
     * Sorts errors by the REQUEST_FOR modifier; a null mods does nothing at all. A failed talk
     * listing or macro list only records its exchange unless that exchange is US and no macro rows
     * arrived, which shows the base error and empties the list. Every request other than
     * TALK_LISTING then empties the list and shows the base error unless it is TREND_COUNT.
     */
    @Override
    protected void handleError(int errorCode, String message, ExternalModifiers mods) {
        String code;
        if (mods != null && mods.getModifier("REQUEST_FOR") != null && (mods.getModifier("REQUEST_FOR").toString().equalsIgnoreCase("TALK_LISTING") || mods.getModifier("REQUEST_FOR").toString().equalsIgnoreCase("Macro_List_Details"))) {
            // The EXCHANGE modifier is cast to String, so it must be a String or absent.
            code = (String) mods.getModifier("EXCHANGE");
            exchanges.add(code);

            // Only a US failure triggers the no-data check; failures for other exchanges are only
            // recorded, so a per-country talk-listing failure stays silent.
            if("US".equalsIgnoreCase(code)) {
                if(exchanges != null && !exchanges.isEmpty()) {
                    if(macroItems != null && !macroItems.isEmpty()) {
                        Log.d("checking","not all countr's data is null");
                    } else {
                        super.handleError(errorCode, message, mods);
                        if (adapter == null) {
                            return;
                        }
                        adapter.clearItems();
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
        // String.valueOf turns a missing REQUEST_FOR into the text "null", so such an error takes
        // this path and shows the base error.
        if(mods != null && !"TALK_LISTING".equalsIgnoreCase(String.valueOf(mods.getModifier("REQUEST_FOR")))) {
            if(!"TREND_COUNT".equalsIgnoreCase(String.valueOf(mods.getModifier("REQUEST_FOR")))) {
                super.handleError(errorCode, message, mods);
            }
            // The adapter is used without a null check here, so it must already exist when such an
            // error arrives.
            adapter.clearItems();
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * An inbox-launched screen answers any external modifier by logging out; otherwise the base
     * class handles it.
     */
    @Override
    protected void handleExternalMod(String extMod, ExternalModifiers mods) {
        if (fromInbox) {
            logoutToLogin();
        } else {
            super.handleExternalMod(extMod, mods);
        }
    }


    /**
     * The base class sees every answer first; this screen acts only on code 592, reading the
     * VALUES table of rows and the External Modifier table whose REQUEST_FOR picks the branch.
     * Each branch parses rows into its own list and then either starts the next request or
     * renders. An answer without VALUES is ignored, and one without External Modifier throws at
     * the UPDATED_TIME lookup.
     */
    @Override
    protected void handleResponse(ResponseParser responseParser) {
        super.handleResponse(responseParser);
        Hashtable hashtable;
        int responseCode = responseParser.getResponseCode();

        if (responseCode == 592) {
            hashtable = (Hashtable) responseParser.getValue("VALUES");
            if (hashtable == null) {
                return;
            }
            Hashtable externalModifiersHashTable = (Hashtable) responseParser.getValue("External Modifier");
            // UPDATED_TIME is unescaped, set, then set again in bold; a missing or empty value
            // leaves the old text.
            String time = (String) externalModifiersHashTable.get("UPDATED_TIME");
            if (time != null && !"".equals(time)) {
                updatedTimeView.setText(StringUtils.unescape(time));
                updatedTimeView.setText(SecureActivity.boldText(updatedTimeView.getText()));
            }
            String modifierValue = (String) externalModifiersHashTable.get("REQUEST_FOR");
            if (modifierValue != null && !modifierValue.isEmpty() && modifierValue.equalsIgnoreCase("STOCK_DETAILS")) {
                // Rows sit in a Hashtable under arbitrary keys, and its key enumeration has no set
                // order, so the list is not in server order; ordering happens only at the merge.
                int size = hashtable.size();
                if (size > 0) {
                    Enumeration iterator = hashtable.keys();
                    while (iterator.hasMoreElements()) {
                        String valuesHashTableKey = (String) iterator.nextElement();
                        Object o = null;
                        Hashtable rowHashTable = (Hashtable) hashtable.get(valuesHashTableKey);
                        if (rowHashTable != null) {
                            o = rowHashTable.get("COUNTRY_NAME");
                        }
                        // Each row must have COUNTRY_NAME and COUNTRY_CODE, since a missing one
                        // throws here; rows matching the excluded country name or code resource
                        // are skipped.
                        String countryName = Objects.requireNonNull(o).toString();
                        Object codeValue = rowHashTable.get("COUNTRY_CODE");
                        String countryCode = Objects.requireNonNull(codeValue).toString();
                        if (countryName.equalsIgnoreCase(getString(R.string.excluded_country)) || countryCode.equalsIgnoreCase(getString(R.string.excluded_country_code))) {

                        } else {
                            InsightItem stockDetailsInsightItem = new InsightItem();

                            String date = (String) rowHashTable.get("DATE");
                            // DATE is epoch seconds as text, multiplied by 1000 for milliseconds
                            // and formatted as dd/MM/yyyy in the device's default time zone;
                            // "86400" becomes 86,400,000 ms. A non-numeric DATE throws
                            // NumberFormatException.
                            Date publishedDate = new Date(Long.parseLong(date) * 1000);
                            DateFormat simple = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                            DateFormat dayFormat = new SimpleDateFormat("dd/MM/yyyy");
                            String finalDate = dayFormat.format(publishedDate);
                            stockDetailsInsightItem.setDate(finalDate);
                            // String.valueOf turns a missing field into the text "null" rather
                            // than an empty value.
                            stockDetailsInsightItem.setUrl(String.valueOf(rowHashTable.get("URL")));
                            stockDetailsInsightItem.setCountryCode(String.valueOf(rowHashTable.get("COUNTRY_CODE")));
                            stockDetailsInsightItem.setDocId(String.valueOf(rowHashTable.get("DOC_ID")));
                            stockDetailsInsightItem.setCountryName(String.valueOf(rowHashTable.get("COUNTRY_NAME")));
                            stockDetailsInsightItem.setReco(String.valueOf(rowHashTable.get("RECO")));
                            // For these rows the industry name is stored in the stock-name field.
                            stockDetailsInsightItem.setStockName(String.valueOf(rowHashTable.get("INDUSTRY_NAME")));
                            stockDetailsInsightItem.setSectorName(String.valueOf(rowHashTable.get("SECTOR_NAME")));
                            stockDetailsInsightItem.setTitle(String.valueOf(rowHashTable.get("TITLE")));
                            stockDetailsInsightItem.setType(String.valueOf(rowHashTable.get("TYPE")));
                            stockDetails.add(stockDetailsInsightItem);
                        }
                    }
                }
                // Both follow-up requests start together; model-portfolio rows are only included
                // if their answer is stored before the STRATEGY_DETAILS merge runs.
                loadModelPortfolio(forceRefresh);
                loadTopStocks(forceRefresh);
            } else if (modifierValue != null && !modifierValue.isEmpty() && modifierValue.equalsIgnoreCase("Model_Portfolio")) {
                int valuesCount = hashtable != null ? hashtable.size() : 0;
                if (valuesCount > 0) {
                    Enumeration _valuesEnum = hashtable.keys();
                    InsightItem modelPortfolioInsightItem;
                    while (_valuesEnum.hasMoreElements()) {
                        String _valueTableKey = (String) _valuesEnum.nextElement();
                        Hashtable rowHashTable = (Hashtable) hashtable.get(_valueTableKey);
                        Object o = null;
                        if (rowHashTable != null) {
                            o = rowHashTable.get("COUNTRY");
                        }
                        // A row without COUNTRY throws here; rows for the excluded country
                        // resource are skipped.
                        Objects.requireNonNull(o);
                        if (o.toString().equalsIgnoreCase(getString(R.string.excluded_country))) {
                            continue;
                        }
                        modelPortfolioInsightItem = new InsightItem();

                        String monthlytime = (String) rowHashTable.get("DATE");
                        Date modelDate = new Date(Long.parseLong(monthlytime) * 1000);

                        DateFormat utcFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                        DateFormat monthDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                        modelPortfolioInsightItem.setDate(monthDateFormat.format(modelDate));
                        modelPortfolioInsightItem.setCountValue(String.valueOf(rowHashTable.get("COUNT")));
                        modelPortfolioInsightItem.setCountry(String.valueOf(rowHashTable.get("COUNTRY")));
                        modelPortfolioInsightItem.setTitle(String.valueOf(rowHashTable.get("TITLE")));
                        modelPortfolioInsightItem.setDocId(String.valueOf(rowHashTable.get("DOC_ID")));
                        String modelUrl = String.valueOf(rowHashTable.get("URL"));
                        modelPortfolioInsightItem.setUrl(modelUrl);
                        modelPortfolioInsightItem.setProductName(String.valueOf(rowHashTable.get("PRODUCTNAME")));
                        modelPortfolioInsightItem.setRequestFor("Model_Portfolio");
                        modelPortfolioInsightItem.setDate(monthDateFormat.format(modelDate));
                        modelPortfolioInsightItem.setType(String.valueOf(rowHashTable.get("TYPE")));
                        modelPortfolioInsightItem.setReco(String.valueOf(rowHashTable.get("RECO")));
                        modelPortfolioItems.add(modelPortfolioInsightItem);
                    }
                }
            } else if (modifierValue != null && !modifierValue.isEmpty() && modifierValue.equalsIgnoreCase("TRENDS_COUNT_NEW")) {
                // Fills watsHappenItems and always calls loadStockDetails afterwards, even with
                // zero rows, so the chain carries on with an empty first list.
                int valuesCount = hashtable != null ? hashtable.size() : 0;
                InsightItem watsHappenItem;
                if (valuesCount > 0) {
                    Enumeration _valuesEnum = hashtable.keys();

                    while (_valuesEnum.hasMoreElements()) {
                        String _valueTableKey = (String) _valuesEnum.nextElement();
                        Hashtable rowHashTable = (Hashtable) hashtable.get(_valueTableKey);
                        Object o = null;
                        if (rowHashTable != null) {
                            o = rowHashTable.get("COUNTRY");
                        }
                        Objects.requireNonNull(o);
                        if (o.toString().equalsIgnoreCase(getString(R.string.excluded_country))) {
                            continue;
                        }
                        watsHappenItem = new InsightItem();

                        String monthlytime = (String) rowHashTable.get("DATE");
                        Date modelDate = new Date(Long.parseLong(monthlytime) * 1000);

                        DateFormat utcFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                        DateFormat monthDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                        watsHappenItem.setDate(monthDateFormat.format(modelDate));
                        watsHappenItem.setSector(String.valueOf(rowHashTable.get("SECTOR")));
                        watsHappenItem.setStockName(String.valueOf(rowHashTable.get("STOCK_NAME")));
                        watsHappenItem.setStockCode(String.valueOf(rowHashTable.get("STOCK_CODE")));
                        watsHappenItem.setTitle(String.valueOf(rowHashTable.get("TITLE")));
                        watsHappenItem.setCountry(String.valueOf(rowHashTable.get("COUNTRY")));
                        watsHappenItem.setExc(String.valueOf(rowHashTable.get("EXC")));
                        watsHappenItem.setType(String.valueOf(rowHashTable.get("TYPE")));
                        watsHappenItem.setDocId(String.valueOf(rowHashTable.get("DOC_ID")));
                        watsHappenItem.setIsCover(String.valueOf(rowHashTable.get("IS_COVER")));
                        String modelUrl = String.valueOf(rowHashTable.get("URL"));
                        watsHappenItem.setUrl(modelUrl);
                        watsHappenItem.setCurrency(String.valueOf(rowHashTable.get("CURRENCY")));
                        watsHappenItem.setReco(String.valueOf(rowHashTable.get("RECO")));

                        watsHappenItems.add(watsHappenItem);
                    }
                }
                loadStockDetails(forceRefresh);
            } else if (modifierValue != null && !modifierValue.isEmpty() && modifierValue.equalsIgnoreCase("STRATEGY_DETAILS")) {
                // Fills topItems, then merges the four lists of the watsHappen chain and shows
                // them.
                int valuesCount = hashtable != null ? hashtable.size() : 0;
                if (valuesCount > 0) {
                    Enumeration _valuesEnum = hashtable.keys();
                    InsightItem strategyInsightItem;
                    while (_valuesEnum.hasMoreElements()) {
                        String _valueTableKey = (String) _valuesEnum.nextElement();
                        Hashtable rowHashTable = (Hashtable) hashtable.get(_valueTableKey);
                        Object o = null;

                        if (rowHashTable != null) {
                            o = rowHashTable.get("COUNTRY");
                        }
                        Objects.requireNonNull(o);
                        if (o.toString().equalsIgnoreCase(getString(R.string.excluded_country))) {
                            continue;
                        }
                        strategyInsightItem = new InsightItem();

                        String monthlytime = (String) rowHashTable.get("DATE");
                        Date modelDate = new Date(Long.parseLong(monthlytime) * 1000);
                        DateFormat utcFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                        DateFormat monthDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                        strategyInsightItem.setDate(monthDateFormat.format(modelDate));
                        strategyInsightItem.setType(String.valueOf(rowHashTable.get("TYPE")));
                        strategyInsightItem.setCountry(String.valueOf(rowHashTable.get("COUNTRY")));
                        strategyInsightItem.setTitle(String.valueOf(rowHashTable.get("TITLE")));
                        strategyInsightItem.setCountryCode(String.valueOf(rowHashTable.get("COUNTRY_CODE")));
                        strategyInsightItem.setDocId(String.valueOf(rowHashTable.get("DOC_ID")));
                        strategyInsightItem.setUrl(String.valueOf(rowHashTable.get("URL")));
                        strategyInsightItem.setProductName(String.valueOf(rowHashTable.get("PRODUCTNAME")));
                        topItems.add(strategyInsightItem);
                    }
                }
                    // Shows the empty state and returns only when all four lists are empty.
                    // Lists whose responses have not arrived yet are merged as they stand.
                    if (watsHappenItems == null || watsHappenItems.isEmpty()) {
                        if (stockDetails == null || stockDetails.isEmpty()) {
                            if (topItems == null || topItems.isEmpty()) {
                                if (modelPortfolioItems == null || modelPortfolioItems.isEmpty()) {
                                    updateEmptyState();
                                    return;
                                }
                            }
                        }
                    }
                    // Lists are appended as watsHappen, stock details, top, model portfolio;
                    // Collections.sort is stable, so items equal on both date and doc id keep this
                    // order.
                    displayedItems.clear();
                    if (watsHappenItems != null && watsHappenItems.size() > 0) {
                        displayedItems.addAll(watsHappenItems);
                    }
                    if (stockDetails != null && stockDetails.size() > 0) {
                        displayedItems.addAll(stockDetails);
                    }
                    if (topItems != null && topItems.size() > 0) {
                        displayedItems.addAll(topItems);
                    }
                    if (modelPortfolioItems != null && modelPortfolioItems.size() > 0) {
                        displayedItems.addAll(modelPortfolioItems);
                    }

                    // The dates compared are the dd/MM/yyyy strings made above, so time of day is
                    // gone and all items from one day tie on date and fall back to doc id.
                    DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                    // Newest first by date, and a higher numeric doc id first among equal
                    // dates. Doc ids must parse as int; only ParseException is caught, so a
                    // non-numeric id throws out of the sort. An unparseable date makes that pair
                    // compare as 0.
                    Collections.sort(displayedItems, (viewedItem, recentItem) -> {
                        int res = 0;
                        try {
                            Date date1 = df.parse(recentItem.getDate());
                            Date date2 = df.parse(viewedItem.getDate());
                            res = date1.compareTo(date2);
                            if (res == 0) {
                                res = Integer.compare(Integer.parseInt(recentItem.getDocId()), Integer.parseInt(viewedItem.getDocId()));
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        return res;
                    });
                    // setItems comes before updateEmptyState so the empty check reads the new
                    // count.
                    adapter.setItems(displayedItems);
                    updateEmptyState();
                    adapter.notifyDataSetChanged();
            } else if (modifierValue != null && !modifierValue.isEmpty() && modifierValue.equalsIgnoreCase("Macro_List_Details")) {
                // Rows are typed "Macro", tagged with the request name and TIME_PUBLISHED, and
                // appended to macroItems, which may already hold talk-listing rows from earlier
                // answers.
                int valuesCount = hashtable != null ? hashtable.size() : 0;
                if (valuesCount > 0) {
                    Enumeration _valuesEnum = hashtable.keys();
                    InsightItem modelPortfolioInsightItem;
                    while (_valuesEnum.hasMoreElements()) {
                        String _valueTableKey = (String) _valuesEnum.nextElement();
                        Hashtable rowHashTable = (Hashtable) hashtable.get(_valueTableKey);
                        Object o = null;
                        if (rowHashTable != null) {
                            o = rowHashTable.get("COUNTRY");
                        }
                        Objects.requireNonNull(o);

                        if (o.toString().equalsIgnoreCase(getString(R.string.excluded_country))) {
                            continue;
                        }
                        modelPortfolioInsightItem = new InsightItem();

                        String monthlytime = (String) rowHashTable.get("DATE");
                        Date modelDate = new Date(Long.parseLong(monthlytime) * 1000);
                        DateFormat utcFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                        DateFormat monthDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                        modelPortfolioInsightItem.setDate(monthDateFormat.format(modelDate));
                        modelPortfolioInsightItem.setType("Macro");
                        modelPortfolioInsightItem.setCountry(String.valueOf(rowHashTable.get("COUNTRY")));
                        modelPortfolioInsightItem.setTitle(String.valueOf(rowHashTable.get("TITLE")));
                        modelPortfolioInsightItem.setDocId(String.valueOf(rowHashTable.get("DOC_ID")));
                        String modelUrl = String.valueOf(rowHashTable.get("URL"));
                        modelPortfolioInsightItem.setUrl(modelUrl);
                        modelPortfolioInsightItem.setProductName(String.valueOf(rowHashTable.get("PRODUCTNAME")));
                        modelPortfolioInsightItem.setRequestFor("Macro_List_Details");
                        modelPortfolioInsightItem.setTime(String.valueOf(rowHashTable.get("TIME_PUBLISHED")));
                        macroItems.add(modelPortfolioInsightItem);
                    }
                    // For RG, macroItems, holding talk rows from every country plus macro rows, is
                    // sorted newest first; for one country displayedItems is cleared and
                    // macroItems is shown in the order the rows arrived.
                    String selectedCountryName = getCountryName(countrySelector.getExchangeName());
                    if (selectedCountryName.equalsIgnoreCase("RG")) {
                        DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                        Collections.sort(macroItems, (viewedItem, recentItem) -> {
                            int res = 0;
                            try {
                                Date date1 = df.parse(recentItem.getDate());
                                Date date2 = df.parse(viewedItem.getDate());
                                res = date1.compareTo(date2);
                                if (res == 0) {
                                    res = Integer.compare(Integer.parseInt(recentItem.getDocId()), Integer.parseInt(viewedItem.getDocId()));
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            return res;
                        });
                    } else {
                        displayedItems.clear();
                    }
                } else {
                    // With no macro rows, displayedItems is cleared and whatever macroItems
                    // already holds is shown, so talk rows that came in earlier still appear.
                    displayedItems.clear();
                }
                displayedItems.addAll(macroItems);
                adapter.setItems(displayedItems);
                updateEmptyState();
                adapter.notifyDataSetChanged();
            }
            else if (modifierValue != null && !modifierValue.isEmpty() && modifierValue.equalsIgnoreCase("TALK_LISTING")) {
                int valuesCount = hashtable != null ? hashtable.size() : 0;
                String selectedCountryName = getCountryName(countrySelector.getExchangeName());
                String exchange = (String) externalModifiersHashTable.get("EXCHANGE");
                Exchange instance = Exchange.getInstance(context);
                String countryLongName = instance.getMktInsightCountry(exchange);

                if (valuesCount > 0) {
                    Enumeration _valuesEnum = hashtable.keys();
                    while (_valuesEnum.hasMoreElements()) {
                        String _valueTableKey = (String) _valuesEnum.nextElement();
                        Hashtable rowHashTable = (Hashtable) hashtable.get(_valueTableKey);

                        // ":nl" markers in the synopsis become "<br />" breaks, so "Up:nlDown"
                        // turns into "Up<br />Down".
                        String synopsis = String.valueOf(rowHashTable.get("SYNOPSIS")).replaceAll(":nl", "<br />");
                        InsightItem equitiesInsightItem = new InsightItem();
                        equitiesInsightItem.setDate(String.valueOf(rowHashTable.get("DATE_PUBLISHED")));
                        equitiesInsightItem.setType("Macro_etact");
                        equitiesInsightItem.setSynopsis(synopsis);
                        equitiesInsightItem.setStockName(String.valueOf(rowHashTable.get("STOCK_NAME")));
                        equitiesInsightItem.setStockCode(String.valueOf(rowHashTable.get("STOCK_CODE")));
                        equitiesInsightItem.setCountry(countryLongName);
                        equitiesInsightItem.setTitle(String.valueOf(rowHashTable.get("TITLE")));
                        // ARTICLE_ID serves as the doc id, which the RG sort parses as an int when
                        // two dates tie.
                        equitiesInsightItem.setDocId(String.valueOf(rowHashTable.get("ARTICLE_ID")));
                        equitiesInsightItem.setUrl(String.valueOf(rowHashTable.get("URL")));
                        equitiesInsightItem.setProductName(null);
                        macroItems.add(equitiesInsightItem);
                        equitiesInsightItem.setTime(String.valueOf(rowHashTable.get("TIME_PUBLISHED")));
                    }
                    // The progress dialog is shown again after talk rows are appended.
                    showProgressDialog("Loading...", true);
                } else if (!selectedCountryName.equalsIgnoreCase("RG")) {
                    // With no rows, a one-country load runs the empty check on the adapter at
                    // once; an RG load stays silent and leaves the list to the other country
                    // answers.
                    updateEmptyState();
                }
            } else if (modifierValue != null && !modifierValue.isEmpty() && modifierValue.equalsIgnoreCase("CN_LIST_COVER_Y")) {
                // First answer of the top and trending chains, parsed into trendingItems with the
                // same excluded-country and DATE rules as the branches above.
                int valuesCount = hashtable != null ? hashtable.size() : 0;
                InsightItem trendingItem;
                if (valuesCount > 0) {
                    Enumeration _valuesEnum = hashtable.keys();
                    while (_valuesEnum.hasMoreElements()) {
                        String _valueTableKey = (String) _valuesEnum.nextElement();
                        Hashtable rowHashTable = (Hashtable) hashtable.get(_valueTableKey);

                        Object o = null;
                        if (rowHashTable != null) {
                            o = rowHashTable.get("COUNTRY");
                        }
                        Objects.requireNonNull(o);
                        if (o.toString().equalsIgnoreCase(getString(R.string.excluded_country))) {
                            continue;
                        }

                        trendingItem = new InsightItem();

                        String monthlytime = (String) rowHashTable.get("DATE");
                        Date modelDate = new Date(Long.parseLong(monthlytime) * 1000);
                        DateFormat utcFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                        DateFormat monthDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                        trendingItem.setDate(monthDateFormat.format(modelDate));
                        trendingItem.setCountValue(String.valueOf(rowHashTable.get("COUNT")));
                        trendingItem.setSector(String.valueOf(rowHashTable.get("SECTOR")));
                        trendingItem.setCountry(String.valueOf(rowHashTable.get("COUNTRY")));
                        trendingItem.setStockName(String.valueOf(rowHashTable.get("STOCK_NAME")));
                        trendingItem.setIndustryName(String.valueOf(rowHashTable.get("INDUSTRY_NAME")));
                        trendingItem.setTitle(String.valueOf(rowHashTable.get("TITLE")));
                        trendingItem.setType(String.valueOf(rowHashTable.get("TYPE")));
                        trendingItem.setDocId(String.valueOf(rowHashTable.get("DOC_ID")));
                        String modelUrl = String.valueOf(rowHashTable.get("URL"));
                        trendingItem.setUrl(modelUrl);
                        trendingItem.setReco(String.valueOf(rowHashTable.get("RECO")));
                        trendingItems.add(trendingItem);
                    }
                    // trending goes on to two more requests and renders later; top sorts
                    // trendingItems newest first and shows them now.
                    if (selectionKey.equalsIgnoreCase("trending")) {
                        loadTrendingPortfolio(forceRefresh);
                        loadCoverStocks(forceRefresh);
                    } else {
                        displayedItems.clear();
                        displayedItems.addAll(trendingItems);
                        DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                        Collections.sort(displayedItems, (viewedItem, recentItem) -> {
                            int res = 0;
                            try {
                                Date date1 = df.parse(recentItem.getDate());
                                Date date2 = df.parse(viewedItem.getDate());
                                res = date1.compareTo(date2);
                                if (res == 0) {
                                    res = Integer.compare(Integer.parseInt(recentItem.getDocId()), Integer.parseInt(viewedItem.getDocId()));
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            return res;
                        });

                        adapter.setItems(displayedItems);
                        updateEmptyState();
                        adapter.notifyDataSetChanged();
                    }
                } else {

                    // With no rows, top shows the empty state, while any other key skips the
                    // portfolio request and goes straight to cover stocks.
                    if (selectionKey.equalsIgnoreCase("top")) {
                        updateEmptyState();
                    } else {
                        loadCoverStocks(forceRefresh);
                    }
                }
            } else if (modifierValue != null && !modifierValue.isEmpty() && modifierValue.equalsIgnoreCase("Model_Portfolio_Trending")) {
                // Rows only go into trendingPortfolioItems; the CN_LIST_COVER_N branch merges them
                // with whatever it holds when that answer arrives.
                int valuesCount = hashtable != null ? hashtable.size() : 0;
                if (valuesCount > 0) {
                    Enumeration _valuesEnum = hashtable.keys();
                    InsightItem portfolioTrendingItem;
                    while (_valuesEnum.hasMoreElements()) {
                        String _valueTableKey = (String) _valuesEnum.nextElement();
                        Hashtable rowHashTable = (Hashtable) hashtable.get(_valueTableKey);
                        Object o = null;
                        if (rowHashTable != null) {
                            o = rowHashTable.get("COUNTRY");
                        }
                        Objects.requireNonNull(o);
                        if (o.toString().equalsIgnoreCase(getString(R.string.excluded_country))) {
                            continue;
                        }
                        portfolioTrendingItem = new InsightItem();

                        String monthlytime = (String) rowHashTable.get("DATE");
                        Date modelDate = new Date(Long.parseLong(monthlytime) * 1000);

                        DateFormat utcFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                        DateFormat monthDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                        portfolioTrendingItem.setDate(monthDateFormat.format(modelDate));
                        portfolioTrendingItem.setCountValue(String.valueOf(rowHashTable.get("COUNT")));
                        portfolioTrendingItem.setCountry(String.valueOf(rowHashTable.get("COUNTRY")));
                        portfolioTrendingItem.setTitle(String.valueOf(rowHashTable.get("TITLE")));
                        portfolioTrendingItem.setDocId(String.valueOf(rowHashTable.get("DOC_ID")));
                        portfolioTrendingItem.setUrl(String.valueOf(rowHashTable.get("URL")));
                        portfolioTrendingItem.setProductName(String.valueOf(rowHashTable.get("PRODUCTNAME")));
                        portfolioTrendingItem.setRequestFor("Model_Portfolio_Trending");
                        portfolioTrendingItem.setDate(monthDateFormat.format(modelDate));
                        portfolioTrendingItem.setType(String.valueOf(rowHashTable.get("TYPE")));
                        trendingPortfolioItems.add(portfolioTrendingItem);
                    }
                }
            } else if (modifierValue != null && !modifierValue.isEmpty() && modifierValue.equalsIgnoreCase("CN_LIST_COVER_N")) {
                // Parses cover stocks, then merges them with the trending and trending-portfolio
                // rows into at most ten items ranked by count.
                int valuesCount = hashtable != null ? hashtable.size() : 0;
                InsightItem coverStockItem;
                if (valuesCount > 0) {
                    Enumeration _valuesEnum = hashtable.keys();
                    while (_valuesEnum.hasMoreElements()) {
                        String _valueTableKey = (String) _valuesEnum.nextElement();
                        Hashtable rowHashTable = (Hashtable) hashtable.get(_valueTableKey);

                        Object o = null;
                        if (rowHashTable != null) {
                            o = rowHashTable.get("COUNTRY");
                        }
                        Objects.requireNonNull(o);
                        if (o.toString().equalsIgnoreCase(getString(R.string.excluded_country))) {
                            continue;
                        }

                        coverStockItem = new InsightItem();

                        String monthlytime = (String) rowHashTable.get("DATE");
                        Date modelDate = new Date(Long.parseLong(monthlytime) * 1000);
                        DateFormat utcFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                        DateFormat monthDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                        coverStockItem.setDate(monthDateFormat.format(modelDate));
                        coverStockItem.setCountValue(String.valueOf(rowHashTable.get("COUNT")));
                        coverStockItem.setSector(String.valueOf(rowHashTable.get("SECTOR")));
                        coverStockItem.setStockName(String.valueOf(rowHashTable.get("STOCK_NAME")));
                        coverStockItem.setTitle(String.valueOf(rowHashTable.get("TITLE")));
                        coverStockItem.setType(String.valueOf(rowHashTable.get("TYPE")));
                        coverStockItem.setDocId(String.valueOf(rowHashTable.get("DOC_ID")));
                        String modelUrl = String.valueOf(rowHashTable.get("URL"));
                        coverStockItem.setUrl(modelUrl);
                        coverStockItem.setReco(String.valueOf(rowHashTable.get("RECO")));
                        coverStockItem.setIndustryName(String.valueOf(rowHashTable.get("INDUSTRY_NAME")));
                        coverStockItem.setCountry(String.valueOf(rowHashTable.get("COUNTRY")));
                        coverStockItems.add(coverStockItem);
                    }
                    displayedItems.clear();

                    // Counts and items keyed by document id; cover stocks are merged last
                    Hashtable<String, Integer> trendingHashTable = new Hashtable<>(), coverStockHashTable = new Hashtable<>(),
                            returnHashTable = new Hashtable<>();
                    Hashtable<String, InsightItem> trendingInsightTable = new Hashtable<>(),
                            coverStockInsightTable = new Hashtable<>(), insightItemHashtable = new Hashtable<>();

                    // Only rows whose COUNT parses to more than zero take part, so "0" drops a
                    // row; a missing COUNT is the text "null" from String.valueOf and makes
                    // Integer.parseInt throw.
                    if (trendingItems != null && trendingItems.size() > 0) {
                        for (int i = 0; i < trendingItems.size(); i++) {
                            if (trendingItems.get(i).getCountValue() != null && !trendingItems.get(i).getCountValue().isEmpty()) {
                                int count = Integer.parseInt(trendingItems.get(i).getCountValue());
                                if (count > 0) {
                                    trendingHashTable.put(trendingItems.get(i).getDocId(), count);
                                    trendingInsightTable.put(trendingItems.get(i).getDocId(), trendingItems.get(i));
                                }
                            }
                        }
                    }
                    // Both trending lists share one table keyed by doc id, so when ids repeat the
                    // portfolio row, put later, replaces the trending one.
                    if (trendingPortfolioItems != null && trendingPortfolioItems.size() > 0) {
                        for (int i = 0; i < trendingPortfolioItems.size(); i++) {
                            if (trendingPortfolioItems.get(i).getCountValue() != null && !trendingPortfolioItems.get(i).getCountValue().isEmpty()) {
                                int count = Integer.parseInt(trendingPortfolioItems.get(i).getCountValue());
                                if (count > 0) {
                                    trendingHashTable.put(trendingPortfolioItems.get(i).getDocId(), count);
                                    trendingInsightTable.put(trendingPortfolioItems.get(i).getDocId(), trendingPortfolioItems.get(i));
                                }
                            }
                        }
                    }
                    if (coverStockItems != null && coverStockItems.size() > 0) {
                        for (int i = 0; i < coverStockItems.size(); i++) {
                            if (coverStockItems.get(i).getCountValue() != null && !coverStockItems.get(i).getCountValue().isEmpty()) {
                                int count = Integer.parseInt(coverStockItems.get(i).getCountValue());
                                if (count > 0) {
                                    coverStockHashTable.put(coverStockItems.get(i).getDocId(), count);
                                    coverStockInsightTable.put(coverStockItems.get(i).getDocId(), coverStockItems.get(i));
                                }
                            }
                        }
                    }

                    if (trendingHashTable.size() > 0) {
                        returnHashTable.putAll(trendingHashTable);
                        insightItemHashtable.putAll(trendingInsightTable);
                    }
                    // Cover-stock entries are put last, so on a shared doc id their count and item
                    // win.
                    if (coverStockHashTable.size() > 0) {
                        returnHashTable.putAll(coverStockHashTable);
                        insightItemHashtable.putAll(coverStockInsightTable);
                    }

                    // Ranking and display run only on API level N or later; below that
                    // displayedItems stays empty and the empty state appears.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        List<Map.Entry<String, Integer>> list = new ArrayList<>(returnHashTable.entrySet());
                        // Ascending by count, ties ascending by doc id as text, then reversed.
                        // Counts {"100":5, "99":5, "7":9} sort to 100, 99, 7 ("1" is below "9" as
                        // text) and reverse to 7, 99, 100.
                        Collections.sort(list, new Comparator<Map.Entry<String, Integer>>() {
                            @Override
                            public int compare(Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2) {
                                int res = o1.getValue().compareTo(o2.getValue());
                                if (res != 0) {
                                    return res;
                                }
                                return o1.getKey().compareTo(o2.getKey());
                            }
                        });

                        Collections.reverse(list);

                        List<String> topSortedHashTable = new ArrayList<>();
                        for (Map.Entry<String, Integer> entry : list) {
                            topSortedHashTable.add(entry.getKey());
                        }
                        // At most 10 items: highest counts first, then any remaining items
                        List<InsightItem> sortedHashTable = new ArrayList<>();
                        // Walks the ranked ids, keeping items until ten are taken, and removes
                        // every ranked id from the item table as it goes.
                        if (insightItemHashtable.size() > 0) {
                            for (int i = 0; i < topSortedHashTable.size(); i++) {
                                InsightItem item = insightItemHashtable.get(topSortedHashTable.get(i));
                                if (insightItemHashtable.containsKey(topSortedHashTable.get(i)) && sortedHashTable.size() < 10) {
                                    sortedHashTable.add(item);
                                }
                                insightItemHashtable.remove(topSortedHashTable.get(i));
                            }
                            if (insightItemHashtable.size() > 0) {
                                for (Map.Entry<String, InsightItem> entry : insightItemHashtable.entrySet()) {
                                    if (insightItemHashtable.containsKey(entry.getKey())) {
                                        InsightItem itemValue = entry.getValue();
                                        if (sortedHashTable.size() < 10) {
                                            sortedHashTable.add(itemValue);
                                        }
                                    }
                                }
                            }
                            displayedItems.addAll(sortedHashTable);
                        }
                    }
                    // Sets the merged list, checks the new count for the empty state, then
                    // redraws.
                    adapter.setItems(displayedItems);
                    updateEmptyState();
                    adapter.notifyDataSetChanged();
                } else {
                    // A cover answer with no rows shows the empty state without merging the
                    // trending rows already collected.
                    updateEmptyState();
                }
            }
        }
    }

    /**
     * Called by the search bar when a search fails: an inbox-launched screen logs out, otherwise
     * the message goes to the base class's external-modifier handling.
     */
    public void onCountryMessage(String message, ExternalModifiers extMod) {
        if (fromInbox) {
            logoutToLogin();
        } else {
            super.handleExternalMod(message, extMod);
        }
    }

    /**
     * Shows the progress layout while a page loads and the page once it has finished, and routes
     * tel: links to the dialer; it needs webView, progressView and contentView to be set.
     */
    public class KEWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressView.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the web view's layout space while the page loads.
            webView.setVisibility(View.INVISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // tel: links open the dialer and return true, so the web view does not load them.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
                return true;
            } else if (url.startsWith("http:") ||
                    url.startsWith("https:")) {
                view.loadUrl(url);
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Every result first clears the search bar, and the base class is always called at the end
     * whichever branch runs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        countrySelector.clear();
        // Result 230 is passed up unchanged with its data and this screen closes.
        if (resultCode == 230) {
            setResult(230, data);
            finish();
        } else if (resultCode == 20) {
            // Result 20 must carry a symbolAddress array of at least four entries: index 3 is the
            // country, index 1 the symbol and index 2 the description, unlike the two-entry array
            // this screen sends.
            String symbolAddress[] = data.getStringArrayExtra("symbolAddress");
            Intent intent = new Intent(MarketTalk.this, StockView.class);
            intent.putExtra("selected_country", symbolAddress[3]);
            intent.putExtra("symbol", symbolAddress[1]);
            intent.putExtra("description", symbolAddress[2]);
            startActivityForResult(intent, 1);
        } else if (fromInbox) {
            // Only for inbox launches: result 120 with menuCode 143 opens ViewOrders and closes
            // this screen; any other menu code does nothing, and data must not be null.
            if (resultCode == 120) {
                int destMenuId = data.getIntExtra("menuCode", 0);
                if (destMenuId == 143) {
                    Intent finishedIntent = new Intent(this, ViewOrders.class);
                    startActivity(finishedIntent);
                    finish();
                    TransitionHelper.overrideTransition(this,
                            2130772006, 0);
                    fromInbox = false;
                }
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens GrowthYieldValue for the tapped tile, passing which view to show and the selector's
     * current exchange.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.mi_growth_layout || id == R.id.mi_value_layout || id == R.id.mi_yield_layout) {
            Intent intent = new Intent(MarketTalk.this, GrowthYieldValue.class);
            // The id check above admits only the three tiles; view identity then picks the TO_SHOW
            // value.
            if (view == growthLayout) {
                intent.putExtra("TO_SHOW", "growth");
            } else if (view == yieldLayout) {
                intent.putExtra("TO_SHOW", "yield");
            } else if(view == valueLayout){
                intent.putExtra("TO_SHOW", "value");
            }
            intent.putExtra("selected_country", countrySelector.getExchangeName());
            startActivityForResult(intent, 1);
            TransitionHelper.overrideTransition(this,
                    2130772004, 0);
        }
    }

    /**
     * initViews must run before readIntentExtras, which writes to views and the selector created
     * there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        readIntentExtras();
    }

    /**
     * Back is consumed on both paths: an inbox launch reopens Inbox, any other launch returns
     * RESULT_OK with a "Complete" intent before closing. Other keys return false without calling
     * super, reporting them as unhandled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fromInbox) {
                Intent intent = new Intent(this, Inbox.class);
                startActivity(intent);
                finish();
                fromInbox = false;
                TransitionHelper.overrideTransition(this,
                        2130772006, 0);
                return true;
            } else {
                Intent intent = new Intent("Complete");
                setResult(RESULT_OK, intent);
                finish();
                TransitionHelper.overrideTransition(context, 0,
                        2130772006);
            }
            return true;
        }
        return false;
    }
}
