package com.brivibex.chart.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class extends Hashtable and provides ordering functionality
 * for the Hashtable.
 */
public class MSFHashtable extends Hashtable {

	/**
	 * The keys ordering vector of this Hashtable
	 */
	protected Vector keysOrder;
	
	/**
	 * Default constructor
	 */
	public MSFHashtable() {
		super();
		// keysOrder records each key once, in the order it was first put, and is what keys()
		// enumerates.
		this.keysOrder = new Vector();
	}

	/**
	 * Constructor with initial capacity
	 * @param initialCapacity The initial number of elements the hashtable can hold.
	 * When the Hashtable exceeds this capacity it is rehashed adding capacity.
	 */
	public MSFHashtable(int initialCapacity) {
		super(initialCapacity);
		this.keysOrder = new Vector(initialCapacity);
	}
	
	/**
	 * Like super.clear() and clears the keys order vector
	 */
	@Override
	public void clear() {
		super.clear();
		this.keysOrder.clear();
	}
	
	/**
	 * Returns the ordered keysOrder of this Hashtable
	 */
	@Override
	public Enumeration keys() {
		// Only keys() follows insertion order; other views still use Hashtable's own order.
		return keysOrder.elements();
	}
	
	/**
	 * Adds the specified key and value in this Hashtable according to the key
	 * @param key The key to add
	 * @param value The value to add according to the key
	 */
	@Override
	public Object put(Object key, Object value) {
		// Putting an existing key again replaces the value but keeps its original position.
		if (!this.keysOrder.contains(key))
			this.keysOrder.addElement(key);
		return super.put(key, value);
	}
	
	/**
	 * Like super.remove() and remove from the vector
	 * the specified key
	 */
	@Override
	public Object remove(Object key) {
		if (this.keysOrder.indexOf(key) != -1)
			this.keysOrder.removeElement(key);
		return super.remove(key);
	}
}
