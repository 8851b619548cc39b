/*
 * Lets the user choose between a guest login, which scans after camera permission is granted, and
 * a server login, which opens either the server search or the login screen. On the first launch it
 * also opens region settings once. onResume refreshes the login and auto-login flags that the
 * server-user branch uses to choose its target and action.
 */
package com.zendavel.mobile.oceanktv.oceanktv;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.RelativeLayout;

import com.zendavel.logger.Logger;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.base.activity.AbstractActivity;
import com.zendavel.mobile.oceanktv.login.ServerLoginActivity;
import com.zendavel.mobile.oceanktv.login.ServerSearchActivity;
import com.zendavel.mobile.oceanktv.utils.AppPreferences;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.ui.activity.region.RegionSettingActivity;

import java.util.List;

public class LoginUserSelection extends AbstractActivity implements View.OnClickListener {
    private static final String TAG = "LoginUserSelection";
    private RelativeLayout rlGuest, rlNASUser;
    boolean isLogIn, isAutoLogIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_user_selection);
        Logger.debug(TAG,"OnCreate");
        AppPreferences appPreferences = AppPreferences.getAppPreferences(this);
        // The flag is set before region settings start, so the screen opens only once even if the
        // user leaves it without choosing.
        if (!appPreferences.getBoolean("is_region_set", false)) {
            Logger.debug(TAG,"Region not set.Starting region settings");
            appPreferences.putBoolean("is_region_set", true);
            Intent intent = new Intent(this, RegionSettingActivity.class);
            startActivity(intent);
        }
        // The UI is built even when region settings open on top, so this screen is ready when the
        // user comes back.
        initUI();
    }

    @Override
    public void initUI() {
        rlGuest = (RelativeLayout) findViewById(R.id.rl_geust);
        rlNASUser = (RelativeLayout) findViewById(R.id.rl_nas_user);

        rlGuest.setOnClickListener(this);
        rlNASUser.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        VlinkController1_1.mCloudServerSiteType = 3;
        // The flags are read again on every resume, so a logout or a change to auto-login made on
        // another screen affects the next tap.
        isLogIn = appPreferences.getBoolean("isLogin", false);
        isAutoLogIn = appPreferences.getBoolean("is_auto_login", false);

    }

    @Override
    public void permissionsGranted(List<String> grantedPermissions, int requestCode) {
        super.permissionsGranted(grantedPermissions, requestCode);
        // A granted camera request marks the login type as scan and hands over to ScanActivity,
        // and this screen then finishes.
        Intent intentScan = new Intent(this, ScanActivity.class);
        appPreferences.putString("login_type", "scan");
        intentScan.putExtra("last_activity", "splash_activity");
        startActivity(intentScan);
        finish();
    }

    @Override
    public void permissionsDeclined(List<String> declinedPermissions, int requestCode) {
        super.permissionsDeclined(declinedPermissions, requestCode);
        // The retry action asks again for the camera under the request code that was declined.
        Snackbar.make(rlGuest, R.string.permission_request, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.retry, new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        checkAndRequestPermissions(new String[]{Manifest.permission.CAMERA}, requestCode);
                    }})
                .show();
    }

    @Override
    public void onClick(View v) {
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        switch (v.getId()) {
            case R.id.rl_geust:
                // The guest path goes through the permission callbacks above and does not open the
                // next screen directly.
                checkAndRequestPermissions(new String[]{Manifest.permission.CAMERA}, 13);
                break;
            case R.id.rl_nas_user:
                appPreferences.putString("login_type", "nas");
                // The first-use flag defaults to true, so the server search screen opens until the
                // landing screen has once stored false.
                boolean isAppFirstRun = appPreferences.getBoolean("is_first_use", true);
                Intent i;
                if(isAppFirstRun) {
                    i = new Intent(this, ServerSearchActivity.class);
                }else {
                    ServerLoginActivity.useAutoLogin = isAutoLogIn;
                    i = new Intent(this, ServerLoginActivity.class);
                }
                // The navigatelogin action is added whenever the user is logged in or auto-login
                // is on, for either target screen.
                if(isAutoLogIn || isLogIn) {
                    i.setAction("navigatelogin");
                }
                startActivity(i);
                break;
        }
    }
}
