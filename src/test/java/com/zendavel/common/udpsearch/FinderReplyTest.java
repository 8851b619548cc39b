/*
 * Drives SearchController's UDP search against a DatagramSocket on the loopback address that plays
 * the device. The test receives the search request, answers it with a hand-built reply, and checks
 * the single Server the controller hands to its UI handler. The udpsearch.port system property
 * points the search at this socket. The finally block destroys the controller, closes the socket
 * and clears the property, so none of them leaks into later tests.
 */
package com.zendavel.common.udpsearch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.zendavel.common.controller.SearchController;
import com.zendavel.common.qtshttpapi.loginmanager.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** A finder reply with missing tags and disabled ports, as SearchController's LAN search reads it. */
@RunWith(RobolectricTestRunner.class)
public class FinderReplyTest {

    @Test
    @SuppressWarnings("unchecked")
    public void replyWithMissingTagsAndDisabledPorts() throws Exception {
        DatagramSocket nas = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        // Bounds the receive below, so a search that never sends fails with a timeout instead of
        // hanging the test.
        nas.setSoTimeout(5000);
        System.setProperty("udpsearch.port", String.valueOf(nas.getLocalPort()));
        AtomicReference<ArrayList<Server>> found = new AtomicReference<>();
        SearchController search = new SearchController(RuntimeEnvironment.getApplication(), SearchController.UDP_ASYNC_SEARCH);
        // The handler runs on the main looper, so the result arrives only while the test idles
        // that looper. The AtomicReference carries the list out of the lambda.
        search.setUpdateUIHandler(new Handler(Looper.getMainLooper(), msg -> { found.set((ArrayList<Server>) msg.obj); return true; }));
        search.start();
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

            // Polls for at most 250 × 20 ms, about five seconds, idling the main looper on each
            // pass so the handler message gets delivered.
            for (int i = 0; i < 250 && found.get() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(1, found.get().size());
            Server server = found.get().get(0);
            assertEquals("KTV 127.0.0.1 00-11-32-AA-BB-CC 00:11:32:AA:BB:CC", server.getName() + " " + server.getHost() + " " + server.getPreamble() + " " + server.getMAC0());
            // The reply has no model or firmware fields, so both must come back empty or all
            // whitespace.
            assertEquals("", server.getModelName().trim() + server.getFWversion());
            // a port given but not enabled, or not given, counts as -1
            assertEquals("8080 -1 -1 -1", server.getSystemPort() + " " + server.getSystemSSLPort() + " " + server.getWebPort() + " " + server.getWebSSLPort());
        } finally {
            search.destroy();
            nas.close();
            System.clearProperty("udpsearch.port");
        }
    }
}
