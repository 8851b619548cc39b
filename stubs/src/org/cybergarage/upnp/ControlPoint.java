// Stands in for CyberLink UPnP's (org.cybergarage.upnp) ControlPoint: an SSDP M-SEARCH client. search() sends
// one M-SEARCH to the SSDP address, a setting: system properties "ssdp.host" (default: this machine's loopback
// address) and "ssdp.port" (default 1900); for each answer it fetches the description at its LOCATION and
// keeps the device.
package org.cybergarage.upnp;

import android.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

public class ControlPoint {

    private static final String TAG = "ControlPoint";
    private DatagramSocket socket;
    private final DeviceList deviceList = new DeviceList();

    public synchronized boolean start() {
        stop();
        try {
            final DatagramSocket s = new DatagramSocket();
            socket = s;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    receive(s);
                }
            }, TAG).start();
            return true;
        } catch (IOException e) {
            Log.w(TAG, e);
            return false;
        }
    }

    public synchronized void stop() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    public void search() {
        final DatagramSocket s;
        synchronized (this) {
            s = socket;
        }
        if (s == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String host = System.getProperty("ssdp.host");
                    // Unlike CyberLink, which multicasts its M-SEARCH to the standard SSDP group,
                    // this stub sends one unicast datagram to the single address chosen here, so
                    // only a responder listening at that host and port can answer.
                    InetAddress address = host == null ? InetAddress.getLoopbackAddress() : InetAddress.getByName(host);
                    int port = Integer.getInteger("ssdp.port", 1900);
                    byte[] request = ("M-SEARCH * HTTP/1.1\r\nHOST: " + address.getHostAddress() + ":" + port + "\r\n"
                            + "MAN: \"ssdp:discover\"\r\nMX: 3\r\nST: upnp:rootdevice\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
                    s.send(new DatagramPacket(request, request.length, address, port));
                } catch (IOException e) {
                    Log.w(TAG, e);
                }
            }
        }, TAG).start();
    }

    public DeviceList getDeviceList() {
        synchronized (deviceList) {
            DeviceList copy = new DeviceList();
            copy.addAll(deviceList);
            return copy;
        }
    }

    private void receive(DatagramSocket s) {
        byte[] buf = new byte[4096];
        // Only replies sent straight to this socket arrive here; unlike CyberLink, the stub joins
        // no multicast group, so devices' NOTIFY announcements are never heard and a device is
        // found only through a search reply.
        while (!s.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                s.receive(packet);
                String location = null;
                for (String line : new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII).split("\r\n")) {
                    if (line.toUpperCase().startsWith("LOCATION:")) {
                        location = line.substring("LOCATION:".length()).trim();
                    }
                }
                if (location != null && !known(location)) {
                    Device device = describe(location);
                    synchronized (deviceList) {
                        deviceList.add(device);
                    }
                }
            } catch (Exception e) {
                // closed by stop, or a description that cannot be read
                Log.w(TAG, e);
            }
        }
    }

    private boolean known(String location) {
        synchronized (deviceList) {
            for (Device device : deviceList) {
                if (device.getLocation().equals(location)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Device describe(String location) throws Exception {
        try (InputStream in = new URL(location).openStream()) {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            return new Device(location, text(doc, "friendlyName"), text(doc, "manufacturer"));
        }
    }

    private static String text(Document doc, String name) {
        NodeList nodes = doc.getElementsByTagName(name);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : "";
    }
}
