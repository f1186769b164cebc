package com.ds365.order;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.ds365.order";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "mian";
    public static final int VERSION_CODE = 44;
    public static final String VERSION_NAME = "2.9.5.1001";
}
