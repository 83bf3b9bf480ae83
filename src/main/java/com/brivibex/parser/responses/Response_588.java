/*
 * Stores the whole reply as FULL_MESSAGE. When it contains '|', it also stores the first two
 * fields as STATUS and MESSAGE.
 */
package com.brivibex.parser.responses;

import log.Logger;

import com.brivibex.parser.util.StringUtils;

public class Response_588 extends ResponseParser {

	public static final String STATUS    = "STATUS";
	public static final String MESSAGE    = "MESSAGE";
	public static final String FULL_MESSAGE = "FULL_MESSAGE";
	
	public Response_588(String response){
		super();
		this.responseCode = 588;
		parseResponse(response);
	}

	public Response_588(String response, String modifier){
		this(response);
		parseExternalModifier(modifier);						
	}
	
	private void parseResponse(String response){
		Logger.log("RESPONSE::"+response);
		// This runs before the '|' check, so a reply without a delimiter still has FULL_MESSAGE.
		putValue(FULL_MESSAGE,response);
		// check now if that the message has "|" :
		if (response!=null && response.contains("|")){
			String[] data = StringUtils.split(response, '|');
			/*
	  		0:		 Status
	  		1:		 Message
			 */
			try{
			// If the split yields a single field, STATUS is kept, MESSAGE is skipped, and the
			// exception is logged as an empty line.
			putValue(STATUS, data[0]);
			putValue(MESSAGE, data[1]);
			}
			catch(Exception e){
				Logger.log("");
			}
		}

	}
	
}
