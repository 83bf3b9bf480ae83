/*
 * Holds two client builders and their keys. When the class loads, it constructs a_2 objects that
 * pair the "SignIn.API" and "SignIn.INTERNAL_API" names with them, and none of the objects made in
 * the static block is kept.
 */
package app.signin2;

import app.signin.SignInClient;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.a_2;

public final class SignInApi
{
  public static final a_2.a_3<SignInClient, SignInOptions> clientBuilder = new SignInClientBuilder();

  /**
   * Its a method always throws NoSuchMethodError.
   */
  private static final a_2.a_3<SignInClient, Object> internalClientBuilder = new UnsupportedClientBuilder();
  private static final a_2.g_2<SignInClient> clientKey = new a_2.g_2();

  private static final a_2.g_2<SignInClient> internalClientKey = new a_2.g_2();

  static {
    new Scope("profile");
    new Scope("email");
    new a_2("SignIn.API", clientBuilder, clientKey);
    new a_2("SignIn.INTERNAL_API", internalClientBuilder, internalClientKey);
  }
}
