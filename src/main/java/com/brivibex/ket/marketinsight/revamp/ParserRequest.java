/*
 * Runnable that appends the request's security code to the configured base URL, sends the request
 * text through RequestManager with its own ConnectionCallback, then posts dispatchResult to the
 * handler to turn the callback's status into a Message. While the static disabled flag is false, a
 * timeout that AppVariables reports as a secure code, or equal to 434 or 540, forces the https
 * scheme. Timeout 540 is skipped entirely when the shared order-invoked flag is already set, and
 * sets that flag otherwise.
 */
package com.brivibex.ket.marketinsight.revamp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import log.Logger;

import com.brivibex.app.AppVariables;
import com.brivibex.connection.ConnectionCallback;
import com.brivibex.connection.ConnectionSettings;

import app.net.RequestManager;
import app.request.RequestParams;

import java.util.Hashtable;

public class ParserRequest implements Runnable
{
    Handler handler;
    Context context;
    RequestParams request;
    private ConnectionCallback connection;
    private int requestCode;
    private String url;
    /**
     * Shared by all instances; when true, every request keeps the base URL's scheme unchanged.
     */
    public static boolean disabled;

    ParserRequest(Context appContext, RequestParams requestParams, Handler handler)
    {
        this.context = appContext;
        this.request = requestParams;
        // Stays -1 and is passed unchanged to RequestManager on each call.
        this.requestCode = -1;
        this.handler = handler;
        this.connection = new ConnectionCallback();
    }

    public void run()
    {
        if (!disabled && (AppVariables.getInstance(this.context).isSecureCode(this.request.getTimeout()) || this.request.getTimeout() == 434 || this.request.getTimeout() == 540))
        {
            if (this.request.getTimeout() == 540)
            {
                if (AppVariables.getInstance(this.context).isOrderInvoked())
                {
                    Logger.log("Order already invoked... So skip this request...");
                    return;
                }
                AppVariables.getInstance(this.context).setOrderInvoked(true);
            }
            this.url = ConnectionSettings.getInstance(this.context).getUrl();
            if (!this.url.startsWith("https"))
            {
                if (this.url.startsWith("http"))
                {
                    this.url = this.url.substring(7, this.url.length());
                }
                this.url = "https://" + this.url;
            }
            this.url += this.request.getSecCode();
        }
        else
        {
            this.url = ConnectionSettings.getInstance(this.context).getUrl() + this.request.getSecCode();
        }
        Logger.log("ParserInterface request " + this.request.toString());
        Logger.log("URL: " + this.url);
        RequestManager.getInstance().request(this.url, this.request.toString(), this.connection, this.requestCode);
        // Runs on the handler's thread after the request call has returned.
        this.handler.post(() -> dispatchResult());
    }

    private void dispatchResult()
    {
        int responseStatus = this.connection.getStatus();
        Message msg = new Message();
        // Status 1 sends arg1 1 with the parser; any other non-zero status up to 599 sends an
        // empty message; 0 or above 599 sends the status with the error message and external
        // parser in a Hashtable.
        if (responseStatus != 0 && responseStatus <= 599)
        {
            if (responseStatus == 1)
            {
                msg.arg1 = 1;
                msg.obj = this.connection.getParser();
            }
        }
        else
        {
            msg.arg1 = responseStatus;
            Hashtable<String, Object> data = new Hashtable<>();
            data.put("errorMessage", this.connection.getErrorMessage());
            data.put("externalModParser", this.connection.getExternalParser());
            msg.obj = data;
        }
        this.handler.sendMessage(msg);
    }
}
