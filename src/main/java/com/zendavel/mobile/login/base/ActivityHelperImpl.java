/*
 * Keeps the Context passed to its package-private constructor; its initUI does nothing.
 */
package com.zendavel.mobile.login.base;

import android.content.Context;

public class ActivityHelperImpl implements ActivityHelper {
    Context mActivity;

    ActivityHelperImpl(Context activity) {
        this.mActivity = activity;
    }

    @Override
    public void initUI() {
    }
}
