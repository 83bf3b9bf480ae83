/*
 * Parses a watch-list response in which the first '&' field is the account id and each later field
 * is a group. parseGroup splits a group on '|' into its name, its id and its records.
 * parseWatchRecord turns each record's comma-separated key=value pairs into a map. The account id
 * and the array of group maps are stored on the parser, and each group map holds its name, its id
 * and its record array.
 */
package com.brivibex.parser.responses;

import log.Logger;

import com.brivibex.parser.util.MSFHashtable;
import com.brivibex.parser.util.StringUtils;

public class Response_472 extends ResponseParser {

	public static final String ACCOUNT_ID_KEY = "Account ID";

	public static final String GROUPID_KEY = "Group Id";

	public static final String GROUPNAME_KEY = "Group Name";

	public static final String GROUPS_MAPSARRAY_KEY = "Group Sets";

	public static final String RECORDS_MAPSARRAY_KEY = "Record Sets";

	public Response_472(String response) {
		responseCode = 472;
		parseResponse(response);
	}

	public Response_472(String response, String externalReferenceObject) {
		this(response);
		parseExternalModifier(externalReferenceObject);
	}

	private MSFHashtable parseGroup(String groupString) {
		MSFHashtable watchlistKVMap = new MSFHashtable();
		String[] rawWatchList = StringUtils.split(groupString, '|');
		// The first two fields are the name and the id, so e.g. "Tech|7|r1|r2" yields two records,
		// stored at indexes 0 and 1.
		MSFHashtable[] recordsArray = new MSFHashtable[rawWatchList.length - 2];

		int i = (rawWatchList.length - 1);
		// Stops before index 2, which keeps the name and the id out of the records.
		for (; i > 1; i--) {
			recordsArray[i - 2] = parseWatchRecord(rawWatchList[i]);
		}

		watchlistKVMap.put(GROUPNAME_KEY, rawWatchList[0]);
		watchlistKVMap.put(GROUPID_KEY, rawWatchList[1]);
		watchlistKVMap.put(RECORDS_MAPSARRAY_KEY, recordsArray);

		return watchlistKVMap;
	}

	private MSFHashtable parseWatchRecord(String rawWatchRecord) {
		Logger.log("WatchList Record: \n" + rawWatchRecord);

		String[] kvPairMap = StringUtils.split(rawWatchRecord, ',');
		MSFHashtable rec_hashTable = new MSFHashtable();

		int index = (kvPairMap.length - 1);
		for (; index >= 0; index--) {
			// Each pair must contain '=' with a value, since kv[1] is read.
			String[] kv = StringUtils.split(kvPairMap[index], '=');
			rec_hashTable.put(kv[0], kv[1]);
		}

		return rec_hashTable;
	}

	private void parseResponse(String response) {

		Logger.log("472 Answer: \n" + response);

		String[] separateGroups = StringUtils.split(response, '&');

		int currentIndex = 0;

		// Insert Account ID
		putValue(ACCOUNT_ID_KEY, separateGroups[currentIndex]);
		// One slot per group, i.e. per '&' field after the account id; groupsArray[n] is built
		// from field n+1.
		MSFHashtable[] groupsArray = new MSFHashtable[separateGroups.length - 1];

		for (; currentIndex < groupsArray.length; currentIndex++)
			groupsArray[currentIndex] = parseGroup(separateGroups[currentIndex + 1]);

		putValue(GROUPS_MAPSARRAY_KEY, groupsArray);

	}

}
