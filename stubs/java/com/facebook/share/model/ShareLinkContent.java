/*
 * Stand-in for the Facebook SDK's com.facebook.share.model.ShareLinkContent: only the members this
 * app calls. A link to share, with an optional title.
 */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent extends ShareContent {
	private final String contentTitle;

	private ShareLinkContent(Builder builder) {
		super(builder.contentUrl);
		this.contentTitle = builder.contentTitle;
	}

	public String getContentTitle() {
		return contentTitle;
	}

	public static final class Builder {
		private Uri contentUrl;
		private String contentTitle;

		public Builder setContentUrl(Uri contentUrl) {
			this.contentUrl = contentUrl;
			return this;
		}

		public Builder setContentTitle(String contentTitle) {
			this.contentTitle = contentTitle;
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}
