/*
 * Starts, resends and ends a streaming subscription: subscribe replaces the shared params with a
 * stream query and sends them raw, retry resends the same params, and the suspend request is built
 * as a literal string for RequestManager.
 */
package app.request;

import android.content.Context;
import android.os.Handler;

import com.brivibex.app.AppVariables;
import com.brivibex.data.BrokerSession;

import config.AppConfig;
import app.net.RequestManager;

public class StreamRequest extends BaseRequest{
	
	public StreamRequest(Handler handler, Context context) {
		super(handler, context);
	}
	
	public void subscribe(String type, String symbols) {
		String query = "";
		
		// clear also drops the common parameters set by the constructor, so the needed ones are
		// re-added below; prefix and secCode are kept.
		params.clear();
		params.setTimeout(410);
		
		query = "type=" + type + "&symbols=" + symbols + "&collect=false";
		
		params.add(query);
		
		params.put("BROKER_SESSION",BrokerSession.getInstance(context).getSessionId());
		params.put("DESTINATION", AppConfig.router);
		params.put("CLIENT_TYPE",AppConfig.clientType);
		params.put("APP_ID", AppVariables.getInstance(context).getAppId());
		params.put("stream","true");
		
		
		sendRaw(params);
	}
	
	/**
	 * Resends params as the last subscribe left them; before any subscribe they hold only the
	 * common parameters.
	 */
	public void retry(){
		sendRaw(params);
	}
	
	public void stopStream(){
		RequestManager.getInstance().close();
	}
	
	public void sendSuspendRequest(String type){
		String query = "";
		
		// Hand-built in the same shape RequestParams.toString gives for timeout 410, with an empty
		// symbols list and a trailing newline.
		query += "410 <";
		query += "type=" + type + "&symbols=&collect=false>##";
		
		query += "BROKER_SESSION=" + BrokerSession.getInstance(context).getSessionId();
		query += ",DESTINATION=" + AppConfig.router;
		query += ",stream=true";
		query += ",CLIENT_TYPE=" + AppConfig.clientType;
		query += ",APP_ID=" + AppVariables.getInstance(context).getAppId() +"##\n";
		
		RequestManager.getInstance().sendSuspendRequest(query);
	}
}
