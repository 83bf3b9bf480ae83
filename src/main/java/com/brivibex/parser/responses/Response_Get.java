/*
 * Wraps a response without parsing it: stores the raw text and the request URL under fixed keys,
 * with response code 100.
 */
package com.brivibex.parser.responses;

public class Response_Get extends ResponseParser
{
	public static final String URL            = "url";
	public static final String RAW_RESPONSE   = "rawresponse";

	public Response_Get( String responseString, String requestURL )
	{
		responseCode = 100;

		// no parsing for the raw response
		putValue( RAW_RESPONSE, responseString );
		putValue( URL, requestURL );
	}
}
