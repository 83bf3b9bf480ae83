/*
 * Splits a response of back-to-back parenthesised sub-responses, such as "(abc)(def)", recursing
 * on the rest after each ')'. Each piece is parsed by ResponseParser.getParser and stored under
 * increasing integer keys.
 */
package com.brivibex.parser.responses;

import com.brivibex.parser.util.MSFHashtable;

public class Response_890 extends ResponseParser
{
	public static final String  RESPONSES = "responses";
	private int                                   key       = 0;
	MSFHashtable   responses = new MSFHashtable();

	public Response_890( String responseString, String externalMods )
	{
		responseCode = 890;
		parseResponse( responseString );
		parseExternalModifier( externalMods );

		putValue( RESPONSES,responses );
	}

	private void parseResponse( String response )
	{
		int index = response.indexOf( ")" );

		if ( index == -1 )
		{
			return;
		}

		String subResponse = response.substring( 1, index );

		try
		{
			// key++ runs before getParser, so a sub-response whose parser throws is dropped but
			// still uses up a key.
			responses.put( key++,ResponseParser.getParser( subResponse ) );
		}
		catch ( Exception e )
		{
		}

		parseResponse( response.substring( index + 1 ) );
	}
}
