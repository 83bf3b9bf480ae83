/*
 * News response: the payload is split on '&' into items, and each item is split on '|' into a
 * field array. Each array is stored under its zero-based position as a string key in the map saved
 * under NEWS_HASHTABLE.
 */
package com.brivibex.parser.responses;

import log.Logger;

import com.brivibex.parser.util.MSFHashtable;
import com.brivibex.parser.util.StringUtils;

public class Response_396 extends ResponseParser {
   public final static String NEWS_HASHTABLE = "news";

   public Response_396(String response, String extModifier) {
      this(response);
      parseExternalModifier(extModifier);
   }

   public Response_396(String response) {
      responseCode = 396;
      parseResponse(response);
   }

   private void parseResponse(String stringResponse) {
      Logger.log("News Response: \n" + stringResponse);
      MSFHashtable newsHash = new MSFHashtable();
      String[] newsStrings = StringUtils.split(stringResponse, '&');
      // j always equals i, so the keys run "0", "1", ... in payload order.
      for (int i = 0, j = 0; i < newsStrings.length; i++, j++) {
         String[] header = StringUtils.split(newsStrings[i], '|');
         newsHash.put(Integer.toString(j), header);
      }
      putValue(NEWS_HASHTABLE, newsHash);
   }
}
