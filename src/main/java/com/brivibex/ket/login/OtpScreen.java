/*
 * Collects a secure PIN from a custom keypad, sends it to the server, and routes the user onward
 * when it is accepted. onCreate reads the intent extras before building the views, so username and
 * the routing fields are set before any request is made. The keypad listener calls
 * submitSecurePin; a 588 reply passes through handleOtpResponse and handleVerificationStatus. On
 * SUCCESS, proceedAfterVerify re-registers with stored credentials or opens the fingerprint or
 * home screen. A 592 reply saves the returned token, and errors are shown inside the PIN field
 * itself.
 */
package com.brivibex.ket.login;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import auth.DataLoader;
import auth.OtpRequest;
import log.Logger;

import com.brivibex.data.BrokerSession;
import com.brivibex.ket.MigrationHandler;
import com.brivibex.ket.R;
import com.brivibex.ket.account.AccountDetails;
import com.brivibex.ket.fingerprintlogin.AuthenticationSuccessScreen;
import com.brivibex.ket.fingerprintlogin.FingerprintAuthScreen;
import com.brivibex.ket.ui.KETCustomKeypad;
import com.brivibex.ket.ui.KETTextView;
import com.brivibex.parser.responses.ResponseParser;
import com.brivibex.parser.util.ExternalModifiers;

import java.util.HashMap;

import app.callback.ExpandStateListener;
import app.ui.ActivityRouter;
import app.ui.BaseMenuActivity;
import app.ui.TransitionHelper;
import app.util2.KeyboardUtils;

public class OtpScreen extends BaseMenuActivity implements View.OnClickListener {
	private KETTextView hintText;
	private ImageView statusIcon;
	private EditText pinEditText;
	private ImageButton helpButton;
	private KETCustomKeypad keypad;
	private boolean firstTime;
	private HashMap touchIdData;
	private String username;
	/**
	 * Set when the no-fingerprint dialog is shown; onDismissed then opens home once.
	 */
	private boolean homeRedirectPending;

	private String sgxAppData;
	private String menuKey;
	
	private String destinationClass;
	private String category;
	private String selectedCountry;
	private String symbol;
	private String description;
	private String articleId;
	private String onClickAction;
	private boolean fromLandingScreen;

	/**
	 * 1 only after a SUCCESS state, otherwise 0; onNeutralButton continues only when it is 1.
	 */
	private int verificationResult = 0;

	private boolean isLinkFromInbox = false;
	/**
	 * Starts as "" but readIntentExtras can replace it with null for an inbox link without
	 * DEEP_LINK_DATA.
	 */
	private String deepLinkData = "";
	
	/**
	 * An empty token turns the field and icon into an error state instead of sending a request;
	 * any other token is submitted as is.
	 */
	private void initKeypadListener() {
		keypad.setInitiateRequestListener(new ExpandStateListener() {
			
			@Override
			public void onExpandStateChanged(String token, boolean isAutoLogin) {
				if (token == null || "".equals(token) || token.length() < 1) {
					pinEditText.setHint("Secure Pin cannot be empty");
					pinEditText.setHintTextColor(getResources().getColor(R.color.error_light));
					pinEditText.setBackgroundColor(getResources().getColor(R.color.error_dark));
					statusIcon.setBackgroundColor(getResources().getColor(R.color.error_dark));
					statusIcon.setImageResource(R.drawable.error_icon_small);
					return;
				}

				submitSecurePin(token);
            }
        });
	}
	
	/**
	 * The state is compared with SUCCESS ignoring case; any other state shows status as the alert
	 * text.
	 */
	private void handleVerificationStatus(String state, String status) {
        if (state.equalsIgnoreCase("SUCCESS")) {

			verificationResult = 1;
			proceedAfterVerify();
		} else {
			verificationResult = 0;
			// verificationResult is 0 here, so onNeutralButton does not move on.
			showCancelableNeutralAlert(getResources().getString(R.string.alert_dialog_one_fa_default_title), status, "Ok", false);
        }
	}

	/**
	 * Only a non-empty first HEADERS entry sets the fingerprint flag, saves the token and opens
	 * the success screen; otherwise nothing visible happens.
	 */
	private void handleAuthTokenResponse(ResponseParser responseParser){
		String[] encryptedAuthToken = (String[]) responseParser.getValue("HEADERS");
		String authToken = encryptedAuthToken != null ? encryptedAuthToken[0] : null;

		if(authToken != null && !"".equals(authToken)) {

			Logger.log("Auth Token received");
			AccountDetails.getInstance(context).setFingerprintActivatedFlag(true);
			AccountDetails.getInstance(context).saveAuthToken(authToken);
			startActivityWithTransition(AuthenticationSuccessScreen.class);
		}
	}

	/**
	 * With a "|" in FULL_MESSAGE the separate STATUS and MESSAGE values are used; without it the
	 * whole text is the state, so a FULL_MESSAGE of "SUCCESS" counts as success with empty text. A
	 * null FULL_MESSAGE does nothing.
	 */
	private void handleOtpResponse(ResponseParser responseParser){

		String status = (String) responseParser.getValue("STATUS");
		String message = (String) responseParser.getValue("MESSAGE");
		String concatMessage = (String) responseParser.getValue("FULL_MESSAGE");

		if (concatMessage != null) {
			if(concatMessage.contains("|")) {
				handleVerificationStatus(status, message);
			} else {
				handleVerificationStatus(concatMessage, "");
			}
		}
	}

	/**
	 * Example: firstTime true with fingerprint shown, hardware present, permission granted and a
	 * finger enrolled opens FingerprintAuthScreen. firstTime true with no finger enrolled shows
	 * the blocking dialog and defers home. Every other case opens home.
	 */
	private void proceedAfterVerify() {
		if (touchIdData != null && !touchIdData.isEmpty()) {
			loginWithStoredCredentials();
		} else {
			Class nextActivity;
			if (!shouldHideFingerprint() && isFingerprintHardwareAvailable() && canUseFingerprintPermission() && hasEnrolledFingerprints() && firstTime) {
				nextActivity = FingerprintAuthScreen.class;
			} else {
				if(!hasEnrolledFingerprints() && firstTime) {
					homeRedirectPending = true;
					savePrefVersion();
					showBlockingErrorDialog(getString(R.string.alert_dialog_one_fa_default_title), getString(R.string.no_fingerprint_hardware_message));
					return;
				}
				nextActivity = ActivityRouter.getActivityClass("HOME");
			}
			startActivityWithTransition(nextActivity);

			TransitionHelper.overrideTransition(this, R.anim.splashfadein, 0);
		}
	}
	
	/**
	 * A missing username extra falls back to the session username, which
	 * startActivityWithTransition forwards.
	 */
	private void readIntentExtras() {
		Bundle data = getIntent().getExtras();
		if(data != null) {
			touchIdData = (HashMap) data.getSerializable("TOUCH_ID_DATA");
			isLinkFromInbox = data.getBoolean("IS_LINK_FROM_INBOX");
			firstTime = data.getBoolean("IS_FIRST_TIME");
			username = data.getString("username", BrokerSession.getInstance(context).getUsername());
			sgxAppData = data.getString("DATA_FROM_SGX_APP", "");
			menuKey = data.getString("MENU_KEY");
			if(sgxAppData == null || "".equals(sgxAppData)){
				// Read the extras of a link opened from the inbox
				if(isLinkFromInbox) {
					menuKey = data.getString("MENU_KEY");
					destinationClass = data.getString("DESTINATION_CLASS");
					category = data.getString("category");
					selectedCountry = data.getString("selected_country");
					symbol = data.getString("symbol");
					description = data.getString("description");
					articleId = data.getString("article_id");
					onClickAction = data.getString("on_click");
					fromLandingScreen = data.getBoolean("from_landing_screen");
					deepLinkData = data.getString("DEEP_LINK_DATA");
				}
			}
		}
	}

	/**
	 * Given to MigrationHandler in logout; any message sets result 160 and closes the screen.
	 */
	private Handler logoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setResult(160);
			finish();
		}
	};

	/**
	 * Called directly when logout is confirmed; login status is cleared before migration starts.
	 */
	private void logout() {
		showProgressDialog("Logging out...", true);
		AccountDetails.getInstance(context).setLoginStatus(false);
		MigrationHandler migrationHandler = new MigrationHandler(logoutHandler, context);
		migrationHandler.migrate();
	}

	/**
	 * encryptedParams is passed to register after putEncryptedCredentials; the reply arrives as a
	 * 592 and goes to handleAuthTokenResponse.
	 */
	private void loginWithStoredCredentials() {
		username = (String)touchIdData.get("username");
		String password = (String)touchIdData.get("password");
		putEncryptedCredentials(username, password);
		showProgressDialog("Loading...", false);
		DataLoader dl = new DataLoader(messageHandler, context);
		dl.register(encryptedParams);
	}

	/**
	 * The field is cleared as soon as the request is sent, so the PIN does not stay in the view
	 * while waiting.
	 */
	private void submitSecurePin(String secure2FAPin){
		showProgressDialog("Loading...", true);
		OtpRequest submitSecurePin = new OtpRequest(messageHandler, context);
		submitSecurePin.requestOtp(secure2FAPin);
		pinEditText.getText().clear();
	}
	
	private void showSecurePinHint() {
		Drawable drawable = ContextCompat.getDrawable(context, R.drawable.fp_icon_small);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		SpannableString spannableString = new SpannableString("Press and hold " + " " + " to generate\nyour Secure Pin. Please key in\nhere:");
		// The icon replaces the space right after "Press and hold "
		ImageSpan imageSpan = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM);
		// "Press and hold " is 15 characters, so the span covers only index 15; the leading space
		// of " to generate" remains as a gap after the icon.
		spannableString.setSpan(imageSpan, 15, 16, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		hintText.setText(spannableString);
	}
	
	/**
	 * The custom title feature has to be requested before setContentView, and its layout set after
	 * it.
	 */
	private void initViews() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.screen_login_toke);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);

		KETTextView tv = (KETTextView)findViewById(R.id.header_text);
		tv.setText(R.string.otp);
		
		pinEditText = (EditText)findViewById(R.id.ketKeypadInputField);
		pinEditText.setTypeface(loadTypeface(getString(R.string.kettypeface_circularstd_book)));

		// The custom keypad is used instead of the soft keyboard
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// setShowSoftInputOnFocus exists only from API 21; hideSoftInput and
			// SOFT_INPUT_STATE_HIDDEN below keep the keyboard down on all versions.
			pinEditText.setShowSoftInputOnFocus(false);
		}
		KeyboardUtils.hideSoftInput(this, pinEditText);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		statusIcon = (ImageView)findViewById(R.id.ketKBHideKeypadIcon);
		hintText = (KETTextView) findViewById(R.id.token_hint_text);
		keypad = (KETCustomKeypad) findViewById(R.id.keypad);
		TextView charLimitText = (KETTextView)findViewById(R.id.pin_strength);
		helpButton = (ImageButton) findViewById(R.id.help_button);
		helpButton.setVisibility(View.VISIBLE);
		helpButton.setOnClickListener(this);
		
		// Text sizes are reduced only on low-density screens.
		if(isLowDensity()) {
			hintText.setTextSize(12);
			pinEditText.setTextSize(12);
			charLimitText.setTextSize(10);
		}
		
		showSecurePinHint();
		// The listener is attached after the keypad view has been found.
		initKeypadListener();



	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Clearing on pause keeps a typed PIN from remaining in the field while the screen is in
		// the background.
		pinEditText.getText().clear();
	}


	@Override
	protected void onDismissed() {
		// The flag is cleared before launching, so a second dismissal does not open home again.
		if (homeRedirectPending) {
			homeRedirectPending = false;
			startActivityWithTransition(ActivityRouter.getActivityClass("HOME"));
			TransitionHelper.overrideTransition(this, R.anim.splashfadein, 0);
		}
	}

	@Override
	protected void onNeutralButton() {
		// Lets a button press after a successful verification continue; after a failure nothing
		// happens.
		if (verificationResult == 1)
			proceedAfterVerify();
	}

	/**
	 * Like the disclaimer screen's routing, but username is also forwarded. For an inbox link with
	 * menu key MKTTALK, Stock or Research categories carry symbol and description, and others
	 * carry from_landing_screen and on_click. isLinkFromInbox is cleared so the link is forwarded
	 * at most once, and this screen finishes.
	 */
	@Override
	protected void startActivityWithTransition(Class activity) {
		Intent intent = new Intent(this, activity);
		intent.putExtra("SOURCE_SCREEN", "LOGIN");
		intent.putExtra("username", username);
		intent.putExtra("IS_FIRST_TIME", firstTime);
		if(sgxAppData != null && !"".equals(sgxAppData)){

			// Launching from SGX app.
			intent.putExtra("DATA_FROM_SGX_APP", sgxAppData);
			intent.putExtra("MENU_KEY", menuKey);
		}
		if(isLinkFromInbox){
			intent.putExtra("IS_LINK_FROM_INBOX", true);
			intent.putExtra("MENU_KEY", menuKey);

			intent.putExtra("DEEP_LINK_DATA", deepLinkData);
			if("MKTTALK".equals(menuKey)){

				// Redirect from MKTTALK.
				if("Stock".equalsIgnoreCase(category) || "Research".equalsIgnoreCase(category)){
					intent.putExtra("symbol", symbol);
					intent.putExtra("description", description);
				}else{
					intent.putExtra("from_landing_screen", fromLandingScreen);
					intent.putExtra("on_click", onClickAction);
				}
				intent.putExtra("DESTINATION_CLASS", destinationClass);
				intent.putExtra("article_id", articleId);
				intent.putExtra("category", category);
				intent.putExtra("selected_country", selectedCountry);
			}else{
				intent.putExtra("DESTINATION_CLASS", menuKey);
			}
			isLinkFromInbox = false;
		}
		startActivity(intent);
		finish();
		TransitionHelper.overrideTransition(this, R.anim.splashfadein, 0);
	}
	
	/**
	 * Every error is shown the same way: the field is emptied so the message appears as its hint
	 * in error colours. The code and modifier are not used.
	 */
	@Override
	protected void handleError(int errorCode, String message,
			ExternalModifiers modifier) {
		pinEditText.getText().clear();
		pinEditText.setHint(message);
		pinEditText.setHintTextColor(getResources().getColor(R.color.error_light));
		pinEditText.setBackgroundColor(getResources().getColor(R.color.error_dark));
		statusIcon.setBackgroundColor(getResources().getColor(R.color.error_dark));
		statusIcon.setImageResource(R.drawable.error_icon_small);
	}
	
	@Override
	protected void handleResponse(ResponseParser responseParser) {
		super.handleResponse(responseParser);
		
		if (responseParser == null) {
			return;
		}

		// 588 is the PIN verification reply and 592 carries the fingerprint auth token.
		if(responseParser.getResponseCode() == 588) {
			handleOtpResponse(responseParser);
		} else if (592 == responseParser.getResponseCode()) {
			handleAuthTokenResponse(responseParser);
		}
	}
	
	/**
	 * 230 passes the data on to the caller; 161 releases the streamer, sets 161 and exits the app;
	 * 160 only finishes, without releasing the streamer or setting a result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == 230) {
            setResult(230, data);
            finish();
        } else if(resultCode == 161) {
			releaseStreamer();
			setResult(161);
			finish();
			exitApplication();
		}  else if(resultCode == 160) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {		
		case R.id.help_button:
			// logout confirmation dialog
			showDialog(2);
			break;
		}
		
	}

	/**
	 * Extras are read before initViews.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		readIntentExtras();
		initViews();
	}

	/**
	 * Dialog 2 is shared by the help button and the back key; its window uses PopupMenuAnimation.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 2:
				dialog = createLogoutDialog();
				WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
				params.windowAnimations = R.style.PopupMenuAnimation;
				break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onLogoutConfirmed() {
		super.onLogoutConfirmed();
		logout();
	}

	/**
	 * Back never closes the screen directly; it opens dialog 2 instead.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(KeyEvent.KEYCODE_BACK == keyCode) {
			showDialog(2);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Every listed menu item is hidden while the PIN screen is shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.refresh).setVisible(false);
		menu.findItem(R.id.search).setVisible(false);
		menu.findItem(R.id.settings).setVisible(false);
		menu.findItem(R.id.switch_account).setVisible(false);
		menu.findItem(R.id.manage).setVisible(false);
		return true;
	}
	
}
