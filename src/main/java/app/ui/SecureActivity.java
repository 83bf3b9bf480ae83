/*
 * Serves as a shared base screen on top of StreamingActivity: it turns server responses, errors
 * and session loss into dialogs or activity results, and gives subclasses helpers for analytics,
 * fingerprint and keystore setup, credential encryption and settings dialogs. A response with code
 * 802 flows through handleUpdateResponse into showMessageDialog, whose buttons use the updateUrl
 * and updateMode fields set there. Session expiry and external invalidation release the streamer,
 * wipe the singletons and finish with result 230, while onPause persists those singletons and
 * onResume reconnects once after KET.inBackground was set. The static finishOnExit flag links
 * handleError to a later onDismissed.
 */
package app.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivibex.app.AppVariables;
import com.brivibex.data.BrokerSession;
import com.brivibex.ket.KET;
import com.brivibex.ket.R;
import com.brivibex.ket.account.AccountDetails;
import com.brivibex.ket.exchange.Exchange;
import com.brivibex.ket.tradenew.AdvanceOrderDataParser;
import com.brivibex.ket.ui.KETTextView;
import com.brivibex.parser.responses.ResponseParser;
import com.brivibex.parser.util.ExternalModifiers;
import com.brivibex.parser.util.StringUtils;

import app.activity.StreamingActivity;
import config.AppConfig;
import crypto.CryptoUtils;
import app.fingerprint.FingerprintCompat;
import auth.DataLoader;
import codec.ByteCodec;
import log.Logger;
import permission.PermissionRequester;
import prefs.PreferenceStore;
import app.request.ConnectRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Hashtable;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class SecureActivity extends StreamingActivity {

    /**
     * Simple name of the runtime subclass, so log lines name the concrete screen rather than this
     * base class.
     */
    public final String tag = this.getClass().getSimpleName();

    /**
     * Private and static, so it is shared by every instance. handleError sets it to 1, and
     * onDismissed sets it back to 0.
     */
    private static int finishOnExit = 0;

    public static PermissionRequester permissionRequester;
    /**
     * Static, so these flags are shared by every screen that extends this class.
     */
    public static Boolean fingerprintEnabled = false;
    public static Boolean keyguardSecure = false;
    public static Boolean rootDetected = false;

    protected FirebaseAnalytics analytics;

    private ResponseParser responseParser;

    protected final int retryLimit = 20;
    protected final String indicatorRefreshAction = "INDICATOR_REFRESH";
    protected final String storeIndicatorXml = "STORE_INDICATOR_XML";

    protected FingerprintManager fingerprintManager;
    protected KeyguardManager keyguardManager;
    private KeyStore keyStore;
    protected Cipher cipher;

    protected Dialog settingsDialog, warningDialog;
    private AlertDialog.Builder dialogBuilder;
    /**
     * Filled by putEncryptedCredentials; each call overwrites the two entries it writes.
     */
    protected Hashtable<String, Object> encryptedParams = new Hashtable<>();
    protected static boolean launched;
    /** Cleared by Home when the user logs out. */
    public static boolean sessionActive;

    /**
     * Set by handleUpdateResponse from the URL value and read when a positive button of the update
     * dialog is pressed.
     */
    private String updateUrl;

    /**
     * Copies a stored app_id, when one exists, into AppVariables before the connect request
     * starts; with no saved id the current AppVariables value is left as it is. The handler is
     * passed on to ConnectRequest.
     */
    public void initAppConfig(Handler handler, Context context) {
        String appId = new PreferenceStore(context).getString("app_id");
        if (appId != null) {
            AppVariables.getInstance(context).setAppId(appId);
        }

        new ConnectRequest(handler, context).connect();
    }

    /**
     * Finishes the screen only when the shared flag is armed; resetting it before finish means the
     * next dismissal, in this or any other instance, leaves its screen open unless handleError
     * arms it again.
     */
    @Override
    protected void onDismissed() {
        if (finishOnExit == 1) {
            finishOnExit = 0;
            finish();
            TransitionHelper.overrideTransition(context, 0, 2130772006);
        }
    }

    @Override
    protected void onNegativeButton() {
    }

    @Override
    protected void onPositiveButton() {
    }

    @Override
    protected void onNeutralButton() {
    }

    /**
     * Hook for subclasses, reached through dismissListener whenever the warning dialog closes.
     */
    protected void onWarningDismissed() {
    }

    /**
     * Builds the settings dialog but does not show it. Its OK button closes the dialog and opens
     * the system Settings screen; the transparent window background leaves only the inflated
     * layout's own drawing visible.
     */
    protected void createSettingsDialog() {
        settingsDialog = new Dialog(this);
        settingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The system inflater service can return null, so LayoutInflater.from is the fallback.
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (li == null) {
            li = LayoutInflater.from(context);
        }

        View view = li.inflate(R.layout.settings_dialog, null, false);

        settingsDialog.setContentView(view);
        settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button okSettings = (Button) settingsDialog.findViewById(R.id.okSettings);
        okSettings.setOnClickListener(this::onSettingsClick);

    }

    /**
     * Builds the warning dialog without showing it; OK closes it, and every close path then
     * reaches onWarningDismissed.
     */
    protected void createWarningDialog() {
        warningDialog = new Dialog(this);
        warningDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (li == null) {
            li = LayoutInflater.from(context);
        }

        View view = li.inflate(R.layout.warning_dialog, null, false);

        warningDialog.setContentView(view);
        warningDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Dismissal from any cause calls the onWarningDismissed hook.
        warningDialog.setOnDismissListener(dismissListener);

        Button okWarning = (Button) warningDialog.findViewById(R.id.okWarning);
        okWarning.setOnClickListener(this::onWarningDismiss);
    }

    /**
     * Initialised with the instance, so it already exists when createWarningDialog attaches it.
     */
    DialogInterface.OnDismissListener dismissListener = this::onDialogDismissed;

    private void onDialogDismissed(DialogInterface dialog) {
        onWarningDismissed();
    }

    /**
     * Wraps the whole text, from 0 to its length, in one italic span with no flags; a null
     * argument throws.
     */
    public static CharSequence italicText(CharSequence s) {
        StyleSpan italicSpan = new StyleSpan(Typeface.ITALIC);
        SpannableString spannableString = new SpannableString(s);
        spannableString.setSpan(italicSpan, 0, s.length(), 0);
        return spannableString;
    }

    /**
     * Same as italicText with a bold span, so s must not be null either.
     */
    public static CharSequence boldText(CharSequence s) {
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        SpannableString spannableString = new SpannableString(s);
        spannableString.setSpan(boldSpan, 0, s.length(), 0);
        return spannableString;
    }

    /**
     * Each analytics helper fetches the FirebaseAnalytics instance on first use from the
     * application context, so any of them can be called first.
     */
    protected void setAnalyticsUserId() {
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(this.getApplicationContext());
        }
        // Tags later events with the people id held by AccountDetails.
        analytics.setUserId(AccountDetails.getInstance(context).getPeopleID());
    }

    protected void logScreenEvent(String eventName) {
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(this.getApplicationContext());
        }
        analytics.logEvent(eventName, new Bundle());
    }

    protected void setUserProperty(String propertyName, String propertyValue) {
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(this.getApplicationContext());
        }
        analytics.setUserProperty(propertyName, propertyValue);
    }

    protected void trackScreen(String screenName, String eventName) {
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(this.getApplicationContext());
        }
        // Passing null as the class override keeps the activity's own class name for the screen
        // record.
        analytics.setCurrentScreen(this, screenName, null);
        analytics.logEvent(eventName, new Bundle());
    }

    protected void trackScreenWithBundle(String screenName, String eventName, Bundle bundle) {
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(this.getApplicationContext());
        }
        analytics.setCurrentScreen(this, screenName, null);
        analytics.logEvent(eventName, bundle);
    }

    /**
     * Unlike the other helpers, this always re-fetches the instance before switching collection
     * on.
     */
    protected void enableAnalytics() {
        analytics = FirebaseAnalytics.getInstance(this.getApplicationContext());
        analytics.setAnalyticsCollectionEnabled(true);
    }

    /**
     * Turns release notes into dialog text by splitting on commas: when the first piece is
     * non-empty it is kept as is on its own line above the unescaped second piece, otherwise only
     * the unescaped second piece is returned; further pieces are dropped. Without a comma the
     * whole text is just unescaped. Example: New,Faster login becomes New, a line break, then the
     * unescaped Faster login.
     */
    private String formatReleaseNotes(String releaseNotes) {
        if (releaseNotes.contains(",")) {
            String splittedArr[] = StringUtils.split(releaseNotes, ',');

            if (!"".equals(splittedArr[0])) {
                return splittedArr[0] + "\n" + StringUtils.unescape(splittedArr[1]);
            } else {
                return StringUtils.unescape(splittedArr[1]);
            }
        } else {
            return StringUtils.unescape(releaseNotes);
        }
    }

    /**
     * Creates an AES key in the Android keystore under the alias that initCipher later loads, and
     * keeps the KeyStore in a field for it. A missing KeyGenerator, or a failed load or
     * generation, is rethrown as RuntimeException.
     */
    @TargetApi(23)
    protected void initKeyStore() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (Exception e) {
            e.printStackTrace();
        }

        KeyGenerator keyGenerator;
        try {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException("Failed to get KeyGenerator instance", e);
        }

        try {
            // The AndroidKeyStore instance must be loaded before use; null means no load
            // parameters.
            keyStore.load(null);
            // The key serves both encryption and decryption, uses CBC with PKCS7 padding, and
            // cannot be used until the user has authenticated, which ties it to the lock screen or
            // fingerprint.
            keyGenerator.init(new KeyGenParameterSpec.Builder("ketradesg", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes(KeyProperties.BLOCK_MODE_CBC).setUserAuthenticationRequired(true).setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7).build());
            keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | CertificateException | IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reports only whether the command could be started: the process is destroyed right away in
     * finally, so its output and exit status are never read. Any exception from exec, such as for
     * a missing binary, yields false.
     */
    private boolean execCommand(String command) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
        } catch (Exception e) {
            return false;
        } finally {
            if (process != null) {
                try {
                    process.destroy();
                } catch (Exception e) {
                }
            }
        }
        return true;
    }

    /**
     * Opens the decoded update URL with ACTION_VIEW in a new task when one was received, then ends
     * this task in every case, so pressing a positive button always leaves the app.
     */
    private void openUpdateUrl() {
        if (updateUrl != null) {
            Uri webpage = Uri.parse(URLDecoder.decode(updateUrl));
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        finishAndRemoveTask();
    }

    protected ResponseParser getResponseParser() {
        return responseParser;
    }

    protected void setResponseParser(ResponseParser responseParser) {
        this.responseParser = responseParser;
    }

    View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openUpdateUrl();
        }
    };

    /**
     * Shows the non-cancelable update dialog: title and header are unescaped, the release notes
     * are shown as given, and the button layout depends on whether a negative label was supplied.
     * Both positive buttons run okClickListener.
     */
    private void showMessageDialog(final String title, final String header, String releaseNotes, final String positiveButtonText, final String negativeButtonText) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (li == null) {
            li = LayoutInflater.from(context);
        }
        View dialogView = li.inflate(R.layout.update_dialog, null, false);
        dialog.setContentView(dialogView);
        // Not cancelable, so Back and outside taps do not close it; one of the buttons must.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView dialogTitle = (KETTextView) dialogView.findViewById(R.id.dialogTitle);
        TextView dialogSubtitle = (KETTextView) dialogView.findViewById(R.id.dialogSubTitle);
        TextView dialogMsg = (KETTextView) dialogView.findViewById(R.id.message);
        // Lets long release notes scroll inside the message view.
        dialogMsg.setMovementMethod(new ScrollingMovementMethod());

        LinearLayout layoutTwoButtons = (LinearLayout) dialogView.findViewById(R.id.layoutTwoButtons);
        Button buttonOne = (Button) dialogView.findViewById(R.id.bOK);
        Button buttonPositive = (Button) dialogView.findViewById(R.id.btnPositive);
        Button buttonNegative = (Button) dialogView.findViewById(R.id.btnNegative);

        dialogTitle.setText(StringUtils.unescape(title));
        // An empty header hides the subtitle view entirely.
        if (!("".equals(header))) {
            dialogSubtitle.setVisibility(View.VISIBLE);
            dialogSubtitle.setText(StringUtils.unescape(header));
        } else {
            dialogSubtitle.setVisibility(View.GONE);
        }
        dialogMsg.setText(releaseNotes);

        // A non-empty negative label switches to the two-button row; otherwise only the single
        // button shows, with the positive label.
        if ((negativeButtonText != null) && !"".equals(negativeButtonText)) {
            layoutTwoButtons.setVisibility(View.VISIBLE);
            buttonOne.setVisibility(View.GONE);
            buttonPositive.setText(positiveButtonText);
            buttonPositive.setOnClickListener(okClickListener);
            buttonNegative.setText(negativeButtonText);
            buttonNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Only closes the dialog when updateMode is 1 or the label mentions skip;
                    // otherwise the task ends if updateMode is 2 or the label mentions exit.
                    // Examples: mode 2 with Later ends the task, mode 0 with Exit now ends it,
                    // while mode 0 with Later or mode 2 with Skip update only closes the dialog.
                    if (updateMode != 1) {
                        if (!negativeButtonText.toLowerCase().contains("skip")) {
                            if ((updateMode == 2) || negativeButtonText.toLowerCase().contains("exit")) {
                                finishAndRemoveTask();
                            }
                        }
                    }
                }
            });
        } else {
            layoutTwoButtons.setVisibility(View.GONE);
            buttonOne.setVisibility(View.VISIBLE);
            buttonOne.setText(positiveButtonText);
            buttonOne.setOnClickListener(okClickListener);
        }

        dialog.show();
    }

    private boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * A granted USE_FINGERPRINT counts only on API 23 and up; below that this always returns
     * false.
     */
    protected boolean canUseFingerprintPermission() {
        if (isMarshmallowOrLater() && androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * On API 23 and up the FingerprintManager is fetched once and cached in the field; API 19 to
     * 22 falls back to FingerprintCompat; anything older reports no hardware.
     */
    protected boolean isFingerprintHardwareAvailable() {
        if (isMarshmallowOrLater()) {
            if (fingerprintManager == null) {
                fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            }
            if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
                return true;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M && FingerprintCompat.of(context).isHardwareDetected()) {
            return true;
        }
        return false;
    }

    /**
     * Same version split and cached manager as isFingerprintHardwareAvailable, asking about
     * enrolled fingerprints instead.
     */
    protected boolean hasEnrolledFingerprints() {
        if (isMarshmallowOrLater()) {
            if (fingerprintManager == null) {
                fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            }
            if (fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints()) {
                return true;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M && FingerprintCompat.of(context).hasEnrolledFingerprints()) {
            return true;
        }
        return false;
    }

    // True when the fingerprint views are switched off or the root command can be run
    protected boolean shouldHideFingerprint() {
        String mShowFingerprintViews = AccountDetails.getInstance(context).getShowFingerprintViewsFlag();
        // Normalises the stored flag: null or empty counts as true, false in any letter case
        // becomes false, and every other value becomes true. Example: FALSE gives false, yes gives
        // true.
        mShowFingerprintViews = ("false").equalsIgnoreCase(!("".equals(mShowFingerprintViews) || mShowFingerprintViews == null) ? mShowFingerprintViews : "true") ? "false" : "true";

        // The flag check runs first, so the su command is started only when the views are meant to
        // show.
        return ("false").equalsIgnoreCase(mShowFingerprintViews) || execCommand(rootCommand);
    }

    /**
     * Below API 23 this reports false even on a locked device; on 23 and up the KeyguardManager is
     * fetched again on each call and kept in the field.
     */
    protected boolean isKeyguardSecure() {
        if (isMarshmallowOrLater()) {
            keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager != null && keyguardManager.isKeyguardSecure()) {
                return true;
            }
        }
        return false;
    }

    protected void setFingerprintViewsFlag(String flag) {
        AccountDetails.getInstance(context).showFingerprintViewsFlag(flag);
    }

    private void handleUpdateResponse(ResponseParser responseParser) {
        // Acts only when UPDATE_FLAG is present and not 0: it stores the URL, formats any
        // non-empty release notes, sets updateMode from the flag and shows the dialog with the
        // title, header and button labels from the response.
        String updateFlag = (String) responseParser.getValue("UPDATE_FLAG");

        if ((updateFlag != null) && (!updateFlag.equals("0"))) {
            updateUrl = (String) responseParser.getValue("URL");

            String dialogTitle = (String) responseParser.getValue("DIALOG_TITLE");
            String updateTitle = (String) responseParser.getValue("UPDATE_TITLE");
            String positiveButton = (String) responseParser.getValue("POSITIVE_BUTTON");
            String negativeButton = (String) responseParser.getValue("NEGATIVE_BUTTON");
            String releaseNotes = (String) responseParser.getValue("RELEASE_NOTES");

            String updateMsg = "";
            if ((releaseNotes != null) && !"".equals(releaseNotes)) {
                updateMsg = formatReleaseNotes(releaseNotes);
            }

            // Values other than 1 and 2 leave updateMode as it was, 0 unless an earlier response
            // set it, and the dialog is still shown.
            if (updateFlag.equals("1")) {
                updateMode = 1;
            } else if (updateFlag.equals("2")) {
                updateMode = 2;
            }

            showMessageDialog(dialogTitle, updateTitle, updateMsg, positiveButton, negativeButton);
        }
    }

    /**
     * 0 until an update response sets 1 or 2; read by the negative button of the update dialog.
     */
    private int updateMode = 0;

    /**
     * Sets the global exit flag, hands result 161 back to the caller and finishes.
     */
    public void exitApplication() {
        AppConfig.exitRequested = true;
        setResult(161);
        finish();
    }

    /**
     * Command that execCommand tries to start on behalf of shouldHideFingerprint.
     */
    private String rootCommand = "su";

    @Override
    protected void handleStreamingResponse(ResponseParser responseParser) {

    }

    @Override
    protected boolean isStreamingAllowed() {
        return true;
    }

    /**
     * Handles an externally invalidated session: stops the streamer, wipes the singletons, then
     * finishes with result 230 and an intent carrying the username and the unescaped reason, or a
     * default timeout text when REASON is absent.
     */
    @Override
    protected void handleExternalMod(String reason, ExternalModifiers mods) {
        releaseStreamer();
        clearSingletons();
        String invalidSessionMessage = (String) mods.getModifier("REASON");
        if (invalidSessionMessage == null) {
            invalidSessionMessage = "Your session has timed out! Please login again";
        }
        Logger.log("CUSTOMACTIVITY INVALID----SESSION  " + invalidSessionMessage);

        Intent intent = new Intent();
        intent.putExtra("user_name", BrokerSession.getInstance(this).getUsername());
        intent.putExtra("invalidSessionMessage", StringUtils.unescape(invalidSessionMessage));
        setResult(230, intent);
        finish();
        // finish only schedules the close, so the disclaimer preference is still reset here.
        new PreferenceStore(this).putBoolean("us_disclaimer_key", false);
    }

    /**
     * Same teardown and result as handleExternalMod, but with a fixed message, no user_name extra
     * and no unescaping.
     */
    @Override
    protected void onSessionTimeout() {
        releaseStreamer();
        clearSingletons();
        String invalidSessionMsg = "Your session has been timed out due to 4 hours of inactivity. Please relogin.";
        Intent intent = new Intent();
        intent.putExtra("invalidSessionMessage", invalidSessionMsg);
        setResult(230, intent);
        finish();
        new PreferenceStore(this).putBoolean("us_disclaimer_key", false);
    }

    @Override
    protected void handleResponse(ResponseParser responseParser) {
        // Null parsers are ignored; of all response codes only 802, the update notice, is acted on
        // here.
        if (responseParser == null) {
            return;
        }
        int responseCode = responseParser.getResponseCode();

        switch (responseCode) {
            case 802:
                handleUpdateResponse(responseParser);
                break;
        }
    }

    /**
     * Encrypts both values with the current app id as key and stores them after ByteCodec.encode.
     * A GeneralSecurityException is only printed, and the two puts still run afterwards.
     */
    protected void putEncryptedCredentials(String userId, String password) {
        String key = AppVariables.getInstance(context).getAppId();
        String encryptedUserId = null;
        String encryptedPassword = null;
        try {
            encryptedUserId = CryptoUtils.encrypt(key, userId);
            encryptedPassword = CryptoUtils.encrypt(key, password);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        encryptedParams.put("ENCRYPTED_USERID", ByteCodec.encode(encryptedUserId));
        encryptedParams.put("ENCRYPTED_PASSWORD", ByteCodec.encode(encryptedPassword));
    }

    /**
     * Needs initKeyStore to have run on this instance, since it reads the keyStore field set
     * there. Loads the ketradesg key, passing the app id as password, and readies an AES/CBC/PKCS7
     * cipher for encryption. Setup failures become RuntimeException; an InvalidKeyException, which
     * includes a key invalidated after lock screen or fingerprint changes, is printed and gives
     * false instead of true.
     */
    @TargetApi(23)
    protected boolean initCipher() {
        try {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get Cipher", e);
        }

        try {
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey("ketradesg", AppVariables.getInstance(context).getAppId().toCharArray());
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException | NoSuchAlgorithmException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Swaps the button's text between black when focused and white otherwise.
     */
    protected void applyFocusColor(Button button) {
        button.setOnFocusChangeListener(new FocusColorListener(button));
    }

    /**
     * Stores the constant 73 that isFirstLaunch compares against.
     */
    protected void savePrefVersion() {
        new PreferenceStore(context).putInt("PREF_VERSION_CODE_KEY", 73);
    }

    /**
     * Compares the stored version with the constant 73: equal rewrites it and gives false, absent
     * (-1) gives true without storing anything, lower such as 72 gives false without updating it,
     * and higher also gives false. A first launch therefore keeps reporting true until the key is
     * written, as savePrefVersion does.
     */
    public boolean isFirstLaunch() {
        PreferenceStore preferenceStore = new PreferenceStore(context);
        int savedVersionCode = preferenceStore.getInt("PREF_VERSION_CODE_KEY",
                -1);
        if (73 == savedVersionCode) {
            Logger.log("CustomActivity: updating pref as this is not a first time launch");
            savePrefVersion();
            return false;
        } else if (savedVersionCode == -1) {
            Logger.log("CustomActivity: does not exist in pref as this is a first time launch");
            return true;
        } else if (73 > savedVersionCode) {
            Logger.log("CustomActivity: exists in pref but not the new one as this is a updated launch");
            return false;
        }
        return false;
    }

    /**
     * Falls back to the part of the saved token after ~ when none is given, shows a Loading
     * progress, then asks DataLoader to deregister that token, passing messageHandler along.
     */
    protected void loadHomeData(String savedAuthToken) {
        if (savedAuthToken == null || "".equals(savedAuthToken)) {
            savedAuthToken = getSavedAuthTokenPart();
        }
        showProgressDialog("Loading...", false);
        new DataLoader(messageHandler, context).deregister(savedAuthToken);
    }

    /**
     * Calls the inherited clearSessionData first, then kills the same three singletons that
     * persistSessionData saves.
     */
    protected void clearSingletons() {
        Log.d(tag, "Custom Activity remove Singleton");
        clearSessionData();

        Exchange.getInstance(context).kill();
        AccountDetails.getInstance(context).kill();
        AdvanceOrderDataParser.getInstance(context).kill();
    }

    /**
     * Called from onPause, so these singletons are saved whenever this screen is paused.
     */
    protected void persistSessionData() {
        AccountDetails.getInstance(context).persist();
        Exchange.getInstance(context).persist();
        AdvanceOrderDataParser.getInstance(context).persist();
    }

    /**
     * Shows a non-cancelable alert whose positive button exits through exitApplication and whose
     * negative button opens developer settings; each then dismisses the dialog. Failures while
     * building or showing, for example once the window is gone, are printed and no dialog appears.
     */
    public void showExitDialog(String title, String message, String positiveButton, String negativeButton) {
        try {
            new AlertDialog.Builder(this.context).setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(positiveButton, (dialogInterface, i) -> onExitConfirmed(dialogInterface, i)).setNegativeButton(negativeButton, (dialogInterface, i) -> onSettingsConfirmed(dialogInterface, i)).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncation. Example: 10 dp at density 1.5
     * is 15.0 plus 0.5, truncated to 15; 3 dp at 1.5 is 4.5 plus 0.5, giving 5.
     */
    public int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) ((dp * density) + 0.5f);
    }

    /**
     * Yes sits on the neutral button and runs onLogoutConfirmed, logs LOGOUT_YES_CLICK and resets
     * the disclaimer preference; No only closes the dialog. Returns null if building fails, so
     * callers must check before showing it.
     */
    protected Dialog createLogoutDialog() {
        try {
            dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.dialog)).setTitle(R.string.app_name).setMessage("Do you want to logout?").setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setNeutralButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onLogoutConfirmed();
                    logScreenEvent("LOGOUT_YES_CLICK");
                    new PreferenceStore(context).putBoolean("us_disclaimer_key", false);
                }
            });
            return dialogBuilder.create();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same shape as createLogoutDialog; Yes runs onAppExit and resets the disclaimer preference,
     * and null comes back on failure.
     */
    protected Dialog createExitDialog() {
        try {
            dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.dialog)).setTitle(R.string.app_name).setMessage("Do you want to exit the application?").setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setNeutralButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onAppExit();
                    new PreferenceStore(context).putBoolean("us_disclaimer_key", false);
                }
            });
            return dialogBuilder.create();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Empty hooks that subclasses override to act on the confirmed choice.
     */
    protected void onLogoutConfirmed() {
    }

    protected void onAppExit() {
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and places no call; the string
     * goes to Uri.parse unchanged, and a null argument throws at isEmpty.
     */
    protected void dialPhone(String phoneNumber) {
        if (!phoneNumber.isEmpty()) {
            Uri number = Uri.parse(phoneNumber);
            startActivity(new Intent(Intent.ACTION_DIAL, number));
        }
    }

    public String getCountryName(String code) {
        return Exchange.getInstance(context).getCountryCodeDetail(code);
    }

    // Re-reads text decoded as windows-1252 as UTF-8
    public String fixEncoding(String response) {
        String decoded = "";
        try {
            // If windows-1252 is unsupported the error is printed and decoded stays empty, so an
            // empty string is returned.
            byte[] bytes = response.getBytes("windows-1252");
            decoded = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // A leftover U+FFFD followed by U+001A after the re-decode is replaced with a closing
        // double quote.
        if (decoded.contains("\uFFFD\u001A")) {
            return decoded.replace("\uFFFD\u001A", "”");
        } else {
            return decoded;
        }
    }

    /**
     * Returns the second ~ separated piece of the saved token, for example b from a~b, or an empty
     * string when the token is null, empty or has no ~.
     */
    public String getSavedAuthTokenPart() {
        String token = AccountDetails.getInstance(context).getSavedAuthToken();
        if (token != null && !"".equals(token) && token.contains("~")) {
            String tokenArr[] = StringUtils.split(token, '~');
            return tokenArr[1];
        } else {
            return "";
        }
    }

    /**
     * After the inherited handling, offers Exit, which ends the app, or Settings, which opens the
     * developer settings screen.
     */
    @Override
    public void onAlwaysFinish() {
        super.onAlwaysFinish();
        String title = getString(R.string.app_name);
        String message = getString(R.string.always_finish_message);
        String positiveButton = "Exit";
        String negativeButton = "Settings";
        showExitDialog(title, message, positiveButton, negativeButton);
    }

    private void onExitConfirmed(DialogInterface dialogInterface, int i) {
        exitApplication();
        dialogInterface.dismiss();
    }

    private void onSettingsConfirmed(DialogInterface dialogInterface, int i) {
        openDeveloperSettings();
        dialogInterface.dismiss();
    }

    /**
     * Compares current width and height; a square screen gives ORIENTATION_UNDEFINED.
     */
    protected int getScreenOrientation() {
        if (getScreenWidth() > getScreenHeight()) {
            return Configuration.ORIENTATION_LANDSCAPE;
        }
        if (getScreenHeight() > getScreenWidth()) {
            return Configuration.ORIENTATION_PORTRAIT;
        }
        return Configuration.ORIENTATION_UNDEFINED;
    }

    public void openDeveloperSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
        startActivity(intent);
    }

    /**
     * Attached only by createSettingsDialog, so settingsDialog is set whenever this runs.
     */
    private void onSettingsClick(View v) {
        if (settingsDialog.isShowing()) {
            settingsDialog.dismiss();
        }
        openSecuritySettings();
    }

    private void onWarningDismiss(View v) {
        if (warningDialog != null) {
            if (warningDialog.isShowing()) {
                warningDialog.dismiss();
            }
        }
    }

    /**
     * Not cancelable, and the key listener consumes no key, so Back does not close it; only OK
     * does, which routes to onDismissed and finishes the screen when handleError armed the flag.
     */
    protected void showBlockingErrorDialog(String title, String message) {
        try {
            new AlertDialog.Builder(this.context).setTitle(title).setMessage(message).setNeutralButton("OK", (dialogInterface, i) -> onNeutralClick(dialogInterface, i)).setOnKeyListener((dialogInterface, i, keyEvent) -> ignoreKey(dialogInterface, i, keyEvent)).setCancelable(false).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onNeutralClick(DialogInterface dialogInterface, int i) {
        onDismissed();
    }

    /**
     * Returning false leaves every key event to default handling.
     */
    private static boolean ignoreKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        return false;
    }

    /**
     * Chooses how an error is shown from its modifiers; without special modifiers the error dialog
     * uses the app name as title and the given message.
     */
    @Override
    protected void handleError(final int responseCode, String message, ExternalModifiers modifier) {
        String title;
        if (modifier != null) {
            // An empty modifier map prints as {} and is treated as missing data, replacing the
            // message with No Data Available.
            if ("{}".equals(modifier.toString())) {
                Logger.log("Could be due to ArrayIndexOutOfBounds. Check for missing value in response");
                title = getString(R.string.app_name);
                message = "No Data Available";
            }
            else {
                Object reqDetail = modifier.getModifier("REQUEST_FOR");
                // Research and talk-listing errors use a dismissable alert instead and arm the
                // shared flag that onDismissed checks; the flag is set after the alert is shown.
                if (reqDetail != null && (reqDetail.toString().equalsIgnoreCase("RESEARCH") || reqDetail.toString().equalsIgnoreCase("TALK_LISTING"))) {
                    showDismissableAlert(getString(R.string.app_name), message);
                    finishOnExit = 1;
                    return;
                } else {
                    title = getString(R.string.app_name);
                }
            }
        } else {
            title = getString(R.string.app_name);
        }
        showErrorDialog(title, message);
    }

    /**
     * Returns the shared static requester when one is set; otherwise a fresh one for this activity
     * on each call, which is not stored.
     */
    public PermissionRequester getPermissionRequester() {
        if (permissionRequester != null) {
            return permissionRequester;
        } else {
            return new PermissionRequester(this);
        }
    }

    public Typeface loadTypeface(String path) {
        return Typeface.createFromAsset(getAssets(), path);
    }

    /**
     * Opens the main system Settings screen with request code 0.
     */
    private void openSecuritySettings() {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        persistSessionData();
    }

    /**
     * After the app has been in the background, reconnects once through initAppConfig and clears
     * the flag so later resumes skip it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (KET.inBackground) {
            initAppConfig(messageHandler, this);
            KET.inBackground = false;
        }
    }

    /**
     * True only for a density of exactly 1.5; 2.0 or 1.33 give false.
     */
    public boolean isHighDensity() {
        return getResources().getDisplayMetrics().density == 1.5;
    }

    /**
     * ldpi and mdpi screens (density 1.0 or less): the screens shrink their text there.
     */
    public boolean isLowDensity() {
        return getResources().getDisplayMetrics().density <= 1.0;
    }

    /**
     * Streaming pauses while offline and resumes when the connection returns, after the inherited
     * handling.
     */
    @Override
    protected void handleNetworkState(boolean isConnected) {
        super.handleNetworkState(isConnected);
        if (isConnected) {
            resumeStreaming();
        } else {
            pauseStreaming();
        }
    }

    /**
     * Hands back RESULT_OK with an intent whose action is Complete, then finishes.
     */
    protected void finishWithSuccess() {
        Intent intent = new Intent("Complete");
        setResult(Activity.RESULT_OK, intent);
        finish();
        TransitionHelper.overrideTransition(context, 0, 2130772006);
    }

    /**
     * Recolours the button given at construction whenever focus changes.
     */
    class FocusColorListener implements View.OnFocusChangeListener {
        private Button button;

        public FocusColorListener(Button button) {
            this.button = button;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            button.setTextColor(hasFocus ? Color.BLACK : Color.WHITE);
        }
    }
}
