/*
 * Sets up the library's shared default schedulers and exposes the computation one through the
 * plugin hook. The static block registers callables for the io, single, computation and new-thread
 * schedulers with RxJavaPlugins, keeps the computation scheduler it gets back, and touches the
 * trampoline instance. Each default lives in its own holder class, so the JVM creates it only when
 * that holder is first read, which happens when its callable is called.
 */
package rx.schedulers;

import java.util.concurrent.Callable;

import io.reactivex.Scheduler;
import io.reactivex.plugins.RxJavaPlugins;

public final class Schedulers {

    /**
     * Assigned once in the static block from the result of initializing the computation scheduler
     * through the plugins.
     */
    static final Scheduler computation;

    public static Scheduler getComputationScheduler()
    {
        // Passes the stored scheduler through the plugin hook on every call, so a handler
        // installed after class loading can still substitute another scheduler.
        return RxJavaPlugins.onComputationScheduler(computation);
    }

    static final class NewThreadHolder {
        static final Scheduler DEFAULT = new io.reactivex.internal.schedulers.NewThreadScheduler();
    }

    static final class SingleHolder {
        static final Scheduler DEFAULT = new io.reactivex.internal.schedulers.SingleScheduler();
    }

    /** Holds the lazily instantiated default Scheduler instance. */
    static final class ComputationHolder {
        static final Scheduler DEFAULT = new io.reactivex.internal.schedulers.ComputationScheduler();
    }

    static final class IoHolder {
        static final Scheduler DEFAULT = new io.reactivex.internal.schedulers.IoScheduler();
    }

    /**
     * Each callable only reads its holder, so the scheduler is created on the first call, not when
     * the callable is made.
     */
    static final class NewThreadCallable implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return NewThreadHolder.DEFAULT;
        }
    }

    static final class SingleCallable implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return SingleHolder.DEFAULT;
        }
    }

    static final class ComputationCallable implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return ComputationHolder.DEFAULT;
        }
    }

    static final class IoCallable implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return IoHolder.DEFAULT;
        }
    }

    static {
        RxJavaPlugins.initIoScheduler(new IoCallable());
        RxJavaPlugins.initSingleScheduler(new SingleCallable());
        // Only this init result is stored; the io, single and new-thread schedulers are reached
        // through the plugins alone.
        computation = RxJavaPlugins.initComputationScheduler(new ComputationCallable());
        io.reactivex.internal.schedulers.TrampolineScheduler.instance();
        RxJavaPlugins.initNewThreadScheduler(new NewThreadCallable());
    }
}
