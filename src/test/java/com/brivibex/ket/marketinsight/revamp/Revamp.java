package com.brivibex.ket.marketinsight.revamp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import brokerserver.BrokerServer;

import com.brivibex.ket.AppRun;
import com.brivibex.ket.R;
import com.brivibex.ket.marketinsight.revamp.Bookmark.db.BookmarkDatabase;

import com.google.android.material.tabs.TabLayout;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import org.robolectric.shadows.ShadowDownloadManager;

/** The way into the revamp (the Market Insight tile) and what its screens show, for the tests. */
final class Revamp {

    private Revamp() {
    }

    /** Logs in as the user and taps Home's Market Insight tile. */
    static AppRun open(String user, String password) throws Exception {
        AppRun app = AppRun.toLogin().login(user, password);
        app.top().findViewById(R.id.home_marketinsight_layout).performClick();
        return app.settle();
    }

    static AppRun open() throws Exception {
        return open("alice", "secret");
    }

    /** Logs alice in and starts the screen from Home with these extras (name, value, ...), as a caller would. */
    static AppRun start(Class<? extends Activity> screen, String... extras) throws Exception {
        AppRun app = AppRun.toLogin().login("alice", "secret");
        Intent intent = new Intent(app.top(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return app.open(intent);
    }

    /** Selects the tab (0 Home, 1 Research, 2 Model Portfolios, 3 Chart Analytics). */
    static AppRun tab(AppRun app, int position) throws Exception {
        ((TabLayout) app.top().findViewById(R.id.tab_layout_market)).getTabAt(position).select();
        return app.settle();
    }

    static Fragment shownFragment(AppRun app) {
        return ((FragmentActivity) app.top()).getSupportFragmentManager().findFragmentById(R.id.fragmentPlaceHolder);
    }

    static AppRun tap(AppRun app, int id) throws Exception {
        app.top().findViewById(id).performClick();
        return app.settle();
    }

    /** Taps the row or card showing the text (its clickable parent, or the list item holding it). */
    static AppRun tapRow(AppRun app, String text) throws Exception {
        View v = app.find(text);
        if (v == null) {
            throw new AssertionError("no '" + text + "' on " + app.top().getClass().getSimpleName() + ": " + app.texts());
        }
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView) && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
        return app.settle();
    }

    /** The body of the document MktInsightPdfActivity shows. */
    static String body(AppRun app) {
        return ((TextView) app.top().findViewById(R.id.tv_synopsis)).getText().toString();
    }

    /** Taps Download PDF: the address of the download the app asks the phone for. */
    static String download(AppRun app) throws Exception {
        ShadowDownloadManager dm = shadowOf((DownloadManager) tap(app, R.id.download_pdf).top().getSystemService(Context.DOWNLOAD_SERVICE));
        return shadowOf(dm.getRequest(dm.getRequestCount() - 1)).getUri().toString();
    }

    static AppRun back(AppRun app) throws Exception {
        app.top().onBackPressed();
        return app.settle();
    }

    /** The texts of every row of a list, as its adapter binds them (not only the rows on screen). */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static List<List<String>> rows(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            List<String> texts = new ArrayList<>();
            collect(holder.itemView, texts);
            rows.add(texts);
        }
        return rows;
    }

    /** The position of the row of a recycler list that shows the text. */
    static int position(AppRun app, int listId, String text) {
        List<List<String>> rows = rows(app.top(), listId);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                return i;
            }
        }
        throw new AssertionError(text + " not in " + rows);
    }

    /** A row's view as the list shows it, scrolled into place. */
    static View rowView(AppRun app, int listId, int position) throws Exception {
        RecyclerView list = app.top().findViewById(listId);
        list.scrollToPosition(position);
        app.settle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * A new install's bookmarks: the app keeps its Room database in a static field, and the
     * SharedViewModels come from AndroidViewModelFactory.getInstance, a static factory holding the
     * Application it was first made with; both outlive a Robolectric test (a phone's process has
     * one Application), and would carry an earlier test's database (in that test's data folder)
     * into this one.
     */
    static void newInstallBookmarks() throws Exception {
        java.lang.reflect.Field instance = BookmarkDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        java.lang.reflect.Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
    }

    /** A server just started: research views and likes as in its data files. */
    static void freshServer() {
        BrokerServer.stop();
    }

    /** A server to start on a copy of its data, one file's text changed (serverOwnData undoes it). */
    static void serverDataWith(String file, UnaryOperator<String> change) throws Exception {
        Path from = Paths.get(BrokerServer.DEFAULT_DATA_DIR);
        Path data = Files.createTempDirectory("data");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path to = data.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(f, to);
                }
            }
        }
        Files.writeString(data.resolve(file), change.apply(Files.readString(data.resolve(file))));
        System.setProperty("brokerserver.dataDir", data.toString());
    }

    static void serverOwnData() {
        System.clearProperty("brokerserver.dataDir");
        BrokerServer.stop();
    }

    /** The document ids of the bookmarks stored in the app's Room database. */
    static List<String> bookmarks(AppRun app) throws Exception {
        List<String> ids = new ArrayList<>();
        try (Cursor c = BookmarkDatabase.Companion.getDatabase(app.top()).getOpenHelper().getReadableDatabase()
                .query("SELECT docId FROM Bookmark ORDER BY id")) {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
            }
        }
        return ids;
    }

    /** Runs the looper until the bookmarks are the expected ones (Room writes off the main thread). */
    static List<String> bookmarksOnceSettled(AppRun app, List<String> expected) throws Exception {
        List<String> now = bookmarks(app);
        for (int i = 0; i < 20 && !now.equals(expected); i++) {
            app.settle();
            now = bookmarks(app);
        }
        return now;
    }
}
