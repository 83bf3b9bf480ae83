/*
 * Stand-in for the Facebook SDK's com.facebook.CallbackManager (facebook-core as served needs its
 * app id and the SDK's own activities): only the members this app calls. It routes activity
 * results to the callbacks registered for their request codes.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {

	/** Hands an activity result on; true when a registered callback took it. */
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	/** One callback for the results of one request code. */
	interface Callback {
		boolean onActivityResult(int resultCode, Intent data);
	}

	final class Factory {
		private Factory() {
		}

		public static CallbackManager create() {
			return new Impl();
		}
	}

	/** The manager made by Factory.create(). */
	final class Impl implements CallbackManager {
		private final Map<Integer, Callback> callbacks = new HashMap<>();

		public void registerCallback(int requestCode, Callback callback) {
			callbacks.put(requestCode, callback);
		}

		public void unregisterCallback(int requestCode) {
			callbacks.remove(requestCode);
		}

		@Override
		public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
			Callback callback = callbacks.get(requestCode);
			return callback != null && callback.onActivityResult(resultCode, data);
		}
	}
}
