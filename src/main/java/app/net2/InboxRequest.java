package app.net2;

import android.content.Context;
import android.os.Handler;

import com.brivibex.ket.account.AccountDetails;

import app.request.RequestParams;

import app.ui.BaseRequestHandler;
import app.ui.AppFlags;

/**
 * TYPE and REQUEST_FOR carry the same tag, added in two different ways.
 */
public class InboxRequest extends BaseRequestHandler {

    public InboxRequest(Handler handler, Context ctx) {
        super(handler, ctx);
    }

    public void fetchInboxCount() {
        String peopleId = AccountDetails.getInstance(context).getPeopleID();
        params.setTimeout(590);
        params.add("TYPE=INBOX_COUNT");
        params.add("USERID="+peopleId);
        params.put("REQUEST_FOR","INBOX_COUNT");
        send(addMigrationFlag(params));
    }

    public void fetchInboxMessages() {
        String peopleId = AccountDetails.getInstance(context).getPeopleID();
        params.setTimeout(590);
        params.add("TYPE=INBOX_MSG");
        params.add("USERID="+peopleId);
        params.put("REQUEST_FOR","INBOX_MSG");
        send(addMigrationFlag(params));
    }

    /**
     * A null msgId is concatenated as "MSG_ID=null".
     */
    public void markRead(String msgId) {
        String peopleId = AccountDetails.getInstance(context).getPeopleID();
        params.setTimeout(590);
        params.add("TYPE=MARK_READ");
        params.add("USERID="+peopleId);
        params.add("MSG_ID="+msgId);
        params.put("REQUEST_FOR","MARK_READ");
        send(addMigrationFlag(params));
    }
    /**
     * Sets IS_MIGRATED on the passed object itself and returns that same instance, so send() can
     * take it inline; the flag is read on every call.
     */
    public RequestParams addMigrationFlag(RequestParams requestParams) {
        requestParams.put("IS_MIGRATED", AppFlags.flag.getValue());
        return requestParams;
    }

}
