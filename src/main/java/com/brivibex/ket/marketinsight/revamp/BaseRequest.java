package com.brivibex.ket.marketinsight.revamp;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.brivibex.app.AppVariables;
import com.brivibex.data.BrokerSession;

import app.request.RequestParams;

import config.AppConfig;

/**
 * Base for requests that start from the shared common params and are sent through RequestExecutor.
 */
public class BaseRequest {

    /** The request. */
    protected RequestParams request;
    protected Context context;

    /** The handler. */
    private Handler handler;

    /**
     * Instantiates a new base request.
     *
     * @param handler  the handler to handle the response.
     */
    public BaseRequest(final Handler handler, final Context context) {
        super();
        this.handler = handler;
        // context must be set before addCommonParams, which reads the app id and session through
        // it.
        this.context = context;
        request = new RequestParams();
        addCommonParams(request);
    }

    /**
     * Adds the common params.
     *
     * @param request the request params to fill
     * @return the request params
     */
    private RequestParams addCommonParams(RequestParams request) {
        request.put("ROUTER", AppConfig.router)
                .put("TIMEOUT",
                        Integer.toString(AppConfig.timeout - 5))
                .put("CLIENT_TYPE", AppConfig.clientType)
                .put("APP_ID", AppVariables.getInstance(context).getAppId())
                .put("OS_VERSION", Build.VERSION.SDK + "-" + Build.VERSION.RELEASE)
                .put("VERSION", AppConfig.version);
        // Read once at construction, so a session started later is not in this request.
        if (BrokerSession.getInstance(context).getSessionId() != null) {
            request.put("SESSION",
                    BrokerSession.getInstance(context).getSessionId());
        }
        return request;
    }

    /**
     * Used to send the request to be Executed
     *
     * @param request the request to be executed
     */
    protected void send(RequestParams request) {
        // A null handler or request drops the call without any error.
        if (handler != null && request != null) {
            /**
             * Executing request
             */
            RequestExecutor.getInstance(context).execute(request, handler);
        }
    }
}
