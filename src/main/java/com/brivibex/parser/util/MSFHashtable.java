package com.brivibex.parser.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Hashtable that remembers first-put order. Only keys() and getElementAtIndex follow it;
 * elements() and other inherited views keep Hashtable's own order.
 */
public class MSFHashtable extends Hashtable
{
	/**
	 * A vector that stores the order in which the keys were put.
	 *
	 * This allows us to create a table where keys and elements are in sync and `getElementAtIndex()`
	 * can quickly return by index.
	 */
	protected Vector keysOrder;

	public MSFHashtable()
	{
		super();
		keysOrder = new Vector();
	}

	public MSFHashtable( int size )
	{
		super( size );
		keysOrder = new Vector( size );
	}

	public void clear()
	{
		super.clear();
		keysOrder.clear();
	}

	/**
	 * index counts keys in first-put order, and an index out of range throws from
	 * Vector.elementAt.
	 */
	public Object getElementAtIndex(int index)
	{
		return super.get( keysOrder.elementAt( index ) );
	}

	public Enumeration keys()
	{
		return keysOrder.elements();
	}

	public Object put( Object key, Object value )
	{
		// add key to keys order vector if it was not added previously
		if ( !keysOrder.contains( key )){ keysOrder.addElement( key ); }

		return super.put( key, value );
	}

	public Object remove( Object key )
	{
		// remove key from keys order vector
		if ( keysOrder.indexOf( key ) != -1 ){ keysOrder.removeElement( key ); }

		return super.remove( key );
	}
}
