/*
 * A plain holder filled through setters, with every field starting as an empty string. A getter
 * returns null only if a setter was given null. Only protocol and the two sized icon links have
 * getters.
 */
package com.zendavel.mobile.oceanktv.common;

/**
 * A cloud drive the NAS can mount: its protocol, name, icon links (16 and 50 px) and sign-in link.
 */
public class CloudDriveItem {
    private String protocol = "";
    private String icon_16 = "";
    private String icon_50 = "";
    private String name = "";
    private String icon = "";
    private String auth_url = "";

    public String getProtocol() {
        return protocol;
    }

    public String getIcon_16() {
        return icon_16;
    }

    public String getIcon_50() {
        return icon_50;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIcon_16(String icon_16) {
        this.icon_16 = icon_16;
    }

    public void setIcon_50(String icon_50) {
        this.icon_50 = icon_50;
    }

    public void setAuth_url(String auth_url) {
        this.auth_url = auth_url;
    }
}
