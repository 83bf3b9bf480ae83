/*
 * Logs dave in, whose login asks for an SMS one-time password on TwoFAActivity, and reads the code
 * the server sent through LoginHandlers.lastSmsOtp so the test can type it. submit types a code
 * into the OTP field and taps SUBMIT.
 */
package com.brivibex.ket.twofa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import brokerserver.BrokerServer;
import brokerserver.LoginHandlers;

import com.brivibex.ket.AppRun;
import com.brivibex.ket.R;
import com.brivibex.ket.home.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 2FA=D (dave): the SMS one-time password (590 SEND_SMS, 586 2FA=D → 588). */
@RunWith(RobolectricTestRunner.class)
public class TwoFAActivityTest {

    private static AppRun submit(AppRun app, String otp) throws Exception {
        ((EditText) app.top().findViewById(R.id.twofa_otp_field)).setText(otp);
        return app.click("SUBMIT");
    }

    @Test
    public void theSmsPasswordOpensHome() throws Exception {
        AppRun app = AppRun.toLogin().login("dave", "dave1234");
        assertTrue(app.top() instanceof TwoFAActivity);
        assertTrue(app.texts().toString(), app.texts().contains("A one-time password has been sent to +65****0004."));
        submit(app, LoginHandlers.of(BrokerServer.current()).lastSmsOtp("dave")).click("OK");
        assertTrue(app.top() instanceof Home);
    }

    @Test
    public void aWrongOrEmptyPasswordIsRefusedAndResendSendsANewOne() throws Exception {
        AppRun app = AppRun.toLogin().login("dave", "dave1234");
        String first = LoginHandlers.of(BrokerServer.current()).lastSmsOtp("dave");
        // This picks a code that is sure to be wrong: "111111" is used only when the sent code
        // happens to be "000000".
        submit(app, first.equals("000000") ? "111111" : "000000");
        assertTrue(app.texts().toString(), app.texts().contains("The one-time password is not correct."));
        app.click("Ok");
        submit(app, "");
        // An empty code raises no alert; its message is shown as the field's hint.
        assertEquals("One-time password cannot be empty", ((EditText) app.top().findViewById(R.id.twofa_otp_field)).getHint().toString());

        // After Resend SMS, the first code is refused and TwoFAActivity stays on top; only the
        // latest code from lastSmsOtp opens Home.
        app.click("Resend SMS");
        submit(app, first);
        assertTrue(app.top() instanceof TwoFAActivity);
        submit(app, LoginHandlers.of(BrokerServer.current()).lastSmsOtp("dave")).click("OK");
        assertTrue(app.top() instanceof Home);
    }
}
