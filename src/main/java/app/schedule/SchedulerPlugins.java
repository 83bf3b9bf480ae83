/*
 * Passes scheduler creation and lookup through optional hooks held in volatile fields. With no
 * hook, initScheduler just calls the supplier and onScheduler returns its argument unchanged. Any
 * exception from a hook or supplier is rethrown through Exceptions.propagate, which wraps checked
 * exceptions in a RuntimeException.
 */
package app.schedule;

import java.util.Objects;
import java.util.concurrent.Callable;

import io.reactivex.exceptions.Exceptions;

import io.reactivex.Scheduler;

import io.reactivex.functions.Function;

public final class SchedulerPlugins {

    static <T, R> R applyHook(Function<T, R> hook, T arg) {
        try {
            return hook.apply(arg);
        } catch (Throwable ex) {
            throw Exceptions.propagate(ex);
        }
    }
    static Scheduler applyInitHook(
            Function<Callable<Scheduler>, Scheduler> hook, Callable<Scheduler> supplier) {
        // A hook that returns null fails here with NullPointerException, the same as the plain
        // supplier path.
        return Objects.requireNonNull(
                applyHook(hook, supplier), "Scheduler Callable returned null");
    }

    static Scheduler callScheduler(Callable<Scheduler> supplier) {
        try {
            return Objects.requireNonNull(supplier.call(), "Scheduler Callable returned null");
        } catch (Throwable ex) {
            throw Exceptions.propagate(ex);
        }
    }

    private static volatile Function<Callable<Scheduler>, Scheduler> initHook;

    private static volatile Function<Scheduler, Scheduler> scheduleHook;

    public static Scheduler initScheduler(Callable<Scheduler> supplier) {
        Objects.requireNonNull(supplier, "scheduler == null");
        // The volatile is read once, so the null check and the call use the same hook even if it
        // is swapped concurrently.
        Function<Callable<Scheduler>, Scheduler> f = initHook;
        if (f == null) {
            return callScheduler(supplier);
        }
        return applyInitHook(f, supplier);
    }

    public static Scheduler onScheduler(Scheduler scheduler) {
        Objects.requireNonNull(scheduler, "scheduler == null");
        Function<Scheduler, Scheduler> f = scheduleHook;
        if (f == null) {
            return scheduler;
        }
        return applyHook(f, scheduler);
    }
}
