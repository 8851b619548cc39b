/*
 * Shows the landing menu after a successful login, chooses one of two layouts by the stored login
 * type, and sends the user on to the tutorial, about page, an external web page, the karaoke room
 * or stand-alone mode. Taps on the menu items go through onClick; the two mode entries first ask
 * for runtime permissions, and permissionsGranted turns the request code into the MainActivity
 * action. Each time the UI is built, the logged-in address is added to a JSON list of known
 * servers kept in preferences. Logging out, through the logout button, a double back press or the
 * version dialog, clears the login flag and returns to the matching login screen.
 */
package com.zendavel.mobile.oceanktv.oceanktv;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zendavel.logger.Logger;
import com.zendavel.mobile.login.common.CommonResource;
import com.zendavel.mobile.login.about.AboutActivity;
import com.zendavel.mobile.login.naslogin.TutorialActivity;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.base.activity.AbstractActivity;
import com.zendavel.mobile.oceanktv.login.ServerLoginActivity;
import com.zendavel.mobile.oceanktv.models.NASModel;
import com.zendavel.mobile.oceanktv.oceanktv.activity.MainActivity;
import com.zendavel.mobile.oceanktv.utils.AlertMessage;
import com.zendavel.mobile.oceanktv.utils.AppPreferences;
import com.zendavel.mobile.oceanktv.utils.CommonUtils;
import com.zendavel.mobile.oceanktv.utils.Version;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LandingActivity extends AbstractActivity implements View.OnClickListener {
    private final String TAG = getClass().getName();
    private ImageView imgIntroduce, imgStartSinging, imgQNAPMarket, imgAbout;
    private ImageButton ibtnLogout;
    private Bundle bundle;
    private String nasName, loggedIP;
    private LinearLayout llStandAlone;
    /**
     * Stays true for two seconds after the first back press; during that window a second press
     * logs out.
     */
    private boolean doubleBackToExitPressedOnce;
    private Handler mHandler;
    /**
     * Blocks repeated taps on the menu items from starting several screens; it is set on the first
     * tap and cleared again in onResume.
     */
    boolean isClicked = false;
    /**
     * Posted with a delay by onBackPressed so that the double-back window closes by itself.
     */
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            doubleBackToExitPressedOnce = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These flags are written before anything else, so later screens see the app as used and
        // logged in even when this activity finishes right away on the skip path.
        appPreferences.putBoolean("is_first_use", false);
        //Login Flag
        appPreferences.putBoolean("isLogin", true);
        Logger.debug(TAG, "onCreate");
        // For a server login, the host and port of the selected session are stored so that initUI
        // and other screens can read the address from preferences.
        if (appPreferences.getString("login_type", "").equalsIgnoreCase("nas")) {
            appPreferences.putString(AppPreferences.IP, CommonResource.selectedSession.getServerHost());
            appPreferences.putInt(AppPreferences.PORT, CommonResource.selectedSession.getPortInt());
        }
        boolean isSkipHome = AppPreferences.getAppPreferences(this).getBoolean("is_skip_home",false);
        // The landing menu is skipped only when the user has chosen to skip it and the intent
        // carries the after-install-check action; MainActivity then opens straight into karaoke
        // room mode.
        if (isSkipHome && getIntent().getAction() != null && getIntent().getAction().equals("qnap.mobile.oceanktv.action.after.installcheck")) {
            Intent intentMainActivity = new Intent(this, MainActivity.class);
            intentMainActivity.setAction("action_karaoke_room_mode");
            startActivity(intentMainActivity);
            finish();
        } else {
            // The version check runs after the UI exists because its dialog is shown on top of
            // this activity.
            initUI();
            checkAppVersion();
        }
    }
    /**
     * When no version code is stored, no check is made. Otherwise, if Version.isValidVersion
     * rejects it against the fixed string, a dialog asks for a console update and its OK button
     * logs out.
     */
    private void checkAppVersion() {
        String strVersion = AppPreferences.getAppPreferences(this).getString("version_code",null);
        if (strVersion != null) {
            Version version = new Version(strVersion);
            if (!version.isValidVersion("2.0.10")) {
                AlertMessage.showConfirmationAlertBox(this,getString(R.string.error_no_device_connection),getString(R.string.update_ocean_console), getString(R.string.ok), new OnOkUpdateConsoleButtonClickListener(),"",null,false);
            }
        }
    }
    private class OnOkUpdateConsoleButtonClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            performLogout();
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout is inflated again on a configuration change, so every view reference and
        // listener is bound afresh; re-recording the server is harmless because the stored list
        // skips addresses it already holds.
        initUI();
    }

    @Override
    public void initUI() {
        // Set the content view.
        if (appPreferences.getString("login_type", "").equals("nas")) {
            setContentView(R.layout.activity_new_landing_standalone);
        } else {
            setContentView(R.layout.activity_new_landing);
        }

        bundle = getIntent().getExtras();
        loggedIP = appPreferences.getString(AppPreferences.IP, null);
        nasName = appPreferences.getString(AppPreferences.NAS_NAME, "NAS");
        // The server list is updated with the current address and name; the name falls back to
        // "NAS" when none is stored.
        onSuccessfulLogin(loggedIP, nasName);
        initClickListener();

        // The stand-alone entry is shown only for server logins, although its click listener is
        // attached in both cases.
        llStandAlone = (LinearLayout) findViewById(R.id.ll_stand_alone);
        if(appPreferences.getString("login_type", "").equals("nas")) {
            llStandAlone.setVisibility(View.VISIBLE);
        } else {
            llStandAlone.setVisibility(View.GONE);
        }
        llStandAlone.setOnClickListener(this);
        // The handler is created here, so onBackPressed depends on initUI having run first.
        mHandler = new Handler();
    }

    private void initClickListener() {
        imgIntroduce = (ImageView) findViewById(R.id.img_introduce);
        imgStartSinging = (ImageView) findViewById(R.id.img_start_singing);
        imgQNAPMarket = (ImageView) findViewById(R.id.img_qnap_market);
        imgAbout = (ImageView) findViewById(R.id.img_about);
        ibtnLogout = (ImageButton) findViewById(R.id.ibtn_logout);

        imgIntroduce.setOnClickListener(this);
        imgStartSinging.setOnClickListener(this);
        imgQNAPMarket.setOnClickListener(this);
        imgAbout.setOnClickListener(this);
        ibtnLogout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Taps become possible again after returning from any screen that a tap opened.
        isClicked = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Every click gives haptic feedback before the view id picks the action.
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        switch (v.getId()) {
            case R.id.ibtn_logout:
                if (!isClicked) {
                    isClicked = true;
                    performLogout();
                }
                break;
            case R.id.img_introduce:
                if (!isClicked) {
                    isClicked = true;
                    Intent intentIntroductionActivity;
                    if (mIsPortraitMode) {
                        intentIntroductionActivity = new Intent(LandingActivity.this, TutorialActivity.class);
                    }else {
                        intentIntroductionActivity = new Intent(LandingActivity.this, TutorialActivity.class);
                    }
                    intentIntroductionActivity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intentIntroductionActivity.putExtra("last_activity", "landing_activity");
                    startActivity(intentIntroductionActivity);
                }
                break;

            case R.id.img_start_singing:
                if (!isClicked) {
                    isClicked = true;
                    // Request code 10 means karaoke room mode; permissionsGranted reads it to set
                    // the MainActivity action.
                    checkAndRequestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
                }
                break;

            case R.id.img_qnap_market:
                if (!isClicked) {
                    isClicked = true;
                    Uri uri = Uri.parse("http://www.vendor.example/ktv");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
                break;

            case R.id.img_about:
                if (!isClicked) {
                    isClicked = true;
                    Intent intentAboutActivity;
                    if(getResources().getBoolean(R.bool.portrait_only)){
                        intentAboutActivity = new Intent(LandingActivity.this, AboutActivity.class);
                    }else {
                        intentAboutActivity = new Intent(LandingActivity.this, AboutActivity.class);
                    }
                    intentAboutActivity.putExtra("last_activity", "landing_activity");
                    startActivity(intentAboutActivity);
                }
                break;

            case R.id.ll_stand_alone:
                // Stand-alone mode is not guarded by isClicked. On supported devices it asks for
                // storage, microphone and camera under request code 11; otherwise only an alert is
                // shown.
                if (!CommonUtils.isDeviceSupported()) {
                    AlertMessage.showAlert(this,"", getResources().getString(R.string.recording_unsupported), false);
                }else {
                    checkAndRequestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, 11);
                }
                break;
        }
    }

    @Override
    public void permissionsGranted(List<String> grantedPermissions, int requestCode) {
        super.permissionsGranted(grantedPermissions, requestCode);
        Intent intent = new Intent(this,MainActivity.class);
        // Code 10 opens karaoke room mode and code 11 opens stand-alone mode; any other code
        // starts MainActivity with no action. This activity finishes in every case.
        switch (requestCode) {
            case 10:
                intent.setAction("action_karaoke_room_mode");
                break;
            case 11:
                intent.setAction("action_stand_alone_mode");
                break;
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void permissionsDeclined(List<String> declinedPermissions, int requestCode) {
        super.permissionsDeclined(declinedPermissions, requestCode);
        // An indefinite snackbar offers a retry that asks again for storage, microphone and camera
        // under the same request code that was declined.
        Snackbar.make(findViewById(R.id.container), R.string.permission_request, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.retry, new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        checkAndRequestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, requestCode);
                    }})
                .show();
    }

    public void onSuccessfulLogin(String ip, String nasName) {
        Logger.debug(TAG, "onStoreLogin(String ip) : ip " + ip);
        String jsonNasList = appPreferences.getString("already_store_nas", "[]");
        Logger.debug(TAG, "jsonNasList " + jsonNasList);
        try {
            JSONArray jsonArrayNAS = new JSONArray(jsonNasList);
            NASModel nasModel = new NASModel();
            nasModel.setNasIp(ip);
            nasModel.setNasName(nasName);

            // An empty array is appended to at once, with no need to scan it.
            if (jsonArrayNAS.length() > 0) {
                if (!contains(jsonArrayNAS, ip)) {
                    jsonArrayNAS.put(nasModel.toJson());
                }
            } else {
                jsonArrayNAS.put(nasModel.toJson());
            }

            appPreferences.putString("already_store_nas", jsonArrayNAS.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the entries in order and returns true at the first one whose address matches, ignoring
     * case. Entries that give null, or have no address, are skipped. A JSON error stops the scan
     * and gives false.
     */
    boolean contains(JSONArray jsonArrayNAS, String ip) {
        try {
            for (int i = 0; i < jsonArrayNAS.length(); i++) {
                JSONObject jsonObject = jsonArrayNAS.getJSONObject(i);
                NASModel nasModel1 = NASModel.fromJson(jsonObject);
                if (nasModel1 != null && nasModel1.getNasIp() != null && nasModel1.getNasIp().equalsIgnoreCase(ip)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        vibrate();
        // The first press shows a toast and starts the two-second window; a second press inside
        // that window logs out instead of closing the screen.
        if (doubleBackToExitPressedOnce) {
            performLogout();
        } else {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, getString(R.string.click_one_more_time_back_to_landing_page), Toast.LENGTH_SHORT).show();
            mHandler.postDelayed(mRunnable, 2000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending reset stops the runnable from running after the activity is gone.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    /**
     * Clears the login flag and routes by login type: server logins go back to the server login
     * screen, and all others go back to the user selection screen. This activity finishes either
     * way.
     */
    private void performLogout() {
        AppPreferences.getAppPreferences(this).putBoolean("isLogin", false);
        // The stored address is kept only when auto-login is on, so the next launch can reconnect
        // without asking.
        if (!appPreferences.getBoolean("is_auto_login", false)) {
            appPreferences.remove(AppPreferences.IP);
        }

        if (appPreferences.getString("login_type", "").equals("nas")) {
            //Return to the NAS login screen
            Intent intent = new Intent(this, ServerLoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            switchToActivity(LandingActivity.this, LoginUserSelection.class, null);
            finish();
        }
    }
}
