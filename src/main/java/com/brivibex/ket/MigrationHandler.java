/*
 * Sends an asynchronous request through PlainRequest carrying the current AppFlags.flag value as
 * IS_MIGRATED and a timeout of 444. When an account id is given it adds it as ACCOUNTID, and
 * migrate sends the request without one.
 */
package com.brivibex.ket;

import android.content.Context;
import android.os.Handler;

import app.request.PlainRequest;
import app.ui.AppFlags;

public class MigrationHandler extends PlainRequest {

    public MigrationHandler(Handler handler, Context context) {
        super(handler, context);
    }

    public void migrate() {
        migrateWithKey(null);
    }

    public void migrateWithKey(String accountId) {
        params.setTimeout(444);
        if (accountId != null) {
            params.put("ACCOUNTID", accountId);
        }
        params.put("IS_MIGRATED",AppFlags.flag.getValue());
        sendAsync(params);
    }
}
