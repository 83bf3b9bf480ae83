/*
 * Parses a table-shaped payload: records are split on '|' and values on ','. The first record
 * gives the header names, and each later record becomes a map from header to value, keyed by its
 * 1-based record number as a string. For example, "A,B|1,2" stores the headers [A,B] and VALUES
 * {"1": {A:1, B:2}}.
 */
package com.brivibex.parser.responses;

import log.Logger;

import com.brivibex.parser.util.MSFHashtable;
import com.brivibex.parser.util.StringUtils;

abstract class CSVParser extends ResponseParser {

  public final static String VALUES = "VALUES";
  public final static String HEADERS = "HEADERS";

  private char recordSaparator = '|';
  private char valueSaparator = ',';

  protected void parseResponse(String stringResponse) {
    Logger.log("Answer for CSV: \n" + stringResponse);

    String[] records = StringUtils.split(stringResponse, recordSaparator);
    if (records != null) {
      String[] headers = StringUtils.split(records[0], valueSaparator);
      MSFHashtable values = new MSFHashtable();

      for (int i = 1; i < records.length; i++) {
        String[] tempValues = StringUtils.split(records[i], valueSaparator);
        String key = String.valueOf(i);
        MSFHashtable tempValuesMap = new MSFHashtable();
        // Iterates over the header count, so each record needs at least as many values as there
        // are headers, and any extra values are dropped.
        for (int j = 0; j < headers.length; j++) {
          tempValuesMap.put(headers[j], tempValues[j]);
        }
        values.put(key, tempValuesMap);
      }
      putValue(HEADERS, headers);
      putValue(VALUES, values);
    }
  }

}
