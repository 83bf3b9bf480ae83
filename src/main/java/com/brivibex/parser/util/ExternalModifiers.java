package com.brivibex.parser.util;

import log.Logger;

/**
 * An object that encapsulates a string containing tokenized name value pairs of modifiers.
 * The string is only parsed when a modifier is first queried.
 */

public class ExternalModifiers
{
	private String          source;
	private MSFHashtable	modifiers   = null;

	public ExternalModifiers( String modifierString )
	{
		this.source = modifierString;
	}

	/**
	 * The loop runs backwards, so for a repeated name the first occurrence wins: "a=1,a=2" gives a
	 * = "1". Entries with no '=' or starting with '=' are dropped.
	 */
	private MSFHashtable parseModifiers()
	{
		String[] elements = StringUtils.split( source, ',' );

		modifiers = new MSFHashtable( elements.length );

		for (int i = elements.length-1; i >= 0; i-- )
		{
			int index = elements[ i ].indexOf( '=' );
			if ( index > 0 )
			{
				String[] split = StringUtils.split( elements[ i ], '=' );
				modifiers.put( split[ 0 ], split[ 1 ] );
			}
			else
			{
				Logger.log( "Dropping the value \"" + elements[ i ] + "\" in external modifiers." );
			}
		}

		return modifiers;
	}

	/**
	 * Parsing happens on the first query or toString, and the source string must not be null by
	 * then.
	 */
	public Object getModifier(String name)
	{
		if (modifiers == null) parseModifiers();

		return modifiers.get(name);
	}

	public String toString()
	{
		if (modifiers == null) parseModifiers();

		return modifiers.toString();
	}
}
