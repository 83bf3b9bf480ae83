/*
 * Holds one process-wide DialogCallback, set and fetched through a lazily created single holder;
 * the callback sits in a static field, so setListener replaces it for every caller.
 */
package app.ui;

import android.app.Activity;

public class ListenerHolder {

    private static ListenerHolder instance = null;

    static DialogCallback listener;

    private ListenerHolder() {
    }

    public static ListenerHolder getInstance() {
        if (instance == null) {
            instance = new ListenerHolder();
        }
        return instance;
    }

    public void setListener(DialogCallback listener) {
        this.listener = listener;
    }

    public DialogCallback getListener() {
        return listener;
    }

    public interface DialogCallback {
        void showAlert(final Activity activity, String message, String title, int responseCode);
    }
}
