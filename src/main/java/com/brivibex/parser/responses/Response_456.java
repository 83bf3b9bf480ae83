/*
 * Parses an account balance response made of '&'-separated records. A record whose ';' split
 * yields more than one part is a currency row: its code is added to the headers, and putBalanceRow
 * stores a map of its '|'-separated key=value pairs under that code. Any other record supplies the
 * account id. The collected codes are stored in input order as a String array under
 * BalanceHeaders.
 */
package com.brivibex.parser.responses;

import log.Logger;

import com.brivibex.parser.util.MSFHashtable;
import com.brivibex.parser.util.StringUtils;

import java.util.Vector;

public class Response_456 extends ResponseParser {

	public static final String ACCOUNT_ID_KEY = "Account ID";
	public static final String BALANCES_HEADERS_ARRAY_KEY = "BalanceHeaders";

	public Response_456(String response) {
		responseCode = 456;
		parseResponse(response);
	}

	public Response_456(String response, String externalReferenceObject) {
		this(response);
		parseExternalModifier(externalReferenceObject);
	}

	/**
	 * Stores the row directly on the parser under the currency code, so currency codes share one
	 * key space with ACCOUNT_ID_KEY and BalanceHeaders.
	 */
	private void putBalanceRow(String currencyCode, String valuesRecord) {

		// Each '|' field must be key=value with a value present, because kvPair[1] is read.
		String[] separateRecords = StringUtils.split(valuesRecord, '|');
		MSFHashtable balance_per_curr = new MSFHashtable(separateRecords.length);
		int currentIndex = 0;

		for (; currentIndex < separateRecords.length; currentIndex++) {
			String[] kvPair = StringUtils.split(separateRecords[currentIndex], '=');

			balance_per_curr.put(kvPair[0], kvPair[1]);
		}
		putValue(currencyCode, balance_per_curr);
	}

	private void parseResponse(String response) {
		Logger.log("Answer: \n" + response);

		String[] separateRecords = StringUtils.split(response, '&');
		// The capacity allows for one record being the account id; it is only the initial size,
		// and the Vector grows if more headers arrive.
		Vector balanceHeaders = new Vector(separateRecords.length - 1);

		for (int currentIndex = 0; currentIndex < separateRecords.length; currentIndex++) {
			// Values are separated by ';' (semicolon)
			String[] currencyCodeValue = StringUtils.split(separateRecords[currentIndex], ';');

			// A record without ';' data is the account id, kept after the '=', e.g. "ID=42"
			// stores "42".
			if (currencyCodeValue != null && currencyCodeValue.length > 1) {
				// A null or empty code, or the text "null", becomes a single space so the row can
				// still be stored and listed under a key.
				if (currencyCodeValue[0] == null || currencyCodeValue[0].equalsIgnoreCase("") || currencyCodeValue[0].equalsIgnoreCase("null")) //$NON-NLS-1$ //$NON-NLS-2$ 
                {
					currencyCodeValue[0] = " "; //$NON-NLS-1$
                }

				balanceHeaders.addElement(currencyCodeValue[0]);

				putBalanceRow(currencyCodeValue[0], currencyCodeValue[1]);
			} else
				putValue(ACCOUNT_ID_KEY, separateRecords[currentIndex].substring(separateRecords[currentIndex].indexOf('=') + 1));
		}

		String[] balances_headers = new String[balanceHeaders.size()];
		balanceHeaders.copyInto(balances_headers);

		putValue(BALANCES_HEADERS_ARRAY_KEY, balances_headers);

	}

}
