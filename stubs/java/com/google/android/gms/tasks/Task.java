/*
 * Stand-in for Google Play services' com.google.android.gms.tasks.Task (play-services-tasks is not
 * served by Maven Central): only the members this app calls. A task holds the result or the
 * failure of one piece of work; listeners added after it completed run at once, on the main
 * thread.
 */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {

	private final Object lock = new Object();
	private boolean complete;
	private TResult result;
	private Exception exception;
	private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();

	public boolean isComplete() {
		synchronized (lock) {
			return complete;
		}
	}

	public boolean isSuccessful() {
		synchronized (lock) {
			return complete && exception == null;
		}
	}

	/** The result; IllegalStateException before completion, RuntimeException wrapping a failure. */
	public TResult getResult() {
		synchronized (lock) {
			if (!complete) {
				throw new IllegalStateException("Task is not yet complete");
			}
			if (exception != null) {
				throw new RuntimeException(exception);
			}
			return result;
		}
	}

	public Exception getException() {
		synchronized (lock) {
			return exception;
		}
	}

	public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
		boolean now;
		synchronized (lock) {
			now = complete;
			if (!now) {
				listeners.add(listener);
			}
		}
		if (now) {
			post(listener);
		}
		return this;
	}

	/** As addOnCompleteListener(listener); the activity scope is not tracked here. */
	public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
		return addOnCompleteListener(listener);
	}

	/** Completes the task with a result (once). */
	public void setResult(TResult value) {
		finish(value, null);
	}

	/** Completes the task with a failure (once). */
	public void setException(Exception e) {
		finish(null, e);
	}

	private void finish(TResult value, Exception e) {
		List<OnCompleteListener<TResult>> toRun;
		synchronized (lock) {
			if (complete) {
				throw new IllegalStateException("Task is already complete");
			}
			complete = true;
			result = value;
			exception = e;
			toRun = new ArrayList<>(listeners);
			listeners.clear();
		}
		for (OnCompleteListener<TResult> l : toRun) {
			post(l);
		}
	}

	private void post(final OnCompleteListener<TResult> listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
	}
}
