package com.zalbevan.android.app.sportsnews;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalbevan.android.app.nba.clippersnews";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "nbaClippers";
  public static final int VERSION_CODE = 27;
  public static final String VERSION_NAME = "4.1.0";
}
