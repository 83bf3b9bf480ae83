/*
 * Callback for WebView JavaScript, receiving a status flag passed as a string.
 */
package app.ui;

import android.webkit.JavascriptInterface;

public interface StatusListener {
	@JavascriptInterface
	void statusOfTC(String bool);
}
