/*
 * Turns a '|'-separated list of key=value fields into one map, stored under PROFILE_DETAIL.
 */
package com.brivibex.parser.responses;

import log.Logger;

import com.brivibex.parser.util.MSFHashtable;
import com.brivibex.parser.util.StringUtils;

public class Response_562 extends ResponseParser {

	public static final String PROFILE_DETAIL = "PROFILE_DETAIL";
	
	public Response_562(String response){
		super();
		this.responseCode = 562;
		parseResponse(response);
	}

	public Response_562(String response, String modifier){
		this(response);
		parseExternalModifier(modifier);
	}
	
	private void parseResponse(String response){
		Logger.log("Answer: \n" + response);
		String[] msf_fields = StringUtils.split(response, '|');
		MSFHashtable auxHT = new MSFHashtable(msf_fields.length);
		String[] splittedField;
		
		// Every field must contain '='; otherwise index 1 is missing and the constructor throws.
		for(int i=0; i < msf_fields.length; ++i){
			splittedField = StringUtils.split(msf_fields[i], '=');
			auxHT.put(splittedField[0], splittedField[1]);
		}
		
		putValue(PROFILE_DETAIL, auxHT);
		
	}

}
