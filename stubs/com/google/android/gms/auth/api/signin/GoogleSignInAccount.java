// Stand-in for Google Play services: a signed-in account and the scopes it was granted.
package com.google.android.gms.auth.api.signin;

import java.util.Set;

public class GoogleSignInAccount {

  private final String email;
  final Set<String> scopes;

  GoogleSignInAccount(String email, Set<String> scopes) {
    this.email = email;
    this.scopes = scopes;
  }

  public String getEmail() {
    return email;
  }
}
