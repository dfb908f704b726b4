package de.i42.notfallapp2;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "de.mdm.hilferufbusiness";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "notfallappLive";
  public static final int VERSION_CODE = 30;
  public static final String VERSION_NAME = "2.3.15-hilferuf-business-live";
  public static final String FLAVOR_brand = "notfallapp";
  public static final String FLAVOR_environment = "live";
  public static final String APP_NAME = "Hilferuf Business";
}
