/*
 * Sends the one-factor login requests, a status query and a disclaimer answer, through the
 * inherited request handler; each method fills the inherited params with a TYPE entry, a
 * REQUEST_FOR tag and the migration flag, then sends them.
 */
package com.brivibex.ket.login;

import android.content.Context;
import android.os.Handler;

import app.request.RequestParams;

import app.ui.AppFlags;
import app.ui.BaseRequestHandler;

class OneFactorRequest extends BaseRequestHandler {

    OneFactorRequest(Handler messageHandler, Context context) {
        super(messageHandler, context);
    }

    void requestOneFactorStatus() {
        params.setTimeout(590);
        params.add("TYPE=GET_1FA");

        params.put("REQUEST_FOR", "GET_1FA");

        super.send(addMigrationParam(params));
    }

    void requestDisclaimer(String accept) {
        params.setTimeout(590);
        params.add("TYPE=INDICATE_DISCLAIMER");
        params.add("VALUE=1FA");
        params.add("ACCEPT=" + accept);

        params.put("REQUEST_FOR", "INDICATE_DISCLAIMER");

        super.send(addMigrationParam(params));
    }

    /**
     * The flag is read at each call, so every request carries its current value under IS_MIGRATED.
     */
    public RequestParams addMigrationParam(RequestParams params) {
        String value = AppFlags.flag.getValue();
        params.put("IS_MIGRATED", value);

        return params;
    }

}
