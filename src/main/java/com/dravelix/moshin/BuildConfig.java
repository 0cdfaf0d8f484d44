package com.dravelix.moshin;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.dravelix.moshin";
    public static final String BUILD_TYPE = "release";
    public static final String COUNTRY_ID = "0";
    public static final String CURRENCY_LONG = "сомони";
    public static final String CURRENCY_SHORT = "смн";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "tj";
    public static final String LANGUAGE = "ru";
    public static final int VERSION_CODE = 70;
    public static final String VERSION_NAME = "2.4.19";
}
