/*
 * Parses a global-markets response into one map per record and stores the array of maps under
 * GM_MAPS. Records are separated by '&' and columns by '|', and each column is keyed by its
 * position in columnKeys. The first record carries an extra leading column with no key, so its
 * columns are shifted down by one before the lookup. Every later record maps column i straight to
 * columnKeys[i].
 */
package com.brivibex.parser.responses;

import log.Logger;

import com.brivibex.parser.util.MSFHashtable;
import com.brivibex.parser.util.StringUtils;

public class Response_400 extends ResponseParser {

	/**
	 * Column names by position: a record's column i maps to columnKeys[i], or to columnKeys[i-1]
	 * in the first record.
	 */
	private static final String[] columnKeys = new String[] { "EXC", "CC", "Name", "Last", "Change", "ChangePerc", "Time" };
	public static final String GLOBALMARKETS_MAP_ARRAY_KEY = "GM_MAPS";
	public static final String GLOBALMARKETS_EXCHANGE_SUBKEY = "EXC";
	public static final String GLOBALMARKETS_CC_SUBKEY = "CC";
	public static final String GLOBALMARKETS_NAME_SUBKEY = "Name";
	public static final String GLOBALMARKETS_LAST_SUBKEY = "Last";
	public static final String GLOBALMARKETS_CHANGE_SUBKEY = "Change";
	public static final String GLOBALMARKETS_CHANGEPERC_SUBKEY = "ChangePerc";
	public static final String GLOBALMARKETS_TIME_SUBKEY = "Time";

	public Response_400(String response) {
		responseCode = 400;
		parseResponse(response);
	}
	
	public Response_400(String response, String externalReferenceObject) {
		this(response);
		parseExternalModifier(externalReferenceObject);
	}

	private void parseResponse(String response) {
		Logger.log("Answer: \n" + response);

		String[] separateRecords = StringUtils.split(response, '&');
		MSFHashtable[] mapsArray = new MSFHashtable[separateRecords.length];

		for (int i = 0; i < separateRecords.length; i++) {
			mapsArray[i] = new MSFHashtable();

			String[] columnValues = StringUtils.split(separateRecords[i], '|');

			// The first record has a leading column without a key
			if (i == 0)
			{
				// Walks from the last column down to index 1 and never reads column 0; e.g.
				// "x|NYSE|US|..." puts "NYSE" under EXC and "US" under CC.
				int columnIndex = columnValues.length - 1;
				for (; columnIndex > 0; columnIndex--)
					mapsArray[i].put(columnKeys[columnIndex - 1], columnValues[columnIndex]);
			} else {
				int columnIndex = columnValues.length - 1;
				for (; columnIndex >= 0; columnIndex--)
					mapsArray[i].put(columnKeys[columnIndex], columnValues[columnIndex]);
			}	
		}
		
		putValue(GLOBALMARKETS_MAP_ARRAY_KEY, mapsArray);

	}

}
