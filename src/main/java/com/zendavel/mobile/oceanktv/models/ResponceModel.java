package com.zendavel.mobile.oceanktv.models;

import com.google.gson.annotations.SerializedName;

/**
 * A message the server returns with a result.
 */
public class ResponceModel {
    /**
     * This is null when the reply has no "msg" key.
     */
    @SerializedName("msg")
    private String msg;

    public String getMsg() {
        return msg;
    }
}
