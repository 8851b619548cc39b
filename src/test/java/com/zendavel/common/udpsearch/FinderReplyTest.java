package com.zendavel.common.udpsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zendavel.common.udp.protocol.Protocols;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A finder reply with missing tags and disabled ports, received and read the way SearchController does. */
public class FinderReplyTest {

    @Test
    public void replyWithMissingTagsAndDisabledPorts() throws Exception {
        DatagramSocket nas = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        nas.setSoTimeout(5000);
        System.setProperty("udpsearch.port", String.valueOf(nas.getLocalPort()));
        ArrayBlockingQueue<PacketReceivedEventParam> got = new ArrayBlockingQueue<>(4);
        UDPControllPoint point = new UDPControllPoint();
        point.asyncStartEx(got::add);
        try {
            DatagramPacket request = new DatagramPacket(new byte[64], 64);
            nas.receive(request);
            assertEquals(16, request.getLength());
            assertEquals(1, request.getData()[10]);

            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            reply.write(new byte[] {0, 0x11, 0x32, (byte) 0xAA, (byte) 0xBB, (byte) 0xCC, 0, 0, 1, 0, 1, 0, 0, 0, 0, 0});
            reply.write(new byte[] {1, 3, 'K', 'T', 'V'});                        // name
            reply.write(new byte[] {53, 2, (byte) 0x90, 0x1F});                    // system port 8080
            reply.write(new byte[] {(byte) 0xFF, 0x05, 0x01, 0, 0, 2, 0x50, 0});   // web port 80, no web-enable tag
            reply.write(new byte[] {(byte) 0xFF, 0x02, 0x01, 0, 0, 1, 0});         // secure web disabled
            nas.send(new DatagramPacket(reply.toByteArray(), reply.size(), request.getSocketAddress()));

            PacketReceivedEventParam param = got.poll(5, TimeUnit.SECONDS);
            byte[] buf = param.getByteArrayData();
            assertTrue(param.getLocalAddress().endsWith("/127.0.0.1"));
            assertEquals(1, Protocols.getCmdHeaderCommandId(buf));
            assertEquals("00-11-32-AA-BB-CC", Protocols.getCmdHeaderMacAddress(buf));
            byte[] name = new byte[0x5B74];
            Protocols.getTagData(buf, buf.length, 1, name, name.length);
            assertEquals("KTV", new String(name).trim());
            assertEquals(0, Protocols.getTagData(buf, buf.length, 40, new byte[1024], 1024));
            assertEquals(8080, Protocols.getTagDataInt(buf, buf.length, 53));
            assertEquals(80, Protocols.getTagDataInt(buf, buf.length, 261));
            assertEquals(0, Protocols.getTagDataInt(buf, buf.length, 257));
            assertEquals(0, Protocols.getTagDataInt(buf, buf.length, 258));
            assertEquals(0, Protocols.getTagDataInt(buf, buf.length, 262));
            assertEquals("", Protocols.getVersionNumber(buf, buf.length));
            assertEquals(0, Protocols.getMacAddressListInBytes(buf).size());
        } finally {
            point.asyncStop();
            nas.close();
            System.clearProperty("udpsearch.port");
        }
    }
}
