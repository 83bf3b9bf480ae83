/*
 * Splits a '|' response and stores each field after the first under the column name one position
 * lower. For example, "x|A1|Tech|7|S9" stores AccountID=A1, GroupName=Tech, Group ID=7 and
 * Security ID=S9. Field 0 is never stored.
 */
package com.brivibex.parser.responses;

import log.Logger;

import com.brivibex.parser.util.StringUtils;

public class Response_476 extends ResponseParser {

	private static final String[] columnKeys = new String[] { "AccountID", "GroupName", "Group ID", "Security ID" };
	public static final String GROUPEDSYMBOLS_ACCOUNTID_KEY = "AccountID";
	public static final String GROUPEDSYMBOLS_GROUPNAME_KEY = "GroupName";
	public static final String GROUPEDSYMBOLS_GROUPID_KEY = "Group ID";
	public static final String GROUPEDSYMBOLS_SECURITYID_KEY = "Security ID";

	public Response_476(String response) {
		responseCode = 476;
		parseResponse(response);
	}

	public Response_476(String response, String externalReferenceObject) {
		this(response);
		parseExternalModifier(externalReferenceObject);
	}

	private void parseResponse(String response) {
		Logger.log("Answer: \n" + response);

		String[] responseColumnValues = StringUtils.split(response, '|');

		int columnIndex = responseColumnValues.length - 1;
		// Counts down to 1, so column index c is stored under columnKeys[c-1].
		for (; columnIndex > 0; columnIndex--)
			putValue(columnKeys[columnIndex - 1], responseColumnValues[columnIndex]);

	}

}
