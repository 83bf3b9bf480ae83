/*
 * Tests password login through AppRun against the test server. It covers the path to Home with its
 * session and default account, the server's rejections, and the lock after repeated failures. It
 * also covers the screen's own checks on empty fields, and the two ways a session sends the user
 * back to login. Server state is checked with raw requests that carry the session id the app
 * holds.
 */
package com.brivibex.ket.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import brokerserver.BrokerServer;

import com.brivibex.data.Accounts;
import com.brivibex.data.BrokerSession;
import com.brivibex.ket.AppRun;
import com.brivibex.ket.R;
import com.brivibex.ket.home.Home;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Password login on BrokerLogin (590 E2E → 434 → 436) and the ways back to it. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void theRightPasswordLogsInToHome() throws Exception {
        AppRun app = AppRun.toLogin().login("alice", "secret");
        assertTrue(app.top() instanceof Home);
        String session = BrokerSession.getInstance(app.top()).getSessionId();
        // A request made with the app's session must get a reply starting with 406.
        assertTrue(BrokerServer.current().answer("404 <ACCOUNTID=1100021>##SESSION=" + session + "##").startsWith("406"));
        assertEquals("1100021", Accounts.getInstance(app.top()).getDefaultAccountID());
        // The progress text is gone once Home shows.
        assertFalse(app.texts().contains("Authenticating..."));
    }

    @Test
    public void aWrongPasswordShowsTheServersReason() throws Exception {
        AppRun app = AppRun.toLogin().login("alice", "wrong1");
        assertTrue(app.top() instanceof BrokerLogin);
        assertTrue(app.texts().toString(), app.texts().contains("Invalid User ID or Password."));
        // The error dialog must be closed with Ok before logging in again.
        app.click("Ok").login("alice", "secret");
        assertTrue(app.top() instanceof Home);
    }

    @Test
    public void fiveWrongPasswordsLockTheLogin() throws Exception {
        // The finally block stops the server even when an assertion fails.
        try {
            AppRun app = AppRun.toLogin();
            // Five wrong attempts, each with a different password and its dialog closed; the
            // sixth, correct one is still refused.
            for (int i = 0; i < 5; i++) {
                app.login("alice", "wrong" + i).click("Ok");
            }
            app.login("alice", "secret");
            assertTrue(app.top() instanceof BrokerLogin);
            assertTrue(app.texts().toString(), app.texts().contains("Your account is locked after 5 wrong passwords. Please call the help desk."));
        } finally {
            BrokerServer.stop(); // the lock is kept by the server
        }
    }

    @Test
    public void emptyFieldsAreCaughtByTheScreen() throws Exception {
        AppRun app = AppRun.toLogin().login("", "");
        assertTrue(app.texts().toString(), app.texts().contains("Please enter your User ID and Password"));
        // A password of a single space is treated as empty, the same as no password at all.
        app.click("Ok").login("alice", " ");
        assertTrue(app.texts().toString(), app.texts().contains("Please enter your Password"));
        app.click("Ok").login("", "secret");
        assertTrue(app.texts().toString(), app.texts().contains("Please enter your User ID"));
        assertTrue(app.top() instanceof BrokerLogin);
    }

    @Test
    public void theSessionTimeoutTakesTheUserBackToLogin() throws Exception {
        AppRun app = AppRun.toLogin().login("alice", "secret");
        // Idling the main looper for 240 minutes, the four hours named in the message, fires the
        // timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(240));
        app.settle();
        assertTrue(app.top() instanceof BrokerLogin);
        assertTrue(app.texts().toString(), app.texts().contains("Your session has been timed out due to 4 hours of inactivity. Please relogin."));
        // the session's accounts went with it, in memory and stored
        assertEquals(null, Accounts.getInstance(app.top()).getAccountDisplayNames());
        // logging in again at once starts a new session that times out in its turn
        app.login("alice", "secret");
        assertTrue(app.top() instanceof Home);
        // 241 minutes past the new login is still enough, so the timer runs again for the new
        // session.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(241));
        app.settle();
        assertTrue(app.top() instanceof BrokerLogin);
    }

    @Test
    public void anInvalidSessionReplyTakesTheUserBackToLogin() throws Exception {
        AppRun app = AppRun.toLogin().login("alice", "secret");
        // The session is ended directly on the server with the app's own id; the app finds out
        // only on its next request, made when leaving Help.
        BrokerServer.current().answer("444 <>##SESSION=" + BrokerSession.getInstance(app.top()).getSessionId() + "##");
        app.click("Help");
        app.top().findViewById(R.id.header_back_btn).performClick();
        app.settle();
        assertTrue(app.top() instanceof BrokerLogin);
        assertTrue(app.texts().toString(), app.texts().contains("Your session has expired. Please login again."));
    }
}
