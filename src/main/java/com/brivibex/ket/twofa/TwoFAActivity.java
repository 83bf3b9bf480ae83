/*
 * Runs the SMS one-time-password step after login. onCreate reads the extras, builds the views and
 * at once asks for an SMS. handleResponse sends 588 replies to the OTP check and routes 592
 * replies on REQUEST_FOR to either the SMS notice or the fingerprint registration. A successful
 * check runs proceedAfterVerify, which picks the next screen. Every move forward goes through
 * startActivityWithTransition, which copies the session and deep-link extras and finishes this
 * screen. Fields carry state for deferred steps: homeRedirectPending for a dialog dismissal,
 * verificationResult for the neutral button, and the deep-link fields for the next screen.
 */
package com.brivibex.ket.twofa;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import auth.DataLoader;
import auth.OtpRequest;
import log.Logger;

import com.brivibex.data.BrokerSession;
import com.brivibex.ket.MigrationHandler;
import com.brivibex.ket.R;
import com.brivibex.ket.account.AccountDetails;
import com.brivibex.ket.fingerprintlogin.AuthenticationSuccessScreen;
import com.brivibex.ket.fingerprintlogin.FingerprintAuthScreen;
import com.brivibex.ket.ui.KETTextView;
import com.brivibex.parser.responses.ResponseParser;
import com.brivibex.parser.util.ExternalModifiers;
import com.brivibex.parser.util.StringUtils;

import java.util.HashMap;
import java.util.Hashtable;

import app.ui.ActivityRouter;
import app.ui.BaseMenuActivity;
import app.ui.TransitionHelper;
import app.util2.KeyboardUtils;

/**
 * Second factor "D" (SMS OTP): opened after a login whose 2FA is "D". On opening, the server is
 * asked to send a one-time password by SMS to the registered mobile (590 TYPE=SEND_SMS); the user
 * keys it in and it is verified (586 with 2FA=D, answered by 588 "STATUS|message"). SUCCESS goes on
 * like the Secure Pin screen: stored fingerprint credentials register, a first launch with
 * fingerprint hardware offers fingerprint login, anything else opens Home. Resend asks for a new
 * SMS; Back offers logout.
 *
 * Extras read: IS_FIRST_TIME, username, TOUCH_ID_DATA, and the SGX-app / inbox deep-link extras,
 * which are handed on to the next screen.
 */
public class TwoFAActivity extends BaseMenuActivity implements View.OnClickListener {

	/**
	 * Passed to showDialog when Back is pressed and matched in onCreateDialog.
	 */
	private static final int LOGOUT_DIALOG = 2;

	private EditText otpField;
	private TextView statusText;
	private Button submitButton;
	private Button resendButton;

	private boolean firstTime;
	/**
	 * Stored credentials under the keys "username" and "password"; when present, success registers
	 * them instead of choosing a screen.
	 */
	private HashMap touchIdData;
	private String username;
	private String sgxAppData;
	private String menuKey;
	private boolean isLinkFromInbox;
	private String destinationClass, category, selectedCountry, symbol, description, articleId, onClickAction, deepLinkData;
	private boolean fromLandingScreen;
	/**
	 * Set when the no-fingerprint dialog is shown, so that dismissing the dialog opens Home.
	 */
	private boolean homeRedirectPending;
	/**
	 * 1 after a SUCCESS reply, 0 after any other; onNeutralButton proceeds only on 1.
	 */
	private int verificationResult = 0;

	/**
	 * MigrationHandler posts here when the logout work finishes; the screen then finishes with
	 * result 160.
	 */
	private final Handler logoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setResult(160);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestSms comes last because its reply writes statusText and focuses otpField, which
		// initViews sets.
		readIntentExtras();
		initViews();
		requestSms();
	}

	private void readIntentExtras() {
		Bundle data = getIntent().getExtras();
		// Without extras, every field keeps its default: not a first launch, no stored
		// credentials, null username.
		if (data == null) {
			return;
		}
		touchIdData = (HashMap) data.getSerializable("TOUCH_ID_DATA");
		firstTime = data.getBoolean("IS_FIRST_TIME");
		// Bundle returns the default when the key is missing or null, so the session's username
		// fills in.
		username = data.getString("username", BrokerSession.getInstance(context).getUsername());
		sgxAppData = data.getString("DATA_FROM_SGX_APP", "");
		menuKey = data.getString("MENU_KEY");
		isLinkFromInbox = data.getBoolean("IS_LINK_FROM_INBOX");
		// Deep-link fields are read only for inbox links that came with no SGX-app data.
		if ((sgxAppData == null || "".equals(sgxAppData)) && isLinkFromInbox) {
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

	private void initViews() {
		// Must come before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.twofa_screen);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);

		KETTextView header = (KETTextView) findViewById(R.id.header_text);
		header.setText(R.string.twofa_title);

		statusText = (TextView) findViewById(R.id.twofa_status_text);
		otpField = (EditText) findViewById(R.id.twofa_otp_field);
		submitButton = (Button) findViewById(R.id.twofa_submit_button);
		resendButton = (Button) findViewById(R.id.twofa_resend_button);
		submitButton.setOnClickListener(this);
		resendButton.setOnClickListener(this);
	}

	/** Asks the server to send a new one-time password by SMS. */
	private void requestSms() {
		showProgressDialog(getString(R.string.twofa_sending), false);
		new OtpRequest(messageHandler, context).sendSms("SEND_SMS");
	}

	private void submitOtp() {
		String otp = otpField.getText().toString().trim();
		// An empty entry is never sent; the error appears as the field's hint.
		if (otp.isEmpty()) {
			markError(getString(R.string.twofa_empty_otp));
			return;
		}
		KeyboardUtils.hideSoftInput(this, otpField);
		showProgressDialog("Loading...", false);
		new OtpRequest(messageHandler, context).submitOtp(otp);
		// The typed OTP is removed as soon as it is sent; the outcome arrives later as a 588
		// reply.
		otpField.getText().clear();
	}

	private void markError(String message) {
		// A hint shows only on an empty field, so the text is cleared first.
		otpField.getText().clear();
		otpField.setHint(message);
		otpField.setHintTextColor(getResources().getColor(R.color.error_light));
		otpField.setBackgroundColor(getResources().getColor(R.color.error_dark));
		otpField.requestFocus();
	}

	/** "STATUS|message", or the status alone. */
	private void handleOtpResponse(ResponseParser responseParser) {
		String fullMessage = (String) responseParser.getValue("FULL_MESSAGE");
		// With no FULL_MESSAGE, nothing changes; the progress dialog is already gone.
		if (fullMessage == null) {
			return;
		}
		String status = fullMessage;
		String message = "";
		// A reply without "|" is treated as a bare status with an empty message. Otherwise STATUS
		// and MESSAGE are read from the split fields.
		if (fullMessage.contains("|")) {
			status = (String) responseParser.getValue("STATUS");
			message = StringUtils.unescape((String) responseParser.getValue("MESSAGE"));
		}
		if ("SUCCESS".equalsIgnoreCase(status)) {
			verificationResult = 1;
			proceedAfterVerify();
		} else {
			verificationResult = 0;
			// An empty server message falls back to the wrong-OTP text, in both the field hint and
			// the alert.
			markError(message.isEmpty() ? getString(R.string.twofa_wrong_otp) : message);
			showCancelableNeutralAlert(getString(R.string.twofa_title), message.isEmpty() ? getString(R.string.twofa_wrong_otp) : message, "Ok", false);
		}
	}

	/** The SMS request's answer: its first header is the text to show (where the SMS went). */
	private void handleSmsResponse(ResponseParser responseParser) {
		String[] headers = (String[]) responseParser.getValue("HEADERS");
		// Only a non-empty first header replaces the status text.
		if (headers != null && headers.length > 0 && !"".equals(headers[0])) {
			statusText.setText(StringUtils.unescape(headers[0]));
		}
		otpField.requestFocus();
	}

	private void handleAuthTokenResponse(ResponseParser responseParser) {
		String[] headers = (String[]) responseParser.getValue("HEADERS");
		String authToken = headers != null && headers.length > 0 ? headers[0] : null;
		// A missing or empty token leaves the user on this screen with nothing opened.
		if (authToken != null && !"".equals(authToken)) {
			Logger.log("Auth Token received");
			// The fingerprint flag and the token are saved before the success screen opens.
			AccountDetails.getInstance(context).setFingerprintActivatedFlag(true);
			AccountDetails.getInstance(context).saveAuthToken(authToken);
			startActivityWithTransition(AuthenticationSuccessScreen.class);
		}
	}

	private void proceedAfterVerify() {
		// Stored credentials take priority over the fingerprint offer and Home.
		if (touchIdData != null && !touchIdData.isEmpty()) {
			loginWithStoredCredentials();
			return;
		}
		Class nextActivity;
		// The fingerprint offer needs all five checks: not hidden, hardware present, permission,
		// enrolled fingerprints and a first launch.
		if (!shouldHideFingerprint() && isFingerprintHardwareAvailable() && canUseFingerprintPermission() && hasEnrolledFingerprints() && firstTime) {
			nextActivity = FingerprintAuthScreen.class;
		} else {
			// On a first launch without enrolled fingerprints, a blocking dialog is shown and Home
			// waits for its dismissal in onDismissed.
			if (!hasEnrolledFingerprints() && firstTime) {
				homeRedirectPending = true;
				savePrefVersion();
				showBlockingErrorDialog(getString(R.string.twofa_title), getString(R.string.no_fingerprint_hardware_message));
				return;
			}
			nextActivity = ActivityRouter.getActivityClass("HOME");
		}
		startActivityWithTransition(nextActivity);
	}

	/** Fingerprint activation after the second factor: register the stored credentials (590 REGISTER). */
	private void loginWithStoredCredentials() {
		// The stored username replaces the field, so the next screen receives it.
		username = (String) touchIdData.get("username");
		String password = (String) touchIdData.get("password");
		// register sends the inherited encryptedParams; the stored pair is handed to
		// putEncryptedCredentials just before.
		putEncryptedCredentials(username, password);
		showProgressDialog("Loading...", false);
		new DataLoader(messageHandler, context).register(encryptedParams);
	}

	private void logout() {
		showProgressDialog("Logging out...", true);
		// The login status is cleared before the logout work starts; logoutHandler finishes the
		// screen afterwards.
		AccountDetails.getInstance(context).setLoginStatus(false);
		new MigrationHandler(logoutHandler, context).migrate();
	}

	@Override
	protected void startActivityWithTransition(Class activity) {
		Intent intent = new Intent(this, activity);
		// Every forward screen gets the login source, the username and the first-launch flag.
		intent.putExtra("SOURCE_SCREEN", "LOGIN");
		intent.putExtra("username", username);
		intent.putExtra("IS_FIRST_TIME", firstTime);
		if (sgxAppData != null && !"".equals(sgxAppData)) {
			intent.putExtra("DATA_FROM_SGX_APP", sgxAppData);
			intent.putExtra("MENU_KEY", menuKey);
		}
		if (isLinkFromInbox) {
			intent.putExtra("IS_LINK_FROM_INBOX", true);
			intent.putExtra("MENU_KEY", menuKey);
			intent.putExtra("DEEP_LINK_DATA", deepLinkData);
			// For MKTTALK, stock and research links pass the symbol and description, and other
			// categories pass the landing flag and click action. Any other menu key becomes the
			// destination class.
			if ("MKTTALK".equals(menuKey)) {
				if ("Stock".equalsIgnoreCase(category) || "Research".equalsIgnoreCase(category)) {
					intent.putExtra("symbol", symbol);
					intent.putExtra("description", description);
				} else {
					intent.putExtra("from_landing_screen", fromLandingScreen);
					intent.putExtra("on_click", onClickAction);
				}
				intent.putExtra("DESTINATION_CLASS", destinationClass);
				intent.putExtra("article_id", articleId);
				intent.putExtra("category", category);
				intent.putExtra("selected_country", selectedCountry);
			} else {
				intent.putExtra("DESTINATION_CLASS", menuKey);
			}
			// Cleared so the deep-link extras are handed on only once.
			isLinkFromInbox = false;
		}
		startActivity(intent);
		// Finishing removes this screen, so Back from the next screen does not return to the OTP
		// entry.
		finish();
		TransitionHelper.overrideTransition(this, R.anim.splashfadein, 0);
	}

	@Override
	protected void handleResponse(ResponseParser responseParser) {
		// Dismissed first, for every reply, including a null one.
		dismissProgressDialog();
		super.handleResponse(responseParser);
		if (responseParser == null) {
			return;
		}
		// 588 answers the OTP check. 592 replies are routed on an exact, case-sensitive
		// REQUEST_FOR match; others are ignored.
		if (responseParser.getResponseCode() == 588) {
			handleOtpResponse(responseParser);
		} else if (responseParser.getResponseCode() == 592) {
			Hashtable extMod = (Hashtable) responseParser.getValue("External Modifier");
			String requestFor = extMod == null ? null : (String) extMod.get("REQUEST_FOR");
			if ("SEND_SMS".equals(requestFor)) {
				handleSmsResponse(responseParser);
			} else if ("REGISTER".equals(requestFor)) {
				handleAuthTokenResponse(responseParser);
			}
		}
	}

	@Override
	protected void handleError(int errorCode, String message, ExternalModifiers modifier) {
		dismissProgressDialog();
		// The error message is shown as the field's hint before the base handling runs.
		markError(message);
		super.handleError(errorCode, message, modifier);
	}

	@Override
	protected void onDismissed() {
		// The flag is reset first so that a later dismissal does not open Home again.
		if (homeRedirectPending) {
			homeRedirectPending = false;
			startActivityWithTransition(ActivityRouter.getActivityClass("HOME"));
		}
	}

	@Override
	protected void onNeutralButton() {
		// After a failed check, Ok only closes the alert and the user can retry.
		if (verificationResult == 1) {
			proceedAfterVerify();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == submitButton) {
			submitOtp();
		} else if (v == resendButton) {
			requestSms();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears any typed OTP whenever the screen leaves the foreground.
		otpField.getText().clear();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result of 230 is passed up with its data, 161 also releases the streamer and exits the
		// app, 160 just finishes; other results leave this screen open.
		if (resultCode == 230) {
			setResult(230, data);
			finish();
		} else if (resultCode == 161) {
			releaseStreamer();
			setResult(161);
			finish();
			exitApplication();
		} else if (resultCode == 160) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == LOGOUT_DIALOG) {
			Dialog dialog = createLogoutDialog();
			// The popup animation is set on the dialog window's attributes before the dialog is
			// returned.
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			params.windowAnimations = R.style.PopupMenuAnimation;
			return dialog;
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onLogoutConfirmed() {
		super.onLogoutConfirmed();
		logout();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never closes the screen directly; it asks whether to log out.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			showDialog(LOGOUT_DIALOG);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Hides every menu action listed here while the second factor is pending.
		menu.findItem(R.id.refresh).setVisible(false);
		menu.findItem(R.id.search).setVisible(false);
		menu.findItem(R.id.settings).setVisible(false);
		menu.findItem(R.id.switch_account).setVisible(false);
		menu.findItem(R.id.manage).setVisible(false);
		return true;
	}
}
