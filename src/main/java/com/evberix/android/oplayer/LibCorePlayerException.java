/*
 * Checked exception type for the player module; each constructor passes its message and cause
 * unchanged to Exception, so callers must catch or declare it.
 */
package com.evberix.android.oplayer;

/**
 * The basic Exception for LibCorePlayer.
 */
public class LibCorePlayerException extends Exception {

    /**
     * The fixed serial version keeps serialized instances of this class readable.
     */
    private static final long serialVersionUID = -1909522348226924189L;

    public LibCorePlayerException() {
        super();
    }

    public LibCorePlayerException(String newMessage) {
        super(newMessage);
    }

    public LibCorePlayerException(Throwable throwable) {
        super(throwable);
    }

    public LibCorePlayerException(String newMessage, Throwable throwable) {
        super(newMessage, throwable);
    }
}
