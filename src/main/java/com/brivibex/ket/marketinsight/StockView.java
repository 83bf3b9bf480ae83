/*
 * Shows one stock's market insight: a live quote, the analyst consensus, research and peer data,
 * and a list of related research articles with their synopses. onCreate binds the views, reads the
 * launch extras and sends a quote request, and every server reply comes back through
 * handleResponse. A quote reply (code 312) fills the price fields and then calls loadStockDetails,
 * which sends the consensus, research, related-research and, outside "US", peer requests. Replies
 * with code 592 are routed by their REQUEST_FOR modifier. Each related-research item then triggers
 * a description request, and each description reply fills that item's synopsis and refreshes the
 * list.
 */
package com.brivibex.ket.marketinsight;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivibex.ket.R;
import d4.InsightItem;
import app.list.AdapterItem;
import app.quote.ChartRequestBuilder;
import app.ui.ActivityRouter;
import common.BaseActivity;
import app.ui.SecureActivity;
import app.ui.TransitionHelper;
import app.util2.NumberFormatter;

import com.brivibex.data.BrokerSession;
import com.brivibex.ket.exchange.Exchange;
import com.brivibex.ket.inbox.Inbox;
import com.brivibex.ket.login.BrokerLogin;
import com.brivibex.ket.marketinsight.chart.ConsensusChartActivity;
import com.brivibex.ket.marketinsight.revamp.Bookmark.viewmodel.SharedViewModel;
import com.brivibex.ket.marketinsight.revamp.MktTalkAdapter;
import com.brivibex.ket.marketinsight.revamp.MarketInsightHelper;
import com.brivibex.ket.vieworders.ViewOrders;
import com.brivibex.parser.responses.ResponseParser;
import com.brivibex.parser.util.ExternalModifiers;
import com.brivibex.parser.util.StringUtils;

import prefs.PreferenceStore;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Activity that owns all screen state in fields. The fields are filled first from the launch
 * intent and then from server replies, and later requests read the values that earlier replies
 * stored.
 */
public class StockView
        extends BaseActivity
        implements View.OnClickListener {

    /**
     * Read from the same "selected_country" extra as countryCode, but initStockData never rewrites
     * it. It is used as the quote's exchangeId, for the news suffix lookup and in the trade
     * button's symbolAddress.
     */
    private String selectedCountry;

    /**
     * Static, so it is shared by every instance of this screen. It starts at "0" and is
     * overwritten by the HOSTID of each entry in a RESEARCH reply.
     */
    public static String hostId = "0";

    /**
     * Comes from the "trade_symbol" extra. When it is null, loadStockDetails fills it from
     * remoteTradeSymbol before building the news symbol.
     */
    private String tradeSymbol;

    /**
     * Holds TRADESYMBOL from the quote reply. It starts empty so that it can stand in for
     * tradeSymbol, and it replaces stock_code for the Malaysian and Hong Kong consensus chart.
     */
    private String remoteTradeSymbol = "";
    private TextView changeView;
    private TextView changePercentView;
    private TextView descriptionView;
    private TextView factsetLink;
    private String stockCode;
    private Button tradeButton;
    /**
     * Holds the RESEARCH_ID of the last entry read from a RESEARCH reply. openResearchArticle
     * sends it when the article is not opened from an inbox link, so it stays "" until that reply
     * arrives.
     */
    private String researchId = "";
    private Button closeButton;
    private TextView headerTitle;

    private String description;
    private LinearLayout priceBox;
    private LinearLayout changeBox;
    private ImageView arrowIcon;
    private TextView currencyView;
    private TextView lastPriceView;
    private TextView highPriceView;
    private TextView lowPriceView;
    private TextView timeView;
    private TextView volumeView;
    private TextView consensusLink;
    /**
     * Starts as the "selected_country" extra. initStockData may replace it with the name that
     * Exchange maps it to, and the requesters receive it through getCountryName.
     */
    private String countryCode = "";
    private String exchangeId;

    private RecyclerView recyclerView;
    private TextView relatedEmptyView;
    private TextView consensusRating;
    private TextView consensusTarget;
    private TextView consensusRecommendation;
    private TextView consensusBuy;
    private TextView consensusHold;
    private TextView consensusSell;
    private TextView detailsView;
    /**
     * peerCodes and peerNames are parallel lists that addPeer keeps index-aligned. loadPeers
     * clears both before each peer request.
     */
    private ArrayList<String> peerCodes = new ArrayList<>();
    private ArrayList<String> peerNames = new ArrayList<>();
    private String countryName;

    /**
     * Collects every entry from MARKET_TALK replies. It is copied into allTalkItems, which is the
     * list the adapter is first built on.
     */
    private List<InsightItem> marketTalkItems = new ArrayList<>();
    private List<InsightItem> allTalkItems = new ArrayList<>();
    /**
     * Rebuilt on each RELATED_RESEARCH reply. Description replies fill the synopses of these items
     * in place, and displayedItems is then refreshed as a copy of this list for the adapter.
     */
    private List<InsightItem> relatedResearchItems = new ArrayList<>();
    private List<InsightItem> displayedItems = new ArrayList<>();

    private String category;
    private String articleId;
    private boolean linkFromInbox;
    private MktTalkAdapter adapter;
    private SharedViewModel viewModel;
    private Context context;
    /**
     * The quote request's symbol and exchangeId.
     */
    private Hashtable<String, Object> requestParams = new Hashtable<>();
    /**
     * articleTitles, articleDates and articleIds are filled together by parseArticle, one element
     * per ARTICLE entry, so equal indexes refer to the same article.
     */
    private ArrayList<String> articleTitles = new ArrayList<>();
    private ArrayList<String> articleDates = new ArrayList<>();
    private ArrayList<String> articleIds = new ArrayList<>();


    private void checkArticles() {
        if (articleDates.size() > 0 && articleTitles.size() > 0 && articleDates.size() > 1) {
            articleTitles.size();
        }
    }

    /**
     * Checks the adapter's current item count after each list update. When it is zero, the method
     * shows a "No Data Available" dialog and hides the recycler view entirely rather than showing
     * an empty list.
     */
    private void updateRecyclerVisibility() {
        View view;
        int visibility;
        if (adapter.getItemCount() == 0) {
            showErrorDialog(getString(R.string.app_name), "No Data Available");
            view = recyclerView;
            visibility = View.GONE;
        } else {
            view = recyclerView;
            visibility = View.VISIBLE;
        }

        view.setVisibility(visibility);
    }

    /**
     * Turns a dd/MM/yy date into "MMM dd, yyyy", so "05/03/24" becomes "Mar 05, 2024", with the
     * month name taken from the default locale. An unparseable string yields "" after the stack
     * trace is logged.
     */
    private String formatDate(String date) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yy");
        String formatted;
        try {
            Date parsed = inputFormat.parse(date);
            formatted = new SimpleDateFormat("MMM dd, yyyy").format(parsed);
        } catch (ParseException e) {
            e.printStackTrace();
            formatted = "";
        }
        return formatted;
    }

    /**
     * Appends to both peer lists together, so their indexes stay matched.
     */
    private void addPeer(String code, String name) {
        this.peerCodes.add(code);
        this.peerNames.add(name);
    }

    /**
     * Pending requests are cancelled before the session is cleared, so no late response is handled
     * against a cleared session. The US disclaimer flag is reset only after the login screen has
     * been started.
     */
    private void redirectToLogin() {
        releaseStreamer();
        clearSessionData();
        Intent intent = new Intent(this, BrokerLogin.class);
        // These extras let the login screen explain the expired session and prefill the current
        // user name.
        intent.putExtra("isInvalidSession", true);
        intent.putExtra("invalidSessionMessage", StringUtils.unescape(getString(R.string.msg_invalid_session)));
        intent.putExtra("user_name", BrokerSession.getInstance(this).getUsername());
        // With CLEAR_TOP, if the login activity is already in the task, the activities above it
        // are closed instead of a new login being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        clearSingletons();
        startActivity(intent);
        finish();
        TransitionHelper.overrideTransition(context, 2130772004, 0);
        new PreferenceStore(this).putBoolean("us_disclaimer_key", false);
    }

    /**
     * Must run after initViews and readIntentExtras, because it uses descriptionView and the
     * extras. A countryCode that is non-empty and found in Exchange's code list is swapped for its
     * mapped name before the quote request goes out. The description is also saved under
     * "counterName" in preferences.
     */
    private void initStockData() {
        String code = countryCode;
        if (code != null && !code.equalsIgnoreCase("") && isKnownCountry(countryCode)) {
            countryCode = Exchange.getInstance(context).getCountryCodeName(countryCode);
        }

        descriptionView.setText(description);
        new PreferenceStore(context).putString("counterName", description);
        fetchQuote();
    }

    /**
     * Reads the launch extras. When the screen is opened from an inbox link with a non-empty
     * article id, it opens that article at once. The opening method then starts the article screen
     * and finishes this one.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            description = intent.getStringExtra("description");
            stockCode = intent.getStringExtra("symbol");
            countryCode = intent.getStringExtra("selected_country");
            exchangeId = intent.getStringExtra("exchangeId");
            selectedCountry = intent.getStringExtra("selected_country");
            tradeSymbol = intent.getStringExtra("trade_symbol");
            // Derived from selectedCountry, not countryCode. It becomes the country on every
            // MARKET_TALK item.
            countryName = Exchange.getInstance(context).getMktInsightCountry(selectedCountry);
            intent.getBooleanExtra("IS_FROM_MKTTLK_SEARCH", false);
            category = intent.getStringExtra("category");
            articleId = intent.getStringExtra("article_id");
            linkFromInbox = intent.getBooleanExtra("IS_LINK_FROM_INBOX", false);
        }

        // Opened from an inbox link: jump straight to the linked article
        String id = articleId;
        if (id != null && !"".equals(id) && linkFromInbox) {
            if ("Stock".equals(category)) {
                openMarketTalkArticle(articleId, true);
            } else if ("Research".equals(category)) {
                openResearchArticle(articleId, true);
            }
        }

        getIntent().putExtras(new Bundle());
        // The recycler is set up here, after initViews has created the view model that the adapter
        // needs.
        setupRecycler();
    }

    /**
     * Checks the code against Exchange's country code array with an exact, case-sensitive equals.
     * For example, "my" does not match "MY".
     */
    private boolean isKnownCountry(String code) {
        return Arrays.asList(Exchange.getInstance(context).getCountryCode()).contains(code);
    }

    /**
     * Colours the price boxes from the quote's CHANGE value. The sign is read back from the
     * formatted text shown in changeView, not from the raw value. A negative value gives the down
     * arrow and down colours, zero gives the flat arrow with the up colours, and a positive value
     * gives the up arrow and up colours.
     */
    private void updatePriceChange(Hashtable data) {
        String changePercent = (String) data.get("CHANGE_PERCENT");
        String change = (String) data.get("CHANGE");
        double changeValue = NumberFormatter.parseDouble(change);
        int direction = changeValue > 0.0 ? 1 : changeValue == 0.0 ? 0 : -1;
        changeView.setText(NumberFormatter.addGroupingSeparators(change, 3));
        changePercentView.setText(NumberFormatter.addGroupingSeparators(changePercent, 3) + "%");
        String shownChange = changeView.getText().toString();
        if (shownChange != null && !shownChange.equalsIgnoreCase("")) {
            double shownValue = NumberFormatter.parseDouble(shownChange);
            LinearLayout box;
            Resources resources;
            int color;
            if (shownValue < 0.0) {
                arrowIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.stock_view_arrow_down));
                priceBox.setBackgroundColor(getResources().getColor(R.color.stock_view_price_box_down));
                box = changeBox;
                resources = getResources();
                color = R.color.stock_view_change_box_down;
            } else {
                // Reached only when the parsed value compares neither below nor at or above zero,
                // which happens for NaN. The box colours are then left as they were.
                if (!(shownValue >= 0.0)) {
                    return;
                }
                ImageView icon;
                Resources iconResources;
                int drawable;
                if (shownValue == 0.0) {
                    icon = arrowIcon;
                    iconResources = getResources();
                    drawable = R.drawable.stock_view_arrow_flat;
                } else {
                    icon = arrowIcon;
                    iconResources = getResources();
                    drawable = R.drawable.stock_view_arrow_up;
                }
                icon.setBackgroundDrawable(iconResources.getDrawable(drawable));
                priceBox.setBackgroundColor(getResources().getColor(R.color.stock_view_price_box_up));
                box = changeBox;
                resources = getResources();
                color = R.color.stock_view_change_box_up;
            }
            box.setBackgroundColor(resources.getColor(color));
        }
    }

    /**
     * Runs once the quote reply has arrived. Each request shows the progress dialog and sends its
     * own reply back through handleResponse.
     */
    private void loadStockDetails() {
        showProgressDialog("Loading...", true);
        new StockInsightRequester(messageHandler, context).requestConsensus(stockCode, getCountryName(countryCode));
        fetchStockSummary();
        Log.i("stockViewstockCode", stockCode + "." + countryCode);
        String suffix = MarketInsightHelper.Companion.getCountryCodeForExchange(selectedCountry);
        // News symbol is the trade symbol's base followed by the exchange suffix; callers that
        // send no trade symbol (inbox links, lists) use the quote's TRADESYMBOL
        if (tradeSymbol == null) {
            tradeSymbol = remoteTradeSymbol;
        }
        // News symbol examples with exchange suffix "X": "ABC.XY" becomes "ABC.X" and "ABC"
        // becomes "ABC.X". ".ABC" becomes ".ABC.X", because cutting at its first dot would leave
        // an empty base. When both symbols are null, null is sent.
        String newsSymbol;
        if (tradeSymbol != null) {
            StringBuilder builder;
            if (tradeSymbol.startsWith(".")) {
                builder = new StringBuilder();
                newsSymbol = builder.append(tradeSymbol).append(".").append(suffix).toString();
            } else if (tradeSymbol.contains(".")) {
                int dotIndex = tradeSymbol.indexOf(".");
                newsSymbol = tradeSymbol.substring(0, dotIndex) + "." + suffix;
            } else {
                builder = new StringBuilder();
                newsSymbol = builder.append(tradeSymbol).append(".").append(suffix).toString();
            }
        } else {
            newsSymbol = null;
        }

        fetchStockNews(newsSymbol);
        // Peers are requested for every country except an exact "US". countryCode may already have
        // been rewritten by initStockData.
        String code = countryCode;
        if (code != null && !code.equals("US")) {
            loadPeers();
        }
    }

    /**
     * Picks a description request from the item's type, compared case-insensitively against string
     * resources. Peps and sector go to fetchNewsItem, and macro monthly and macro go to
     * fetchResearchDetail. Company flash and company go to fetchReportItem, and strategy goes to
     * fetchArticleItem. Any other type sends nothing.
     */
    private void fetchItemByType(InsightItem item) {
        Log.d("dataItemType", item.getType());
        if (!item.getType().equalsIgnoreCase(getString(R.string.mi_type_peps)) && !item.getType().equalsIgnoreCase(getString(R.string.mi_type_sector))) {
            if (!item.getType().equalsIgnoreCase(getString(R.string.mi_type_macro_monthly)) && !item.getType().equalsIgnoreCase(getString(R.string.mi_type_macro))) {
                if (!item.getType().equalsIgnoreCase(getString(R.string.mi_type_company_flash)) && !item.getType().equalsIgnoreCase(getString(R.string.mi_type_company))) {
                    if (item.getType().equalsIgnoreCase(getString(R.string.mi_type_strategy))) {
                        fetchArticleItem(item.getDocId());
                    }
                } else {
                    fetchReportItem(item.getDocId());
                }
            } else {
                fetchResearchDetail(item.getDocId());
            }
        } else {
            fetchNewsItem(item.getDocId());
        }
    }

    private void fetchResearchDetail(String docId) {
        // The literal "null" is rejected as well, because RELATED_RESEARCH items take their doc id
        // through String.valueOf, which turns a missing DOC_ID into "null". The same guard appears
        // in the other three description fetchers.
        if (docId != null && !docId.equalsIgnoreCase("null") && !docId.equalsIgnoreCase("")) {
            new StockInsightRequester(messageHandler, context).requestMacroDescription(docId);
        }
    }

    private void loadPeers() {
        // Both lists are emptied before the request, so the PEERS reply rebuilds them instead of
        // appending to old peers.
        peerCodes.clear();
        peerNames.clear();
        showProgressDialog("Loading...", true);
        new StockInsightRequester(messageHandler, context).requestPeers(stockCode, getCountryName(countryCode));
    }

    /**
     * Builds the quote request in the shared requestParams table. The exchange is the intent's
     * exchangeId for country "RG" and selectedCountry otherwise, and no exchange is added when
     * countryCode is null. Hashtable rejects null values, so the chosen exchange and stockCode
     * must be non-null.
     */
    private void fetchQuote() {
        showProgressDialog("Loading...", true);
        String code = countryCode;
        Hashtable<String, Object> params;
        String exchange;
        if (code != null && code.equalsIgnoreCase("RG")) {
            params = this.requestParams;
            exchange = exchangeId;
            params.put("exchangeId", exchange);
        } else if (countryCode != null) {
            params = this.requestParams;
            exchange = selectedCountry;
            params.put("exchangeId", exchange);
        }
        this.requestParams.put("symbol", stockCode);
        new ChartRequestBuilder(messageHandler, context).requestQuote(this.requestParams);
    }

    private void fetchStockNews(String symbol) {
        showProgressDialog("Loading...", true);
        new StockInsightRequester(messageHandler, context).requestRelatedResearch(symbol);
    }

    private void fetchStockSummary() {
        showProgressDialog("Loading...", true);
        new StockInsightRequester(messageHandler, context).requestStockResearch(stockCode, getCountryName(countryCode));
    }

    private void fetchNewsItem(String docId) {
        if (docId != null && !docId.equalsIgnoreCase("null") && !docId.equalsIgnoreCase("")) {
            new StockInsightRequester(messageHandler, context).requestSectorDescription(docId);
        }
    }

    private void fetchReportItem(String docId) {
        if (docId != null && !docId.equalsIgnoreCase("null") && !docId.equalsIgnoreCase("")) {
            new StockInsightRequester(messageHandler, context).requestCnDescription(docId);
        }
    }

    private void fetchArticleItem(String docId) {
        if (docId != null && !docId.equalsIgnoreCase("null") && !docId.equalsIgnoreCase("")) {
            new StockInsightRequester(messageHandler, context).requestMacroDescriptionById(docId);
        }
    }

    /**
     * The adapter starts on allTalkItems. Later replies either call updateItems on that list or
     * switch the adapter to displayedItems.
     */
    private void setupRecycler() {
        adapter = new MktTalkAdapter(context, allTalkItems, viewModel, null);
        LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    private void initViews() {
        // FEATURE_CUSTOM_TITLE has to be requested before setContentView, and setFeatureInt has
        // to come after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_stock_view);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.stock_view_title);
        viewModel = new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication())).get(SharedViewModel.class);
        descriptionView = (TextView) findViewById(R.id.mi_stock_description);
        lastPriceView = (TextView) findViewById(R.id.mi_last_price);
        changeView = (TextView) findViewById(R.id.mi_change);
        changePercentView = (TextView) findViewById(R.id.mi_change_percent);
        highPriceView = (TextView) findViewById(R.id.mi_high_price);
        lowPriceView = (TextView) findViewById(R.id.mi_low_price);
        volumeView = (TextView) findViewById(R.id.mi_volume);
        timeView = (TextView) findViewById(R.id.mi_quote_time);
        detailsView = (TextView) findViewById(R.id.mi_details_label);
        (factsetLink = (TextView) findViewById(R.id.mi_factset_link)).setText(getResources().getString(R.string.factset_link));
        // The paint flag underlines the link text
        factsetLink.setPaintFlags(factsetLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        factsetLink.setOnClickListener(this);
        factsetLink.setText(SecureActivity.boldText(factsetLink.getText()));
        detailsView.setText(SecureActivity.boldText(detailsView.getText()));
        (consensusLink = (TextView) findViewById(R.id.mi_consensus_link)).setText(getResources().getString(R.string.consensus_chart_link));
        consensusLink.setPaintFlags(consensusLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        consensusLink.setOnClickListener(this);
        consensusLink.setText(SecureActivity.boldText(consensusLink.getText()));
        currencyView = (TextView) findViewById(R.id.mi_currency);
        arrowIcon = (ImageView) findViewById(R.id.mi_change_arrow);
        priceBox = (LinearLayout) findViewById(R.id.mi_price_box);
        changeBox = (LinearLayout) findViewById(R.id.mi_change_box);
        consensusRating = (TextView) findViewById(R.id.mi_consensus_rating);
        consensusTarget = (TextView) findViewById(R.id.mi_consensus_target);
        consensusRecommendation = (TextView) findViewById(R.id.mi_consensus_recommendation);
        consensusBuy = (TextView) findViewById(R.id.mi_consensus_buy);
        consensusHold = (TextView) findViewById(R.id.mi_consensus_hold);
        consensusSell = (TextView) findViewById(R.id.mi_consensus_sell);
        relatedEmptyView = (TextView) findViewById(R.id.mi_related_empty);
        (tradeButton = (Button) findViewById(R.id.mi_trade_button)).setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.mi_related_recycler);
        (headerTitle = (TextView) findViewById(R.id.mi_header_title)).setText("MARKET INSIGHT");
        (closeButton = (Button) findViewById(R.id.mi_close_button)).setOnClickListener(this);
    }

    /**
     * Opens the market talk article screen. From an inbox link it starts the screen and finishes
     * this one, so back does not return here. Otherwise it uses startActivityForResult with
     * request code 1, so onActivityResult sees the outcome.
     */
    private void openMarketTalkArticle(String id, boolean fromInbox) {
        getCountryName(countryCode);
        // The countryName extra is derived from exchangeId here, while readIntentExtras derives
        // its countryName from selectedCountry.
        String mktInsightCountry = Exchange.getInstance(context).getMktInsightCountry(exchangeId);
        Intent intent = new Intent(context, MktTalkNew.class);
        intent.putExtra("category", "Now");
        intent.putExtra("article_id", id);
        intent.putExtra("selected_country", countryCode);
        intent.putExtra("on_click", "ARTICLE_ON_STOCKVIEW");
        intent.putExtra("stock_code", stockCode);
        intent.putExtra("description", description);
        intent.putExtra("exchangeId", exchangeId);
        intent.putExtra("countryName", mktInsightCountry);
        if (fromInbox) {
            intent.putExtra("IS_LINK_FROM_INBOX", true);
            startActivity(intent);
            finish();
        } else {
            startActivityForResult(intent, 1);
        }

        TransitionHelper.overrideTransition(context, 2130772004, 0);
    }

    /**
     * When fromInbox is true, the given id is sent as both article_id and research_id. Otherwise
     * the id argument is replaced by researchId from the RESEARCH reply.
     */
    private void openResearchArticle(String id, boolean fromInbox) {
        Intent intent = new Intent(context, MktTalkNew.class);
        intent.putExtra("from_screen", true);
        if (fromInbox) {
            intent.putExtra("IS_LINK_FROM_INBOX", true);
            intent.putExtra("article_id", id);
        } else {
            id = researchId;
        }

        intent.putExtra("research_id", id);
        intent.putExtra("stock_code", stockCode);
        intent.putExtra("description", description);
        intent.putExtra("category", "Research");
        intent.putExtra("selected_country", countryCode);
        intent.putExtra("on_click", "RESEARCH_ON_STOCKVIEW");
        if (fromInbox) {
            startActivity(intent);
            finish();
        } else {
            startActivityForResult(intent, 1);
        }

        TransitionHelper.overrideTransition(context, 2130772004, 0);
    }

    /**
     * Strips HTML from the title, unescapes it and passes it through fixEncoding. It records the
     * title, a display date and the id in the three parallel article lists. The display date
     * includes the time when one is present, for example "Mar 05, 2024, 10:30".
     */
    private AdapterItem parseArticle(Hashtable data) {
        String id = (String) data.get("ARTICLE_ID");
        String title = (String) data.get("TITLE");
        String datePublished = (String) data.get("DATE_PUBLISHED");
        String timePublished = (String) data.get("TIME_PUBLISHED");
        String code = (String) data.get("STOCK_CODE");
        String name = (String) data.get("STOCK_NAME");
        AdapterItem item = new AdapterItem();
        Spanned spanned = Html.fromHtml(title);
        item.setLabel(fixEncoding(StringUtils.unescape(spanned.toString())));
        articleTitles.add(fixEncoding(StringUtils.unescape(spanned.toString())));
        ArrayList<String> list;
        String dateText;
        if (timePublished != null && !timePublished.equalsIgnoreCase("")) {
            list = articleDates;
            dateText = formatDate(datePublished) + ", " + timePublished;
        } else {
            list = articleDates;
            dateText = formatDate(datePublished);
        }
        list.add(dateText);
        articleIds.add(id);
        item.setName(name);
        item.setCode(code);
        item.setDate(datePublished);
        item.setTime(timePublished);
        item.setId(id);
        item.setData(data);
        return item;
    }

    /**
     * Sets the label and name only when both STOCK_CODE and STOCK_NAME are present. Otherwise the
     * item is returned unfilled, and addPeer stores whatever its getters return.
     */
    private AdapterItem parsePeer(Hashtable data) {
        String code = (String) data.get("STOCK_CODE");
        String name = (String) data.get("STOCK_NAME");
        AdapterItem item = new AdapterItem();
        if (code != null && name != null) {
            item.setLabel(code);
            item.setName(StringUtils.unescape(name));
        }

        return item;
    }

    private void logPeerCount() {
        if (peerCodes.size() > 1) {
            for (int i = 0; i < peerCodes.size(); i++) {
                peerCodes.size();
            }
        }
    }

    /**
     * Opens the trade screen with a two-element symbolAddress of the mapped country name and the
     * stock code. The trade button in onClick sends three elements with selectedCountry instead.
     */
    @Override
    protected void finishWithMenuCode(int menuCode) {
        Intent intent = new Intent(context, ActivityRouter.getActivityClass("TRADE"));
        intent.putExtra("symbolAddress", new String[]{getCountryName(countryCode), stockCode});
        startActivityForResult(intent, 1);
        TransitionHelper.overrideTransition(context, 2130772004, 0);
    }

    @Override
    protected void handleError(int code, String message, ExternalModifiers modifiers) {
        if (message.contains("invalid counter")) {
            tradeButton.setEnabled(false);
        }
        if (modifiers == null || modifiers.getModifier("REQUEST_FOR") == null
                || !modifiers.getModifier("REQUEST_FOR").toString().equalsIgnoreCase("CONSENSUS")) {
            if (modifiers != null && modifiers.getModifier("REQUEST_FOR") != null
                    && modifiers.getModifier("REQUEST_FOR").toString().equalsIgnoreCase("RESEARCH") || modifiers != null
                    && modifiers.getModifier("REQUEST_FOR") != null
                    && modifiers.getModifier("REQUEST_FOR").toString().equalsIgnoreCase("PEERS") || modifiers != null
                    && modifiers.getModifier("REQUEST_FOR") != null
                    && modifiers.getModifier("REQUEST_FOR").toString().equalsIgnoreCase("ARTICLE") || modifiers != null
                    && modifiers.getModifier("REQUEST_FOR") != null
                    && modifiers.getModifier("REQUEST_FOR").toString().equalsIgnoreCase("MARKET_TALK")) {
                return;
            }
            // After a related-research error, the empty label still reflects any items kept from
            // an earlier successful reply.
            if (modifiers != null && modifiers.getModifier("REQUEST_FOR") != null
                    && modifiers.getModifier("REQUEST_FOR").toString().equalsIgnoreCase("RELATED_RESEARCH")) {
                if (relatedResearchItems.isEmpty()) {
                    relatedEmptyView.setVisibility(View.VISIBLE);
                    return;
                }
                relatedEmptyView.setVisibility(View.GONE);
                return;
            }
        }
        super.handleError(code, message, modifiers);
    }

    @Override
    protected void handleExternalMod(String message, ExternalModifiers modifiers) {
        if (linkFromInbox) {
            redirectToLogin();
        } else {
            super.handleExternalMod(message, modifiers);
        }
    }

    @Override
    protected void handleResponse(ResponseParser parser) {
        if (parser == null) {
            showErrorDialog(getResources().getString(R.string.app_name), "No data available");
            return;
        }
        super.handleResponse(parser);
        Hashtable modifiers = (Hashtable) parser.getValue("External Modifier");
        // Quote reply. The Quotes array is read by position: 1 is the last price, 3 the low, 4 the
        // high, 11 the volume and 12 a date and time.
        if (parser.getResponseCode() == 312) {
            String[] quotes = (String[]) parser.getValue("Quotes");
            if (quotes == null) {
                return;
            }
            Hashtable quoteModifiers = (Hashtable) parser.getValue("External Modifier");
            String exchange = (String) quoteModifiers.get("EXC");
            remoteTradeSymbol = (String) quoteModifiers.get("TRADESYMBOL");
            String currency = (String) quoteModifiers.get("DEFAULT_CURRENCY");
            currencyView.setText(currency);
            updatePriceChange(quoteModifiers);
            lastPriceView.setText(NumberFormatter.formatWithDigits(quotes[1], 3));
            volumeView.setText(NumberFormatter.formatNumber(quotes[11]));
            // Only the part after the first space is shown, so "05/03/2024 10:30:00" displays
            // "10:30:00". A value without a space leaves the old time in place.
            if (quotes[12] != null && quotes[12].contains(" ")) {
                String[] parts = quotes[12].split(" ");
                timeView.setText(parts[1]);
            }
            highPriceView.setText(quotes[4]);
            lowPriceView.setText(quotes[3]);
            // The quote reply must come first, because it supplies remoteTradeSymbol, which
            // loadStockDetails may need for the news symbol.
            loadStockDetails();
        } else if (parser.getResponseCode() == 592) {
            String requestFor = (String) modifiers.get("REQUEST_FOR");
            // Each consensus entry overwrites the same six views, so after the loop they show
            // whichever entry the Hashtable enumerates last.
            if (requestFor.equalsIgnoreCase("CONSENSUS")) {
                Hashtable values = (Hashtable) parser.getValue("VALUES");
                if (values == null) {
                    return;
                }
                Enumeration keys = values.keys();
                while (keys.hasMoreElements()) {
                    Hashtable entry = (Hashtable) values.get(keys.nextElement());
                    String rating = (String) entry.get("RATING");
                    String targetPrice = (String) entry.get("TARGETPRICE");
                    String recommendation = (String) entry.get("RECOMMENDATION");
                    String buy = (String) entry.get("BUY");
                    String hold = (String) entry.get("HOLD");
                    String sell = (String) entry.get("SELL");
                    consensusRating.setText(rating);
                    consensusTarget.setText(targetPrice);
                    consensusRecommendation.setText(recommendation);
                    consensusBuy.setText(buy + "%");
                    consensusHold.setText(hold + "%");
                    consensusSell.setText(sell + "%");
                }
            } else if (requestFor.equalsIgnoreCase("RESEARCH")) {
                Hashtable values = (Hashtable) parser.getValue("VALUES");
                if (values == null) {
                    return;
                }
                Enumeration keys = values.keys();
                // researchId and the static hostId likewise keep the values of the last enumerated
                // research entry.
                while (keys.hasMoreElements()) {
                    Hashtable entry = (Hashtable) values.get(keys.nextElement());
                    String title = (String) entry.get("RESEARCH_TITLE");
                    String targetPrice = (String) entry.get("RESEARCH_TARGETPRICE");
                    String recommendation = (String) entry.get("RESEARCH_RECOMMENDATION");
                    researchId = (String) entry.get("RESEARCH_ID");
                    hostId = (String) entry.get("HOSTID");
                    fixEncoding(StringUtils.unescape(Html.fromHtml(title).toString()));
                }
            } else if (requestFor.equalsIgnoreCase("PEERS")) {
                Hashtable values = (Hashtable) parser.getValue("VALUES");
                if (values == null) {
                    return;
                }
                Enumeration keys = values.keys();
                // Each peer entry becomes a code and name pair in the parallel peer lists.
                while (keys.hasMoreElements()) {
                    AdapterItem peer = parsePeer((Hashtable) values.get(keys.nextElement()));
                    addPeer(peer.getLabel(), peer.getName());
                }
                logPeerCount();
            } else if (requestFor.equalsIgnoreCase("ARTICLE")) {
                Hashtable values = (Hashtable) parser.getValue("VALUES");
                if (values == null) {
                    return;
                }
                Enumeration keys = values.keys();
                while (keys.hasMoreElements()) {
                    parseArticle((Hashtable) values.get(keys.nextElement()));
                    checkArticles();
                }
            } else if (requestFor.equalsIgnoreCase("MARKET_TALK")) {
                // Missing fields become the string "null" through String.valueOf, and ":nl"
                // markers in the synopsis become HTML line breaks for display.
                Hashtable values = (Hashtable) parser.getValue("VALUES");
                if (parser.getValue("VALUES") == null) {
                    return;
                }
                if (values.size() > 0) {
                    Enumeration keys = values.keys();
                    while (keys.hasMoreElements()) {
                        Hashtable entry = (Hashtable) values.get(keys.nextElement());
                        InsightItem item = new InsightItem();
                        item.setDate((String) entry.get("DATE_PUBLISHED"));
                        item.setType("Stock_View_Etact_Articles");
                        item.setTitle(String.valueOf(entry.get("TITLE")));
                        item.setDocId(String.valueOf(entry.get("ARTICLE_ID")));
                        item.setStockName(String.valueOf(entry.get("STOCK_NAME")));
                        item.setStockCode(String.valueOf(entry.get("STOCK_CODE")));
                        item.setTime(String.valueOf(entry.get("TIME_PUBLISHED")));
                        item.setCountry(countryName);
                        item.setSynopsis(String.valueOf(entry.get("SYNOPSIS")).replaceAll(":nl", "<br />"));
                        marketTalkItems.add(item);
                    }
                }
                // The adapter is pointed back at allTalkItems, and updateRecyclerVisibility runs
                // before notifyDataSetChanged so an empty result hides the list.
                allTalkItems.addAll(marketTalkItems);
                adapter.updateItems(allTalkItems);
                updateRecyclerVisibility();
                adapter.notifyDataSetChanged();
            } else if (requestFor.equalsIgnoreCase("RELATED_RESEARCH")) {
                Hashtable values = (Hashtable) parser.getValue("VALUES");
                if (parser.getValue("VALUES") == null) {
                    return;
                }
                // Clearing first means a new reply replaces the previous related research rather
                // than adding to it.
                relatedResearchItems.clear();
                if (values.size() > 0) {
                    Enumeration keys = values.keys();
                    while (keys.hasMoreElements()) {
                        Hashtable entry = (Hashtable) values.get(keys.nextElement());
                        InsightItem item = new InsightItem();
                        String seconds = String.valueOf(entry.get("DATE"));
                        // DATE is sent in seconds since the epoch
                        Date date = new Date(Long.parseLong(seconds) * 1000L);
                        // The date is shown in 12-hour form with an AM/PM marker, using the
                        // device's default time zone and locale.
                        DateFormat format = new SimpleDateFormat("dd/MM/yyyy hh:mm aa");
                        new SimpleDateFormat("dd MMM");
                        item.setDate(format.format(date));
                        item.setDocId(String.valueOf(entry.get("DOC_ID")));
                        // Every related-research item gets type "COMPANY", which fetchItemByType
                        // later compares against the type resources.
                        item.setType("COMPANY");
                        item.setTitle(String.valueOf(entry.get("TITLE")));
                        item.setSector(String.valueOf(entry.get("SECTOR")));
                        item.setCountry(String.valueOf(entry.get("COUNTRY")));
                        item.setExchange(String.valueOf(entry.get("EXC")));
                        item.setCurrency(String.valueOf(entry.get("CURRENCY")));
                        item.setStockName(String.valueOf(entry.get("STOCK_NAME")));
                        item.setHeader("MARKET INSIGHT");
                        item.setFromScreen("STOCK VIEW RELATED RESEARCH");
                        relatedResearchItems.add(item);
                    }
                }
                // The empty label is set from this reply alone. Each item then sends its own
                // description request, whose reply is matched by doc id in the DESCRIPTION branch.
                if (relatedResearchItems.isEmpty()) {
                    relatedEmptyView.setVisibility(View.VISIBLE);
                } else {
                    relatedEmptyView.setVisibility(View.GONE);
                }
                Log.d("relatedResearchItemSize", String.valueOf(relatedResearchItems.size()));
                for (InsightItem item : relatedResearchItems) {
                    fetchItemByType(item);
                }
            } else if (requestFor.equalsIgnoreCase("INSIGHT_HOME_US")) {
                Hashtable values = (Hashtable) parser.getValue("VALUES");
                if (values == null) {
                    return;
                }
                String updatedTime = (String) ((Hashtable) parser.getValue("External Modifier")).get("UPDATED_TIME");
                Enumeration keys = values.keys();
                while (keys.hasMoreElements()) {
                    Hashtable entry = (Hashtable) values.get(keys.nextElement());
                    String entryCategory = (String) entry.get("CATEGORY");
                    String entryArticleId = (String) entry.get("ARTICLE_ID");
                    String title = (String) entry.get("TITLE");
                    String datePublished = (String) entry.get("DATE_PUBLISHED");
                    String timePublished = (String) entry.get("TIME_PUBLISHED");
                    String displayStock = (String) entry.get("DISPLAY_STOCK");
                    Html.fromHtml(title);
                    if (entryCategory != null && !entryCategory.equalsIgnoreCase("")) {
                        entryCategory.equalsIgnoreCase("Now");
                    }
                }
            } else if (!"".equals(requestFor) && requestFor.contains("DESCRIPTION")) {
                // Description responses are keyed "DESCRIPTION" + doc id of a related research item
                for (int i = 0; i < relatedResearchItems.size(); i++) {
                    // Only the item whose doc id completes the key is filled. Two items with the
                    // same doc id would both be filled from one reply.
                    if (requestFor.equalsIgnoreCase("DESCRIPTION" + relatedResearchItems.get(i).getDocId())) {
                        Hashtable values = (Hashtable) parser.getValue("VALUES");
                        Hashtable descriptionValues = (Hashtable) parser.getValue("VALUES");
                        if (values != null && values.size() > 0) {
                            Enumeration keys = values.keys();
                            while (keys.hasMoreElements()) {
                                Hashtable entry = (Hashtable) values.get(keys.nextElement());
                                String contentType = (String) entry.get("contentType");
                                // The first entry with contentType "P" supplies the synopsis and
                                // ends the scan. Entries before it set a single space, so an item
                                // ends with " " when no "P" entry is present.
                                if (contentType != null && contentType.equalsIgnoreCase("P")) {
                                    relatedResearchItems.get(i).setSynopsis((String) entry.get("content"));
                                    break;
                                }
                                relatedResearchItems.get(i).setSynopsis(" ");
                            }
                        }
                        // The whole related list is shown again after each description, so items
                        // whose descriptions are still pending appear without a synopsis until
                        // their own reply arrives.
                        displayedItems.clear();
                        displayedItems.addAll(relatedResearchItems);
                        adapter.updateItems(displayedItems);
                        updateRecyclerVisibility();
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The menuCode is read only after both earlier conditions hold. So data is touched only
        // for an inbox-launched screen with result code 120, and menu code 143 then opens
        // ViewOrders.
        if (linkFromInbox && resultCode == 120 && data.getIntExtra("menuCode", 0) == 143) {
            startActivity(new Intent(this, ViewOrders.class));
            finish();
            TransitionHelper.overrideTransition(this, 2130772006, 0);
            linkFromInbox = false;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Factset opens with no extras. The consensus and trade targets get their extras below,
        // and all three are started with request code 1.
        if (view == factsetLink) {
            intent = new Intent(context, FactsetScreen.class);
        } else if (view == consensusLink) {
            intent = new Intent(context, ConsensusChartActivity.class);
            intent.putExtra("stock_code", stockCode);
            intent.putExtra("description", description);
            intent.putExtra("selected_country", countryCode);
            String code = countryCode;
            // For Malaysian and Hong Kong codes in any of their listed spellings, the chart gets
            // the quote's trade symbol as stock_code, and the original code moves to
            // STOCK_CODE_FOR_KLS.
            if (code != null && (code.equalsIgnoreCase("MY") || countryCode.equalsIgnoreCase("Malaysia") || countryCode.equalsIgnoreCase("KLS")
                    || countryCode.equalsIgnoreCase("HK") || countryCode.equalsIgnoreCase("Hongkong") || countryCode.equalsIgnoreCase("HKG"))) {
                intent.putExtra("STOCK_CODE_FOR_KLS", stockCode);
                intent.putExtra("stock_code", remoteTradeSymbol);
            }
        } else {
            // Close finishes without setting a result. Views other than the four handled here do
            // nothing.
            if (view == closeButton) {
                finish();
                return;
            }
            if (view != tradeButton) {
                return;
            }
            trackScreen("MARKET_INSIGHT", "MARKET_TALK_STOCK_VIEW_TRADE_BTN_CLICK");
            intent = new Intent(context, ActivityRouter.getActivityClass("TRADE"));
            // The third slot of symbolAddress stays null.
            String[] symbolAddress = new String[3];
            symbolAddress[0] = selectedCountry;
            symbolAddress[1] = stockCode;
            intent.putExtra("symbolAddress", symbolAddress);
        }
        startActivityForResult(intent, 1);
        TransitionHelper.overrideTransition(context, 2130772004, 0);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Order matters: context is needed by readIntentExtras and setupRecycler, the views must
        // exist before extras are read, and initStockData needs both before it sends the quote
        // request.
        super.onCreate(bundle);
        context = this;
        initViews();
        readIntentExtras();
        initStockData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back, an inbox-launched screen returns to the Inbox; otherwise it finishes with
        // RESULT_OK. Other keys return false and are left unhandled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (linkFromInbox) {
                startActivity(new Intent(this, Inbox.class));
                finish();
                linkFromInbox = false;
                TransitionHelper.overrideTransition(this, 2130772006, 0);
            } else {
                setResult(RESULT_OK, new Intent("Complete"));
                finish();
                TransitionHelper.overrideTransition(context, 0, 2130772006);
            }
            return true;
        }
        return false;
    }

}
