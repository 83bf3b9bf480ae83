package symbols;

import android.content.Context;
import android.os.Handler;

import app.request.RequestParams;
import app.ui.AppFlags;
import app.ui.BaseRequestHandler;

import java.util.Hashtable;

/**
 * Symbol search: the symbols of one exchange whose code or name matches the typed text. Request
 * 372 (its reply 374 is a CSV table with the columns Symbol and Description, plus the exchange in
 * the EXC modifier).
 */
public class SymbolRequest extends BaseRequestHandler {

    public SymbolRequest(Handler handler, Context context) {
        super(handler, context);
    }

    /**
     * Reads "exchangeId" and "symbol" (the search text). Nothing is sent without a search text.
     */
    public void sendRequest(Hashtable<String, Object> request) {
        String exchangeId = (String) request.get("exchangeId");
        String symbol = (String) request.get("symbol");
        if (symbol == null) {
            return;
        }
        params.setTimeout(372);
        params.add("EXCHANGE=" + (exchangeId == null ? "" : exchangeId));
        params.add("SEARCH=" + symbol);
        params.put("REQUEST_FOR", "SYMBOL_SEARCH");
        sendAsync(addMigrationFlag(params));
    }

    public void send(Hashtable<String, Object> request) {
        sendRequest(request);
    }

    /**
     * The search of the autocomplete field: query in the given exchange.
     */
    public void execute(String query, String exchangeId) {
        Hashtable<String, Object> request = new Hashtable<>();
        if (exchangeId != null) {
            request.put("exchangeId", exchangeId);
        }
        if (query != null) {
            request.put("symbol", query);
        }
        sendRequest(request);
    }

    public RequestParams addMigrationFlag(RequestParams params) {
        params.put("IS_MIGRATED", AppFlags.flag.getValue());
        return params;
    }
}
