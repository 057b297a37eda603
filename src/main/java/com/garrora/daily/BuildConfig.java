package com.garrora.daily;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.garrora.daily";
    public static final String BUILD_TYPE = "debug";
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String DEBUG_VERSION = "02-20 17:49#139#";
    public static final String FLAVOR = "dev";
    public static final int VERSION_CODE = 3;
    public static final String VERSION_NAME = "1.0.1_dev";
}
