package co.belvirex.app.order;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "co.belvirex.app.id_53eYsDVuzC";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "installed";
}
