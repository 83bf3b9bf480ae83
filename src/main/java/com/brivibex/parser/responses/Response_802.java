/*
 * Parses a '|'-separated list of key=value settings, visiting fields from last to first. Every
 * pair is copied raw into a summary map and also routed through storeSummaryField. Known keys are
 * matched ignoring case and stored under their constant spelling, and security codes become an
 * array. A release-mode key (production, development, rc or beta) yields separate mode, version
 * and update-URL values.
 */
package com.brivibex.parser.responses;

import log.Logger;

import com.brivibex.parser.util.MSFHashtable;
import com.brivibex.parser.util.StringUtils;

public class Response_802 extends ResponseParser{

	public static final String RESPONSE_SUMMARY_KEY = "response_summary";
	public static final String VERSION_KEY = "dev_version";
	public static final String RELEASE_MODE_KEY = "release_mode";
	public static final String UPDATE_URL_KEY = "update_url";
	public static final String SECURITY_CODES_KEY = "SEC_CODES";
	public static final String APP_ID_KEY = "APP_ID";
	public static final String UPDATE_FLAG = "UPDATE_FLAG";
	public static final String URL = "URL";
	public static final String RELEASE_NOTES = "RELEASE_NOTES";
	public static final String LATEST_VERSION = "LATEST_VERSION";
	
	public Response_802(String response){
		this.responseCode = 802;
		parseResponse(response);
	}

	public Response_802(String response, String modifier){
		this(response);
		parseExternalModifier(modifier);
	}
	
	/**
	 * Matching ignores case, but storage uses the constant, so "url" lands under "URL". Any key
	 * matching nothing is stored exactly as sent.
	 */
	private void storeSummaryField(String key, String value){
		String[] splittedField;

		if (key.equalsIgnoreCase(UPDATE_FLAG)){
			super.putValue(UPDATE_FLAG , value);
			return;
		}

		if(key.equalsIgnoreCase(URL)){
			super.putValue(URL, value);
			return;
		}

		if(key.equalsIgnoreCase(RELEASE_NOTES)){
			super.putValue(RELEASE_NOTES, value);
			return;
		}

		if(key.equalsIgnoreCase(LATEST_VERSION)){
			super.putValue(LATEST_VERSION, value);
			return;
		}


		if(key.equalsIgnoreCase(SECURITY_CODES_KEY)){
			splittedField = StringUtils.split(value, ',');
			super.putValue(SECURITY_CODES_KEY, splittedField);
			return;
		}

		if(key.equalsIgnoreCase(APP_ID_KEY)){
			super.putValue(APP_ID_KEY, value);
			return;
		}
		
		// The value must be "version,url"; a value without a comma leaves index 1 missing, and the
		// call throws. The mode itself is the key as sent.
		if(key.equalsIgnoreCase("production") || key.equalsIgnoreCase("development") || key.equalsIgnoreCase("rc") || key.equalsIgnoreCase("beta")){
			splittedField = StringUtils.split(value, ',');
			
			String dev_version = splittedField[0];
			String update_url = splittedField[1];
			
			super.putValue(RELEASE_MODE_KEY, key);
			super.putValue(VERSION_KEY, dev_version);
			super.putValue(UPDATE_URL_KEY, update_url);
			return;
		}

		
		super.putValue(key, value);
	}
	
	private void parseResponse(String response){
		Logger.log("Answerfor800: \n" + response);
		String[] msf_fields = StringUtils.split(response, '|');
		MSFHashtable auxHT = new MSFHashtable();
		String[] splittedField;
		
		// Each field must contain '='; the summary map keeps keys in their original spelling.
		for(int i=msf_fields.length-1; i >= 0; --i){
			splittedField = StringUtils.split(msf_fields[i], '=');
			
			storeSummaryField(splittedField[0], splittedField[1]);
			
			auxHT.put(splittedField[0], splittedField[1]);
		}
		
		putValue(RESPONSE_SUMMARY_KEY, auxHT);
	}
	
}
