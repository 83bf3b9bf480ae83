/*
 * Parses technical indicator definitions. '&' separates indicators, and each indicator is a '|'
 * list of code, name, comma-separated inputs and position. Each entry is keyed by its code in one
 * map stored under "map".
 */
package com.brivibex.parser.responses;

import log.Logger;

import com.brivibex.parser.util.MSFHashtable;
import com.brivibex.parser.util.StringUtils;

public class Response_818 extends ResponseParser{

	public static final String INDICATOR_NAME_KEY   = "name";
	public static final String TECHINDICATOR_CODE_KEY   = "code";
	public static final String INPUTS_ARRAY_KEY        = "inputs";
	public static final String POSITION_KEY				= "pos";
	
	public static final String TECHINDICATOR_MAP_KEY = "map";
	
	public Response_818(String response){
		super();
		this.responseCode = 818;
		parseResponse(response);
	}
	
	public Response_818(String response, String modifier){
		this(response);
		parseExternalModifier(modifier);
	}
	
	/**
	 * Needs at least four fields, and any beyond the fourth are ignored. The inputs field is split
	 * on ',' into an array.
	 */
	private MSFHashtable buildIndicatorEntry(String[] splittedData){
		MSFHashtable auxHT = new MSFHashtable(splittedData.length);
		auxHT.put(TECHINDICATOR_CODE_KEY, splittedData[0]);
		auxHT.put(INDICATOR_NAME_KEY, splittedData[1]);
		auxHT.put(INPUTS_ARRAY_KEY, StringUtils.split(splittedData[2], ','));
		auxHT.put(POSITION_KEY, splittedData[3]);			
		return auxHT;		
	}
	
	private void parseResponse(String response){
		Logger.log("Answer: \n" + response);
		String[] msf_indicators = StringUtils.split(response, '&');
		String[] splittedInd;
		MSFHashtable auxHT = new MSFHashtable(msf_indicators.length);
		
		for(int i=0; i < msf_indicators.length; ++i){
			splittedInd = StringUtils.split(msf_indicators[i], '|');
			// The outer key is the first field, which is also stored inside the entry as its code.
			auxHT.put(splittedInd[0], buildIndicatorEntry(splittedInd));
		}
		
		putValue(TECHINDICATOR_MAP_KEY, auxHT);
	}	
}
