// Stand-in for Google Play services: remembers the signed-in account, as the device does, in the app's
// shared preferences (a file of its own), so that it lasts across app restarts.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.Scope;

public final class GoogleSignIn {

  /** The client whose account-picker screen was started last. */
  static GoogleSignInClient picking;

  public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
    return new GoogleSignInClient(activity.getApplicationContext(), options);
  }

  public static GoogleSignInAccount getLastSignedInAccount(Context context) {
    SharedPreferences store = store(context);
    String name = store.getString("account", null);
    return name == null ? null : new GoogleSignInAccount(name, store.getStringSet("scopes", null));
  }

  public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
    if (account == null) {
      return false;
    }
    for (Scope scope : scopes) {
      if (!account.scopes.contains(scope.getScopeUri())) {
        return false;
      }
    }
    return true;
  }

  static SharedPreferences store(Context context) {
    return context.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
  }
}
