/*
 * Records suppressed throwables in a side table keyed by the parent's identity rather than on the
 * parent itself, appending each one to that parent's cached list.
 */
package app.concurrent;

import java.util.List;
import java.util.Objects;

final class CachingSuppressionStrategy extends SuppressionStrategy {
    private final SuppressionCache suppressionCache = new SuppressionCache();

    @Override
    public final void addSuppressed(Throwable parent, Throwable suppressed) {
        // This runs before the null check, so passing null for both arguments raises
        // IllegalArgumentException, not NullPointerException.
        if (suppressed == parent) {
            throw new IllegalArgumentException("Self suppression is not allowed.", suppressed);
        }

        Objects.requireNonNull(suppressed, "The suppressed exception cannot be null.");
        final List<Throwable> throwables = suppressionCache.getSuppressedList(parent, true);
        throwables.add(suppressed);
    }
}
