/*
 * Starts coroutines by creating or taking a continuation, wrapping it with the context's
 * interceptor, and resuming it once with Unit through the cancellable dispatch path. Each start
 * method catches any Throwable raised while creating or resuming. It hands that Throwable to the
 * completion continuation as a failed Result through resumeWithFailure, then rethrows it to the
 * caller. startCoroutineCancellable$default lets callers leave out onCancellation.
 */
package coroutines.start;

import functions.Function1;
import functions.Function2;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.internal.DispatchedContinuationKt;

public final class CoroutineStartKt {
    /**
     * Resumes completion with the failure first, so the waiting side sees the error, then rethrows
     * th. The throw inside try lands in catch, and sneakyThrow passes it on unchanged even when it
     * is a checked exception.
     */
    private static final void resumeWithFailure(Continuation<?> continuation, Throwable th) {
        try {
            Result.Companion companion = Result.Companion;
            continuation.resumeWith(Result.constructor_impl(ResultKt.createFailure(th)));
            throw th;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Builds the coroutine from the one-argument function, with completion as its final
     * continuation; resuming with Unit is what starts the body.
     */
    public static final <T> void startCoroutine(Function1<? super Continuation<? super T>, ? extends Object> startCoroutine, Continuation<? super T> completion) {
        try {
            Continuation startDirect = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(startCoroutine, completion));
            Result.Companion companion = Result.Companion;
            DispatchedContinuationKt.resumeCancellableWith$default(startDirect, Result.constructor_impl(Unit.INSTANCE), null, 2, null);
        } catch (Throwable th) {
            resumeWithFailure(completion, th);
        }
    }

    /**
     * Works like startCoroutine but for a receiver-taking function: r is bound as the receiver,
     * and onCancellation, which may be null, is passed to the cancellable resume.
     */
    public static final <R, T> void startCoroutineCancellable(Function2<? super R, ? super Continuation<? super T>, ? extends Object> startCoroutineCancellable, R r, Continuation<? super T> completion, Function1<? super Throwable, Unit> onCancellation) {
        try {
            Continuation created = IntrinsicsKt.createCoroutineUnintercepted(startCoroutineCancellable, r, completion);
            Continuation intercepted = IntrinsicsKt.intercepted(created);
            Result.Companion companion = Result.Companion;
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Result.constructor_impl(Unit.INSTANCE), onCancellation);
        } catch (Throwable th) {
            resumeWithFailure(completion, th);
        }
    }

    /**
     * Takes an already created continuation instead of building one, so only interception and the
     * Unit resume happen here. Failures still go to completion, which is a separate continuation.
     */
    public static final void startUnitCoroutine(Continuation<? super Unit> startCoroutine, Continuation<?> completion) {
        try {
            Continuation startDirect = IntrinsicsKt.intercepted(startCoroutine);
            Result.Companion companion = Result.Companion;
            DispatchedContinuationKt.resumeCancellableWith$default(startDirect, Result.constructor_impl(Unit.INSTANCE), null, 2, null);
        } catch (Throwable th) {
            resumeWithFailure(completion, th);
        }
    }

    // Bit 4 of mask set means onCancellation was left out and defaults to null.
    public static void startCoroutineCancellable$default(Function2 startCoroutineCancellable, Object r, Continuation completion, Function1 onCancellation, int mask, Object unused) {
        startCoroutineCancellable(startCoroutineCancellable, r, completion, (mask & 4) != 0 ? null : onCancellation);
    }

    // Throws any Throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Returning RuntimeException lets callers write throw sneakyThrow(x), so the compiler sees
        // the branch end. The cast to T is erased, so the original object is thrown as is.
        throw (T) thrown;
    }
}
