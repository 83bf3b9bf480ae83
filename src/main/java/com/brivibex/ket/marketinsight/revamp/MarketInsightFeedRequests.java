/*
 * Builds market-insight feed requests. Each method fills the inherited params with a timeout,
 * KEY=VALUE strings through add and keyed entries through put, and tags the request with a
 * REQUEST_FOR value. It then passes params through addMigratedFlag to send, so IS_MIGRATED is the
 * last entry added and holds the flag's value at that moment. Many methods attach the current
 * account id, which is read from Accounts when the request is built. Every method that takes FLAG
 * sends it unchanged as ISLASTREQUEST. The line chart sends positional values with a longer
 * timeout.
 */
package com.brivibex.ket.marketinsight.revamp;

import android.content.Context;
import android.os.Handler;

import com.brivibex.data.Accounts;

import app.request.BaseRequest;
import app.request.RequestParams;

import app.ui.AppFlags;

/**
 * Declares no fields; params and context used by every method come from BaseRequest, and each
 * method writes its entries into that inherited params object.
 */
public class MarketInsightFeedRequests extends BaseRequest {

    /**
     * Handler and Context go straight to BaseRequest; context is used later to look up the current
     * account id.
     */
    public MarketInsightFeedRequests(Handler handler, Context context) {
        super(handler, context);
    }

    /**
     * Asks for trending charts with a fixed limit: "LIMIT=" + 10 concatenates to LIMIT=10. No
     * account id is attached.
     */
    void getMostTrending() {

        params.setTimeout(590);
        params.add("TYPE=MOST_TRENDING");
        params.add("LIMIT=" + 10);
        params.put("REQUEST_FOR", "TRENDING_CHARTS");
        super.send(addMigratedFlag(params));

    }

    /**
     * Adds IS_MIGRATED and returns the same object it was given, which lets each method wrap
     * params inside send(...). AppFlags.flag is read on every call, so a change to it shows up in
     * the next request built.
     */
    public RequestParams addMigratedFlag(RequestParams requestParams) {
        requestParams.put("IS_MIGRATED", AppFlags.flag.getValue());
        return requestParams;
    }


    /**
     * market goes out as DOC_ID and category as CATEGORY, both as add strings; a null argument is
     * concatenated as the text null rather than throwing.
     */
    public void getCount(String market, String category) {
        params.setTimeout(590);
        params.add("TYPE=COUNT");
        params.add("DOC_ID=" + market);
        params.add("ACCOUNT=" + Accounts.getInstance(context).getCurrentAccountId());
        params.add("CATEGORY=" + category);
        params.put("REQUEST_FOR", "Count");
        super.send(addMigratedFlag(params));

    }

    /**
     * TYPE is chosen by the caller and folded into REQUEST_FOR with Country: TYPE LATEST and
     * Country India give COUNTRY_RESEARCH_India_LATEST, so each type and country pair gets its own
     * tag.
     */
    void getCountryResearch(String TYPE, String Country, String FLAG) {

        params.setTimeout(590);
        params.add("TYPE=" + TYPE);
        params.add("COUNTRY_NAME=" + Country);
        params.put("REQUEST_FOR", "COUNTRY_RESEARCH_" + Country + "_" + TYPE);
        params.put("ISLASTREQUEST", FLAG);
        params.put("ACCOUNTID", Accounts.getInstance(context).getCurrentAccountId());
        super.send(addMigratedFlag(params));

    }

    void getFavourites(String FLAG) {
        params.setTimeout(590);
        params.add("TYPE=FAV");
        params.put("REQUEST_FOR", "FAVOURITES");
        params.put("ISLASTREQUEST", FLAG);
        params.put("ACCOUNTID", Accounts.getInstance(context).getCurrentAccountId());
        super.send(addMigratedFlag(params));
    }

    public void getForYouList() {

        params.setTimeout(590);
        params.add("TYPE=CATEGORY_LIST");
        params.put("REQUEST_FOR", "FOR_YOU_LIST");
        params.put("ACCOUNTID", Accounts.getInstance(context).getCurrentAccountId());
        super.send(addMigratedFlag(params));

    }


    void getLatestHome(String Country) {
        params.setTimeout(590);
        params.add("TYPE=LATEST");
        params.add("COUNTRY_NAME=" + Country);
        params.put("REQUEST_FOR", "LATEST_HOME");
        params.put("ACCOUNTID", Accounts.getInstance(context).getCurrentAccountId());
        super.send(addMigratedFlag(params));
    }

    /**
     * getCnListCoverN and getCnListCoverY build the same request apart from IS_COVER and the
     * matching N or Y suffix on REQUEST_FOR, so the two calls carry different tags.
     */
    void getCnListCoverN(String Country) {
        params.setTimeout(590);
        params.add("TYPE=CN_LIST_COVER");
        params.add("IS_COVER=N");
        params.add("COUNTRY=" + Country);
        params.put("REQUEST_FOR", "CN_LIST_COVER_N");
        super.send(addMigratedFlag(params));
    }

    void getCnListCoverY(String Country) {
        params.setTimeout(590);
        params.add("TYPE=CN_LIST_COVER");
        params.add("IS_COVER=Y");
        params.add("COUNTRY=" + Country);
        params.put("REQUEST_FOR", "CN_LIST_COVER_Y");
        super.send(addMigratedFlag(params));
    }

    /**
     * Uses timeout 812, where every other method here uses 590, and sends positional values in the
     * order symbol, 0-0, date, then isWidget if present; symbol is also sent keyed as SYMBOL.
     */
    public void getLineChart(String symbol, String date, String exchange,
                             String chartDelayFlag, String isWidget) {
        params.setTimeout(812);
        params.add(symbol);
        params.add("0-0");
        params.add(date);
        // A non-empty isWidget becomes a fourth positional value; an empty one adds nothing, and a
        // null isWidget throws NullPointerException before anything is sent.
        if (!isWidget.equalsIgnoreCase("")) {
            params.add(isWidget);
        }
        params.put("EXCHANGE", exchange);
        params.put("SYMBOL", symbol);
        params.put("CHART_DELAY_FLAG", chartDelayFlag);
        params.put("REQUEST_FOR", "CHARTS_TAB_LIST_SCREEN_LINE_CHART");
        send(addMigratedFlag(params));
    }

    /**
     * REQUEST_FOR is DESCRIPTION followed directly by the id, so id 42 gives DESCRIPTION42.
     * getSectorReport, getCnReport and getMacroDocument build the tag the same way, so for one id
     * only TYPE tells those requests apart.
     */
    void getMacroDescription(String DESC_ID) {
        params.setTimeout(590);
        params.add("TYPE=MACRO");
        params.add("DOC_ID=" + DESC_ID);
        params.put("REQUEST_FOR", "DESCRIPTION" + DESC_ID);
        super.send(addMigratedFlag(params));
    }

    void getModelPortfolios() {
        params.setTimeout(590);
        params.add("TYPE=MARKET_PORTFOLIO");
        params.put("REQUEST_FOR", "MODEL_PORTFOLIOS");
        params.put("ACCOUNTID", Accounts.getInstance(context).getCurrentAccountId());
        super.send(addMigratedFlag(params));
    }

    /**
     * Uses the same TYPE and TILE_NAME as getMacroListModelPortfolio but narrows by COUNTRY, sends
     * no account id or ISLASTREQUEST, and uses the tag Model_Portfolio instead.
     */
    void getModelPortfolioByCountry(String country) {

        params.setTimeout(590);
        params.add("TYPE=MACRO_LIST");
        params.add("TILE_NAME=Model_Portfolio");
        params.add("COUNTRY=" + country);
        params.put("REQUEST_FOR", "Model_Portfolio");
        super.send(addMigratedFlag(params));
    }


    /**
     * Matches getMostViewedBullish except for TRADETYPE short instead of long and the tag; the
     * split concatenations give TYPE=MOST_VIEW, LIMIT=10 and TRADETYPE=short.
     */
    public void getMostViewedBearish() {

        params.setTimeout(590);
        params.add("TYPE" + "=" + "MOST_VIEW");
        params.add("LIMIT" + "=" + 10);
        params.add("TRADETYPE" + "=" + "short");
        params.put("REQUEST_FOR", "MOST_VIEWED_BEARISH");
        super.send(addMigratedFlag(params));

    }

    public void getMostViewedBullish() {

        params.setTimeout(590);
        params.add("TYPE" + "=" + "MOST_VIEW");
        params.add("LIMIT" + "=" + 10);
        params.add("TRADETYPE" + "=" + "long");
        params.put("REQUEST_FOR", "MOST_VIEWED_BULLISH");
        super.send(addMigratedFlag(params));

    }

    /**
     * The latest newsletters for the research tab, answered as NEWS_LETTER_FY rows keyed Date,
     * Category, Title, Synopsis, URL and Image.
     */
    void getLatestNewsletter(String FLAG) {
        params.setTimeout(590);
        params.add("TYPE=NEWS_LETTER");
        params.put("REQUEST_FOR", "NEWS_LETTER_FY");
        params.put("ISLASTREQUEST", FLAG);
        params.put("ACCOUNTID", Accounts.getInstance(context).getCurrentAccountId());
        super.send(addMigratedFlag(params));
    }

    /**
     * Sends TYPE=MARKET_RESEARCH under the tag NEWS_LETTER_NEW, whereas getLatestNewsletter sends
     * TYPE=NEWS_LETTER under NEWS_LETTER_FY.
     */
    public void getNewsletter(String FLAG) {
        params.setTimeout(590);
        params.add("TYPE=MARKET_RESEARCH");
        params.put("REQUEST_FOR", "NEWS_LETTER_NEW");
        params.put("ISLASTREQUEST", FLAG);
        params.put("ACCOUNTID", Accounts.getInstance(context).getCurrentAccountId());
        super.send(addMigratedFlag(params));
    }

    /**
     * The five getMacroList methods share TYPE=MACRO_LIST and differ only in TILE_NAME and the
     * matching tag: Macro to RESEARCH_ECONOMICS, FX to RESEARCH_FX, Fixed_Income to
     * RESEARCH_FIXED_INCOME, Model_Portfolio to RESEARCH_MODEL_PORTFOLIO and Strategy to
     * RESEARCH_STRATEGY.
     */
    void getMacroListEconomics(String FLAG) {

        params.setTimeout(590);
        params.add("TYPE=MACRO_LIST");
        params.add("TILE_NAME=Macro");
        params.put("REQUEST_FOR", "RESEARCH_ECONOMICS");
        params.put("ISLASTREQUEST", FLAG);
        params.put("ACCOUNTID", Accounts.getInstance(context).getCurrentAccountId());
        super.send(addMigratedFlag(params));

    }

    void getMacroListFx(String FLAG) {
        params.setTimeout(590);
        params.add("TYPE=MACRO_LIST");
        params.add("TILE_NAME=FX");
        params.put("REQUEST_FOR", "RESEARCH_FX");
        params.put("ISLASTREQUEST", FLAG);

        params.put("ACCOUNTID", Accounts.getInstance(context).getCurrentAccountId());
        super.send(addMigratedFlag(params));

    }


    void getMacroListFixedIncome(String FLAG) {

        params.setTimeout(590);
        params.add("TYPE=MACRO_LIST");
        params.add("TILE_NAME=Fixed_Income");
        params.put("REQUEST_FOR", "RESEARCH_FIXED_INCOME");
        params.put("ISLASTREQUEST", FLAG);

        params.put("ACCOUNTID", Accounts.getInstance(context).getCurrentAccountId());
        super.send(addMigratedFlag(params));

    }

    void getMacroListModelPortfolio(String FLAG) {

        params.setTimeout(590);
        params.add("TYPE=MACRO_LIST");
        params.add("TILE_NAME=Model_Portfolio");
        params.put("REQUEST_FOR", "RESEARCH_MODEL_PORTFOLIO");
        params.put("ISLASTREQUEST", FLAG);
        params.put("ACCOUNTID", Accounts.getInstance(context).getCurrentAccountId());
        super.send(addMigratedFlag(params));

    }

    void getMacroListStrategy(String FLAG) {

        params.setTimeout(590);
        params.add("TYPE=MACRO_LIST");
        params.add("TILE_NAME=Strategy");
        params.put("REQUEST_FOR", "RESEARCH_STRATEGY");
        params.put("ISLASTREQUEST", FLAG);
        params.put("ACCOUNTID", Accounts.getInstance(context).getCurrentAccountId());
        super.send(addMigratedFlag(params));

    }

    void getSectorReport(String docID) {
        params.setTimeout(590);
        params.add("TYPE=SECTOR_REPORT");
        params.add("DOC_ID=" + docID);
        params.put("REQUEST_FOR", "DESCRIPTION" + docID);
        super.send(addMigratedFlag(params));


    }

    /**
     * Unlike getSpecialResearch, this method appends category to REQUEST_FOR, so category Equity
     * gives SPECIALS_NEW_Equity and calls for different categories carry different tags. CATEGORY
     * is also sent as a keyed entry.
     */
    void getSpecialResearchByCategory(String FLAG, String category) {
        params.setTimeout(590);
        params.add("TYPE=SPECIAL_RESEARCH");
        params.put("REQUEST_FOR", "SPECIALS_NEW_" + category);
        params.put("ISLASTREQUEST", FLAG);
        params.put("CATEGORY", category);
        params.put("ACCOUNTID", Accounts.getInstance(context).getCurrentAccountId());
        super.send(addMigratedFlag(params));


    }

    /**
     * category is sent keyed but left out of REQUEST_FOR, so calls for any category share the tag
     * SPECIALS_NEW.
     */
    void getSpecialResearch(String FLAG, String category) {
        params.setTimeout(590);
        params.add("TYPE=SPECIAL_RESEARCH");
        params.put("REQUEST_FOR", "SPECIALS_NEW");
        params.put("ISLASTREQUEST", FLAG);
        params.put("CATEGORY", category);
        params.put("ACCOUNTID", Accounts.getInstance(context).getCurrentAccountId());
        super.send(addMigratedFlag(params));


    }


    void getCnReport(String docID) {
        params.setTimeout(590);
        params.add("TYPE=CN_REPORT");
        params.add("DOC_ID=" + docID);
        params.put("REQUEST_FOR", "DESCRIPTION" + docID);
        super.send(addMigratedFlag(params));
    }

    void getMacroDocument(String docID) {

        params.setTimeout(590);
        params.add("TYPE=MACRO");
        params.add("DOC_ID=" + docID);
        params.put("REQUEST_FOR", "DESCRIPTION" + docID);
        super.send(addMigratedFlag(params));
    }


}
