/*
 * Abstracts creating scheduled and plain executors from a thread factory, so the implementation
 * held by ExecutorProviders decides the pool shape.
 */
package app.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

public interface ExecutorProvider {
    ScheduledExecutorService newScheduledExecutor(int tag, ThreadFactory factory, int stackSize);

    ExecutorService newExecutor(ThreadFactory factory, int tag);
}
