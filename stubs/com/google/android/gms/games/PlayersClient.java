// Stand-in for Google Play services: gives the player of a signed-in account.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class PlayersClient {

  private final GoogleSignInAccount account;

  PlayersClient(GoogleSignInAccount account) {
    this.account = account;
  }

  public Task<Player> getCurrentPlayer() {
    return new Task<>(new Player(account.getEmail()), null);
  }
}
