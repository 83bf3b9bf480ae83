/*
 * Adapts SecureActivity's response hooks to a ResponseListener. Errors, raw external-modifier
 * messages and parsed responses each go to the matching callback method, and errors and parsed
 * responses are also logged with their REQUEST_FOR modifier. getHandler exposes the inherited
 * messageHandler to callers that need it.
 */
package com.brivibex.ket;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import app.callback.ResponseListener;
import app.ui.SecureActivity;

import com.brivibex.parser.responses.ResponseParser;
import com.brivibex.parser.util.ExternalModifiers;

import java.util.Hashtable;

public class CustomResponseHandler extends SecureActivity {

	private final ResponseListener callback;

	public CustomResponseHandler(ResponseListener callback, Context context) {
		this.callback = callback;
	}

	public Handler getHandler() {
		return messageHandler;
	}
	
	@Override
	protected void handleError(int errorType, String message, ExternalModifiers modifier) {
		Log.d("MYLOG", "CustomRespondshandler error: " + modifier.getModifier("REQUEST_FOR"));
		callback.onErrorResponse(errorType, message, modifier);
	}
	
	@Override
	protected void handleExternalMod(String message, ExternalModifiers modifier) {
		callback.onRawResponse(message, modifier);
	}
	
	@Override
	protected void handleResponse(ResponseParser parser) {
		// The superclass handling runs first. The parser must hold a table under "External
		// Modifier", because its REQUEST_FOR entry is logged before the listener is called.
		super.handleResponse(parser);
		Hashtable<String, String> externalModifier = new Hashtable<String, String>();
		externalModifier = (Hashtable) parser.getValue("External Modifier");
		Log.d("MYLOG", "CustomRespondsHandler " + externalModifier.get("REQUEST_FOR"));
 		callback.onResponse(parser);
	}
}
