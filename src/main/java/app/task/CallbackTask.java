/*
 * Task whose timeout query runs a stored callback.
 */
package app.task;

import g6.Invokable;

public final class CallbackTask extends BaseTask {
    final Invokable callback;
    public CallbackTask(Invokable cb, String tid, boolean isFinal, String replicaAlias, boolean isSingleton) {
        super(replicaAlias, isSingleton);
        this.callback = cb;
    }

    @Override
    public long getTimeoutMillis() {
        // Every call runs the callback again before returning -1.
        callback.invoke();
        return -1;
    }
}
