// Stand-in for Google Play services: the outcome of a call, with a message that says why it failed.
package com.google.android.gms.common.api;

public final class Status {

  private final String message;

  public Status(String message) {
    this.message = message;
  }

  public String getStatusMessage() {
    return message;
  }
}
