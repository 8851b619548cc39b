// Stands in for libffmpeg's (com.github.hiteshsondhi88.libffmpeg) exception: the ffmpeg program cannot be started here.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
