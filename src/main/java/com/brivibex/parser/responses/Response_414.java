package com.brivibex.parser.responses;

public class Response_414 extends CSVParser {

	public Response_414(String response, String externalReferenceObject) {
		// Parsing is CSVParser's; this class only sets the code 414.
		responseCode = 414;
		//First, call parent method passing response data
		parseResponse(response);
		//Then, completing parsing with the external reference object, received from invoking instance
		parseExternalModifier(externalReferenceObject);
	}

}
