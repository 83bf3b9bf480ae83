/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.tweetcomposer.TweetComposer (Twitter Kit is
 * not served by any registry): only the members this app calls. Builder.show() does what the kit
 * does: it hands the tweet to the Twitter app when one is installed (ACTION_SEND to its package),
 * else opens the web intent page twitter.com/intent/tweet?text=...&url=... in a browser. It is a
 * Fabric kit, as in the SDK (SplashScreen passes it to Fabric.with).
 */
package com.twitter.sdk.android.tweetcomposer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.net.URL;

import io.fabric.sdk.android.Kit;
import java.util.List;

public class TweetComposer extends Kit {

	static final String TWITTER_PACKAGE = "com.twitter.android";
	static final String WEB_INTENT_URL = "https://twitter.com/intent/tweet";

	public TweetComposer() {
	}

	public static final class Builder {
		private final Context context;
		private String text;
		private URL url;

		public Builder(Context context) {
			if (context == null) {
				throw new IllegalArgumentException("Context must not be null.");
			}
			this.context = context;
		}

		public Builder text(String text) {
			if (text == null) {
				throw new IllegalArgumentException("text must not be null.");
			}
			if (this.text != null) {
				throw new IllegalStateException("text already set.");
			}
			this.text = text;
			return this;
		}

		public Builder url(URL url) {
			if (url == null) {
				throw new IllegalArgumentException("url must not be null.");
			}
			if (this.url != null) {
				throw new IllegalStateException("url already set.");
			}
			this.url = url;
			return this;
		}

		/** The intent show() starts: the Twitter app's share intent when installed, else the web page. */
		public Intent createIntent() {
			Intent app = createTwitterIntent();
			return app != null ? app : createWebIntent();
		}

		Intent createTwitterIntent() {
			Intent intent = new Intent(Intent.ACTION_SEND);
			StringBuilder sb = new StringBuilder(text == null ? "" : text);
			if (url != null) {
				sb.append(sb.length() > 0 ? " " : "").append(url);
			}
			intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
			intent.setType("text/plain");
			PackageManager pm = context.getPackageManager();
			List<ResolveInfo> matches = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			for (ResolveInfo info : matches) {
				if (info.activityInfo != null && info.activityInfo.packageName.startsWith(TWITTER_PACKAGE)) {
					intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
					return intent;
				}
			}
			return null;
		}

		Intent createWebIntent() {
			Uri.Builder page = Uri.parse(WEB_INTENT_URL).buildUpon()
					.appendQueryParameter("text", text == null ? "" : text);
			if (url != null) {
				page.appendQueryParameter("url", url.toString());
			}
			return new Intent(Intent.ACTION_VIEW, page.build());
		}

		public void show() {
			Intent intent = createIntent();
			if (!(context instanceof android.app.Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// Neither the app nor a browser can take it: nothing to show.
			}
		}
	}
}
