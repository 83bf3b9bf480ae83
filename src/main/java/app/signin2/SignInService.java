/*
 * Client type from a_2.f_2 that also accepts a SignInCallback for results and can be disconnected.
 */
package app.signin2;

import app.signin.SignInCallback;

import com.google.android.gms.common.api.a_2;

public abstract interface SignInService
  extends a_2.f_2
{
  public abstract void setResultCallback(SignInCallback callback);

  public abstract void disconnect();
}
