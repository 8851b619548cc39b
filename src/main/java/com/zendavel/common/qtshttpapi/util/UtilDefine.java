/*
 * Holds the Android package names of the sibling apps as string constants. Code that needs to
 * refer to one of those apps by package name can then use a single shared value.
 */
package com.zendavel.common.qtshttpapi.util;

public class UtilDefine {

    public static final String APP_PACKAGE_NAME_QMUSIC      = "com.zendavel.qmusic";
    public static final String APP_PACKAGE_NAME_QFILE       = "com.zendavel.qfile";
    public static final String APP_PACKAGE_NAME_QREMOTE     = "com.zendavel.qremote";
    public static final String APP_PACKAGE_NAME_QVIDEO      = "com.zendavel.qvideo";
    public static final String APP_PACKAGE_NAME_QPHOTO      = "com.zendavel.qphoto";
    public static final String APP_PACKAGE_NAME_QPHOTOHD    = "com.zendavel.qphotohd";
    public static final String APP_PACKAGE_NAME_QMANAGER    = "com.zendavel.qmanager";
}
