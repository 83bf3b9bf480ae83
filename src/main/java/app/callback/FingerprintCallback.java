/*
 * Callback receiving fingerprint authentication success, or error and help messages paired with
 * their codes.
 */
package app.callback;

import android.hardware.fingerprint.FingerprintManager;

public interface FingerprintCallback {
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result);
    public void onError(int errorCode, String msg);
    public void onHelp(int helpMsgId, String msg);
}
