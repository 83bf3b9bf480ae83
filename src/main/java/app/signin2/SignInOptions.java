/*
 * Holds sign-in settings behind read-only getters. The private constructor ignores its arguments
 * and sets every field to false or null, and DEFAULT_OPTIONS is the only instance ever made. Every
 * getter therefore returns false or null.
 */
package app.signin2;

import com.google.android.gms.common.api.a_2;

public final class SignInOptions
  implements a_2.d_2
{
  /**
   * Returns a boxed Long, so callers must handle null, which every instance here holds.
   */
  public final Long getExpirationTime()
  {
    return this.expirationTime;
  }

  public final String getAccountName()
  {
    return this.accountName;
  }

  public final Long getIssuedTime()
  {
    return this.issuedTime;
  }

  public final String getServerClientId()
  {
    return this.serverClientId;
  }

  public final boolean isForceCodeForRefreshToken()
  {
    return this.forceCodeForRefreshToken;
  }

  public final boolean isServerAuthRequested()
  {
    return this.serverAuthRequested;
  }

  public final boolean isIdTokenRequested()
  {
    return this.idTokenRequested;
  }

  public final boolean isHostedDomainRequired()
  {
    return this.hostedDomainRequired;
  }

  // The arguments are ignored; every instance holds the default values.
  private SignInOptions(boolean serverAuth, boolean forceCodeForRefreshTokens, String serverClientId, boolean idTokenRequested, String hostedDomain, boolean accountNameExplicitlyProvided, Long issuedTimeMillis, Long expirationTimeMillis) { this.idTokenRequested = false;
    this.serverAuthRequested = false;
    this.serverClientId = null;
    this.forceCodeForRefreshToken = false;
    this.hostedDomainRequired = false;
    this.accountName = null;
    this.issuedTime = null;
    this.expirationTime = null; }

  /**
   * Built in the static block below; SignInClientBuilder uses it when no options are given.
   */
  public static final SignInOptions DEFAULT_OPTIONS;
  private final boolean forceCodeForRefreshToken;
  private final boolean hostedDomainRequired;
  private final Long expirationTime;
  private final Long issuedTime;
  private final boolean idTokenRequested;
  private final String serverClientId;
  private final String accountName;
  private final boolean serverAuthRequested;

  static {
    // This Builder has no members, and the instance is discarded.
    new Builder();
    DEFAULT_OPTIONS = new SignInOptions(false, false, null, false, null, false, null, null);
  }

  public static final class Builder {}
}
