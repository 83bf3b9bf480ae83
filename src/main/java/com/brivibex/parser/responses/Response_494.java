/*
 * Stores the first '|' field under Message, and stores the whole split array, first field
 * included, under DISCLAIMER_FULL_MAP.
 */
package com.brivibex.parser.responses;

import log.Logger;

import com.brivibex.parser.util.StringUtils;

public class Response_494 extends ResponseParser {
	
	public static final String MESSAGE="Message";
	public static final String DISCLAIMER_FULL_MAP="DISCLAIMER_FULL_MAP";

	public Response_494(String response, String externalReferenceObject) {
		responseCode = 494;
		parseResponse(response);
		parseExternalModifier(externalReferenceObject);
	}

	private void parseResponse(String response) {
		Logger.log("Answer: \n" + response);
		String[] seg = StringUtils.split(response, '|');
		putValue(MESSAGE, seg[0]);
		putValue(DISCLAIMER_FULL_MAP, seg);		
	}

}
