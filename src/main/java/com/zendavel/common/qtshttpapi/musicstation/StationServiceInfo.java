/*
 * Describes one station service as thirteen strings, among them id, url, port and sslPort, plus
 * state fields such as enabled, installed and allowed. Each defaults to "" and is reached through
 * a plain getter and setter with no validation.
 */
package com.zendavel.common.qtshttpapi.musicstation;

public class StationServiceInfo {
    private String id = "";
    private String url = "";
    private String removed = "";
    /**
     * State fields such as removed, enabled and installed are text, so a caller must compare exact
     * string values. An unset one reads as "", not false.
     */
    private String enabled = "";
    /**
     * port and sslPort are strings, and each has its own separate enabled field. Nothing here
     * links a port to its enabled field, so callers decide which port applies.
     */
    private String port = "";
    private String portEnabled = "";
    private String sslPort = "";
    private String sslEnabled = "";
    private String supported = "";
    private String installed = "";
    private String upgraded = "";
    private String allowed = "";
    private String iconShowUp = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRemoved() {
        return removed;
    }

    public void setRemoved(String removed) {
        this.removed = removed;
    }

    public String getEnabled() {
        return enabled;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getPortEnabled() {
        return portEnabled;
    }

    public void setPortEnabled(String portEnabled) {
        this.portEnabled = portEnabled;
    }

    public String getSslPort() {
        return sslPort;
    }

    public void setSslPort(String sslPort) {
        this.sslPort = sslPort;
    }

    public String getSslEnabled() {
        return sslEnabled;
    }

    public void setSslEnabled(String sslEnabled) {
        this.sslEnabled = sslEnabled;
    }

    public String getSupported() {
        return supported;
    }

    public void setSupported(String supported) {
        this.supported = supported;
    }

    public String getInstalled() {
        return installed;
    }

    public void setInstalled(String installed) {
        this.installed = installed;
    }

    public String getUpgraded() {
        return upgraded;
    }

    public void setUpgraded(String upgraded) {
        this.upgraded = upgraded;
    }

    public String getAllowed() {
        return allowed;
    }

    public void setAllowed(String allowed) {
        this.allowed = allowed;
    }

    public String getIconShowUp() {
        return iconShowUp;
    }

    public void setIconShowUp(String iconShowUp) {
        this.iconShowUp = iconShowUp;
    }
}
