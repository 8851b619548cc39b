/*
 * Pairs a renderID with a deviceName, both strings defaulting to "" and reached through plain
 * accessors. Each instance holds one entry.
 */
package com.zendavel.common.qtshttpapi.musicstation;

public class DmcPlayersList {
    private String renderID = "";
    private String deviceName = "";//FriendlyName

    public String getRenderID() {
        return renderID;
    }

    public void setRenderID(String renderID) {
        this.renderID = renderID;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
