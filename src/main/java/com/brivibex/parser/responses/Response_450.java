/*
 * Stores the full response under FULL_MESSAGE. When the response contains '|', its first two '|'
 * fields are also stored as STATUS and MESSAGE. A null response is still passed to putValue but is
 * never split.
 */
package com.brivibex.parser.responses;

import log.Logger;

import com.brivibex.parser.util.StringUtils;

public class Response_450 extends ResponseParser {

	public static final String FULL_MESSAGE = "FULL_MESSAGE";
	public static final String STATUS = "STATUS";
	public static final String MESSAGE = "MESSAGE";

	public Response_450(String response) {
		responseCode = 450;
		parseResponse(response);
	}

	public Response_450(String response, String externalReferenceObject) {
		this(response);
		parseExternalModifier(externalReferenceObject);
	}

	private void parseResponse(String response) {
		Logger.log("RESPONSE::" + response);
		putValue(FULL_MESSAGE, response);

		if (response != null && response.contains("|")) {
			String[] separateRecords = StringUtils.split(response, '|');

			// An exception while reading the fields is caught, so if the split yields only one
			// field, FULL_MESSAGE and STATUS remain stored.
			try {
				putValue(STATUS, separateRecords[0]);
				putValue(MESSAGE, separateRecords[1]);
			} catch (Exception e) {
				Logger.log("");
			}
		}
	}

}
