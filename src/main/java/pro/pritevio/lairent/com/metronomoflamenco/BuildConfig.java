package pro.pritevio.lairent.com.metronomoflamenco;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.lairent.pritevio";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "demoVersion";
  public static final int VERSION_CODE = 701;
  public static final String VERSION_NAME = "F-701";
}
