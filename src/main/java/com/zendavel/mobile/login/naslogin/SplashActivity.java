/*
 * Splash screen that fills static configuration from preferences, starts ServerController.init on
 * a background thread and picks the next screen. onCreate reads an optional server from the launch
 * intent and closes a duplicate launcher start when this activity is not the task root. It then
 * turns off debug log and toast and runs initSystemConfig, which must come before the auto-login
 * decision. The getNextPageIntent override passes the server on and opens ServerLoginActivity with
 * action navigatelogin, or TutorialActivity on the first app launch.
 */
package com.zendavel.mobile.login.naslogin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.zendavel.mobile.login.R;
import com.zendavel.mobile.login.common.CommonResource;
import com.zendavel.mobile.login.common.ServerControlManager;
import com.zendavel.mobile.login.common.SystemConfig;
import com.zendavel.common.qtshttpapi.loginmanager.FileController;
import com.zendavel.mobile.login.util.Constants;
import com.lanmetro.base.ui.activity.splash.QBU_Splash;
import com.zendavel.common.qtshttpapi.loginmanager.ServerController;
import com.lanmetro.cerificate.CertificateHelper;
import com.zendavel.common.boxremotesercer.BoxServerHelper;
import com.zendavel.common.qtshttpapi.loginmanager.Server;
import com.zendavel.common.qtshttpapi.util.CommandHelper;
import com.zendavel.common.qtshttpapi.util.NetworkCheck;
import com.zendavel.common.debug.DebugLog;
import com.zendavel.common.debug.DebugToast;
import com.zendavel.mobile.oceanktv.login.ServerLoginActivity;

import java.util.Locale;

public class SplashActivity extends QBU_Splash {
    /**
     * Taken from the "server" extra, so it stays null when the launch intent has none; it is
     * forwarded unchanged to the next page.
     */
    protected Server SelServer = null;
    private SharedPreferences mPreferences;
    private ServerController mServerController;
    private String preLanguage = null;

    /**
     * Both orientations use the same drawable.
     */
    @Override
    protected int getIDimgLandscapeSplash() {
        return R.drawable.background_activated;
    }

    @Override
    protected int getIDimgProtraitSplash() {
        return R.drawable.background_activated;
    }

    @Override
    protected Intent getNextPageIntent() {
        Intent intent = new Intent();
        intent.putExtra("server", SelServer);
        // On the first launch secondLaunch becomes 0 and the tutorial opens; on any other launch
        // it becomes 1 and login opens.
        Constants.secondLaunch = TutorialActivity.isFirstLaunchApp(this) ? 0 : 1;
        if (Constants.secondLaunch == 1) {
            intent.setAction("navigatelogin");
            intent.setClass(this, ServerLoginActivity.class);
        } else {
            intent.setClass(this, TutorialActivity.class);
        }

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            SelServer = intent.getParcelableExtra("server");
        }

        // Finish a launcher-started duplicate when the task already exists
        if (!isTaskRoot()) {
            intent = getIntent();
            String intentAction = intent.getAction();
            // Only a launcher MAIN start is closed; any other intent reaching a non-root instance
            // carries on normally.
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && intentAction != null
                    && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        DebugLog.setEnable(getApplicationContext(), false);
        DebugToast.setEnable(false);

        // The controller is obtained here and initialised on a background thread.
        mServerController = ServerControlManager.getInstance(SplashActivity.this);
        // A final local copy so the anonymous runnable can use the controller.
        final ServerController serverController = mServerController;
        new Thread(new Runnable() {
            @Override
            public void run() {
                serverController.init();
                // The status is known only after init(), so status 2 is checked here as well.
                if (serverController.getStatus() == 2) {
                    ServerLoginActivity.useAutoLogin = false;
                }
            }
        }).start();

        // Must run before the check below, because it loads SystemConfig.AUTO_LOGIN from
        // preferences.
        initSystemConfig();

        if (SystemConfig.AUTO_LOGIN) {
            ServerLoginActivity.useAutoLogin = true;
        } else {
            ServerLoginActivity.useAutoLogin = false;
        }

        // The status check runs both here and on the init thread. If init finished first, this
        // line overrides the preference; if init finishes later, the thread clears the flag
        // itself.
        if(mServerController!=null){
            if(mServerController.getStatus()==2){
                ServerLoginActivity.useAutoLogin = false;
            }
        }

        // enable toast only on debug mode.
        if(( getApplicationInfo().flags &  ApplicationInfo.FLAG_DEBUGGABLE)!=0){
            SystemConfig.ENABLE_DEBUG_TOAST = getSharedPreferences("qvideo_preferences", MODE_PRIVATE).getInt("debug_toast", 0);
        }else{
            SystemConfig.ENABLE_DEBUG_TOAST = 0;
        }

    }

    private void initSystemConfig() {
        mPreferences = getSharedPreferences("qvideo_preferences", MODE_PRIVATE);

        DebugLog.log("[QNAP]---Constants.GRID_ROW_NUMBER_LANDSCAPE:" + Constants.GRID_ROW_NUMBER_LANDSCAPE);
        Constants.SPOTLIGHT_RECENTLY_GRID_ROW_NUMBER = Constants.GRID_ROW_NUMBER_LANDSCAPE;

        // Called only for its log line; the returned density is discarded.
        getScreenDpi();
        // The resolution is stored as a string with default "0". A stored value that is not a
        // whole number makes Integer.valueOf throw NumberFormatException, and nothing here catches
        // it.
        int resolution = Integer.valueOf(mPreferences.getString("video_resolution", "0"));
        SystemConfig.VIDEO_PLAYBACK_RESOLUTION_VALUE = SystemConfig.getVideoPlaybackResolutionString(resolution);
        DebugLog.log("[QNAP]---SystemConfig.VIDEO_PLAYBACK_RESOLUTION_VALUE: " + SystemConfig.VIDEO_PLAYBACK_RESOLUTION_VALUE);

        SystemConfig.ENABLE_HARDWARE_ACCELERATED = mPreferences.getBoolean("enable_iomx", false);
        // Auto login comes from a separate preferences helper and defaults to false.
        SystemConfig.AUTO_LOGIN = com.zendavel.mobile.oceanktv.utils.AppPreferences.getAppPreferences(this).getBoolean("is_auto_login", false);
        com.zendavel.mobile.oceanktv.utils.CommonUtils.getInfo(this);
        FileController.mkdir("SplashActivity");
        FileController.mkdir("SplashActivity/localfolder");
        DebugLog.log("[QNAP]---createTMP" + FileController.createTempDirectory());
        SystemConfig.IS_EXTERNAL_STORAGE_WRITEABLE = FileController.checkExternalStorageMount();//Check file permission

        Locale languageNow = getResources().getConfiguration().locale;
        preLanguage = languageNow.toString();
        NetworkCheck.networkIsAvailable(this);
        DebugLog.log("[QNAP]---Fri-OnCreate" + preLanguage);
        // This flag decides whether checkServerLoginPage on the search screens opens ServerLogin
        // or does a normal back.
        Constants.HAS_SERVERLOGIN_PAGE = mPreferences.getBoolean("serverlogin_page", false);
        DebugLog.log("[QNAP]---HAS_SERVERLOGIN_PAGE:" + Constants.HAS_SERVERLOGIN_PAGE);
        SystemConfig.appUserAgentName = CommandHelper.getAPPUserAgentName(this);

        // On a TAS device, the download folder size and auto login are reset and wifi_only is
        // forced to false.
        if(BoxServerHelper.isTASDevice()){
            CommonResource.resetTASDownloadFolderSize(this);
            CommonResource.resetTASAutoLogin(this);

            SharedPreferences preferences = getSharedPreferences("qvideo_preferences", MODE_PRIVATE);
            preferences.edit().putBoolean("wifi_only",false).commit();

        }


        // The context is set before certificates are loaded from the database.
        CertificateHelper.setContext(getApplicationContext());
        CertificateHelper.loadCertificateFromDB(this);
    }

    //Check and log screen dpi info
    private float getScreenDpi() {
        float density = getResources().getDisplayMetrics().density;
        DebugLog.log("[QNAP]---getScreenDpi density:" + density);
        return density;
    }

    //Check and log screen density info
    private int getScreenDensity() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenDensity = metrics.densityDpi;
        DebugLog.log("[QNAP]---getScreenDensity screenDensity:" + screenDensity);
        return screenDensity;
    }
}
