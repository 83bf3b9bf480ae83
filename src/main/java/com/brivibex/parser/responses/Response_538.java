/*
 * Splits a '|' response into key=value segments and stores them as one map under commissiondata;
 * each segment must contain '=', and a repeated key keeps its last value.
 */
package com.brivibex.parser.responses;

import com.brivibex.parser.util.MSFHashtable;
import com.brivibex.parser.util.StringUtils;

public class Response_538 extends ResponseParser {

	public static final String COMMISSION_DATA = "commissiondata";

	public Response_538(String response, String externalReferenceObject) {
		responseCode = 538;
		parseResponse(response);
		parseExternalModifier(externalReferenceObject);
	}

	private void parseResponse(String response) {
		String[] seg = StringUtils.split(response, '|');
		String keys[] = new String[seg.length];
		MSFHashtable commissionData = new MSFHashtable();

		int i = 0;
		for (String s : seg) {
			String[] kv = StringUtils.split(s, '=');
			keys[i++] = kv[0];
			commissionData.put(kv[0], kv[1]);
		}
		putValue(COMMISSION_DATA, commissionData);
	}
}
