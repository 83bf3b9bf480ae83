/*
 * Runs a one-time fingerprint activation in which the user confirms a user ID and password and the
 * screen chains several server round trips before storing an auth token. A valid form triggers an
 * E2E key request. Its reply is used to encrypt the password and build a hex-encoded device
 * payload, and both go out in a login request. A successful login either routes to a one- or
 * two-factor screen or registers the device with that payload, and a non-empty first registration
 * header becomes the saved auth token. All replies arrive through handleResponse, so the
 * credentials map, the E2E values and encryptedData are shared state that each step fills for the
 * next, while SGX and inbox deep-link extras read at creation are forwarded to whichever screen
 * comes next.
 */
package com.brivibex.ket.fingerprintlogin;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivibex.data.BrokerSession;
import com.brivibex.ket.R;
import com.brivibex.ket.account.AccountDetails;
import com.brivibex.ket.login.OneFAScreen;
import com.brivibex.ket.login.OtpScreen;
import com.brivibex.ket.twofa.TwoFAActivity;
import com.brivibex.ket.ui.KETTextView;
import com.brivibex.parser.responses.ResponseParser;
import com.brivibex.parser.util.ExternalModifiers;
import com.brivibex.parser.util.StringUtils;

import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

import auth.DataLoader;
import auth.LoginResponse;
import log.Logger;
import app.util2.KeyboardUtils;
import crypto.PayloadEncoder;
import security.EncryptedPayloadBuilder;
import app.ui.ActivityRouter;
import app.ui.AppFlags;
import app.ui.SecureActivity;
import app.ui.TransitionHelper;
import v4.CustomTypefaceSpan;

public class OneTimeActivationScreen extends SecureActivity implements View.OnClickListener {
    private EditText userIdField, passwordField;
    private Button skipButton, loginButton;
    /**
     * The highlighted flags start false and are reset to false by attemptLogin on an error, so the
     * watchers restore normal styling only on the first keystroke after that. firstTime decides
     * the skip label, the username source, the back-key rule and login routing.
     */
    private boolean userIdHighlighted, passwordHighlighted, firstTime;

    private ImageView userIdIcon, passwordIcon;
    /**
     * Cleared once navigateToScreen has forwarded the deep-link extras, so a later navigation does
     * not forward them again.
     */
    private boolean linkFromInbox = false;
    private boolean fromLandingScreen = false;
    /**
     * True from form submission until any response arrives; while set, the back key is not
     * consumed by onKeyDown.
     */
    private boolean loginInProgress = false;
    /**
     * Values copied from the launching intent only so navigateToScreen can pass them on; none of
     * them affect the login itself.
     */
    private String menuKey, category, destinationClass, selectedCountry, description, symbol, articleId, clickAction, sgxAppData,
            deepLinkData, username;
    /**
     * Filled from the E2E reply. They start empty rather than null, though a key missing from that
     * reply sets the field to null.
     */
    private String cutoffDate = "", publicKey = "", randomNumber = "", hash = "", e2eSession = "", dE2EPublicKey = "", dE2EPassphrase = "", dE2EFlagValue = "";
    private boolean dE2EEnabled = false;
    /**
     * Hex-encoded device payload built in handleE2ESessionResponse and sent later by both the
     * login and registration requests; it stays null until that step succeeds.
     */
    private String encryptedData;


    /**
     * Restores the normal hint, colours and icon on the first text change after an error. The
     * guard flag keeps the styling and focus request from repeating on every keystroke.
     */
    protected TextWatcher userIdWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (!userIdHighlighted) {

                userIdField.requestFocus();
                userIdField.setHint(getString(R.string.userHint));
                userIdField.setHintTextColor(getResources()
                        .getColor(R.color.footer_tab_text));
                userIdField.setBackgroundColor(getResources().getColor(R.color.grey_background));
                userIdIcon.setBackgroundColor(getResources().getColor(R.color.grey_background));
                userIdIcon
                        .setImageResource(R.drawable.request_info_userid_highlighted);
                userIdHighlighted = true;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs on every change, not just the first, so the hint colour is reset even while the
            // field is already marked as highlighted.
            userIdField.setHintTextColor(getResources().getColor(
                    R.color.footer_tab_text));
        }
    };

    /**
     * Same reset as the user ID watcher, applied to the password field and icon.
     */
    protected TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!passwordHighlighted) {

                passwordField.requestFocus();
                passwordField.setHint(getString(R.string.password_hint));
                passwordField.setHintTextColor(getResources().getColor(
                        R.color.footer_tab_text));
                passwordField.setBackgroundColor(getResources().getColor(
                        R.color.grey_background));
                passwordIcon
                        .setBackgroundColor(getResources().getColor(R.color.grey_background));
                passwordIcon
                        .setImageResource(R.drawable.request_info_password_highlighted);
                passwordHighlighted = true;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            passwordField.setHintTextColor(getResources().getColor(
                    R.color.footer_tab_text));
        }
    };

    /**
     * Lets the keyboard's Done action on the password field submit the form the same way the login
     * button does; other actions return false and are left to the default handling.
     */
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

            if (EditorInfo.IME_ACTION_DONE == i) {
                attemptLogin();
                return true;
            }

            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: extras must be read first because initViews picks the skip label from
        // firstTime and setupInputs chooses the username source from launched, firstTime and the
        // SGX data.
        readIntentExtras();
        initViews();
        setupInputs();
    }

    private void readIntentExtras() {
        // With no extras at all, every forwarded field stays null, firstTime stays false and the
        // user ID field is left editable.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            menuKey = bundle.getString("MENU_KEY");
            // The empty default makes a missing SGX extra look the same as an empty one in every
            // later check. The username defaults to the one stored in the broker session.
            sgxAppData = bundle.getString("DATA_FROM_SGX_APP", "");
            username = bundle.getString("username", BrokerSession.getInstance(context).getUsername());

            // Inbox-link and first-time flags are read only when no SGX data was passed, so an SGX
            // launch never forwards inbox deep-link extras.
            if (sgxAppData == null || "".equals(sgxAppData)) {
                linkFromInbox = bundle.getBoolean("IS_LINK_FROM_INBOX");
                firstTime = bundle.getBoolean("IS_FIRST_TIME");

                if (linkFromInbox) {
                    destinationClass = bundle.getString("DESTINATION_CLASS");
                    category = bundle.getString("category");
                    selectedCountry = bundle.getString("selected_country");
                    symbol = bundle.getString("symbol");
                    description = bundle.getString("description");
                    articleId = bundle.getString("article_id");
                    clickAction = bundle.getString("on_click");
                    fromLandingScreen = bundle.getBoolean("from_landing_screen");
                    deepLinkData = bundle.getString("DEEP_LINK_DATA");
                }
            }
        }
    }

    private void initViews() {
        // Must run before setContentView, because a window feature cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.one_time_activation_screen);

        skipButton = findViewById(R.id.skipButton);
        skipButton.setVisibility(View.VISIBLE);
        // On first-time activation the button skips to home; otherwise it reads as cancel (see
        // onClick).
        skipButton.setText(getString(firstTime ? R.string.skip : R.string.cancel));

        loginButton = findViewById(R.id.loginButton);

        userIdField = findViewById(R.id.userIdField);
        passwordField = findViewById(R.id.passwordField);

        userIdIcon = (ImageView) findViewById(R.id.userIdIcon);
        passwordIcon = (ImageView) findViewById(R.id.passwordIcon);

        if (isLowDensity()) {
            applyTextSizes();
        }
    }

    private void setupInputs() {
        applyFonts();
        skipButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        // When the screen is launched or on the first run, the stored session username is shown
        // and locked. An SGX launch that carries a username uses that username instead. Only in
        // the remaining case can the user type an ID, so only then is the user ID watcher
        // attached.
        if (launched || firstTime) {
            fillUsername(BrokerSession.getInstance(context).getUsername());
        } else if (sgxAppData != null && !"".equals(sgxAppData) && username != null && !"".equals(username)) {
            fillUsername(username);
        } else {
            userIdField.setEnabled(true);
            userIdField.addTextChangedListener(userIdWatcher);
            userIdField.requestFocus();
        }

        passwordField.addTextChangedListener(passwordWatcher);

        passwordField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordField.setOnEditorActionListener(editorActionListener);
    }

    private void applyFonts() {
        TextView fingerprintInfoText = (KETTextView) findViewById(R.id.fingerprintInfoText);

        SpannableString infoText = new SpannableString(getString(R.string.one_time_activation_info_text));
        // The first 55 characters of the info text get the medium typeface and the rest get the
        // regular typeface in white. The string resource must be at least 55 characters long, or
        // setSpan throws.
        infoText.setSpan(new CustomTypefaceSpan("", loadTypeface(getString(R.string.app_medium_typeface))), 0, 55, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        infoText.setSpan(new CustomTypefaceSpan("", loadTypeface(getString(R.string.app_regular_typeface))), 55, infoText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        infoText.setSpan(new ForegroundColorSpan(Color.WHITE), 55, infoText.length(), 0);

        fingerprintInfoText.setText(infoText);
        skipButton.setTypeface(loadTypeface(getString(R.string.app_bold_typeface)));
        loginButton.setTypeface(loadTypeface(getString(R.string.app_bold_typeface)));
        userIdField.setTypeface(loadTypeface(getString(R.string.app_regular_typeface)));
        passwordField.setTypeface(loadTypeface(getString(R.string.app_regular_typeface)));
    }

    private void applyTextSizes() {
        skipButton.setTextSize(12f);
        loginButton.setTextSize(12f);
        userIdField.setTextSize(14f);
        passwordField.setTextSize(14f);
        ((TextView) findViewById(R.id.fingerprintInfoText)).setTextSize(16f);
    }

    private void fillUsername(String username) {
        userIdField.setText(username);
        // Puts the cursor after the trimmed text. If the text has trailing spaces, the cursor
        // lands before them rather than at the very end.
        userIdField.setSelection(userIdField.getText().toString().trim().length());
        // The field is disabled so the prefilled ID cannot be edited, and focus moves to the
        // password field.
        userIdField.setEnabled(false);

        passwordField.requestFocus();
    }

    private void attemptLogin() {
        // Both values are trimmed, so input made only of spaces counts as missing and a password
        // is sent without its outer spaces.
        String userId = userIdField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();

        boolean isUserId = StringUtils.isNotBlank(userId);
        boolean isPassword = StringUtils.isNotBlank(password);

        // Each failing case marks the missing field with error colours and icons and clears its
        // highlighted flag, so the watcher restores normal styling once the user types again.
        if (!isUserId && !isPassword) {
            showErrorDialog(getResources().getString(R.string.error_dialog_title), "Please enter your User ID and Password");
            userIdField.setHint("Please enter your User ID");
            userIdField.requestFocus();
            userIdField.setHintTextColor(getResources().getColor(R.color.upload_doc_field_back));
            userIdField.setBackgroundColor(getResources().getColor(R.color.upload_doc_field));
            userIdIcon.setBackgroundColor(getResources().getColor(R.color.upload_doc_field));
            userIdIcon.setImageResource(R.drawable.request_info_userid_error);
            userIdHighlighted = false;
            passwordField.setHint("Please enter your Password");
            passwordField.setHintTextColor(getResources().getColor(R.color.upload_doc_field_back));
            passwordField.setBackgroundColor(getResources().getColor(R.color.upload_doc_field));
            passwordIcon.setBackgroundColor(getResources().getColor(R.color.upload_doc_field));
            passwordIcon.setImageResource(R.drawable.request_info_password_error);
            passwordHighlighted = false;
        } else if (!isUserId) {
            showErrorDialog(getResources().getString(R.string.error_dialog_title), "Please enter your User ID");
            // When the ID is missing but a password was typed, the password is discarded, so the
            // user has to enter both again.
            passwordField.getText().clear();
            userIdField.setHint("Please enter your User ID");
            userIdField.requestFocus();
            userIdField.setHintTextColor(getResources().getColor(R.color.upload_doc_field_back));
            userIdField.setBackgroundColor(getResources().getColor(R.color.upload_doc_field));
            userIdIcon.setBackgroundColor(getResources().getColor(R.color.upload_doc_field));
            userIdIcon.setImageResource(R.drawable.request_info_userid_error);
            userIdHighlighted = false;
        } else if (!isPassword) {
            showErrorDialog(getResources().getString(R.string.error_dialog_title), "Please enter your Password");
            passwordField.setHint("Please enter your Password");
            passwordField.setHintTextColor(getResources().getColor(R.color.upload_doc_field_back));
            passwordField.setBackgroundColor(getResources().getColor(R.color.upload_doc_field));
            passwordIcon.setBackgroundColor(getResources().getColor(R.color.upload_doc_field));
            passwordIcon.setImageResource(R.drawable.request_info_password_error);
            passwordHighlighted = false;
        } else {
            // The raw credentials are kept in encryptedParams because the E2E, login, registration
            // and navigation steps all read them from there, even after the password field is
            // cleared just below.
            encryptedParams.put("username", userId);
            encryptedParams.put("password", password);
            loginInProgress = true;
            authenticate();
            passwordField.getText().clear();
        }
    }

    private void authenticate() {
        // Only asks for E2E keys; the actual login is sent later from handleE2ESessionResponse
        // when the server replies.
        showProgressDialog("Authenticating...", false);
        DataLoader dataLoader = new DataLoader(messageHandler, context);
        dataLoader.requestE2E();
    }

    private void proceedLogin() {
        // Stores credentials under the session username rather than the typed user ID.
        // Registration sends the encryptedData built in the E2E step, so it depends on that step
        // having run first.
        putEncryptedCredentials(BrokerSession.getInstance(context).getUsername(), (String) encryptedParams.get("password"));
        showProgressDialog("Loading...", false);
        DataLoader dataLoader = new DataLoader(messageHandler, context);
        dataLoader.registerWithPdata(encryptedParams, encryptedData);
    }

    private void authenticateWithEncryption(String ePassword, String encryptedData) {
        showProgressDialog("Authenticating...", false);
        DataLoader dataLoader = new DataLoader(messageHandler, context);
        // Sends the encrypted password together with the cutoff date and E2E session returned by
        // the E2E request.
        dataLoader.login(encryptedParams, ePassword, cutoffDate, e2eSession, encryptedData);
    }

    @Override
    protected void handleResponse(ResponseParser response) {
        // Cleared before the null check, so the back key works again even when the response is
        // null.
        loginInProgress = false;
        if (response == null) return;

        super.handleResponse(response);

        Hashtable externalModifier = (Hashtable) response.getValue("External Modifier");

        // Code 436 carries the login result. Code 592 is shared by the E2E and registration
        // replies and is told apart by REQUEST_FOR, and any other REQUEST_FOR value is ignored
        // here.
        if (436 == response.getResponseCode()) {
            handleLoginResponse(response, externalModifier);
        } else if (592 == response.getResponseCode()) {
            String requestFor = (String) externalModifier.get("REQUEST_FOR");

            if ("E2E".equals(requestFor)) {
                handleE2ESessionResponse(response);
            } else if ("REGISTER".equals(requestFor)) {
                handleRegisterResponse(response);
            }
        }
    }

    private void handleE2ESessionResponse(ResponseParser response) {
        Hashtable externalModifier = (Hashtable) response.getValue("VALUES");

        // Every entry under VALUES overwrites the same fields, so when there are several entries
        // the last one in the Hashtable's iteration order wins.
        for (Object aExternalModifier : externalModifier.keySet()) {
            Hashtable responseModifiers = (Hashtable) externalModifier.get((String) aExternalModifier);

            cutoffDate = (String) responseModifiers.get("CUTOFFDATE");
            publicKey = (String) responseModifiers.get("PUBLICKEY");
            randomNumber = (String) responseModifiers.get("RANDOMNUMBER");
            hash = (String) responseModifiers.get("HASH");
            e2eSession = (String) responseModifiers.get("E2ESESSION");
            dE2EPublicKey = (String) responseModifiers.get("DE2EPK");
            dE2EPassphrase = (String) responseModifiers.get("DE2EPP");
            dE2EFlagValue = (String) responseModifiers.get("DE2ECD");
        }

        EncryptedPayloadBuilder encryptedPayloadBuilder = new EncryptedPayloadBuilder(context);
        // The password is encrypted with the server-supplied hash, session, public key and random
        // number; an error comes back as text rather than as null (see the check below).
        String ePassword = encryptedPayloadBuilder.encryptPassword(hash, e2eSession, (String) encryptedParams.get("password"), publicKey, randomNumber);

        // Encrypting pdata param with the device E2E key strings.
        try {
            String password = (String) encryptedParams.get("password");
            JSONObject deviceE2EInfo = new JSONObject();

            deviceE2EInfo.put("dE2EPK", dE2EPublicKey);
            deviceE2EInfo.put("dE2EPP", dE2EPassphrase);
            // The DE2ECD flag becomes a boolean. "Y" or "y" enables it, while any other value,
            // including null, disables it.
            if (dE2EFlagValue != null && dE2EFlagValue.equalsIgnoreCase("Y"))
                dE2EEnabled = true;
            else
                dE2EEnabled = false;
            deviceE2EInfo.put("dE2ECD", dE2EEnabled);

            HashMap<String, String> encryptedHashmap = PayloadEncoder.encode(password, "password", deviceE2EInfo);
            String pdata = encryptedHashmap.get("pdata");
            if (pdata != null)
                encryptedData = encodeToHex(pdata);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The builder's error text is told apart from a real ciphertext. An empty value, the
        // login_failed resource or text containing the error-code prefix is shown to the user
        // instead of being sent.
        if (ePassword != null && !ePassword.equalsIgnoreCase("")
                && !ePassword.equalsIgnoreCase(getResources().getString(R.string.login_failed))
                && !ePassword.contains("Login Failed. Error Code =")) {
            authenticateWithEncryption(ePassword, encryptedData);
        } else {
            showErrorDialog(getResources().getString(R.string.error_dialog_title), ePassword);
            passwordField.getText().clear();
        }
    }

    /**
     * Writes each char as its hex value without padding, so 'A' (65) gives "41", a tab (9) gives
     * only "9", and a char above 255 gives three or four digits.
     */
    private String encodeToHex(String dataStr) {
        StringBuilder hex = new StringBuilder();
        char[] hexadecimalChars = dataStr.toCharArray();
        for (char hexadecimalChar : hexadecimalChars) {
            hex.append(Integer.toHexString(hexadecimalChar));
        }
        return hex.toString();
    }

    private void handleLoginResponse(ResponseParser response, Hashtable externalModifier) {
        if (response.getValue("status").equals("OK")) {
            // On success the session timer starts and the login flag is set before any routing, so
            // the next screen starts already logged in.
            startSessionTimer();
            AccountDetails.getInstance(context).setLoginStatus(true);
            passwordField.getText().clear();

            setUserProperty("PEOPLE_ID", AccountDetails.getInstance(context).getPeopleID());
            setAnalyticsUserId();
            LoginResponse loginResult = new LoginResponse(context, response);
            loginResult.parseResponse();
            boolean oneFA = loginResult.isOneFa();
            String twoFA = loginResult.getTwoFa();
            Logger.log("KETrade oneFA :::::::::::: " + oneFA);
            Logger.log("KETrade twoFA :::::::::::: " + twoFA);

            // On the first run or when launched, the device registers right away, even if the
            // account has one- or two-factor checks. Otherwise 1FA comes first, then twoFA "Y"
            // (OTP) or "D", and any other twoFA value registers directly.
            if (launched || firstTime) {
                proceedLogin();
            } else if (oneFA) {
                navigateToScreen(OneFAScreen.class);
            } else if (twoFA.equals("Y")) {
                navigateToScreen(OtpScreen.class);
            } else if (twoFA.equals("D")) {
                navigateToScreen(TwoFAActivity.class);
            } else {
                proceedLogin();
            }
        } else {
            AccountDetails.getInstance(context).setLoginStatus(false);

            String reason = (String) externalModifier.get("REASON");
            // Falls back to the generic invalid-login message when the server gives no reason.
            reason = reason == null ? getString(R.string.invalid_login_message) : reason;

            String passwordExpired = (String) externalModifier.get("PWD_EXP");

            // Without a PWD_EXP value the error is shown and the expired-password flag is left
            // unchanged.
            if (passwordExpired == null || "".equals(passwordExpired)) {
                showErrorDialog(getResources().getString(R.string.error_dialog_title), reason);
                passwordField.getText().clear();
                passwordField.requestFocus();
                return;
            }

            // Any non-empty PWD_EXP is stored, but only "Y" sends the user to the change-password
            // screen; any other value shows the error as usual.
            AccountDetails.getInstance(context).setPasswordExpiredFlag(passwordExpired);

            if (!"Y".equals(passwordExpired)) {
                showErrorDialog(getResources().getString(R.string.error_dialog_title), reason);
                passwordField.getText().clear();
                passwordField.requestFocus();
                return;
            }

            navigateToScreen(ActivityRouter.getActivityClass("CHANGE_PASSWORD"));
        }
    }

    private void handleRegisterResponse(ResponseParser response) {
        // Registration marks fingerprint as activated once a non-empty first header is saved as
        // the auth token, before moving to the success screen; otherwise a server error alert is
        // shown.
        String[] headers = (String[]) response.getValue("HEADERS");
        if (headers != null && headers.length > 0) {
            String authToken = headers[0];

            if (authToken != null && !"".equals(authToken)) {
                AccountDetails.getInstance(context).setFingerprintActivatedFlag(true);
                AccountDetails.getInstance(context).saveAuthToken(authToken);
                savePrefVersion();
                navigateToScreen(AuthenticationSuccessScreen.class);
                return;
            }
        }

        showDismissableAlert(getString(R.string.error_dialog_title), getString(R.string.server_error));
    }

    @Override
    protected void handleError(int event, String error, ExternalModifiers modifiers) {
        // Every error clears the password field, but the copy held in encryptedParams stays, which
        // lets the 620 retry below authenticate again without new input.
        passwordField.getText().clear();
        passwordField.requestFocus();

        // Event 620 stores the IS_MIGRATED modifier in the shared app flag and then restarts the
        // whole E2E login chain; every other event is handled by the superclass.
        if (620 == event) {
            String isMigrated = (String) modifiers.getModifier("IS_MIGRATED");
            AppFlags.flag.setValue(isMigrated);
            authenticate();
        } else {
            super.handleError(event, error, modifiers);
        }
    }

    private void hideKeyboard() {
        KeyboardUtils.hideSoftInput(this, userIdField);
        KeyboardUtils.hideSoftInput(this, passwordField);
    }

    @Override
    public void onClick(View v) {
        // Skip on the first run goes home and saves the preference version. A launched screen
        // returns result 203 to its caller. Otherwise the screen ends through finishWithSuccess.
        if (skipButton == v) {
            if (firstTime) {
                trackScreen("FINGERPRINT_ONE_TIME_ACTIVATION_SCREEN", "FINGERPRINT_ONETIMEACTIVATION_SKIP_CLICK");
                navigateToScreen(ActivityRouter.getActivityClass("HOME"));
                savePrefVersion();
            } else if (launched) {
                setResult(203);
                finish();
                TransitionHelper.overrideTransition(this, R.anim.slide_out_down, 0);
            } else {
                finishWithSuccess();
            }
        } else if (loginButton == v) {
            attemptLogin();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here only when no login is in progress and this is not the first run;
        // otherwise false is returned and the key is left unconsumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK && !loginInProgress && !firstTime) {
            hideKeyboard();
            finishWithSuccess();
            return true;
        }

        return false;
    }


    protected void navigateToScreen(Class screen) {
        Intent intent = new Intent(OneTimeActivationScreen.this, screen);
        intent.putExtra("SOURCE_SCREEN", "LOGIN");
        // The credential map and typed username go to every next screen so it can continue the
        // login or registration.
        intent.putExtra("TOUCH_ID_DATA", encryptedParams);

        intent.putExtra("username", (String) encryptedParams.get("username"));

        if (sgxAppData != null && !"".equals(sgxAppData)) {
            intent.putExtra("DATA_FROM_SGX_APP", sgxAppData);
            intent.putExtra("MENU_KEY", menuKey);
        }

        if (linkFromInbox) {
            intent.putExtra("IS_LINK_FROM_INBOX", true);
            intent.putExtra("MENU_KEY", menuKey);
            intent.putExtra("DEEP_LINK_DATA", deepLinkData);

            // For non-MKTTALK inbox links, DESTINATION_CLASS is set to the menu key. For MKTTALK,
            // Stock or Research categories pass the symbol and description, other categories pass
            // from_landing_screen and on_click, and in both cases the destination, article ID and
            // category are added, with the final put below writing selected_country.
            boolean fromMktTalk = "MKTTALK".equals(menuKey);
            String key = "DESTINATION_CLASS";
            String value = fromMktTalk ? destinationClass : menuKey;

            if (fromMktTalk) {
                if ("Stock".equalsIgnoreCase(category) || "Research".equalsIgnoreCase(category)) {
                    intent.putExtra("symbol", symbol);
                    value = description;
                    key = "description";
                } else {
                    intent.putExtra("from_landing_screen", fromLandingScreen);
                    value = clickAction;
                    key = "on_click";
                }
                intent.putExtra(key, value);

                intent.putExtra("DESTINATION_CLASS", destinationClass);
                intent.putExtra("article_id", articleId);
                intent.putExtra("category", category);
                key = "selected_country";
                value = selectedCountry;
            }

            intent.putExtra(key, value);
            linkFromInbox = false;
        }

        // A launched screen waits for a result (see onActivityResult); otherwise it finishes so
        // that the next screen replaces it.
        if (launched) {
            startActivityForResult(intent, 1);
        } else {
            startActivity(intent);
            finish();
        }
        TransitionHelper.overrideTransition(this, R.anim.slide_out_down, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Result 202 from the next screen is passed up to this screen's own caller and closes this
        // screen; other results only reach the superclass.
        if (202 == resultCode) {
            setResult(202);
            finish();
            TransitionHelper.overrideTransition(this, R.anim.slide_out_down, 0);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
