/*
 * Runs one finder search at a time. begin closes any earlier socket, clears the found list, and
 * opens a new socket with a one-second receive timeout. It then starts a thread that sends a
 * command-1 header with the next sequence number and reads replies until the socket closes.
 * Without an event, only command-1 replies become ServerDeviceItem entries named by tag 1; with an
 * event, every packet is passed on unfiltered.
 */
package com.zendavel.common.udpsearch;

import com.zendavel.common.debug.DebugLog;
import com.zendavel.common.udp.protocol.FinderCmdHeader;
import com.zendavel.common.udp.protocol.Protocols;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Searches for servers with the finder protocol: sends one FinderCmdHeader with command 1 to the finder
 * address and collects the replies until stopped. The address is a setting: the system properties
 * "udpsearch.host" (default: this machine's loopback address) and "udpsearch.port" (default 8097).
 * start() keeps the replies for getDeviceList(); asyncStart() hands each one to a PacketReceivedEvent;
 * asyncStartEx() does the same and sends the request again after each second without a reply.
 */
public class UDPControllPoint {

    public static final int FINDER_PORT = 8097;
    private static final int CMD_SEARCH = 1;

    /**
     * Replaced by each begin; the receiving thread holds its own reference, so closing this socket
     * ends only the current search.
     */
    private DatagramSocket mSocket = null;
    private short mSeqNum = 0;
    private final ArrayList<ServerDeviceItem> mDeviceList = new ArrayList<ServerDeviceItem>();

    public void start() throws SocketException {
        begin(null, false);
    }

    public void stop() {
        asyncStop();
    }

    public void asyncStart(PacketReceivedEvent event) throws SocketException {
        begin(event, false);
    }

    public void asyncStartEx(PacketReceivedEvent event) throws SocketException {
        begin(event, true);
    }

    public synchronized void asyncStop() {
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        }
    }

    public ArrayList<ServerDeviceItem> getDeviceList() {
        synchronized (mDeviceList) {
            // Returns a copy made under the list lock, so callers can iterate while the receiving
            // thread keeps adding.
            return new ArrayList<ServerDeviceItem>(mDeviceList);
        }
    }

    private synchronized void begin(final PacketReceivedEvent event, final boolean repeat) throws SocketException {
        // Closing the old socket first makes the old thread's blocked receive throw, which ends
        // its loop.
        asyncStop();
        synchronized (mDeviceList) {
            mDeviceList.clear();
        }
        final DatagramSocket socket = new DatagramSocket();
        // The timeout lets asyncStartEx resend the request after each quiet second; in the other
        // modes the loop simply waits again.
        socket.setSoTimeout(1000);
        mSocket = socket;
        FinderCmdHeader header = new FinderCmdHeader();
        header.seqNum = ++mSeqNum;
        header.cmd = CMD_SEARCH;
        final byte[] request = header.ObjectToByte();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String host = System.getProperty("udpsearch.host");
                    // The host and port are read when the thread starts, so changed properties
                    // take effect from the next search.
                    InetAddress address = host == null ? InetAddress.getLoopbackAddress() : InetAddress.getByName(host);
                    DatagramPacket out = new DatagramPacket(request, request.length, address, Integer.getInteger("udpsearch.port", FINDER_PORT));
                    socket.send(out);
                    byte[] buf = new byte[4096];
                    while (!socket.isClosed()) {
                        DatagramPacket in = new DatagramPacket(buf, buf.length);
                        try {
                            socket.receive(in);
                        } catch (SocketTimeoutException e) {
                            if (repeat) socket.send(out);
                            continue;
                        }
                        // buf is reused for every receive, so each reply is copied to its real
                        // length before it is handed on or parsed.
                        byte[] data = Arrays.copyOf(in.getData(), in.getLength());
                        if (event != null) {
                            event.fire(new PacketReceivedEventParam(data, in.getAddress().toString()));
                        } else if (Protocols.getCmdHeaderCommandId(data) == CMD_SEARCH) {
                            byte[] name = new byte[128];
                            // Tag 1 carries the server name. Up to 128 bytes are read, decoded
                            // with the platform charset and trimmed.
                            int count = Protocols.getTagData(data, data.length, 1, name, name.length);
                            synchronized (mDeviceList) {
                                mDeviceList.add(new ServerDeviceItem(new String(name, 0, count).trim(), in.getAddress().getHostAddress()));
                            }
                        }
                    }
                } catch (IOException e) {
                    // closed by stop, or the address cannot be reached
                    DebugLog.log(e);
                }
            }
        }, "UDPControllPoint").start();
    }
}
