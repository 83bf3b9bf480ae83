/*
 * Intraday chart response. A payload starting with "http" is stored as an image URL. Otherwise it
 * is split on '&' into records of '|' fields (open, high, low, close, volume, date), and the first
 * record is prefixed with the symbol and a '|'. The fields are placed into parallel arrays by
 * record position, and those arrays are stored in a map under "chart_values". The two-argument
 * constructor also extracts the CLOSE_PRICES modifier entry.
 */
package com.brivibex.parser.responses;

import log.Logger;

import com.brivibex.parser.util.MSFHashtable;
import com.brivibex.parser.util.StringUtils;

public class Response_342 extends ResponseParser {

   /**
    * Both keys are non-final statics. PREVIOUS_CLOSE is also the prefix looked for among the
    * modifier entries.
    */
   public static String CHART_SYMBOL = "Symbol";
   public static String PREVIOUS_CLOSE = "CLOSE_PRICES";
   public final static String IMAGE_URL = "imageurl";
   /**
    * OPEN through CLOSE are 0 to 3, so they serve both as the row in the values table and as the
    * field position in a record.
    */
   private final int OPEN_INDEX = 0;
   private final int HIGH_INDEX = 1;
   private final int LOW_INDEX = 2;
   private final int CLOSE_INDEX = 3;
   private final int VOLUME_INDEX = 4;
   private final int DATE_INDEX = 5;

   public Response_342(String response, String extModifier) {
      this(response);
      parseExternalModifier(extModifier);
      parsePreviousClose(extModifier);
   }

   public Response_342(String response) {
      responseCode = 342;
      parseResponse(response);
   }

   /**
    * Each record needs at least six fields, and the first five must parse as doubles, otherwise
    * parseDouble throws.
    */
   private void fillChartRow(String chartDetail, int count, double[][] values, double[] volume, String[] dates) {
      String[] dataArray = StringUtils.split(chartDetail, '|');
      for (int i = OPEN_INDEX; i <= CLOSE_INDEX; i++) {
         values[i][count] = Double.parseDouble(dataArray[i]);
      }
      volume[count] = Double.parseDouble(dataArray[VOLUME_INDEX]);
      dates[count] = dataArray[DATE_INDEX];
   }

   /**
    * Scans the raw entries from last to first and stores the text after the first '=' of the last
    * entry that starts with CLOSE_PRICES: "A=1,CLOSE_PRICES=12.5" stores "12.5". The prefix match
    * is case-sensitive, and nothing is stored when no entry matches.
    */
   private void parsePreviousClose(String extModifierString) {
      String[] extModifiers = StringUtils.split(extModifierString, ',');
      String previousCloseString = "";
      for (int i = extModifiers.length - 1; i >= 0; i--) {
         if (extModifiers[i].startsWith(PREVIOUS_CLOSE)) {
            previousCloseString = extModifiers[i].substring(extModifiers[i].indexOf('=') + 1);
            putValue(PREVIOUS_CLOSE, previousCloseString);
            return;
         }
      }
   }

   private void parseResponse(String stringResponse) {
      Logger.log("IntradayChartResponse: \n" + stringResponse);
      if (stringResponse.startsWith("http")) {
         putValue(IMAGE_URL, stringResponse);
      } else {
         MSFHashtable tempMap = new MSFHashtable();
         String[] chartDetailsArray = StringUtils.split(stringResponse, '&');
         int length = chartDetailsArray.length;
         Logger.log("Total records in ChartResponse: " + length);
         // the first record starts with the symbol, followed by '|'
         String symbol = chartDetailsArray[0];
         int separatorIndex = symbol.indexOf('|');
         symbol = symbol.substring(0, separatorIndex);
         // Removing the symbol prefix gives the first record the same shape as the others before
         // the fill loop.
         chartDetailsArray[0] = chartDetailsArray[0].substring(separatorIndex + 1);
         // Rows 0 to 3 hold open, high, low and close, and each column is one record.
         double[][] values = new double[4][length];
         double[] volume = new double[length];
         String[] dates = new String[length];
         for (int i = length - 1; i >= 0; i--) {
            fillChartRow(chartDetailsArray[i], i, values, volume, dates);
         }
         tempMap.put("open", values[0]);//OPEN_INDEX
         tempMap.put("high", values[1]);//HIGH_INDEX
         tempMap.put("low", values[2]);//LOW_INDEX
         tempMap.put("close", values[3]);//CLOSE_INDEX
         tempMap.put("volume", volume);//VOLUME_INDEX
         tempMap.put("date", dates);//DATE_INDEX
         putValue(CHART_SYMBOL, symbol);
         putValue("chart_values", tempMap);
      }
   }
}
