/*
 * Runs a GET through RequestManager off the main thread and reports the result to a Handler. The
 * request fills this task's own ConnectionCallback during doInBackground, and onPostExecute then
 * reads the status.
 */
package com.brivibex.connection;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.brivibex.parser.responses.Response_Get;

import java.util.Hashtable;

import app.net.RequestManager;

/**
 * This class will be used to perform GET requests
 * in background thread. 
 */
public class GetRequestTask extends AsyncTask<String, Void, Void> {
	private ConnectionCallback callback;
	private Handler handler;
	private String url;
	
	public GetRequestTask(Handler handler) {
		this.handler = handler;
		this.callback = new ConnectionCallback();
	}
	
	@Override
	protected void onPreExecute() {
		
	}

	@Override
	protected Void doInBackground(String... params) {
		url = params[0];
		RequestManager.getInstance().prepareRequest(params[0], callback);
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		int status = callback.getStatus();
		Message message = new Message();
		Object msgObj;
		// A status of 0 or above 599 sends a table with the error message and modifier object,
		// with the status in arg1. Status 1 sends the body wrapped in Response_Get with the URL.
		// Any other status sends an empty message.
		if (status == 0 || status > 599) {// error
			message.arg1 = status;
			Hashtable<String, Object> resultData = new Hashtable<String, Object>();
			msgObj = resultData;
			resultData.put("errorMessage", callback.getErrorMessage());
			resultData.put("externalModParser", callback.getExternalParser());
			message.obj = msgObj;
		}
		else if (status == 1) {
			message.arg1 = 1;
			msgObj = new Response_Get(callback.getBody(), url);
			message.obj = msgObj;
		}
		handler.sendMessage(message);
	}
}
