/*
 * Stand-in for com.crashlytics.android.Crashlytics (Fabric's crash reporting kit; not served by
 * any registry): only the members this app calls. Started by Fabric.with, it reports nothing: an
 * uncaught exception is written to the log and then handed to the handler that was in place.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

	public Crashlytics() {
	}

	@Override
	protected void onInitialize(Context context) {
		super.onInitialize(context);
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			Log.e("Crashlytics", "Uncaught exception in " + thread.getName(), e);
			if (previous != null) {
				previous.uncaughtException(thread, e);
			}
		});
	}
}
