/*
 * Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId (firebase-iid is not served by
 * Maven Central): only the members this app calls. With no FCM backend to register with, the
 * instance id is made here once per process (random, URL-safe Base64 of 8 bytes as in the SDK)
 * and the token is that id plus a random registration part, handed out through a completed Task.
 */
package com.google.firebase.iid;

import android.util.Base64;

import com.google.android.gms.tasks.Task;

import java.security.SecureRandom;

public class FirebaseInstanceId {

	private static FirebaseInstanceId instance;

	private final String id;
	private String token;

	private FirebaseInstanceId() {
		this.id = random(8);
	}

	public static synchronized FirebaseInstanceId getInstance() {
		if (instance == null) {
			instance = new FirebaseInstanceId();
		}
		return instance;
	}

	public String getId() {
		return id;
	}

	/** The current token, made on first use. */
	public synchronized String getToken() {
		if (token == null) {
			token = id + ":APA91b" + random(105);
		}
		return token;
	}

	public Task<InstanceIdResult> getInstanceId() {
		Task<InstanceIdResult> task = new Task<>();
		final String currentId = id;
		final String currentToken = getToken();
		task.setResult(new InstanceIdResult() {
			@Override
			public String getId() {
				return currentId;
			}

			@Override
			public String getToken() {
				return currentToken;
			}
		});
		return task;
	}

	private static String random(int bytes) {
		byte[] b = new byte[bytes];
		new SecureRandom().nextBytes(b);
		return Base64.encodeToString(b, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}
}
