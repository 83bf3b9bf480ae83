/*
 * Quote response: the payload is split on '|', and the field array is stored under QUOTES_KEY only
 * when it has exactly 13 entries. Callers read single fields by position using the index
 * constants.
 */
package com.brivibex.parser.responses;

import log.Logger;

import com.brivibex.parser.util.StringUtils;

public class Response_312 extends ResponseParser {

   //indexes order of Quotes String array.
   public final static int SYMBOL_INDEX = 0;
   /**
    * Each constant is the position of its field in the stored quote array, with SYMBOL_INDEX at 0.
    */
   public final static int LAST_PRICE_INDEX = 1;
   public final static int OPEN_INDEX = 2;
   public final static int LOW_INDEX = 3;
   public final static int HIGH_INDEX = 4;
   public final static int PE_RATIO_INDEX = 5;
   public final static int WEAKRANGE_INDEX = 6;
   public final static int ASK_INDEX = 7;
   public final static int BID_INDEX = 8;
   public final static int ASK_BID_SIZE_INDEX = 9;
   public final static int PREVIOUS_CLOSE_INDEX = 10;
   public final static int VOLUME_INDEX = 11;
   public final static int UPDATED_TIME_INDEX = 12;
   public static final String QUOTES_KEY = "Quotes";

   public Response_312(String response, String externalModifier) {
      responseCode = 312;
      parseResponse(response);
      parseExternalModifier(externalModifier);
   }

   private void parseResponse(String stringResponse) {
      String[] quoteArray = StringUtils.split(stringResponse, '|');
      // With any other field count, the problem is only logged and no quotes entry is stored, so
      // getValue(QUOTES_KEY) finds nothing.
      if (quoteArray.length == 13) putValue(QUOTES_KEY, quoteArray);
      else {
         Logger.log("PARSER: Error in response code... Quotes must have 13 values");
      }
   }

}
