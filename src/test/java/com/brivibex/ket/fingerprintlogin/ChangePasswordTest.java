/*
 * Logs in a user whose password the server reports as expired, dismisses the notice and fills
 * ChangePasswordScreen's three fields. One test changes the password, checks that the server
 * stored it and logs in with it; the other submits four refused inputs in turn, dismissing each
 * message, and checks that the stored password stayed unchanged. The server is stopped before each
 * test.
 */
package com.brivibex.ket.fingerprintlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import brokerserver.BrokerServer;
import brokerserver.LoginHandlers;

import com.brivibex.ket.AppRun;
import com.brivibex.ket.R;
import com.brivibex.ket.home.Home;
import com.brivibex.ket.login.BrokerLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An expired password (erin): ChangePasswordScreen, 590 E2E → 448 → 450. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    @Before
    public void freshServer() {
        BrokerServer.stop(); // a changed password is kept by the server
    }

    private static AppRun toChangePassword() throws Exception {
        AppRun app = AppRun.toLogin().login("erin", "erin1234");
        // Passing all screen texts as the message shows what appeared instead when the notice is
        // missing.
        assertTrue(app.texts().toString(), app.texts().contains("Your password has expired. Please change your password."));
        app.click("OK");
        assertTrue(app.top() instanceof ChangePasswordScreen);
        return app;
    }

    /**
     * Fills the fields directly, taps submit and settles so any reply and dialog are on screen;
     * returns app for chaining.
     */
    private static AppRun change(AppRun app, String current, String next, String confirm) throws Exception {
        ((EditText) app.top().findViewById(R.id.current_password)).setText(current);
        ((EditText) app.top().findViewById(R.id.new_password)).setText(next);
        ((EditText) app.top().findViewById(R.id.confirm_password)).setText(confirm);
        app.top().findViewById(R.id.change_password_submitbutton).performClick();
        return app.settle();
    }

    @Test
    public void theExpiredPasswordIsChangedAndTheNewOneLogsIn() throws Exception {
        AppRun app = toChangePassword();
        // The user id comes filled in from the expired login.
        assertEquals("erin", ((EditText) app.top().findViewById(R.id.username)).getText().toString());
        change(app, "erin1234", "erin5678", "erin5678");
        assertTrue(app.texts().toString(), app.texts().contains("Your password has been changed. Please use the new password from now on."));
        assertEquals("erin5678", LoginHandlers.of(BrokerServer.current()).passwordOf("erin"));
        app.click("OK");
        assertTrue(app.top() instanceof BrokerLogin);
        app.login("erin", "erin5678");
        assertTrue(app.top() instanceof Home);
    }

    @Test
    public void emptyMismatchedAndWrongPasswordsAreRefused() throws Exception {
        AppRun app = toChangePassword();
        change(app, "", "erin5678", "erin5678");
        assertTrue(app.texts().toString(), app.texts().contains("Please enter your current password"));
        // Each refusal leaves a dialog, dismissed with Ok before the next try.
        change(app.click("Ok"), "erin1234", "erin5678", "erin9999");
        assertTrue(app.texts().toString(), app.texts().contains("The new password and the confirmed password do not match."));
        change(app.click("Ok"), "erin1234", "ERIN", "ERIN");
        // An uppercase copy of the user id still counts as the same as the user id.
        assertTrue(app.texts().toString(), app.texts().contains("The new password must not be the same as your User ID or your current password."));
        change(app.click("Ok"), "wrong99", "erin5678", "erin5678");
        assertTrue(app.texts().toString(), app.texts().contains("The current password is not correct."));
        // No refused attempt changed the server's stored password, and the screen stays open.
        assertEquals("erin1234", LoginHandlers.of(BrokerServer.current()).passwordOf("erin"));
        assertTrue(app.top() instanceof ChangePasswordScreen);
    }
}
