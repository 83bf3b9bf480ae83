/*
 * Stores the first '|' field as the status. When the response contains '=', every '|' field is
 * also put into a registration map as a key=value pair. The map is always stored, and it is empty
 * when no '=' occurs.
 */
package com.brivibex.parser.responses;

import log.Logger;

import com.brivibex.parser.util.MSFHashtable;
import com.brivibex.parser.util.StringUtils;

public class Response_490 extends ResponseParser {

	public static final String STATUS_KEY = "status";
	public static final String REGISTRATION_MAP_KEY = "REGISTRATION_MAP_KEY";
	
	public Response_490(String response) {
		responseCode = 490;
		parseResponse(response);
	}

	public Response_490(String response, String externalReferenceObject) {
		this(response);
		parseExternalModifier(externalReferenceObject);
	}

	private void parseResponse(String response) {
		Logger.log("Answer: \n" + response);

		String[] separateRecords = StringUtils.split(response, '|');			
		putValue(STATUS_KEY, separateRecords[0]);
		
		MSFHashtable registrationMap = new MSFHashtable();
		if(response.contains("="))
		{
			for(int i = 0; i < separateRecords.length; i++)
			{
				// Uses String.split, so a field without '=', or with nothing after it, maps to ""
				// through the length check; text after a second '=' is dropped.
				String[] kv = separateRecords[i].split("=");
				registrationMap.put(kv[0], kv.length > 1 ? kv[1] : "");
			}
		}
		
		putValue(REGISTRATION_MAP_KEY, registrationMap);
	}

}
