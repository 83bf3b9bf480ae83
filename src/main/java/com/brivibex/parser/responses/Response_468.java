/*
 * Sets response code 468, delegates parsing to CSVParser and then applies the external reference
 * object.
 */
package com.brivibex.parser.responses;

public class Response_468 extends CSVParser{
	
	public Response_468(String response, String externalReferenceObject){	
		
		responseCode = 468;
		parseResponse(response);
		parseExternalModifier(externalReferenceObject);
		
	}

}
