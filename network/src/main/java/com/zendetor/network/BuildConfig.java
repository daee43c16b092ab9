package com.zendetor.network;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.zendetor.network";
  public static final String BUILD_TYPE = "release";
  public static final String PN_AUTH_SERVICE_VERSION = "0.14.5";
  public static final String PN_BUY_URL = "https://ramp.sdkvendor.example";
  public static final String PN_WEB_BASE_URL = "https://auth.sdkvendor.example";
  public static final String PN_WEB_WALLET_URL = "https://wallet.sdkvendor.example";
}
