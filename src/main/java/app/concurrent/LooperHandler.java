/*
 * Android Handler bound to a given Looper, with an optional Callback. dispatchMessage is final, so
 * subclasses cannot change how messages reach the callback or handleMessage.
 */
package app.concurrent;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class LooperHandler extends Handler {

    public LooperHandler(Looper looper) {
        super(looper);
    }

    public LooperHandler(Looper looper, Callback callback) {
        super(looper, callback);
    }

    @Override
    public final void dispatchMessage(Message message) {
        super.dispatchMessage(message);
    }
}
