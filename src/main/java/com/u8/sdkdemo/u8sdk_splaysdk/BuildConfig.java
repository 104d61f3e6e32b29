package com.u8.sdkdemo.u8sdk_splaysdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.u8.sdkdemo.u8sdk_splaysdk";
  public static final String BUILD_TYPE = "debug";
}
