/*
 * Sets response code 530, delegates parsing to CSVParser and then applies the external reference
 * object.
 */
package com.brivibex.parser.responses;

public class Response_530  extends CSVParser{
	
	public Response_530(String response, String externalReferenceObject) {
		responseCode = 530;
		parseResponse(response);		
		parseExternalModifier(externalReferenceObject);
	}
}
