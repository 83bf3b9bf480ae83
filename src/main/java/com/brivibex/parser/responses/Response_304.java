/*
 * Parses a '|'-separated list of name=value pairs. Each name is recorded in order in a header
 * array, and each pair is stored in the futureData map. For example, "X=1|Y=" gives headers [X,Y]
 * and {X:1, Y:""}.
 */
package com.brivibex.parser.responses;

import com.brivibex.parser.util.MSFHashtable;

public class Response_304 extends ResponseParser {
  public final static String HEADERS = "headers";
  public final static String FUTURE_DATA = "futureData";

  public Response_304(String response, String externalModifier) {
    super();
    responseCode = 304;
    parseResponse(response);
    parseExternalModifier(externalModifier);
  }

  private void parseResponse(String stringResponse) {
    String[] dataArray = stringResponse.split("[|]");
    String[] headerArray = new String[dataArray.length];
    MSFHashtable futureData = new MSFHashtable();
    int count = 0;
    for (String data : dataArray) {
      // A limit of -1 keeps a trailing empty value, so "Y=" yields an empty string, but every
      // piece must contain '='.
      String[] temp = data.split("=", -1);
      headerArray[count] = temp[0];
      futureData.put(temp[0], temp[1]);
      count++;
    }

    putValue(HEADERS, headerArray);
    putValue(FUTURE_DATA, futureData);
  }

}
