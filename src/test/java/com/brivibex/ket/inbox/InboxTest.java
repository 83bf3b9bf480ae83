/*
 * Tests the inbox opened from a logged-in Home against the server's message data. It checks which
 * messages are listed for the user, that opening one marks it read on the server and lowers Home's
 * badge, and what the message's link, share buttons and image do. Messages are found by their
 * title text and opened through their title row. Intents that leave the app are read from the
 * shadow instead of being followed.
 */
package com.brivibex.ket.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import brokerserver.BrokerServer;

import com.brivibex.data.BrokerSession;
import com.brivibex.ket.AppRun;
import com.brivibex.ket.R;
import com.brivibex.ket.home.Home;
import com.brivibex.ket.quote.SearchQuotes;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The inbox from Home (590 INBOX_MSG, MARK_READ): messages, read state, links, sharing. */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {

    @Before
    public void freshServer() {
        BrokerServer.stop(); // read flags are kept by the server
    }

    private static AppRun toInbox() throws Exception {
        AppRun app = AppRun.toLogin().login("alice", "secret");
        // The header inbox button is clicked directly and settled, and the screen type is asserted
        // before any test uses it.
        app.top().findViewById(R.id.inboxBtn).performClick();
        app.settle();
        assertTrue(app.top() instanceof Inbox);
        return app;
    }

    /** Taps a message's title row (expands it). */
    private static AppRun open(AppRun app, String title) throws Exception {
        // Walks up the parents from the title text to the view with id title_layout, the one that
        // expands when clicked.
        View v = app.find(title);
        while (v.getId() != R.id.title_layout) {
            v = (View) v.getParent();
        }
        v.performClick();
        return app.settle();
    }

    private static String badge(AppRun app) {
        TextView badge = app.top().findViewById(R.id.home_unread_badge);
        // A hidden badge counts as "0", so callers always compare strings.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "0";
    }

    @Test
    public void theInboxListsTheUsersMessages() throws Exception {
        AppRun app = toInbox();
        assertTrue(app.texts().toString(), app.texts().containsAll(java.util.List.of("Welcome to KET", "DBS Group results", "Scheduled maintenance")));
        // A message belonging to another user must not appear.
        assertFalse(app.texts().contains("Your trading limit was raised")); // bob's
    }

    @Test
    public void openingAMessageMarksItReadAndHomesBadgeDrops() throws Exception {
        AppRun app = AppRun.toLogin().login("alice", "secret");
        // This user starts with three unread messages.
        assertEquals("3", badge(app));
        app.top().findViewById(R.id.inboxBtn).performClick();
        open(app.settle(), "Welcome to KET");
        String session = BrokerSession.getInstance(app.top()).getSessionId();
        // After opening, the server's message list and count are queried with the app's own
        // session; the count reply now begins 592<2>.
        assertTrue(BrokerServer.current().answer("590 <TYPE=INBOX_MSG|USERID=P100001>##SESSION=" + session + "##").contains("Welcome to KET,"));
        assertTrue(BrokerServer.current().answer("590 <TYPE=INBOX_COUNT|USERID=P100001>##SESSION=" + session + "##").startsWith("592<2>"));
        app.click("Back");
        assertTrue(app.top() instanceof Home);
        // Home's badge shows the new count after Back, so the badge is refreshed on return and not
        // only at login.
        assertEquals("2", badge(app));
    }

    @Test
    public void aMessagesLinkOpensItsScreen() throws Exception {
        AppRun app = open(toInbox(), "DBS Group results");
        TextView link = app.top().findViewById(R.id.mail_content_deeplink);
        // The link text ends with a "View the quote" line, and its ClickableSpan is clicked
        // directly.
        assertTrue(link.getText().toString(), link.getText().toString().endsWith("\nView the quote"));
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        app.settle();
        assertTrue(app.top() instanceof SearchQuotes);
        // The extra carries the link target to the quote screen as one slash-separated string.
        assertEquals("QUOTES/Stock/SG/D05_DBS Group Holdings Ltd/1002", app.top().getIntent().getStringExtra("DEEP_LINK_DATA"));
    }

    @Test
    public void shareOffersTheChooserAndTheImageOpensItsLink() throws Exception {
        AppRun app = open(toInbox(), "DBS Group results");
        app.top().findViewById(R.id.shareButton).performClick();
        // Each share intent is read right after its own click, so the queue holds one intent at a
        // time.
        Intent chooser = shadowOf(app.top()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the SEND intent as EXTRA_INTENT, and its text begins with the message
        // title.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).startsWith("DBS Group results "));

        app.top().findViewById(R.id.facebookShareButton).performClick();
        Intent facebook = shadowOf(app.top()).getNextStartedActivity();
        assertTrue(facebook.getDataString(), facebook.getDataString().startsWith("https://www.facebook.com/sharer/sharer.php?u="));

        app.top().findViewById(R.id.twitterShareButton).performClick();
        Intent tweet = shadowOf(app.top()).getNextStartedActivity();
        assertTrue(tweet.getDataString(), tweet.getDataString().startsWith("https://twitter.com/intent/tweet?text=DBS%20Group%20results"));

        // This second message has no share section but does have an image.
        open(app, "Scheduled maintenance");
        assertEquals(View.GONE, app.top().findViewById(R.id.share_layout).getVisibility());
        // its image, from the server at the address the app is configured with
        app.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the time Picasso batches its results in
            return ((ImageView) app.top().findViewById(R.id.mail_img)).getDrawable() instanceof BitmapDrawable;
        });
        assertEquals(View.VISIBLE, app.top().findViewById(R.id.mail_img).getVisibility());
        app.top().findViewById(R.id.mail_img).performClick();
        // Tapping the image opens the message's link as an outgoing intent.
        assertEquals("https://www.broker.example/online/maintenance", shadowOf(app.top()).getNextStartedActivity().getDataString());
    }
}
