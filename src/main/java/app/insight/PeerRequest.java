/*
 * Builds peer and watchlist requests on the inherited params and sends them through BaseRequest,
 * each with an IS_MIGRATED flag and a timeout of 590.
 */
package app.insight;

import android.content.Context;
import android.os.Handler;

import app.request.BaseRequest;
import app.request.RequestParams;
import app.ui.AppFlags;

public class PeerRequest extends BaseRequest {

	public PeerRequest(Handler handler, Context context) {
		super(handler, context);
	}

	public void requestPeers(String stockCode, String exchange) {
		params.setTimeout(590);
		params.add("TYPE=PEERS");
		params.add("STOCKCODE=" + stockCode);
		params.put("EXCHANGE",exchange);
		params.put("REQUEST_FOR", "PEERS");
		super.send(appendMigrationFlag(params));
	}

	public void requestWatchlist(String stockCode, String exchange) {
		params.setTimeout(590);
		params.add("TYPE=WATCHLIST");
		if (stockCode != null) {
			// growth, yield and value map to G, Y and V ignoring case; any other code passes
			// unchanged, and null is sent as "WATCHLISTTYPE=null".
			if (stockCode.equalsIgnoreCase("growth")) {
				stockCode = "G";
			} else if (stockCode.equalsIgnoreCase("yield")) {
				stockCode = "Y";
			} else if (stockCode.equalsIgnoreCase("value")) {
				stockCode = "V";
			}
		}

		params.add("WATCHLISTTYPE=" + stockCode);
		params.put("REQUEST_FOR", "WATCHLIST");
		params.put("EXCHANGE",exchange);
		super.send(appendMigrationFlag(params));
	}
	/**
	 * Adds the flag to the given params and returns that same object.
	 */
	public RequestParams appendMigrationFlag(RequestParams requestParams){
		requestParams.put("IS_MIGRATED", AppFlags.flag.getValue());
		return requestParams;
	}
}
