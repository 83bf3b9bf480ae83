/*
 * Startup activity. It initialises crash reporting, the Twitter kit, Facebook and analytics, then
 * decides where the launch goes: to a push-notification target, straight to login for a logged-in
 * user with incoming app data, or through config and connectivity checks. The connectivity path
 * first requires the agreement (Eula, request 1), then calls initAppConfig, whose answer arrives
 * in handleResponse. An UPDATE_FLAG of 0 or a missing flag continues to login; any other value
 * shows an update dialog. The updateFlag field is shared by that dialog and by the base-class
 * alert callbacks, and it decides whether a positive press retries the network or opens the update
 * URL.
 */
package com.brivibex.ket.init;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.brivibex.app.AppVariables;
import com.brivibex.init.Config;
import com.brivibex.ket.R;
import com.brivibex.ket.account.AccountDetails;
import com.brivibex.ket.app.CheckAppService;
import com.brivibex.ket.app.LocalCache;
import com.brivibex.ket.ui.KETTextView;
import com.brivibex.parser.responses.ResponseParser;
import com.brivibex.parser.util.ExternalModifiers;
import com.brivibex.parser.util.StringUtils;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import io.fabric.sdk.android.Fabric;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

import app.MainApplication;
import app.ui.ActivityRouter;
import app.ui.SecureActivity;
import config.AppConfig;
import prefs.PreferenceStore;

public class SplashScreen extends SecureActivity{

	/**
	 * Static, set true in every onCreate, and passed as IS_APP_RUNNING when routing to login.
	 */
	public static boolean appRunning; 
	
	private ProgressBar progressBar;
	private PreferenceStore prefs;

	/**
	 * Counts network retries offered. Failures 1 and 2 show Retry/Exit, and the third shows only
	 * Exit.
	 */
	private int retryCount = 0;
	/**
	 * checkConnectivity resets this to 0 before its alerts, so onPositiveButton retries the
	 * network instead of opening the update URL.
	 */
	private int updateFlag = 0; // 0 - no update / not required. 1-normal update. 2- required update.
	private String updateUrl;
	private String sgxAppData;
	private boolean wasAppRunning;
	private ResponseParser startupResponse;
	private Dialog updateDialog;

	/**
	 * Shared by the single OK button and the two-button positive action.
	 */
	View.OnClickListener updateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			openUpdateUrl();
		}
	};
	
//Dialog for updates	
	private void showMessageDialog(String title , String header,String body,String positiveButtonText,final String negativeButtonText) {

		final Dialog dialog = new Dialog(this);
		// Kept in a field so openUpdateUrl can dismiss it.
		updateDialog = dialog;
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
	    // Inflate the dialog layout
	    View dialoLayout = (inflater != null) ? inflater.inflate(R.layout.invest_dialog_layout, null, false) : null;
	    
	    // Falls back to an inflater built from the base class's context.
	    if (dialoLayout == null) {
	       dialoLayout = (LayoutInflater.from(context)).inflate(R.layout.invest_dialog_layout, null, false);
	    }
	    
		dialog.setContentView(dialoLayout);
		// Not cancelable, so the user must press one of its buttons.
		dialog.setCancelable(false);

		// set a background
        Drawable d = new ColorDrawable(Color.TRANSPARENT);
        dialog.getWindow().setBackgroundDrawable(d);

		KETTextView titleView = (KETTextView) dialoLayout.findViewById(R.id.messageTitle);
		KETTextView messageTitleView = (KETTextView) dialoLayout.findViewById(R.id.messageTitle2);
		KETTextView msgbody = (KETTextView) dialoLayout.findViewById(R.id.msg);
		msgbody.setMovementMethod(new ScrollingMovementMethod());
		LinearLayout twoButtonRow = (LinearLayout)dialoLayout.findViewById(R.id.llbuttons2);
		Button okbutton = (Button) dialoLayout.findViewById(R.id.but);
		Button positiveButton = (Button) dialoLayout.findViewById(R.id.but3);
		Button negativeButton = (Button) dialoLayout.findViewById(R.id.but2);
		
		
		title = StringUtils.unescape(title);
		titleView.setText(title);

		// An empty header hides the second title line.
		if(!"".equals(header)) {
			messageTitleView.setVisibility(View.VISIBLE);
			header = StringUtils.unescape(header);
			messageTitleView.setText(header);
		} else {
			messageTitleView.setVisibility(View.GONE);
		}

		msgbody.setText(body);
		
		// A non-empty negative label selects the two-button row. Otherwise a single OK button
		// leads to the update URL.
		if(negativeButtonText !=null && !"".equals(negativeButtonText)){
			twoButtonRow.setVisibility(View.VISIBLE);
			okbutton.setVisibility(View.GONE);

			positiveButton.setText(positiveButtonText);
			positiveButton.setOnClickListener(updateClickListener);
			
			negativeButton.setText(negativeButtonText);
			
			negativeButton.setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if(dialog.isShowing()) {
								dialog.dismiss();
							}
							
							// The checks run in order. With updateFlag 2 and the label "Skip", the
							// first test matches and the next screen opens instead of finishing.
							if(updateFlag == 1 || (negativeButtonText.toLowerCase().contains("skip"))) {
								openNextScreen();
							} 
							else if(updateFlag == 2 || negativeButtonText.toLowerCase().contains("exit")) {
								finish();
							}
							
						}
					}
					);
		} else {
			twoButtonRow.setVisibility(View.GONE);
			okbutton.setVisibility(View.VISIBLE);

			okbutton.setText(positiveButtonText);
			okbutton.setOnClickListener(updateClickListener);
		}
		
		dialog.show();
	}
	
	/**
	 * Splits on commas and keeps only the first two parts. For "v2,notes" it returns "v2" plus a
	 * newline plus unescape("notes"). For ",notes" it returns unescape("notes"). Text without a
	 * comma is unescaped whole.
	 */
	private String formatReleaseNotes(String relnotes) {
		String releaseNotes = "";
		if(relnotes.contains(",")) {
			String [] valarr = StringUtils.split(relnotes, ',');
			if(!"".equals(valarr[0])) {
				return valarr[0]+"\n"+StringUtils.unescape(valarr[1]);
			}
			else {
				releaseNotes = valarr[1];
			}
		}else {
			releaseNotes = relnotes;
		}
		
		return StringUtils.unescape(releaseNotes);
	}
	
	private void openNextScreen() {
		// When shouldHideFingerprint is true, navigation stops and a device warning is shown.
		if(!shouldHideFingerprint()) {
			try {
				AppVariables appVar = AppVariables.getInstance(context);
				appVar.handlePlatformVars(this,startupResponse);

			} catch (Exception e) {
				// Failures in platform setup are only printed, and login still opens.
				e.printStackTrace();
			}

			Intent intent = new Intent (this, ActivityRouter.getActivityClass("LOGIN"));

			if(sgxAppData != null && !"".equals(sgxAppData)) {
				intent.putExtra("DATA_FROM_SGX_APP", sgxAppData);
				intent.putExtra("MENU_KEY", "TRADE");
			}
			// Login is started only when this is the task root. Otherwise the splash just finishes
			// and reveals the activity below it.
			if(isTaskRoot()){
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
			finish();
		}
		else {
			showCancelableNeutralAlert(AppConfig.dialogTitle, getResources().getString(R.string.check_device), "OK", false);
		}
	}

	private void startConfigOrInit() {
		// With an asset config, the Config activity runs first (request 111), and onActivityResult
		// then sets up the splash and checks connectivity.
		if(((MainApplication)getApplication()).hasAssetConfig()) {
			Intent intent = new Intent(this, Config.class);
			startActivityForResult(intent, 111);
		} else {
			initSplashState();
			AppConfig.showConfig = false;
			checkConnectivity();
		}
	}

	private boolean fromPushNotification = false;

	private void handlePushExtras(Bundle extras) {
		String menuKey = extras.getString("MENU_KEY");
		String msg_id = extras.getString("msg_id");
		// openScreenFromMenu handles only LAUNCH_APP, LOGIN and INBOX. Any other key, including
		// null, starts nothing.
		openScreenFromMenu(menuKey, msg_id);
	}

	private void initCrashReporting() {	 
		final String desc;
		final String title;
		// Build type 2 selects the _dev variants of both strings.
		title= getString(AppConfig.buildType == 2 ? R.string.publish_title_message_name_dev : R.string.publish_title_message_name);
		desc= getString(AppConfig.buildType == 2 ? R.string.publish_title_message_description_dev : R.string.publish_title_message_description);
		TwitterAuthConfig publishTitleMessageAttribution = new TwitterAuthConfig(title, desc);
		Crashlytics c= new Crashlytics ();
		TweetComposer t =new TweetComposer();
		Fabric.with(this, c, new TwitterCore(publishTitleMessageAttribution),t);


	}
	
	 private void initFacebook() {
			//init facebook
		 FacebookSdk.sdkInitialize(getApplicationContext());
			
	}

	private void openScreenFromMenu(String menuKey,String id) {

		if("LAUNCH_APP".equals(menuKey)) {
			startConfigOrInit();
		} else if("LOGIN".equals(menuKey)) {
			Intent intent = new Intent(this, ActivityRouter.getActivityClass(menuKey));
			intent.putExtra("IS_APP_RUNNING", appRunning);
			intent.putExtra("DATA_FROM_SGX_APP", sgxAppData);
			intent.putExtra("MENU_KEY", "TRADE");
			startActivity(intent);

			// Clears the whole task stack below, so Back from the new screen does not return into
			// old activities.
			finishAffinity();
			finish();
		} else if ("INBOX".equals(menuKey)) {
			Intent intent = new Intent(this, ActivityRouter.getActivityClass(menuKey));
			intent.putExtra("FROM_PUSHNOTIFICATION", true);
			intent.putExtra("MENU_KEY", menuKey);
			intent.putExtra("msg_id", id);
			intent.putExtra("IS_APP_RUNNING", wasAppRunning);
			startActivity(intent);

			finishAffinity();
			finish();

		}

	}

	private void checkConnectivity() {

		progressBar.setVisibility(View.VISIBLE);
		if(isNetworkConnected()) {
			// The agreement must be accepted before the server config is requested. Its result
			// returns with request code 1.
			if(!prefs.getBoolean(getString(R.string.usereulaprefkey))) {
				showEula();
			} else {
				initAppConfig(messageHandler, this);
			}
		} else {
			progressBar.setVisibility(View.INVISIBLE);
			String msg = getString(R.string.msg_no_network);
			updateFlag = 0;
			if(retryCount < 2) {
				retryCount++;
				// The Retry and Exit presses come back through onPositiveButton and
				// onNegativeButton.
				showCancelableConfirmAlert(getResources().getString(R.string.error_title), msg, getString(R.string.label_retry), "Exit" , false);
			} else {
				showCancelableNeutralAlert(getResources().getString(R.string.error_title), msg, "Exit" , false);
			}
		}
	}

	private void initSplashState() {
		// The title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		prefs= new PreferenceStore(this);
		progressBar= (ProgressBar) findViewById(R.id.splash_progress_bar);
		// Reset first, then marked only when stored indicator XML exists and time_stamp equals
		// today's date as "dd MM yyyy". Any other case leaves the marker empty.
		LocalCache.getInstance(context).put("INDICATOR_REFRESH", "");

		if(prefs.getString("STORE_INDICATOR_XML")!= null){
			String currentDate = new SimpleDateFormat("dd MM yyyy").format(new Date());
			String lastStoredDate = prefs.getString("time_stamp");
			if(lastStoredDate!=null && lastStoredDate.equals(currentDate)){
				
				// Indicator data was already stored today
				LocalCache.getInstance(context).put("INDICATOR_REFRESH", "INDICATOR_REFRESH");
			}
		}

	}

	private void openUpdateUrl () {
		if(updateUrl != null) {
			// The stored URL is URL-decoded before parsing and opened in a new task.
			Uri uri = Uri.parse(URLDecoder.decode(updateUrl));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		if(updateDialog != null && updateDialog.isShowing()) {
			updateDialog.dismiss();
		}
		// The splash finishes even when updateUrl is null.
		finish(); 
	}


	/*
	 *  Below functions are used to handle user events on 
	 *  messagedialog events.
	 */
	@Override
	protected void onNegativeButton() {
		// Only an optional update (flag 1) lets Exit or Skip continue. A required update or a
		// network alert finishes.
		if(updateFlag == 1) {
			openNextScreen(); 
		} else {
			finish();
		}
	}
	
	@Override
	protected void onPositiveButton() {
		// Flag 0 means the alert came from checkConnectivity, so Retry checks again.
		if(updateFlag == 0) {
			checkConnectivity();
		}else {
			openUpdateUrl();
		}
	}
	
	@Override
	protected void onNeutralButton() {
		finish();
	}


	private void showEula() {
		Intent intent = new Intent (this, Eula.class);
		startActivityForResult(intent, 1);
	}


	/*
	 *  Below functions handle the server response and errors.
	 */

	@Override
	protected void handleError(int errorCode, String errorMsg, ExternalModifiers externalModifiers) {
		showNeutralAlert(getResources().getString(R.string.error_title), errorMsg, "Exit");
	}

	@Override
	protected void handleResponse(ResponseParser parser) {
		if(parser == null) {
			return;
		}

		// Kept so openNextScreen can pass it to handlePlatformVars.
		startupResponse = parser;

		String updateFlagValue = (String)parser.getValue("UPDATE_FLAG");
		if(updateFlagValue == null || updateFlagValue.equals("0")) {
			openNextScreen();
		} else {
			updateUrl = (String)parser.getValue("URL");
			String title = (String)parser.getValue("DIALOG_TITLE");
			String header = (String)parser.getValue("UPDATE_TITLE");
			String buttontext = (String)parser.getValue("POSITIVE_BUTTON");
			String nextbuttontext = (String)parser.getValue("NEGATIVE_BUTTON");
			String relNotes = (String)parser.getValue("RELEASE_NOTES");
			if(relNotes != null && !"".equals(relNotes)) {
				relNotes = formatReleaseNotes(relNotes);
			} else {
				relNotes = "";
			}

			// Values other than "1" and "2" leave updateFlag unchanged, but the dialog is still
			// shown.
			if(updateFlagValue.equals("1")) {
				updateFlag = 1;
			} else if(updateFlagValue.equals("2"))
				updateFlag = 2;
			showMessageDialog(title, header,relNotes, buttontext, nextbuttontext);
		}
	}


	@Override

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is tested before requestCode. Results 1 and 2 are taken as Eula answers, and
		// only other results from request 111 reach the config branch.
		if(resultCode == 1) {
			initAppConfig(messageHandler, this);
		} else if(resultCode == 2) {
			finish();
			exitApplication();
		}else if(requestCode == 111) {
			@SuppressWarnings("unchecked")
			// Config sends its Properties (a Hashtable), not a HashMap.
			Properties props = data != null ? (Properties) data.getSerializableExtra("envprops") : null;
			// The Config path skipped initSplashState in startConfigOrInit, so the layout and
			// prefs are set here before checkConnectivity uses them.
			initSplashState();
			checkConnectivity();
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initCrashReporting();
		initFacebook();		
		
		enableAnalytics();
		appRunning = true;
		
		// A launch that brought an existing task forward finishes at once, leaving that task as it
		// was.
		if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0 ) {
			finish();
			return;
		}


		// Started from the recent apps list
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
			// Recents launches skip the service start and any push or app-data extras.
			startConfigOrInit();
			return;
		}
		
		startService(new Intent(getBaseContext(), CheckAppService.class));
					

		// Get activity start parameters


		Bundle extras = getIntent().getExtras();

		// Clear the start extras so they are handled only once
		getIntent().replaceExtras(new Bundle());

		if(extras != null) {
			// Missing app data becomes "", which the routing below treats as absent.
			sgxAppData = extras.getString("DATA_FROM_SGX_APP", "");
			wasAppRunning = extras.getBoolean("IS_APP_RUNNING");
			fromPushNotification = extras.getBoolean("FROM_PUSHNOTIFICATION");
		}

		if(fromPushNotification) {
			// A notification launch marks the user as logged out before routing to its target.
			AccountDetails.getInstance(context).setLoginStatus(false);
			handlePushExtras(extras);
		} else if(sgxAppData != null && !"".equals(sgxAppData) && appRunning && AccountDetails.getInstance(context).isUserLoggedIn()) {
			openScreenFromMenu("LOGIN", sgxAppData);
			getIntent().putExtras(new Bundle());
		} else {
			startConfigOrInit();
		}
	}

	@Override
	public boolean onKeyDown(int _keyCode, KeyEvent _keyEvent) {
		// Back shows the exit dialog instead of leaving. Other keys are reported as unhandled.
		if (_keyCode == KeyEvent.KEYCODE_BACK) {
			createExitDialog();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onAlwaysFinish() {
	}
}
