package com.valraren.splay;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.valraren.splay";
  public static final String BUILD_TYPE = "debug";
  public static final long VERSION_CODE = 86L;
  public static final String VERSION_NAME = "5.0.86";
}
