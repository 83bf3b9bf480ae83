/*
 * Get and set contract for a delegated property, given its owner and KProperty.
 */
package delegate;

import kotlin.reflect.KProperty;

public interface PropertyDelegate<T, V> {
   V getValue(T thisRef, KProperty<?> property);

   void setValue(T thisRef, KProperty<?> property, V value);
}
