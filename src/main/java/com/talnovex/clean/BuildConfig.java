package com.talnovex.clean;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.talnovex.CleanSpirit";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 7900;
  public static final String VERSION_NAME = "6.11.7900";
}
