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
  public static final String EMERGENCY_FEED_URL = "https://alerts.university.example/category/latestnews/feed.xml";
  public static final String GQL_AUTH_URL = "https://graphql-auth.api.university.example/auth";
  public static final String GQL_BASE_URL = "https://graphql.api.university.example/api";
  public static final String GQL_WEBSOCKET_ENDPOINT = "wss://graphql.api.university.example/socket/websocket?vsn=2.0.0";
  public static final String MOBILE_AUTHORIZER_URL = "https://mobile-authorizer.university.example/mobileapp/android/login";
  public static final String MOBILE_AUTH_TOKEN_URL = "https://mobile-authorizer.university.example/mobileapp/android/token?";
  public static final String MY_DUKE_BASE_URL = "https://portal.university.example/";
  public static final String OPENTRIPPLANNER_BASE_URL = "https://otp.api.university.example";
  public static final String REFRESH_URL = "https://mobile-authorizer.api.university.example/mobileapp/android/refresh";
  public static final String REVOKE_URL = "https://mobile-authorizer.api.university.example/mobileapp/android/revoke";
}
