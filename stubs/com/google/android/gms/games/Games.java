// Stand-in for Google Play services: the Play Games clients of a signed-in account.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games {

  public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
    return new PlayersClient(activity, account);
  }

  /**
   * Both arguments are ignored, unlike in Play services.
   */
  public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
    return new GamesClient();
  }
}
