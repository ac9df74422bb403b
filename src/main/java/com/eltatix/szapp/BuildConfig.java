package com.eltatix.szapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final String APPLICATION_ID = "com.eltatix.szapp";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "tenxun";
    public static final int VERSION_CODE = 15;
    public static final String VERSION_NAME = "2.4.0";
    public static final boolean LOG_DEBUG = true;
}
