package edu.duke.dukemobile3;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.blackboard.android.central.duke";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1487624255;
  public static final String VERSION_NAME = "7.4.4";
  // Fields from build type: release
  public static final String EMERGENCY_FEED_URL = "http://localhost:8777/category/latestnews/feed.xml";
  public static final String GQL_AUTH_URL = "http://localhost:8777/auth";
  public static final String GQL_BASE_URL = "http://localhost:8777/api";
  public static final String GQL_WEBSOCKET_ENDPOINT = "ws://localhost:8777/socket/websocket?vsn=2.0.0";
  public static final String MOBILE_AUTHORIZER_URL = "http://localhost:8777/mobileapp/android/login";
  public static final String MOBILE_AUTH_TOKEN_URL = "http://localhost:8777/mobileapp/android/token?";
  public static final String MY_DUKE_BASE_URL = "https://portal.university.example/";
  public static final String OPENTRIPPLANNER_BASE_URL = "http://localhost:8777";
  public static final String REFRESH_URL = "http://localhost:8777/mobileapp/android/refresh";
  public static final String REVOKE_URL = "http://localhost:8777/mobileapp/android/revoke";
}
