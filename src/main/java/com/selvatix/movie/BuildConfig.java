package com.selvatix.movie;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.example.totke";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 4;
    public static final String VERSION_NAME = "1.0.2";
}
