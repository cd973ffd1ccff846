// Stand-in for Google Play services: reads the answer of the account-picker screen, which is not rebuilt;
// whoever plays that screen answers with the chosen account's name, or cancels.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

  public GoogleSignInResult getSignInResultFromIntent(Intent data) {
    if (data == null) {
      return new GoogleSignInResult(null, new Status("Sign-in canceled: no result"));
    }
    String name = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
    if (name == null) {
      return new GoogleSignInResult(null, new Status("Sign-in failed: no account chosen"));
    }
    return new GoogleSignInResult(GoogleSignIn.picking.remember(name), new Status(null));
  }
}
