/*
 * Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.RemoteMessage
 * (firebase-messaging is not served by Maven Central): only the members this app calls.
 * A message is the bundle of its data pairs, as delivered in the intent's extras.
 */
package com.google.firebase.messaging;

import android.content.Intent;
import android.os.Bundle;


public final class RemoteMessage {

	private final Bundle bundle;

	public RemoteMessage(Bundle bundle) {
		this.bundle = new Bundle(bundle);
	}

	/** The message's pairs as the extras of a new intent (the SDK's toIntent). */
	public Intent toIntent() {
		Intent intent = new Intent();
		intent.putExtras(bundle);
		return intent;
	}
}
