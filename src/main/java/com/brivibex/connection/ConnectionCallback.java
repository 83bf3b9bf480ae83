/*
 * Collects the outcome of one network request so that a background task can read it after the
 * request returns. A snapshot response sets status 1 and keeps the body and parser. An error
 * stores the parsed status and, only where they are given, a new message and modifier object. A
 * streaming update is forwarded straight to the handler with arg1 of 1. The tasks read the getters
 * in onPostExecute to build their reply.
 */
package com.brivibex.connection;

import android.os.Handler;
import android.os.Message;

import com.brivibex.parser.responses.ResponseParser;
import com.brivibex.parser.util.ExternalModifiers;

import log.Logger;
import app.net.ResponseListener;
import app.util2.NumberFormatter;

public class ConnectionCallback implements ResponseListener {
	private ExternalModifiers externalParser;
	private String errorMessage;

	private int status;
	private ResponseParser parser;
	private String body;
	private Handler handler = null;

	public ConnectionCallback () {
		// This default message stays in place until onError supplies a non-null one.
		errorMessage = "Unable to connect to server";
		externalParser = new ExternalModifiers("");
	}

	public ConnectionCallback (Handler handler) {
		errorMessage = "Unable to connect to server";
		externalParser = new ExternalModifiers("");
		this.handler = handler;
	}

	/**
	 * Null arguments keep the current message and modifier, so an error that has no details still
	 * reports the default text.
	 */
	private void applyResult (String statusString, String errorMessage, ExternalModifiers externalModifier) {
		this.status = NumberFormatter.parseInt(statusString);
		
		this.errorMessage =  (errorMessage == null) ? this.errorMessage : errorMessage;
		this.externalParser = (externalModifier == null) ? this.externalParser : externalModifier;
	}
	
	@Override
	public void onSnapshot (String body, ResponseParser parser) {
		this.status = 1;
		this.parser = parser;
		this.body = (body == null) ? "" : body;
	}

	@Override
	public void onUpdate(String body, ResponseParser parser) {
		Message message = new Message();
		message.arg1 = 1;
		message.obj = parser;
		Logger.log("Streaming response " + body);
		handler.sendMessage(message);
	}

	@Override
	public void onError (String errorMessage, String statusString, ExternalModifiers externalModifier) {
		applyResult(statusString, errorMessage, externalModifier);
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}

	public ExternalModifiers getExternalParser() {
		return externalParser;
	}

	public String getBody() {
		return body;
	}

	public ResponseParser getParser() {
		return parser;
	}

	public int getStatus() {
		return status;
	}
}
