// Stand-in for Google Play services: a player, whose id is computed from the account's name, the same
// account always giving the same id.
package com.google.android.gms.games;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Player {

  private final String playerId;

  Player(String accountName) {
    long bits = UUID.nameUUIDFromBytes(accountName.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits();
    playerId = "g" + Long.toUnsignedString(bits);
  }

  public String getPlayerId() {
    return playerId;
  }
}
