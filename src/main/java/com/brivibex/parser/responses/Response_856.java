package com.brivibex.parser.responses;

import log.Logger;

import com.brivibex.parser.util.MSFHashtable;
import com.brivibex.parser.util.StringUtils;

import java.util.Vector;

/**
 * Parses a quote detail response.
 *
 * Entries are separated by '|'. Each entry is a header followed by ';' and
 * a comma separated list of name=value pairs, which are stored under that header.
 * */


public class Response_856 extends ResponseParser
{
	public static final String QUOTE_DETAIL_HEADERS_ARRAY_KEY = "QUOTE_DETAIL_HEADERS_ARRAY_KEY";

    public Response_856( String responseString )
    {
        responseCode = 856;
        parseResponse(responseString);
    }

	public Response_856( String responseString, String externalMods )
	{
		this( responseString );
		parseExternalModifier( externalMods );
	}

	private void putDetailRow( String header, String entry )
	{
		// Every field needs an '=', e.g. "bid=10,ask=11". An empty entry or a field without '='
		// throws at data[1], and text after a second '=' is dropped.
		String[] fields = StringUtils.split( entry, ',' );
		MSFHashtable mapToPut = new MSFHashtable( fields.length );

		for (int i = 0; i < fields.length; i++ )
		{
			String[] data = StringUtils.split( fields[ i ], '=' );

			mapToPut.put( data[ 0 ], data[ 1 ] );
		}

		this.putValue( header, mapToPut );
	}

    private void parseResponse( String responseString )
    {
		Logger.log("Answer: \n" + responseString);
        // Items without ';' are skipped. Only the parts before and after the first ';' are used,
        // and anything after a second ';' is ignored.
        String[] detailItems = StringUtils.split( responseString, '|' );

		String header = null;

        // split always returns at least one element, so this capacity is never negative.
        Vector headers = new Vector( detailItems.length - 1 );

        // Parse through the response and store the values into a hashtable
        for (int i = 0; i < detailItems.length; i++ )
        {
            String[] data = StringUtils.split( detailItems[ i ], ';' );

			if ( data == null || data.length <= 1)
			{
				continue;
			}

            // Retrieve the header value
            if ( data[ 0 ]  == null || data[ 0 ].equalsIgnoreCase("") || data[ 0 ].equalsIgnoreCase("null") )
            {
                // An empty or "null" header becomes a single space, so it still gets a key and a
                // place in the header list.
                data[ 0 ] = " ";
            }

			header = data[ 0 ];

			// add to the list of headers
			headers.addElement( header );
			putDetailRow( header, data[ 1 ] );
		}

		// Headers are kept in response order, repeats included.
		String[] tempHeaders = new String[ headers.size() ];
        headers.copyInto( tempHeaders );
        putValue( QUOTE_DETAIL_HEADERS_ARRAY_KEY, tempHeaders );
    }
}
