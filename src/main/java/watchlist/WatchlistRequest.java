/*
 * Builds and sends watchlist server requests through the inherited params and sendAsync: adding or
 * deleting a symbol, listing a watchlist's symbols, and listing watchlists for the default
 * account. Each method sets a timeout, a REQUEST_FOR tag and positional arguments, then stamps the
 * migration flag just before sending.
 */
package watchlist;

import android.content.Context;
import android.os.Handler;

import app.request.RequestParams;
import app.ui.AppFlags;
import app.ui.BaseRequestHandler;
import com.brivibex.data.Accounts;

import java.util.Hashtable;

public class WatchlistRequest extends BaseRequestHandler {
    public WatchlistRequest(Handler handler, Context context) {
        super(handler, context);
    }

    /**
     * Expects String values under watchListId, symbol and exchangeId; a missing key is not
     * rejected but becomes the text "null", e.g. "SYMBOL=null".
     */
    public void addSymbol(Hashtable requestpackage) {
        String watchlistId = (String) requestpackage.get("watchListId");
        String symbol = (String) requestpackage.get("symbol");
        String exchange = (String) requestpackage.get("exchangeId");
        params.setTimeout(416);
        params.put("REQUEST_FOR", "ADD_SYMBOL");
        // The operation word goes first, followed by the key=value arguments in this order.
        params.add("add").add("WATCHLISTID=" + watchlistId).add("SYMBOL=" + symbol).add("EXCH=" + exchange);
        sendAsync(addMigrationFlag(params));
    }

    public void deleteSymbol(Hashtable requestpackage) {
        String watchlistId = (String) requestpackage.get("watchListId");
        String symbol = (String) requestpackage.get("symbol");
        String exchange = (String) requestpackage.get("exchangeId");
        params.setTimeout(416);
        params.put("REQUEST_FOR", "DELETE_SYMBOL");
        params.add("delete").add("WATCHLISTID=" + watchlistId).add("SYMBOL=" + symbol).add("EXCH=" + exchange);
        sendAsync(addMigrationFlag(params));
    }

    public void requestGroupSymbols(Hashtable<String, Object> requestpackage) {
        String watchlistId = (String) requestpackage.get("watchListId");
        // Without a watchListId nothing is built or sent.
        if (watchlistId != null) {
            params.setTimeout(412);
            // The account id is read from the Accounts instance for this context at the moment of
            // the call.
            params.add("ACCOUNTID="+ Accounts.getInstance(context).getDefaultAccountID()).add("WATCHLISTID="+watchlistId);
            params.put("REQUEST_FOR", "GET_GROUP_SYMBOLS");
            sendAsync(addMigrationFlag(params));
        }
    }

    public void requestGroups() {
        params.setTimeout(404);
        params.add("ACCOUNTID="+ Accounts.getInstance(context).getDefaultAccountID());
        params.put("REQUEST_FOR", "GET_GROUPS");
        // super.sendAsync skips any sendAsync override a subclass might add.
        super.sendAsync(addMigrationFlag(params));
    }

    /**
     * Puts the current AppFlags value under IS_MIGRATED on each send and returns the same params
     * so it can feed straight into sendAsync.
     */
    public RequestParams addMigrationFlag(RequestParams params)
    {
        params.put("IS_MIGRATED", AppFlags.flag.getValue());
        return params;
    }
}
