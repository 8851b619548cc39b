// Stands in for TarsosDSP's Android AndroidFFMPEGLocator (be.tarsos.dsp.io.android), which makes an ffmpeg
// program available to TarsosDSP's decoder. Here the program is the `ffmpeg` on the PATH, so it only looks it up.
package be.tarsos.dsp.io.android;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class AndroidFFMPEGLocator {

    private static final String TAG = "AndroidFFMPEGLocator";

    public AndroidFFMPEGLocator(Context context) {
        String path = System.getenv("PATH");
        for (String dir : (path == null ? "" : path).split(File.pathSeparator)) {
            if (new File(dir, "ffmpeg").canExecute()) {
                Log.i(TAG, "ffmpeg found in " + dir);
                return;
            }
        }
        Log.w(TAG, "ffmpeg not found on the PATH");
    }
}
