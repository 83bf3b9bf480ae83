/*
 * Runs the login screen. It builds the sign-in form, checks the typed credentials, and sends
 * either a password login or a saved-token fingerprint login through DataLoader. Server replies
 * arrive in handleResponse and are routed by response code: 592 to the E2E, config and deregister
 * handling, 436 to the authentication result, and 802 to the update prompt. The E2E branch
 * encrypts the password that submitLogin stored in encryptedParams and then sends the real login.
 * Flags such as errorShown, passwordExpired, openHomeOnResume and invalidSessionFlag are shared by
 * dialogs, fingerprint callbacks and lifecycle methods, and onDismissed reads them to pick the
 * next screen. onCreate must read the intent extras before it builds views and listeners, and the
 * screens shown after login are started through openScreen so that onActivityResult can handle
 * their result codes.
 */
package com.brivibex.ket.login;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.callback.FingerprintCallback;
import config.AppConfig;
import crypto.PayloadEncoder;
import log.Logger;
import prefs.PreferenceStore;
import security.EncryptedPayloadBuilder;
import auth.DataLoader;
import auth.LoginResponse;
import app.ui.ActivityRouter;
import app.ui.AppFlags;
import app.ui.SecureActivity;
import app.ui.TransitionHelper;
import app.util2.KeyboardUtils;

import com.brivibex.ket.R;
import com.brivibex.ket.account.AccountDetails;
import com.brivibex.ket.fingerprintlogin.FingerprintAuthScreen;
import com.brivibex.ket.twofa.TwoFAActivity;
import com.brivibex.ket.ui.KETTextView;
import com.brivibex.parser.responses.ResponseParser;
import com.brivibex.parser.util.ExternalModifiers;
import com.brivibex.parser.util.StringUtils;

import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login activity. It handles taps for every link and button on the form and receives the
 * fingerprint results through onAuthenticationSucceeded, onError and onHelp. encryptedParams,
 * warningDialog, settingsDialog, cipher and the dialog helpers are not declared here, so they come
 * from the SecureActivity chain.
 */
public class BrokerLogin extends SecureActivity implements View.OnClickListener, FingerprintCallback
{

	private KETTextView disclaimerView;
	private KETTextView forgotPasswordView;
	private KETTextView termsView;
	private KETTextView helpdeskView;
	private KETTextView registerView;
	private KETTextView maybankLinkView;
	private KETTextView fingerprintView;
	private Button loginButton;
	private EditText userIdField,passwordField ;
	private ImageView userIdIcon,passwordIcon;
	private RelativeLayout loginLayout;
	private LinearLayout termsLayout;
	private LinearLayout registerLayout;
	private LinearLayout helpdeskLayout;
	private LinearLayout formLayout;
	private AppCompatTextView versionView;
	private String maybankLinkText;
	private String tradingCentralUrl;
	private String playStoreUrl;
	private String portfolioDisclaimer;
	private PreferenceStore preferenceStore;
	/**
	 * Counts fingerprint errors reported with code 0 during one prompt. It is reset when listening
	 * starts and on success, and onHelp forces it to 5 on lockout so that the lockout branch is
	 * taken.
	 */
	private int failureCount = 0;
	private String forgotPasswordLink;
	/**
	 * passwordExpired makes the next onDismissed try a login with the saved token.
	 * invalidSessionFlag is set when a session ended as invalid, and it keeps onResume and the
	 * skip button from raising the fingerprint prompt until something clears it.
	 */
	private boolean passwordExpired,invalidSessionFlag;
	private boolean openChangePassword;
	private String savedUsername;
	private String menuKey;
	private String deepLinkData;
	private String sgxAppData;
	/**
	 * isLinkFromInbox is consumed by the first openScreen call, which copies the deep-link fields
	 * below into that screen's intent.
	 */
	private boolean isAppRunning,isLinkFromInbox,fromLandingScreen;
	private String userName;
	private String destinationClass,category,selectedCountry;
	private String symbol,description,articleId,onClickValue;
	private boolean invalidSession;
	/**
	 * Helper built with this activity that starts and restarts fingerprint authentication. It is
	 * created in initViews when the link is shown, and again in onResume and the skip path just
	 * before showFingerprintDialog.
	 */
	private com.brivibex.ket.login.FingerprintCallback fingerprintHelper;
	/**
	 * Manager and crypto object from the last successful startFingerprintListening. They are kept
	 * so onWarningDismissed can restart authentication with them.
	 */
	private FingerprintManager fingerprintManager2;
	private FingerprintManager.CryptoObject cryptoObject;

	/**
	 * Restores the neutral look of the password field once the user types after submitLogin marked
	 * it as missing.
	 */
	protected TextWatcher passwordWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable editable) {
			// Runs after every edit, so the hint color returns to the normal color even after
			// submitLogin set the mandatory color.
			passwordField.setHintTextColor(getResources().getColor(R.color.fingerprint_text_color));
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// passwordHinted is false at start and after submitLogin flags the field, so this
			// block runs once per flag-and-retype cycle rather than on every keystroke. It also
			// swaps the hint for a re-enter prompt and the orange icon for the grey one.
			if (!passwordHinted) {
				passwordField.requestFocus();
				passwordField.setHint(getString(R.string.login_enter_password_again));
				passwordField.setHintTextColor(getResources().getColor(R.color.fingerprint_text_color));
				passwordField.setBackgroundColor(getResources().getColor(R.color.login_field_bg));
				passwordIcon.setBackgroundColor(getResources().getColor(R.color.login_field_bg));
				passwordIcon.setImageResource(R.drawable.ic_password_grey);
				passwordHinted = true;
			}
		}
	};

	/**
	 * Same pattern as passwordWatcher, for the user ID field, driven by userIdHinted.
	 */
	protected TextWatcher userIdWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable editable) {
			userIdField.setHintTextColor(getResources().getColor(R.color.fingerprint_text_color));
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (!userIdHinted) {
				userIdField.requestFocus();
				userIdField.setHint(getString(R.string.login_enter_user_id_again));
				userIdField.setHintTextColor(getResources().getColor(R.color.fingerprint_text_color));
				userIdField.setBackgroundColor(getResources().getColor(R.color.login_field_bg));
				userIdIcon.setBackgroundColor(getResources().getColor(R.color.login_field_bg));
				userIdIcon.setImageResource(R.drawable.ic_user_grey);
				userIdHinted = true;
			}
		}
	};

	/**
	 * Compacts text sizes, margins and padding of the login form.
	 */
	private void applyLayoutStyles() {
		// Title styling
		TextView title = (TextView) findViewById(R.id.login_txt_Name);
		// Used only on low-density screens (see initViews). setTextSize with a bare number uses
		// scaled pixels.
		title.setTextSize(26);

		// Form fields - smaller text
		userIdField.setTextSize(14);
		passwordField.setTextSize(14);

		// Links and small print - smaller text
		maybankLinkView.setTextSize(12);
		termsView.setTextSize(10);
		disclaimerView.setTextSize(10);
		forgotPasswordView.setTextSize(10);
		helpdeskView.setTextSize(10);
		registerView.setTextSize(10);

		// New layout params replace whatever margins the XML gave formLayout and the title. The
		// values go through dpToPx so they scale with screen density.
		LinearLayout.LayoutParams formLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, // Width
				LinearLayout.LayoutParams.WRAP_CONTENT  // Height
		);

		// Set margins programmatically
		formLayoutParams.setMargins(dpToPx(5), dpToPx(10), dpToPx(5), dpToPx(5));
		formLayout.setLayoutParams(formLayoutParams);

		// Initialize LayoutParams for titleView
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,  // Width (fill parent)
				LinearLayout.LayoutParams.WRAP_CONTENT   // Height (wrap content)
		);

		// Set margins using setMargins
		params.setMargins(0, dpToPx(10), 0, 0); // Left, Top, Right, Bottom

		title.setLayoutParams(params);
		// Internal padding of the title
		title.setPadding(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));

	}

	/**
	 * Apply custom fonts and the version label
	 */
	private void applyFonts() {
		// Apply Montserrat-Semibold to EditText fields
		userIdField.setTypeface(loadTypeface(getString(R.string
			.font_name_montserrat_semibold)));
		passwordField.setTypeface(loadTypeface(getString(R.string
			.font_name_montserrat_semibold)));

		// Apply Montserrat-Semibold to forgot password text
		forgotPasswordView.setTypeface(loadTypeface(getString(R.string
			.font_name_montserrat_semibold)));

		// Apply Montserrat-Bold to login button
		loginButton.setTypeface(loadTypeface(getString(R.string
			.font_name_montserrat_bold)));

		// Set version text
		versionView.setText("v" + AppConfig.version);
	}

	/**
	 * Depends on initViews, because it attaches to the views found there, and on readIntentExtras,
	 * whose savedUsername prefills the user ID.
	 */
	private void initListeners(){
		setupDisclaimerLink();
		maybankLinkView.setOnClickListener(this);
		termsView.setOnClickListener(this);
		forgotPasswordView.setOnClickListener(this);
		helpdeskView.setOnClickListener(this);
		registerView.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		loginLayout.setOnClickListener(this);
		termsLayout.setOnClickListener(this);
		helpdeskLayout.setOnClickListener(this);
		registerLayout.setOnClickListener(this);

		userIdField.addTextChangedListener(userIdWatcher);
		passwordField.addTextChangedListener(passwordWatcher);

		// The keyboard shows a Done key on the password field, and editorActionListener turns that
		// key into a login submit.
		passwordField.setImeOptions(EditorInfo.IME_ACTION_DONE);

		passwordField.setOnEditorActionListener(editorActionListener);
		if(!AccountDetails.getInstance(context).isUserLoggedIn()){
			AccountDetails.getInstance(context).setLoginStatus(false);
		}
		// Only the user ID is prefilled from the username extra; the password field is left empty.
		if(savedUsername!=null && !savedUsername.isEmpty())
		{
			userIdField.setText(savedUsername);
		}
	}

	/**
	 * Finds the views, underlines the links and decides whether the fingerprint link is shown.
	 * invalidSession and userName must already have been read from the intent.
	 */
	private void initViews() {
		// The platform throws if requestWindowFeature is called after setContentView, so this call
		// must come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_login);

		termsLayout = (LinearLayout)findViewById(R.id.term_layout);
		helpdeskLayout = (LinearLayout)findViewById(R.id.hlp_desk_layout);
		registerLayout = (LinearLayout)findViewById(R.id.reg_layout);
		formLayout = (LinearLayout)findViewById(R.id.linearLayout1);
		maybankLinkView = (KETTextView)findViewById(R.id.txt_whats);
		maybankLinkView.setPaintFlags(maybankLinkView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		versionView = (AppCompatTextView)findViewById(R.id.txt_vrsn);

		termsView = (KETTextView)findViewById(R.id.login_txt_tandc);
		termsView.setPaintFlags(termsView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		disclaimerView = (KETTextView)findViewById(R.id.login_txt_clickher);
		forgotPasswordView = (KETTextView)findViewById(R.id.login_txt_forgtPsw);
		forgotPasswordView.setPaintFlags(forgotPasswordView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		helpdeskView = (KETTextView)findViewById(R.id.login_txt_helpDesk);
		helpdeskView.setPaintFlags(helpdeskView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		registerView = (KETTextView)findViewById(R.id.login_txt_reg);
		registerView.setPaintFlags(registerView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		fingerprintView = (KETTextView)findViewById(R.id.txt_finger_print);
		fingerprintView.setPaintFlags(fingerprintView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		// The link and its dialogs are set up only when shouldHideFingerprint() is false and the
		// hardware exists. Elsewhere the dialogs are created on demand.
		if(shouldHideFingerprint() || !isFingerprintHardwareAvailable()){
			fingerprintView.setVisibility(View.GONE);
		}
		else {
			fingerprintView.setVisibility(View.VISIBLE);
			fingerprintView.setTextSize(10);
			fingerprintView.setOnClickListener(this);

			createSettingsDialog();
			createWarningDialog();
			fingerprintHelper = new com.brivibex.ket.login.FingerprintCallback(this);
		}

		userIdField = (EditText)findViewById(R.id.txt_usr);
		passwordField = (EditText)findViewById(R.id.txt_psw);
		loginLayout = (RelativeLayout)findViewById(R.id.login_layout);
		loginButton = (Button)findViewById(R.id.login_btn_login);
		userIdIcon =(ImageView)findViewById(R.id.txt_usr_icon);
		passwordIcon =(ImageView)findViewById(R.id.txt_psw_icon);
		// isLowDensity selects the compact styles; the fonts are applied on every screen.
		if (isLowDensity()) {
			applyLayoutStyles();
		}
		applyFonts();

		// When the screen was started for an expired session, it shows the previous user ID and
		// puts the cursor in an empty password field. invalidSession is then cleared so this runs
		// once per creation.
		if(invalidSession) {
			userIdField.setText(userName);
			passwordField.getText().clear();
			passwordField.requestFocus();
			invalidSession = false;
			AccountDetails.getInstance(context).setLoginStatus(false);// For Invalid Session
		}
	}

	/**
	 * Set by startFingerprintLoginIfAvailable, so that dismissing its blocking dialog opens the
	 * home screen in onDismissed.
	 */
	private boolean openHomeOnResume;
	/**
	 * When true, onDismissed clears it instead of navigating. It also limits fingerprint errors to
	 * one alert per prompt, and it is set back to false whenever a prompt is reopened.
	 */
	private boolean errorShown;
	/**
	 * Hex form of the PayloadEncoder output. It is set in the E2E branch and passed to
	 * loginWithEncryptedPassword, and it keeps its earlier value when the encoder returns no
	 * pdata.
	 */
	public String encryptedPassword;
	/**
	 * Shows the fingerprint prompt and starts listening. errorShown is reset so that the first
	 * error of this prompt gets an alert.
	 */
	private void showFingerprintDialog(){
		if(warningDialog == null)
			createWarningDialog();
		errorShown = false;
		warningDialog.show();
		// The listener sends dismissals to onWarningDismissed, which restarts authentication when
		// a manager and crypto object exist.
		warningDialog.setOnDismissListener(warningDismissListener);
		clearInputFocus();
		// Listening starts only if the dialog reports that it is showing after show().
		if(warningDialog.isShowing()) {
			startFingerprintListening();
		}
	}

	/**
	 * Handles a tap on the fingerprint link. Checks run in this order: hardware, permission,
	 * enrolled prints, secure lock screen; the first check that fails shows its message and stops.
	 * When all pass, an account with fingerprint login activated gets the prompt, and any other
	 * account goes to FingerprintAuthScreen with isFirstTime false.
	 */
	private void startFingerprintLogin(){
		// With no hardware the link is also hidden, so it cannot be tapped again.
		if(!isFingerprintHardwareAvailable()) {
			fingerprintView.setVisibility(View.GONE);
			return;
		}
		fingerprintView.setVisibility(View.VISIBLE);

		if(!canUseFingerprintPermission()){
			showDismissableAlert(getString(R.string
				.str_title_warning), "Fingerprint authentication permission is not enabled in Settings");
			return;
		}

		if(!hasEnrolledFingerprints()) {
			Logger.debug("Broker Login --> Fingerprint is not registered.. Go to Settings -> Security Settings -> Fingerprint");
			if (settingsDialog == null)
				createSettingsDialog();
			settingsDialog.show();
			return;
		}

		if (!isKeyguardSecure()) {
			showDismissableAlert(getString(R.string
				.str_title_warning), "Lock screen security not enabled in Settings");
			return;

		}
		Logger.debug("Broker Login --> Fingerprint is registered..");
		if (AccountDetails.getInstance(context).isFingerprintActivated()) {

			showFingerprintDialog();
		} else {

			openFingerprintAuth(false);
		}
	}

	/**
	 * Checks both fields after trimming. Example: user "u1" with password "   " counts as a blank
	 * password, so only the password field is marked. When both are filled, the credentials go
	 * into encryptedParams and the login request starts.
	 */
	private void submitLogin(){
		String uname=userIdField.getText().toString().trim();
		String  pwd = passwordField.getText().toString().trim();
		// userIdBlank and passwordBlank are true when the user ID or password is blank.
		boolean userIdBlank = !StringUtils.isNotBlank(uname);
		boolean passwordBlank = !StringUtils.isNotBlank(pwd);
		// The blank-both and blank-password cases fall through to the password marking after the
		// if chain. The blank-user-only case returns early and clears the password instead of
		// marking it.
		if (userIdBlank && passwordBlank)
		{
			// Both fields are empty: mark the user ID here and the password below
			showErrorDialog(getResources().getString(R.string.str_title_warning), "Please enter your User ID and Password");
			userIdField.setHint("Please enter your User ID");
			userIdField.requestFocus();
			userIdField.setHintTextColor(getResources().getColor(R.color.mandatory_color));
			userIdField.setBackgroundColor(getResources().getColor(R.color.mandatory_bg));
			userIdIcon.setBackgroundColor(getResources().getColor(R.color.mandatory_bg));
			userIdIcon.setImageResource(R.drawable.ic_user_orange_26px);
			// Reset so that userIdWatcher restores the neutral style on the next keystroke.
			userIdHinted = false;
		}
		else if (userIdBlank) {
			showErrorDialog(getResources().getString(R.string.str_title_warning), "Please enter your User ID");
			passwordField.getText().clear();
			userIdField.setHint("Please enter your User ID");
			userIdField.requestFocus();
			userIdField.setHintTextColor(getResources().getColor(R.color.mandatory_color));
			userIdField.setBackgroundColor(getResources().getColor(R.color.mandatory_bg));
			userIdIcon.setBackgroundColor(getResources().getColor(R.color.mandatory_bg));
			userIdIcon.setImageResource(R.drawable.ic_user_orange_26px);
			userIdHinted = false;
			return;
		}
		else if (passwordBlank)
		{
			showErrorDialog(getResources().getString(R.string.str_title_warning), "Please enter your Password");
		}
		else
		{
			// handleServiceResponse's E2E branch reads the password from here, and openScreen
			// reads the username.
			encryptedParams.put("username", uname);
			encryptedParams.put("password", pwd);
			// While loginPending is true, the back key does not open the exit dialog;
			// handleResponse and handleError clear it.
			loginPending = true;
			loginWithPassword();

			// The field is cleared at once, so after submit the password is held only in
			// encryptedParams.
			passwordField.getText().clear();
			return;
		}
		// Shared marking for the blank-password and blank-both cases.
		passwordField.setHint("Please enter your Password");
		passwordField.setHintTextColor(getResources().getColor(R.color.mandatory_color));
		passwordField.setBackgroundColor(getResources().getColor(R.color.mandatory_bg));
		passwordIcon.setBackgroundColor(getResources().getColor(R.color.mandatory_bg));
		passwordIcon.setImageResource(R.drawable.ic_password_orange);
		passwordHinted = false;
	}

	/**
	 * Only the Done action submits. Any other action returns false and is left to the platform.
	 */
	TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener(){
		@Override
		public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
			if(EditorInfo.IME_ACTION_DONE == actionId){
				submitLogin();
				return true;
			}
			return false;
		}
	};

	private boolean loginPending = false;
	/**
	 * Attached in showFingerprintDialog each time the prompt is shown.
	 */
	DialogInterface.OnDismissListener warningDismissListener=new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialogInterface) {
			onWarningDismissed();

		}
	};
	/**
	 * After the prompt closes, the user ID field gets focus and errorShown is reset.
	 * Authentication restarts only once listening has started before, because the manager and the
	 * crypto object are set together in startFingerprintListening.
	 */
	@Override
	protected  void onWarningDismissed()
	{
		super.onWarningDismissed();
		userIdField.requestFocus();
		errorShown = false;
		if(fingerprintHelper!= null && fingerprintManager2!=null && cryptoObject!=null)
			fingerprintHelper.restartAuthentication(fingerprintManager2,cryptoObject);

	}


	/**
	 * Builds a non-cancelable update dialog from dialog_notify, so the user can leave it only
	 * through a button. With a secondary title it shows a two-button row: the positive button
	 * opens the update URL and the secondary button skips or exits. Without one it shows a single
	 * button that opens the update URL.
	 */
	private void showMessageDialog(String title, String subtitle, String message, String positiveBtnTitle, final String secondaryBtnTitle) {
		// Create custom dialog object
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater dialogLayoutInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// Falls back to an inflater from the context when the system service lookup returns null.
		if (dialogLayoutInflater == null) {
			dialogLayoutInflater = LayoutInflater.from(context);
		}
		View dialogView = dialogLayoutInflater.inflate(R.layout.dialog_notify, null, false);
		dialog.setContentView(dialogView);
		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		TextView dialog_title_view = (KETTextView)dialogView.findViewById(R.id.dialog_title_txt);
		TextView dialog_description_view = (KETTextView)dialogView.findViewById(R.id.dialog_description_txt);
		TextView version_info_view = (KETTextView)dialogView.findViewById(R.id.version_info_txt);
		// The scrolling movement method lets long release notes scroll inside this view.
		version_info_view.setMovementMethod(new ScrollingMovementMethod());
		LinearLayout downloadCancelLayout = (LinearLayout)dialogView.findViewById(R.id.download_cancel_layout);
		Button mainDownloadBtn = (Button)dialogView.findViewById(R.id.download_btn);
		Button downloadBtn = (Button)dialogView.findViewById(R.id.download_later_btn);
		Button cancelBtn = (Button)dialogView.findViewById(R.id.cancel_btn);

		dialog_title_view.setText(StringUtils.unescape(title));
		// An empty subtitle hides the description row.
		if (!"".equals(subtitle)) {
			dialog_description_view.setVisibility(View.VISIBLE);
			dialog_description_view.setText(StringUtils.unescape(subtitle));
		}
		else {
			dialog_description_view.setVisibility(View.GONE);
		}
		version_info_view.setText(message);

		if (secondaryBtnTitle != null && !"".equals(secondaryBtnTitle)) {
			downloadCancelLayout.setVisibility(View.VISIBLE);
			mainDownloadBtn.setVisibility(View.GONE);
			downloadBtn.setText(positiveBtnTitle);
			downloadBtn.setOnClickListener(updateClickListener);
			cancelBtn.setText(secondaryBtnTitle);
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (dialog.isShowing())
						dialog.dismiss();
					// The action comes from updateFlag, or from the button text when the flag does
					// not decide it. A title containing "skip" continues to the fingerprint
					// prompt, and one containing "exit" closes the task. Example: updateFlag 0
					// with title "Exit App" lowercases to "exit app" and closes the task.
					if (updateFlag == 1 || secondaryBtnTitle.toLowerCase().contains("skip")) {
						// Skipping raises the fingerprint prompt again under the same conditions
						// onResume uses, with a fresh helper.
						if (!shouldHideFingerprint() && isFingerprintHardwareAvailable() && hasEnrolledFingerprints() && AccountDetails.getInstance(context)
							.isFingerprintActivated() && !invalidSessionFlag) {
							errorShown = false;
							invalidSessionFlag = false;
							fingerprintHelper = new com.brivibex.ket.login.FingerprintCallback(BrokerLogin.this);
							showFingerprintDialog();
						}
					}
					else if (updateFlag == 2 || secondaryBtnTitle.toLowerCase().contains("exit")) {
						finishAndRemoveTask();
					}
				}
			});
		}
		else {
			downloadCancelLayout.setVisibility(View.GONE);
			mainDownloadBtn.setVisibility(View.VISIBLE);
			mainDownloadBtn.setText(positiveBtnTitle);
			mainDownloadBtn.setOnClickListener(updateClickListener);
		}
		// now that the dialog is set up, it's time to show it
		dialog.show();
	}

	/**
	 * Turns release notes of the form "head,body" into the head, a newline, then the unescaped
	 * body. Example: "Notes,Fixes" gives "Notes\nFixes" after unescape. When the first piece is
	 * empty only the body is kept, pieces after the second are not used, and text without a comma
	 * is only unescaped.
	 */
	private String formatReleaseNotes(String releaseNotes) {
		String releaseNoteStr;
		if (releaseNotes.contains(",")) {
			String[] releaseSplit = StringUtils.split(releaseNotes, ',');
			if (!"".equals(releaseSplit[0])) {
				releaseNoteStr = releaseSplit[0] + "\n" + StringUtils.unescape(releaseSplit[1]);
			}
			else {
				releaseNoteStr = StringUtils.unescape(releaseSplit[1]);
			}
		}
		else {
			releaseNoteStr = StringUtils.unescape(releaseNotes);
		}
		return releaseNoteStr;
	}

	/**
	 * Set to 1 or 2 by the last update reply carrying that UPDATE_FLAG; other flag values leave it
	 * unchanged. The secondary button of the update dialog reads it.
	 */
	private int updateFlag = 0;
	/**
	 * A false value means the field is untouched or marked as missing, so the matching watcher
	 * restyles it on the next edit.
	 */
	private boolean userIdHinted;
	private boolean passwordHinted;
	private void openUpdateUrl() {
		if (updateUrl != null) {
			String decodedUrl = URLDecoder.decode(updateUrl);
			Uri uri = Uri.parse(decodedUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		finishAndRemoveTask();
	}

	View.OnClickListener updateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			openUpdateUrl();
		}
	};

	/**
	 * Acts only when UPDATE_FLAG is present and not "0". Any open fingerprint prompt is dismissed
	 * first, then the dialog texts and URL are read from the reply.
	 */
	private void handleUpdateResponse(ResponseParser parser) {
		String updFlag = (String)parser.getValue("UPDATE_FLAG");
		if (updFlag != null && !updFlag.equals("0")) {
			if (!shouldHideFingerprint() && isFingerprintHardwareAvailable()) {
				errorShown = false;
				if(warningDialog != null && warningDialog.isShowing())
					warningDialog.dismiss();
			}
			// updateUrl stays set for openUpdateUrl, which both update buttons call.
			updateUrl = (String)parser.getValue("URL");
			String dialogTitle = (String)parser.getValue("DIALOG_TITLE");
			String dialogSubtitle = (String)parser.getValue("UPDATE_TITLE");
			String posBtnTitle = (String)parser.getValue("POSITIVE_BUTTON");
			String negBtnTitle = (String)parser.getValue("NEGATIVE_BUTTON");
			String releaseInfo = (String)parser.getValue("RELEASE_NOTES");
			String releaseNotes = "";
			if (releaseInfo != null && !"".equals(releaseInfo)) {
				releaseNotes = formatReleaseNotes(releaseInfo);
			}
			// Flag 1 lets the user skip the update and continue;
			// flag 2 only allows updating or exiting
			if (updFlag.equals("1")) {
				updateFlag = 1;
			}
			else if (updFlag.equals("2")) {
				updateFlag = 2;
			}
			// negBtnTitle decides whether the dialog has one or two buttons.
			showMessageDialog(dialogTitle, dialogSubtitle, releaseNotes, posBtnTitle, negBtnTitle);
		}

	}
	private String updateUrl;

	/**
	 * Adds deep-link extras to the next screen's intent. For menu key MKTTALK the destination is
	 * destinationClass plus the article fields, with symbol and description for the Stock or
	 * Research categories and landing-screen data otherwise. For any other key, the key itself is
	 * sent as the destination.
	 */
	private Intent putDeepLinkExtras(Intent intent) {
		intent.putExtra("IS_LINK_FROM_INBOX",true);
		intent.putExtra("MENU_KEY", menuKey);
		intent.putExtra("DEEP_LINK_DATA",deepLinkData);

		if ("MKTTALK".equals(menuKey)) {
			if ("Stock".equalsIgnoreCase(category) || "Research".equalsIgnoreCase(category)) {
				intent.putExtra("symbol", symbol);
				intent.putExtra("description", description);
			}
			else {
				intent.putExtra("from_landing_screen",fromLandingScreen);
				intent.putExtra("on_click", onClickValue);
			}
			intent.putExtra("DESTINATION_CLASS",destinationClass);
			intent.putExtra("article_id", articleId);
			intent.putExtra("category", category);
			intent.putExtra("selected_country", selectedCountry);
		}
		else {
			intent.putExtra("DESTINATION_CLASS",menuKey);
		}
		return intent;
	}

	//Encoding data to hex format.
	private String toHex(String data) {
		// Appends each char's code in lower-case hex, with no padding and no separator. Example:
		// "AB" gives "41" + "42" = "4142".
		StringBuilder sb = new StringBuilder();
		char[] ch = data.toCharArray();
		for (int i = 0; i < ch.length; i++) {
			String temp = Integer.toHexString(ch[i]);
			sb.append(temp);
		}
		return sb.toString();
	}

	/**
	 * Opens FingerprintAuthScreen with a fade-in. isFirstTime is false when reached from the link
	 * and true after a first-launch login.
	 */
	private void openFingerprintAuth(boolean isFirstTime){
		SecureActivity.launched = false;
		openScreen(FingerprintAuthScreen.class, isFirstTime);
		TransitionHelper.overrideTransition(this, R.anim.fade_in_transition, 0);

	}
	/**
	 * E2E parameters from the last E2E reply; cutoffDate and e2eSession are also sent with the
	 * login request.
	 */
	private String cutoffDate = "";
	private String publicKey = "";
	private String randomNumber = "";
	private String hash = "";
	private String e2eSession = "";
	/**
	 * The de2e values from the same reply feed the PayloadEncoder JSON. de2eEnabled is true only
	 * when DE2ECD equals "Y" in any letter case.
	 */
	public String de2ePublicKey = "";
	public String de2ePassword = "";
	public String de2eCodeFlag = "";
	public boolean de2eEnabled = false;
	/**
	 * Handles replies routed under code 592 and branches on the REQUEST_FOR modifier. E2E encrypts
	 * the stored password and sends the login; CONFIG applies server settings to the screen and to
	 * AccountDetails; DEREGISTER applies the result of removing fingerprint login. Other
	 * REQUEST_FOR values are ignored.
	 */
	private void handleServiceResponse(ResponseParser responseParser) {
		Hashtable modifier = (Hashtable)responseParser.getValue("External Modifier");
		String requestFor =(String) modifier.get("REQUEST_FOR");

		// ============ PASSWORD REQUEST ==========================================
		if ("E2E".equals(requestFor)) {
			Hashtable values =(Hashtable) responseParser.getValue("VALUES");
			Enumeration list = values.keys();
			// Each entry overwrites the same fields, so with several entries the last one
			// enumerated wins, and Hashtable enumeration order is not defined.
			while (list.hasMoreElements()) {
				String endata =(String) list.nextElement();
				Hashtable encrypt =(Hashtable) values.get(endata);
				cutoffDate =(String) encrypt.get("CUTOFFDATE");
				publicKey =(String) encrypt.get("PUBLICKEY");
				randomNumber =(String) encrypt.get("RANDOMNUMBER");
				hash =(String) encrypt.get("HASH");
				e2eSession =(String) encrypt.get("E2ESESSION");
				de2ePublicKey =(String)encrypt.get("DE2EPK");
				de2ePassword =(String)encrypt.get("DE2EPP");
				de2eCodeFlag = (String)encrypt.get("DE2ECD");
			}

			EncryptedPayloadBuilder payloadBuilder = new EncryptedPayloadBuilder(context);
			// Primary encryption of the password; its result decides below whether the login is
			// sent.
			String ePassword = payloadBuilder.encryptPassword(hash, e2eSession, (String)encryptedParams.get("password"), publicKey, randomNumber);
			try {
				String pass =(String)encryptedParams.get("password");
				JSONObject json = new JSONObject();
				json.put("dE2EPK", de2ePublicKey);
				json.put("dE2EPP", de2ePassword);
				boolean codeFlag = false;
				if (de2eCodeFlag!= null && de2eCodeFlag.equalsIgnoreCase("Y")) {
					codeFlag = true;
				}
				de2eEnabled = codeFlag;
				json.put("dE2ECD", de2eEnabled);
				// Second encoding of the same password, with the de2e settings in the JSON. Its
				// "pdata" value becomes encryptedPassword, and a JSONException skips this step and
				// keeps the earlier value.
				HashMap<String, String> encrypredHashmap = PayloadEncoder.encode(pass, "password", json);
				String encryptedHashpass =encrypredHashmap.get("pdata");
				if (encryptedHashpass != null) {
					encryptedPassword = toHex(encryptedHashpass);

				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
			// ePassword counts as failed when it is null, empty, the hash-retrieval failure text,
			// or contains the login-failed error prefix. In that case the text itself is shown as
			// the error and the password field is emptied.
			if (ePassword != null && !ePassword.equalsIgnoreCase("")
				&& !ePassword.equalsIgnoreCase(getResources().getString(R.string.str_failed_to_retrive_hash))
				&& !ePassword.contains("Login Failed. Error Code =")) {
				loginWithEncryptedPassword(ePassword, encryptedPassword);
			}
			else {
				showErrorDialog(getResources().getString(R.string.str_title_warning), ePassword);
				passwordField.getText().clear();
			}
		}
		// ============ CONFIG REQUEST ==========================================
		else if ("CONFIG".equals(requestFor)) {
			String helpDesk = (String)modifier.get("HELP_DESK");
			String fingerprint  = (String)modifier.get("TOUCHID_SUPPORTED");
			maybankLinkText = (String)modifier.get("MAYBANK_LINK_DISPLAY_KEY");
			playStoreUrl = (String) modifier.get("PLAY_STORE_URL");
			tradingCentralUrl = (String) modifier.get("TRADING_CENTRAL_URL");
			if (tradingCentralUrl != null && !"".equals(tradingCentralUrl))
				AccountDetails.getInstance(context).setEducationURL(tradingCentralUrl);
			// The URL arrives with ":equal" where openPlayStore needs "=". Example:
			// "...?id:equalcom.a.b" becomes "...?id=com.a.b".
			if (playStoreUrl != null && !playStoreUrl.isEmpty())
				playStoreUrl = playStoreUrl.replace(":equal","=");
			maybankLinkView.setText(maybankLinkText);


			// TOUCHID_SUPPORTED is applied only when present. "false" in any case, or missing
			// hardware, hides the fingerprint link; any other value shows it.
			if(fingerprint != null && !fingerprint.isEmpty()){
				setFingerprintViewsFlag(fingerprint);
				if("false".equalsIgnoreCase(fingerprint) || !isFingerprintHardwareAvailable())
					fingerprintView.setVisibility(View.GONE);
				else
					fingerprintView.setVisibility(View.VISIBLE);
			}
			if (helpDesk != null && !"".equals(helpDesk)) {
				AccountDetails.getInstance(context).putHelpDeskNumber(helpDesk);
			}
			// As in the E2E branch, the last VALUES entry wins for the forgot-password link and
			// the disclaimer.
			Hashtable values =(Hashtable) responseParser.getValue("VALUES");
			Enumeration list = values.keys();
			while (list.hasMoreElements()) {
				String endata =(String) list.nextElement();
				Hashtable encrypt =(Hashtable) values.get(endata);
				forgotPasswordLink =(String) encrypt.get("FORGOT_PWD_LINK");
				portfolioDisclaimer = (String) encrypt.get("PORTFOLIO_DISCLAIMER");
			}
			if (portfolioDisclaimer != null) {
				AccountDetails.getInstance(context).setDisclaimer(portfolioDisclaimer);
			}
		}
		else if ("DEREGISTER".equals(requestFor)) {
			String[] response = (String[]) responseParser.getValue("HEADERS");
			if (response != null && response.length > 0) {
				// A first header of SUCCESS turns fingerprint login off and wipes the saved token,
				// and any other first header keeps it marked active. After a success with an
				// expired password, the change-password screen opens next.
				if ("SUCCESS".equals(response[0])) {
					AccountDetails.getInstance(context).setFingerprintActivatedFlag(false);
					AccountDetails.getInstance(context).saveAuthToken("");
					passwordField.getText().clear();
					if ("Y".equals( AccountDetails.getInstance(context).getPasswordExpiredFlag())) {
						openScreen(ActivityRouter.getActivityClass("CHANGE_PASSWORD"), isFirstLaunch());
					}
				}
				else
					AccountDetails.getInstance(context).setFingerprintActivatedFlag(true);
			}
		}
	}

	/**
	 * Runs after a successful first-launch login. With permission and enrolled prints the user
	 * goes to FingerprintAuthScreen. Otherwise a blocking alert is shown, and openHomeOnResume
	 * makes its dismissal open the home screen.
	 */
	private void startFingerprintLoginIfAvailable(){
		if(canUseFingerprintPermission() && hasEnrolledFingerprints()){
			Logger.debug("Broker Login --> Fingerprint is registered..");
			openFingerprintAuth(true);
		}
		else {
			errorShown = false;
			openHomeOnResume = true;
			showBlockingErrorDialog(getString(R.string
				.str_title_warning), getString(R.string
				.str_fingerprint_settings_not_enabled));
		}
	}

	/**
	 * Reached from onDismissed after a password-expired reply. The saved token has the form
	 * "user~token". Example: "U1~T9" with encryptedParams username U1 calls loadHomeData("T9"); no
	 * stored username also works, since it is then set to U1. A different username, a missing
	 * token or inactive fingerprint login opens the change-password screen instead.
	 */
	private void loginWithSavedToken() {
		if(AccountDetails.getInstance(context).isFingerprintActivated()) {
			String savedToken = AccountDetails.getInstance(context).getSavedAuthToken();
			if (savedToken != null && !"".equals(savedToken)) {
				if (savedToken.contains("~")) {
					String tokenData[] = StringUtils.split(savedToken, '~');
					if (tokenData[0] != null && !"".equals(tokenData[0])) {
						if (encryptedParams.get("username") == null)
							encryptedParams.put("username", tokenData[0]);
						if (tokenData[0].equals(encryptedParams.get("username"))) {
							loadHomeData( tokenData[1]);
							return;
						}
					}
				}
			}
		}
		openScreen(ActivityRouter.getActivityClass("CHANGE_PASSWORD"), isFirstLaunch());
	}
	/**
	 * Resets failureCount, prepares the key store and cipher from the base class, and only when
	 * the cipher initialises wraps it in a CryptoObject and starts fingerprint authentication.
	 * Needs API 23, where FingerprintManager appeared.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void startFingerprintListening(){
		failureCount = 0;
		initKeyStore();
		boolean success = initCipher();
		if (success) {
			fingerprintManager2 = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
			cryptoObject = new FingerprintManager.CryptoObject(cipher);
			fingerprintHelper.startAuthentication(fingerprintManager2, cryptoObject);
			}

	}

	/**
	 * Entry point for server replies. loginPending is cleared first so the back key works again,
	 * even for a null reply. Codes other than 592, 436 and 802 are ignored here.
	 */
	@Override
	protected void handleResponse(ResponseParser responseParser) {
		loginPending = false;

		if(responseParser == null)
			return;

		if(592 == responseParser.getResponseCode()) {
			handleServiceResponse(responseParser);
		} else if(436 == responseParser.getResponseCode()) {
			handleAuthResponse(responseParser);
		}
		else if(802 == responseParser.getResponseCode()) {
			handleUpdateResponse(responseParser);
		}

	}

	/**
	 * The password field is always emptied. Code 620 stores IS_MIGRATED in AppFlags and repeats
	 * the login: by saved token when IS_FINGERP is "true", otherwise by a new E2E round using the
	 * credentials still held in encryptedParams. Other codes go to the base class.
	 */
	@Override
	protected void handleError(int responseCode, String error, ExternalModifiers externalModifiers) {
		loginPending = false;
		passwordField.getText().clear();
		if (responseCode == 620) {
			String isMigrated = (String) externalModifiers.getModifier("IS_MIGRATED");
			AppFlags.flag.setValue(isMigrated);
			if (externalModifiers.getModifier("IS_FINGERP") != null && externalModifiers.getModifier("IS_FINGERP")
				.equals("true"))
				loginWithToken();
			else
				loginWithPassword();
		}
		else
		{
			super.handleError(responseCode, error, externalModifiers);
		}

	}

	@Override
	protected void handleExternalMod(String externalModifier, ExternalModifiers modifier) {
		super.handleExternalMod(externalModifier, modifier);
	}

	// ===================================== Callback to notify fingerprint result ======================
	@Override
	public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
		// Acts only while the prompt is showing. It sends the token login, then dismisses the
		// prompt, which runs onWarningDismissed through its listener.
		failureCount = 0;
		if(warningDialog!= null && warningDialog.isShowing()) {
			loginWithToken();
			warningDialog.dismiss();
		}

	}

	/**
	 * Only errors during a visible prompt are handled, and an alert appears only while errorShown
	 * is false. That alert shows the lockout text and closes the prompt when the code is
	 * FINGERPRINT_ERROR_LOCKOUT or failureCount is exactly 5; otherwise it shows the given error.
	 */
	@Override
	public void onError(int errorCode, String error) {
		Logger.debug("Broker Login ErrorCode " + errorCode + " Error "+ error + " Failure count "+failureCount);
		if(warningDialog!= null && warningDialog.isShowing()) {
			if(errorCode == 0)
				failureCount++;
			if(!errorShown){
				if(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT != errorCode && 5 != failureCount) {
					showDismissableAlert(getString(R.string
						.str_title_warning), error);
				}
				else{
					warningDialog.dismiss();
					showDismissableAlert(getString(R.string
						.str_title_warning), getString(R.string.fingerprint_lockout_message));
					userIdField.requestFocus();
				}
				errorShown = true;
			}
		}
	}

	/**
	 * Uses the same alert rule as onError, but without the visible-prompt check or counting. A
	 * canceled code sets errorShown without an alert, and the lockout branch forces failureCount
	 * to 5.
	 */
	@Override
	public void onHelp(int helpResponse, String error) {
		Logger.debug("Broker Login ErrorCode " + helpResponse + " Error "+ error + " Failure count "+failureCount);
		if(!errorShown){
			if(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT != helpResponse && 5 != failureCount) {
				if(FingerprintManager.FINGERPRINT_ERROR_CANCELED != helpResponse)
					showDismissableAlert(getString(R.string
						.str_title_warning), error);
			}
			else{
				warningDialog.dismiss();
				showDismissableAlert(getString(R.string
					.str_title_warning), getString(R.string.fingerprint_lockout_message));
				failureCount = 5;
				userIdField.requestFocus();
			}
			errorShown = true;
		}
	}

	@Override
	protected void handleStreamingResponse(ResponseParser responseParser)
	{

		super.handleStreamingResponse(responseParser);
	}

	/**
	 * Receives results of screens started by openScreen with request code 1. Every result first
	 * stops the session timer and releases the singletons and the streamer. 230 and 160 reset the
	 * form, 161 exits the app, and other codes get only the cleanup.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		stopSessionTimer();
		clearSingletons();
		releaseStreamer();
		// Invalid Session
		if (resultCode == 230) {
			// Clearing sgxAppData stops later openScreen calls from forwarding the external app
			// data again.
			sgxAppData = "";
			if (passwordField != null && !"".equals(passwordField.getText().toString())) {
				passwordField.getText().clear();
			}
			String invalidSessionMsg = data.getStringExtra("invalidSessionMessage");
			userName = data.getStringExtra("user_name");
			if (userName != null && !"".equals(userName)) {
				userIdField.setText(userName);
			}
			// onActivityResult runs before onResume, so this flag suppresses the automatic
			// fingerprint prompt on return. The inner block clears it only when a prompt was
			// already showing and gets dismissed; otherwise onDismissed's last branch clears it.
			invalidSessionFlag = true;
			showErrorDialog("Invalid Session", invalidSessionMsg);
			AccountDetails.getInstance(context).setLoginStatus(false);// For Invalid Session
			if (!shouldHideFingerprint() && isFingerprintHardwareAvailable() && invalidSessionFlag ) {
				if(warningDialog != null && warningDialog.isShowing()){
					warningDialog.dismiss();
					errorShown = false;
					invalidSessionFlag = false;
				}
			}
		} // fingerprint unregister
		else if (resultCode == 160) {
			sgxAppData = "";
			// fingerprintEnabled comes from the base class; when it is set, the user ID is cleared
			// as well.
			if (fingerprintEnabled)
				userIdField.getText().clear();
			if (passwordField != null && !"".equals(passwordField.getText().toString())) {
				passwordField.getText().clear();
			}

		}
		else if (resultCode == 161) {
			sgxAppData = "";
			releaseStreamer();
			finish();
			exitApplication();
		}
	}
	/**
	 * Opens the given URL with an ACTION_VIEW intent; the terms, forgot-password and register
	 * links use it.
	 */
	private void    openUrl(String url){

		Uri uri=Uri.parse(url);
		Intent intent=new Intent(Intent.ACTION_VIEW,uri);
		startActivity(intent);

	}

	// Launches the app whose package id follows "=" in the store URL, else opens its store page
	private void openPlayStore(Context context)
	{
		String url =playStoreUrl;
		if(url!=null && url.contains("=")) {
			String[] arr = url.split("=");
			if(arr.length >= 2){
				// If that package is installed, it is launched directly.
				Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(arr[1]);
				if (launchIntent != null) {
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(launchIntent);
				} else {
					Uri uri =Uri.parse("market://details?id="+arr[1]);
					// Create Intent to Open Google Play Store
					Intent intent = new Intent(Intent.ACTION_VIEW,uri);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException anfe) {
						// Open URL on Browser if Google Play Store is not installed
						Uri browserUri =Uri.parse(playStoreUrl);
						startActivity(new Intent(Intent.ACTION_VIEW, browserUri));
					}
				}
			}
		}
	}


	/**
	 * Dispatches taps by view id. Text links and their surrounding layouts share a handler, so
	 * tapping either area works.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if(R.id.txt_whats == id){
			openPlayStore(this);
		}
		else if(R.id.login_txt_tandc == id || R.id.term_layout == id)
			openUrl(getString(R.string.str_terms_conditions_url));
		else if(R.id.login_txt_forgtPsw== id){
			// A forgot-password link from config takes priority. Without one, the resource URL is
			// used and kept in the field.
			if(forgotPasswordLink!= null && !"".equals(forgotPasswordLink))
				openUrl(forgotPasswordLink);
			else {
				forgotPasswordLink = getString(R.string.str_fogot_passoword_url);
				openUrl(forgotPasswordLink);
			}
		}
		else if((R.id.login_txt_helpDesk == id) || (R.id.hlp_desk_layout == id)){
			String numberToDial = "tel:+65" + getString(R.string
				.str_help_desk_number);
			dialPhone(numberToDial);

		}

		else if(R.id.login_txt_reg == id || R.id.reg_layout == id)
			openUrl(getString(R.string.str_register_user_url));
		else if(R.id.login_btn_login == id || R.id.login_layout == id)
			submitLogin();
		else if(R.id.txt_finger_print == id)
			startFingerprintLogin();
	}

	/**
	 * Clears focus from both fields and hides the soft keyboard for each; showFingerprintDialog
	 * calls it after showing the prompt.
	 */
	private void clearInputFocus(){
		userIdField.clearFocus();
		passwordField.clearFocus();
		KeyboardUtils.hideSoftInput(context, userIdField);
		KeyboardUtils.hideSoftInput(context, passwordField);
	}

	/**
	 * Order matters: preferenceStore must exist before clearDisclaimerFlag, intent extras must be
	 * read before initViews uses invalidSession and userName, and views must exist before
	 * listeners and before the config request that updates them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		preferenceStore = new PreferenceStore(this);
		readIntentExtras();
		clearDisclaimerFlag();
		initViews();
		initListeners();
		fetchConfig();

	}

	/**
	 * Reads the launch extras. When external app data is present and the app is already running
	 * with a logged-in user, the home screen opens at once and the extra is removed from the
	 * intent; without that data, the deep-link fields are read. The invalid-session and username
	 * extras are read in both cases.
	 */
	private void readIntentExtras(){
		Bundle intentExtras = getIntent().getExtras();
		if (intentExtras != null) {
			menuKey = intentExtras.getString("MENU_KEY");
			sgxAppData = intentExtras.getString("DATA_FROM_SGX_APP", "");
			isAppRunning = intentExtras.getBoolean("IS_APP_RUNNING",false);
			if (sgxAppData != null && !"".equals(sgxAppData)) {
				if (isAppRunning && AccountDetails.getInstance(context).isUserLoggedIn())
				{
					openScreen(ActivityRouter.getActivityClass("HOME"), false);
					getIntent().removeExtra("DATA_FROM_SGX_APP");
				}
			} else {
				isLinkFromInbox = intentExtras.getBoolean("IS_LINK_FROM_INBOX");
				destinationClass = intentExtras.getString("DESTINATION_CLASS");
				category = intentExtras.getString("category");
				selectedCountry = intentExtras.getString("selected_country");
				symbol = intentExtras.getString("symbol");
				description = intentExtras.getString("description");
				articleId = intentExtras.getString("article_id");
				onClickValue = intentExtras.getString("on_click");
				fromLandingScreen = intentExtras.getBoolean("from_landing_screen");
				deepLinkData = intentExtras.getString("DEEP_LINK_DATA");
			}
			invalidSession = intentExtras.getBoolean("isInvalidSession",false);
			String invalidSessionMsg = intentExtras.getString("invalidSessionMessage");
			userName = intentExtras.getString("user_name");
			if(invalidSession){
				invalidSessionFlag = true;
				showErrorDialog("Invalid Session",invalidSessionMsg);
      	    }
			savedUsername = intentExtras.getString("username");
		}
	}

	/**
	 * Sends the config request through DataLoader, with messageHandler and the context.
	 */
	private void fetchConfig(){
		DataLoader dataLoader = new DataLoader(messageHandler, context);
		dataLoader.fetchConfig();
	}

	/**
	 * First step of the password login: it shows the progress dialog and requests the E2E
	 * parameters that the E2E branch of handleServiceResponse uses to encrypt the password.
	 */
	private void loginWithPassword(){
		showProgressDialog("Authenticating...",false);
		DataLoader dataLoader = new DataLoader(messageHandler, context);
		dataLoader.requestE2E();
	}

	/**
	 * Sets the us_disclaimer_key preference back to false on each creation of the screen.
	 */
	private void clearDisclaimerFlag() {
		if(Boolean.valueOf(preferenceStore.getBoolean("us_disclaimer_key"))){
			preferenceStore.putBoolean("us_disclaimer_key",false);
		}
	}

	/**
	 * Logs in with the saved "user~token" pair, sending the part before "~" as the user and the
	 * part after it as the token. Nothing is sent when no token containing "~" is stored.
	 */
	private void loginWithToken(){
		showProgressDialog("Authenticating...",false);
		String savedToken = AccountDetails.getInstance(context).getSavedAuthToken();
		if(savedToken != null && !"".equals(savedToken)) {
			if(savedToken.contains("~")) {
				String[] tokenData = StringUtils.split(savedToken, '~');
				DataLoader dataLoader = new DataLoader(messageHandler, context);
				dataLoader.loginWithTouchId(tokenData[0], tokenData[1]);
			}
		}
	}

	/**
	 * Sends the final login with encryptedParams, the primary encrypted password, the E2E cutoff
	 * date and session, and the hex-encoded second form.
	 */
	private void loginWithEncryptedPassword(String ePassword, String e2ePassword){
		showProgressDialog("Authenticating...",false);
		DataLoader dataLoader = new DataLoader(messageHandler, context);
		dataLoader.login(encryptedParams, ePassword, cutoffDate, e2eSession, e2ePassword);
	}

	/**
	 * Makes the tail of the disclaimer text a link that opens the disclaimer URL, drawn underlined
	 * in the fingerprint text color. LinkMovementMethod is what lets a ClickableSpan receive taps.
	 */
	private void setupDisclaimerLink(){
		Spannable spanTxt =new SpannableString(context.getResources().getString(R.string.login_str_disclaimer));
		spanTxt.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View view) {
				Uri uri=Uri.parse(getString(R.string.Disclimer_date_Url));
				Intent intent=new Intent(Intent.ACTION_VIEW,uri);
				startActivity(intent);
			}
			@Override
			public void updateDrawState(TextPaint paint) {
				super.updateDrawState(paint);
				paint.setUnderlineText(true);
				paint.setColor(getResources().getColor(R.color.fingerprint_text_color));
			}

		} ,30,spanTxt.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		disclaimerView.setMovementMethod(LinkMovementMethod.getInstance());
		disclaimerView.setText(spanTxt);
		disclaimerView.setHighlightColor(getResources().getColor(R.color.disclaimr_color));
	}


	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Dialog id 1 is the exit dialog that the back key opens; it is created without a window
		// animation.
		if(id == 1){
			dialog = createExitDialog();
			dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_no_anim;
		}else
			dialog = super.onCreateDialog(id);
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the exit confirmation unless a login is pending; in that case the key goes to
		// the base class.
		if(keyCode == KeyEvent.KEYCODE_BACK && !loginPending){
			showDialog(1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Leaving the screen wipes the typed password and closes the fingerprint prompt, and onResume
	 * shows the prompt again if the conditions still hold.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		passwordField.getText().clear();
		if(!shouldHideFingerprint() && isFingerprintHardwareAvailable()){
			errorShown = false;
			if(warningDialog != null && warningDialog.isShowing())
				warningDialog.dismiss();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Auto-prompt conditions: fingerprint not hidden, hardware present, prints enrolled,
		// fingerprint login activated for the account, and no invalid-session return pending.
		if(!shouldHideFingerprint() && isFingerprintHardwareAvailable() && hasEnrolledFingerprints() && AccountDetails.getInstance(context)
			.isFingerprintActivated() && !invalidSessionFlag){
			errorShown = false;
			invalidSessionFlag = false;
			fingerprintHelper = new com.brivibex.ket.login.FingerprintCallback(BrokerLogin.this);
			showFingerprintDialog();
		}
		// App configuration is requested on each resume, whether or not the prompt was shown.
		initAppConfig(messageHandler, this);
	}

	/**
	 * Starts the next screen for a result with request code 1, passing the first-time flag, the
	 * username from encryptedParams and LOGIN as the source. External app data adds MENU_KEY
	 * TRADE, and a pending inbox link adds the deep-link extras once. When both apply, the
	 * deep-link MENU_KEY replaces TRADE because it is written later.
	 */
	protected void openScreen(Class openClass, boolean isFirstTime) {
		Intent intent = new Intent(this, openClass);
		intent.putExtra("IS_FIRST_TIME", isFirstTime);
		intent.putExtra("username", (String)encryptedParams.get("username"));
		intent.putExtra("SOURCE_SCREEN","LOGIN");
		if (sgxAppData != null && !"".equals(sgxAppData)) {
			intent.putExtra("DATA_FROM_SGX_APP", sgxAppData);
			intent.putExtra("MENU_KEY", "TRADE");
		}
		if (isLinkFromInbox) {

			intent = putDeepLinkExtras(intent);
			isLinkFromInbox = false;
		}
		startActivityForResult(intent, 1);
		TransitionHelper.overrideTransition(this, R.anim.fade_in_transition, 0);
	}

	//=================Auth Response=======================================
	private  void handleAuthResponse(ResponseParser responseParser) {
		// Set first so that dismissing the alerts shown below does not navigate in onDismissed.
		// The password-expired paths set it back to false so that the dismissal continues with
		// loginWithSavedToken.
		errorShown = true;
		Hashtable modifier = (Hashtable)responseParser.getValue("External Modifier");
		if(responseParser.getValue("status").equals
			("OK")){
			//USER AUTHENTICATION SUCCESS

			failureCount = 0;
			startSessionTimer();
			AccountDetails.getInstance(context).setLoginStatus(true);
			AccountDetails.getInstance(context).setPasswordExpiredFlag("N");
			passwordField.getText().clear();
			LoginResponse loginResult = new LoginResponse(context, responseParser);
			loginResult.parseResponse();
			setUserProperty("PEOPLE_ID", AccountDetails.getInstance(context).getPeopleID());
			setAnalyticsUserId();

			boolean oneFA = loginResult.isOneFa();
			String kycFlag = loginResult.getTwoFa();

			Logger.debug("KETrade oneFA :::::::::::: "+ oneFA);
			Logger.debug("KETrade twoFA :::::::::::: "+ kycFlag);

			// Next screen by priority: the one-factor screen, then OTP for flag "Y", then
			// two-factor for "D". Otherwise, fingerprint-capable devices go to registration on
			// first launch and home on later launches, and all other devices go home.
			if(oneFA)
				openScreen(OneFAScreen.class, isFirstLaunch());
			else if(kycFlag.equals("Y"))
				openScreen(OtpScreen.class, isFirstLaunch());
			else if(kycFlag.equals("D"))
				openScreen(TwoFAActivity.class, isFirstLaunch());
			else if(!shouldHideFingerprint() && isFingerprintHardwareAvailable()){
				if(isFirstLaunch()){

					// Register finger print here
					startFingerprintLoginIfAvailable();
				}
				else {

					openScreen(ActivityRouter.getActivityClass("HOME"), false);
				}
			}
			else {

				openScreen(ActivityRouter.getActivityClass("HOME"), false);
			}
		}
		else{//USER AUTHENTICATION FAILED
			AccountDetails.getInstance(context).setLoginStatus(false);
			// A missing REASON falls back to the unknown-reason text, and PEOPLEID is stored even
			// when authentication fails.
			String reason = (String) modifier.get("REASON");
			if(reason == null)
				reason = getString(R.string.str_unknown_reason);
			String people_id = (String) modifier.get("PEOPLEID");
			AccountDetails.getInstance(context).setPeopleID(people_id);
			String s_type = (String) modifier.get("S_TYPE");
			// An S_TYPE of Touch_id marks a failed token login, as sent by loginWithToken.
			if(s_type != null && !"".equals(s_type) && "Touch_id".equals(s_type)) {
				passwordField.getText().clear();
				// A reason containing the account-locked text is shown unchanged.
				if(reason.contains(getString(R.string.fingerprint_account_locked)))
					showErrorDialog(getString(R.string
						.str_title_warning), reason);
				else {
					String savedToken = (String) modifier.get("PWD_EXP");
					// Expired password on a token login: the dismissable alert, with errorShown
					// false and passwordExpired true, leads onDismissed into loginWithSavedToken.
					if (savedToken != null && !"".equals(savedToken) && "Y".equals(savedToken)) {
						AccountDetails.getInstance(context).setPasswordExpiredFlag(savedToken);

						passwordExpired = true;
						errorShown = false;
						if(!shouldHideFingerprint() && isFingerprintHardwareAvailable() && hasEnrolledFingerprints() && AccountDetails.getInstance(context)
							.isFingerprintActivated())
							showDismissableAlert(getString(R.string
								.str_title_warning), getString(R.string
								.str_password_expired_fingerprint));
						else
							showDismissableAlert(getString(R.string
								.str_title_warning), reason);
					}
					else {
						// Otherwise the token was rejected: the invalid-fingerprint warning is
						// shown, and loadHomeData is called with the token part of the saved pair.
						String tokenDataStr = AccountDetails.getInstance(context).getSavedAuthToken();
						if (tokenDataStr != null && !"".equals(tokenDataStr)) {
							if (tokenDataStr.contains("~")) {
								String tokenData[] = StringUtils.split(tokenDataStr, '~');
								showErrorDialog(getString(R.string
									.str_title_warning), getString(R.string
									.str_invalid_fingerprint));
								loadHomeData(tokenData[1]);
							}
						}
					}
				}

			}
			else {

				// The same expiry handling for a password login, but with a blocking dialog.
				String savedToken = (String)modifier.get("PWD_EXP");
				if(savedToken != null
					&& !"".equals(savedToken) && "Y".equals(savedToken)) {
					AccountDetails.getInstance(context).setPasswordExpiredFlag(savedToken);

					passwordExpired = true;
					errorShown = false;
					if(!shouldHideFingerprint() && isFingerprintHardwareAvailable() && hasEnrolledFingerprints() && AccountDetails.getInstance(context)
						.isFingerprintActivated())
						showBlockingErrorDialog(getString(R.string
							.str_title_warning),getString(R.string
							.str_password_expired_fingerprint));
					else
						showBlockingErrorDialog(getString(R.string
							.str_title_warning), reason);
				}
				else {
					showErrorDialog(getResources().getString(R.string
						.str_title_warning), reason);
					passwordField.getText().clear();
				}
			}
		}
	}


	/**
	 * Decides what follows a dismissal. If errorShown is set, the flag is only cleared. Otherwise
	 * the first set flag wins: openChangePassword opens change password, openHomeOnResume saves
	 * the version and opens home, and passwordExpired tries loginWithSavedToken. Each flag is
	 * cleared when used, and with none set only invalidSessionFlag is cleared.
	 */
	@Override
	protected void onDismissed() {
		if(errorShown)
			errorShown = false;
		else
		{
			Class openClass;
			boolean isFirstTime =false;
			if(openChangePassword) {
				openChangePassword = false;
				openClass = ActivityRouter.getActivityClass("CHANGE_PASSWORD");
				isFirstTime = isFirstLaunch();
			}
			else if(openHomeOnResume){
				savePrefVersion();
				openHomeOnResume = false;
				openClass = ActivityRouter.getActivityClass("HOME");

			}
			else if(passwordExpired){
				passwordExpired = false;
				loginWithSavedToken();
				return;
			}
			else{
				if(invalidSessionFlag){
					invalidSessionFlag = false;
				}
				return;
			}
			openScreen(openClass, isFirstTime);

		}
	}


	@Override
	protected void onAppExit()
	{
		super.onAppExit();
		// After the base exit handling, the activity finishes itself.
		finish();
	}
}
