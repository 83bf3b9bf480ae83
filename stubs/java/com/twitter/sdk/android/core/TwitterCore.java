/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterCore (Twitter Kit is not served
 * by any registry): only the members this app calls. A Fabric kit holding the app's auth config.
 */
package com.twitter.sdk.android.core;

import io.fabric.sdk.android.Kit;

public class TwitterCore extends Kit {

	private final TwitterAuthConfig authConfig;

	public TwitterCore(TwitterAuthConfig authConfig) {
		this.authConfig = authConfig;
	}
}
