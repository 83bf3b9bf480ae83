/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterAuthConfig (Twitter Kit is not
 * served by any registry): only the members this app calls. It holds the consumer key and secret.
 */
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

	private final String consumerKey;
	private final String consumerSecret;

	public TwitterAuthConfig(String consumerKey, String consumerSecret) {
		if (consumerKey == null || consumerSecret == null) {
			throw new IllegalArgumentException("TwitterAuthConfig must not be created with null consumer key or secret.");
		}
		this.consumerKey = consumerKey.trim();
		this.consumerSecret = consumerSecret.trim();
	}
}
