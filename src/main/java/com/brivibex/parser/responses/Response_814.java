/*
 * Parses a history chart reply. A reply starting with "http" is stored whole as an image URL.
 * Otherwise the first '|' field is the symbol, and each later field is name=comma-separated list.
 * Date lists stay as strings, while every other series is parsed to doubles in one map.
 */
package com.brivibex.parser.responses;

import log.Logger;

import com.brivibex.parser.util.MSFHashtable;
import com.brivibex.parser.util.StringUtils;

public class Response_814 extends ResponseParser{

	public static final String CHART_VALUES_MAP_KEY = "chart_values";
	public static final String IMAGE_URL = "imageurl";
	public static String CHART_SYMBOL = "Symbol";

	public Response_814(String response){
		super();
		this.responseCode = 814;
		parseResponse(response);
	}

	public Response_814(String response, String modifier){
		this(response);
		parseExternalModifier(modifier);
	}
	
	/**
	 * The array is filled back to front with matching indices, so "1.5,2" gives {1.5, 2.0}. A
	 * non-numeric entry throws NumberFormatException.
	 */
	private double[] parseDoubleValues(String dataToParse){
		double[] msf_values;
		String[] msf_splittedData;
		
		msf_splittedData = StringUtils.split(dataToParse, ',');
		
		msf_values = new double[msf_splittedData.length];
		
		for(int i=msf_splittedData.length-1; i >= 0; --i){
			msf_values[i] = Double.parseDouble(msf_splittedData[i]);
		}
		
		return msf_values;
		
	}
	
	private void parseResponse(String response){
		Logger.log("HistoryChartResponse: \n" + response);
		
		if(response.startsWith("http")){
			putValue(IMAGE_URL, response);
			return;
		}
		
		String[] msf_histChart = StringUtils.split(response, '|');
		String[] msf_splitFields;
		
		String strSymbol = msf_histChart[0];
		
		MSFHashtable auxHT = new MSFHashtable();
		
		for(int i=1; i < msf_histChart.length; ++i){
			msf_splitFields = StringUtils.split(msf_histChart[i], '=');
			// Fields with an empty name are skipped.
			if(msf_splitFields[0].length() < 1)
				continue;
			// "Date" is matched ignoring case but stored under the name as sent.
			if(msf_splitFields[0].equalsIgnoreCase("Date")){
				auxHT.put(msf_splitFields[0], StringUtils.split(msf_splitFields[1], ','));
			}
			else{
				auxHT.put(msf_splitFields[0], parseDoubleValues(msf_splitFields[1]));				
			}				
		}		
		putValue(CHART_SYMBOL, strSymbol);		
		putValue(CHART_VALUES_MAP_KEY, auxHT);
	}
	
	
}
