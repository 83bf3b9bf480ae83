/*
 * Runs requests on one shared pool of 20 threads, wrapping each request's params and handler in a
 * ParserRequest; getInstance keeps a single executor for the whole process.
 */
package com.brivibex.ket.marketinsight.revamp;

import android.content.Context;
import android.os.Handler;

import app.request.RequestParams;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestExecutor {

    // Shared pool so that each request does not leave a new idle thread behind
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(20);

    Context context;

    private static RequestExecutor instance;

    public RequestExecutor(Context context){
        this.context = context;

    }

    /**
     * Created on the first call; later calls return that instance and ignore the context they
     * pass.
     */
    public static RequestExecutor getInstance(Context context) {
        if(instance == null) {
            instance =  new RequestExecutor(context);
        }
        return instance;
    }

    /**
     * Returns at once; at most 20 requests run together and the rest wait in the pool's queue.
     */
    public void execute(RequestParams requestParams, Handler handler) {
        EXECUTOR.execute(new ParserRequest(context, requestParams, handler));
    }

}
