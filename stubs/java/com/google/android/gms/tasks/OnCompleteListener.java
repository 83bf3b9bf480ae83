/*
 * Stand-in for Google Play services' com.google.android.gms.tasks.OnCompleteListener
 * (play-services-tasks is not served by Maven Central): only the members this app calls.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
	void onComplete(Task<TResult> task);
}
