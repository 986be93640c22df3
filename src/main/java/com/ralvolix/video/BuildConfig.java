package com.ralvolix.video;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.ralvolix.video";
    public static final String BUILD_TYPE = "debug";
    public static final int VERSION_CODE = 135;
    public static final String VERSION_NAME = "1.0.134";
}
