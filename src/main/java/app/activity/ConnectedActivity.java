/*
 * Extends the base activity with network and session handling for screens that talk to the server.
 * Results from worker code arrive through messageHandler, which closes the progress dialog and
 * then sends each message to handleResponse, handleExternalMod or handleError according to arg1. A
 * connectivity receiver is registered in onResume and unregistered in onPause, and it reports
 * changes to handleNetworkState. The activity also listens to the alarm scheduler, where alarm 0
 * is the session timer: user interaction reschedules the timer while it is pending, and when it
 * rings, onSessionTimeout is called.
 */
package app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.brivibex.data.Accounts;
import com.brivibex.data.BrokerSession;
import com.brivibex.exception.MSFException;
import com.brivibex.parser.responses.ResponseParser;
import com.brivibex.parser.util.ExternalModifiers;

import alarm.AlarmListener;
import alarm.AlarmScheduler;
import app.MainApplication;
import log.Logger;
import config.AppConfig;

import java.util.Enumeration;
import java.util.Hashtable;

public abstract class ConnectedActivity extends BaseActivity 
implements AlarmListener {

	/**
	 * Counts the network as available whenever getActiveNetworkInfo is non-null, without checking
	 * its connection state.
	 */
	class ConnectivityReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {

			final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			boolean networkAvailable = true;
			if(connectivityManager.getActiveNetworkInfo() != null ) {		
				networkAvailable = true;
			} else{
				networkAvailable = false;
			}
			handleNetworkState(networkAvailable);
		}	
	}

	private MainApplication application;

	ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();

	/**
	 * Expects content shaped as <heading>, then ##, then the payload, then two trailing
	 * characters. For example, "<Notice>##abcde!!" gives heading "Notice" and payload "abcde".
	 * Returns true only for code 656, which tells the caller the response was consumed.
	 */
	private boolean handleExternalModResponse(ResponseParser ncParser) {
		if(ncParser.getResponseCode() == 656) {
			String content = ncParser.getStringResponse();
			String heading = content.substring(content.indexOf('<')+1,content.indexOf('>'));
			int position = content.indexOf("##");
			String externalModContent = content.substring(position+2,content.length()-2);
			ExternalModifiers externalModParser = new ExternalModifiers(externalModContent);
			handleExternalMod(heading,externalModParser);
			return true;
		}
		return false;
	}

	private void registerWithSessionManager() {
		AlarmScheduler.getInstance().setListener(this);
	}

	/**
	 * Build.VERSION.SDK is the API level as a string, so it is parsed before the comparison with
	 * ICE_CREAM_SANDWICH. The system setting checked is the developer option that destroys each
	 * activity as soon as it leaves the screen.
	 */
	public void checkAlwaysFinish() {
		int sdkVersion = Integer.valueOf(Build.VERSION.SDK);
		if (Settings.System.getInt(getContentResolver(),
				Settings.System.ALWAYS_FINISH_ACTIVITIES, 0) == 1 && sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			onAlwaysFinish();
		}
	}

	protected Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			// codes 1..599 carry a response; 0 and codes from 600 up are errors
			if (msg.arg1 != 0 && msg.arg1 <= 599)
			{
				// handle a valid response
				ResponseParser responseParser = getResponseParser(msg);
				if(responseParser == null) {
					return;
				}
				// Code 890 wraps several parsed responses in a Hashtable under "responses". If any
				// of them has code 656, external-mod handling replaces handleResponse for the
				// whole group. Hashtable enumeration order is unspecified, so when several entries
				// have code 656, which one is handled is not fixed.
				if(responseParser.getResponseCode() == 890) {
					Hashtable groupedResponse = (Hashtable) responseParser.getValue("responses");
					Enumeration enumKey = groupedResponse.keys();
					ResponseParser ncParser;
					while (enumKey.hasMoreElements()) {
						Object current = enumKey.nextElement();
						ncParser = (ResponseParser) groupedResponse.get(current);
						if(handleExternalModResponse(ncParser)) {
							return;
						}
					}
				}
				handleResponse(getResponseParser(msg));
			}
			else {
				// In this branch msg.obj must be a Hashtable holding the keys "errorMessage" and
				// "externalModParser". Code 656 goes to handleExternalMod and every other code
				// goes to handleError.
				String errorMessage = getErrorMessage(msg);
				ExternalModifiers externalModParser = getExternalModParser(msg);
				if(msg.arg1 == 656) {
					handleExternalMod(errorMessage,externalModParser);
				}
				else {
					handleError(msg.arg1, errorMessage, externalModParser);
				}
			}
		}
	};

	/**
	 * By default this shows the message in an error dialog and ignores errorCode and modifiers.
	 */
	protected void handleError(int errorCode,String message,ExternalModifiers modifiers){
		showErrorDialog("Error",message);
	}

	protected abstract void handleExternalMod(String message,ExternalModifiers modifiers);

	protected abstract void handleResponse(ResponseParser resp);

	/**
	 * Cancels alarm 0 first. System.exit then ends the whole process, so no further lifecycle
	 * callbacks run.
	 */
	protected void exitApplication() {
		stopSessionTimer();
		System.exit(0);
	}

	protected String getErrorMessage(Message msg){
		Hashtable errorHash = (Hashtable)msg.obj;
		return (String)errorHash.get("errorMessage");
	}
	
	protected ExternalModifiers getExternalModParser(Message msg){
		Hashtable externalModHash = (Hashtable)msg.obj;
		return (ExternalModifiers)externalModHash.get("externalModParser");
	}
	
	protected ResponseParser getResponseParser(Message msg){
		return (ResponseParser)msg.obj;
	}

	protected abstract void onSessionTimeout();

	/**
	 * Unlike the receiver, this also requires the active network to be connected or connecting.
	 */
	protected boolean isNetworkConnected()
	{
		final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);


		if(connectivityManager.getActiveNetworkInfo() != null )
			return connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
		else
			return false;
	}


	/**
	 * Discards the account and broker session singletons. The streaming handler calls this on a
	 * 656 error.
	 */
	protected void clearSessionData() {
		Accounts.getInstance(context).kill();
		BrokerSession.getInstance(context).kill();

	}

	protected void handleNetworkState(boolean available)
	{
		String message = available?"Inside Network Available":"Inside Network Unavailable";
		Logger.log(message);
	}

	public void onConnectionChanged(boolean connectionState) {}

	public void onAlwaysFinish() {}

	// alarm id 0 is the session timer
	protected void startSessionTimer() {
		// Registers alarm 0 and then schedules it. An MSFException from either call is silently
		// ignored.
		try {
			AlarmScheduler.getInstance().register(0, AppConfig.sessionTimeout);
			AlarmScheduler.getInstance().schedule(0);
		} catch (MSFException e) { }
	}

	protected void stopSessionTimer() {
		AlarmScheduler.getInstance().unregister(0);
	}

	@Override
	public void onAlarmRing(int alarmId) {
		Logger.log("onAlarmRing " +" : "+alarmId);
		// Only alarm 0 is handled: the scheduler is reset and then onSessionTimeout runs. Other
		// ids are ignored.
		switch(alarmId) {
		case 0:
			AlarmScheduler.getInstance().reset();
			onSessionTimeout();
			break;
		}
	}

	/**
	 * On return from another activity, this activity registers again as the scheduler listener and
	 * as the application's current activity.
	 */
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {	 
		registerWithSessionManager();
		application.setAttribute("currentActivity", this);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerWithSessionManager();
		application = (MainApplication) getApplicationContext();
		application.setAttribute("currentActivity", this);
	}

	protected void onPause() {
		super.onPause();
		// Pairs with the registerReceiver in onResume. Unregistering a receiver that is not
		// registered throws IllegalArgumentException, so the two calls must stay paired.
		unregisterReceiver(connectivityReceiver);
	}

	protected void onResume() {
		super.onResume();
		if(!AppConfig.alwaysFinishChecked) {
			checkAlwaysFinish();
		}
		// Treats resuming as user activity, so a pending session countdown restarts.
		onUserInteraction();
		registerReceiver(connectivityReceiver,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * The framework calls this on key, touch and trackball events. It only extends a session timer
	 * that is already pending, so interaction never starts one, and each call resets the countdown
	 * to the full AppConfig.sessionTimeout.
	 */
	public void onUserInteraction() {
		if(!AlarmScheduler.getInstance().isAlarmPending(0)) {
			return;
		}
		try {
			AlarmScheduler.getInstance().updateInterval(0,AppConfig.sessionTimeout);
			AlarmScheduler.getInstance().schedule(0);
		} catch (MSFException e) {
			e.printStackTrace();
		}
	}
}
