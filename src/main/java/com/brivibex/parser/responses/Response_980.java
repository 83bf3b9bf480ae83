/*
 * Sets response code 980, then runs the inherited parseResponse and applies the external
 * modifiers.
 */
package com.brivibex.parser.responses;

public class Response_980 extends CSVParser
{
    public Response_980( String responseString, String externalMods )
    {
		responseCode = 980;
		parseResponse( responseString );
		parseExternalModifier( externalMods );
	}

}
