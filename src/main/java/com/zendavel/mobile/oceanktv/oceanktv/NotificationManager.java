package com.zendavel.mobile.oceanktv.oceanktv;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.zendavel.logger.Logger;
import com.zendavel.mobile.oceanktv.login.ServerLoginActivity;
import com.zendavel.mobile.oceanktv.utils.AppPreferences;

/**
 * Entry point from a notification. It sends the record action to MainActivity when logged in, or
 * to ServerLogin otherwise, and closes itself at once.
 */
public class NotificationManager extends AppCompatActivity {
    private final String TAG = NotificationManager.class.getCanonicalName();
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isLoggedIn = AppPreferences.getAppPreferences(this).getBoolean("isLogin",false);
        Logger.debug(TAG,"Application Logged in : "+isLoggedIn);
        Intent intent;
        if(isLoggedIn) {
            intent = new Intent().setClassName(this, "com.zendavel.mobile.oceanktv.oceanktv.activity.MainActivity");
        } else {
            intent = new Intent(this, ServerLoginActivity.class);
        }
        intent.setAction("qnap_mobile_oceanktv_action_record");
        startActivity(intent);
        finish();
    }
}
