/*
 * Forwards log calls to android.util.Log, dropping any call below the threshold given at
 * construction, INFO by default. Each level method checks isLoggable, which ignores the tag.
 */
package io.fabric.sdk.android;

import android.util.Log;

public class AndroidLogger implements Logger {
	private int level;

	@Override
	public boolean isLoggable(String tag, int logLevel) {
		// Compares Log priority constants, where VERBOSE is lowest and ERROR highest of those used
		// here. With the default INFO, debug and verbose calls are dropped while warn passes.
		return level <= logLevel;
	}

	@Override
	public void debug(String tag, String msg, Throwable tr) {
		if (isLoggable(tag, Log.DEBUG)) {
			Log.d(tag, msg, tr);
		}
	}

	@Override
	public void log(int level, String tag, String msg) {
		log(level, tag, msg, false);
	}

	@Override
	public void log(int level, String tag, String msg, boolean log) {
		// A true final argument bypasses the threshold and prints at the given priority.
		if (log || isLoggable(tag, level)) {
			Log.println(level, tag, msg);
		}
	}

	@Override
	public void warn(String tag, String msg) {
		warn(tag, msg, null);
	}

	@Override
	public void warn(String tag, String msg, Throwable tr) {
		if (isLoggable(tag, Log.WARN)) {
			Log.w(tag, msg, tr);
		}
	}

	@Override
	public void info(String tag, String msg) {
		info(tag, msg, null);
	}

	@Override
	public void error(String tag, String msg) {
		error(tag, msg, null);
	}

	@Override
	public void verbose(String tag, String msg) {
		verbose(tag, msg, null);
	}

	@Override
	public void error(String tag, String msg, Throwable tr) {
		if (isLoggable(tag, Log.ERROR)) {
			Log.e(tag, msg, tr);
		}
	}

	@Override
	public void debug(String tag, String msg) {
		debug(tag, msg, null);
	}

	public void info(String tag, String msg, Throwable tr) {
		if (isLoggable(tag, Log.INFO)) {
			Log.i(tag, msg, tr);
		}
	}

	public void verbose(String tag, String msg, Throwable tr) {
		if (isLoggable(tag, Log.VERBOSE)) {
			Log.v(tag, msg, tr);
		}
	}

	public AndroidLogger(int logLevel) {
		level = logLevel;
	}

	public AndroidLogger() {
		level = Log.INFO;
	}
}
