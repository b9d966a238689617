/*
 * Holds the name of the app's push-message permission as a constant.
 */
package com.elverix.qushan;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.elverix.qushan.permission.JPUSH_MESSAGE";
  }
}
