/*
 * Stand-in for Firebase Analytics' com.google.firebase.analytics.FirebaseAnalytics (no registry
 * serves firebase-analytics here): only the members this app calls. One instance per process, as
 * getInstance gives in the SDK. Nothing is uploaded: while collection is enabled, the user id,
 * user properties and current screen are kept in memory and each event is written to the log.
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseAnalytics {

	private static final String TAG = "FA";
	private static FirebaseAnalytics instance;

	private boolean collectionEnabled = true;
	private String userId;
	private String currentScreen;
	private final Map<String, String> userProperties = new HashMap<>();

	private FirebaseAnalytics() {
	}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	public void setAnalyticsCollectionEnabled(boolean enabled) {
		collectionEnabled = enabled;
	}

	public void setUserId(String id) {
		if (collectionEnabled) {
			userId = id;
		}
	}

	public void setUserProperty(String name, String value) {
		if (!collectionEnabled || name == null) {
			return;
		}
		// A null value removes the property, as in the SDK.
		if (value == null) {
			userProperties.remove(name);
		} else {
			userProperties.put(name, value);
		}
	}

	public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
		if (collectionEnabled) {
			currentScreen = screenName;
		}
	}

	public void logEvent(String name, Bundle params) {
		if (!collectionEnabled) {
			return;
		}
		String event = currentScreen == null ? name : currentScreen + "/" + name;
		Log.d(TAG, "event " + event + " user " + userId + " " + userProperties + (params == null || params.isEmpty() ? "" : " " + params));
	}
}
