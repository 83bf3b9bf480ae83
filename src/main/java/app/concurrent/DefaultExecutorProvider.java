/*
 * Builds single-thread executors and wraps them so callers cannot cast them back and reconfigure
 * them.
 */
package app.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class DefaultExecutorProvider implements ExecutorProvider {

    @Override
    public final ScheduledExecutorService newScheduledExecutor(
            int tag, ThreadFactory factory, int stackSize) {
        // One scheduler thread from the given factory runs every delayed and periodic task.
        return Executors.unconfigurableScheduledExecutorService(Executors.newScheduledThreadPool(1, factory));
    }

    @Override
    public final ExecutorService newExecutor(ThreadFactory factory, int tag) {
        // Core and maximum size are both 1 and the queue is unbounded, so tasks run one at a time
        // in submission order and are never rejected for capacity.
        final ThreadPoolExecutor executor = new ThreadPoolExecutor(
                1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), factory);
        // The lone thread exits after 60 idle seconds, and the next submission starts a new one
        // from the factory.
        executor.allowCoreThreadTimeOut(true);
        return Executors.unconfigurableExecutorService(executor);
    }
}
