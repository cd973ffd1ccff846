// Stand-in for Google Play services: keeps the view that Play Games popups are shown over.
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {

  private View viewForPopups;

  public void setViewForPopups(View view) {
    viewForPopups = view;
  }
}
