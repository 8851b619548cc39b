/*
 * Sets up each screen in onCreate: it loads the preferences, makes sure the shared database helper
 * exists, and locks the orientation. A subclass must set isNowPlaying before super.onCreate runs
 * for it to have any effect. Permissions work in two steps. checkAndRequestPermissions either
 * reports success at once or asks for the missing permissions. onRequestPermissionsResult then
 * sorts the answers and calls one of two empty hooks that subclasses override.
 */
package com.zendavel.mobile.oceanktv.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.dao.DbHelper;
import com.zendavel.mobile.oceanktv.utils.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: settings, orientation (portrait on portrait-only devices, else
 * landscape, unless a player screen sets isNowPlaying first), permissions and small helpers.
 */
public class AbstractActivity extends AppCompatActivity {
    protected AppPreferences appPreferences;
    protected boolean mIsPortraitMode;
    protected boolean isNowPlaying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appPreferences = AppPreferences.getAppPreferences(this);
        DbHelper.init(this); // the shared database the song lists, downloads and recordings read
        // portrait_only is a resource boolean, so it can differ by device configuration.
        // ScanActivity also reads this field to rotate its camera preview.
        mIsPortraitMode = getResources().getBoolean(R.bool.portrait_only);
        if (!isNowPlaying) {
            setRequestedOrientation(mIsPortraitMode ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public void initUI() {
    }

    /** Calls permissionsGranted at once when all are held, else asks the user for them. */
    public void checkAndRequestPermissions(String[] permissions, int requestCode) {
        // Collects only the permissions not yet granted, so the system dialog asks just for those.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // Passes the full requested array, because the missing list is empty here.
            permissionsGranted(java.util.Arrays.asList(permissions), requestCode);
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<String> granted = new ArrayList<>();
        List<String> declined = new ArrayList<>();
        // Index i of grantResults answers permissions[i].
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : declined).add(permissions[i]);
        }
        // A single refusal sends the request to permissionsDeclined with only the refused names,
        // and the granted ones are not reported. For example, if camera is granted and microphone
        // refused, permissionsDeclined receives only the microphone.
        if (declined.isEmpty()) {
            permissionsGranted(granted, requestCode);
        } else {
            permissionsDeclined(declined, requestCode);
        }
    }

    /**
     * These two hooks are empty; a subclass overrides them to act on the outcome for its
     * requestCode.
     */
    public void permissionsGranted(List<String> grantedPermissions, int requestCode) {
    }

    public void permissionsDeclined(List<String> declinedPermissions, int requestCode) {
    }

    /**
     * The argument 50 is the vibration length in milliseconds.
     */
    public void vibrate() {
        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
    }

    /**
     * Starts destinationClass from source rather than from this activity and copies any extras in
     * b; a null bundle starts it with no extras.
     */
    public void switchToActivity(Activity source, Class<? extends Activity> destinationClass, Bundle b) {
        Intent intent = new Intent(source, destinationClass);
        if (b != null) {
            intent.putExtras(b);
        }
        source.startActivity(intent);
    }

    public void showToast(int imgRes, String text, String text2) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    public void hideKeyboard(View view) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
