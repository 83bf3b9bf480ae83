/*
 * Parses a reply of the form status|sessionId|accounts. The status is always stored, and a status
 * containing "FAIL" ends the parsing there. Otherwise the third field is split on '&' into account
 * entries. parseKeyValues turns each entry's comma-separated key=value pairs into a map, and these
 * maps are stored by integer index together with the session id.
 */
package com.brivibex.parser.responses;

import log.Logger;

import com.brivibex.parser.util.MSFHashtable;
import com.brivibex.parser.util.StringUtils;

public class Response_436 extends ResponseParser {

	public static final String STATUS_KEY = "status";
	public static final String SESSION_ID_KEY = "session_id";
	public static final String ACCOUNTS_MAPS_KEY = "accounts";

	public Response_436(String response) {
		responseCode = 436;
		parseResponse(response);
	}

	public Response_436(String response, String externalReferenceObject) {
		this(response);
		parseExternalModifier(externalReferenceObject);
	}

	/**
	 * Turns "a=1,b=2" into {a=1, b=2}; each pair must contain '=' followed by a value, because
	 * kv[1] is read.
	 */
	private MSFHashtable parseKeyValues(String set) {
		MSFHashtable keyValueMap = new MSFHashtable();
		String[] kvPair = StringUtils.split(set, ',');
		int i = kvPair.length - 1;

		for (; i >= 0; i--) {
			String[] kv = StringUtils.split(kvPair[i], '=');
			keyValueMap.put(kv[0], kv[1]);
		}

		return keyValueMap;
	}

	private void parseResponse(String response) {
		Logger.log("Answer: \n" + response);

		String[] separateRecords = StringUtils.split(response, '|');
		putValue(STATUS_KEY, separateRecords[0]);
		// Any status containing "FAIL" skips all further parsing, so the session id and the
		// accounts stay unset.
		if (!(separateRecords[0].indexOf("FAIL") == -1)) {
		} else {
			String[] account_section = StringUtils.split(separateRecords[2], '&');
			MSFHashtable accounts_hash = new MSFHashtable(account_section.length);

			int index = (account_section.length - 1);

			for (; index >= 0; index--) {
				MSFHashtable account_hash = parseKeyValues(account_section[index]);

				// Keyed by position in the '&' list, so the first account sits under 0.
				accounts_hash.put(index, account_hash);
			}

			putValue(SESSION_ID_KEY, separateRecords[1]);
			putValue(ACCOUNTS_MAPS_KEY, accounts_hash);
		}

	}

}
