/*
 * Builds the market-insight research, portfolio, technical and chart requests. Each method fills
 * the params object inherited from BaseRequest and hands it through addMigratedFlag to send, so
 * IS_MIGRATED is the last entry added. Portfolio and ETF switch requests add both the people id
 * from AccountDetails and the current account id from Accounts, read when the request is built.
 * Many others add only the account id, and the support/resistance, stop, technical summary and
 * trade central requests add neither. The two intraday/history chart methods send positional
 * values with timeout 812, while every other method uses 590.
 */
package com.brivibex.ket.marketinsight.revamp;

import android.content.Context;
import android.os.Handler;

import com.brivibex.data.Accounts;
import com.brivibex.ket.account.AccountDetails;

import app.request.BaseRequest;
import app.request.RequestParams;

import app.ui.AppFlags;

/**
 * Declares no fields; params and context come from BaseRequest. Several methods here build the
 * same request as the like-named method in MarketInsightFeedRequests, apart from how the
 * last-request key is spelled.
 */
public class MarketInsightRequests extends BaseRequest {

    public MarketInsightRequests(Handler handler, Context context) {
        super(handler, context);
    }

    /**
     * id goes out as ID and portFolioType as PORT_ID. The people id and current account id are
     * looked up through context at call time and sent as keyed entries.
     */
    void getPortfolioPerformance(String id, String portFolioType) {
        params.setTimeout(590);
        params.add("TYPE=PORTFOLIO_PERFORMANCE");
        params.add("ID=" + id);
        params.add("PORT_ID=" + portFolioType);
        params.put("REQUEST_FOR", "PORTFOLIO_PERFORMANCE");
        params.put("PEOPLEID", AccountDetails.getInstance(context).getPeopleID());
        params.put("ACCOUNTID", Accounts.getInstance(context).getCurrentAccountId());
        super.send(addMigratedFlag(params));
    }


    /**
     * The five getMacroList methods pair a TILE_NAME with a RESEARCH_ tag (Macro with
     * RESEARCH_ECONOMICS, FX with RESEARCH_FX and so on). They send FLAG under the lower-case key
     * isLastRequest, where MarketInsightFeedRequests uses ISLASTREQUEST.
     */
    void getMacroListEconomics(String FLAG) {

        params.setTimeout(590);
        params.add("TYPE=MACRO_LIST");
        params.add("TILE_NAME=Macro");
        params.put("REQUEST_FOR", "RESEARCH_ECONOMICS");
        params.put("isLastRequest", FLAG);
        params.put("ACCOUNTID", Accounts.getInstance(context).getCurrentAccountId());
        super.send(addMigratedFlag(params));

    }

    void getMacroListFx(String FLAG) {
        params.setTimeout(590);
        params.add("TYPE=MACRO_LIST");
        params.add("TILE_NAME=FX");
        params.put("REQUEST_FOR", "RESEARCH_FX");
        params.put("isLastRequest", FLAG);
        params.put("ACCOUNTID", Accounts.getInstance(context).getCurrentAccountId());
        super.send(addMigratedFlag(params));

    }


    void getMacroListFixedIncome(String FLAG) {

        params.setTimeout(590);
        params.add("TYPE=MACRO_LIST");
        params.add("TILE_NAME=Fixed_Income");
        params.put("REQUEST_FOR", "RESEARCH_FIXED_INCOME");
        params.put("isLastRequest", FLAG);
        params.put("ACCOUNTID", Accounts.getInstance(context).getCurrentAccountId());
        super.send(addMigratedFlag(params));

    }

    void getMacroListModelPortfolio(String FLAG) {

        params.setTimeout(590);
        params.add("TYPE=MACRO_LIST");
        params.add("TILE_NAME=Model_Portfolio");
        params.put("REQUEST_FOR", "RESEARCH_MODEL_PORTFOLIO");
        params.put("isLastRequest", FLAG);
        params.put("ACCOUNTID", Accounts.getInstance(context).getCurrentAccountId());
        super.send(addMigratedFlag(params));

    }

    void getMacroListStrategy(String FLAG) {

        params.setTimeout(590);
        params.add("TYPE=MACRO_LIST");
        params.add("TILE_NAME=Strategy");
        params.put("REQUEST_FOR", "RESEARCH_STRATEGY");
        params.put("isLastRequest", FLAG);
        params.put("ACCOUNTID", Accounts.getInstance(context).getCurrentAccountId());
        super.send(addMigratedFlag(params));

    }

    /**
     * The tag is DESCRIPTION plus the id, so docID 42 gives DESCRIPTION42. getCnReport,
     * getMacroDocument and getMacroDescription build the same tag for that id; only TYPE differs.
     */
    void getSectorReport(String docID) {
        params.setTimeout(590);
        params.add("TYPE=SECTOR_REPORT");
        params.add("DOC_ID=" + docID);
        params.put("REQUEST_FOR", "DESCRIPTION" + docID);
        super.send(addMigratedFlag(params));


    }


    /**
     * category is sent keyed but not folded into REQUEST_FOR, so calls for any category share the
     * tag SPECIALS_NEW.
     */
    void getSpecialResearch(String FLAG, String category) {
        params.setTimeout(590);
        params.add("TYPE=SPECIAL_RESEARCH");
        params.put("REQUEST_FOR", "SPECIALS_NEW");
        params.put("isLastRequest", FLAG);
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


    /**
     * Sends ID together with the people id and account id under the fixed SUB_PORTFOLIO tag.
     */
    void getSubPortfolio(String id) {

        params.setTimeout(590);
        params.add("TYPE=SUB_PORTFOLIO");
        params.add("ID=" + id);
        params.put("REQUEST_FOR", "SUB_PORTFOLIO");
        params.put("PEOPLEID", AccountDetails.getInstance(context).getPeopleID());
        params.put("ACCOUNTID", Accounts.getInstance(context).getCurrentAccountId());
        super.send(addMigratedFlag(params));

    }


    /**
     * Symbol, period and exchange go out as add strings in that order; no account or people id is
     * attached, so the request does not depend on who is signed in.
     */
    void getSupportResistance(String SYMBOL, String EXCHANGE, String PERIOD) {

        params.setTimeout(590);
        params.add("TYPE=SUPPORT_RESISTANCE");
        params.add("SYMBOL=" + SYMBOL);
        params.add("PRICEPERIOD=" + PERIOD);
        params.add("EXCHANGE=" + EXCHANGE);
        params.put("REQUEST_FOR", "SUPPORT_RESISTANCE");
        super.send(addMigratedFlag(params));

    }

    /**
     * Takes no arguments; the account id is the only value that varies between calls.
     */
    void getMarketTechnicals() {

        params.setTimeout(590);
        params.add("TYPE=MARKET_TECHNICALS");
        params.put("REQUEST_FOR", "MARKET_TECHNICALS");
        params.put("ACCOUNTID", Accounts.getInstance(context).getCurrentAccountId());
        super.send(addMigratedFlag(params));
    }


    /**
     * The stock code is appended to the tag, so ABC gives CLOSING_PRICEABC. getClosingPriceChart
     * builds the same tag for the same code but with TYPE=CHART and SUBTYPE=CLOSING_PRICE instead
     * of TYPE=CONSTILIST.
     */
    public void getClosingPrice(String STOCKCODE) {

        params.setTimeout(590);
        params.add("TYPE=CONSTILIST");
        params.add("SYMBOL=" + STOCKCODE);
        params.put("REQUEST_FOR", "CLOSING_PRICE" + STOCKCODE);
        params.put("ACCOUNTID", Accounts.getInstance(context).getCurrentAccountId());
        super.send(addMigratedFlag(params));
    }


    /**
     * The symbol goes out under STOCK, not SYMBOL, and is appended to the tag, so ABC gives
     * RELATED_RESEARCHABC.
     */
    public void getRelatedResearch(String SYMBOL) {


        params.setTimeout(590);
        params.add("TYPE=RELATED_RESEARCH");
        params.add("STOCK=" + SYMBOL);
        params.put("REQUEST_FOR", "RELATED_RESEARCH" + SYMBOL);
        super.send(addMigratedFlag(params));


    }


    /**
     * Only symbol, exchange, stop date and price period come from the caller. STOP_TYPE
     * percentage, PERCENTAGE 10 and TIGHTNESS medium are fixed, so any other stop setting requires
     * a new parameter here.
     */
    void getStopPrice(String SYMBOL, String EXCHANGE, String STOP_DATE, String PRICE_PERIOD) {

        params.setTimeout(590);
        params.add("TYPE=STOP");
        params.add("STOP_TYPE=" + "percentage");
        params.add("STOP_DATE=" + STOP_DATE);
        params.add("PRICEPERIOD=" + PRICE_PERIOD);
        params.add("PERCENTAGE=" + "10");
        params.add("TIGHTNESS=" + "medium");
        params.add("SYMBOL=" + SYMBOL);
        params.add("EXCHANGE=" + EXCHANGE);
        params.put("REQUEST_FOR", "STOP_PRICE");
        super.send(addMigratedFlag(params));


    }


    /**
     * Has the same shape as getTradeCentral, with SYMBOL then EXCHANGE as add strings; only TYPE
     * and the tag differ.
     */
    void getTechnicalSummary(String SYMBOL, String EXCHANGE) {

        params.setTimeout(590);
        params.add("TYPE=TECHNICAL_SUMMARY");
        params.add("SYMBOL=" + SYMBOL);
        params.add("EXCHANGE=" + EXCHANGE);
        params.put("REQUEST_FOR", "TECHNICAL_SUMMARY");
        super.send(addMigratedFlag(params));

    }


    /**
     * Uses the same shape as getEtfSwitchDescription, an ID plus people and account ids, differing
     * only in TYPE and tag.
     */
    void getEtfSwitchEmailDescription(String id) {

        params.setTimeout(590);
        params.add("TYPE=ETFSW_EMAILDESCRIPTION");
        params.add("ID=" + id);
        params.put("REQUEST_FOR", "ETFSW_EMAILDESCRIPTION");
        params.put("PEOPLEID", AccountDetails.getInstance(context).getPeopleID());
        params.put("ACCOUNTID", Accounts.getInstance(context).getCurrentAccountId());
        super.send(addMigratedFlag(params));

    }


    void getTradeCentral(String SYMBOL, String EXCHANGE) {

        params.setTimeout(590);
        params.add("TYPE=TRADE_CENTRAL");
        params.add("SYMBOL=" + SYMBOL);
        params.add("EXCHANGE=" + EXCHANGE);
        params.put("REQUEST_FOR", "TRADE_CENTRAL");
        super.send(addMigratedFlag(params));

    }

    /**
     * Returns the object it was given after adding IS_MIGRATED, read from AppFlags.flag at that
     * moment, so every method can wrap params inside send(...).
     */
    public RequestParams addMigratedFlag(RequestParams requestParams) {
        requestParams.put("IS_MIGRATED", AppFlags.flag.getValue());
        return requestParams;
    }

    //----------------- IntraDay And History Chart-------------
    public void getIntraHistoryChart(String symbol, String date, String exchange,
                                     String chartDelayFlag, String isWidget, String isWeekly) {
        // Sends symbol, 0-0 and date as positional values in that order with timeout 812;
        // getIntraHistoryChartExtended shares this order and the INTRA_HISTORY_CHART_VALUES tag.
        params.setTimeout(812);
        params.add(symbol);
        params.add("0-0");
        params.add(date);
        params.put("EXCHANGE", exchange);
        params.put("CHART_DELAY_FLAG", chartDelayFlag);
        params.put("REQUEST_FOR", "INTRA_HISTORY_CHART_VALUES");

        // IS_WEEKLY is added only when isWeekly is exactly Y. equals is case-sensitive, so y or N
        // add nothing, and a null isWeekly throws NullPointerException.
        if (isWeekly.equals("Y")) {
            params.put("IS_WEEKLY", "Y");
        }
        send(addMigratedFlag(params));
    }

    public void getIntraHistoryChartExtended
            (String symbol, String date, String exchange, String chartDelayFlag,
             String isWidget, String isWeekly) {
        params.setTimeout(812);
        params.add(symbol);
        params.add("0-0");
        params.add(date);

        // A non-empty isWidget becomes the fourth positional value after date; an empty one adds
        // none, and a null one throws NullPointerException.
        if (!isWidget.equalsIgnoreCase("")) {
            params.add(isWidget);
        }

        params.put("EXCHANGE", exchange);
        params.put("CHART_DELAY_FLAG", chartDelayFlag);
        params.put("REQUEST_FOR", "INTRA_HISTORY_CHART_VALUES");

        if (isWeekly.equals("Y")) {
            params.put("IS_WEEKLY", "Y");
        }
        send(addMigratedFlag(params));
    }

    void getClosingPriceChart(String STOCKCODE) {
        params.setTimeout(590);
        params.add("TYPE=CHART");
        params.add("SUBTYPE=CLOSING_PRICE");
        params.add("SYMBOL=" + STOCKCODE);
        params.put("REQUEST_FOR", "CLOSING_PRICE" + STOCKCODE);
        params.put("ACCOUNTID", Accounts.getInstance(context).getCurrentAccountId());
        super.send(addMigratedFlag(params));


    }

    /**
     * Unlike the other FLAG methods in this class, this one sends FLAG as ISLASTREQUEST. The tag
     * folds in country and type, so India and LATEST give COUNTRY_RESEARCH_India_LATEST.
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

    //------------------------------------ Get Messages-------------------------------------

    void getMessages(String TYPE) {
        // The caller's TYPE is sent as M_TYPE; the request's own TYPE is always MESSAGE.
        params.setTimeout(590);
        params.add("TYPE=MESSAGE");
        params.add("M_TYPE=" + TYPE);
        params.put("REQUEST_FOR", "MESSAGE");
        params.put("ACCOUNTID", Accounts.getInstance(context).getCurrentAccountId());
        super.send(addMigratedFlag(params));
    }

    void getEtfSwitchDescription(String Id) {
        params.setTimeout(590);
        params.add("TYPE=ETFSW_DESCRIPTION");
        params.add("ID=" + Id);
        params.put("REQUEST_FOR", "ETFSW_DESCRIPTION");
        params.put("PEOPLEID", AccountDetails.getInstance(context).getPeopleID());
        params.put("ACCOUNTID", Accounts.getInstance(context).getCurrentAccountId());
        super.send(addMigratedFlag(params));
    }

    void getEducation(String TYPE) {
        params.setTimeout(590);
        params.add("TYPE=EDUCATION");
        params.put("REQUEST_FOR", "EDUCATION");
        super.send(addMigratedFlag(params));
    }

    /**
     * The stock is sent as STOCK together with the people id and account id under the fixed
     * MARKET_EMAIL tag.
     */
    void getMarketEmail(String Stock) {
        params.setTimeout(590);
        params.add("TYPE=MARKET_EMAIL");
        params.add("STOCK=" + Stock);
        params.put("REQUEST_FOR", "MARKET_EMAIL");
        params.put("PEOPLEID", AccountDetails.getInstance(context).getPeopleID());
        params.put("ACCOUNTID", Accounts.getInstance(context).getCurrentAccountId());
        super.send(addMigratedFlag(params));
    }

    /**
     * FLAG is sent as isLastRequest; the copy in MarketInsightFeedRequests uses ISLASTREQUEST.
     */
    void getFavourites(String FLAG) {
        params.setTimeout(590);
        params.add("TYPE=FAV");
        params.put("REQUEST_FOR", "FAVOURITES");
        params.put("isLastRequest", FLAG);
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
     * getCnListCoverN and getCnListCoverY differ only in IS_COVER and the N or Y suffix on the
     * tag.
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
     * The tag embeds ID, so ID 7 gives LAUNCH_7. PORT_ID and SUB_PORT_TYPE are sent but left out
     * of the tag, so launches of one ID with different sub-portfolio types share a tag.
     */
    void getLaunchPortfolio(String ID, String PORT_ID, String SUB_PORT_TYPE) {

        params.setTimeout(590);
        params.add("TYPE=LAUNCH");
        params.add("ID=" + ID);
        params.add("PORT_ID=" + PORT_ID);
        params.add("SUB_PORT_TYPE=" + SUB_PORT_TYPE);
        params.put("REQUEST_FOR", "LAUNCH_" + ID);
        params.put("PEOPLEID", AccountDetails.getInstance(context).getPeopleID());
        params.put("ACCOUNTID", Accounts.getInstance(context).getCurrentAccountId());
        super.send(addMigratedFlag(params));

    }

    /**
     * Unlike getLaunchPortfolio, the tag stays MSCI_PORTFOLIO_PERFORMANCE whatever ID is passed.
     */
    void getMsciPerformance(String ID) {

        params.setTimeout(590);
        params.add("TYPE=MSCI_PERFORMANCE");
        params.add("ID=" + ID);

        params.put("REQUEST_FOR", "MSCI_PORTFOLIO_PERFORMANCE");
        params.put("PEOPLEID", AccountDetails.getInstance(context).getPeopleID());
        params.put("ACCOUNTID", Accounts.getInstance(context).getCurrentAccountId());
        super.send(addMigratedFlag(params));
    }


    void getMacroDescription(String DESC_ID) {
        params.setTimeout(590);
        params.add("TYPE=MACRO");
        params.add("DOC_ID=" + DESC_ID);
        params.put("REQUEST_FOR", "DESCRIPTION" + DESC_ID);
        super.send(addMigratedFlag(params));
    }

    void getMarketPortfolioDescription() {
        params.setTimeout(590);
        params.add("TYPE=MARKET_PORTFOLIO_DESCRIPTION");
        params.put("REQUEST_FOR", "MARKET_PORTFOLIO_DESCRIPTION");
        params.put("ACCOUNTID", Accounts.getInstance(context).getCurrentAccountId());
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
     * Matches getMacroListModelPortfolio in TYPE and TILE_NAME but narrows by COUNTRY, sends no
     * account id or last-request value, and uses the tag Model_Portfolio.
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
     * FLAG goes out as isLastRequest under the tag NEWS_LETTER_NEW with TYPE=MARKET_RESEARCH.
     */
    public void getNewsletter(String FLAG) {
        params.setTimeout(590);
        params.add("TYPE=MARKET_RESEARCH");
        params.put("REQUEST_FOR", "NEWS_LETTER_NEW");
        params.put("isLastRequest", FLAG);
        params.put("ACCOUNTID", Accounts.getInstance(context).getCurrentAccountId());
        super.send(addMigratedFlag(params));
    }

    void getPortfolioConstituents(String ID) {
        params.setTimeout(590);
        params.add("TYPE=PORTFOLIO_CONSTITUENTS");
        params.add("ID=" + ID);
        params.put("REQUEST_FOR", "PORTFOLIO_CONSTITUENTS");
        params.put("PEOPLEID", AccountDetails.getInstance(context).getPeopleID());
        params.put("ACCOUNTID", Accounts.getInstance(context).getCurrentAccountId());
        super.send(addMigratedFlag(params));
    }

    /**
     * CATEGORY is fixed to Stock; the symbol is sent as STOCKCODE through add, the exchange is
     * sent keyed as EXCHANGE, and the tag is the general REPORTS.
     */
    void getTalkListing(String stockSymbol, String exchange) {
        params.setTimeout(590);
        params.add("TYPE=TALK_LISTING");
        params.add("CATEGORY=Stock");
        params.add("STOCKCODE=" + stockSymbol);
        params.put("EXCHANGE", exchange);
        params.put("REQUEST_FOR", "REPORTS");
        params.put("ACCOUNTID", Accounts.getInstance(context).getCurrentAccountId());

        super.send(addMigratedFlag(params));


    }

    /**
     * Sends ID with both the people id and the account id, like the other portfolio requests,
     * under the fixed PORTFOLIO_DESCRIPTION tag.
     */
    void getPortfolioDescription(String ID) {

        params.setTimeout(590);
        params.add("TYPE=PORTFOLIO_DESCRIPTION");
        params.add("ID=" + ID);
        params.put("PEOPLEID", AccountDetails.getInstance(context).getPeopleID());
        params.put("REQUEST_FOR", "PORTFOLIO_DESCRIPTION");
        params.put("ACCOUNTID", Accounts.getInstance(context).getCurrentAccountId());
        super.send(addMigratedFlag(params));


    }

}
