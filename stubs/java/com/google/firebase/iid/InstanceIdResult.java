/*
 * Stand-in for Firebase's com.google.firebase.iid.InstanceIdResult (firebase-iid is not served by
 * Maven Central): only the members this app calls.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
	String getId();

	String getToken();
}
