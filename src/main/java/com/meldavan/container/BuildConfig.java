package com.meldavan.container;

/**
 * 自动生成的
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tiesp.container";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tiesp";
  public static final int VERSION_CODE = 538;
  public static final String VERSION_NAME = "5.3.8.202504121419";
}
