/*
 * Sends each RequestParams to the configured URL through RequestManager off the main thread, then
 * reports to a Handler from onPostExecute. All params share one callback, so the reply reflects
 * whatever the callback holds after the last request.
 */
package com.brivibex.connection;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.brivibex.app.AppVariables;

import java.util.Hashtable;

import log.Logger;
import app.net.RequestManager;
import app.request.RequestParams;

public class RequestTask extends AsyncTask<RequestParams, Void, Void> {

	private ConnectionCallback callback;
	private Handler handler;
	private int requestCode;
	Context context;
	private String url;
	
	/**
	 * This flag is static, so it applies to every task, and while it is true, requests take the
	 * plain URL path.
	 */
	public static boolean paused = false;
	
	public RequestTask(Handler handler, Context context) {
		this.handler = handler;
		this.requestCode = -1;
		this.context = context;
		this.callback = new ConnectionCallback();
	}
	
	@Override
	protected void onPreExecute() {
		
	}

	@Override
	protected Void doInBackground(RequestParams... params) {
		for (int i = 0; i < params.length; i++) {
			// The URL is forced to https when the task is not paused and the timeout value either
			// counts as secure or is 434 or 540. Otherwise the stored URL is used as it is.
			if (paused == false && (AppVariables.getInstance(context).isSecureCode(params[i].getTimeout()) || 
					(params[i].getTimeout() == 434 || params[i].getTimeout() == 540))) {
				
				//Invokes only one order request until the invoked flag is reset
				if(params[i].getTimeout() == 540){
					// The invoked flag lives in AppVariables and is shared, so a second 540
					// request ends the whole task before any later params are sent.
					if( AppVariables.getInstance(context).isOrderInvoked()){
						Logger.log("Order already invoked... So skip this request...");
						return null;
					}else{
						AppVariables.getInstance(context).setOrderInvoked(true);
					}
				}
				
				this.url = ConnectionSettings.getInstance(context).getUrl();
				if (!this.url.startsWith("https")) {
					if (url.startsWith("http"))
						this.url = url.substring(7, url.length());
					this.url = "https://" + this.url;
				}
				this.url =this.url + params[i].getSecCode();
			} else {
				this.url = ConnectionSettings.getInstance(context).getUrl() + params[i].getSecCode();
			}
			Logger.log("ParserInterface request " + params[i].toString());
			Logger.log("URL: " + url);
			RequestManager.getInstance().request(url, params[i].toString(), callback, this.requestCode);
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		int status = callback.getStatus();
		Message message = new Message();
		Object msgObj;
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
			msgObj = callback.getParser();
			message.obj = msgObj;
		}
		handler.sendMessage(message);
	}
}
