package ui;

import android.content.Context;
import android.os.Handler;

import app.request.BaseRequest;
import app.request.RequestParams;
import app.ui.AppFlags;

import java.util.Hashtable;

/**
 * Request for exchange pages.
 */
public class ExchangeRequest extends BaseRequest {

    public ExchangeRequest(Handler handler, Context activity) {
        super(handler, activity);
    }

    public void sendTopVolumeRequest(Hashtable<String, Object> updatedAttributes) {

        String exchangeName;
        String exchangeId;
        String countryCode;

        exchangeId = (String) updatedAttributes.get("exchangeId");
        exchangeName = (String) updatedAttributes.get("exchangeName");
        countryCode = (String) updatedAttributes.get("countryCode");

        // All three attributes are required, and nothing is sent if any is missing. Each value
        // must be a String, or the cast throws.
        if (exchangeId == null || exchangeName == null || countryCode == null) {
            return;
        }

        params.setTimeout(850);
        // The country code is added bare, without a key, ahead of type and exchange.
        params.add(countryCode).add("type=top_volume").add("exchange="+ exchangeId);

        // finally process the parameter list and send it
        sendAsync(addMigrationFlag(params));
    }

    /**
     * Same keys as sendTopVolumeRequest plus "gainerLosers", the list wanted: gainer_value,
     * loser_value, gainer_percent or loser_percent. Nothing is sent if any key is missing.
     */
    public void sendGainersLosersRequest(Hashtable<String, Object> updatedAttributes) {

        String exchangeId = (String) updatedAttributes.get("exchangeId");
        String exchangeName = (String) updatedAttributes.get("exchangeName");
        String countryCode = (String) updatedAttributes.get("countryCode");
        String listType = (String) updatedAttributes.get("gainerLosers");

        if (exchangeId == null || exchangeName == null || countryCode == null || listType == null) {
            return;
        }

        params.setTimeout(850);
        params.add(countryCode).add("type=gainers_losers").add("exchange=" + exchangeId).add("list=" + listType);
        params.put("REQUEST_FOR", "GAINERS_LOSERS");

        sendAsync(addMigrationFlag(params));
    }

    /**
     * The indices of the country in "countryCode"; nothing is sent without it.
     */
    public void sendMarketIndicesRequest(Hashtable<String, Object> updatedAttributes) {

        String countryCode = (String) updatedAttributes.get("countryCode");

        if (countryCode == null) {
            return;
        }

        params.setTimeout(850);
        params.add(countryCode).add("type=market_indices");
        params.put("REQUEST_FOR", "MARKET_INDICES");

        sendAsync(addMigrationFlag(params));
    }

    /**
     * Appends the migration flag to the parameters for the request.
     *
     * @param params list of parameters to append with a new flag value.
     * @return list of parameters to pass to the service call
     */

    public RequestParams addMigrationFlag(RequestParams params) {
        // Changes the given params object and returns that same object.
        params.put("IS_MIGRATED", AppFlags.flag.getValue());
        return params;
    }
}
