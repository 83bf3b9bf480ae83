/*
 * Builds a connect request from device, model, version, release mode, OS and app identity as raw
 * parameters, with an optional security code, and sends it through sendAsync.
 */
package app.request;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.brivibex.app.AppVariables;
import com.brivibex.connection.ConnectionSettings;

import config.AppConfig;

public class ConnectRequest extends BaseRequest{
	public ConnectRequest(Handler handler, Context context) {
		super(handler, context);
	}
	
	public void connect(){
		this.connectWithToken(null);
	}
	
	public void connectWithToken(String token){
		// The timeout is written first in the serialized request; since it is not 888, raw
		// parameters are joined with '|' inside angle brackets.
		this.params.setTimeout(800);
		this.params.add("SEC_CODES=?")
				   .add("DEVICE=" + AppConfig.device)
				   .add("MODEL=" + Build.MODEL)
				   .add("APP_VERSION=" + AppConfig.version)
				   .add("RELEASE_MODE=" + ConnectionSettings.getInstance(context).getReleaseMode())
				   .add("OS_VERSION=" + Build.VERSION.SDK + "-" + Build.VERSION.RELEASE)
				   .add("OS_TYPE=TOUCH");
		if(AppVariables.getInstance(context).getAppId() != null){
			this.params.add("APP_ID=" + AppVariables.getInstance(context).getAppId());
		}else{
			// Without a known app id, a literal "?" is sent in its place.
			this.params.add("APP_ID=?");
		}
		if(AppVariables.getInstance(context).getChannel() != null){
			this.params.add("CHANNEL=" + AppVariables.getInstance(context).getChannel());
		}
		
		this.params.put("ROUTER", AppConfig.router);
		
		// A null token leaves secCode at its empty default.
		if(token != null){
			this.params.setSecCode(token);
		}
		
		sendAsync(this.params);
	}
}
