package com.mibetro;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mibetro";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "wan_dou_jia";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
