/*
 * Stand-in for the Facebook SDK's com.facebook.FacebookSdk (facebook-core as served needs an app
 * id in the manifest and the SDK's own activities): only the members this app calls. It records
 * the application context, as the SDK's initialisation does.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	private static volatile Context applicationContext;

	private FacebookSdk() {
	}

	public static synchronized void sdkInitialize(Context context) {
		if (applicationContext == null && context != null) {
			applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
	}
}
