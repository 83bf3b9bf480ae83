/*
 * Parses a '|'-separated table whose first row holds comma-separated headers. Each later row is a
 * comma-separated record that starts with expiry then strike. Each row becomes a header-to-value
 * map keyed "expiry_strike". Expiries are listed in first-seen order, and the strikes for each
 * expiry are gathered into a per-expiry vector.
 */
package com.brivibex.parser.responses;

import log.Logger;

import com.brivibex.parser.util.MSFHashtable;
import com.brivibex.parser.util.StringUtils;

import java.util.Vector;

public class Response_558 extends ResponseParser{

	public static final String HEADERS = "headers";
	public static final String EXPIRYS = "expirys";
	public static final String STRIKES = "strikes";
	public static final String EXPIRYS_STRIKES = "expirystrikes";
	
	public Response_558(String response){
		super();
		this.responseCode = 558;
		parseResponse(response);
	}
	public Response_558(String response, String modifier){
		this(response);
		parseExternalModifier(modifier);
	}

	protected void parseResponse(String response){
		Logger.log("Answer for CSV: \n" + response);
		String[] msf_data = StringUtils.split(response, '|');
		
		if(msf_data != null){
			String[] headers;
			
			Vector expiryKeys = new Vector();
			Vector strikeValues;
			MSFHashtable expiryStrikesHT = new MSFHashtable();
			MSFHashtable expiryStrikesValuesHT = new MSFHashtable();
			
			String[] expiryStrike;
			
			headers = StringUtils.split(msf_data[0], ',');
			
			for(int i = 1; i < msf_data.length; ++i){
				expiryStrike = StringUtils.split(msf_data[i], ',');
				
				// The first row for an expiry starts a new strike list; later rows append to the
				// list already stored for it.
				if(!expiryKeys.contains(expiryStrike[0])){
					expiryKeys.addElement(expiryStrike[0]);					
					strikeValues = new Vector();
				}
				else
					strikeValues = (Vector)expiryStrikesValuesHT.get(expiryStrike[0]);
				
				strikeValues.add(expiryStrike[1]);
				expiryStrikesValuesHT.put(expiryStrike[0], strikeValues);
				
				// For example, expiry "E1" with strike "50" gives key "E1_50".
				String key = expiryStrike[0] + "_" + expiryStrike[1];
				
				MSFHashtable ht = new MSFHashtable();
				
				// A row needs at least as many columns as there are headers; any extra columns are
				// ignored.
				for(int k = 0; k < headers.length; ++k){
					ht.put(headers[k], expiryStrike[k]);
				}
				
				expiryStrikesHT.put(key, ht);
			}
			
			putValue(HEADERS, headers);
			putValue(EXPIRYS_STRIKES, expiryStrikesHT);
			
			// Expiries are copied into an array in first-seen order.
			String[] expirys = new String[expiryKeys.size()];
			expiryKeys.copyInto(expirys);
			
			putValue(EXPIRYS, expirys);
			putValue(STRIKES, expiryStrikesValuesHT);
		}
		}
	}
