// Stands in for libffmpeg's (com.github.hiteshsondhi88.libffmpeg) callbacks of FFmpeg.execute.
package com.github.hiteshsondhi88.libffmpeg;

public interface FFmpegExecuteResponseHandler {
    void onStart();
    /** One line of the program's output. */
    void onProgress(String message);
    /** The whole output, when the program exits with 0. */
    void onSuccess(String message);
    /** The whole output, when the program exits otherwise or cannot run. */
    void onFailure(String message);
    void onFinish();
}
