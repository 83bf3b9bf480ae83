package com.brivibex.ket.login;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import androidx.core.content.ContextCompat;

import log.Logger;

/**
 * Callback for fingerprint authentication that reports the results to the hosting screen.
 */
@TargetApi(23)
public class FingerprintCallback extends FingerprintManager.AuthenticationCallback {
    private CancellationSignal cancellationSignal;
    private app.callback.FingerprintCallback listener;
    private Context context;

    /**
     * The context must implement app.callback.FingerprintCallback, or this cast fails at construction.
     * Every authentication result is forwarded to it.
     */
    FingerprintCallback(Context context) {
        this.context = context;
        this.listener = (app.callback.FingerprintCallback) context;
    }

    /**
     * Stops the running fingerprint authentication and starts listening again.
     */
    void restartAuthentication(FingerprintManager fingerprintManager, FingerprintManager.CryptoObject cryptoObject) {
        // Nothing happens until startAuthentication has run once. A cancelled CancellationSignal
        // stays cancelled, so a fresh one is needed before listening again.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = new CancellationSignal();
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) !=
                    PackageManager.PERMISSION_GRANTED) {
                // Without the permission, the old scan stays cancelled and the new signal is never
                // used.
                return;
            }
            fingerprintManager.authenticate(cryptoObject,
                    cancellationSignal,
                    0, this, null);
        }
    }

    /**
     * Starts the fingerprint authentication and listens to the device.
     */
    void startAuthentication(FingerprintManager fingerprintManager, FingerprintManager.CryptoObject cryptoObject) {
        // The signal is created before the permission check. Because of this,
        // restartAuthentication gets past its null check even if this call returned without
        // listening.
        cancellationSignal = new CancellationSignal();
        if (!(ContextCompat.checkSelfPermission(context,
                Manifest.permission.USE_FINGERPRINT) ==
                PackageManager.PERMISSION_GRANTED)) {
            return;
        }
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    /**
     * Called when an unrecoverable error has been encountered and the operation is complete.
     * No further callbacks will be made on this object.
     */
    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        errString = "Fingerprint Authentication error.\n" + errString;
        Logger.log("ErrorCode " + errMsgId + " Error " + errString);
        // The cast holds because the concatenation above turned errString into a String.
        listener.onHelp(errMsgId, (String) errString);
    }

    /**
     * Called when a fingerprint is valid but not recognized.
     */
    @Override
    public void onAuthenticationFailed() {
        String errString = "Fingerprint not recognized. Please try again.";
        // Error code 0 marks a fingerprint that was read but not matched.
        Logger.log("ErrorCode " + 0 + " Error " + errString);
        listener.onError(0, errString);
    }

    /**
     * Called when a recoverable error has been encountered during authentication. The help
     * string is provided to give the user guidance for what went wrong, such as
     * "Sensor dirty, please clean it."
     */
    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        Logger.log("ErrorCode " + helpMsgId + " Error " + helpString);
        // String.valueOf accepts any CharSequence, so no cast is needed here.
        listener.onHelp(helpMsgId, String.valueOf(helpString));
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        listener.onAuthenticationSucceeded(result);
    }
}
