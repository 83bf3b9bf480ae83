/*
 * Sets response code 950, then runs the inherited parseResponse and applies the external
 * modifiers.
 */
package com.brivibex.parser.responses;

public class Response_950 extends CSVParser
{
    public Response_950( String responseString, String externalMods )
    {
		responseCode = 950;
		parseResponse( responseString );
		parseExternalModifier( externalMods );
	}
}
