/*
 * Splits a '|'-delimited order-placement reply. The first field becomes the message, the second
 * (when present) becomes the order id, and the whole field array is stored under TRADE_MAP_KEY.
 */
package com.brivibex.parser.responses;

import log.Logger;

import com.brivibex.parser.util.StringUtils;

public class Response_542 extends ResponseParser{

	public static final String ORDER_ID_KEY   = "OrderId";
	public static final String MESSAGE_KEY    = "Message";
	public static final String TRADE_MAP_KEY  = "TRADE_MAP_KEY";
	
	public Response_542(String response){
		super();
		this.responseCode = 542;
		parseResponse(response);
	}

	public Response_542(String response, String modifier){
		this(response);
		parseExternalModifier(modifier);						
	}
	
	private void parseResponse(String response){
		Logger.log("PLACE_ORDER_RESPONSE: \n" + response);
		String[] fields;
		fields = StringUtils.split(response, '|');
		
		putValue(MESSAGE_KEY, fields[0]);
		// A single-field reply has no order id, so the length check keeps index 1 from being read.
		if(fields.length>1)
			putValue(ORDER_ID_KEY, fields[1]);
		
		putValue(TRADE_MAP_KEY, fields);
	}

}
