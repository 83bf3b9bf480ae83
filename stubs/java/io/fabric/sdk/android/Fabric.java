/*
 * Stand-in for Fabric's io.fabric.sdk.android.Fabric (not served by any registry): only the
 * members this app calls. Fabric.with starts the given kits once per process, in order, and keeps
 * them; later calls return the same instance.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class Fabric {

	static volatile Fabric singleton;

	private final Context context;
	private final Map<Class<? extends Kit>, Kit> kits = new LinkedHashMap<>();
	private final Logger logger = new AndroidLogger();

	private Fabric(Context context) {
		this.context = context;
	}

	public static Fabric with(Context context, Kit... kits) {
		if (singleton == null) {
			synchronized (Fabric.class) {
				if (singleton == null) {
					Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
					Fabric fabric = new Fabric(app);
					for (Kit kit : kits) {
						if (kit != null && !fabric.kits.containsKey(kit.getClass())) {
							fabric.kits.put(kit.getClass(), kit);
							kit.onInitialize(app);
							fabric.logger.debug("Fabric", "Initializing " + kit.getIdentifier());
						}
					}
					singleton = fabric;
				}
			}
		}
		return singleton;
	}
}
