package lib3c.widgets;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "lib3c.widgets";
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "singleOthers";
  public static final boolean SINGLE = true;
  public static final boolean isMTW = false;
  public static final boolean isTB = false;
  public static final boolean isBM = false;
  public static final boolean isOTHER = true;
  // Fields from product flavor: single
  public static final String FLAVOR_process = "single";
  // Fields from product flavor: others
  public static final String FLAVOR_app = "others";
}
