package cache;

import android.content.Context;

/**
 * Where a Loader fetches a value from.
 */
public interface Source<T> {
    T load(Context context) throws Exception;
}
