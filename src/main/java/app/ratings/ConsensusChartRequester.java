package app.ratings;

import android.content.Context;
import android.os.Handler;

import app.request.BaseRequest;
import app.request.RequestParams;
import app.ui.AppFlags;

/**
 * Requests the two halves of a stock's consensus chart: the analysts' ratings over time and the
 * actual and target prices over time. Both go out as 590 requests and come back as 592 replies
 * tagged CONSENSUS_CHART_RATINGS and CONSENSUS_CHART_PRICES.
 */
public class ConsensusChartRequester extends BaseRequest {

	public ConsensusChartRequester(Handler handler, Context context) {
		super(handler, context);
	}

	public void requestRatingsChart(String stockCode, String exchange) {
		params.setTimeout(590);
		params.add("TYPE=CONSENSUS_CHART");
		params.add("FIELD=RATINGS");
		params.add("STOCKCODE=" + stockCode);
		params.put("EXCHANGE", exchange);
		params.put("REQUEST_FOR", "CONSENSUS_CHART_RATINGS");
		send(addMigrationFlag(params));
	}

	public void requestPricesChart(String stockCode, String exchange) {
		params.setTimeout(590);
		params.add("TYPE=CONSENSUS_CHART");
		params.add("FIELD=PRICES");
		params.add("STOCKCODE=" + stockCode);
		params.put("EXCHANGE", exchange);
		params.put("REQUEST_FOR", "CONSENSUS_CHART_PRICES");
		send(addMigrationFlag(params));
	}

	public RequestParams addMigrationFlag(RequestParams requestParams) {
		requestParams.put("IS_MIGRATED", AppFlags.flag.getValue());
		return requestParams;
	}
}
