// Stand-in for Google Play services: an OAuth scope, named by its URI.
package com.google.android.gms.common.api;

public final class Scope {

  private final String uri;

  public Scope(String uri) {
    this.uri = uri;
  }

  public String getScopeUri() {
    return uri;
  }
}
