/*
 * Splits a '|' response into a status taken from the first field and, when a '|' is present, a
 * message taken from the second field; any further fields are ignored.
 */
package com.brivibex.parser.responses;

import log.Logger;

import com.brivibex.parser.util.StringUtils;

public class Response_410 extends ResponseParser {

	public static final String STATUS_KEY = "StatusKey";
	public static final String MESSAGE_KEY = "MessageKey";

	public Response_410(String response) {
		responseCode = 410;
		parseResponse(response);
	}

	public Response_410(String response, String externalReferenceObject) {
		this(response);
		parseExternalModifier(externalReferenceObject);
	}

	private void parseResponse(String response) {
		Logger.log("Answer: \n" + response);

		// The indexOf result picks the case: with no '|', only the status is stored and
		// MESSAGE_KEY stays unset.
		int index = response.indexOf('|');
		String[] separateRecords = StringUtils.split(response, '|');

		if (index < 0)
			putValue(STATUS_KEY, separateRecords[0]);
		else {
			putValue(STATUS_KEY, separateRecords[0]);
			putValue(MESSAGE_KEY, separateRecords[1]);
		}

	}

}
