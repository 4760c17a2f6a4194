/*
 * Defines string constants for custom permission names, nested in a permission class so code
 * refers to them as Manifest.permission fields instead of repeating the literals.
 */
package com.landavio;

public final class Manifest {

  public static final class permission {

    public static final String MIPUSH_RECEIVE = "com.webu.GPai.permission.MIPUSH_RECEIVE";

    public static final String PROCESS_PUSH_MSG = "com.webu.GPai.permission.PROCESS_PUSH_MSG";

    public static final String PUSH_PROVIDER = "com.webu.GPai.permission.PUSH_PROVIDER";

    public static final String PUSH_WRITE_PROVIDER = "com.webu.GPai.permission.PUSH_WRITE_PROVIDER";
    public static final String XGPUSH_RECEIVE = "com.webu.GPai.permission.XGPUSH_RECEIVE";
  }
}
