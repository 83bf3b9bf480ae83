/*
 * Maps each throwable, by identity, to a lazily created Vector of suppressed throwables. The
 * throwable is held only weakly, so its entry is purged after it is collected.
 */
package app.concurrent;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

final class SuppressionCache {
    private final ConcurrentHashMap<ThrowableKey, List<Throwable>> cache = new ConcurrentHashMap<>(16, 0.75f, 10);
    private final ReferenceQueue<Throwable> queue = new ReferenceQueue<>();

    public final List<Throwable> getSuppressedList(Throwable throwable, boolean nullAccessChecked) {
        // Purges entries whose throwable was collected. Registered keys land on the queue when
        // cleared, and remove still finds them through their stored identity hash and the
        // this-equals-object check in equals.
        while (true) {
            final Reference<? extends Throwable> reference = queue.poll();
            if (reference == null) {
                break;
            }
            cache.remove(reference);
        }

        // This lookup key has no queue, so the temporary is never enqueued when it is cleared.
        final ThrowableKey key = new ThrowableKey(throwable, null);
        final List<Throwable> suppressedList = cache.get(key);
        if (suppressedList != null) {
            return suppressedList;
        }

        // Create a New Suppressed Throwables List
        final List<Throwable> newSuppressedList = new Vector<>(2);
        // putIfAbsent settles races: if another thread stored a list first, that list is returned
        // and this one is dropped.
        final List<Throwable> oldSuppressedList = cache.putIfAbsent(
                new ThrowableKey(throwable, queue), newSuppressedList);

        if (oldSuppressedList == null) {
            return newSuppressedList;
        }

        return oldSuppressedList;
    }
}
