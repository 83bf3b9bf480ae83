/*
 * Creates one process-wide connector backed by AppMeasurement on the first getInstance call, using
 * double-checked locking on the class and a volatile field. User properties and events pass
 * MeasurementFilters checks; if any check fails they are dropped silently, otherwise they go to
 * the measurement object. When firebaseApp.j() is true, a listener for a_2 events is registered,
 * and each event passes its a field to measurement.d under the same class lock.
 */
package app.measurement;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.measurement.AppMeasurement;
import com.google.firebase.a_2;
import com.google.firebase.b_2;

import common.Preconditions;

import java.util.concurrent.ConcurrentHashMap;

import events.EventRegistry;

import filters.MeasurementFilters;

public class AnalyticsConnector  implements AnalyticsApi {
    private static volatile AnalyticsApi instance;
    private final AppMeasurement measurement;

    private AnalyticsConnector(AppMeasurement measurement) {
        Preconditions.checkNotNull(measurement);
        this.measurement = measurement;
        new ConcurrentHashMap<>();
    }

    public static AnalyticsApi getInstance(b_2 firebaseApp, Context context, EventRegistry subscriber) {
        Preconditions.checkNotNull(firebaseApp);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(subscriber);
        // The context must also yield an application context, and this is checked before any
        // locking.
        Preconditions.checkNotNull(context.getApplicationContext());
        if (instance == null) {
            synchronized (AnalyticsConnector.class) {
                if (instance == null) {
                    Bundle bundle = new Bundle(1);
                    if (firebaseApp.j()) {
                        // Runnable::run delivers on the publishing thread. The handler takes the
                        // class lock, so an event from another thread during creation waits until
                        // instance is assigned.
                        subscriber.register(a_2.class, Runnable::run, event -> {
                            final boolean enabled = ((a_2) event.get()).a;
                            synchronized (AnalyticsConnector.class) {
                                ((AnalyticsConnector) instance)
                                        .measurement
                                        .d(enabled);
                            }
                        });
                        bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.i());
                    }
                    // Assigned last, after the listener is registered, so other threads see either
                    // null or a fully built connector.
                    instance = new AnalyticsConnector(AppMeasurement.b(context, bundle));
                }
            }
        }
        return instance;
    }

    @Override
    public void setUserProperty(String origin, String name, Object value) {
        if (!MeasurementFilters.isOriginValid(origin)) {
            return;
        }

        if (!MeasurementFilters.isNameValid(origin, name)) {
            return;
        }

        measurement.a(origin, name, value);
    }

    @Override
    public void logEvent(String origin, String name, Bundle bundle) {
        // A null bundle becomes empty so the filters always receive one. The checks then run in
        // order: origin, parameters, then whether the event is allowed.
        if (bundle == null) {
            bundle = new Bundle();
        }

        if (!MeasurementFilters.isOriginValid(origin)) {
            return;
        }

        if (!MeasurementFilters.areParamsValid(name, bundle)) {
            return;
        }

        if (!MeasurementFilters.isEventAllowed(origin, name, bundle)) {
            return;
        }

        measurement.logEventInternal(origin, name, bundle);
    }
}
