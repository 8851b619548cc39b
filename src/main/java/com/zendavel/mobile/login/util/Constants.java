package com.zendavel.mobile.login.util;

/**
 * Values the splash screen and the login module share while the app runs.
 */
public class Constants {
    /** 0 on the first launch, 1 afterwards (set by the splash screen). */
    public static int secondLaunch = 0;
    /** Whether the server login page has been shown before (stored as "serverlogin_page"). */
    public static boolean HAS_SERVERLOGIN_PAGE = false;
    public static int GRID_ROW_NUMBER_LANDSCAPE = 4;
    /**
     * This is copied once when the class loads, so a later change to GRID_ROW_NUMBER_LANDSCAPE
     * does not carry over.
     */
    public static int SPOTLIGHT_RECENTLY_GRID_ROW_NUMBER = GRID_ROW_NUMBER_LANDSCAPE;
}
