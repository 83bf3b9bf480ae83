/*
 * Chart response for code 392, with the same layout as the 342 chart. A payload starting with
 * "http" is kept as an image URL. Otherwise '&'-separated records of open, high, low, close,
 * volume and date are turned into parallel arrays, stored in a map under CHART_VALUES_MAP_KEY,
 * with the symbol taken from the first record. The two-argument constructor also stores the
 * CLOSE_PRICES modifier value.
 */
package com.brivibex.parser.responses;

import log.Logger;

import com.brivibex.parser.util.MSFHashtable;
import com.brivibex.parser.util.StringUtils;

public class Response_392 extends ResponseParser {

   /**
    * Non-final static keys. PREVIOUS_CLOSE doubles as the prefix searched for in the modifier
    * entries.
    */
   public static String CHART_SYMBOL = "Symbol";
   public static String PREVIOUS_CLOSE = "CLOSE_PRICES";
   public final static String IMAGE_URL = "imageurl";
   /**
    * OPEN through CLOSE (0 to 3) index both the values table rows and the fields of each record.
    */
   private final int OPEN_INDEX = 0;
   private final int HIGH_INDEX = 1;
   private final int LOW_INDEX = 2;
   private final int CLOSE_INDEX = 3;
   private final int VOLUME_INDEX = 4;
   private final int DATE_INDEX = 5;
/**
 * Key for the map of chart arrays, whose own keys are open, high, low, close, volume and date.
 */
public final static String CHART_VALUES_MAP_KEY = "chart_values";
   public Response_392(String response, String extModifier) {
      this(response);
      parseExternalModifier(extModifier);
      parsePreviousClose(extModifier);
   }

   public Response_392(String stringResponse) {
      responseCode = 392;
      parseResponse(stringResponse);
   }

   /**
    * A record needs six '|' fields, and the first five must be numeric, otherwise parseDouble
    * throws.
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
    * Keeps the text after '=' from the last entry starting with CLOSE_PRICES, so
    * "CLOSE_PRICES=9,CLOSE_PRICES=10" stores "10". If no entry matches, the key is not set.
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
         // The first record has the form "SYMBOL|open|high|...". The symbol is cut off and the
         // record is rewritten so it parses like the others.
         String symbol = chartDetailsArray[0];
         int separatorIndex = symbol.indexOf('|');
         symbol = symbol.substring(0, separatorIndex);
         chartDetailsArray[0] = chartDetailsArray[0].substring(separatorIndex + 1);
         // Columns follow the record order: two records give arrays of length 2, with record 0 in
         // column 0.
         double[][] values = new double[4][length];
         double[] volume = new double[length];
         String[] dates = new String[length];
         for (int i = (length - 1); i >= 0; i--) {
            fillChartRow(chartDetailsArray[i], i, values, volume, dates);
         }
         tempMap.put("open", values[0]);//OPEN_INDEX
         tempMap.put("high", values[1]);//HIGH_INDEX
         tempMap.put("low", values[2]);//LOW_INDEX
         tempMap.put("close", values[3]);//CLOSE_INDEX
         tempMap.put("volume", volume);//VOLUME_INDEX
         tempMap.put("date", dates);//DATE_INDEX
         putValue(CHART_SYMBOL, symbol);
         putValue(CHART_VALUES_MAP_KEY, tempMap);
      }
   }
}
