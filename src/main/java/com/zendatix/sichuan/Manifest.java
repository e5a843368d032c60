/*
 * Holds the custom permission name string declared under this app's package for push messages.
 */
package com.zendatix.sichuan;

public final class Manifest {
  public static final class permission {
    /** Permission for push */
    public static final String JPUSH_MESSAGE = "com.zendatix.sichuan.permission.JPUSH_MESSAGE";
  }
}
