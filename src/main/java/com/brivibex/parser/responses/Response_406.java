/*
 * Parses a table whose records are split by '|' and whose values are split by ','. The first
 * record holds the header names, and each later record becomes a map from header to value. Each
 * row map is stored in a table keyed by the row's first value, and both the header array and that
 * table are stored on the parser.
 */
package com.brivibex.parser.responses;

import log.Logger;

import com.brivibex.parser.util.MSFHashtable;
import com.brivibex.parser.util.StringUtils;

public class Response_406 extends ResponseParser {

	public static final String GROUP_HEADERS = "HEADERS";
	public static final String GROUP_VALUES = "VALUES";

	public Response_406(String response) {
		responseCode = 406;
		parseResponse(response);
	}

	public Response_406(String response, String externalReferenceObject) {
		this(response);
		parseExternalModifier(externalReferenceObject);
	}

	private void parseResponse(String response) {
		Logger.log("Answer: \n" + response);

		String[] responseRecords = StringUtils.split(response, '|');

		if (responseRecords != null) {
			String[] groupHeaders = StringUtils.split(responseRecords[0], ',');

			MSFHashtable groupValues = new MSFHashtable();

			for (int i = 1; i < responseRecords.length; i++) {
				MSFHashtable symbolProperties;
				String[] symbolValues = StringUtils.split(responseRecords[i], ',');

				// The first value is the row key, so two rows with the same first value leave only
				// the later one.
				String groupIdKey = symbolValues[0];

				symbolProperties = new MSFHashtable();
				// Iterates over the headers, so each row must have at least as many values as
				// there are headers.
				for (int j = 0; j < groupHeaders.length; j++) {
					symbolProperties.put(groupHeaders[j], symbolValues[j]);
				}

				groupValues.put(groupIdKey, symbolProperties);
			}

			putValue(GROUP_HEADERS, groupHeaders);
			putValue(GROUP_VALUES, groupValues);
		}

	}

}
