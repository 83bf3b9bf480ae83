package com.brivibex.ket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import brokerserver.BrokerServer;

import com.brivibex.ket.init.SplashScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app as the phone would under Robolectric: the broker server replacement on this machine,
 * KET as the application, the launcher started, and every activity the screens start or finish
 * followed (each started intent handed through a Parcel, results handed back to the screen that
 * asked for them).
 */
public class AppRun {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> requests = new ArrayList<>();
    /** The intents the screens started that no screen of the app takes (view, dial, share ...), in order. */
    public final List<Intent> toThePhone = new ArrayList<>();

    public static AppRun launch() throws Exception {
        // Spinners tell their listener of a selection as a device does (after layout, and only
        // when it changed), not at every setSelection: screens that re-select in the listener
        // would otherwise recurse without end.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // The phone creates the manifest's content providers at start, Robolectric none: Picasso
        // takes its Context from its provider.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class,
                "com.brivibex.ket.com.squareup.picasso");
        // Its singleton (a static) would keep the threads of an earlier test, which Robolectric ends.
        java.lang.reflect.Field picasso = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        BrokerServer.start();
        FakeAndroidKeyStore.install();
        // A new process: the session alarm starts unscheduled (statics outlive a Robolectric
        // test, the ticks it queued on the main looper don't).
        alarm.AlarmScheduler.getInstance().reset();
        // Nor has a trade screen come back from ConfirmOrder yet (a static that outlives a test).
        app.ui.SecureActivity.keyguardSecure = false;
        AppRun app = new AppRun();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        app.push(SplashScreen.class, launcher, null);
        app.settle();
        return app;
    }

    /** From the start to the login screen: Config applied, EULA accepted, the 800 check passed. */
    public static AppRun toLogin() throws Exception {
        return launch().click("Configure").click("Accept");
    }

    /** Types the user and password on the login screen and logs in. */
    public AppRun login(String user, String password) throws Exception {
        ((android.widget.EditText) top().findViewById(R.id.txt_usr)).setText(user);
        ((android.widget.EditText) top().findViewById(R.id.txt_psw)).setText(password);
        top().findViewById(R.id.login_btn_login).performClick();
        return settle();
    }

    /**
     * Starts an activity from outside the app, as a notification tap or a link does (the
     * manifest's intent filters resolve an intent without a component), over the screens there.
     */
    public AppRun open(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            intent.setComponent(intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        }
        push(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent, null);
        return settle();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The screen under the top one. */
    public Activity below() {
        return stack.size() < 2 ? null : stack.get(stack.size() - 2).get();
    }

    /** Runs the main looper, following started and finished activities, until nothing changes. */
    public AppRun settle() throws Exception {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 15000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 400) {
            shadowOf(Looper.getMainLooper()).idle();
            if (step() || requestsRunning()) {
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
        return this;
    }

    /** A request still on its way (the app sends them on AsyncTask's pool): not settled yet. */
    private static boolean requestsRunning() {
        java.util.concurrent.Executor pool = android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        return pool instanceof java.util.concurrent.ThreadPoolExecutor
                && ((java.util.concurrent.ThreadPoolExecutor) pool).getActiveCount() > 0;
    }

    private boolean step() throws Exception {
        boolean changed = false;
        ShadowActivity.IntentForResult started;
        while (!stack.isEmpty() && (started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            shadowOf(top()).getNextStartedActivity();
            if (started.intent.getComponent() == null) {
                toThePhone.add(started.intent);
                continue; // a view, dial or share intent: left to the phone
            }
            push(Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class),
                    started.intent, started.requestCode >= 0 ? started.intent : null);
            changed = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (a.isFinishing()) {
                pop(i);
                changed = true;
            }
        }
        return changed;
    }

    private void push(Class<? extends Activity> cls, Intent intent, Intent forResult) {
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            below.pause();
        }
        // On a phone the new screen's first frame (its layout, and the selections its spinners
        // report) comes before the reply to any request that its onCreate sent: those wait till then.
        List<Runnable> sent = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(sent::add);
        try {
            stack.add(Robolectric.buildActivity(cls, throughParcel(intent)).setup());
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        sent.forEach(android.os.AsyncTask.SERIAL_EXECUTOR::execute);
        requests.add(forResult);
        if (below != null) {
            below.stop();
        }
    }

    /** The intent as the started activity gets it on a phone: marshalled (a Hashtable extra arrives as a HashMap). */
    private static Intent throughParcel(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    private void pop(int i) {
        ActivityController<? extends Activity> c = stack.remove(i);
        Intent request = requests.remove(i);
        Activity done = c.get();
        boolean wasTop = i == stack.size();
        if (wasTop) {
            c.pause();
        }
        if (wasTop && !stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            if (request != null) {
                ShadowActivity gone = shadowOf(done);
                shadowOf(below.get()).receiveResult(request, gone.getResultCode(), gone.getResultIntent());
            }
            below.restart().resume();
        }
        if (wasTop) {
            c.stop();
        }
        c.destroy();
    }

    /** Clicks the first visible view of the top screen (or its dialog) whose text is the given one. */
    public AppRun click(String text) throws Exception {
        View v = find(text);
        if (v == null) {
            throw new AssertionError("no '" + text + "' on " + top().getClass().getSimpleName() + ": " + texts());
        }
        v.performClick();
        return settle();
    }

    /** Types digits on the top screen's KETCustomKeypad by its buttons (a digit may stand elsewhere too). */
    public AppRun keypad(String digits) throws Exception {
        int[] keys = { R.id.ketKeypadCircleButton0, R.id.ketKeypadCircleButton1, R.id.ketKeypadCircleButton2,
                R.id.ketKeypadCircleButton3, R.id.ketKeypadCircleButton4, R.id.ketKeypadCircleButton5,
                R.id.ketKeypadCircleButton6, R.id.ketKeypadCircleButton7, R.id.ketKeypadCircleButton8,
                R.id.ketKeypadCircleButton9 };
        for (char c : digits.toCharArray()) {
            top().findViewById(keys[c - '0']).performClick();
        }
        return settle();
    }

    /** Settles until the condition holds, at most 10 s (e.g. a quote the stream pushes). */
    public AppRun until(java.util.function.BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            settle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("not reached in 10 s on " + top().getClass().getSimpleName() + ": " + texts());
        }
        return this;
    }

    /** Long-presses a row of a list and picks the item of the context menu it opens. */
    public AppRun contextMenu(View row, String item) throws Exception {
        row.performLongClick();
        settle();
        android.widget.ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (item.equalsIgnoreCase(String.valueOf(((android.view.MenuItem) items.getAdapter().getItem(i)).getTitle()))) {
                shadowOf(items).performItemClick(i);
                return settle();
            }
        }
        throw new AssertionError("no '" + item + "' in the context menu");
    }

    /** The newest dialog still on screen (a later one may have closed above it), or null. */
    private static Dialog openDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    public View find(String text) {
        Dialog d = openDialog();
        View found = d != null && d.isShowing() ? find(d.getWindow().getDecorView(), text) : null;
        return found != null ? found : find(top().getWindow().getDecorView(), text);
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equalsIgnoreCase(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The texts the screen shows: the top activity's views, then an open dialog's. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(top().getWindow().getDecorView(), out);
        Dialog d = openDialog();
        if (d != null && d.isShowing()) {
            collect(d.getWindow().getDecorView(), out);
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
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
     * Whether the view has the height it asks for and none of it is cut by the views around it
     * (texts are measured as on a phone under @GraphicsMode(NATIVE) only).
     */
    public static boolean shownWhole(View v) {
        Rect shown = new Rect();
        int height = v.getHeight();
        v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return v.getGlobalVisibleRect(shown) && shown.height() == height && height >= v.getMeasuredHeight();
    }

    /** Draws the top activity's window into a PNG (needs @GraphicsMode(NATIVE)). */
    public void screenshot(File png) throws Exception {
        View root = top().getWindow().getDecorView();
        int w = 1080, h = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
