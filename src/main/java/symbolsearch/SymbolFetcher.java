/*
 * Starts asynchronous symbol requests for a query, one for each exchange. The responses go to the
 * passed handler, not to the returned list.
 */
package symbolsearch;

import android.content.Context;
import android.os.Handler;

import com.brivibex.ket.exchange.Exchange;
import symbols.SymbolEntry;
import symbols.SymbolRequest;

import java.util.ArrayList;

public class SymbolFetcher {
    ArrayList<SymbolEntry> results;
    private Context context;
    public SymbolFetcher(Context ctx) {
        this.context = ctx;
    }
    
    public ArrayList<SymbolEntry> fetch(String query, Handler requestHandler, String exchID) {
        results = new ArrayList<>();
        // For "RG" a request goes to each non-null exchange id except index 0. Any other code
        // sends one request for exchID itself.
        if (exchID.equalsIgnoreCase("RG")) {
            Exchange exchInst = Exchange.getInstance(context);
            String[] exchIds = exchInst.putMktInsightCountryNew();
            for (int i = 1; i < exchIds.length; i++) {
                if (exchIds[i] != null) {
                    new SymbolRequest(requestHandler, context).execute(query, exchIds[i]);
                }
            }

        } else {
            new SymbolRequest(requestHandler, context).execute(query, exchID);
        }
        // The returned list is new and stays empty here.
        return results;
    }
}
