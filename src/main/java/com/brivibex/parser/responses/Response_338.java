/*
 * Indices response: the payload is split on '|'. When the first item has a comma after its first
 * character, every item is read as "key,value" into a map under INDICES_MAP_KEY. Otherwise the
 * plain item array is stored under INDICES_ARRAY_KEY. The one-argument constructor skips the
 * external modifier.
 */
package com.brivibex.parser.responses;

import log.Logger;

import com.brivibex.parser.util.MSFHashtable;
import com.brivibex.parser.util.StringUtils;

/**
 * response for indices.
 */
public class Response_338 extends ResponseParser {

   public final static String INDICES_MAP_KEY = "Indices Map";
   public final static String INDICES_ARRAY_KEY = "Indices List";

   public Response_338(String response, String extModifier) {
      this(response);
      parseExternalModifier(extModifier);
   }

   public Response_338(String stringResponse) {
      responseCode = 338;
      parseResponse(stringResponse);
   }

   private void parseResponse(String stringResponse) {
      Logger.log("Answer: \n" + stringResponse);
      String[] stringArray = StringUtils.split(stringResponse, '|');

      MSFHashtable map;
      // Only the first item decides the mode, so in map mode every item must contain a comma for
      // index 1 to exist.
      if (stringArray[0].indexOf(',') > 0) {
         map = new MSFHashtable();
         for (int i = stringArray.length - 1; i >= 0; i--) {
            String[] tempValues = StringUtils.split(stringArray[i], ',');
            map.put(tempValues[0], tempValues[1]);
         }
         putValue(INDICES_MAP_KEY, map);
      } else {
         putValue(INDICES_ARRAY_KEY, stringArray);
      }
   }
}
