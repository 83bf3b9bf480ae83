/*
 * Lets a signed-in user change their password through a two-round server exchange. Submit
 * validates the form and then asks the server for E2E key material. When a 592 response tagged E2E
 * arrives, both passwords are encrypted twice, once with the server's keys and once through
 * PayloadEncoder, and the change is sent with all the results. A 450 response carries a status and
 * a message separated by a pipe. FAILED keeps the user on the form; any other status ends the flow
 * with an alert. Once that alert is acknowledged, onNeutralButton either continues home with the
 * saved fingerprint token or logs out, depending on the awaitingResult and logoutPending flags.
 */
package com.brivibex.ket.fingerprintlogin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brivibex.data.BrokerSession;
import com.brivibex.ket.MigrationHandler;
import com.brivibex.ket.R;
import com.brivibex.ket.account.AccountDetails;
import com.brivibex.parser.responses.ResponseParser;
import com.brivibex.parser.util.ExternalModifiers;
import com.brivibex.parser.util.StringUtils;

import auth.DataLoader;
import app.util2.KeyboardUtils;
import crypto.PayloadEncoder;
import security.EncryptedPayloadBuilder;
import app.ui.BaseMenuActivity;
import app.ui.CipherUtil;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordScreen extends BaseMenuActivity {

    private EditText usernameField, currentPasswordField, newPasswordField, confirmPasswordField;
    /**
     * validateInputs fills the passwords and userId, and the E2E response fills cutoffDate through
     * e2eSession; submitEncryptedChange then sends all of them.
     */
    private String username, cutoffDate = "", publicKey = "", randomNumber = "", hash = "", e2eSession = "",currentPassword, newPassword,userId;
    /**
     * awaitingResult means the next neutral-button press ends the flow; logoutPending decides
     * whether that ending is a logout or a move to the home data.
     */
    private boolean awaitingResult, logoutPending;
    /**
     * The saved auth token split on '~': element 0 is compared with the typed user id, and element
     * 1 is passed to loadHomeData.
     */
    private String[] savedCredentials;
    public String de2ePublicKey = "", de2ePassword = "", de2eCode = "";
    public boolean de2eFlag = false;

    /**
     * Encoded PayloadEncoder results. If a new encryption yields null or JSON building fails, the
     * value from an earlier attempt is kept and sent.
     */
    public String npData, opData;

    /**
     * Called on every error path and from onPause, so typed passwords do not stay on screen.
     */
    private void clearPasswordFields() {
        currentPasswordField.requestFocus();
        // Clear fields
        currentPasswordField.getText().clear();
        newPasswordField.getText().clear();
        confirmPasswordField.getText().clear();
    }

    /**
     * We handle the errors that can be displayed for various change password
     * scenarios.
     */
    @Override
    protected void handleError(int errorCode, String errorMessage, ExternalModifiers externalModifiers) {
        // Every error code is handled the same way; awaitingResult is not set, so acknowledging
        // this alert does nothing further.
        clearPasswordFields();
        showNeutralAlert(getResources().getString(R.string.alert_dialog_two_title_error), errorMessage, getResources().getString(R.string.ok_button));
    }

    /**
     * Handles code 592 for two request kinds, told apart by the REQUEST_FOR external modifier: E2E
     * supplies key material for the change, and DEREGISTER reports whether fingerprint login was
     * removed.
     */
    private void handleE2EResponse(ResponseParser responseParser){
        Hashtable externalModifier = (Hashtable) responseParser.getValue("External Modifier");
        String requestForType = (String) externalModifier.get("REQUEST_FOR");
        if ("E2E".equals(requestForType)) {
            Hashtable responseObject = (Hashtable) responseParser.getValue("VALUES");
            Enumeration enumeration = responseObject.keys();
            // Each VALUES entry overwrites the same fields, so with several entries the last one
            // enumerated wins; Hashtable does not define that order.
            while (enumeration.hasMoreElements()) {
                Hashtable innerHashtable = (Hashtable) responseObject.get((String) enumeration.nextElement());
                cutoffDate = (String) innerHashtable.get("CUTOFFDATE");
                publicKey = (String) innerHashtable.get("PUBLICKEY");
                randomNumber = (String) innerHashtable.get("RANDOMNUMBER");
                hash = (String) innerHashtable.get("HASH");
                e2eSession = (String) innerHashtable.get("E2ESESSION");
                de2ePublicKey = (String) innerHashtable.get("DE2EPK");
                de2ePassword = (String) innerHashtable.get("DE2EPP");
                de2eCode = (String) innerHashtable.get("DE2ECD");
            }

            String encryptedPassword = new EncryptedPayloadBuilder(context).encryptPassword(hash, e2eSession, publicKey, randomNumber, currentPassword, newPassword);
            try {
                String oldPass = currentPassword;
                String newPass = newPassword;
                String peopleId = AccountDetails.getInstance(context).getPeopleID();
                //for de2eflag and de2ecode
                JSONObject e2ePayload = new JSONObject();
                e2ePayload.put("dE2EPK", de2ePublicKey);
                e2ePayload.put("dE2EPP", de2ePassword);
                // The flag is true only for a DE2ECD value of "Y", compared ignoring case; a null
                // or any other value gives false.
                if (de2eCode != null && de2eCode.equalsIgnoreCase("Y")){
                    de2eFlag = true;
                } else {
                    de2eFlag = false;
                }
                e2ePayload.put("dE2ECD", de2eFlag);
                HashMap<String, String> hashmap;

                    // A second encryption, independent of the one above, built from the people id
                    // and the DE2E values; its npdata and opdata are encoded and sent with the
                    // change.
                    hashmap = PayloadEncoder.encryptPasswords(
                            oldPass, newPass,
                            peopleId, e2ePayload);

                String npd = hashmap.get("npdata");
                String opd = hashmap.get("opdata");

                if (npd!= null) {
                    npData = CipherUtil.INSTANCE.encode(npd);
                }
                if (opd != null) {
                    opData = CipherUtil.INSTANCE.encode(opd);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Empty text, the password-rule message, or text containing "Login Failed. Error Code
            // =" counts as a failed encryption, and the request is not sent.
            if (encryptedPassword != null && !encryptedPassword.equalsIgnoreCase("")
                    && !encryptedPassword.equalsIgnoreCase(getResources().getString(R.string.violate_password_rule_message))
                    && !encryptedPassword.contains("Login Failed. Error Code =")) {

                submitEncryptedChange(encryptedPassword, npData, opData);
            } else {
                showErrorDialog(getResources().getString(R.string.alert_dialog_two_title_error), "Please try again.");
                clearPasswordFields();
                // The progress dialog opened by submitChange is dismissed only on this failure
                // path; on success it stays open while the change request runs.
                dismissProgressDialog();
            }
        } else if ("DEREGISTER".equals(requestForType)) {
            // Only the first header is read. SUCCESS turns fingerprint login off, blanks the saved
            // token and logs out; any other value sets the flag back to true. A null or empty
            // header array does nothing.
            String deregisterStatus[] = (String[]) responseParser.getValue("HEADERS");
            if (deregisterStatus != null && deregisterStatus.length > 0) {
                if ("SUCCESS".equals(deregisterStatus[0])) {
                    AccountDetails.getInstance(context).setFingerprintActivatedFlag(false);
                    AccountDetails.getInstance(context).saveAuthToken("");
                    logout();
                } else {
                    showErrorDialog(getResources().getString(R.string.alert_dialog_two_title_error), "Please try again.");
                    AccountDetails.getInstance(context).setFingerprintActivatedFlag(true);
                }
            }
        }
    }

    /**
     * Runs for a 450 result whose status is not FAILED. The user continues home only if the
     * password has not expired, fingerprint hardware is present with enrolled prints and the
     * feature activated, and the saved token contains '~' with a first part exactly equal to the
     * typed user id. Every other case sets logoutPending. For example, saved token "user1~abc"
     * with user id "user1" shows the success text, and onNeutralButton later passes "abc" to
     * loadHomeData.
     */
    private void handleFingerprintFallback(String message) {
        // Set first so that onNeutralButton acts on whichever alert this method shows.
        awaitingResult = true;
        if (!"Y".equals(AccountDetails.getInstance(context).getPasswordExpiredFlag())) {
            if (!shouldHideFingerprint() && isFingerprintHardwareAvailable()
                    && hasEnrolledFingerprints() && AccountDetails.getInstance(context).isFingerprintActivated()) {
                String authTokenFromPrefs = AccountDetails.getInstance(context).getSavedAuthToken();
                if (authTokenFromPrefs != null && !"".equals(authTokenFromPrefs) && authTokenFromPrefs.contains("~")) {
                    savedCredentials = StringUtils.split(authTokenFromPrefs, '~');
                    if (savedCredentials[0] != null && !"".equals(savedCredentials[0])
                            && savedCredentials[0].equals(userId)) {
                        showNeutralAlert(getResources().getString(R.string.alert_dialog_two_title_error), getString(R.string.change_pwd_fingerprint_fallback_success),
                                getResources().getString(R.string.ok_button));
                    } else {
                        logoutPending = true;
                        showNeutralAlert(getResources().getString(R.string.alert_dialog_two_title_error),
                                message, getResources().getString(R.string.ok_button));
                    }
                } else {
                    logoutPending = true;
                    showNeutralAlert(getResources().getString(R.string.alert_dialog_two_title_error),
                            message, getResources().getString(R.string.ok_button));
                }
            } else {
                logoutPending = true;
                showNeutralAlert(getResources().getString(R.string.alert_dialog_two_title_error),
                        message, getResources().getString(R.string.ok_button));
            }
        } else {
            logoutPending = true;
            showNeutralAlert(getResources().getString(R.string.alert_dialog_two_title_error),
                    message, getResources().getString(R.string.ok_button));
        }
        clearPasswordFields();
    }

    @Override
    protected void handleResponse(ResponseParser responseParser) {
        // Null responses are dropped before the base class sees them.
        if (responseParser == null) {
            return;
        }
        super.handleResponse(responseParser);
        setResponseParser(responseParser);
        // Code 592 carries E2E or deregister results, and 450 carries the change outcome; any
        // other code gets only the base handling.
        if (592 == responseParser.getResponseCode()) {
            handleE2EResponse(responseParser);

        } else if (450 == responseParser.getResponseCode()) {
            String fullMessage = (String) responseParser.getValue("FULL_MESSAGE");
            if (fullMessage != null && !"".equals(fullMessage)) {
                // For FAILED, only the current password is cleared, so the new and confirmation
                // fields survive for a retry; awaitingResult is not set, so the user stays on the
                // form.
                if (fullMessage.contains("|")) {
                    String[] message = StringUtils.split(fullMessage, '|');
                    if (message[0].equalsIgnoreCase("FAILED")) {
                        currentPasswordField.getText().clear();
                        currentPasswordField.requestFocus();
                        showDialogWithButton(getResources().getString(R.string.alert_dialog_two_title_error), message[1], getResources().getString(R.string.ok_button));
                    } else {
                        handleFingerprintFallback(message[1]);
                    }
                } else {
                    // Text without a pipe is shown as is and the form is cleared, with no logout
                    // or navigation afterwards.
                    showNeutralAlert(getResources().getString(R.string.alert_dialog_two_title_error), fullMessage, getResources().getString(R.string.ok_button));
                    clearPasswordFields();
                }
            }
        }
    }

    @Override
    protected void onNeutralButton() {
        // awaitingResult is reset first, so each fallback alert is acted on once and neutral
        // presses from other alerts do nothing.
        if (awaitingResult) {
            awaitingResult = false;
            if (logoutPending) {
                logout();
                logoutPending = false;
            } else {
                loadHomeData(savedCredentials[1]);
            }
        }
    }

    /**
     * Only hides the soft keyboard from the three password fields; no input is filtered.
     */
    private void applyInputFilters() {
        KeyboardUtils.hideSoftInput(this, currentPasswordField);
        KeyboardUtils.hideSoftInput(this, newPasswordField);
        KeyboardUtils.hideSoftInput(this, confirmPasswordField);
    }

    private void readUsername() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            username = extras.getString("username");
        }
    }

    /**
     * Trims every input into the fields the later requests read, then checks in order. Each
     * password must be non-empty. The new password must differ from the user id and from the
     * current password, both ignoring case. The confirmation must then match exactly. The first
     * failing rule shows its message and focuses a field, and the last three also clear the new
     * and confirmation fields. For example, current "Abc1" and new "abc1" fail the
     * current-password rule.
     */
    private boolean validateInputs() {
        currentPassword = currentPasswordField.getText().toString().trim();
        newPassword = newPasswordField.getText().toString().trim();
        String confirmPassword = confirmPasswordField.getText().toString().trim();
        userId = usernameField.getText().toString().trim();
        if (currentPassword == null || "".equals(currentPassword)) {
            showErrorDialog(getResources().getString(R.string.alert_dialog_two_title_error), getResources().getString(R.string.error_password_empty));
            currentPasswordField.requestFocus();
            return false;
        } else if (newPassword == null || "".equals(newPassword)) {
            showErrorDialog(getResources().getString(R.string.alert_dialog_two_title_error), getResources().getString(R.string.new_password_hint));
            newPasswordField.requestFocus();
            return false;
        } else if (confirmPassword == null || "".equals(confirmPassword)) {
            showErrorDialog(getResources().getString(R.string.alert_dialog_two_title_error), getResources().getString(R.string.confirm_password_hint));
            confirmPasswordField.requestFocus();
            return false;
        } else if (newPassword.equalsIgnoreCase(userId)) {
            showErrorDialog(getResources().getString(R.string.alert_dialog_two_title_error), getString(R.string.new_password_is_same_as_username));
            newPasswordField.requestFocus();
            // Clear fields
            newPasswordField.getText().clear();
            confirmPasswordField.getText().clear();
            return false;
        } else if (newPassword.equalsIgnoreCase(currentPassword)) {
            showErrorDialog(getResources().getString(R.string.alert_dialog_two_title_error), getString(R.string.new_password_is_same_as_username));
            newPasswordField.requestFocus();
            // Clear fields
            newPasswordField.getText().clear();
            confirmPasswordField.getText().clear();
            return false;
        } else {
            if (!confirmPassword.equals(newPassword)) {
                showErrorDialog(getResources().getString(R.string.alert_dialog_two_title_error), getResources().getString(R.string.password_not_match));
                newPasswordField.requestFocus();
                // Clear fields
                newPasswordField.getText().clear();
                confirmPasswordField.getText().clear();
                return false;
            } else {
                applyInputFilters();
                return true;
            }
        }
    }

    View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The click is tracked before validation, so rejected submits are counted too.
            trackScreen("CHANGE_PASSWORD", "CHANGE_PASSWORD_SUBMIT_CLICK");
            if (validateInputs()) {
                submitChange();
            }
        }
    };

    /**
     * Extras are emptied so a recreated screen does not re-read them. The user is marked logged
     * out before migration runs, and logoutHandler finishes the screen when migration is done.
     */
    private void logout() {
        getIntent().putExtras(new Bundle());
        showProgressDialog("Logging out...", true);
        AccountDetails.getInstance(context).setLoginStatus(false);
        new MigrationHandler(logoutHandler, context).migrate();
    }

    /**
     * Any message from the migration finishes the screen with result 160; the message content is
     * not inspected.
     */
    private Handler logoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setResult(160);
            finish();
        }
    };

    //encrypted change password
    private void submitEncryptedChange(String encryptedPassword, String npdata, String opdata) {
        // Sends the second round: the typed passwords, the server's cutoff date and session, and
        // both encrypted forms.
        showProgressDialog("Loading...", false);
        new DataLoader(messageHandler, context).changePassword(userId, cutoffDate, e2eSession, currentPassword, newPassword, encryptedPassword, npdata, opdata);
    }

    /**
     * First round only: it asks for E2E key material, and handleE2EResponse sends the actual
     * change when that arrives.
     */
    private void submitChange() {
        showProgressDialog("Loading...", false);
        new DataLoader(messageHandler, context).requestE2E();
    }

    /**
     * Low-density screens get size 12 for all four inputs and their labels.
     */
    private void adjustTextSizes() {
        usernameField.setTextSize(12);
        currentPasswordField.setTextSize(12);
        newPasswordField.setTextSize(12);
        confirmPasswordField.setTextSize(12);
        TextView label = (TextView) findViewById(R.id.username_label);
        label.setTextSize(12);
        label = (TextView) findViewById(R.id.current_password_label);
        label.setTextSize(12);
        label = (TextView) findViewById(R.id.new_password_label);
        label.setTextSize(12);
        label = (TextView) findViewById(R.id.confirm_password_label);
        label.setTextSize(12);
    }

    private void initViews() {
        // A custom title needs the window feature requested before setContentView and the title
        // layout set after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.fingerprint_login_change_password_screen);
       getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.fingerprint_login_title_bar_no_backbutton);
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(getResources().getString(R.string.change_password_hint));

        Button backButton = (Button) findViewById(R.id.title_back_button);
        backButton.setVisibility(View.GONE);
        usernameField = (EditText) findViewById(R.id.username);
        currentPasswordField = (EditText) findViewById(R.id.current_password);
        newPasswordField = (EditText) findViewById(R.id.new_password);
        confirmPasswordField = (EditText) findViewById(R.id.confirm_password);
        // The username extra is used when present, otherwise the session username. The field is
        // disabled, yet validateInputs still reads the user id from it.
        String userName = username != null && !"".equals(username) ? username : BrokerSession.getInstance(context).getUsername();
        usernameField.setText(userName);
        // Puts the cursor after the trimmed text.
        usernameField.setSelection(usernameField.getText().toString().trim().length());
        usernameField.setEnabled(false);
        currentPasswordField.requestFocus();
        if (isLowDensity()) {
            adjustTextSizes();
        }
        Button change_password_submitbutton=(Button)findViewById(R.id.change_password_submitbutton);
        change_password_submitbutton.setOnClickListener(submitClickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readUsername();
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back leaves with success only while the password is not marked expired; with an
            // expired password the key is reported as unhandled and super.onKeyDown is not called.
            if (!"Y".equals(AccountDetails.getInstance(context).getPasswordExpiredFlag())) {
                applyInputFilters();
                finishWithSuccess();
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing on pause keeps typed passwords from surviving while the screen is in the
        // background.
        clearPasswordFields();
    }
}
