/*
 * Sends a request for outstanding positions for one account and exchange through the params and
 * sendAsync inherited from BaseRequestHandler. Each request is tagged OS_POSITIONS and carries a
 * guest marker for user type 1. A migration flag is added just before sending.
 */
package trading.positions;

import android.content.Context;
import android.os.Handler;

import com.brivibex.ket.account.AccountDetails;

import app.request.RequestParams;

import app.ui.AppFlags;
import app.ui.BaseRequestHandler;

import java.util.Hashtable;

public class PositionsRequest extends BaseRequestHandler {

    public PositionsRequest(Handler myHandler, Context panelContext) {
        super(myHandler, panelContext);
    }

    public void requestOutstanding(Hashtable addition) {

        String exchangeId = (String) addition.get("exchangeId");
        String accountId = (String) addition.get("ACCOUNT_ID");
        String accountTypePayout = (String) addition.get("PAY_TYPE");

        // Returns without sending when exchangeId or accountId is missing. PAY_TYPE is not
        // checked, so once both are present it must be non-null, because toUpperCase is called on
        // it.
        if (exchangeId != null) {
            if (accountId != null) {
                params.setTimeout(478);

                // add appends positional values in order: the account, then the type, exchange and
                // category pairs, so PAY_TYPE cash gives category=CASH. put sets keyed entries
                // separately.
                params.add(accountId);
                params.add("type=outstanding");
                params.add("exchange=" + exchangeId);
                params.add("category=" + accountTypePayout.toUpperCase());
                params.put("ACC_ID", accountId);
                params.put("REQUEST_FOR", "OS_POSITIONS");
                if (AccountDetails.getInstance(context).getUserType().equals("1")) {
                    params.put("USER_TYPE", "GUEST_USER");
                }
                sendAsync(addMigrationFlag(params));
            }
        }
    }

    /**
     * Changes param in place and returns it, so the call can wrap the argument to sendAsync; the
     * flag value is read from AppFlags.flag at call time.
     */
    public RequestParams addMigrationFlag(RequestParams param) {
        param.put("IS_MIGRATED", AppFlags.flag.getValue());
        return param;
    }
}
