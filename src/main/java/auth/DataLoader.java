/*
 * Builds and sends authentication-related requests: each public method sets a timeout on the
 * inherited params object, appends positional entries with add, attaches named entries with put,
 * and passes the result through addMigratedFlag to send. Every request carries a REQUEST_FOR entry
 * naming its kind and an IS_MIGRATED entry. changePassword, deregister and login send nothing when
 * their required inputs are missing, while the other methods always send.
 */
package auth;

import android.content.Context;
import android.os.Handler;

import com.brivibex.data.Accounts;
import com.brivibex.ket.account.AccountDetails;

import app.request.RequestParams;

import java.util.Hashtable;

import app.ui.BaseRequestHandler;
import app.ui.AppFlags;

public class DataLoader extends BaseRequestHandler {

    public DataLoader(Handler handler, Context context) {
        super(handler, context);
    }

    public void changePassword(String username, String e2ECutOff, String e2ESid, String oldPassword, String newPassword, String e2ePwd, String udid, String udid2) {
        // Read before the null check, so the stored password-expired flag is fetched even when no
        // request goes out; it is sent as PWD_EXP.
        String response = AccountDetails.getInstance(context).getPasswordExpiredFlag();

        // Only these four are checked; e2ECutOff, e2ESid, udid and udid2 are concatenated as they
        // are, and Java turns a null into the text "null".
        if (username != null && oldPassword != null && newPassword != null && e2ePwd != null) {
            params.setTimeout(448);
            params.add("REQUESTTYPE=CHANGE_PASSWORD")
                    .add("USERNAME=" + username)
                    .add("OLDPASSWORD=" + oldPassword)
                    .add("NEWPASSWORD=" + newPassword)
                    .add("PWD_EXP=" + response)
                    .add("E2EPWD=" + e2ePwd)
                    .add("E2ECUTOFF=" + e2ECutOff)
                    .add("E2ESID=" + e2ESid)
                    .add("E2E=Y")
                    .add("pdata=" + udid)
                    .add("pdata2=" + udid2);

            params.put("REQUEST_FOR", "CHANGE_PASSWORD");
            send(addMigratedFlag(params));
        }

    }

    public void deregister(String deauthenticationToken) {
        // An empty token is treated like null, and nothing is sent.
        if (deauthenticationToken != null && !"".equals(deauthenticationToken)) {
            params.setTimeout(590);
            params.add("TYPE=DEREGISTER")
                    .add("TOKEN=" + deauthenticationToken);
            params.put("REQUEST_FOR", "DEREGISTER");
            send(addMigratedFlag(params));
        }
    }

    public void login(Hashtable user, String e2ePwd, String e2ECutOff,
                      String e2ESid, String pDataHash) {
        // The keys are the lowercase "username" and "password"; a value that is not a String
        // throws ClassCastException at the cast.
        String username = (String) user.get("username");
        String password = (String) user.get("password");
        if (username != null && password != null) {
            params.setTimeout(434);
            // Unlike the other requests, the username and password are positional values with no
            // KEY= prefix, so their order matters.
            params.add(username)
                    .add(password);

            // The E2E entries are appended only for a non-empty e2ePwd, after an empty placeholder
            // entry; pdata gets a trailing bar, so a hash "abc" is sent as "pdata=abc|".
            if (e2ePwd != null && !e2ePwd.equalsIgnoreCase("")) {
                params.add("").add("E2ECUTOFF=" + e2ECutOff).add("E2EPWD=" + e2ePwd)
                        .add("E2ESID=" + e2ESid).add("E2E=Y").add("pdata=" + pDataHash + "|");
            }
            params.put("RTYPE", "login")
                    .put("USER", username)
                    .put("REQUEST_FOR", "LOGIN")
                    .put("S_TYPE", "NA");

            send(addMigratedFlag(params));
        }
    }

    public void requestE2E() {
        params.setTimeout(590);
        params.add("TYPE=E2E");
        params.put("REQUEST_FOR", "E2E");
        send(addMigratedFlag(params));
    }

    public void loginWithTouchId(String customerID, String authenticationToken) {
        params.setTimeout(434);
        // Three empty positional entries keep TOKEN in the same slot position that login's
        // password-based layout uses after the username and password.
        params.add("")
                .add("")
                .add("")
                .add("TOKEN=" + authenticationToken)
                .put("IS_FINGERP", "true");
        params.put("RTYPE", "login")
                .put("USER", customerID)
                .put("S_TYPE", "Touch_id")
                .put("REQUEST_FOR", "LOGIN");

        send(addMigratedFlag(params));
    }

    public void fetchConfig() {
        params.setTimeout(590);
        params.add("TYPE=CONFIG");
        params.put("REQUEST_FOR", "CONFIG");
        params.put("REQUEST_TYPE", "TrendsConfig");
        send(addMigratedFlag(params));
    }

    public void register(Hashtable user) {
        // No null check here, so a missing key is sent as the text "null".
        String username = (String) user.get("ENCRYPTED_USERID");
        String password = (String) user.get("ENCRYPTED_PASSWORD");
        params.setTimeout(590);
        params.add("TYPE=REGISTER")
                .add("USER=" + username)
                .add("PWD=" + password)
                .add("S_TYPE=Touch_id");
        params.put("REQUEST_FOR", "REGISTER");
        send(addMigratedFlag(params));
    }

    public void registerWithPdata(Hashtable user, String udid) {
        String username = (String) user.get("ENCRYPTED_USERID");
        String password = (String) user.get("ENCRYPTED_PASSWORD");
        params.setTimeout(590);
        // Identical to register except for the trailing pdata entry.
        params.add("TYPE=REGISTER")
                .add("USER=" + username)
                .add("PWD=" + password)
                .add("S_TYPE=Touch_id")
                .add("pdata=" + udid);

        params.put("REQUEST_FOR", "REGISTER");
        send(addMigratedFlag(params));
    }

    public void updatePasswordFlag(String flag) {
        params.setTimeout(590);
        params.add("TYPE=UPDATE_PWD_FLAG");
        params.add("PWD_FLG=" + flag);
        params.put("REQUEST_FOR", "UPDATE_PWD_FLAG");
        // The account id is read at call time, so it reflects whichever account is current when
        // the request is built.
        params.put("ACCOUNTID", Accounts.getInstance(context).getCurrentAccountId());
        send(addMigratedFlag(params));
    }

    /**
     * Changes the given object in place and returns it, so it can wrap the argument to
     * send.
     */
    public RequestParams addMigratedFlag(RequestParams requestParams) {
        // The flag value is read on every call, so each request carries its value at the moment it
        // is sent.
        requestParams.put("IS_MIGRATED", AppFlags.flag.getValue());
        return requestParams;
    }

}
