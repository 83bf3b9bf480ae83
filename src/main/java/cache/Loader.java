package cache;

import android.content.Context;

/**
 * Loads a value, fetching it from a source.
 */
public interface Loader<T> {
    T load(Context context, Source<T> source) throws Exception;
}
