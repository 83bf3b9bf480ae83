/*
 * Tests the steps some users get after a correct password: a disclaimer page in a WebView that
 * must be accepted, and a Secure Pin typed on the app's keypad. The page's script is not run.
 * Instead, the test calls the bridge object registered as "Android" with the JSON the page would
 * send, and reads the stored choice back from the server's login reply.
 */
package com.brivibex.ket.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;

import brokerserver.BrokerServer;
import brokerserver.LoginHandlers;

import com.brivibex.ket.AppRun;
import com.brivibex.ket.R;
import com.brivibex.ket.home.Home;

import app.ui.StatusListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The steps after the password: the 1FA disclaimer (bob) and the Secure Pin (carol). */
@RunWith(RobolectricTestRunner.class)
public class SecondStepTest {

    @Before
    public void freshServer() {
        BrokerServer.stop(); // the disclaimer choice is kept by the server
    }

    /** What the disclaimer page's checkTC() hands to the app when its box is ticked. */
    private static void tickAndAccept(AppRun app) {
        // The bridge is fetched from the shadow WebView by the name "Android"; RESULT "0" with ACT
        // "Y" is the accepted case.
        WebView page = app.top().findViewById(R.id.disclaimer_web_view);
        ((StatusListener) shadowOf(page).getJavascriptInterface("Android")).statusOfTC("{\"RESULT\":\"0\",\"ACT\":\"Y\"}");
    }

    @Test
    public void acceptingTheDisclaimerOpensHomeAndIsKept() throws Exception {
        AppRun app = AppRun.toLogin().login("bob", "bob12345");
        assertTrue(app.top() instanceof OneFAScreen);
        WebView page = app.top().findViewById(R.id.disclaimer_web_view);
        // The loaded page must call checkTC(), which is what reports to the bridge.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("checkTC()"));

        tickAndAccept(app);
        app.settle().click("Ok");
        assertTrue(app.top() instanceof Home);
        // The server's login reply now carries 1FA=N for this user.
        assertTrue(BrokerServer.current().answer("434 <bob|bob12345>##S_TYPE=NA##").contains("1FA=N"));
    }

    @Test
    public void decliningTheDisclaimerLogsOut() throws Exception {
        AppRun app = AppRun.toLogin().login("bob", "bob12345");
        // Back on the disclaimer asks for confirmation; Yes declines and logs out, and the server
        // then keeps 1FA=Y.
        app.top().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.settle().click("Yes");
        assertTrue(app.top() instanceof BrokerLogin);
        assertTrue(BrokerServer.current().answer("434 <bob|bob12345>##S_TYPE=NA##").contains("1FA=Y"));
    }

    @Test
    public void theDisclaimerUntickedShowsThePagesMessage() throws Exception {
        AppRun app = AppRun.toLogin().login("bob", "bob12345");
        WebView page = app.top().findViewById(R.id.disclaimer_web_view);
        ((StatusListener) shadowOf(page).getJavascriptInterface("Android"))
                .statusOfTC("{\"RESULT\":\"Please tick the box to accept the disclaimer.\",\"ACT\":\"\"}");
        // A RESULT other than "0" is shown to the user as the message text, and the disclaimer
        // screen stays.
        app.settle();
        assertTrue(app.texts().toString(), app.texts().contains("Please tick the box to accept the disclaimer."));
        assertTrue(app.top() instanceof OneFAScreen);
    }

    private static void typePin(AppRun app, String pin) throws Exception {
        // keypad enters the digits, and OK submits them.
        app.keypad(pin).click("OK");
    }

    @Test
    public void theRightSecurePinOpensHome() throws Exception {
        AppRun app = AppRun.toLogin().login("carol", "carol123");
        assertTrue(app.top() instanceof OtpScreen);
        // The current pin is read from the server's login handlers.
        typePin(app, LoginHandlers.of(BrokerServer.current()).currentSecurePin("carol"));
        app.click("Ok");
        assertTrue(app.top() instanceof Home);
    }

    @Test
    public void aWrongOrEmptySecurePinKeepsTheScreenWithTheMessage() throws Exception {
        AppRun app = AppRun.toLogin().login("carol", "carol123");
        String right = LoginHandlers.of(BrokerServer.current()).currentSecurePin("carol");
        // The wrong pin can never equal the right one: it is 000000 unless that is the right pin,
        // in which case it is 111111.
        typePin(app, right.equals("000000") ? "111111" : "000000");
        assertTrue(app.top() instanceof OtpScreen);
        assertTrue(app.texts().toString(), app.texts().contains("The Secure Pin is not correct. Please try again."));
        app.click("Ok");
        // Ok closes the error dialog, and OK then submits the now-empty field, whose hint shows
        // the empty-pin message.
        app.click("OK");
        EditText pin = app.top().findViewById(R.id.ketKeypadInputField);
        assertEquals("Secure Pin cannot be empty", pin.getHint().toString());
    }
}
