/*
 * Runs submitted work on a fixed pool of four threads named arch_disk_io_0 upward, and sends work
 * to the main thread through a Handler on the main looper that post builds on first use.
 * isMainThread compares the current thread with the main looper's thread.
 */
package app.executor;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class AppExecutor extends MainThreadExecutor {
	private final ExecutorService diskExecutor;

    /**
     * API 28 and up take the createAsync path, and API 17 to 27 try the reflected constructor with
     * async set to true. Below that, or when reflection throws one of the four caught exceptions,
     * a plain Handler on the looper is returned.
     */
    private static Handler createMainHandler(Looper looper) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return AsyncHandlerFactory.createAsync(looper);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Older API levels only expose the async Handler constructor through reflection
            try {
	            Constructor<Handler> constructor = Handler.class.getDeclaredConstructor(Looper.class, Handler.Callback.class, boolean.class);
                return constructor.newInstance(looper, null, true);
            } catch (IllegalAccessException e) {

            } catch (InstantiationException e) {

            } catch (NoSuchMethodException e){

            } catch (InvocationTargetException e) {
                return new Handler(looper);
            }
        }
        return new Handler(looper);
    }

    /**
     * Handler.createAsync exists only from API 28, so this call is reached only after the version
     * check in createMainHandler.
     */
    private static class AsyncHandlerFactory {
        public static Handler createAsync(Looper looper) {
            return Handler.createAsync(looper);
        }
    }

    @Override
    public void execute(Runnable command) {
        this.diskExecutor.execute(command);
    }

    @Override
    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public AppExecutor() {
        this.diskExecutor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            private final AtomicInteger threadCounter = new AtomicInteger(0);

            @Override
            public Thread newThread(Runnable r) {
                Thread result = new Thread(r);
                result.setName("arch_disk_io_" + this.threadCounter.getAndIncrement());
                return result;
            }
        });
    }

    private final Object lock = new Object();

    private volatile Handler mainHandler;

    @Override
    public void post(Runnable command) {
        // Double-checked locking: mainHandler is volatile, so a non-null value seen without the
        // lock is a fully built Handler. The inner check stops two threads that both saw null from
        // each building one.
        if (this.mainHandler == null) {
            synchronized (this.lock) {
                if (this.mainHandler == null) {
                    this.mainHandler = createMainHandler(Looper.getMainLooper());
                }
            }
        }
        this.mainHandler.post(command);
    }
}
