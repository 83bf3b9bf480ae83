package com.brivibex.parser.responses;

import log.Logger;

import com.brivibex.parser.util.MSFHashtable;
import com.brivibex.parser.util.StringUtils;

import java.util.Hashtable;

public class Response_554 extends ResponseParser {

	public static final String OPTIONCHAIN_QUOTES_ARRAY_KEY = "OPTIONCHAIN_QUOTES";
	public static final String OPTIONSLIST_MAP_KEY = "OPTIONSLIST";
	public static final String OPTIONSTATUS_KEY  = "OPTIONSTATUS";
	public static final String EXPIRYDATE_KEY    = "EXPIRYDATE";
	public static final String DAYSTOEXPIRE_KEY  = "DAYSTOEXPIRE";
	public static final String OPTIONSMAP_KEY    = "OPTIONSMAP";
	public static final String STRIKE_PRICE_KEY    = "strike-price";

	public Response_554(String response, String modifier){
		super();
		this.responseCode = 554;
		parseResponse(response);
		parseExternalModifier(modifier);
	}
	
	private MSFHashtable parseKeyValuePairs(String dataToParse){
		String[] msf_keyValuePairs;
		MSFHashtable auxHT;		
		String[] keyAndValues;
		
		msf_keyValuePairs = StringUtils.split(dataToParse, ',');
		auxHT = new MSFHashtable(msf_keyValuePairs.length);
		for(int i=msf_keyValuePairs.length-1; i >= 0; --i){
			keyAndValues = StringUtils.split(msf_keyValuePairs[i], '=');
			auxHT.put(keyAndValues[0], keyAndValues[1]);
		}
		
		return auxHT;
	}

	/**
	 * Each block is "date&status&days&strikes", and blocks are separated by '|'. The result is
	 * keyed by expiry date, and empty input gives an empty map. Three '&' must come before the
	 * strikes, or the index scan runs past the end.
	 */
	private MSFHashtable parseExpiryMap(String dataToParse){

		MSFHashtable auxHT;
		auxHT = new MSFHashtable();
		String auxString = null;
		String auxData = dataToParse;

		if (auxData.length() > 0){
			int indChar;
			do{
				int[] delimitersIndex = new int[]{0,0,0};
				
				//First step: obtain the indexes used to divide parts
				for (int i=0, j=0; i<3; j++){
					if (auxData.charAt(j) == '&')
						delimitersIndex[i++] = j;
				}

				//Second step: obtain each part of information
				String expDate = auxData.substring(0, delimitersIndex[0]);

				String optStatus = auxData.substring(delimitersIndex[0]+1, delimitersIndex[1]);

				String numOfDays = auxData.substring(delimitersIndex[1]+1, delimitersIndex[2]);

				//Third step: calculate the delimiter index for this iteration
				indChar = auxData.indexOf('|');

				//Fourth step: obtain the data related to the current iteration
				if (indChar < 0){
					auxString = auxData.substring(delimitersIndex[2]+1);
				}else{
					auxString = auxData.substring(delimitersIndex[2]+1, indChar);
					auxData = auxData.substring(indChar+1);
				}

				//Fifth step: print report
				Logger.log("EXP_DATE: " + expDate);
				Logger.log("OPTION_STATUS: " + optStatus);
				Logger.log("NUM_OF_DAYS: " + numOfDays);


				//Sixth step: create hashtable and populate it


				MSFHashtable ht = new MSFHashtable();
				ht.put(EXPIRYDATE_KEY, expDate);
				ht.put(OPTIONSTATUS_KEY, optStatus);
				ht.put(DAYSTOEXPIRE_KEY, numOfDays);
				ht.put(OPTIONSLIST_MAP_KEY, parseStrikeMap(auxString));
				auxHT.put(expDate, ht);




			}while(indChar >= 0);
		}
		return auxHT;

	}

	/**
	 * Strikes are '~'-separated groups of key=value pairs, keyed by their strike-price value.
	 * Empty input yields null, not an empty map.
	 */
	private MSFHashtable parseStrikeMap(String dataToParse){


		String[] msf_strikes;
		MSFHashtable auxHT;
		Hashtable strikeHT;
		
		if(dataToParse.length() <= 0)
			return null;

		
		msf_strikes = StringUtils.split(dataToParse, '~');
		auxHT = new MSFHashtable();
		for(int i=msf_strikes.length-1; i >= 0; --i){
			strikeHT = parseKeyValuePairs(msf_strikes[i]);
			auxHT.put((String)strikeHT.get(STRIKE_PRICE_KEY), strikeHT);
		}
		return auxHT;

	}

	/**
	 * Exactly 13 fields are accepted. Any other count logs an error and returns null, and that
	 * null is then stored as the quotes value.
	 */
	private String[] parseQuotes(String quotes){

		String[] msf_quotes;

		msf_quotes = StringUtils.split(quotes, '|');
		if (msf_quotes.length == 13)
			return msf_quotes;
		else{
			Logger.log("PARSER: Error in response 554... Quotes must have 13 values");
			return null;
		}
	}

	/**
	 * The layout is 13 quote fields, a '|', then the expiry blocks. The scan needs at least 13 '|'
	 * characters, or charAt throws.
	 */
	private void parseResponse(String response){

		String[] msf_quotes;	//array for quotes
		MSFHashtable auxHT = null;	//a hashtable where store all option chain key and values
		int initialIndex, finalIndex;	//initialIndex for substring method; finalIndex counts the remaining '|' delimiters
		
		//First step: find the 13th '|', which ends the quotes
		for (initialIndex=0, finalIndex=13; ; initialIndex++)
			if (response.charAt(initialIndex) == '|')
				if (--finalIndex == 0)
					break;
		
		//Second step: parse and store the quotes
		msf_quotes = parseQuotes(response.substring(0, initialIndex));
		putValue(OPTIONCHAIN_QUOTES_ARRAY_KEY, msf_quotes);

		//Third step: parse and store the expiry data following the quotes
		initialIndex++; //skip the delimiter
		auxHT = parseExpiryMap(response.substring(initialIndex));
		putValue(OPTIONSMAP_KEY, auxHT);
		

	}
	
	

}
