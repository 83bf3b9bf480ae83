/*
 * Routes an incoming deep link or push notification to the right screen and finishes itself. A
 * data string containing either of two markers is treated as a trade link; otherwise the menu key,
 * push flag and message id are taken from the intent extras. If the app was already running, the
 * request goes to the login or target screen. Otherwise launchApp starts the launch screen with
 * the same details.
 */
package com.brivibex.ket;

import android.content.Intent;
import android.os.Bundle;

import app.ui.ActivityRouter;
import app.ui.SecureActivity;

import com.brivibex.ket.account.AccountDetails;
import com.brivibex.ket.init.SplashScreen;

public class PushHandlerActivity extends SecureActivity {
	
	String menuKey;
	String msgId;
	String dataFromSgxApp;
	boolean fromPush = false;
	/**
	 * Copied from SplashScreen.appRunning when this activity object is created; later changes
	 * there are not seen.
	 */
	boolean appRunning = SplashScreen.appRunning;
	
	private void startLoginActivity(){
		Intent i = new Intent(this, ActivityRouter.getActivityClass("LOGIN"));

		i.putExtra("MENU_KEY", menuKey);
		i.putExtra("DATA_FROM_SGX_APP", dataFromSgxApp);
		i.putExtra("IS_APP_RUNNING", appRunning);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}
	
	private void launchTargetActivity(){
		Intent intent;
		// INBOX opens its own screen; any other key, including TRADE or null, goes to the launch
		// screen, where setFlags replaces rather than adds flags.
		if("INBOX".equals(menuKey)){
			intent = new Intent(this, ActivityRouter.getActivityClass(menuKey));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}else{
			intent = new Intent(this, ActivityRouter.getActivityClass("LAUNCH_APP"));
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		}
		
		intent.putExtra("FROM_PUSHNOTIFICATION", fromPush);
		intent.putExtra("MENU_KEY", menuKey);
		if(msgId != null && !"".equals(msgId))
			intent.putExtra("msg_id", msgId);
		
		// For TRADE the data string is always passed, even when null or empty; for other keys it
		// is passed only when non-empty.
		if (!"TRADE".equals(menuKey)) {
			if (dataFromSgxApp != null && !"".equals(dataFromSgxApp)) {
				intent.putExtra("DATA_FROM_SGX_APP", dataFromSgxApp);
			}
		} else {
			intent.putExtra("DATA_FROM_SGX_APP", dataFromSgxApp);
		}
		
		intent.putExtra("IS_APP_RUNNING", appRunning);
		
		startActivity(intent);
		finish();
	}
	
	private void launchApp(boolean fromPushNotification){
		Intent intent = new Intent(this, ActivityRouter.getActivityClass("LAUNCH_APP"));
		intent.putExtra("FROM_PUSHNOTIFICATION", fromPushNotification);
		intent.putExtra("IS_APP_RUNNING", appRunning);
		intent.putExtra("MENU_KEY", menuKey);
		if(msgId != null && !"".equals(msgId))
			intent.putExtra("msg_id", msgId);
		
		if (!"TRADE".equals(menuKey)) {
			if (dataFromSgxApp != null && !"".equals(dataFromSgxApp)) {
				intent.putExtra("DATA_FROM_SGX_APP", dataFromSgxApp);
			}
		} else {
			intent.putExtra("DATA_FROM_SGX_APP", dataFromSgxApp);
		}
		
		// Adds NEW_TASK and REORDER_TO_FRONT, whereas launchTargetActivity uses CLEAR_TOP.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}
		
	private void handleIntent(Intent handleIntent) {
		dataFromSgxApp = handleIntent.getDataString();
		// A trade link while the app runs goes to login when no user is logged in, otherwise to
		// the target screen. When the app is not running, it falls through to launchApp with
		// fromPush still false.
		if (dataFromSgxApp != null && !"".equals(dataFromSgxApp)
				&& (dataFromSgxApp.contains("iPhoneMSFKETrade") || dataFromSgxApp.contains("sgxtrademobile"))) {
			menuKey = "TRADE";
			if (appRunning) {
				if (!AccountDetails.getInstance(context).isUserLoggedIn()) {
					startLoginActivity();
					return;
				} else {
					launchTargetActivity();
					return;
				}
			}

		} else {
			// extract extras from notifications
			Bundle extras = handleIntent.getExtras();
			// An intent with neither a matching link nor extras launches nothing, and onCreate has
			// already called finish.
			if (extras == null)
				return;
			// receiving notification
			menuKey = extras.getString("MENU_KEY");
			fromPush = extras.getBoolean("FROM_PUSHNOTIFICATION");
			msgId = extras.getString("msg_id");
			if (appRunning) {
				launchTargetActivity();
				return;
			}
		}
		launchApp(fromPush);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish only marks the activity to close, so the routing below still runs.
		finish();
		// An intent reopened from recent tasks starts the app plainly, so an old push or link is
		// not handled again.
		if((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0){
			launchApp(false);
		}else if (getIntent() != null) {
			handleIntent(getIntent());
			getIntent().replaceExtras(new Bundle());//so the push is not handled again
		} else {
			launchApp(false);
		}
	}
}
