/*
 * Holds a Server together with the IP and port used to reach it. Instances are built only through
 * Builder, with these defaults: a null server, and an empty string for the IP and for the port.
 * The fields stay settable after build. Builder setters return the builder, so calls chain, for
 * example new Builder().setServer(s).setConnectionIp(ip).build().
 */
package com.zendavel.common.qtshttpapi.loginmanager;

public class NASControlInfo {
    private Server server;
    private String connectionIp;
    private String connectionPort;

    /**
     * Private, so Builder is the only way to create one. The values are copied at this point, and
     * later changes to the Builder do not reach the built object.
     */
    private NASControlInfo(Builder mBuilder) {
        this.server = mBuilder.server;
        this.connectionIp = mBuilder.connectionIp;
        this.connectionPort = mBuilder.connectionPort;
    }

    public Server getServer() {
        return server;
    }

    public void setServer(Server server) {
        this.server = server;
    }

    public String getConnectionIp() {
        return connectionIp;
    }

    public void setConnectionIp(String connectionIp) {
        this.connectionIp = connectionIp;
    }

    public String getConnectionPort() {
        return connectionPort;
    }

    public void setConnectionPort(String connectionPort) {
        this.connectionPort = connectionPort;
    }

    public static class Builder {
        private Server server = null;
        private String connectionIp = "";
        private String connectionPort = "";

        public Builder setServer(Server server) {
            this.server = server;
            return this;
        }

        public Builder setConnectionIp(String connectionIp) {
            this.connectionIp = connectionIp;
            return this;
        }

        public Builder setConnectionPort(String connectionPort) {
            this.connectionPort = connectionPort;
            return this;
        }

        public NASControlInfo build() {
            return new NASControlInfo(this);
        }
    }
}
