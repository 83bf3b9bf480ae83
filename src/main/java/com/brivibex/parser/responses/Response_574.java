/*
 * Keeps only the first '|'-separated field of the reply, stored as Status; any later fields are
 * dropped.
 */
package com.brivibex.parser.responses;

import log.Logger;

import com.brivibex.parser.util.StringUtils;

public class Response_574 extends ResponseParser{	
	public static final String STATUS  = "Status";
	
	public Response_574(String response){
		super();
		this.responseCode = 574;
		parseResponse(response);
	}
	
	public Response_574(String response, String modifier){
		this(response);
		parseExternalModifier(modifier);		
	}
	
	private void parseResponse(String response){
		String[] fields;
		Logger.log("INSER_STOCK_PORTFOLIO_RESPONSE: \n" + response);
		fields = StringUtils.split(response, '|');
		putValue(STATUS, fields[0]);
		
	}
	
}
