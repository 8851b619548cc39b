// Stands in for libffmpeg's (com.github.hiteshsondhi88.libffmpeg) callbacks of FFmpeg.loadBinary.
package com.github.hiteshsondhi88.libffmpeg;

public interface FFmpegLoadBinaryResponseHandler {
    void onStart();
    void onSuccess();
    void onFailure();
    void onFinish();
}
