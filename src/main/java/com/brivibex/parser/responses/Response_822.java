/*
 * Parses a technical events reply laid out as symbol, then a heading whose leading integer is the
 * bullish count, then the bullish events followed by the bearish events. Both counts and both
 * event arrays come from slicing the one field array by position.
 */
package com.brivibex.parser.responses;

import log.Logger;

import com.brivibex.parser.util.StringUtils;

public class Response_822 extends ResponseParser {

	public static final String TECHEVENTS_SYMBOL_KEY = "Symbol";
	public static final String TECHEVENTS_HEADING_KEY = "Ratio";
	public static final String TECHEVENTS_BULLISHEVENTS_ARRAY_KEY = "BullishEvents";
	public static final String TECHEVENTS_BEARISHEVENTS_ARRAY_KEY = "BearishEvents";
	public static final String TECHEVENTS_BULLISHCOUNT_KEY = "BullishCount";
	public static final String TECHEVENTS_BEARISHCOUNT_KEY = "BearishCount";

	public Response_822(String response){
		super();
		this.responseCode = 822;
		parseResponse(response);
	}
	public Response_822(String response, String modifier){
		this(response);
		parseExternalModifier(modifier);
	}

	private void parseResponse(String response){
		Logger.log("Answer: \n" + response);
		String[] msf_techEvents = StringUtils.split(response, '|');
		Logger.log("Total Properties in answer: " +  msf_techEvents.length);

			putValue(TECHEVENTS_SYMBOL_KEY, msf_techEvents[0]);
			putValue(TECHEVENTS_HEADING_KEY, msf_techEvents[1]);

			// Getting and storing the count of number of bullish indicators : 
			String bullishCountString = msf_techEvents[1].substring(0, msf_techEvents[1].indexOf(' '));
			Logger.log("BullishCount is : " +  bullishCountString);
			// The heading must begin with an integer followed by a space; "3 of 5" gives 3. With
			// no space, indexOf returns -1 and substring throws.
			int bullishCount = Integer.parseInt(bullishCountString);
			
			// Getting and storing the count of number of bearish indicators : 
			int bearishCount = msf_techEvents.length-bullishCount-2;
			Logger.log("BearishCount is : " +  bearishCount);

			// The bearish count is what remains after the symbol, the heading and the bullish
			// events: 7 fields with 3 bullish gives 7 - 3 - 2 = 2.
			putValue(TECHEVENTS_BULLISHCOUNT_KEY, new Integer(bullishCount));
			putValue(TECHEVENTS_BEARISHCOUNT_KEY, new Integer(bearishCount));

			// Storing the bullish events : 
			String[] bullishEvents = new String[bullishCount]; 
			// Bullish events start at index 2, right after the symbol and heading.
			System.arraycopy(msf_techEvents, 2, bullishEvents, 0, bullishCount);
			putValue(TECHEVENTS_BULLISHEVENTS_ARRAY_KEY, bullishEvents);
			// Storing the bearish events : 
			String[] bearishEvents = new String[bearishCount]; 
			// Bearish events follow immediately, so with 3 bullish they begin at index 5.
			System.arraycopy(msf_techEvents, bullishCount+2, bearishEvents, 0, bearishCount);
			putValue(TECHEVENTS_BEARISHEVENTS_ARRAY_KEY, bearishEvents);
			
	}
}
