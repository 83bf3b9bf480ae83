/*
 * Builder whose a method throws NoSuchMethodError on every call, before reading any argument, so
 * no client can be built through it. SignInApi pairs it with the internal API name.
 */
package app.signin2;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.a_2;
import com.google.android.gms.common.api.d_2;
import com.google.android.gms.common.api.e_2;
import com.google.android.gms.common.internal.c_2;

final class UnsupportedClientBuilder extends a_2.a_3 {
  @Override
  public final a_2.f_2 a(Context context, Looper looper, c_2 settings, Object optionsObj, d_2 connectedListener, e_2 connectionFailedListener)
  {
    throw new NoSuchMethodError();
  }
}
