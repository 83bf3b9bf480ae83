/*
 * Disables a view and re-enables it 100 ms later through a Handler bound to the calling thread's
 * Looper, so taps in that window are ignored; it must be called on a thread with a Looper, such as
 * the main thread.
 */
package com.brivibex.ket;

import android.os.Handler;
import android.view.View;

public class ViewUtils {

    public static void disableTemporarily(final View view) {
        view.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 100);

    }

}
