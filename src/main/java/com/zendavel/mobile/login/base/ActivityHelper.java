/*
 * Declares one method, initUI, which takes no arguments and returns nothing.
 */
package com.zendavel.mobile.login.base;

public interface ActivityHelper {
    void initUI();
}
