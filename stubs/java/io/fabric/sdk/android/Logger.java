/*
 * Stand-in for Fabric's io.fabric.sdk.android.Logger interface (Fabric is not served by any
 * registry): the members that the app's AndroidLogger implements.
 */
package io.fabric.sdk.android;

public interface Logger {

	boolean isLoggable(String tag, int level);

	void debug(String tag, String msg, Throwable tr);

	void debug(String tag, String msg);

	void info(String tag, String msg);

	void warn(String tag, String msg, Throwable tr);

	void warn(String tag, String msg);

	void error(String tag, String msg, Throwable tr);

	void error(String tag, String msg);

	void verbose(String tag, String msg);

	void log(int priority, String tag, String msg);

	void log(int priority, String tag, String msg, boolean forceLog);
}
