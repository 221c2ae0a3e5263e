package com.zalvavik.whitelabel;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalvavik.performanceacademy";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "performanceacademy";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.00.1";
  public static final boolean HIDE_IRRITATING_EXCEPTIONS = true;
  public static final boolean USER_FRIENDLY = true;
}
