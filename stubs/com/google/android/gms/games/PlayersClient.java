// Stand-in for Google Play services: gives the player of a signed-in account, which needs a network
// connection.
package com.google.android.gms.games;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

import java.io.IOException;

public class PlayersClient {

  private final Context context;
  private final GoogleSignInAccount account;

  PlayersClient(Context context, GoogleSignInAccount account) {
    this.context = context;
    this.account = account;
  }

  public Task<Player> getCurrentPlayer() {
    NetworkInfo network = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
    if (network == null || !network.isConnected()) {
      return new Task<>(null, new IOException("Network error: no connection"));
    }
    // Builds the player locally from the email, whereas Play services loads it from its servers.
    return new Task<>(new Player(account.getEmail()), null);
  }
}
