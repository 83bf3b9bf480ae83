/*
 * Stand-in for the Facebook SDK's com.facebook.share.widget.ShareDialog: only the members this app
 * calls. Without the SDK's native dialog it does what the SDK's web fallback does: it opens
 * Facebook's web share page for the link (sharer.php?u=<link>) in a browser. Link contents can
 * always be shown that way; other kinds cannot.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {

	static final String WEB_SHARE_URL = "https://www.facebook.com/sharer/sharer.php";

	private final Activity activity;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	public static boolean canShow(Class<? extends ShareContent> contentType) {
		return ShareLinkContent.class.isAssignableFrom(contentType);
	}

	/** Opens the web share page; false when the content can't be shown or no browser is there. */
	public boolean show(ShareContent content) {
		if (!(content instanceof ShareLinkContent) || content.getContentUrl() == null) {
			return false;
		}
		Uri.Builder page = Uri.parse(WEB_SHARE_URL).buildUpon()
				.appendQueryParameter("u", content.getContentUrl().toString());
		String title = ((ShareLinkContent) content).getContentTitle();
		if (title != null && !title.isEmpty()) {
			page.appendQueryParameter("t", title);
		}
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, page.build()));
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
}
