// Stands in for libffmpeg's (com.github.hiteshsondhi88.libffmpeg) FFmpeg: instead of a bundled binary it runs
// the `ffmpeg` program found on the PATH (Debian's), on a background thread, and posts every callback to the
// main looper, where the library's callers expect them.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    private static final String PROGRAM = "ffmpeg";
    private static FFmpeg instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean running;

    /**
     * The context is ignored here; libffmpeg uses it to find the app's own copy of its bundled
     * binary.
     */
    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /** Checks that the program runs (`ffmpeg -version`); throws if it cannot be started at all. */
    public void loadBinary(final FFmpegLoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        final Process process;
        try {
            process = start(Arrays.asList(PROGRAM, "-version"));
        } catch (IOException e) {
            throw new FFmpegNotSupportedException(e.getMessage());
        }
        mainHandler.post(handler::onStart);
        new Thread(() -> {
            final boolean ok = finish(process, null, null) == 0;
            mainHandler.post(() -> {
                if (ok) handler.onSuccess(); else handler.onFailure();
                handler.onFinish();
            });
        }).start();
    }

    /** Runs `ffmpeg cmd...`; output lines go to onProgress, then onSuccess/onFailure by exit code, then onFinish. */
    public void execute(final String[] cmd, final FFmpegExecuteResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        synchronized (this) {
            if (running) {
                throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
            }
            running = true;
        }
        mainHandler.post(handler::onStart);
        new Thread(() -> {
            final StringBuilder output = new StringBuilder();
            List<String> args = new ArrayList<>();
            args.add(PROGRAM);
            args.addAll(Arrays.asList(cmd));
            int code;
            try {
                code = finish(start(args), output, handler);
            } catch (IOException e) {
                output.append(e.getMessage());
                code = -1;
            }
            final boolean ok = code == 0;
            mainHandler.post(() -> {
                synchronized (FFmpeg.this) {
                    running = false;
                }
                if (ok) handler.onSuccess(output.toString()); else handler.onFailure(output.toString());
                handler.onFinish();
            });
        }).start();
    }

    public synchronized boolean isFFmpegCommandRunning() {
        return running;
    }

    public String getDeviceFFmpegVersion() throws FFmpegCommandAlreadyRunningException {
        return version();
    }

    /** The program is the library here, so both versions are the program's. */
    public String getLibraryFFmpegVersion() throws FFmpegCommandAlreadyRunningException {
        return version();
    }

    private String version() {
        StringBuilder output = new StringBuilder();
        try {
            finish(start(Arrays.asList(PROGRAM, "-version")), output, null);
        } catch (IOException e) {
            return "";
        }
        String text = output.toString();
        return text.contains("\n") ? text.substring(0, text.indexOf('\n')) : text;
    }

    private static Process start(List<String> args) throws IOException {
        Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
        process.getOutputStream().close();
        return process;
    }

    /** Reads the output to its end (into output and onProgress when given) and returns the exit code. */
    private int finish(Process process, StringBuilder output, final FFmpegExecuteResponseHandler handler) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (output != null) output.append(line).append('\n');
                final String progress = line;
                if (handler != null) mainHandler.post(() -> handler.onProgress(progress));
            }
            return process.waitFor();
        } catch (IOException | InterruptedException e) {
            return -1;
        }
    }
}
