package app.executor;

import java.util.concurrent.Executor;

/**
 * An executor for background work that can also hand work to the main thread: execute() runs a
 * command in the background, post() runs it on the main thread, and isMainThread() tells whether
 * the caller is on it.
 */
public abstract class MainThreadExecutor implements Executor {

    public abstract boolean isMainThread();

    public abstract void post(Runnable command);

}
