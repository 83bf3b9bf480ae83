/*
 * Sets up a phone with fingerprint hardware, one enrolled finger, a secure lock screen and the
 * permission granted, then walks three fingerprint paths: activation offered after the first
 * login, activation from the login screen's link for a user with an SMS step, and a fingerprint
 * login with a token the server never issued. After activation the saved token is the user id, a
 * tilde and the server's token, and the server must hold that token for the user. A fingerprint
 * match is simulated with the shadow FingerprintManager's authenticationSucceeds.
 */
package com.brivibex.ket.fingerprintlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.EditText;

import brokerserver.BrokerServer;
import brokerserver.LoginHandlers;

import com.brivibex.ket.AppRun;
import com.brivibex.ket.R;
import com.brivibex.ket.account.AccountDetails;
import com.brivibex.ket.home.Home;
import com.brivibex.ket.login.BrokerLogin;
import com.brivibex.ket.twofa.TwoFAActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

/** Fingerprint activation after the first login (590 REGISTER) and the fingerprint login (434 TOKEN=). */
@RunWith(RobolectricTestRunner.class)
public class FingerprintTest {

    /** A phone with an enrolled fingerprint and a secure lock screen. */
    public static ShadowFingerprintManager fingerprintPhone() {
        // Public and static so other tests can start from the same phone; the returned shadow lets
        // a test simulate a match later.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        return fingerprints;
    }

    @Test
    public void activationOnTheFirstLoginThenTheFingerprintLogsIn() throws Exception {
        ShadowFingerprintManager fingerprints = fingerprintPhone();
        AppRun app = AppRun.toLogin().login("alice", "secret");
        // With such a phone the first login stops at the fingerprint offer instead of Home.
        assertTrue(app.top() instanceof FingerprintAuthScreen);

        app.click("ACTIVATE");
        assertTrue(app.top() instanceof OneTimeActivationScreen);
        assertEquals("alice", ((EditText) app.top().findViewById(R.id.userIdField)).getText().toString());
        ((EditText) app.top().findViewById(R.id.passwordField)).setText("secret");
        app.top().findViewById(R.id.loginButton).performClick();
        app.settle();
        assertTrue(app.top() instanceof AuthenticationSuccessScreen);
        String token = AccountDetails.getInstance(app.top()).getSavedAuthToken();
        assertTrue(token, token.startsWith("alice~"));
        // substring(6) drops the user id and tilde, six characters here, leaving the key the
        // server stores the token under.
        assertEquals("alice", LoginHandlers.of(BrokerServer.current()).fingerprintTokens().get(token.substring(6)).user());

        app.top().findViewById(R.id.fingerprintButton).performClick();
        // Logs out and confirms, back to the login screen, where the saved token waits for a
        // finger.
        app.settle().click("Logout").click("Yes");
        assertTrue(app.top() instanceof BrokerLogin);
        // Simulates a matching finger for the pending authentication; the saved token then logs
        // straight into Home.
        fingerprints.authenticationSucceeds();
        app.settle();
        assertTrue(app.top() instanceof Home);
    }

    /** The link on the login screen, as a user with a second step: the activation hands it the login's data. */
    @Test
    public void activationFromTheLinkGoesThroughTheSmsStepToHome() throws Exception {
        fingerprintPhone();
        AppRun app = AppRun.toLogin();
        app.top().findViewById(R.id.txt_finger_print).performClick();
        app.settle().click("ACTIVATE");
        ((EditText) app.top().findViewById(R.id.userIdField)).setText("dave");
        ((EditText) app.top().findViewById(R.id.passwordField)).setText("dave1234");
        app.top().findViewById(R.id.loginButton).performClick();
        app.settle();
        // This user has a second step, so activation continues on the SMS screen.
        assertTrue(app.top() instanceof TwoFAActivity);
        ((EditText) app.top().findViewById(R.id.twofa_otp_field)).setText(LoginHandlers.of(BrokerServer.current()).lastSmsOtp("dave"));
        app.click("SUBMIT");
        assertTrue(app.top() instanceof AuthenticationSuccessScreen);
        assertTrue(AccountDetails.getInstance(app.top()).getSavedAuthToken().startsWith("dave~"));
        app.click("CONTINUE");
        assertTrue(app.top() instanceof Home);
    }

    @Test
    public void anUnknownFingerprintTokenIsRefused() throws Exception {
        fingerprintPhone();
        AppRun app = AppRun.toLogin();
        AccountDetails.getInstance(app.top()).setFingerprintActivatedFlag(true);
        // The activated flag and token are set directly, without the server ever issuing this
        // token.
        AccountDetails.getInstance(app.top()).saveAuthToken("0badc0de");
        app.top().findViewById(R.id.txt_finger_print).performClick();
        app.settle();
        ((ShadowFingerprintManager) Shadow.extract(app.top().getSystemService(FingerprintManager.class))).authenticationSucceeds();
        app.settle();
        assertTrue(app.top() instanceof BrokerLogin);
        // The expected text comes from the app's resources, so rewording it keeps the test valid.
        assertTrue(app.texts().toString(), app.texts().contains(app.top().getString(R.string.str_invalid_fingerprint)));
    }
}
