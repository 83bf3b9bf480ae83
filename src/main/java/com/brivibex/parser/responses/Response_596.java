/*
 * Parses reply 596 with CSVParser's parseResponse, then applies the modifier.
 */
package com.brivibex.parser.responses;

public class Response_596 extends CSVParser{

	public Response_596(String response, String modifier){
		super();
		this.responseCode = 596;
		parseResponse(response);
		parseExternalModifier(modifier);
	}
}
