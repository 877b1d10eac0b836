package com.fenvario.mobile;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fenvario.mobile";
  public static final String BUILD_TYPE = "prod";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "14.0.0";
  public static final String Org_Group = "ACA";
  public static final String Org_Prefix = "ACA";
  public static final String SERVER_URL = "https://service.example/Service.svc";
}
