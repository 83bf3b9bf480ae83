/*
 * Parses reply 584 with CSVParser's parseResponse, then applies the modifier.
 */
package com.brivibex.parser.responses;

public class Response_584 extends CSVParser{

	public Response_584(String response, String modifier){
		super();
		this.responseCode = 584;
		parseResponse(response);
		parseExternalModifier(modifier);
	}
}
