/*
 * Mostly stateless helpers used across the app: error responses with a JSON MessageModel body, a
 * microphone probe, system-property reads that record the CPU type in AppPreferences, a device
 * block-list check, a cache subfolder, popup menus, free-space measurement and vibration. The only
 * shared state is the cached Vibrator and VIBRATION_TIME; setDefaults sets VIBRATION_TIME, so it
 * must run before vibrate or the vibration lasts zero milliseconds.
 */
package com.zendavel.mobile.oceanktv.utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.StatFs;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.PopupMenu;

import com.google.gson.Gson;
import com.zendavel.logger.Logger;
import com.zendavel.mobile.login.common.CommonResource;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.models.MessageModel;
import com.zendavel.common.debug.DebugLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import network.mobile.qnap.com.networklibrary.ApiResponseModel;

/*
 * Some utility methods using in across app.
 */
public class CommonUtils {

    //Applied if system is ARM.
    public static final String IS_ARM = "is_arm";
    /**
     * Filled lazily by vibrate from the first context passed in, then reused for every later call.
     */
    private static Vibrator   vibrator;
    /**
     * Zero until setDefaults sets it to 25; vibrate passes it as a duration in milliseconds.
     */
    public static int        VIBRATION_TIME;


    /**
     * Wraps the message in a MessageModel of type "ERROR-BUSSINESS", serializes it with Gson into
     * responseData and uses status code 0; the overload below takes the status code from the
     * caller.
     */
    public static ApiResponseModel getErrorReponceModel(String msg) {

        Gson gson = new Gson();
        MessageModel errorModel = new MessageModel();
        errorModel.setType("ERROR-BUSSINESS");
        errorModel.setMessage(msg);
        ApiResponseModel apiResponseModel = new ApiResponseModel();
        apiResponseModel.setResponseData(gson.toJson(errorModel));
        apiResponseModel.setStatusCode(0);

        return apiResponseModel;
    }
    /**
     * Opens the mic at 44100 Hz mono with a 44100-byte buffer and reports it available only if the
     * recorder starts stopped and then enters the recording state. startRecording throws
     * IllegalStateException when the recorder failed to initialize, which also yields false. The
     * finally block releases the native recorder on every path.
     */
    public static boolean validateMicAvailability(){
        Boolean available = true;
        AudioRecord recorder =
                new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_DEFAULT, 44100);
        try{
            if(recorder.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED ){
                available = false;
            }

            recorder.startRecording();
            // Recording did not start, so the mic is reported unavailable.
            if(recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING){
                recorder.stop();
                available =  false;

            }
            recorder.stop();
        } catch (IllegalStateException e) {
            available = false;
        } finally{
            recorder.release();
        }
        return available;
    }

    public static ApiResponseModel getErrorReponceModel(String msg, int status_code) {

        Gson gson = new Gson();
        MessageModel errorModel = new MessageModel();
        errorModel.setType("ERROR-BUSSINESS");
        errorModel.setMessage(msg);
        ApiResponseModel apiResponseModel = new ApiResponseModel();
        apiResponseModel.setResponseData(gson.toJson(errorModel));
        apiResponseModel.setStatusCode(status_code);

        return apiResponseModel;
    }

    /*
     * Get processor information and store whether the device is ARM.
     * @param mContext - context.
     */
    public static String getInfo(Context mContext) {
        // Sets IS_ARM to true first, then to false if either ABI string contains "x86"; for
        // example "x86_64" stores false, while "arm64-v8a" with an empty second ABI keeps true. It
        // returns only the primary ABI.
        AppPreferences preferences = AppPreferences.getAppPreferences(mContext);
        preferences.putBoolean(IS_ARM, true);
        String arch = getSystemProperty("ro.product.cpu.abi");
        String arch2 = getSystemProperty("ro.product.cpu.abi2");
        Log.e("CommonUtils","arch= "+arch+", arch2= "+arch2);
        if (arch.contains("x86") || arch2.contains("x86")) {
            preferences.putBoolean(IS_ARM, false);
        }
        return arch;
    }
    public static boolean isDeviceSupported(){
        boolean result = true;
        String deviceName = getDeviceName();
        for (String device : AppConstants.NOT_SUPPORTED_DEVICES) {
            if (device.equalsIgnoreCase(deviceName)){
                result =  false;
                break;
            }
        }
        return result;
    }

    /**
     * Example: manufacturer "maker" with model "X1" gives "Maker X1", while model "maker X1"
     * starts with the manufacturer (case-sensitive) and gives just "Maker X1" without repeating
     * the maker.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Null or empty input gives ""; otherwise only the first character is uppercased, so "abc"
     * becomes "Abc".
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Reads a system property through the getprop command.
     * @param propName - System properties.
     * @return          - String present property, or os.arch if it cannot be read.
     */
    public static String getSystemProperty(String propName) {
        String lineResult = null;
        BufferedReader input = null;
        try {
            // Returns the first line the getprop command prints, or null if it prints nothing; on
            // IOException it falls back to the os.arch JVM property.
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            lineResult = input.readLine();
            input.close();
        } catch (IOException ex) {
            Log.e("CommonUtils","Unable to read sysprop " + propName, ex);
            lineResult =  System.getProperty("os.arch");
        } finally {
            if (input != null) {
                try {
                    // The close in the finally block covers the path where readLine threw; a
                    // second close after a normal close does nothing.
                    input.close();
                } catch (IOException e) {
                    Log.e("CommonUtils","Exception while closing InputStream", e);
                }
            }
        }
        return lineResult;
    }

    /*
     * Create app internal directory, mainly use for caching purpose.
     * @param activity - Activity.
     */
    public static File createDirectory(Context activity) {
        // The directory and its .nomedia marker, which tells Android media scanners to skip the
        // folder, are created only when the directory is missing. An existing directory is
        // returned as-is.
        File tempDir = new File(activity.getCacheDir(), AppConstants.EXTERNAL_DIR);
        if (!tempDir.exists()) {
            tempDir.mkdir();
            try {
                File noMedia = new File(tempDir,".nomedia");
                noMedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return tempDir;
    }
    /**
     * The listener must also implement PopupMenu.OnDismissListener, or the cast below throws
     * ClassCastException.
     */
    public static PopupMenu showPopupMenu(Context activity, View v, int layoutRes, PopupMenu.OnMenuItemClickListener
            onMenuItemClickListener) {
        PopupMenu popup = new PopupMenu(activity, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(layoutRes, popup.getMenu());
        popup.setOnMenuItemClickListener(onMenuItemClickListener);
        popup.setOnDismissListener((PopupMenu.OnDismissListener) onMenuItemClickListener);
        popup.show();
        return popup;
    }

    /**
     * ids and titles are parallel arrays; titles must be at least as long as ids, and each title
     * is a string resource id. All items go in group 1, and the listener has the same
     * dual-interface requirement as the other overload.
     */
    public static PopupMenu showPopupMenu(Context activity, View v, int[] ids, int[] titles,
                                          PopupMenu.OnMenuItemClickListener onMenuItemClickListener) {
        PopupMenu popup = new PopupMenu(activity, v);
        popup.setOnMenuItemClickListener(onMenuItemClickListener);
        popup.setOnDismissListener((PopupMenu.OnDismissListener) onMenuItemClickListener);
        for (int i=0; i<ids.length; i++) {
            popup.getMenu().add(1, ids[i], Menu.NONE, titles[i]);
        }
        popup.show();
        return popup;
    }

    /**
     * Returns the free bytes on the filesystem that holds the cache directory.
     */
    public static long getFreeStorage(Context activity) {
        File path = activity.getCacheDir();
        StatFs stat = new StatFs(path.getPath());
        // Before API 18 the block count is cast to long before multiplying; 1,000,000 blocks of
        // 4096 bytes is 4,096,000,000, which would overflow an int.
        @SuppressWarnings("deprecation")
        long blockSize = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                ? stat.getFreeBytes() : ((long) stat.getFreeBlocks() * stat.getBlockSize());
        return blockSize;
    }

    public static void vibrate(Context context) {
        if (vibrator == null)
            vibrator =  (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(VIBRATION_TIME);
    }

    /*
     * This Method used to initialise most of data which are using application wide.
     */
    public static void setDefaults(Context context, boolean isDebugBuild) {
        // Sets the vibration length and logger flags first; debug builds then also export two
        // databases.
        VIBRATION_TIME = 25;
        Logger.IS_DEBUG_BUILD = isDebugBuild;
        DebugLog.setEnable(context, isDebugBuild);
        Logger.IS_LOGGABLE = isDebugBuild;
        Logger.app_name = context.getString(R.string.app_name);

        if (isDebugBuild) {
            CommonResource.exportDatabase(context,"qceanktv_db");
            CommonResource.exportDatabase(context,"oceanktv_db");
        }
    }
}
