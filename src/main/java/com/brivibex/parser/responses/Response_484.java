/*
 * Parses an account summary of the form accountId&header;k=v|k=v. The text before ';' in the
 * second section is stored as the header. The '|'-separated key=value pairs after the ';' become a
 * map stored under account_summary, and the id from the first section is stored as the account id.
 */
package com.brivibex.parser.responses;

import log.Logger;

import com.brivibex.parser.util.MSFHashtable;
import com.brivibex.parser.util.StringUtils;

public class Response_484 extends ResponseParser {

	public static final String ACCOUNT_ID_KEY = "account_id";
	public static final String ACCOUNT_HEADER = "account_header";
	public static final String ACCOUNT_SUMMARY_KEY = "account_summary";

	public Response_484(String response) {
		responseCode = 484;
		parseResponse(response);
	}

	public Response_484(String response, String externalReferenceObject) {
		this(response);
		parseExternalModifier(externalReferenceObject);
	}

	private void parseResponse(String response) {
		Logger.log("Answer: \n" + response);

		String[] separateSections = StringUtils.split(response, '&');
		MSFHashtable account_hash = new MSFHashtable();

		String[] acc_type_id = StringUtils.split(separateSections[1], ';');
		putValue(ACCOUNT_HEADER, acc_type_id[0]);
		// Each pair must contain '=' with a value because kv[1] is read, and any sections after
		// the second are never read.
		String[] kvPairs = StringUtils.split(acc_type_id[1], '|');

		int kvIndex = 0;
		for (; kvIndex < kvPairs.length; kvIndex++) {
			String[] kv = StringUtils.split(kvPairs[kvIndex], '=');
			account_hash.put(kv[0], kv[1]);
		}

		putValue(ACCOUNT_ID_KEY, separateSections[0]);
		putValue(ACCOUNT_SUMMARY_KEY, account_hash);
	}
}
