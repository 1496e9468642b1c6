/*
 * Holds the C2D_MESSAGE permission name, scoped to this application's package.
 */
package com.zalbevan.android.app.sportsnews;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.zalbevan.android.app.nba.clippersnews.permission.C2D_MESSAGE";
  }
}
