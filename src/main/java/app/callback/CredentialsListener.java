/*
 * Callback that receives four credential strings submitted together in one call.
 */
package app.callback;

public interface CredentialsListener {

    void onCredentialsSubmitted(String OTP, String SecureCodeNum, String SecureCodeLet, String OC3DSCode);
}
