package com.garbelix.app;

public final class BuildConfig {
  public final static boolean DEBUG = Boolean.parseBoolean("true");
  public final static String PACKAGE_NAME = "com.garbelix.app";
  public final static String BUILD_TYPE = "debug";
  public final static String FLAVOR = "";
  public final static int VERSION_CODE = 7;
  public final static String VERSION_NAME = "1.3.1";
}
