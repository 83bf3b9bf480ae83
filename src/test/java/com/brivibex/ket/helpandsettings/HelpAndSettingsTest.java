/*
 * Drives the Help and Settings screen through AppRun after a real login against the BrokerServer,
 * and checks both what the screens show and what the server stores. Taps that leave the app (dial,
 * mail, browser) are not followed: the next started intent is read from the Robolectric shadow.
 * Taps that move inside the app are followed by AppRun and checked with top(). The fingerprint
 * test also stops the server partway through, so that a later request fails.
 */
package com.brivibex.ket.helpandsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import brokerserver.BrokerServer;
import brokerserver.LoginHandlers;

import com.brivibex.ket.AppRun;
import com.brivibex.ket.R;
import com.brivibex.ket.fingerprintlogin.ChangePasswordScreen;
import com.brivibex.ket.fingerprintlogin.FingerprintTest;
import com.brivibex.ket.fingerprintlogin.OneTimeActivationScreen;
import com.brivibex.ket.home.AboutUs;
import com.brivibex.ket.home.Home;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Help & Settings from Home: hotline, Contact Dealer, change password, the two toggles, About Us. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndSettingsTest {

    @Before
    public void freshServer() {
        BrokerServer.stop(); // the trade-password flag and fingerprint tokens are kept by the server
    }

    /**
     * Logs in and taps Help, and asserts the settings screen is on top before returning, so a
     * failed navigation fails here and not in a later findViewById.
     */
    private static AppRun toHelp(String user, String password) throws Exception {
        AppRun app = AppRun.toLogin().login(user, password).click("Help");
        assertTrue(app.top() instanceof HelpAndSettingsScreen);
        return app;
    }

    /** The intent a tap hands to the phone (dialer, mail, browser), taken before AppRun sees it. */
    private static Intent handedOut(AppRun app, int viewId) {
        app.top().findViewById(viewId).performClick();
        // getNextStartedActivity removes the oldest intent not yet read, so each call sees this
        // click's intent once earlier ones are consumed; it returns null when the click started
        // nothing, which the no-email test relies on.
        return shadowOf(app.top()).getNextStartedActivity();
    }

    @Test
    public void theHotlineRowDialsAndChangePasswordOpensItsScreen() throws Exception {
        AppRun app = toHelp("alice", "secret");
        // The row is clicked directly, as in handedOut, so the dial intent is read from the shadow
        // instead of being followed.
        app.find("Call Hotline").performClick();
        Intent dial = shadowOf(app.top()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+6563331888", dial.getDataString());
        app.click("Change Password");
        assertTrue(app.top() instanceof ChangePasswordScreen);
    }

    @Test
    public void contactDealerShowsThePickedAccountsDealerToCallAndMail() throws Exception {
        AppRun app = toHelp("alice", "secret").click("Contact Dealer");
        assertTrue(app.top() instanceof ContactDealerScreen);
        // The message argument prints every visible text when the check fails.
        assertTrue(app.texts().toString(), app.texts().containsAll(java.util.List.of("Jason Lee", "D021", "jason.lee@broker.example")));
        Intent dial = handedOut(app, R.id.call_office_btn);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+6562281021", dial.getDataString());
        Intent mail = handedOut(app, R.id.send_email_btn);
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertTrue(mail.getDataString(), mail.getDataString().startsWith("mailto:jason.lee@broker.example?subject=(alice)%20"));
        ((Spinner) app.top().findViewById(R.id.account_spinner)).setSelection(1);
        // settle lets the spinner's selection listener run before the dealer code is read; after
        // switching to the second account the same code is expected.
        app.settle();
        assertEquals("D021", ((TextView) app.top().findViewById(R.id.dealer_code_tv)).getText().toString());
    }

    @Test
    public void aDealerWithoutAnEmailCannotBeMailed() throws Exception {
        // This user gets an SMS one-time code after the password; the test reads the code the
        // server last sent for the user, types it, then passes the two dialogs to reach Home.
        AppRun app = AppRun.toLogin().login("dave", "dave1234");
        ((EditText) app.top().findViewById(R.id.twofa_otp_field)).setText(LoginHandlers.of(BrokerServer.current()).lastSmsOtp("dave"));
        app.click("SUBMIT").click("OK");
        app.click("Help").click("Contact Dealer");
        assertTrue(app.texts().toString(), app.texts().containsAll(java.util.List.of("Siti Rahman", "--")));
        // With no email the dealer row shows -- and the mail button starts nothing, so handedOut
        // returns null; calling still produces a dial intent.
        assertNull(handedOut(app, R.id.send_email_btn));
        assertEquals("tel:+6562281051", handedOut(app, R.id.call_office_btn).getDataString());
    }

    @Test
    public void theTradePasswordToggleIsStoredByTheServer() throws Exception {
        AppRun app = toHelp("alice", "secret");
        ToggleButton toggle = app.top().findViewById(R.id.trade_password_toggle);
        assertFalse(toggle.isChecked());
        // The tap goes to the row, not the ToggleButton, and the checked state is asserted only
        // after settle, so it reflects the server's answer.
        app.top().findViewById(R.id.trade_password_toggle_row).performClick();
        app.settle();
        assertTrue(app.texts().toString(), app.texts().contains("Your trade password will be asked for each order."));
        assertTrue(toggle.isChecked());
        // The server is asked directly with a login request for this user, and the stored flag is
        // read from its reply: Y after turning on, N after turning off.
        assertTrue(BrokerServer.current().answer("434 <alice|secret>##S_TYPE=NA##").contains("PWD_FLG=Y"));
        app.click("OK");
        app.top().findViewById(R.id.trade_password_toggle_row).performClick();
        app.settle();
        assertFalse(toggle.isChecked());
        assertTrue(BrokerServer.current().answer("434 <alice|secret>##S_TYPE=NA##").contains("PWD_FLG=N"));
    }

    @Test
    public void theFingerprintToggleActivatesAndDeregisters() throws Exception {
        // Makes the phone report fingerprint support before login, which is why the login flow
        // shows a SKIP step here.
        FingerprintTest.fingerprintPhone();
        AppRun app = AppRun.toLogin().login("alice", "secret").click("SKIP").click("Help");
        ToggleButton toggle = app.top().findViewById(R.id.fingerprint_toggle);
        assertFalse(toggle.isChecked());

        // Turning on needs a confirm dialog, then the one-time activation screen asking for the
        // password again, then the fingerprint step; only after all three is the user back on
        // settings with one token on the server.
        app.top().findViewById(R.id.toggle_layout).performClick();
        app.settle().click("Yes");
        assertTrue(app.top() instanceof OneTimeActivationScreen);
        ((EditText) app.top().findViewById(R.id.passwordField)).setText("secret");
        app.top().findViewById(R.id.loginButton).performClick();
        app.settle();
        app.top().findViewById(R.id.fingerprintButton).performClick();
        app.settle();
        assertTrue(app.top() instanceof HelpAndSettingsScreen);
        // toggle was looked up before leaving the screen, so this shows the same view instance is
        // updated on return.
        assertTrue(toggle.isChecked());
        assertEquals(1, LoginHandlers.of(BrokerServer.current()).fingerprintTokens().size());

        // Turning off takes a single confirmation, asks for no password, and removes the server
        // token.
        app.top().findViewById(R.id.toggle_layout).performClick();
        app.settle().click("Yes");
        assertFalse(toggle.isChecked());
        assertTrue(LoginHandlers.of(BrokerServer.current()).fingerprintTokens().isEmpty());
        // a request that fails while it is off leaves it off
        BrokerServer.stop();
        // The trade-password row is tapped only to make this screen send a request while the
        // server is stopped.
        app.top().findViewById(R.id.trade_password_toggle_row).performClick();
        app.settle();
        assertFalse(toggle.isChecked());
    }

    @Test
    public void theVersionLinkOpensAboutUs() throws Exception {
        AppRun app = toHelp("alice", "secret");
        TextView version = app.top().findViewById(R.id.version_text);
        // The link text has two lines, and characters 0 to 8 cover "About Us", which is the range
        // searched for the ClickableSpan.
        assertEquals("About Us\nVersion 1.4.24", version.getText().toString());
        ((Spanned) version.getText()).getSpans(0, 8, ClickableSpan.class)[0].onClick(version);
        app.settle();
        assertTrue(app.top() instanceof AboutUs);
        String about = ((TextView) app.top().findViewById(R.id.aboutus)).getText().toString();
        // Name and version are joined by a non-breaking space on About Us.
        assertTrue(about, about.contains("Version\u00a01.4.24") && about.contains("KET is the mobile trading application"));
        // Only the name and version are bold, not the description after them.
        Spanned shown = (Spanned) ((TextView) app.top().findViewById(R.id.aboutus)).getText();
        // The bold span is taken at offset 0, and its end must not pass the start of the
        // description.
        assertTrue(shown.getSpanEnd(shown.getSpans(0, 1, android.text.style.StyleSpan.class)[0]) <= about.indexOf("KET is"));
        assertTrue(((TextView) app.top().findViewById(R.id.aboutuslinks)).getText().length() > 0);
        Intent terms = handedOut(app, R.id.aboutusterms);
        // The expected URL comes from the string resource rather than a literal, so changing the
        // resource keeps the test valid.
        assertEquals(app.top().getString(R.string.ABOUTUS_TERMS_CONDITIONS_URL), terms.getDataString());
    }
}
