/*
 * Acts as the single shared entry point that starts network work for the UI layer, and each call
 * passes a Handler that receives the result message. Plain GETs and "latest" requests keep a
 * reference to their last task, and they cancel it while it is still running before starting the
 * next one. sendRequest starts an independent task every time. streamRequest hands the params to
 * the streaming connection.
 */
package com.brivibex.connection;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import app.net.RequestManager;
import app.request.RequestParams;

/**
 * Manager class for handling requests from
 * presentations layer. This class will
 * help in abstraction for handling Android's
 * AsyncTask class, simplifying the networking layer
 * by providing some wrapper functions.
 */
public class ConnectionManager {
	private static ConnectionManager instance;
	private GetRequestTask fetchTask;
	private RequestTask requestTask = null; 

	Context context;
	private ConnectionManager(Context context) {
		this.context = context;
	}
	
	/**
	 * The context from the first call is kept, and the contexts passed in later calls are ignored.
	 */
	public static ConnectionManager getInstance(Context context) {
		if (instance == null) {
			instance = new ConnectionManager(context); 
		}
		return instance;
	}
	
	public void getRequest(String url, Handler handler) {
		if (fetchTask != null && fetchTask.getStatus() == AsyncTask.Status.RUNNING) {
			fetchTask.cancel(true);
		}
		fetchTask = new GetRequestTask(handler);
		fetchTask.execute(url);
	}
	
	public void sendRequest(RequestParams params, Handler handler) {
		new RequestTask(handler, context).execute(params);
	}
	
	public void sendLatest(RequestParams params, Handler handler) {
		if (requestTask != null && requestTask.getStatus() == AsyncTask.Status.RUNNING) {
			requestTask.cancel(true);
		}
		requestTask = new RequestTask(handler, context);
		requestTask.execute(params);
	}
	
	public void streamRequest(RequestParams params, Handler handler) {
		ConnectionCallback callback = new ConnectionCallback(handler);
		// A newline is appended after the params text, and the host and port come from
		// ConnectionSettings.
		RequestManager.getInstance().startRequest(ConnectionSettings.getInstance(context).getStreamHost(), 
				params.toString() + "\n", callback, ConnectionSettings.getInstance(context).getStreamPort());
	}
}
