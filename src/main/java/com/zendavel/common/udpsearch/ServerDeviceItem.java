package com.zendavel.common.udpsearch;

/**
 * A server found by a blocking UDP search: its name and the address its reply came from.
 */
public class ServerDeviceItem {

    private final String serverName;
    private final String localAddress;

    public ServerDeviceItem(String serverName, String localAddress) {
        this.serverName = serverName;
        this.localAddress = localAddress;
    }

    public String getServerName() {
        return serverName;
    }

    public String getLocalAddress() {
        return localAddress;
    }
}
