/*
 * Opens PushHandlerActivity through AppRun with either a notification tap or a browsable VIEW link
 * and checks which screen ends on top and what extras it carries. Tap tests also check that the
 * server's inbox records the message as read, and link tests cover both a logged-out and a
 * logged-in start.
 */
package com.brivibex.ket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import brokerserver.BrokerServer;

import com.brivibex.data.BrokerSession;
import com.brivibex.ket.home.Home;
import com.brivibex.ket.inbox.Inbox;
import com.brivibex.ket.init.SplashScreen;
import com.brivibex.ket.login.BrokerLogin;

import app.ui.ActivityRouter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PushHandlerActivity: a notification tap or a deep link (sgxtrademobile://) routed to its screen. */
@RunWith(RobolectricTestRunner.class)
public class PushHandlerActivityTest {

    @Before
    public void freshServer() {
        BrokerServer.stop(); // read flags are kept by the server
    }

    private static Intent tap(String menuKey, String msgId) {
        // The same three extras PushTest finds in the intent that a posted notification opens.
        return new Intent(RuntimeEnvironment.getApplication(), PushHandlerActivity.class)
                .putExtra("MENU_KEY", menuKey).putExtra("msg_id", msgId).putExtra("FROM_PUSHNOTIFICATION", true);
    }

    private static Intent link(String uri) {
        // No component: only action, category and URI, as a link arriving from outside the app
        // would carry.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
    }

    @Test
    public void aNotificationTapOpensTheInboxAndMarksTheMessageRead() throws Exception {
        AppRun app = AppRun.toLogin().login("alice", "secret").open(tap("INBOX", "M1003"));
        assertTrue(app.top() instanceof Inbox);
        assertEquals("M1003", app.top().getIntent().getStringExtra("msg_id"));
        String session = BrokerSession.getInstance(app.top()).getSessionId();
        // Sends the inbox request with the live session id; the row for the message must end in
        // ",M1003,Y", a Y after the message id being taken as its read flag.
        assertTrue(BrokerServer.current().answer("590 <TYPE=INBOX_MSG|USERID=P100001>##SESSION=" + session + "##").contains(",M1003,Y"));
    }

    @Test
    public void aTapWhileTheAppIsNotRunningStartsItFirst() throws Exception {
        AppRun app = AppRun.toLogin(); // installed and set up earlier
        // Clearing the static flag makes the activity treat the app as not started; the tap's
        // extras must still reach Inbox.
        SplashScreen.appRunning = false; // then the process ended
        app.open(tap("INBOX", "M1001"));
        assertTrue(app.top() instanceof Inbox);
        assertTrue(app.top().getIntent().getBooleanExtra("FROM_PUSHNOTIFICATION", false));
        assertEquals("M1001", app.top().getIntent().getStringExtra("msg_id"));
    }

    @Test
    public void aTradeLinkWhileLoggedOutOpensTradeAfterTheLogin() throws Exception {
        AppRun app = AppRun.toLogin().open(link("sgxtrademobile://trade?symbol=D05"));
        // Logged out, the login screen comes first and the link waits until the login.
        assertTrue(app.top() instanceof BrokerLogin);
        app.login("alice", "secret");
        // The expected class comes from ActivityRouter's TRADE entry, so the test follows the
        // router's mapping.
        assertEquals(ActivityRouter.getActivityClass("TRADE"), app.top().getClass());
        assertEquals("sgxtrademobile://trade?symbol=D05", app.top().getIntent().getStringExtra("DATA_FROM_SGX_APP"));
        // Home is placed beneath the trade screen, not the login screen.
        assertTrue(app.below() instanceof Home);
    }

    @Test
    public void aTradeLinkWhileLoggedInOpensTrade() throws Exception {
        AppRun app = AppRun.toLogin().login("alice", "secret").open(link("sgxtrademobile://trade?symbol=D05"));
        assertEquals(ActivityRouter.getActivityClass("TRADE"), app.top().getClass());
        assertEquals("sgxtrademobile://trade?symbol=D05", app.top().getIntent().getStringExtra("DATA_FROM_SGX_APP"));
    }
}
