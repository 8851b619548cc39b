package com.zendavel.mobile.oceanktv.media;

import android.content.Context;
import android.os.Environment;

import com.zendavel.mobile.oceanktv.utils.AppPreferences;

import java.io.File;

/**
 * Where the recorders write: the app folder's {@code <IP>/Recorded/}.
 */
public class CameraHelper {
    public static final int MEDIA_TYPE_VIDEO = 2;
    public static final int MEDIA_TYPE_AUDIO = 3;

    /** The camera video ({@link #MEDIA_TYPE_VIDEO}) or the microphone audio ({@link #MEDIA_TYPE_AUDIO}) of a song. */
    public static File getOutputMediaFile(int type, String name, Context context) {
        // Each stored IP gets its own folder, so recordings are kept per server.
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "OceanKtv"
                + File.separator + AppPreferences.getAppPreferences(context).getString(AppPreferences.IP, "") + File.separator + "Recorded");
        if (!dir.exists()) dir.mkdirs();
        // Any type other than MEDIA_TYPE_VIDEO gets the audio name; e.g. name "song1" gives
        // "song1_voice.m4a".
        return new File(dir, name + (type == MEDIA_TYPE_VIDEO ? "_camera.mp4" : "_voice.m4a"));
    }
}
