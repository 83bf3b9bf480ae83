/*
 * Market depth response. The '|' fields are the symbol, the depth rows, the total bid quantity and
 * the total ask quantity, in that order. The depth rows are split on ';' and each row on ',', and
 * each row is stored under its zero-based index as a string.
 */
package com.brivibex.parser.responses;

import com.brivibex.parser.util.MSFHashtable;
import com.brivibex.parser.util.StringUtils;

public class Response_314 extends ResponseParser {

   /**
    * Column positions within each depth row array.
    */
   public final static int BID = 0;
   public final static int BID_SIZE = 1;
   public final static int NO_BIDS = 2;
   public final static int ASK = 3;
   public final static int ASK_SIZE = 4;
   public final static int NO_ASK = 5;
   //keys
   public static final String SYMBOL = "SYMBOL";
   public static final String TOTAL_BID_QTY = "TOTAL_BID_QTY";
   public static final String TOTAL_ASK_QTY = "TOTAL_ASK_QTY";
   public static final String MARKET_DEPTH_VALUES = "MARKET_DEPTH_VALUES";

   public Response_314(String response, String extModifier) {
      responseCode = 314;
      parseResponse(response);
      parseExternalModifier(extModifier);
   }

   private void parseResponse(String stringResponse) {
      String[] array = StringUtils.split(stringResponse, '|');
      putValue(SYMBOL, array[0]);
      putValue(TOTAL_BID_QTY, array[2]);
      putValue(TOTAL_ASK_QTY, array[3]);
      // "S|10,5,2,11,4,1;9,3,1,12,6,2|100|200" stores SYMBOL "S", the totals "100" and "200", and
      // row "0" = [10,5,2,11,4,1], whose BID is 10 and ASK is 11.
      String[] marketDepthBids = StringUtils.split(array[1], ';');
      MSFHashtable marketDepthBidsHash = new MSFHashtable();
      for (int i = 0; i < marketDepthBids.length; i++) {
         marketDepthBidsHash.put(i + "", StringUtils.split(marketDepthBids[i], ','));
      }
      putValue(MARKET_DEPTH_VALUES, marketDepthBidsHash);
   }

}
