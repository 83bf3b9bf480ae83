/*
 * Parses a response made of ';'-separated groups. Each group is a '|'-separated list of four-field
 * comma records, and its first record is prefixed by a TOP, MIXED or BOTTOM label and '='. Each
 * group becomes an array of ordered tables keyed by Symbol, Ratio, CompName and Last, handed to
 * putValue under the key that matches its label.
 */
package com.brivibex.parser.responses;

import log.Logger;

import com.brivibex.parser.util.MSFHashtable;
import com.brivibex.parser.util.StringUtils;

public class Response_830 extends ResponseParser
{
	public static final String		TOP_MAP_ARRAY_KEY				= "TOP_MAPS";
	public static final String		MIXED_MAP_ARRAY_KEY				= "MIXED_MAPS";
	public static final String		BOTTOM_MAP_ARRAY_KEY			= "BOTTOM_MAPS";
	public static final String		REVERSALS_SYMBOL_SUBKEY 		= "Symbol";
	public static final String		REVERSALS_RATIO_SUBKEY  		= "Ratio";
	public static final String		REVERSALS_COMPANYNAME_SUBKEY	= "CompName";
	public static final String		REVERSALS_LAST_SUBKEY   		= "Last";

	/**
	 * The order here is the field order of each comma record: field 0 goes under Symbol and field
	 * 3 under Last.
	 */
	private static final String[]	REVERSALS_SUBKEYS   = {REVERSALS_SYMBOL_SUBKEY, REVERSALS_RATIO_SUBKEY, REVERSALS_COMPANYNAME_SUBKEY, REVERSALS_LAST_SUBKEY};

    public Response_830( String responseString )
    {
        responseCode = 830;
        parseResponse( responseString );
    }

	public Response_830( String responseString, String externalMods )
	{
		this( responseString );
		parseExternalModifier( externalMods );
	}

	/**
	 * Example: "AAA,1.5,Acme,10" gives Symbol=AAA, Ratio=1.5, CompName=Acme and Last=10; iterating
	 * from the end inserts Last first, so the table's key order is Last, CompName, Ratio, Symbol.
	 */
	private MSFHashtable parseFields(String fieldString)
    {
        MSFHashtable fields = new MSFHashtable();

        String[] fieldSet = StringUtils.split(fieldString, ',');

        for(int index=fieldSet.length-1; index>=0; index--)
        {
			fields.put(REVERSALS_SUBKEYS[index], fieldSet[index]);
		}
        return fields;
    }

    private void parseResponse( String responseString )
    {
		Logger.log("Answer: \n" + responseString);
        String[] arrayMaps = StringUtils.split( responseString, ';' );
		Logger.log("Total Properties in 830answer: " + arrayMaps.length);

        MSFHashtable[] mapsToPut = null;
        // The type carries over between groups: a label other than TOP, MIXED or BOTTOM keeps the
        // previous group's type, or TOP for the first group.
        String mapsType = TOP_MAP_ARRAY_KEY;

        for ( int tempA = 0; tempA < arrayMaps.length; tempA++ )
        {
            String current = arrayMaps[ tempA ];
            String[] fieldSets = StringUtils.split( current, '|' );

            // A fresh array for each group, with one slot per '|'-separated record.
            mapsToPut = new MSFHashtable[ fieldSets.length ];

            // parse each field set; the first one also carries the header
            for ( int i = fieldSets.length - 1; i >= 0; i-- )
            {
                if ( i == 0 ) // this is the header
                {
                    // Splitting "TOP=AAA,1.5,Acme,10" on '=' gives the label in header[0] and the
                    // group's first record in header[1].
                    String header[] = StringUtils.split( fieldSets[ 0 ], '=' );

                    if ( header[ 0 ].equalsIgnoreCase( "TOP" ) )
                    {
                         mapsType = TOP_MAP_ARRAY_KEY;
                    }
                    else if ( header[ 0 ].equalsIgnoreCase( "MIXED" ) )
                    {
                         mapsType = MIXED_MAP_ARRAY_KEY;
                    }
                    else if ( header[ 0 ].equalsIgnoreCase( "BOTTOM" ) )
                    {
                         mapsType = BOTTOM_MAP_ARRAY_KEY;
                    }

                    mapsToPut[ i ] = parseFields( header[ 1 ] );
				}
				else
				{
					mapsToPut[ i ] = parseFields( fieldSets[ i ] );
				}
			}

			// Runs once per group, after every slot of its array is filled.
			this.putValue( mapsType, mapsToPut );
		}
    }
}
