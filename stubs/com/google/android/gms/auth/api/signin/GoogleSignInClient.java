// Stand-in for Google Play services: signs in with the remembered account, or through the account-picker
// screen, and signs out.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;

import java.util.HashSet;
import java.util.Set;

public class GoogleSignInClient {

  private final Context context;
  private final GoogleSignInOptions options;

  GoogleSignInClient(Context context, GoogleSignInOptions options) {
    this.context = context;
    this.options = options;
  }

  public Task<GoogleSignInAccount> silentSignIn() {
    GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
    // Fails with an IllegalStateException when no account is stored, unlike Play services, whose
    // task fails with an ApiException.
    return new Task<>(account, account == null ? new IllegalStateException("Sign-in required") : null);
  }

  public Intent getSignInIntent() {
    GoogleSignIn.picking = this;
    return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
  }

  public Task<Void> signOut() {
    GoogleSignIn.store(context).edit().clear().commit();
    return new Task<>(null, null);
  }

  GoogleSignInAccount remember(String name) {
    Set<String> scopes = new HashSet<>();
    for (Scope scope : options.getScopeArray()) {
      scopes.add(scope.getScopeUri());
    }
    GoogleSignIn.store(context).edit().putString("account", name).putStringSet("scopes", scopes).commit();
    return new GoogleSignInAccount(name, scopes);
  }
}
