/*
 * Splits a '|'-delimited reply into three positional values: account, status and message.
 */
package com.brivibex.parser.responses;

import log.Logger;

import com.brivibex.parser.util.StringUtils;

public class Response_546 extends ResponseParser {
	
	public static final String STATUS_KEY    = "status";
	public static final String MESSAGE_KEY    = "msg";
	public static final String ACCOUNT_KEY  = "acc";
	
	public Response_546(String response){
		super();
		this.responseCode = 546;
		parseResponse(response);
	}
	public Response_546(String response, String modifier){
		this(response);
		parseExternalModifier(modifier);						
	}
	
	private void parseResponse(String response){
		Logger.log("Answer: \n" + response);
		// The reply must carry at least three fields; with fewer, the indexing below throws out of
		// the constructor.
		String[] result = StringUtils.split(response, '|');
		putValue(ACCOUNT_KEY, result[0]);
		putValue(STATUS_KEY, result[1]);
		putValue(MESSAGE_KEY, result[2]);
	}

}
