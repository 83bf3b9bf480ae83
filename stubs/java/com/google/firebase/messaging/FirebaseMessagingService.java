/*
 * Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.FirebaseMessagingService
 * (firebase-messaging is not served by Maven Central): only the members this app calls.
 *
 * As in the SDK, the service receives its work as intents: an intent with the action
 * com.google.firebase.MESSAGING_EVENT carries one message in its extras and is handed to
 * onMessageReceived; one with the action com.google.firebase.messaging.NEW_TOKEN and a "token"
 * extra is handed to onNewToken. There is no FCM connection: whoever delivers the messages (the
 * system in the real SDK, a test or adb here) starts the service with such an intent.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

	public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
	public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
	public static final String EXTRA_TOKEN = "token";

	/** A data message arrived. */
	public void onMessageReceived(RemoteMessage message) {
	}

	/** The device got a new registration token. */
	public void onNewToken(String token) {
	}

	/** Sending an upstream message failed. */
	public void onSendError(String msgId, Exception exception) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			if (intent != null) {
				handleIntent(intent);
			}
		} finally {
			stopSelf(startId);
		}
		return START_NOT_STICKY;
	}

	/** Dispatches one delivered intent to the callbacks above. */
	public void handleIntent(Intent intent) {
		String action = intent.getAction();
		if (ACTION_NEW_TOKEN.equals(action)) {
			onNewToken(intent.getStringExtra(EXTRA_TOKEN));
		} else if (ACTION_MESSAGING_EVENT.equals(action) || action == null) {
			Bundle extras = intent.getExtras();
			onMessageReceived(new RemoteMessage(extras == null ? new Bundle() : extras));
		}
	}
}
