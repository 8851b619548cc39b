package com.zendavel.mobile.oceanktv.common;

/**
 * A cloud drive the NAS can mount: its protocol and its icon links (16 and 50 px).
 */
public class CloudDriveItem {
    private String protocol = "";
    private String icon_16 = "";
    private String icon_50 = "";

    public String getProtocol() {
        return protocol;
    }

    public String getIcon_16() {
        return icon_16;
    }

    public String getIcon_50() {
        return icon_50;
    }
}
