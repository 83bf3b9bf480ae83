/*
 * Stand-in for the Facebook SDK's com.facebook.share.model.ShareContent: only the members this app
 * calls (the base of the contents a share dialog can show).
 */
package com.facebook.share.model;

import android.net.Uri;

public abstract class ShareContent {
	private final Uri contentUrl;

	protected ShareContent(Uri contentUrl) {
		this.contentUrl = contentUrl;
	}

	public Uri getContentUrl() {
		return contentUrl;
	}
}
