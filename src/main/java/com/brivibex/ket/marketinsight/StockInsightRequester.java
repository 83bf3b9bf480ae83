/*
 * Sends per-stock and per-document insight requests through the inherited params object. Each
 * method sets a 590 timeout, a TYPE with its keys and a REQUEST_FOR tag, then passes params
 * through addMigrationFlag to send. Stock views share TYPE=STOCK_VIEW and are told apart by FIELD,
 * while description requests put the document id into REQUEST_FOR.
 */
package com.brivibex.ket.marketinsight;

import android.content.Context;
import android.os.Handler;

import app.request.RequestParams;
import app.ui.AppFlags;
import app.ui.BaseRequestHandler;

public class StockInsightRequester extends BaseRequestHandler {

	public StockInsightRequester(Handler messageHandler, Context context) {
		super(messageHandler, context);
	}

	public void requestConsensus(final String STOCKCODE, final String exchange) {
		params.setTimeout(590);
		params.add("TYPE=STOCK_VIEW");
		params.add("FIELD=CONSENSUS");
		params.add("STOCKCODE=" + STOCKCODE);
		params.put("EXCHANGE", exchange);
		params.put("REQUEST_FOR", "CONSENSUS");
		// This class does not override send, so send(...) here and super.send(...) elsewhere reach
		// the same inherited method.
		send(addMigrationFlag(params));
	}

	void requestMacroDescription(final String DOC_ID) {
		params.setTimeout(590);
		params.add("TYPE=MACRO");
		params.add("DOC_ID=" + DOC_ID);
		// Appending the id keeps each document's tag distinct, e.g. DOC_ID "A1" gives
		// DESCRIPTIONA1, so replies for different documents can be told apart.
		params.put("REQUEST_FOR", "DESCRIPTION" + DOC_ID);
		super.send(addMigrationFlag(params));
	}

	public void requestPeers(final String STOCKCODE, final String exchange) {
		params.setTimeout(590);
		params.add("TYPE=STOCK_VIEW");
		params.add("FIELD=PEERS");
		params.add("STOCKCODE=" + STOCKCODE);
		params.put("EXCHANGE", exchange);
		params.put("REQUEST_FOR", "PEERS");
		send(addMigrationFlag(params));
	}

	public void requestRelatedResearch(String STOCK) {
		params.setTimeout(590);
		params.add("TYPE=RELATED_RESEARCH");
		params.add("STOCK=" + STOCK);
		params.put("REQUEST_FOR", "RELATED_RESEARCH");
		super.send(addMigrationFlag(params));
	}

	public void requestStockResearch(final String STOCKCODE, final String exchange) {
		params.setTimeout(590);
		params.add("TYPE=STOCK_VIEW");
		params.add("FIELD=RESEARCH");
		params.add("STOCKCODE=" + STOCKCODE);
		params.put("EXCHANGE", exchange);
		params.put("REQUEST_FOR", "RESEARCH");
		send(addMigrationFlag(params));
	}

	void requestSectorDescription(final String DOC_ID) {
		params.setTimeout(590);
		params.add("TYPE=SECTOR_REPORT");
		params.add("DOC_ID=" + DOC_ID);
		params.put("REQUEST_FOR", "DESCRIPTION" + DOC_ID);
		super.send(addMigrationFlag(params));
	}

	void requestCnDescription(final String DOC_ID) {
		params.setTimeout(590);
		params.add("TYPE=CN_REPORT");
		params.add("DOC_ID=" + DOC_ID);
		params.put("REQUEST_FOR", "DESCRIPTION" + DOC_ID);
		super.send(addMigrationFlag(params));
	}

	/**
	 * Sends the same params as requestMacroDescription.
	 */
	void requestMacroDescriptionById(final String DOC_ID) {
		params.setTimeout(590);
		params.add("TYPE=MACRO");
		params.add("DOC_ID=" + DOC_ID);
		params.put("REQUEST_FOR", "DESCRIPTION" + DOC_ID);
		super.send(addMigrationFlag(params));
	}

	// Adds the IS_MIGRATED flag to the request parameters.
	public RequestParams addMigrationFlag(RequestParams requestParams) {
		// Returns the same object, so the call can be nested inside send(...).
		requestParams.put("IS_MIGRATED", AppFlags.flag.getValue());
		return requestParams;
	}
}
