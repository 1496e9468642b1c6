/*
 * Logging switches tied to the build type, used as compile-time flags by logging code.
 */
package com.zalbevan.android.app.sportsnews;

/**
 * Logging switches; both follow BuildConfig.DEBUG, so a release build logs nothing.
 */
public final class Config {
  public static final boolean DEBUG = BuildConfig.DEBUG;
  public static final boolean INFO = BuildConfig.DEBUG;
}
