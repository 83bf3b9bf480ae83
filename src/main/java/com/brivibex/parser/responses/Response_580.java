/*
 * Parses reply 580 with CSVParser's parseResponse, then applies the modifier.
 */
package com.brivibex.parser.responses;

public class Response_580 extends CSVParser{

	public Response_580(String response, String modifier){
		super();
		this.responseCode = 580;
		parseResponse(response);
		parseExternalModifier(modifier);
	}
}
