package com.brivibex.ket.marketinsight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import brokerserver.BrokerServer;

import com.brivibex.data.BrokerSession;
import com.brivibex.ket.AppRun;
import com.brivibex.ket.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDownloadManager;

/** What a user does on the market insight screens, for their tests. */
final class InsightSteps {

    private InsightSteps() {
    }

    /** A fresh server and the user on Home. */
    static AppRun home(String user, String password) throws Exception {
        BrokerServer.stop();
        return AppRun.toLogin().login(user, password);
    }

    /** Frank on Home: his inbox holds the market insight links (inbox.properties M1101..M1104). */
    static AppRun frank() throws Exception {
        return home("frank", "frank123");
    }

    /** From Home: the inbox, the message with this title opened and its link tapped. */
    static AppRun inboxLink(AppRun app, String title) throws Exception {
        tap(app, R.id.home_inbox_layout);
        View t = app.find(title);
        ExpandableListView list = null;
        View row = t;
        while (!(row.getParent() instanceof ExpandableListView)) {
            row = (View) row.getParent();
        }
        list = (ExpandableListView) row.getParent();
        int pos = list.getPositionForView(row);
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
        app.settle();
        return tapLink(app, app.top().findViewById(R.id.mail_content_deeplink));
    }

    static AppRun tap(AppRun app, int id) throws Exception {
        app.top().findViewById(id).performClick();
        return app.settle();
    }

    static void type(AppRun app, int id, String text) {
        ((TextView) app.top().findViewById(id)).setText(text);
    }

    /** The back key, pressed and released. */
    static AppRun back(AppRun app) throws Exception {
        app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return app.settle();
    }

    /** Taps the row of a list (the list's item click, as a finger would). */
    static AppRun item(AppRun app, int listId, int position) throws Exception {
        ListView list = app.top().findViewById(listId);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        return app.settle();
    }

    /** Taps a row of a recycler list. */
    static AppRun row(AppRun app, int listId, int position) throws Exception {
        RecyclerView list = app.top().findViewById(listId);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return app.settle();
    }

    /** The texts of a recycler list's rows, laid out one by one (a list shows only what fits). */
    static List<String> rowTexts(AppRun app, int listId) {
        RecyclerView list = app.top().findViewById(listId);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            StringBuilder b = new StringBuilder();
            collect(h.itemView, b);
            out.add(b.toString().trim());
        }
        return out;
    }

    private static void collect(View v, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            b.append(((TextView) v).getText()).append(" | ");
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), b);
            }
        }
    }

    /** Asks the server itself (in the app's session): a 590 TYPE request's reply. */
    static String ask(AppRun app, String fields) {
        String session = BrokerSession.getInstance(app.top()).getSessionId();
        return BrokerServer.current().answer("590 <" + fields + ">##SESSION=" + session + ",REQUEST_FOR=TEST##");
    }

    /** Taps the clickable part of a text view's text. */
    static AppRun tapLink(AppRun app, TextView v) throws Exception {
        Spanned text = (Spanned) v.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(v);
        return app.settle();
    }

    /**
     * The phone's download service: each download the app asked for is fetched from its address
     * into its destination, marked successful and announced (ACTION_DOWNLOAD_COMPLETE). Gives the
     * files written.
     */
    static List<File> finishDownloads(AppRun app) throws Exception {
        DownloadManager dm = (DownloadManager) app.top().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(dm);
        List<File> files = new ArrayList<>();
        for (long id = 0; files.size() < shadow.getRequestCount() && id < 100; id++) {
            DownloadManager.Request r = shadow.getRequest(id);
            if (r == null) {
                continue;
            }
            File to = new File(shadowOf(r).getDestination().getPath());
            to.getParentFile().mkdirs();
            try (InputStream in = new URL(shadowOf(r).getUri().toString()).openStream()) {
                Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            shadowOf(r).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            files.add(to);
            announce(app, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
        return files;
    }

    /**
     * A broadcast as the phone delivers it: each receiver the intent matches gets it with the
     * context it was registered on (the activity, where Robolectric hands over the activity's
     * base context).
     */
    static AppRun announce(AppRun app, Intent intent) throws Exception {
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction(intent.getAction())) {
                Context to = w.getContext();
                for (Activity a : new Activity[] {app.top(), app.below()}) {
                    if (a != null && (a == to || a.getBaseContext() == to)) {
                        to = a;
                    }
                }
                w.getBroadcastReceiver().onReceive(to, intent);
            }
        }
        return app.settle();
    }
}
