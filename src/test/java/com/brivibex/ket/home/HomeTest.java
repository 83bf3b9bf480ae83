/*
 * Checks Home after a password login: the unread badge against the server's own count, each tile's
 * launch target against ActivityRouter, a menu choice made on another screen, and the two ways
 * out. Tile launches are captured from the Robolectric shadow and never followed. The logout and
 * exit tests then query the server with the old session id to confirm it ended.
 */
package com.brivibex.ket.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.TextView;

import brokerserver.BrokerServer;

import com.brivibex.data.BrokerSession;
import com.brivibex.ket.AppRun;
import com.brivibex.ket.R;
import com.brivibex.ket.helpandsettings.HelpAndSettingsScreen;
import com.brivibex.ket.login.BrokerLogin;

import app.ui.ActivityRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Home: the unread badge, the tiles and menu codes (ActivityRouter), Logout and Exit (444). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Sends an inbox-count request with the given session and an empty user field, and treats a
     * reply starting with 592 as a live session.
     */
    private static boolean sessionAlive(String session) {
        return BrokerServer.current().answer("590 <TYPE=INBOX_COUNT|USERID=>##SESSION=" + session + "##").startsWith("592");
    }

    @Test
    public void homeShowsTheServersUnreadCount() throws Exception {
        AppRun app = AppRun.toLogin().login("alice", "secret");
        String session = BrokerSession.getInstance(app.top()).getSessionId();
        String answer = BrokerServer.current().answer("590 <TYPE=INBOX_COUNT|USERID=P100001>##SESSION=" + session + "##");
        // The count is the text between the first '<' and the first '>' of the reply, and the
        // badge must show exactly that string.
        String unread = answer.substring(answer.indexOf('<') + 1, answer.indexOf('>'));
        TextView badge = app.top().findViewById(R.id.home_unread_badge);
        assertEquals(unread, badge.getText().toString());
    }

    @Test
    public void eachTileOpensTheScreenActivityRouterNames() throws Exception {
        AppRun app = AppRun.toLogin().login("alice", "secret");
        Activity home = app.top();
        Object[][] tiles = {
                {R.id.home_portfolio_layout, "PORTFOLIO"}, {R.id.home_vieworders_layout, "VIEWORDERS"},
                {R.id.home_os_layout, "OSPOS"}, {R.id.home_watchlist_layout, "WATCHLIST"},
                {R.id.home_marketindices_layout, "MKTINDICES"}, {R.id.home_losersgainers_layout, "GAINERLOSER"},
                {R.id.home_marketinsight_layout, "MKTTALK"}, {R.id.home_topvol_layout, "TOPVOL"},
                {R.id.home_searchquotes_layout, "QUOTES"}, {R.id.home_tradenow_layout, "TRADE"},
                {R.id.inboxBtn, "INBOX"}, {R.id.home_inbox_layout, "INBOX"}, {R.id.help_settings_btn, "HELP_AND_SETTINGS"}};
        // inboxBtn and home_inbox_layout both map to INBOX, so two views are checked against the
        // same code.
        for (Object[] tile : tiles) {
            home.findViewById((Integer) tile[0]).performClick();
            // Each tile must use startActivityForResult, and every one with request code 1.
            ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
            shadowOf(home).getNextStartedActivity(); // looked at, not opened
            // The tile code is the failure message, so a failure names the tile that launched the
            // wrong class.
            assertEquals(tile[1].toString(), ActivityRouter.getActivityClass((String) tile[1]).getName(), started.intent.getComponent().getClassName());
            assertEquals(1, started.requestCode);
        }
    }

    @Test
    public void aMenuChoiceOnAnotherScreenOpensItsScreenFromHome() throws Exception {
        AppRun app = AppRun.toLogin().login("alice", "secret").click("Help");
        assertTrue(app.top() instanceof HelpAndSettingsScreen);
        shadowOf(app.top()).clickMenuItem(R.id.items_quote); // finishes with 120, menuCode 144
        app.settle();
        // The quote screen ends up on top with Home directly below it, so Help has closed and Home
        // opened the routed class.
        assertEquals(ActivityRouter.getActivityClass("QUOTES"), app.top().getClass());
        assertTrue(app.below() instanceof Home);
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToLogin() throws Exception {
        AppRun app = AppRun.toLogin().login("alice", "secret");
        String session = BrokerSession.getInstance(app.top()).getSessionId();
        app.click("Logout").click("Yes");
        assertTrue(app.top() instanceof BrokerLogin);
        // After logout the old session id no longer gets a 592 reply.
        assertEquals(false, sessionAlive(session));
    }

    @Test
    public void exitLogsOutAndClosesTheApp() throws Exception {
        AppRun app = AppRun.toLogin().login("alice", "secret");
        Activity home = app.top();
        String session = BrokerSession.getInstance(home).getSessionId();
        // Back is sent straight to Home's onKeyDown, and the main looper is idled so the exit
        // dialog appears.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(app.texts().toString(), app.texts().contains("Do you want to exit the application?"));
        // Yes, without following the screens: below Home the login screen ends the process.
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        // Idling runs the button's handler, which finishes Home with result 161 for the screen
        // below it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
        assertEquals(161, shadowOf(home).getResultCode());
        // The session may end only after Home finishes, so the check is retried up to 100 times,
        // 50 ms apart (about five seconds), before the final assertion.
        for (int i = 0; i < 100 && sessionAlive(session); i++) {
            Thread.sleep(50);
        }
        assertEquals(false, sessionAlive(session));
    }
}
