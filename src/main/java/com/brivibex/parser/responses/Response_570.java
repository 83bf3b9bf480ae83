/*
 * Reads a '|'-separated portfolio reply, storing the first field as Status and the second, when
 * present, as Message.
 */
package com.brivibex.parser.responses;

import log.Logger;

import com.brivibex.parser.util.StringUtils;

public class Response_570 extends ResponseParser{

	public static final String STATUS  = "Status";
	public static final String MESSAGE  = "Message";
	
	public Response_570(String response){
		super();
		this.responseCode = 570;
		parseResponse(response);
	}
	
	public Response_570(String response, String modifier){
		this(response);
		parseExternalModifier(modifier);		
	}
	
	private void parseResponse(String response){
		String[] fields;
		Logger.log("INSER_PORTFOLIO_RESPONSE: \n" + response);
		fields = StringUtils.split(response, '|');
		putValue(STATUS, fields[0]);
		// A single-field reply leaves Message unset.
		if(fields.length>1)
			putValue(MESSAGE, fields[1]);
		
	}
	
}
