/*
 * Weak map key that compares throwables by identity, not by equals. It caches the identity hash so
 * the key can still be found after its referent is cleared.
 */
package app.concurrent;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Objects;

final class ThrowableKey extends WeakReference<Throwable> {
    /**
     * Stored because the referent can be cleared, and hashCode must not change while the key sits
     * in a map.
     */
    private final int identityHash;

    public ThrowableKey(Throwable throwable, ReferenceQueue<Throwable> queue) {
        super(throwable, queue);
        Objects.requireNonNull(throwable, "The referent cannot be null");
        identityHash = System.identityHashCode(throwable);
    }

    @Override
    public final boolean equals(Object object) {
        if (object == null || object.getClass() != ThrowableKey.class) {
            return false;
        }

        if (this == object) {
            return true;
        }

        final ThrowableKey key = (ThrowableKey) object;
        // Compares the live referents by reference, because equal identity hashes alone do not
        // prove the same object.
        return identityHash == key.identityHash && get() == key.get();
    }

    @Override
    public final int hashCode() {
        return identityHash;
    }
}
