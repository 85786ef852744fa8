package com.branerix.android.commonui.core;

/**
 * Binding variable ids of this module, with the same numbers as in the other modules' BR.
 */
public class BR {
  public static final int _all = 0;

  public static final int appNameColor = 2;

  public static final int applicationName = 3;
}
