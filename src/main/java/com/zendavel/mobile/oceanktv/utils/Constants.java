package com.zendavel.mobile.oceanktv.utils;

public class Constants {
    /** HTTP status of a successful request. */
    public static final int STATUS_CODE = 200;
}
