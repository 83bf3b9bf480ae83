/*
 * Builds and sends market-insight requests: counts, home data, country report lists, macro,
 * sector, strategy and model-portfolio data, research and talk listings. Each method fills the
 * inherited params object the same way: a 590 timeout, a TYPE entry, its own keys and a
 * REQUEST_FOR tag. It then passes params through addMigrationFlag into BaseRequest.send. Several
 * methods send the same TYPE and keys and differ only in REQUEST_FOR, so that tag is what tells
 * their responses apart. Account-bound requests read the current account id from Accounts at call
 * time, using the context given to the constructor.
 */
package com.brivibex.ket.marketinsight;

import android.content.Context;
import android.os.Handler;

import com.brivibex.data.Accounts;

import app.request.BaseRequest;
import app.request.RequestParams;

import app.ui.AppFlags;

public class MarketInsightCountRequester extends BaseRequest {

	public MarketInsightCountRequester(Handler messageHandler, Context context) {
		super(messageHandler, context);
	}

	/**
	 * Sends TYPE=COUNT for one document and category. The account id is looked up on each call, so
	 * switching accounts between calls changes what is sent.
	 */
	public void requestCount(final String DOC_ID, final String category) {
		params.setTimeout(590);
		params.add("TYPE=COUNT");
		params.add("DOC_ID=" + DOC_ID);
		params.add("ACCOUNT=" + Accounts.getInstance(context).getCurrentAccountId());
		params.add("CATEGORY=" + category);
		params.put("REQUEST_FOR", "Count");
		super.send(addMigrationFlag(params));
	}

	/**
	 * Unlike requestCount, the account goes under the ACCOUNTID key via put rather than as an
	 * ACCOUNT= entry.
	 */
	public void requestInsightHome(final String countryCode, final String exchangecode) {
		params.setTimeout(590);
		params.add("TYPE=INSIGHT_HOME");
		params.put("EXCHANGE", exchangecode);
		params.put("COUNTRY", countryCode);
		params.put("REQUEST_FOR", "INSIGHT_HOME");
		params.put("ACCOUNTID", Accounts.getInstance(context).getCurrentAccountId());
		super.send(addMigrationFlag(params));
	}

	/**
	 * Asks for the country report list with IS_COVER=N. requestCnListCoverY differs only in
	 * IS_COVER=Y and its REQUEST_FOR tag.
	 */
	public void requestCnListCoverN(String countryCode) {
		params.setTimeout(590);
		params.add("TYPE=CN_LIST_COVER");
		params.add("IS_COVER=N");
		params.add("COUNTRY=" + countryCode);
		params.put("REQUEST_FOR", "CN_LIST_COVER_N");
		super.send(addMigrationFlag(params));
	}

	void requestCnListCoverY(String countryCode) {
		params.setTimeout(590);
		params.add("TYPE=CN_LIST_COVER");
		params.add("IS_COVER=Y");
		params.add("COUNTRY=" + countryCode);
		params.put("REQUEST_FOR", "CN_LIST_COVER_Y");
		super.send(addMigrationFlag(params));

	}

	/**
	 * MACRO_LIST serves several tiles: TILE_NAME Macro here, and Model_Portfolio and Strategy in
	 * the methods below, each with its own REQUEST_FOR.
	 */
	void requestMacroList(String countryCode) {
		params.setTimeout(590);
		params.add("TYPE=MACRO_LIST");
		params.add("TILE_NAME=Macro");
		params.add("COUNTRY=" + countryCode);
		params.put("REQUEST_FOR", "Macro_List_Details");
		super.send(addMigrationFlag(params));
	}

	/**
	 * Sends the same TYPE=MACRO and DOC_ID as requestStrategyDetails; only the REQUEST_FOR tag,
	 * Macro_Details_Page versus Strategy_Details_Page, separates the two responses.
	 */
	void requestMacroDetails(final String DOC_ID) {
		params.setTimeout(590);
		params.add("TYPE=MACRO");
		params.add("DOC_ID=" + DOC_ID);
		params.put("REQUEST_FOR", "Macro_Details_Page");
		super.send(addMigrationFlag(params));
	}

	public void requestResearch(String RESEARCHID, String exchange, String disclaimeFlag) {
		params.setTimeout(590);
		params.add("TYPE=RESEARCH");
		params.add("RESEARCHID=" + RESEARCHID);
		params.put("EXCHANGE", exchange);
		params.put("REQUEST_FOR", "RESEARCH");
		params.put("DISCLAIMER", disclaimeFlag);
		params.put("ACCOUNTID", Accounts.getInstance(context).getCurrentAccountId());
		super.send(addMigrationFlag(params));
	}

	/**
	 * Identical to requestResearch except for the extra HOSTID entry.
	 */
	public void requestResearchWithHost(String RESEARCHID, String exchange, String disclaimeFlag, String hostid) {
		params.setTimeout(590);
		params.add("TYPE=RESEARCH");
		params.add("RESEARCHID=" + RESEARCHID);
		params.add("HOSTID=" + hostid);
		params.put("EXCHANGE", exchange);
		params.put("REQUEST_FOR", "RESEARCH");
		params.put("DISCLAIMER", disclaimeFlag);
		params.put("ACCOUNTID", Accounts.getInstance(context).getCurrentAccountId());
		super.send(addMigrationFlag(params));
	}

	/**
	 * The country argument is sent as EXCHANGE, while countryCode goes as COUNTRY.
	 */
	public void requestTalkListing(final String country, String category, String page, String stockCode,
			String disclaimerFlag, String countryCode) {
		params.setTimeout(590);
		params.add("TYPE=TALK_LISTING");
		params.add("CATEGORY=" + category);
		params.put("EXCHANGE", country);
		// STOCKCODE is added only for the Stock category, matched ignoring case: "stock" adds it,
		// while "Sector" or null does not. The null test runs first, so a null category cannot
		// throw here.
		if (category != null && !category.equalsIgnoreCase("") && category.equalsIgnoreCase("Stock")) {
			params.add("STOCKCODE=" + stockCode);
		}
		params.put("REQUEST_FOR", "TALK_LISTING");
		params.put("COUNTRY", countryCode);
		params.put("DISCLAIMER", disclaimerFlag);
		params.put("ACCOUNTID", Accounts.getInstance(context).getCurrentAccountId());
		super.send(addMigrationFlag(params));
	}

	public void requestModelPortfolio(String countryCode) {
		params.setTimeout(590);
		params.add("TYPE=MACRO_LIST");
		params.add("TILE_NAME=Model_Portfolio");
		params.add("COUNTRY=" + countryCode);
		params.put("REQUEST_FOR", "Model_Portfolio");
		super.send(addMigrationFlag(params));
	}

	/**
	 * Sends exactly the params of requestModelPortfolio apart from REQUEST_FOR
	 * Model_Portfolio_Trending, so only that tag separates the two responses.
	 */
	void requestModelPortfolioTrending(String countryCode) {
		params.setTimeout(590);
		params.add("TYPE=MACRO_LIST");
		params.add("TILE_NAME=Model_Portfolio");
		params.add("COUNTRY=" + countryCode);
		params.put("REQUEST_FOR", "Model_Portfolio_Trending");
		super.send(addMigrationFlag(params));
	}

	/**
	 * Same document and account entries as requestCount, but with TYPE=NEWSLETTER_COUNT and no
	 * category.
	 */
	public void requestNewsletterCount(final String DOC_ID) {
		params.setTimeout(590);
		params.add("TYPE=NEWSLETTER_COUNT");
		params.add("DOC_ID=" + DOC_ID);
		params.add("ACCOUNT=" + Accounts.getInstance(context).getCurrentAccountId());
		params.put("REQUEST_FOR", "NEWSLETTER_COUNT");
		super.send(addMigrationFlag(params));
	}

	void requestSectorReport(final String DOC_ID) {
		params.setTimeout(590);
		params.add("TYPE=SECTOR_REPORT");
		params.add("DOC_ID=" + DOC_ID);
		params.put("REQUEST_FOR", "Sector_Details_Page");
		super.send(addMigrationFlag(params));
	}

	/**
	 * The country goes under COUNTRY_NAME here, as in requestCnList, not under COUNTRY.
	 */
	public void requestSectorDetails(String countryCode) {
		params.setTimeout(590);
		params.add("TYPE=SECTOR_DETAILS");
		params.add("COUNTRY_NAME=" + countryCode);
		params.put("REQUEST_FOR", "STOCK_DETAILS");
		super.send(addMigrationFlag(params));
	}

	void requestCnReport(final String DOC_ID) {
		params.setTimeout(590);
		params.add("TYPE=CN_REPORT");
		params.add("DOC_ID=" + DOC_ID);
		params.put("REQUEST_FOR", "Stock_Details_Page");
		super.send(addMigrationFlag(params));
	}

	public void requestStrategy(String countryCode) {
		params.setTimeout(590);
		params.add("TYPE=MACRO_LIST");
		params.add("TILE_NAME=Strategy");
		params.add("COUNTRY=" + countryCode);
		params.put("REQUEST_FOR", "STRATEGY_DETAILS");
		super.send(addMigrationFlag(params));
	}

	void requestStrategyDetails(final String DOC_ID) {
		params.setTimeout(590);
		params.add("TYPE=MACRO");
		params.add("DOC_ID=" + DOC_ID);
		params.put("REQUEST_FOR", "Strategy_Details_Page");
		super.send(addMigrationFlag(params));
	}

	/**
	 * The country argument is sent as the EXCHANGE value.
	 */
	public void requestTrendCount(final String ARTICLEID, final String country) {
		params.setTimeout(590);
		params.add("TYPE=TREND_COUNT");
		params.add("ARTICLEID=" + ARTICLEID);
		params.put("EXCHANGE", country);
		params.put("REQUEST_FOR", "TREND_COUNT");
		super.send(addMigrationFlag(params));
	}

	public void requestCnList(String countryCode) {
		params.setTimeout(590);
		params.add("TYPE=CN_LIST");
		params.add("COUNTRY_NAME=" + countryCode);
		params.put("REQUEST_FOR", "TRENDS_COUNT_NEW");
		super.send(addMigrationFlag(params));
	}

	// Adds the IS_MIGRATED flag to the request parameters.
	public RequestParams addMigrationFlag(RequestParams requestParams) {
		// Returns the object it was given, which lets callers wrap params inline inside send(...).
		requestParams.put("IS_MIGRATED", AppFlags.flag.getValue());
		return requestParams;
	}
}
