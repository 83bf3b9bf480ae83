/*
 * Parses reply 592 with CSVParser's parseResponse, then applies the modifier.
 */
package com.brivibex.parser.responses;

public class Response_592 extends CSVParser{

	public Response_592(String response, String modifier){
		super();
		this.responseCode = 592;
		parseResponse(response);
		parseExternalModifier(modifier);
	}
}
