/*
 * Declares one request call, run blocking with execute or asynchronously with enqueue and a
 * callback, and cancelable.
 */
package okhttp3;

import java.io.IOException;

public interface Call extends Cloneable {
    void cancel();

    Response execute() throws IOException;

    void enqueue(Callback callback);

    boolean isCanceled();

    Request request();

    interface Factory {
        Call newCall(Request request);
    }
}
