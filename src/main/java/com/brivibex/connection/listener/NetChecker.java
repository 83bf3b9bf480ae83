package com.brivibex.connection.listener;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the state of the device's network, as ConnectivityManager reports the active network.
 */
public class NetChecker {

    public enum Status {
        /** An active network that is connected or connecting. */
        NETOK,
        /** No active network, or one that is neither connected nor connecting. */
        NONET
    }

    private NetChecker() {
    }

    public static Status getStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return (info != null && info.isConnectedOrConnecting()) ? Status.NETOK : Status.NONET;
    }
}
