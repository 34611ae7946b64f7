package com.zennotec.socialstatus.downloader;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zennotec.socialstatus.downloader";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.9.0";
  public static final int VERSION_CODE = 9;
}
