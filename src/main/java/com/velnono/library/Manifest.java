/*
 * Holds one custom permission name as a compile-time string constant.
 */
package com.velnono.library;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.velnono.library.permission.JPUSH_MESSAGE";
  }
}
