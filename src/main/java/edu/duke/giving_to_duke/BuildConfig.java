package edu.duke.giving_to_duke;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "edu.duke.giving_to_duke";
  public static final String BUILD_TYPE = "release";
  public static final String EC_KEY = "";
  public static final String PUBLIC_KEY = "";
  public static final String SERVER_URL = "http://localhost:8777/";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "1.0";
}
