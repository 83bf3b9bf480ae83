package cache;

import android.content.Context;

import java.util.Objects;

/**
 * A {@link Loader} that caches its return values.
 */
public abstract class CachedLoader<T> implements Loader<T> {

    private final Loader<T> delegate;

    public CachedLoader(Loader<T> delegate) {
        this.delegate = delegate;
    }

    /**
     * Writes an object to cache
     */
    protected abstract void writeCache(Context context, T value);

    /**
     * Reads an object from cache
     */
    protected abstract T readCache(Context context);

    private void store(Context context, T value) {
        // A null load result throws here, so null is never written to the cache.
        Objects.requireNonNull(value);
        writeCache(context, value);
    }

    /**
     * Loads a resource, or if the resource has already been fetched, retrieves it from the
     * cache.
     */
    @Override
    public final synchronized T load(Context context, Source<T> source)
            throws Exception {
        // Runs under the instance lock, so concurrent callers never fetch in parallel. A null from
        // readCache counts as a miss.
        T result = readCache(context);
        if (result == null) {
            // When a delegate is set, it is used instead of the source, and its result is cached
            // as well.
            if (delegate != null) {
                result = delegate.load(context, source);
            } else {
                result = source.load(context);
            }
            store(context, result);
        }

        return result;
    }
}
