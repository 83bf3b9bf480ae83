/*
 * Sets response code 852, then runs the inherited parseResponse and applies the external
 * modifiers.
 */
package com.brivibex.parser.responses;

public class Response_852 extends CSVParser
{
    public Response_852( String responseString, String externalMods )
    {
		responseCode = 852;
		parseResponse( responseString );
		parseExternalModifier( externalMods );
	}
}
