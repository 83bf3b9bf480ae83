/*
 * String helpers for the parsers. They provide a left-to-right substring replace, a
 * single-character split that keeps empty pieces, and a blank test. unescape turns the
 * colon-prefixed tokens of the static escapes table back into their literal characters.
 */
package com.brivibex.parser.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class StringUtils
{
    /**
     * The table is public and mutable, so entries added from outside are also applied by unescape.
     */
    public static Hashtable escapes;


    static
    {
        escapes = new Hashtable();
        escapes.put(":sqt",   "'" );       // single quote
		escapes.put(":til",   "~" );       // tilde
        escapes.put(":pipe",  "|" );       // pipe
        escapes.put(":comma", "," );       // comma
        escapes.put(":amp",   "&" );       // ampersand
        escapes.put(":pipe",  "|" );       // pipe
        escapes.put(":lt",    "<" );       // Left angle bracket
        escapes.put(":gt",    ">" );       // Right angle bracket
        escapes.put(":lb",    "{" );      // Left bracket
        escapes.put(":rb",    "}" );      // Right bracket
        escapes.put(":lsq",   "[" );      // Left square bracket
        escapes.put(":rsq",   "]" );      // Right square bracket
        escapes.put(":eq",    "=" );      // Equals
        escapes.put(":scol",  ";" );      // Semi-colon
        escapes.put(":nl",    "\n" );     // New line
        escapes.put(":lp",    "(" );  	  // left paren
        escapes.put(":rp",    ")" );  	  // right paren
        escapes.put(":col",   ":" );  	  // colon
		escapes.put(":hash",  "#" );  	  // #
		escapes.put(":slash", "/" );  	  // slash
	}


	/**
	 * Runs replace once for each table entry over the whole string, each pass working on the
	 * previous pass's output, in the Hashtable's unspecified key order; for example, "a:eqb"
	 * becomes "a=b".
	 */
	public static String unescape(String originalString)
	{
		String temp = originalString;
		for (Enumeration e = escapes.keys(); e.hasMoreElements();)
		{
			String key = ( String ) e.nextElement();
			String replacement = ( String ) escapes.get( key );

			temp = replace( temp, key, replacement );
		}

		return temp;
	}

    /**
     * Returns false for null and for strings made only of characters that trim removes, such as
     * spaces and tabs.
     */
    public static boolean isNotBlank( String data )
    {
        return data != null && data.trim().length() > 0;
    }

    /**
     * Scans left to right, appending the text before each match plus the replacement and
     * continuing after the match, so matches never overlap: replace("x:eqy:eq", ":eq", "=") gives
     * "x=y=". A null originalString throws NullPointerException.
     */
    public static String replace( String originalString, String toReplace, String replaceWith )
    {
        int index = originalString.indexOf( toReplace );
		String temp = "";

        while ( index > -1 )
		{
			temp += ( originalString.substring( 0, index ) + replaceWith );
			originalString = originalString.substring( index + toReplace.length(), originalString.length() );

            index = originalString.indexOf(toReplace);
		}

		return temp + originalString;
    }

	/**
	 * Keeps empty pieces and never returns an empty array: split("a,,b", ',') is {"a","","b"},
	 * split("a,", ',') is {"a",""}, and a string without the delimiter comes back as a one-element
	 * array.
	 */
	public static String[] split( String originalString, char delimiterCharacter )
	{
		Vector optVector = new Vector();
		int index = originalString.indexOf( delimiterCharacter );

		if ( index > -1 )
		{
			int lastIndex = 0;
			do
			{
				optVector.addElement( originalString.substring( lastIndex, index ) );
				lastIndex = index + 1;
				index = originalString.indexOf( delimiterCharacter, lastIndex );
			}
			while ( index != -1 );
		}

		// Adds the tail after the last delimiter; with no delimiter, lastIndexOf gives -1, so the
		// whole string is added.
		optVector.addElement( originalString.substring( originalString.lastIndexOf( delimiterCharacter ) + 1, originalString.length() ) );
		String[] returnArray = new String[ optVector.size() ];
		optVector.copyInto( returnArray );
		return returnArray;
	}
}
