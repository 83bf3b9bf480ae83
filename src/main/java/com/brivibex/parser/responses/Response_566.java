/*
 * Parses reply 566 with CSVParser's parseResponse, then applies the modifier.
 */
package com.brivibex.parser.responses;

public class Response_566 extends CSVParser {

	public Response_566(String response, String modifier){
		super();
		this.responseCode = 566;
		parseResponse(response);
		parseExternalModifier(modifier);
	}
	
}
