/*
 * Mutable key-value pair for Map.Entry use; the key is fixed, and setValue returns the new value
 * rather than the previous one.
 */
package chart.ticks;

import java.util.Map;

public class SimpleMapEntry<K,V> implements Map.Entry<K,V> {
	private final K key;
    private V value;

    public SimpleMapEntry(K key, V value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public K getKey() { 
       return key;
    }

    @Override
    public V getValue() {
        return value;
    }

    @Override
    public V setValue(V value) {
        this.value = value;
        return value;
    }
}
