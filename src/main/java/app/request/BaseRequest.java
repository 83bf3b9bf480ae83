/*
 * Base for request builders: the constructor creates a RequestParams and fills it with fields
 * every request shares, subclasses add their own fields, and one of three send methods hands the
 * params and the stored handler to ConnectionManager.
 */
package app.request;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.brivibex.app.AppVariables;
import com.brivibex.connection.ConnectionManager;
import com.brivibex.data.BrokerSession;

import config.AppConfig;

public class BaseRequest {
	private Handler handler = null;
	protected Context context = null;
	protected RequestParams params = null;
	
	public BaseRequest(Handler handler, Context context){
		this.handler = handler;
		this.context = context;
		this.params = new RequestParams();
		// Runs after context is assigned, since the app id and session lookups below read it.
		this.addCommonParams(this.params);
	}
	
	private RequestParams addCommonParams(RequestParams params) {
		// TIMEOUT is sent as five less than the configured timeout, e.g. 30 gives "25".
		params.put("ROUTER", AppConfig.router)
			  .put("TIMEOUT", Integer.toString((AppConfig.timeout - 5)))
			  .put("CLIENT_TYPE", AppConfig.clientType)
			  .put("APP_ID", AppVariables.getInstance(context).getAppId())
			  .put("OS_VERSION", Build.VERSION.SDK + "-" + Build.VERSION.RELEASE)
			  .put("VERSION", AppConfig.version);
		
		// SESSION is added only when a session id exists; put would drop a null value anyway.
		if(BrokerSession.getInstance(context).getSessionId() != null){
			params.put("SESSION", BrokerSession.getInstance(context).getSessionId());
		}
		
		return params;
	}
	
	/**
	 * The three send methods differ only in which ConnectionManager method receives the params;
	 * each does nothing when handler or params is null.
	 */
	protected void send(RequestParams params) {
		if(handler != null && params != null){
			ConnectionManager.getInstance(context).sendRequest(params, handler);
		}
	}
	
	protected void sendAsync(RequestParams params) {
		if(handler != null && params != null){
			ConnectionManager.getInstance(context).sendLatest(params, handler);
		}
	}
	
	protected void sendRaw(RequestParams params) {
		if(handler != null && params != null){
			ConnectionManager.getInstance(context).streamRequest(params, handler);
		}
	}
}
