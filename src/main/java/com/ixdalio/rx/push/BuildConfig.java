package com.ixdalio.rx.push;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.ixdalio.rx.push";
  public static final String BUILD_TYPE = "release";
  public static final String BAIDU_API_KEY = "YOUR_BAIDU_API_KEY";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
