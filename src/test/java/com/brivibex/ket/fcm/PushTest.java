/*
 * Feeds MyFirebaseMessagingService the intents FCM would deliver and checks the results: a message
 * posts one notification whose tap intent opens PushHandlerActivity with the menu key and message
 * id, the user's push opt-out suppresses it, and a new token is saved locally and, after a login,
 * registered with the push server. Notifications are read from Robolectric's shadow
 * NotificationManager, and the tap intent from the shadow PendingIntent without sending it.
 */
package com.brivibex.ket.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import brokerserver.BrokerServer;
import brokerserver.LoginHandlers;

import com.brivibex.ket.AppRun;
import com.brivibex.ket.PushHandlerActivity;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prefs.PreferenceStore;

/** MyFirebaseMessagingService (a message, a new token) and Home's registration with the push server. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** What FCM hands the service: one intent per message or new token. */
    private static void deliver(Intent intent) {
        // create() then startCommand(0, 1) hands the intent to the service's start command with no
        // flags and start id 1; the intent's action selects message or new-token handling.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    private static Intent message(String title, String content, String action, String msgId) {
        return new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("title", title).putExtra("content", content).putExtra("action", action).putExtra("msg_id", msgId);
    }

    private static List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification posted in this test's application.
        return shadowOf(nm).getAllNotifications();
    }

    @Test
    public void aMessageShowsANotificationThatOpensThePushHandler() throws Exception {
        deliver(message("DBS Group results", "DBS reported first-quarter earnings above forecasts.", "INBOX", "M1002"));
        assertEquals(1, notifications().size());
        Notification n = notifications().get(0);
        assertEquals("DBS Group results", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("DBS reported first-quarter earnings above forecasts.", n.extras.getString(Notification.EXTRA_TEXT));
        // The expanded text equals the content, so the full message shows when the notification is
        // opened.
        assertEquals("DBS reported first-quarter earnings above forecasts.", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PushHandlerActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("INBOX", tap.getStringExtra("MENU_KEY"));
        assertEquals("M1002", tap.getStringExtra("msg_id"));
        assertTrue(tap.getBooleanExtra("FROM_PUSHNOTIFICATION", false));
    }

    @Test
    public void messagesAreDroppedWhenTheUserTurnedPushOff() throws Exception {
        // commit writes the opt-out synchronously, before the message is delivered.
        PushRegistrar.getPrefs(RuntimeEnvironment.getApplication()).edit().putBoolean("IS_USERPUSHNOTIFY_ENABLED", false).commit();
        deliver(message("Welcome", "Hello", "INBOX", "M1001"));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void aNewTokenIsStoredAndHomeRegistersItWithThePushServer() throws Exception {
        deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra(FirebaseMessagingService.EXTRA_TOKEN, "tok-alice-1"));
        assertEquals("tok-alice-1", new PreferenceStore(RuntimeEnvironment.getApplication()).getString("FCM_DEVICE_TOKEN"));

        AppRun app = AppRun.toLogin().login("alice", "secret");
        LoginHandlers server = LoginHandlers.of(BrokerServer.current());
        // Registration finishes off the test thread, so this polls up to 100 times at 50 ms, about
        // 5 seconds; if the token never appears, device is null and the next assertion fails with
        // NullPointerException.
        for (int i = 0; i < 100 && !server.pushDevices().containsKey("tok-alice-1"); i++) {
            Thread.sleep(50);
        }
        LoginHandlers.PushDevice device = server.pushDevices().get("tok-alice-1");
        assertEquals("P100001", device.user());
        assertEquals("online", device.userType());
        // The device must carry the same app_id the app stored in its preferences.
        assertEquals(new PreferenceStore(app.top()).getString("app_id"), device.appId());
    }
}
