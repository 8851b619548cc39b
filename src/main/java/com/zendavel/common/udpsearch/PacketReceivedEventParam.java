package com.zendavel.common.udpsearch;

/**
 * One received finder packet and the address it came from, as InetAddress.toString() gives it
 * ("host/1.2.3.4" or "/1.2.3.4").
 */
public class PacketReceivedEventParam {

    private final byte[] data;
    private final String localAddress;

    public PacketReceivedEventParam(byte[] data, String localAddress) {
        this.data = data;
        this.localAddress = localAddress;
    }

    public byte[] getByteArrayData() {
        return data;
    }

    public String getLocalAddress() {
        return localAddress;
    }
}
