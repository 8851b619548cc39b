package com.zendavel.mobile.oceanktv.models;

import com.google.gson.annotations.SerializedName;

/**
 * An error the app shows: its text and kind (JSON "message", "type").
 */
public class MessageModel {
    /**
     * Gson fills both fields from the JSON keys, and a missing key leaves its field null.
     */
    @SerializedName("message")
    private String message;
    @SerializedName("type")
    private String type;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setType(String type) {
        this.type = type;
    }
}
