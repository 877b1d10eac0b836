/*
 * Static settings for crash reporting: sender credentials, recipient, log folder and file names,
 * and app and device details that start as placeholders.
 */
package com.fenvario.mobile.utility;

import java.io.File;

public class Globals {

    // Configuration section for crash reports
    final static String EMAIL_FROM = "test@gmail.com";
    final static String EMAIL_FROM_PASSWORD = "<EMAIL_PASSWORD>";

    /**
     * The non-final fields can be overwritten at run time, and FOLDER_MAIN_DIR stays null until
     * assigned.
     */
    public static boolean DEBUG = true;
    public static String FOLDER_NAME = "CrashLog";
    public static String EMAIL_TO = "crashlog@mail.example";
    public static File FOLDER_MAIN_DIR = null;
    protected static String FILES_NAME = "Crash";
    protected static String FILES_PATH = "data/data/com.fenvario.mobile";
    public static String APP_VERSION = "1.0";
    protected static String APP_NAME = "AppName";
    protected static String APP_PACKAGE = "com.fenvario.mobile";
    protected static String PHONE_MODEL = "unknown";
    protected static String ANDROID_VERSION = "unknown";
}
