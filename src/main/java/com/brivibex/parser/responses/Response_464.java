/*
 * Splits a '|' response into key=value segments and stores them as one map under dragonGroups;
 * when the split returns null, nothing is stored.
 */
package com.brivibex.parser.responses;

import com.brivibex.parser.util.MSFHashtable;
import com.brivibex.parser.util.StringUtils;

public class Response_464 extends ResponseParser{

	public static final String GROUPS_MAP = "dragonGroups";

	
	public Response_464(String response, String externalReferenceObject) {
		responseCode = 464;
		parseResponse(response);
		parseExternalModifier(externalReferenceObject);
	}

	private void parseResponse(String response) {
		String[] seg = StringUtils.split(response, '|');
		
		if(seg == null)
			return ;	
		
		MSFHashtable ht = new MSFHashtable();
		
		for(int i = 0; i < seg.length ; i++)
		{
			// Each segment must contain '=' because kv[1] is read, and a repeated key keeps its
			// last value.
			String []kv = StringUtils.split(seg[i],'=');
			ht.put(kv[0], kv[1]);
		}
		
		putValue(GROUPS_MAP, ht);
		
	}
}
