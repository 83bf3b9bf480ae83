/*
 * Runs the market insight landing screen: it requests four feeds for the exchange picked in the
 * search bar and fills a home card, a trend card, a top-count trending card and a stock-or-macro
 * card from the replies. onRefreshButtonClicked blanks every card and sends the INSIGHT_HOME,
 * Model_Portfolio, CN_LIST_COVER_N and CN_LIST_COVER_Y requests. handleResponse turns reply rows
 * into per-ID string tables through the build methods, which also record formatted times in shared
 * lists and maps. The showEvents methods sort those times, pick the newest ID with newestKey and
 * bind it, while the CN_LIST_COVER_Y reply also ranks counts across all feeds.
 */
package com.brivibex.ket.marketinsight;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.SecureActivity;
import com.brivibex.ket.R;
import common.BaseActivity;
import app.ui.TransitionHelper;

import com.brivibex.ket.exchange.Exchange;
import com.brivibex.parser.responses.ResponseParser;
import com.brivibex.parser.util.ExternalModifiers;
import com.brivibex.parser.util.StringUtils;

import prefs.PreferenceStore;

import symbolsearch.SymbolSearchView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * This class is for landing screen of Market insight
 */
public class MarketInsightLanding extends BaseActivity implements View.OnClickListener {
    /**
     * Container of the stock card. bindStockCard shows it and bindMacroCard hides it, so only one
     * of the two cards is visible after a bind.
     */
    private RelativeLayout stockLayout;
    private TextView homeSectionTitleA, homeSectionTitleB, homeSectionTitleC, homeSectionTitleD, homeSectionTag;
    private TextView trendingMarketTitle, trendingMarketSubTitle, trendingMarketDetails, trendingMarketDate, trendingMarketTagName;
    private TextView trendHeading, trendSubTitle, trendDetails, trendDate, trendTagName;
    private TextView macroTagName, macroSubTitle, macroArticle, macroMinDetails, macroDate, macroExchange;
    private TextView updatedTimeText;
    private TextView homeItemTitle1, homeItemTitle2, homeItemTitle3, homeItemTitle4, homeItemTitle5, homeItemTitle6;
    private TextView macroStockName, macroTitle;
    /**
     * Entry points to the growth, yield and value lists. onClick matches them by reference and
     * opens GrowthYieldValue with TO_SHOW set to growth, yield or value.
     */
    private LinearLayout growthBtn, yieldBtn, valueBtn;
    /**
     * Built in setupSearchBar. Its exchange name feeds every request and every screen launched
     * from here, so onClick and the load methods need initViews to have run first.
     */
    private SymbolSearchView symbolSearchView;
    /**
     * CATEGORY and ARTICLE_ID of the article last bound by bindStockCard. The macro title, stock
     * name and image taps pass them to MarketTalk. Both stay null until a stock card has been
     * bound.
     */
    private String selectedCategory;
    private String selectedArticleId;
    private ImageView imgMacro;
    private String selectedExchange;
    private LinearLayout homeGrowthLayout, homeYieldLayout, homeValueLayout;
    private LinearLayout strongBuyLayout;
    private LinearLayout strongSellLayout;
    /**
     * Empty notices: A for the home card, B for the market talk card, C for the trend card, and
     * the macro pair tvEmpty and tvNoNewsMacro. onRefreshButtonClicked blanks them before a
     * reload.
     */
    private TextView tvNoNewsA, tvNoNewsC, tvNoNewsB, tvNoNewsMacro, tvEmpty;
    /**
     * Recommendation frames coloured by applyCategoryBackgroundColor and hidden for row types that
     * carry no recommendation tag.
     */
    private FrameLayout frameHome, frameTrendingMarket, frameTrending;
    private RelativeLayout watsHappenLayout, macroLayout, marketTalkLayout, trendingMarketLayout;
    /**
     * Rows shown on the home card, keyed by document ID. handleResponse replaces it with the table
     * returned by buildGrowthEntries or buildHomeEntries. After the first such row it is the same
     * object as articleMatEntry, so clearing it in loadHomeEntries clears that table too.
     */
    private Hashtable<String, Hashtable<String, String>> homeEntry = new Hashtable<>();
    /**
     * Formatted times (dd-MM-yyyy HH:mm:ss) of every home row. showEvents_Current_HomeScreen sorts
     * it newest first and clears it after use.
     */
    List<String> homeTimestamps = new ArrayList<>();
    /**
     * Document ID to formatted time for the home rows. newestKey searches it for the ID whose time
     * matches the newest entry of homeTimestamps.
     */
    Hashtable<String, String> mapTimestamp = new Hashtable<>();
    /**
     * Backing table filled by both buildGrowthEntries and buildHomeEntries, so growth rows and
     * model portfolio rows compete for the same home card.
     */
    private Hashtable<String, Hashtable<String, String>> articleMatEntry = new Hashtable<>();
    /**
     * Rows of CN_LIST_COVER_Y for the trend and trending market cards. After the first row it
     * refers to wHappenEntries, the table that buildTrendingEntry returns.
     */
    private Hashtable<String, Hashtable<String, String>> trendingMarketEntry = new Hashtable<>();
    /**
     * Article or document ID to formatted time. buildInsightEntry and buildArticleEntries write
     * it, and showEvents_What_Happend_HomeScreen reads it.
     */
    Hashtable<String, String> insightTimestampMap = new Hashtable<>();
    List<String> insightTimestamp = new ArrayList<>();
    /**
     * Backing table for buildInsightEntry and buildArticleEntries. Macro rows from CN_LIST_COVER_N
     * and macro articles from INSIGHT_HOME therefore sit side by side here, keyed by their IDs.
     */
    private Hashtable<String, Hashtable<String, String>> articleEntries = new Hashtable<>();
    /**
     * Candidates for the stock or macro card. It starts as its own table, but handleResponse
     * points it at articleEntries, so the clear in loadInsights and onRefreshButtonClicked empties
     * that shared table too.
     */
    private Hashtable<String, Hashtable<String, String>> insightEntries = new Hashtable<>();
    /**
     * Trending-row counterpart of insightTimestampMap, filled by buildTrendingEntry and cleared
     * after showEvents_Current_HomeScreen uses it.
     */
    Hashtable<String, String> trendingTimestampMap = new Hashtable<>();
    /**
     * Formatted times of CN_LIST_COVER_Y rows. The trending half of showEvents_Current_HomeScreen
     * sorts and then clears it.
     */
    List<String> trendingTimestamps = new ArrayList<>();
    private Hashtable<String, Hashtable<String, String>> wHappenEntries = new Hashtable<>();
    /**
     * Maps document IDs to positive COUNT values. These are merged into mergedCounts to pick the
     * most counted entry for the trending card.
     */
    Hashtable<String, Integer> countsA = new Hashtable<>();
    /**
     * Document ID to positive COUNT from every kept Model_Portfolio, CN_LIST_COVER_N and
     * CN_LIST_COVER_Y row. Rows whose COUNT is missing, empty or zero are not added. It is cleared
     * once the trending market card has been chosen.
     */
    Hashtable<String, Integer> countsB = new Hashtable<>();
    /**
     * Union of countsA and countsB, built in the CN_LIST_COVER_Y branch. Its highest value names
     * the ID shown on the trending market card.
     */
    Hashtable<String, Integer> mergedCounts = new Hashtable<>();
    /**
     * Home, trending and insight rows copied together by the CN_LIST_COVER_Y branch, so the most
     * counted ID can be looked up whichever feed it came from. putAll replaces an earlier row with
     * the same ID.
     */
    private Hashtable<String, Hashtable<String, String>> allRequestData = new Hashtable<>();

    /**
     * Maps the tapped view to a target screen: GrowthYieldValue for the five list buttons, and
     * MarketTalk for the section cards and the macro article. Every launch carries
     * selected_country from the search bar and uses request code 1, so onActivityResult sees the
     * reply. Views that have this listener but no branch, such as the homeItemTitle views, reach
     * the final else and return before the transition.
     */
    @Override
    public void onClick(View v) {

        Intent intent = null;
        if (v == growthBtn) {
            trackScreen("MARKET_INSIGHT", "MARKET_INSIGHT_GROWTH_CLICK");

            intent = new Intent(MarketInsightLanding.this, GrowthYieldValue.class);
            intent.putExtra("TO_SHOW", "growth");
            intent.putExtra("selected_country", symbolSearchView.getExchangeName());
            startActivityForResult(intent, 1);
        } else if (v == yieldBtn) {
            trackScreen("MARKET_INSIGHT", "MARKET_INSIGHT_YIELD_CLICK");
            intent = new Intent(MarketInsightLanding.this, GrowthYieldValue.class);
            intent.putExtra("TO_SHOW", "yield");
            intent.putExtra("selected_country", symbolSearchView.getExchangeName());
            startActivityForResult(intent, 1);
        } else if (v == valueBtn) {
            trackScreen("MARKET_INSIGHT", "MARKET_INSIGHT_VALUE_CLICK");
            intent = new Intent(MarketInsightLanding.this, GrowthYieldValue.class);
            intent.putExtra("TO_SHOW", "value");
            intent.putExtra("selected_country", symbolSearchView.getExchangeName());
            startActivityForResult(intent, 1);
        } else if (v == strongBuyLayout) {
            intent = new Intent(MarketInsightLanding.this, GrowthYieldValue.class);
            intent.putExtra("TO_SHOW", "strong_buy");
            intent.putExtra("selected_country", symbolSearchView.getExchangeName());
            startActivityForResult(intent, 1);
        } else if (v == strongSellLayout) {
            intent = new Intent(MarketInsightLanding.this, GrowthYieldValue.class);
            intent.putExtra("TO_SHOW", "strong_sell");
            intent.putExtra("selected_country", symbolSearchView.getExchangeName());
            startActivityForResult(intent, 1);
        } else if (v == watsHappenLayout || v == marketTalkLayout) {
            intent = new Intent(MarketInsightLanding.this, MarketTalk.class);
            intent.putExtra("selected_country", symbolSearchView.getExchangeName());
            intent.putExtra("from_landing_screen", true);
            if (v.getId() == R.id.mi_wats_happen_layout) {
                intent.putExtra("TITLE_VALUE", getString(R.string.mi_title_whats_happening));
                intent.putExtra("MKT_INSIGHT_SELECTION", "watsHappen");
            } else if (v.getId() == R.id.mi_market_talk_layout) {
                intent.putExtra("TITLE_VALUE", getString(R.string.mi_title_trending));
                intent.putExtra("MKT_INSIGHT_SELECTION", "trending");
            }
            intent.putExtra("on_click", "FROM_LANDING");
            startActivityForResult(intent, 1);
        } else if (v == trendingMarketLayout) {
            intent = new Intent(MarketInsightLanding.this, MarketTalk.class);
            Bundle bundle = new Bundle();
            bundle.putString("selected_country", symbolSearchView.getExchangeName());
            bundle.putString("TITLE_VALUE", getString(R.string.mi_title_top_views));
            bundle.putBoolean("from_landing_screen", true);
            bundle.putString("MKT_INSIGHT_SELECTION", "top");
            bundle.putString("on_click", "FROM_LANDING");
            intent.putExtras(bundle);
            startActivityForResult(intent, 1);
        } else if (v == macroLayout) {
            intent = new Intent(MarketInsightLanding.this, MarketTalk.class);
            intent.putExtra("selected_country", symbolSearchView.getExchangeName());
            intent.putExtra("TITLE_VALUE", getString(R.string.mi_title_macro));
            intent.putExtra("from_landing_screen", true);
            intent.putExtra("MKT_INSIGHT_SELECTION", "macro");
            intent.putExtra("on_click", "FROM_LANDING");
            startActivityForResult(intent, 1);
        } else if (v == macroTitle || v == macroStockName || v == imgMacro) {
            intent = new Intent(MarketInsightLanding.this, MarketTalk.class);
            intent.putExtra("selected_country", symbolSearchView.getExchangeName());
            intent.putExtra("TITLE_VALUE", getString(R.string.mi_title_macro));
            intent.putExtra("from_landing_screen", true);
            intent.putExtra("MKT_INSIGHT_SELECTION", "macro");
            intent.putExtra("on_click", "FROM_LANDING");
            intent.putExtra("category", selectedCategory);
            intent.putExtra("selected_country", symbolSearchView.getExchangeName());
            intent.putExtra("TITLE_VALUE", getString(R.string.mi_title_macro));
            intent.putExtra("article_id", selectedArticleId);
            startActivityForResult(intent, 1);
        } else {
            return;
        }

        // Reached only after a branch has launched an activity, because the else branch returns
        // first.
        TransitionHelper.overrideTransition(this, 2130772004, 0);

    }

    /**
     * INIT VIEWS
     */
    private void initViews() {
        // requestWindowFeature has to run before setContentView, since Android rejects window
        // features once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_market_insight_landing);
        new PreferenceStore(this);
        // Each cast assumes the layout holds a view of that class under the ID; a mismatch throws
        // ClassCastException here.
        growthBtn = (LinearLayout) findViewById(R.id.mi_growth_layout);
        yieldBtn = (LinearLayout) findViewById(R.id.mi_yield_layout);
        valueBtn = (LinearLayout) findViewById(R.id.mi_value_layout);
        updatedTimeText = (TextView) findViewById(R.id.mi_updated_time);
        tvNoNewsA = (TextView) findViewById(R.id.mi_no_news_a);
        tvNoNewsC = (TextView) findViewById(R.id.mi_no_news_c);
        tvNoNewsB = (TextView) findViewById(R.id.mi_no_news_b);
        tvNoNewsMacro = (TextView) findViewById(R.id.mi_no_news_macro);
        tvEmpty = (TextView) findViewById(R.id.mi_macro_empty);
        homeSectionTitleA = (TextView) findViewById(R.id.mi_home_section_title_a);
        homeSectionTitleB = (TextView) findViewById(R.id.mi_home_section_title_b);
        homeSectionTitleC = (TextView) findViewById(R.id.mi_home_section_title_c);
        homeSectionTag = (TextView) findViewById(R.id.mi_home_section_tag);
        homeSectionTitleD = (TextView) findViewById(R.id.mi_home_section_title_d);
        frameHome = (FrameLayout) findViewById(R.id.mi_frame_home);
        watsHappenLayout = (RelativeLayout) findViewById(R.id.mi_wats_happen_layout);
        watsHappenLayout.setOnClickListener(this);
        trendHeading = (TextView) findViewById(R.id.mi_trend_heading);
        trendSubTitle = (TextView) findViewById(R.id.mi_trend_sub_title);
        trendDetails = (TextView) findViewById(R.id.mi_trend_details);
        trendTagName = (TextView) findViewById(R.id.mi_trend_tag_name);
        trendDate = (TextView) findViewById(R.id.mi_trend_date);
        frameTrending = (FrameLayout) findViewById(R.id.mi_frame_trending);
        trendingMarketLayout = (RelativeLayout) findViewById(R.id.mi_trending_market_layout);
        trendingMarketLayout.setOnClickListener(this);
        trendingMarketTitle = (TextView) findViewById(R.id.mi_trending_market_title);
        trendingMarketSubTitle = (TextView) findViewById(R.id.mi_trending_market_sub_title);
        trendingMarketDetails = (TextView) findViewById(R.id.mi_trending_market_details);
        trendingMarketTagName = (TextView) findViewById(R.id.mi_trending_market_tag_name);
        trendingMarketDate = (TextView) findViewById(R.id.mi_trending_market_date);
        frameTrendingMarket = (FrameLayout) findViewById(R.id.mi_frame_trending_market);
        marketTalkLayout = (RelativeLayout) findViewById(R.id.mi_market_talk_layout);
        marketTalkLayout.setOnClickListener(this);
        macroTagName = (TextView) findViewById(R.id.mi_macro_tag_name);
        macroSubTitle = (TextView) findViewById(R.id.mi_macro_sub_title);
        macroArticle = (TextView) findViewById(R.id.mi_macro_article);
        macroMinDetails = (TextView) findViewById(R.id.mi_macro_min_details);
        macroDate = (TextView) findViewById(R.id.mi_macro_date);
        macroExchange = (TextView) findViewById(R.id.mi_macro_exchange);
        macroLayout = (RelativeLayout) findViewById(R.id.mi_macro_layout);
        stockLayout = (RelativeLayout) findViewById(R.id.mi_stock_layout);
        // imgMacro gets no listener here. onEmptyMacro attaches or removes it depending on whether
        // a stock card was bound.
        macroLayout.setOnClickListener(this);
        homeItemTitle1 = (TextView) findViewById(R.id.mi_home_item_title1);
        homeItemTitle2 = (TextView) findViewById(R.id.mi_home_item_title2);
        homeItemTitle3 = (TextView) findViewById(R.id.mi_home_item_title3);
        homeItemTitle4 = (TextView) findViewById(R.id.mi_home_item_title4);
        homeItemTitle5 = (TextView) findViewById(R.id.mi_home_item_title5);
        homeItemTitle6 = (TextView) findViewById(R.id.mi_home_item_title6);
        macroStockName = (TextView) findViewById(R.id.mi_macro_stock_name);
        macroTitle = (TextView) findViewById(R.id.mi_macro_title);
        ImageView imgMarketTalk1 = (ImageView) findViewById(R.id.mi_img_market_talk1);
        ImageView imgMarketTalk2 = (ImageView) findViewById(R.id.mi_img_market_talk2);
        ImageView imgMarketTalk3 = (ImageView) findViewById(R.id.mi_img_market_talk3);
        imgMacro = (ImageView) findViewById(R.id.mi_img_macro);
        homeGrowthLayout = (LinearLayout) findViewById(R.id.mi_home_growth_layout);
        homeYieldLayout = (LinearLayout) findViewById(R.id.mi_home_yield_layout);
        LinearLayout modelPortfolioTagHome = (LinearLayout) findViewById(R.id.mi_model_portfolio_tag_home);
        homeValueLayout = (LinearLayout) findViewById(R.id.mi_home_value_layout);
        strongBuyLayout = (LinearLayout) findViewById(R.id.mi_strong_buy_layout);
        strongSellLayout = (LinearLayout) findViewById(R.id.mi_strong_sell_layout);

        // The macro stock name and title get this activity as their listener here, and
        // bindMacroCard and onEmptyMacro later remove or restore them.
        growthBtn.setOnClickListener(this);
        yieldBtn.setOnClickListener(this);
        valueBtn.setOnClickListener(this);
        strongBuyLayout.setOnClickListener(this);
        strongSellLayout.setOnClickListener(this);
        homeItemTitle1.setOnClickListener(this);
        homeItemTitle2.setOnClickListener(this);
        homeItemTitle3.setOnClickListener(this);
        homeItemTitle4.setOnClickListener(this);
        homeItemTitle5.setOnClickListener(this);
        homeItemTitle6.setOnClickListener(this);
        macroStockName.setOnClickListener(this);
        macroTitle.setOnClickListener(this);
        // Runs last, so symbolSearchView exists before any tap or request needs its exchange name.
        setupSearchBar();
    }

    /**
     * Returns the given dd-MM-yyyy HH:mm:ss strings in ascending time order by using the parsed
     * Dates as TreeMap keys. Strings for the same instant collapse into one, so the result can be
     * shorter than the input: three strings of which two are equal give two. A string that fails
     * to parse throws ParseException, and no list is returned.
     */
    private ArrayList<String> getSortedDates(ArrayList<String> dates) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        Map<Date, String> map = new TreeMap<Date, String>();
        for (String date : dates) {
            map.put(dateFormat.parse(date), date);
        }

        return new ArrayList<>(map.values());
    }

    /**
     * Decides the trend section state from trendDetails, which bindInsightCard fills with the row
     * title. Empty text shows the empty notice and removes the tap; otherwise the notice goes and
     * the card becomes tappable. It relies on onRefreshButtonClicked having blanked trendDetails
     * before the reload.
     */
    private void onEmptyTrending() {
        if (trendDetails.getText().toString().length() == 0) {
            tvNoNewsC.setVisibility(View.VISIBLE);
            tvNoNewsC.setText(getString(R.string.inbox_empty));
            trendingMarketLayout.setOnClickListener(null);
        } else {
            tvNoNewsC.setVisibility(View.GONE);
            trendingMarketLayout.setVisibility(View.VISIBLE);
            trendingMarketLayout.setOnClickListener(this);
        }
    }

    /**
     * Same rule as onEmptyTrending, judged by trendingMarketDetails, but it switches
     * marketTalkLayout. The market talk tap therefore depends on the top-count card having been
     * bound with a title.
     */
    private void onEmptyManeupulation() {
        if (trendingMarketDetails.getText().toString().length() == 0) {
            tvNoNewsB.setVisibility(View.VISIBLE);
            tvNoNewsB.setText(getString(R.string.inbox_empty));
            marketTalkLayout.setOnClickListener(null);
        } else {
            tvNoNewsB.setVisibility(View.GONE);
            marketTalkLayout.setVisibility(View.VISIBLE);
            marketTalkLayout.setOnClickListener(this);
        }
    }

    /**
     * Turns a macro row of CN_LIST_COVER_N into a table under docId in articleEntries and returns
     * that shared table. The timestamp is in epoch seconds: 90 becomes 90000 ms, formatted once
     * for sorting and once as dd MMM for display. The time is recorded before the table is built.
     * Hashtable rejects null keys and values, so a null field throws; the catch logs it and the
     * row is left out while its time stays recorded. A non-numeric timestamp is caught the same
     * way.
     */
    private Hashtable<String, Hashtable<String, String>> buildInsightEntry(String timestamp, String stockName, String countryName, String title, String docId, String count, String requestFor, String type) {
        try {
            if (timestamp != null) {
                long longTime = Long.parseLong(timestamp) * 1000;
                Date dTime = new Date(longTime);
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd MMM");
                insightTimestamp.add(dateFormat.format(dTime));
                insightTimestampMap.put(docId, dateFormat.format(dTime));
                Hashtable<String, String> ht = new Hashtable<String, String>();
                ht.put(getString(R.string.mi_key_stock_name), stockName);
                ht.put(getString(R.string.mi_key_count), count);
                ht.put(getString(R.string.mi_key_country), countryName);
                ht.put(getString(R.string.mi_key_title), title);
                ht.put(getString(R.string.mi_key_type), type);

                ht.put(getString(R.string.mi_key_date), dateFormat.format(dTime));
                ht.put(getString(R.string.mi_key_display_date), displayDateFormat.format(dTime));
                // REQUEST_FOR lets showEvents_What_Happend_HomeScreen tell these rows apart from
                // INSIGHT_HOME articles and bind them to the macro card.
                ht.put("REQUEST_FOR", requestFor);

                articleEntries.put(docId, ht);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return articleEntries;
    }

    /**
     * Stores an INSIGHT_HOME macro article under articleId in articleEntries, the same table that
     * buildInsightEntry fills, and returns it. Unlike the other builders it uses literal keys such
     * as CATEGORY, ARTICLE_ID and DISPLAY_STOCK, which bindStockCard reads back. Any null argument
     * makes a Hashtable put throw; the catch logs it and drops the row.
     */
    private Hashtable<String, Hashtable<String, String>> buildArticleEntries(String category, String articleId, String title,
                                                                             String datePublished, String timePublished,
                                                                             String displayStock, String requestFor,
                                                                             String countryName, String type) {
        try {
            if (datePublished != null) {
                // published dates arrive as plain day strings, not epoch seconds
                Date dTime = new SimpleDateFormat("dd/MM/yyyy").parse(datePublished);
                Log.d("DAte format", String.valueOf(dTime));
                // The parsed date has no time part, so every article carries 00:00:00 and articles
                // from one day tie in the sort. newestKey then picks the ID that sorts highest as
                // a string.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd MMM");
                insightTimestamp.add(dateFormat.format(dTime));
                insightTimestampMap.put(articleId, dateFormat.format(dTime));
                Hashtable<String, String> ht = new Hashtable<>();
                ht.put("CATEGORY", category);
                ht.put("ARTICLE_ID", articleId);
                ht.put(getString(R.string.mi_key_display_date), displayDateFormat.format(dTime));
                ht.put("TIME_PUBLISHED", timePublished);
                ht.put(getString(R.string.mi_key_title), title);
                ht.put("REQUEST_FOR", requestFor);
                ht.put("DISPLAY_STOCK", displayStock);
                ht.put("EXCHANGE", countryName);
                ht.put("TYPE", type);
                articleEntries.put(articleId, ht);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return articleEntries;
    }

    /**
     * Stores a CN_LIST_COVER_Y row under its document ID. Its formatted time is also kept in
     * trendingTimestamps and trendingTimestampMap for showEvents_Current_HomeScreen.
     */
    private Hashtable<String, Hashtable<String, String>> buildTrendingEntry(String timestamp,
                                                                           String stockName,
                                                                           String countryName,
                                                                           String title, String inSector,
                                                                           String recomend,
                                                                           String documentID,
                                                                           String url,
                                                                           String type,
                                                                           String count,
                                                                           String inDustryName) {
        try {
            if (timestamp != null) {
                // DATE is in epoch seconds. The product is a long, giving the milliseconds Date
                // expects; 60 becomes 60000.
                long longTime = Long.parseLong(timestamp) * 1000;
                Date dTime = new Date(longTime);
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd MMM");
                trendingTimestamps.add(dateFormat.format(dTime));
                trendingTimestampMap.put(documentID, dateFormat.format(dTime));
                // Hashtable rejects nulls, so a row missing any of these fields, URL included,
                // throws here. The catch drops the row, though its time was already added above.
                Hashtable<String, String> ht = new Hashtable<>();
                ht.put(getString(R.string.mi_key_stock_name), stockName);
                ht.put(getString(R.string.mi_key_count), count);
                ht.put(getString(R.string.mi_key_title), title);
                ht.put(getString(R.string.mi_type_sector), inSector);
                ht.put(getString(R.string.mi_key_industry_name), inDustryName);
                ht.put(getString(R.string.mi_key_type), type);
                ht.put(getString(R.string.mi_key_country), countryName);
                ht.put(getString(R.string.mi_key_reco), recomend);
                ht.put(getString(R.string.mi_key_date), dateFormat.format(dTime));
                ht.put(getString(R.string.mi_key_display_date), displayDateFormat.format(dTime));
                ht.put(getString(R.string.mi_key_url), url);
                // Stored in wHappenEntries, whose reference handleResponse keeps as
                // trendingMarketEntry.
                wHappenEntries.put(documentID, ht);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wHappenEntries;
    }


    /**
     * Growth-list row stored in articleMatEntry. It shares homeTimestamps and mapTimestamp with
     * buildHomeEntries.
     */
    private Hashtable<String, Hashtable<String, String>> buildGrowthEntries(String timestamp, String stockName,
                                                                            String countryName,
                                                                            String title,
                                                                            String inSector, String recomend,
                                                                            String docId, String count,
                                                                            String inDustryName, String type) {
        try {
            if (timestamp != null) {
                long longTime = Long.parseLong(timestamp) * 1000;
                Date dTime = new Date(longTime);
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd MMM");
                homeTimestamps.add(dateFormat.format(dTime));
                mapTimestamp.put(docId, dateFormat.format(dTime));
                // Sector and recommendation are stored so that bindInsightCard can show the sector
                // | country line and colour the tag. All ten values must be non-null, or the put
                // throws and the catch drops the row.
                Hashtable<String, String> ht = new Hashtable<>();
                ht.put(getString(R.string.mi_key_stock_name), stockName);
                ht.put(getString(R.string.mi_key_count), count);
                ht.put(getString(R.string.mi_key_type), type);
                ht.put(getString(R.string.mi_key_title), title);
                ht.put(getString(R.string.mi_type_sector), inSector);
                ht.put(getString(R.string.mi_key_reco), recomend);
                ht.put(getString(R.string.mi_key_country), countryName);
                ht.put(getString(R.string.mi_key_industry_name), inDustryName);

                ht.put(getString(R.string.mi_key_date), dateFormat.format(dTime));
                ht.put(getString(R.string.mi_key_display_date), displayDateFormat.format(dTime));
                articleMatEntry.put(docId, ht);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return articleMatEntry;
    }

    /**
     * Stores a Model_Portfolio row in articleMatEntry under docId, keeping PRODUCTNAME as the
     * product name that bindModelPortfolioCard reads, and returns the shared table. Its time joins
     * homeTimestamps and mapTimestamp. A model portfolio row therefore reaches the screen only
     * when a later CN_LIST_COVER_N or CN_LIST_COVER_Y reply calls showEvents_Current_HomeScreen. A
     * null field makes a put throw, and the catch drops the row.
     */
    private Hashtable<String, Hashtable<String, String>> buildHomeEntries(String timestamp, String productName,
                                                                          String countryName,
                                                                          String title,
                                                                          String docId, String count,
                                                                          String requestFor, String type) {
        try {
            if (timestamp != null) {
                long longTime = Long.parseLong(timestamp) * 1000;
                Date dTime = new Date(longTime);
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd MMM");
                homeTimestamps.add(dateFormat.format(dTime));
                mapTimestamp.put(docId, dateFormat.format(dTime));
                Hashtable<String, String> ht = new Hashtable<>();
                ht.put(getString(R.string.mi_key_product_name), productName);
                ht.put(getString(R.string.mi_key_type), type);
                ht.put(getString(R.string.mi_key_count), count);
                ht.put(getString(R.string.mi_key_country), countryName);
                ht.put(getString(R.string.mi_key_title), title);
                ht.put(getString(R.string.mi_key_date), dateFormat.format(dTime));
                ht.put(getString(R.string.mi_key_display_date), displayDateFormat.format(dTime));
                ht.put("REQUEST_FOR", requestFor);
                articleMatEntry.put(docId, ht);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return articleMatEntry;
    }

    /**
     * Opens StockView for a picked symbol. symbolId goes into the symbol extra and symbolName into
     * description, and request code 1 routes the reply to onActivityResult.
     */
    private void openStockView(String category, String country, String symbolId, String symbolName) {
        Intent stockView = new Intent(MarketInsightLanding.this, StockView.class);
        stockView.putExtra("category", category);
        stockView.putExtra("selected_country", country);
        stockView.putExtra("symbol", symbolId);
        stockView.putExtra("description", symbolName);

        startActivityForResult(stockView, 1);
        TransitionHelper.overrideTransition(this, 2130772004, 0);
    }

    /**
     * Makes the growth, yield and value sections visible. It is called when the exchange changes,
     * before the reload starts.
     */
    private void showMarketInsightLayouts() {
        homeGrowthLayout.setVisibility(View.VISIBLE);
        homeYieldLayout.setVisibility(View.VISIBLE);
        homeValueLayout.setVisibility(View.VISIBLE);
    }

    /**
     * in case of empty response from what happened api this method will be called
     */
    private void onEmptyGrowth() {
        // homeSectionTitleC holds the home title after a bind, so empty text means no home row was
        // shown. In that case the notice appears and the card stops reacting to taps; otherwise
        // the card is shown and made tappable.
        if (homeSectionTitleC.getText().toString().length() == 0) {
            tvNoNewsA.setVisibility(View.VISIBLE);
            tvNoNewsA.setText(getString(R.string.inbox_empty));
            watsHappenLayout.setOnClickListener(null);
        } else {
            tvNoNewsA.setVisibility(View.GONE);
            watsHappenLayout.setVisibility(View.VISIBLE);
            watsHappenLayout.setOnClickListener(this);
        }
    }

    /**
     * Only macroStockName is checked, and only bindStockCard fills it. When it is empty, the empty
     * notice shows, the tag hides, and the macro title, stock name and image lose their listeners.
     * onRefreshButtonClicked makes the tag visible again before the next load.
     */
    private void onEmptyMacro() {
        if (macroStockName.getText().toString().length() == 0) {
            tvEmpty.setVisibility(View.VISIBLE);
            tvEmpty.setText(getResources().getString(R.string.inbox_empty));
            macroTagName.setVisibility(View.GONE);
            macroStockName.setOnClickListener(null);
            macroTitle.setOnClickListener(null);
            imgMacro.setOnClickListener(null);
        } else {
            macroStockName.setOnClickListener(this);
            macroTitle.setOnClickListener(this);
            imgMacro.setOnClickListener(this);
        }
    }

    /**
     * Requests INSIGHT_HOME data after clearing insightEntries, so rows from the previous exchange
     * cannot win the sort. For the code RG it sends one request per entry of
     * putMktInsightCountryNew, starting at index 1, skipping nulls and passing each country's own
     * code. Several replies can therefore arrive; any other code sends one request.
     */
    private void loadInsights(boolean isRefresh) {
        insightEntries.clear();
        String countryCode = getCountryName(symbolSearchView.getExchangeName());
        String mktInsightCountry = Exchange.getInstance(context).getMktInsightCountry(countryCode);
        showProgressDialog(isRefresh ? "Refreshing..." : "Loading...", true);
        if (countryCode.equalsIgnoreCase("RG")) {
            String[] countries = Exchange.getInstance(context).putMktInsightCountryNew();
            for (int i = 1; i < countries.length; i++) {
                if (countries[i] != null) {
                    String country = countries[i];
                    new MarketInsightCountRequester(messageHandler, context)
                            .requestInsightHome(Exchange.getInstance(context).getMktInsightCountry(country), country);
                }
            }
        } else {
            new MarketInsightCountRequester(messageHandler, context).requestInsightHome(mktInsightCountry, countryCode);
        }
    }

    /**
     * Clears homeEntry, then requests the Model_Portfolio list with ALL for RG and the mapped
     * country otherwise. The Model_Portfolio branch of handleResponse takes the reply.
     */
    private void loadHomeEntries(boolean isRefresh) {
        homeEntry.clear();
        String countryCode = getCountryName(symbolSearchView.getExchangeName());
        String mktInsightCountry = Exchange.getInstance(context).getMktInsightCountry(countryCode);
        showProgressDialog(isRefresh ? "Refreshing..." : "Loading...", true);
        if (countryCode.equalsIgnoreCase("RG")) {
            new MarketInsightCountRequester(messageHandler, context).requestModelPortfolio("ALL");
        } else {
            new MarketInsightCountRequester(messageHandler, context).requestModelPortfolio(mktInsightCountry);
        }
    }

    /**
     * Clears trendingMarketEntry, then requests CN_LIST_COVER_Y. The reply also drives the
     * trending market card, so that card uses whatever other feeds have arrived by then.
     */
    private void loadTrendingEntries(boolean isRefresh) {
        trendingMarketEntry.clear();
        String countryCode = getCountryName(symbolSearchView.getExchangeName());
        String mktInsightCountry = Exchange.getInstance(context).getMktInsightCountry(countryCode);
        showProgressDialog(isRefresh ? "Refreshing..." : "Loading...", true);
        if (countryCode.equalsIgnoreCase("RG")) {
            new MarketInsightCountRequester(messageHandler, context).requestCnListCoverY("ALL");
        } else {
            new MarketInsightCountRequester(messageHandler, context).requestCnListCoverY(mktInsightCountry);
        }
    }

    /**
     * Requests CN_LIST_COVER_N, the feed behind the home card and the macro rows. Unlike the other
     * loaders it clears no table first.
     */
    private void loadCoverage(boolean isRefresh) {
        String countryCode = getCountryName(symbolSearchView.getExchangeName());
        String mktInsightCountry = Exchange.getInstance(context).getMktInsightCountry(countryCode);
        showProgressDialog(isRefresh ? "Refreshing..." : "Loading...", true);
        if (countryCode.equalsIgnoreCase("RG")) {
            new MarketInsightCountRequester(messageHandler, context).requestCnListCoverN("ALL");
        } else {
            new MarketInsightCountRequester(messageHandler, context).requestCnListCoverN(mktInsightCountry);
        }
    }

    /**
     * Clears every section and requests all landing data again.
     */
    private void onRefreshButtonClicked(boolean isRefresh) {
        // The texts are blanked before reloading because the onEmpty methods judge emptiness from
        // these text views once the replies arrive.
        homeSectionTitleA.setText("");
        homeSectionTitleB.setText("");
        homeSectionTitleC.setText("");
        homeSectionTag.setText("");
        frameHome.setVisibility(View.GONE);
        homeSectionTitleD.setText("");
        tvNoNewsA.setText("");
        String countryName = getCountryName(symbolSearchView.getExchangeName());
        Exchange.getInstance(context).getMktInsightCountry(countryName);
        homeItemTitle3.setText("");
        homeItemTitle4.setText("");
        homeItemTitle5.setText("");
        homeItemTitle6.setText("");
        macroStockName.setText("");
        macroTitle.setText("");
        trendHeading.setText("");
        trendSubTitle.setText("");
        trendDetails.setText("");
        trendTagName.setText("");
        frameTrending.setVisibility(View.GONE);
        trendDate.setText("");
        tvNoNewsC.setText("");
        trendingMarketTitle.setText("");
        trendingMarketSubTitle.setText("");
        trendingMarketDetails.setText("");
        trendingMarketTagName.setText("");
        frameTrendingMarket.setVisibility(View.GONE);
        trendingMarketDate.setText("");
        tvNoNewsB.setText("");
        macroStockName.setText("");
        macroExchange.setText("");
        tvEmpty.setText("");
        tvNoNewsMacro.setText("");
        // onEmptyMacro hides the tag when no stock card was bound, so it is made visible again
        // before new data comes in.
        macroTagName.setVisibility(View.VISIBLE);
        insightEntries.clear();
        // The four requests are sent back to back without waiting, and nothing here makes one
        // reply wait for another, so handleResponse draws each card from whatever has arrived.
        loadInsights(isRefresh);
        loadHomeEntries(isRefresh);
        loadCoverage(isRefresh);
        loadTrendingEntries(isRefresh);
    }

    @Override
    protected void handleExternalMod(String responseText, ExternalModifiers externalModifiers) {
        super.handleExternalMod(responseText, externalModifiers);
    }

    /**
     * Colours the recommendation frame, comparing without case. Buy or add gives the buy colour,
     * sell or reduce gives the sell colour, and any other non-empty value gives the hold colour. A
     * null or empty type leaves the current background unchanged, so the colour from the previous
     * bind can remain.
     */
    private void applyCategoryBackgroundColor(String type, FrameLayout backgroundColor) {
        if (type != null && !type.isEmpty()) {
            if (type.equalsIgnoreCase(getString(R.string.mi_reco_buy))
                    || type.equalsIgnoreCase(getString(R.string.mi_reco_add))) {

                backgroundColor.setBackgroundColor(getResources().getColor(R.color.reco_buy_background));
            } else if (type.equalsIgnoreCase(getString(R.string.mi_reco_sell)) || type.equalsIgnoreCase(getString(R.string.mi_reco_reduce))) {
                backgroundColor.setBackgroundColor(getResources().getColor(R.color.reco_sell_background));
            } else {
                backgroundColor.setBackgroundColor(getResources().getColor(R.color.reco_hold_background));
            }
        }
    }

    /**
     * Shows an INSIGHT_HOME article in the stock card, then hides the macro card and removes its
     * tap. The heading is the unescaped title when DISPLAY_STOCK is empty; otherwise it is
     * DISPLAY_STOCK, a colon and the raw title. DISPLAY_STOCK, EXCHANGE and TIME_PUBLISHED are
     * always present because buildArticleEntries drops rows with null values. The method remembers
     * CATEGORY and ARTICLE_ID for onClick.
     */
    private void bindStockCard(Hashtable<String, String> ht, TextView CnName, TextView exchangeName, TextView tagName) {
        macroLayout.setVisibility(View.GONE);
        macroLayout.setOnClickListener(null);
        stockLayout.setVisibility(View.VISIBLE);

        String countryName = getCountryName(symbolSearchView.getExchangeName());
        Exchange.getInstance(context).getMktInsightCountry(countryName);

        String stockTitileName;
        if (ht.get("DISPLAY_STOCK").equalsIgnoreCase("")) {
            String title = ht.get("TITLE");
            Objects.requireNonNull(title);
            stockTitileName = StringUtils.unescape(title);
        } else {
            stockTitileName = ht.get("DISPLAY_STOCK") + " : " + ht.get("TITLE");
        }

        CnName.setText(stockTitileName);
        if (ht.get("EXCHANGE") != null && !ht.get("EXCHANGE").isEmpty()) {
            String exchange = ht.get("EXCHANGE");
            Objects.requireNonNull(exchange);
            tagName.setText(StringUtils.unescape(exchange));
        }

        // The date line is the display date followed by a comma and TIME_PUBLISHED, or just the
        // display date when TIME_PUBLISHED is empty.
        String stockSB = ((ht.get("TIME_PUBLISHED") != null) && (!ht.get("TIME_PUBLISHED").equalsIgnoreCase("")))
                ? ht.get(getString(R.string.mi_key_display_date)) + "," + ht.get("TIME_PUBLISHED") : ht.get(getString(R.string.mi_key_display_date));

        exchangeName.setText(stockSB);

        selectedCategory = ht.get("CATEGORY");
        selectedArticleId = ht.get("ARTICLE_ID");
    }

    /**
     * Shows a CN_LIST_COVER_N macro row in the macro card and hides the stock card. It removes the
     * title and stock name listeners but keeps the whole macro layout tappable. The country goes
     * in the first view, the unescaped stock name as the article, then the title and the display
     * date. A null table blanks every view.
     */
    private void bindMacroCard(Hashtable<String, String> ht, TextView stockName, TextView article, TextView minDetails, TextView macro_date) {
        stockLayout.setVisibility(View.GONE);
        macroTitle.setOnClickListener(null);
        macroStockName.setOnClickListener(null);
        macroLayout.setVisibility(View.VISIBLE);
        macroLayout.setOnClickListener(this);

        stockName.setText(ht != null ? ht.get(getString(R.string.mi_key_country)) : null);

        String articleText;
        if (ht != null) {
            String value = ht.get(getString(R.string.mi_key_stock_name));
            Objects.requireNonNull(value);
            articleText = StringUtils.unescape(value);
        } else {
            articleText = null;
        }
        article.setText(articleText);

        minDetails.setText(ht != null ? StringUtils.unescape(ht.get(getString(R.string.mi_key_title))) : null);

        macro_date.setText(ht != null ? ht.get(getString(R.string.mi_key_display_date)) : null);
    }

    /**
     * Fills a card from a growth, trending or insight row in steps that override each other. Macro
     * monthly hides the frame and tag and shows the country and stock name; any other type shows
     * them with sector | country. Peps, stock essentials, strategy and model portfolio then hide
     * them again and keep only the country. For example, a strategy row with sector S and country
     * C first gets S | C, then C. The type must be present, or equalsIgnoreCase throws.
     */
    private void bindInsightCard(Hashtable<String, String> ht, TextView cnName, TextView subTitle, TextView subTitle1, TextView subTitle2, TextView tagName, FrameLayout backGroundColor) {
        String recommendation = null;
        if ((ht.get(getString(R.string.mi_key_type)).equalsIgnoreCase(getString(R.string.mi_type_macro_monthly)))) {
            backGroundColor.setVisibility(View.GONE);
            tagName.setVisibility(View.GONE);
            cnName.setText(ht.get(getString(R.string.mi_key_country)));
            String value = ht.get(getString(R.string.mi_key_stock_name));
            Objects.requireNonNull(value);
            subTitle.setText(StringUtils.unescape(value));
        } else {
            backGroundColor.setVisibility(View.VISIBLE);
            tagName.setVisibility(View.VISIBLE);
            cnName.setText(
                    StringUtils.unescape(ht.get(getString(R.string.mi_type_sector))) + " | " +
                            StringUtils.unescape(ht.get(getString(R.string.mi_key_country))));
        }

        if (ht.get(getString(R.string.mi_key_type)).equalsIgnoreCase(getString(R.string.mi_type_peps)) ||
                ht.get(getString(R.string.mi_key_type)).equalsIgnoreCase(getString(R.string.mi_type_stock_essentials)) ||
                ht.get(getString(R.string.mi_key_type)).equalsIgnoreCase(getString(R.string.mi_type_strategy)) ||
                ht.get(getString(R.string.mi_key_type)).equalsIgnoreCase(getString(R.string.mi_type_model_portfolio))) {
            backGroundColor.setVisibility(View.GONE);
            tagName.setVisibility(View.GONE);
            cnName.setText(StringUtils.unescape(ht.get(getString(R.string.mi_key_country))));
        }

        // The subtitle prefers the stock name over the industry name. A row with neither leaves
        // the subtitle as it was, which after onRefreshButtonClicked is blank.
        if ((ht.get(getString(R.string.mi_key_stock_name)) != null) && !(ht.get(getString(R.string.mi_key_stock_name))).isEmpty()) {
            subTitle.setText(
                    StringUtils.unescape(ht.get(getString(R.string.mi_key_stock_name))));
        } else if ((ht.get(getString(R.string.mi_key_industry_name)) != null) && !(ht.get(getString(R.string.mi_key_industry_name))).isEmpty()) {
            subTitle.setText(
                    StringUtils.unescape(ht.get(getString(R.string.mi_key_industry_name))));
        }

        // Repeats the country-only heading for these two types after the subtitle step; the
        // earlier rule has already done the same for them.
        if (ht.get(getString(R.string.mi_key_type)).equalsIgnoreCase(getString(R.string.mi_type_stock_essentials)) ||
                ht.get(getString(R.string.mi_key_type)).equalsIgnoreCase(getString(R.string.mi_type_strategy))) {
            cnName.setText(
                    StringUtils.unescape(ht.get(getString(R.string.mi_key_country))));
        }

        recommendation = ht.get(getString(R.string.mi_key_reco));

        subTitle1.setText(StringUtils.unescape(ht.get(getString(R.string.mi_key_title))));

        subTitle2.setText(ht.get(getString(R.string.mi_key_display_date)));
        tagName.setText(ht.get(getString(R.string.mi_key_reco)));

        // The colour is applied even when the frame was hidden above, so it shows once a later
        // bind makes the frame visible.
        applyCategoryBackgroundColor(recommendation, backGroundColor);
    }

    /**
     * Fills a card from a model portfolio row: country, product name, title and display date, each
     * unescaped, with - - in any slot whose value is missing or empty. Unlike bindInsightCard it
     * leaves the frame and tag views alone, so callers hide them first.
     */
    private void bindModelPortfolioCard(Hashtable<String, String> ht, TextView cnName, TextView subTitle, TextView subTitle1, TextView subTitle2) {

        if ((ht.get(getString(R.string.mi_key_country)) != null) && !(ht.get(getString(R.string.mi_key_country))).isEmpty()) {
            cnName.setText(
                    StringUtils.unescape(ht.get(getString(R.string.mi_key_country))));
        } else {
            cnName.setText("- -");
        }

        if ((ht.get(getString(R.string.mi_key_product_name)) != null) && !(ht.get(getString(R.string.mi_key_product_name))).isEmpty()) {
            subTitle.setText(
                    StringUtils.unescape(ht.get(getString(R.string.mi_key_product_name))));
        } else {
            subTitle.setText("- -");
        }

        if (ht.get(getString(R.string.mi_key_title)) != null && !(ht.get(getString(R.string.mi_key_title))).isEmpty()) {
            subTitle1.setText(StringUtils.unescape(ht.get(getString(R.string.mi_key_title))));
        } else {
            subTitle1.setText("- -");
        }

        if (ht.get(getString(R.string.mi_key_display_date)) != null && !(ht.get(getString(R.string.mi_key_display_date))).isEmpty()) {
            subTitle2.setText(StringUtils.unescape(ht.get(getString(R.string.mi_key_display_date))));
        } else {
            subTitle2.setText("- -");
        }
    }

    /**
     * The key whose formatted time is latest; among several with that time, the one that sorts
     * highest as a string.
     */
    private static String newestKey(Map<String, String> timestamps, String latest) {
        // Scans every entry, so on a tie the result does not depend on Hashtable iteration order.
        // For example, if keys 10 and 9 both hold the latest time, the result is 9, since the
        // string 9 sorts above 10. A null latest matches no value, so the result is null.
        String key = null;
        for (Map.Entry<String, String> entry : timestamps.entrySet()) {
            if (entry.getValue().equals(latest) && (key == null || entry.getKey().compareTo(key) > 0)) {
                key = entry.getKey();
            }
        }
        return key;
    }

    /**
     * Shows the newest home entry and the newest trending entry.
     */
    private void showEvents_Current_HomeScreen() {
        String curEvent = null;
        // Home half: the home times are sorted ascending, reversed so that index 0 is the newest,
        // and mapped back to a document ID. If getSortedDates fails, the list is only reversed, so
        // index 0 is then the first time recorded.
        if (homeTimestamps != null && !homeTimestamps.isEmpty()) {
            try {
                homeTimestamps = getSortedDates((ArrayList<String>) homeTimestamps);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Collections.reverse(homeTimestamps);
            String latestEvent = null;
            if (homeTimestamps.size() > 0) {
                latestEvent = homeTimestamps.get(0);
            }
            String homeEvent;
            if ((mapTimestamp != null) && (!mapTimestamp.isEmpty())) {
                // The home entry is the one whose formatted time matches the newest sorted
                // timestamp above.
                homeEvent = newestKey(mapTimestamp, latestEvent);
            } else {
                homeEvent = null;
            }

            // The ID must also still be in homeEntry, because a row whose put failed in a builder
            // has a time but no table.
            if ((homeEntry != null) && (!homeEntry.isEmpty())
                    && (homeEvent != null) && (!homeEvent.isEmpty()) && (homeEntry.containsKey(homeEvent))) {
                Hashtable<String, String> ht = homeEntry.get(homeEvent);
                // SECTOR and Macro rows start with the frame and tag hidden. bindInsightCard shows
                // them again for any type other than macro monthly unless one of its later rules
                // hides them.
                if ((ht.get(getString(R.string.mi_key_type)).equalsIgnoreCase("SECTOR")) || (ht.get(getString(R.string.mi_key_type)).equalsIgnoreCase("Macro"))) {
                    frameHome.setVisibility(View.GONE);
                    homeSectionTag.setVisibility(View.GONE);
                }
                if (ht.get(getString(R.string.mi_key_type)).equalsIgnoreCase("Model Portfolio")) {

                    bindModelPortfolioCard(ht, homeSectionTitleA, homeSectionTitleB, homeSectionTitleC, homeSectionTitleD);

                } else {
                    bindInsightCard(ht, homeSectionTitleA, homeSectionTitleB, homeSectionTitleC, homeSectionTitleD, homeSectionTag, frameHome);
                }
            }
            // Only the times are cleared, so the next call picks the newest among rows added
            // since, even though homeEntry keeps the older rows.
            homeTimestamps.clear();
            mapTimestamp.clear();
        }

        // Trending half. It runs on every call, whatever happened above, and applies the same
        // sort, reverse and newestKey steps to the CN_LIST_COVER_Y times.
        if (trendingTimestamps != null && !trendingTimestamps.isEmpty()) {
            try {
                trendingTimestamps = getSortedDates((ArrayList<String>) trendingTimestamps);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Collections.reverse(trendingTimestamps);

            String latestEvent = null;
            if (trendingTimestamps.size() > 0) {
                latestEvent = trendingTimestamps.get(0);
            }
            if ((trendingTimestampMap != null) && (!trendingTimestampMap.isEmpty())) {
                // Same rule as the home card: the entry with the newest timestamp wins.
                curEvent = newestKey(trendingTimestampMap, latestEvent);
            }
            if ((trendingMarketEntry != null) && (!trendingMarketEntry.isEmpty())
                    && (curEvent != null) && (!curEvent.isEmpty()) && (trendingMarketEntry.containsKey(curEvent))) {
                Hashtable<String, String> ht = trendingMarketEntry.get(curEvent);
                // Peps and macro monthly rows start with the trend frame and tag hidden, and
                // bindInsightCard keeps them hidden for both types.
                if ((ht.get(getString(R.string.mi_key_type)).equalsIgnoreCase(getString(R.string.mi_type_peps))) || (ht.get(getString(R.string.mi_key_type)).equalsIgnoreCase(getString(R.string.mi_type_macro_monthly)))) {
                    frameTrending.setVisibility(View.GONE);
                    trendTagName.setVisibility(View.GONE);
                }

                bindInsightCard(ht, trendHeading, trendSubTitle, trendDetails, trendDate, trendTagName, frameTrending);
            }
            trendingTimestamps.clear();
            trendingTimestampMap.clear();
        }
    }

    /**
     * Shows the newest insight entry as either the stock card or the macro card.
     */
    private void showEvents_What_Happend_HomeScreen() {

        // Binds the newest ID across INSIGHT_HOME articles and CN_LIST_COVER_N macro rows.
        // INSIGHT_HOME dates carry no time of day, so a macro row from the same day with any time
        // after midnight wins over them.
        if (insightTimestamp != null && !insightTimestamp.isEmpty()) {
            String curEvent = null;
            try {
                insightTimestamp = getSortedDates((ArrayList<String>) insightTimestamp);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Collections.reverse(insightTimestamp);

            String latestEvent = null;
            if (insightTimestamp.size() > 0) {
                latestEvent = insightTimestamp.get(0);
            }
            if ((insightTimestampMap != null) && (!insightTimestampMap.isEmpty())) {
                // Article IDs from INSIGHT_HOME and document IDs from CN_LIST_COVER_N share one
                // table. The newest entry across both decides whether the stock card or the macro
                // card is shown.
                curEvent = newestKey(insightTimestampMap, latestEvent);
            }

            // insightEntries must still hold the ID; a row dropped by a builder's catch leaves a
            // time but no table.
            if ((insightEntries != null) && (!insightEntries.isEmpty()) && (curEvent != null)
                    && (!curEvent.isEmpty())
                    && (insightEntries.containsKey(curEvent))) {
                Hashtable<String, String> ht = insightEntries.get(curEvent);
                if (ht.get("REQUEST_FOR").equalsIgnoreCase("INSIGHT_HOME")) {
                    bindStockCard(ht, macroStockName, macroExchange, macroTagName);
                } else {
                    bindMacroCard(ht, macroSubTitle, macroArticle, macroMinDetails, macroDate);
                }
            }
        }
        // Cleared even when nothing was recorded, so the next call starts from an empty list.
        insightTimestamp.clear();
        insightTimestampMap.clear();
    }

    /**
     * Creates the search bar inside search_bar_holder as an anonymous SymbolSearchView whose
     * callbacks route back into this activity. Errors go to forwardResponse, exchange changes and
     * the reload button go to onRefreshButtonClicked, a typed query goes to
     * SymbolSearchForInsight, and a picked suggestion goes to openStockView. These callbacks are
     * the only callers of onRefreshButtonClicked, so initViews itself sends no request.
     */
    private void setupSearchBar() {
        LinearLayout searchBarSpace = (LinearLayout) findViewById(R.id.search_bar_holder);
        symbolSearchView = new SymbolSearchView(this, R.id.searchbar, searchBarSpace, messageHandler, R.id.searchButton, R.id.reload_button) {
            @Override
            public void onSearchFailed(String error, ExternalModifiers extMods) {
                MarketInsightLanding.this.forwardResponse(error, extMods);
            }

            @Override
            protected void onExchangeChanged() {
                // A new exchange shows the three list sections and reloads everything with the
                // Loading text instead of Refreshing.
                selectedExchange = symbolSearchView.getExchangeName();
                MarketInsightLanding.this.showMarketInsightLayouts();
                MarketInsightLanding.this.onRefreshButtonClicked(false);
            }

            @Override
            public void onSecondaryClick() {
                MarketInsightLanding.this.onRefreshButtonClicked(true);
            }

            @Override
            protected void onSearchAction() {
                // An empty or blank query shows an error dialog. Otherwise the country code and
                // the trimmed query go as a two-element symbolAddress array to
                // SymbolSearchForInsight, whose reply comes back through onActivityResult.
                String enteredName = symbolSearchView.getInput().getText().toString().trim();

                if (enteredName.equals("")) {
                    MarketInsightLanding.this.showErrorDialog(
                            MarketInsightLanding.this.getResources().getString(R.string.app_name), "Name field is empty");
                } else {
                    String[] symbolAddress = new String[2];
                    symbolAddress[0] = MarketInsightLanding.this.getCountryName(symbolSearchView.getExchangeName());
                    symbolAddress[1] = enteredName;
                    Intent intent = new Intent(MarketInsightLanding.this, SymbolSearchForInsight.class);
                    intent.putExtra("symbolAddress", symbolAddress);
                    intent.putExtra("selected_country", symbolSearchView.getExchangeName());
                    intent.putExtra("IS_FROM_MKT_INSIGHT", true);
                    MarketInsightLanding.this.startActivityForResult(intent, 1);
                    TransitionHelper.overrideTransition(MarketInsightLanding.this, 2130772004, 0);
                }
            }

            @Override
            public void onItemChosen(
                    String symbolName,
                    String exchange,
                    String instCode
            ) {
                symbolSearchView.setQueryText(symbolName);
                // For RG the country is looked up from instCode; otherwise the exchange name is
                // passed. In both cases the exchange argument of this callback becomes the symbol
                // extra of StockView.
                if (symbolSearchView.getExchangeName().equals("RG")) {
                    String countryCode = Exchange.getInstance(MarketInsightLanding.this.context)
                            .getMktInsightCountryCodeNew(instCode);
                    MarketInsightLanding.this.openStockView("Stock", countryCode, exchange, symbolName);
                } else {
                    MarketInsightLanding.this.openStockView("Stock", symbolSearchView.getExchangeName(), exchange, symbolName);
                }

            }
        };
    }

    @Override
    protected void handleError(int responseCode, String error, ExternalModifiers extMods) {
        // With modifiers, a failed request marks only its own section empty, chosen by
        // REQUEST_FOR. CN_LIST_COVER_N marks the home card, CN_LIST_COVER_Y marks both the market
        // talk and the trending market card, and INSIGHT_HOME either shows rows already gathered
        // or the macro empty notice. The modifiers must carry REQUEST_FOR, since toString is
        // called on it. Without modifiers the error goes to BaseActivity.
        if (extMods != null) {
            if ((extMods.getModifier("REQUEST_FOR").toString()).equalsIgnoreCase("CN_LIST_COVER_N")) {
                tvNoNewsA.setVisibility(View.VISIBLE);
                tvNoNewsA.setText(getString(R.string.inbox_empty));
                watsHappenLayout.setOnClickListener(null);
            } else if ((extMods.getModifier("REQUEST_FOR").toString()).equalsIgnoreCase("CN_LIST_COVER_Y")) {
                tvNoNewsB.setVisibility(View.VISIBLE);
                tvNoNewsB.setText(getString(R.string.inbox_empty));
                marketTalkLayout.setOnClickListener(null);
                tvNoNewsC.setVisibility(View.VISIBLE);
                tvNoNewsC.setText(getString(R.string.inbox_empty));
                trendingMarketLayout.setOnClickListener(null);
            }
            if ((extMods.getModifier("REQUEST_FOR").toString()).equalsIgnoreCase("INSIGHT_HOME")) {
                // Rows stored by earlier INSIGHT_HOME or CN_LIST_COVER_N replies are still drawn
                // when this request fails.
                if (!insightEntries.isEmpty() && insightEntries != null) {
                    showEvents_What_Happend_HomeScreen();
                } else {
                    tvNoNewsMacro.setVisibility(View.VISIBLE);
                    tvNoNewsMacro.setText(getResources().getString(R.string.inbox_empty));
                    macroStockName.setOnClickListener(null);
                    macroTitle.setOnClickListener(null);
                }
            }

        } else {
            super.handleError(responseCode, error, extMods);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void handleResponse(ResponseParser parser) {
        super.handleResponse(parser);

        // Only response code 592 with a VALUES table of rows keyed by ID is handled; other codes
        // and a missing VALUES table stop here. The External Modifier table must be present,
        // because UPDATED_TIME and REQUEST_FOR are read from it without a check. REQUEST_FOR picks
        // the branch: Model_Portfolio and CN_LIST_COVER_N share the first, INSIGHT_HOME returns
        // after its own, and CN_LIST_COVER_Y also chooses the top-count card.
        if (parser.getResponseCode() == 592) {
            Hashtable<String, Hashtable<String, String>> values =
                    (Hashtable<String, Hashtable<String, String>>) parser.getValue("VALUES");

            if (values == null) {
                return;
            }

            Hashtable<String, String> extValues = (Hashtable<String, String>) parser.getValue("External Modifier");
            String timetext = extValues.get("UPDATED_TIME");
            if (timetext != null && !"".equals(timetext)) {
                // The text is unescaped and then replaced by its bold form, so the second setText
                // depends on the first.
                updatedTimeText.setText(StringUtils.unescape(timetext));
                updatedTimeText.setText(SecureActivity.boldText(updatedTimeText.getText()));
            }

            String requestFor = extValues.get("REQUEST_FOR");
            String curEvent = null;

            // Model_Portfolio rows go only to the home table and countsB and do not redraw the
            // screen. CN_LIST_COVER_N rows also feed the macro table, then redraw the home card
            // and update its empty state.
            if ((requestFor != null) && !(requestFor.isEmpty()) && (requestFor.equalsIgnoreCase("CN_LIST_COVER_N")) ||
                    (requestFor != null) && !(requestFor.isEmpty()) && (requestFor.equalsIgnoreCase("Model_Portfolio"))) {
                Enumeration<String> ids = values.keys();
                if (requestFor.equalsIgnoreCase("Model_Portfolio")) {
                    while (ids.hasMoreElements()) {
                        Hashtable<String, String> ht = values.get(ids.nextElement());
                        String docId = null, count = null, countryCode = null, type = null, title = null, productName = null,
                                date = null, inDustryName = null, recomend = null, inSector = null;
                        if (ht != null) {
                            docId = ht.get("DOC_ID");
                            count = ht.get("COUNT");
                            countryCode = ht.get("COUNTRY");
                            type = ht.get("TYPE");
                            title = ht.get("TITLE");
                            productName = ht.get("PRODUCTNAME");
                            date = ht.get("DATE");
                            inDustryName = ht.get("INDUSTRY_NAME");
                            recomend = ht.get("RECO");
                            inSector = ht.get("SECTOR");
                        }
                        // Rows without a country, rows whose country equals the excluded_country
                        // resource, and rows without a type are skipped entirely, counts included.
                        if ((countryCode != null) && !(countryCode.isEmpty()) && !(countryCode.equalsIgnoreCase(getString(R.string.excluded_country)))
                                && ((type != null) && !(type.isEmpty()))) {
                            if (type.equalsIgnoreCase(getString(R.string.mi_type_model_portfolio))) {
                                // buildHomeEntries returns articleMatEntry, so homeEntry becomes
                                // that shared table rather than a new one.
                                homeEntry = buildHomeEntries(date, productName, countryCode, title, docId, count, requestFor, type);
                            }
                            // COUNT must be a number: 5 stores 5, while 0 or a negative value is
                            // skipped. Text such as abc makes parseInt throw out of
                            // handleResponse, and a null docId also throws here, since Hashtable
                            // rejects null keys.
                            if ((count != null) && !count.isEmpty() && Integer.parseInt(count) > 0) {
                                countsB.put(docId, Integer.valueOf(count));
                            }
                        }
                    }

                } else {
                    while (ids.hasMoreElements()) {
                        Hashtable<String, String> ht = values.get(ids.nextElement());
                        String docId = null, count = null, countryCode = null, type = null, title = null, stockName = null,
                                date = null, inDustryName = null, recomend = null, inSector = null;
                        if (ht != null) {
                            docId = ht.get("DOC_ID");
                            count = ht.get("COUNT");
                            countryCode = ht.get("COUNTRY");
                            type = ht.get("TYPE");
                            title = ht.get("TITLE");
                            stockName = ht.get("STOCK_NAME");
                            date = ht.get("DATE");
                            inDustryName = ht.get("INDUSTRY_NAME");
                            recomend = ht.get("RECO");
                            inSector = ht.get("SECTOR");
                        }
                        if ((countryCode != null) && !(countryCode.isEmpty()) && !(countryCode.equalsIgnoreCase(getString(R.string.excluded_country)))
                                && ((type != null) && !(type.isEmpty()))) {

                            // Sector, stocks, company, stock essentials and strategy rows feed the
                            // home card, and macro rows below feed the macro card. A row of any
                            // other type only contributes its count.
                            if (type.equalsIgnoreCase(getString(R.string.mi_type_sector)) || type.equalsIgnoreCase(getString(R.string.mi_type_stocks))
                                    || type.equalsIgnoreCase(getString(R.string.mi_type_company)) || type.equalsIgnoreCase(getString(R.string.mi_type_stock_essentials))
                                    || type.equalsIgnoreCase(getString(R.string.mi_type_strategy))) {
                                homeEntry = buildGrowthEntries(date, stockName, countryCode, title, inSector, recomend, docId, count, inDustryName, type);
                            }

                            if (type.equalsIgnoreCase(getString(R.string.mi_type_macro))) {
                                // insightEntries now refers to articleEntries, the table that
                                // buildInsightEntry returns.
                                insightEntries = buildInsightEntry(date, stockName, countryCode, title, docId, count, requestFor, type);
                                List<String> list = new ArrayList<String>(insightEntries.keySet());
                            }

                            if ((count != null) && !count.isEmpty() && Integer.parseInt(count) > 0) {
                                countsB.put(docId, Integer.valueOf(count));
                            }
                        }
                    }

                    // The home card is redrawn from all home times recorded since the last redraw,
                    // including those of any Model_Portfolio reply that arrived first.
                    showEvents_Current_HomeScreen();
                    onEmptyGrowth();
                }

            } else {
                if ((requestFor != null) && !(requestFor.isEmpty()) && (requestFor.equalsIgnoreCase("INSIGHT_HOME"))) {
                    // COUNTRY comes from the reply's modifiers rather than from the rows. It is
                    // stored as EXCHANGE on each article, and bindStockCard shows it as the tag.
                    String countryName = extValues.get("COUNTRY");
                    Exchange.getInstance(context).getCountryCode();
                    Exchange.getInstance(context).getCountryCodeName(countryName);
                    Enumeration<String> ids = values.keys();
                    while (ids.hasMoreElements()) {
                        Hashtable<String, String> ht = values.get(ids.nextElement());
                        // CATEGORY doubles as the type, and only rows whose category equals the
                        // macro type string are kept. Every row needs CATEGORY, since
                        // equalsIgnoreCase is called on it.
                        String category = ht.get("CATEGORY");
                        String type = ht.get("CATEGORY");
                        String articleId = ht.get("ARTICLE_ID");
                        String pushMessage = ht.get("TITLE");
                        String dateName = ht.get("DATE_PUBLISHED");
                        String timeName = ht.get("TIME_PUBLISHED");
                        String displayStock = ht.get("DISPLAY_STOCK");

                        Html.fromHtml(pushMessage);
                        if (category.equalsIgnoreCase(getString(R.string.mi_type_macro))) {
                            insightEntries = buildArticleEntries(category, articleId, pushMessage, dateName, timeName, displayStock, requestFor, countryName, type);
                            List<String> list = new ArrayList<String>(insightEntries.keySet());
                        }
                    }

                    showProgressDialog("Loading...", true);

                    // For RG, loadInsights sends one INSIGHT_HOME request per country. Only the
                    // reply whose COUNTRY is UnitedStates goes on to draw the card; the others
                    // return before onEmptyMacro and only keep their rows.
                    if (getCountryName(symbolSearchView.getExchangeName()).equalsIgnoreCase("RG")) {
                        if (!countryName.equalsIgnoreCase("UnitedStates")) {
                            return;
                        }
                        if ((insightEntries != null) && !insightEntries.isEmpty()) {
                            showEvents_What_Happend_HomeScreen();
                        }
                    } else {
                        if ((insightEntries != null) && !insightEntries.isEmpty()) {
                            showEvents_What_Happend_HomeScreen();
                        }
                    }
                    // Runs after a possible stock card bind, so its check on macroStockName sees
                    // the new state.
                    onEmptyMacro();
                    return;
                }

                if ((requestFor != null) && !(requestFor.isEmpty()) && (requestFor.equalsIgnoreCase("CN_LIST_COVER_Y"))) {
                    Enumeration<String> ids = values.keys();
                    while (ids.hasMoreElements()) {
                        Hashtable<String, String> ht = values.get(ids.nextElement());
                        String date = null, count = null, inSector = null, stockName = null, inDustryName = null, title = null,
                                type = null, countryCode = null, docId = null, recomend = null, url = null;
                        if (ht != null) {
                            date = ht.get("DATE");
                            count = ht.get("COUNT");
                            inSector = ht.get("SECTOR");
                            stockName = ht.get("STOCK_NAME");
                            inDustryName = ht.get("INDUSTRY_NAME");
                            title = ht.get("TITLE");
                            type = ht.get("TYPE");
                            countryCode = ht.get("COUNTRY");
                            docId = ht.get("DOC_ID");
                            recomend = ht.get("RECO");
                            url = ht.get("URL");
                        }
                        // Same filter as for CN_LIST_COVER_N rows; each kept row goes to the
                        // trending table through buildTrendingEntry.
                        if ((countryCode != null) && !(countryCode.isEmpty()) && !(countryCode.equalsIgnoreCase(getString(R.string.excluded_country)))
                                && ((type != null) && !(type.isEmpty()))) {
                            trendingMarketEntry = buildTrendingEntry(date, stockName, countryCode, title, inSector, recomend, docId, url, type, count, inDustryName);

                            if ((count != null) && !count.isEmpty() && Integer.parseInt(count) > 0) {
                                countsB.put(docId, Integer.valueOf(count));
                            }
                        }
                    }
                    // Draws the newest trending row on the trend card, then updates the trend
                    // card's empty state from the bound title.
                    showEvents_Current_HomeScreen();
                    onEmptyTrending();

                    // The trending market card is chosen only when some table holds rows. It uses
                    // every feed received so far, so its result depends on which replies came
                    // before this one.
                    if ((!(homeEntry == null || homeEntry.isEmpty()) ||
                            !(trendingMarketEntry == null || trendingMarketEntry.isEmpty()) ||
                            (!(insightEntries == null || insightEntries.isEmpty()))
                    )) {

                        if ((homeEntry != null) && !homeEntry.isEmpty()) {
                            allRequestData.putAll(homeEntry);
                        }
                        if ((trendingMarketEntry != null) && !trendingMarketEntry.isEmpty()) {
                            allRequestData.putAll(trendingMarketEntry);
                        }
                        if ((insightEntries != null) && !insightEntries.isEmpty()) {
                            allRequestData.putAll(insightEntries);
                        }
                        if ((countsA != null) && !countsA.isEmpty()) {
                            mergedCounts.putAll(countsA);
                        }

                        // countsB is merged after countsA, so for an ID in both, the countsB count
                        // wins.
                        if ((countsB != null) && !countsB.isEmpty()) {
                            mergedCounts.putAll(countsB);
                        }

                        // the entry with the highest count is shown in the trending card
                        String topEvent = (mergedCounts != null) && (!mergedCounts.isEmpty())
                                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                ? mergedCounts.entrySet().stream()
                                .sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                                .limit(mergedCounts.size()).map(Map.Entry::getKey).collect(Collectors.toList()).get(0)
                                : curEvent;
                        // On API 24 and above, topEvent is the ID with the largest merged count:
                        // counts 3 and 7 give the ID with 7, and the order among equal counts
                        // follows Hashtable iteration. Below API 24 it is curEvent, which this
                        // method leaves null, so no card is bound.
                        Hashtable<String, String> topEntry;

                        if ((allRequestData != null) && !allRequestData.isEmpty()) {
                            for (int i = 0; i < allRequestData.size(); i++) {
                                // The ID must exist in allRequestData; an ID counted for a row
                                // that its builder dropped has no table, and nothing is bound.
                                if ((topEvent != null) && (!topEvent.isEmpty()) && allRequestData.containsKey(topEvent)) {

                                    topEntry = allRequestData.get(topEvent);
                                    // SECTOR and Model Portfolio rows hide the frame and tag
                                    // first. bindModelPortfolioCard leaves them hidden, while
                                    // bindInsightCard may show them again.
                                    if ((topEntry.get(getString(R.string.mi_key_type)).equalsIgnoreCase("SECTOR")) || (topEntry.get(getString(R.string.mi_key_type)).equalsIgnoreCase("Model Portfolio"))) {
                                        frameTrendingMarket.setVisibility(View.GONE);
                                        trendingMarketTagName.setVisibility(View.GONE);
                                    }
                                    if (topEntry.get(getString(R.string.mi_key_type)).equalsIgnoreCase("Model Portfolio")) {

                                        bindModelPortfolioCard(topEntry, trendingMarketTitle, trendingMarketSubTitle, trendingMarketDetails, trendingMarketDate);
                                    } else {
                                        bindInsightCard(topEntry, trendingMarketTitle, trendingMarketSubTitle, trendingMarketDetails, trendingMarketDate, trendingMarketTagName, frameTrendingMarket);
                                    }
                                }
                            }

                            // Counts are cleared only when allRequestData has rows, so the next
                            // CN_LIST_COVER_Y reply starts its ranking from fresh counts.
                            countsA.clear();
                            countsB.clear();
                            mergedCounts.clear();
                        }
                    }
                    // Judged from trendingMarketDetails, so the market talk card becomes tappable
                    // only once the top-count card has a title.
                    onEmptyManeupulation();
                }
            }
        }
    }


    /**
     * Lets the search view's onSearchFailed hand an error to BaseActivity's handleExternalMod; the
     * override in this class only delegates to the same method.
     */
    public void forwardResponse(String error, ExternalModifiers extMods) {
        super.handleExternalMod(error, extMods);
    }

    /**
     * Clears the search bar on every return. Result 20 carries a symbolAddress array whose entries
     * 1 to 4 are read, so it needs at least five elements: 1 symbol, 2 description, 3 country and
     * 4 exchange ID. StockView then opens with request code 1. Result 230 is passed up unchanged
     * and this screen finishes. Every result, these two included, then goes to BaseActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        symbolSearchView.clear();

        if (resultCode == 20) {
            String[] symbolAddress = data.getStringArrayExtra("symbolAddress");
            Intent intent = new Intent(MarketInsightLanding.this, StockView.class);
            String strSymbolID = symbolAddress[4];
            intent.putExtra("selected_country", symbolAddress[3]);
            intent.putExtra("symbol", symbolAddress[1]);
            intent.putExtra("description", symbolAddress[2]);
            intent.putExtra("exchangeId", symbolAddress[4]);
            startActivityForResult(intent, 1);
            TransitionHelper.overrideTransition(MarketInsightLanding.this, 2130772004, 0);
        } else if (resultCode == 230) {
            setResult(230, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only builds the views. Data loads start later, when the search bar callbacks call
        // onRefreshButtonClicked.
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns RESULT_OK with an intent whose action is "Complete". Other keys return
        // false and are left to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent resultIntent = new Intent("Complete");
            setResult(RESULT_OK, resultIntent);
            finish();
            TransitionHelper.overrideTransition(context, 0, 2130772006);
            return true;
        }
        return false;
    }
}
