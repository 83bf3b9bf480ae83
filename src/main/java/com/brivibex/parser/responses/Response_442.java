/*
 * Splits a '|' response into key=value segments and stores them all as one map under VALUE.
 */
package com.brivibex.parser.responses;

import com.brivibex.parser.util.MSFHashtable;

public class Response_442 extends ResponseParser {
	
	public static final String SESSIONID="SessionID";
	public static final String STATUS="success";
	public static final String VALUE="values";
	public static final String FUTURES="Futures";

	public Response_442(String response, String externalReferenceObject) {
		responseCode = 442;
		parseResponse(response);
		parseExternalModifier(externalReferenceObject);
	}
	private void parseResponse(String response) {
		String []seg = response.split("[|]");
		if(seg.length < 1)
			return ;
		MSFHashtable ht = new MSFHashtable(seg.length);
		for(int i = 0; i < seg.length; i++)
		{
			// The -1 limit keeps empty trailing values, so "k=" stores an empty string for k; each
			// segment must contain '=' because kv[1] is read.
			String[] kv = seg[i].split("=", -1);
			ht.put(kv[0], kv[1]);
		}
		putValue(VALUE, ht);
	}

}
