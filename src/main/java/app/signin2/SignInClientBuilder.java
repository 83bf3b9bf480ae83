/*
 * Creates a SignInClient from the context, looper, settings and listeners it is given, using
 * SignInOptions.DEFAULT_OPTIONS when no options are passed.
 */
package app.signin2;

import android.content.Context;
import android.os.Looper;

import app.signin.SignInClient;

import com.google.android.gms.common.api.a_2;
import com.google.android.gms.common.api.d_2;
import com.google.android.gms.common.api.e_2;
import com.google.android.gms.common.internal.c_2;

final class SignInClientBuilder extends a_2.a_3 {
  @Override
  public final a_2.f_2 a(Context context, Looper looper, c_2 settings, Object optionsObj, d_2 connectedListener, e_2 connectionFailedListener)
  {
    // Any non-null value that is not a SignInOptions makes this cast throw ClassCastException.
    SignInOptions genericSignInOptions = (SignInOptions)optionsObj;
    SignInOptions options = genericSignInOptions;

    if (genericSignInOptions == null) {
      options = SignInOptions.DEFAULT_OPTIONS;
    }

    return new SignInClient(context, looper, true, settings, 
      options, connectedListener, 
      connectionFailedListener);
  }
}
