// Stand-in for the NAS's UDP finder: answers each search packet (at least the 16-byte header) on 127.0.0.1 with a
// command-1 reply that the app's LAN search (common/controller/SearchController) parses:
//   header (udp/protocol/FinderCmdHeader): 8-byte preamble = MAC0 (6 bytes) + 2 zero bytes, then seqNum (echoed from
//     the request), cmd = 1, result = 0, pad = 0, each a little-endian short;
//   tags (udp/protocol/DataTag): id (1 byte), len (1 byte), data: 1 server name, 3 firmware version, 40 model name,
//     41 internal model name, 73 display model name (text); 32 configured, 53 system port (4-byte little-endian int);
//   then tags with ids above 254 (udp/protocol/ExtDataTag), each after a 0xFF mark byte: id (4-byte
//     little-endian), len (1 byte), data: 257 web enabled, 258 secure web enabled, 259 secure admin enabled,
//     261 web port, 262 secure web port, 263 secure system port (ints as above).
package nasstub;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

class Finder {
    private final DatagramSocket socket;
    private final NasStub nas;

    Finder(NasStub nas, int port) throws java.io.IOException {
        this.nas = nas;
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        Thread t = new Thread(this::serve, "nas-finder");
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return socket.getLocalPort();
    }

    void close() {
        socket.close();
    }

    private void serve() {
        byte[] buf = new byte[2048];
        while (!socket.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                socket.receive(in);
                if (in.getLength() < 16) continue;
                byte[] out = reply(ByteBuffer.wrap(buf, 8, 2).order(ByteOrder.LITTLE_ENDIAN).getShort());
                socket.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
            } catch (java.io.IOException e) {
                // closed, or a bad packet: go on until closed
            }
        }
    }

    private byte[] reply(short seq) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (String h : nas.sys("mac").split(":")) o.write(Integer.parseInt(h, 16));
        o.write(0);
        o.write(0);
        o.writeBytes(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putShort(seq).putShort((short) 1).array());
        int port = nas.httpPort();
        tag(o, 1, text(nas.sys("server_name")));
        tag(o, 3, text(nas.sys("firmware")));
        tag(o, 40, text(nas.sys("model_name")));
        tag(o, 41, text(nas.sys("model_name")));
        tag(o, 73, text(nas.sys("display_model_name")));
        tag(o, 32, num(1));
        tag(o, 53, num(port));
        int[][] ext = {{257, 1}, {258, 0}, {259, 0}, {261, port}, {262, 0}, {263, 0}};
        for (int[] e : ext) {
            o.write(0xFF);
            o.writeBytes(num(e[0]));
            o.write(4);
            o.writeBytes(num(e[1]));
        }
        return o.toByteArray();
    }

    private static void tag(ByteArrayOutputStream o, int id, byte[] data) {
        o.write(id);
        o.write(data.length);
        o.writeBytes(data);
    }

    private static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] num(int v) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array();
    }
}
