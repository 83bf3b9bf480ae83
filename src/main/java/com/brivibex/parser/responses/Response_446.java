/*
 * Stores the whole response text unchanged under the "status" key after logging it; no splitting
 * is done.
 */
package com.brivibex.parser.responses;

import log.Logger;

public class Response_446 extends ResponseParser {

	public static final String MESSAGE_KEY = "status";

	public Response_446(String response) {
		responseCode = 446;
		parseResponse(response);
	}

	public Response_446(String response, String externalReferenceObject) {
		this(response);
		parseExternalModifier(externalReferenceObject);
	}

	private void parseResponse(String response) {
		Logger.log("Answer: \n" + response);

		putValue(MESSAGE_KEY, response);
	}

}
