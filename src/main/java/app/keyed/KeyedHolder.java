/*
 * Adds a fixed key of type K, readable within the package, to a Holder of T.
 */
package app.keyed;

import app.core.Holder;

public abstract class KeyedHolder<K, T>
  extends Holder<T>
{
  final K key;

  protected KeyedHolder(K key)
  {
    this.key = key;
  }
}
