/*
 * Parses '&'-separated named tables, each written as name=header,header|v,v|v,v. Each table is
 * transposed so that every header maps to the array of its column's values. That map is stored on
 * the parser under the table's name.
 */
package com.brivibex.parser.responses;

import com.brivibex.parser.util.MSFHashtable;
import com.brivibex.parser.util.StringUtils;

public class Response_534 extends ResponseParser {

	public final static String CHART_SOURCE = "CHART_SOURCE";
	public final static String PL_CHART_SOURCE = "PL_CHART_SOURCE";
	public final static String TABLE_SOURCE = "TABLE_SOURCE";
	public final static String PROBABILITY_LINE_SOURCE = "PROBABILITY_LINE_SOURCE";
	private final char typeSaparator = '&';
	private final char recordSaparator = '|';
	private final char valueSaparator = ',';

	public Response_534(String response, String externalReferenceObject) {
		responseCode = 534;
		parseResponse(response);
		parseExternalModifier(externalReferenceObject);
	}

	private void parseResponse(String response) {
		String[] types = StringUtils.split(response, typeSaparator);

		for (int i = 0; i < types.length; i++) {
			String[] type = StringUtils.split(types[i], '=');
			String name = type[0];

			String[] records = StringUtils.split(type[1], recordSaparator);
			String[] headers = StringUtils.split(records[0], valueSaparator);
			// One row per header and one slot per data record; e.g. "a,b|1,2|3,4" gives a=[1,3]
			// and b=[2,4].
			String[][] values = new String[headers.length][records.length - 1];

			// Transpose the records into one column per header
			for (int j = 1; j < records.length; j++) {
				String[] value = StringUtils.split(records[j], valueSaparator);
				for (int h = 0; h < value.length; h++) {
					// A data record with fewer values than there are headers leaves null in the
					// missing cells.
					values[h][j - 1] = value[h];
				}
			}
			MSFHashtable hm = new MSFHashtable();
			for (int k = 0; k < headers.length; k++) {
				hm.put(headers[k], values[k]);
			}
			putValue(name, hm);
		}

	}

}
