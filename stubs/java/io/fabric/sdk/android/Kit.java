/*
 * Stand-in for Fabric's io.fabric.sdk.android.Kit (Fabric is not served by any registry): only
 * what this app needs. A kit is one SDK that Fabric.with starts.
 */
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

	private Context context;

	/** Called once by Fabric.with with the application context. */
	protected void onInitialize(Context context) {
		this.context = context;
	}

	public String getIdentifier() {
		return getClass().getName();
	}
}
