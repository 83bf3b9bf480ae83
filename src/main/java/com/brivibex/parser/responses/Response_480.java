/*
 * Parses a positions response of '&'-separated records into a map from each record's ID to its
 * field map, and splits the IDs into pages. parseRecord turns "ID=5,qty=2" into a map, and a
 * record that throws during parsing is logged and skipped. createPageList stores each page's list
 * of IDs on the parser under a range key and returns those keys in order; the keys are stored
 * under PAGEKEYS. An empty response stores only an empty positions map.
 */
package com.brivibex.parser.responses;

import log.Logger;

import com.brivibex.parser.util.MSFHashtable;
import com.brivibex.parser.util.StringUtils;

import java.util.Vector;

public class Response_480 extends ResponseParser {

	public static final String POSITIONS_KEY = "POSITIONS";
	public static final String PAGE_KEYS = "PAGEKEYS";

	public Response_480(String response) {
		responseCode = 480;
		parseResponse(response);
	}

	public Response_480(String response, String externalReferenceObject) {
		this(response);
		parseExternalModifier(externalReferenceObject);
	}

	private MSFHashtable parseRecord(String record) {
		String[] kvPairMap = StringUtils.split(record, ',');
		MSFHashtable rec_hashTable = new MSFHashtable(kvPairMap.length);

		int index = (kvPairMap.length - 1);
		for (; index >= 0; index--) {
			String[] kv = StringUtils.split(kvPairMap[index], '=');
			rec_hashTable.put(kv[0], kv[1]);
		}
		return rec_hashTable;
	}

	@SuppressWarnings("unchecked")
	private void parseResponse(String response) {
		Logger.log("Answer: \n" + response);

		if (response.length() > 0) {
			String[] separateRecords = StringUtils.split(response, '&');
			Vector allIds = new Vector();
			int currentIndex = 0;
			int skippedRecords = 0;
			MSFHashtable record_hashTable;
			MSFHashtable positions = new MSFHashtable();
			String recordId = "";

			int separateRecords_Size = separateRecords.length;
			// Parse records
			for (; currentIndex < separateRecords_Size; currentIndex++) {
				try {
					record_hashTable = parseRecord(separateRecords[currentIndex]);

					// allIds keeps response order, which is the order used for paging; positions
					// is keyed by ID, so a repeated ID replaces the earlier record while allIds
					// lists that ID twice.
					recordId = (String) record_hashTable.get("ID");
					positions.put(recordId, record_hashTable);
					allIds.addElement(recordId);
				} catch (Exception e) {
					Logger.log("Invalid response at record no: " + currentIndex);
					Logger.log("\tSkipping: " + separateRecords[currentIndex]);
					skippedRecords++;
				}
			}

			putValue(PAGE_KEYS, createPageList(allIds));
			putValue(POSITIONS_KEY, positions);
		} else
			putValue(POSITIONS_KEY, new MSFHashtable(1));
	}

	protected Vector createPageList(Vector positionsIds) {
		int recordsSize = positionsIds.size();
		// Ceiling of the record count over the page size; e.g. 45 records with a PAGE_LIMIT of 20
		// give 3 pages, and the float division lets the remainder round up.
		int totalPages = (int) Math.ceil((recordsSize / Float.parseFloat(Integer.toString(ResponseParser.PAGE_LIMIT))));
		// Total slots on all pages (60 in the example); difference is the number of empty slots on
		// the last page (15).
		int positionsIdsSize = (totalPages * ResponseParser.PAGE_LIMIT);
		int difference = (positionsIdsSize - recordsSize);

		String pageKey = null;
		Vector pageKeys = new Vector();

		// Parse page records
		for (int currentPage = 0; currentPage < totalPages; currentPage++) {
			int limit = ((currentPage + 1) * ResponseParser.PAGE_LIMIT);
			// Keys are 1-based and inclusive, e.g. "1-20" and then "21-40" for a PAGE_LIMIT of 20.
			pageKey = String.valueOf(((currentPage * ResponseParser.PAGE_LIMIT) + 1)) + "-" + String.valueOf(limit);

			Vector keysInRecord = new Vector();

			// The last page only holds the remaining records
			if (currentPage == (totalPages - 1)) {
				// On the last page the limit shrinks to the record count (60-15=45), so the key
				// reads "41-45" and the loop stops at the last ID.
				limit = (positionsIdsSize - difference);

				pageKey = String.valueOf(((currentPage * ResponseParser.PAGE_LIMIT) + 1)) + "-" + String.valueOf(limit);
			}

			int index = (currentPage * ResponseParser.PAGE_LIMIT);
			while (index < limit) {
				keysInRecord.addElement((String) positionsIds.elementAt(index));
				index++;
			}

			// Each page's ID list is stored on the parser under its range key and is also listed
			// in the returned vector.
			putValue(pageKey, keysInRecord);
			pageKeys.addElement(pageKey);
		}

		return pageKeys;
	}
}
