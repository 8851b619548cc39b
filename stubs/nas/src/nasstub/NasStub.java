// Stand-in for the NAS the app talks to (a host program, not rebuilt): its system CGIs (login, session check,
// package check, file download), the karaoke service (REST in Ktv, socket.io events on /oceanktv) and its UDP
// finder (Finder). Listens on 127.0.0.1 only; accounts, lists and settings come from ktv.json on the classpath.
package nasstub;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.util.concurrent.UnorderedThreadPoolEventExecutor;
import io.netty.util.concurrent.EventExecutorGroup;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class NasStub {
    static final String IO_PATH = "/ktvstation/socket.io";
    public final JsonObject data; // public: tests change what the stand-in serves (e.g. its package list)
    final Map<String, JsonObject> sids = new ConcurrentHashMap<>();
    private Channel http;
    private EventLoopGroup loops;
    private EventExecutorGroup workers;
    SocketIOServer io;
    private Finder finder;
    private Ktv ktv;

    public NasStub() {
        data = JsonParser.parseReader(new InputStreamReader(resource("/ktv.json"), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** args: [httpPort [udpPort]]; 0 = any free port. */
    public static void main(String[] args) throws Exception {
        NasStub nas = new NasStub();
        nas.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("NAS stand-in on 127.0.0.1: http " + nas.httpPort() + ", socket.io " + nas.socketIoPort() + ", udp " + nas.udpPort());
    }

    public void start(int port) throws IOException {
        start(port, 0);
    }

    public void start(int port, int udpPort) throws IOException {
        Configuration conf = new Configuration();
        conf.setHostname("127.0.0.1");
        try (ServerSocket free = new ServerSocket(0)) {
            conf.setPort(free.getLocalPort());
        }
        conf.setContext(IO_PATH);
        conf.setTransports(Transport.POLLING); // the HTTP port forwards the app's socket.io path here
        io = new SocketIOServer(conf);
        io.addNamespace("/oceanktv").addEventListener("login", Object.class, (client, payload, ack) -> { });
        io.getNamespace("/oceanktv").addEventListener("logout", Object.class, (client, payload, ack) -> client.disconnect());
        io.start();
        ktv = new Ktv(this);
        loops = new NioEventLoopGroup(2);
        workers = new UnorderedThreadPoolEventExecutor(16); // handlers may block (socket.io long polls): any free thread takes the next request
        http = new ServerBootstrap().group(loops).channel(NioServerSocketChannel.class).childHandler(new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel ch) {
                ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(1 << 20));
                ch.pipeline().addLast(workers, new SimpleChannelInboundHandler<FullHttpRequest>() {
                    @Override
                    protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest r) {
                        Http x = new Http(r);
                        try {
                            handle(x);
                        } catch (IOException | RuntimeException e) {
                            json(x, 500, "{\"message\":\"" + e + "\"}");
                        }
                        ctx.writeAndFlush(x.response()).addListener(ChannelFutureListener.CLOSE);
                    }
                });
            }
        }).bind("127.0.0.1", port).syncUninterruptibly().channel();
        finder = new Finder(this, udpPort);
        loops.scheduleAtFixedRate(ktv::tick, 1, 1, TimeUnit.SECONDS);
    }

    public void stop() {
        if (http != null) http.close().syncUninterruptibly();
        if (loops != null) loops.shutdownGracefully(0, 0, TimeUnit.SECONDS).syncUninterruptibly();
        if (workers != null) workers.shutdownGracefully(0, 0, TimeUnit.SECONDS);
        if (io != null) { // its stop waits about 4 s for quiet netty loops; the next start takes a new free port
            Thread t = new Thread(io::stop, "nas-socketio-stop");
            t.setDaemon(true);
            t.start();
        }
        if (finder != null) finder.close();
    }

    public int httpPort() {
        return ((java.net.InetSocketAddress) http.localAddress()).getPort();
    }

    public int socketIoPort() {
        return io.getConfiguration().getPort();
    }

    public int udpPort() {
        return finder.port();
    }

    private void handle(Http x) throws IOException {
        String path = x.path;
        Map<String, String> q = query(x.rawQuery);
        if (path.startsWith(IO_PATH + "/") || path.startsWith("/socket.io/")) {
            proxy(x, path.startsWith(IO_PATH) ? path : "/ktvstation" + path);
            return;
        }
        int api = path.indexOf("/api/v1/");
        if (path.startsWith("/ktvstation/api/v1/") || path.startsWith("/api/v1/")) {
            String base = "http://" + x.request.headers().get("Host") + path.substring(0, api + 8);
            ktv.handle(x, path.substring(api + 8), q, base);
            return;
        }
        JsonObject user = sids.get(String.valueOf(q.get("sid")));
        switch (path) {
            case "/musicstation/api/as_login_api.php": // probe (account type) and logout
                xml(x, "logout".equals(q.get("act")) ? "<status>1</status>"
                        : "<status>1</status><auth>1</auth><version>" + sys("firmware") + "</version>");
                return;
            case "/cgi-bin/authLogin.cgi":
                authLogin(x, q);
                return;
            case "/cgi-bin/sys/sysRequest.cgi":
                boolean admin = user != null && user.get("is_admin").getAsInt() == 1 && "net_setting".equals(q.get("subfunc"));
                xml(x, admin ? "<authPassed>1</authPassed><macAddress>" + sys("mac") + "</macAddress>" : "<authPassed>0</authPassed>");
                return;
            case "/cgi-bin/filemanager/qsyncPrepare.cgi":
                json(x, 200, account(q.get("user")) == null ? "{\"status\":0}" : "{\"status\":1,\"MAC0\":\"" + sys("mac").replace(":", "") + "\"}");
                return;
            case "/musicstation/api/as_localplayback.php":
                xml(x, user != null ? "<status>1</status><errorcode>0</errorcode>" : "<status>0</status><errorcode>NOTLOGIN</errorcode>");
                return;
            case "/musicstation/api/mediatool_api.php":
                xml(x, user != null && "get_ip_list".equals(q.get("act")) ? "<status>1</status><lanIP>127.0.0.1</lanIP>" : "<status>0</status>");
                return;
            case "/cgi-bin/filemanager/utilRequest.cgi":
                if (user == null) json(x, 200, "{\"status\":3,\"success\":\"false\"}");
                else if ("get_tree".equals(q.get("func"))) json(x, 200, data.get("volumes").toString());
                else if ("download".equals(q.get("func"))) ktv.download(x, "/share" + q.get("source_path") + "/" + q.get("source_file"));
                else json(x, 400, "{\"status\":0,\"message\":\"unknown func\"}");
                return;
            case "/cgi-bin/application/appRequest.cgi":
                appRequest(x, q, user);
                return;
            default:
                json(x, 404, "{\"message\":\"no such page\"}");
        }
    }

    private void authLogin(Http x, Map<String, String> q) throws IOException {
        String sid = q.get("sid");
        JsonObject acc = q.containsKey("user") ? account(q.get("user")) : sids.get(String.valueOf(sid));
        if (q.containsKey("user")) {
            if (acc == null || !passwordOk(acc.get("password").getAsString(), q.get("pwd"))) acc = null;
            else sids.put(sid = UUID.randomUUID().toString().replace("-", "").substring(0, 16), acc);
        }
        if (acc == null) {
            xml(x, "<authPassed>0</authPassed><errorValue>-1</errorValue>");
            return;
        }
        String a = acc.get("is_admin").getAsString(), p = String.valueOf(httpPort());
        xml(x, "<authPassed>1</authPassed><authSid>" + sid + "</authSid><username>" + acc.get("user").getAsString()
                + "</username><isAdmin>" + a + "</isAdmin><is_admin>" + a + "</is_admin><usr_id>" + acc.get("usr_id").getAsString()
                + "</usr_id><version>" + sys("firmware") + "</version><build>20190101</build><appVersion>" + sys("app_version")
                + "</appVersion><webAccessPort>" + p + "</webAccessPort><QWebPort>" + p + "</QWebPort><stunnelPort>0</stunnelPort>"
                + "<QWebSSLPort>0</QWebSSLPort><QWebEnabled>1</QWebEnabled><QWebSSLEnabled>0</QWebSSLEnabled>"
                + "<MSV2WebEnabled>1</MSV2WebEnabled><QMultimediaEnabled>1</QMultimediaEnabled><QMusicsEnabled>1</QMusicsEnabled>"
                + "<localplayback>1</localplayback><playlistmanager>1</playlistmanager><modelName>" + sys("model_name")
                + "</modelName><internalModelName>" + sys("model_name") + "</internalModelName><displayModelName>"
                + sys("display_model_name") + "</displayModelName><DeviceModelName>" + sys("model_name") + "</DeviceModelName>");
    }

    /** The app sends base64(password), or "qmsv2.@" + md5("qmsv2" + password + "f1231") for station accounts. */
    static boolean passwordOk(String password, String sent) {
        if (sent == null) return false;
        String b64 = Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8));
        String station = "qmsv2.@" + md5("qmsv2" + password + "f1231");
        // a query value sent without URL-encoding turns base64's '+' into ' '
        return b64.equals(sent) || b64.replace('+', ' ').equals(sent) || station.equalsIgnoreCase(sent);
    }

    private void appRequest(Http x, Map<String, String> q, JsonObject user) throws IOException {
        if (user == null) {
            xml(x, "<authPassed>0</authPassed>");
            return;
        }
        StringBuilder s = new StringBuilder("<authPassed>1</authPassed>");
        if ("qpkg".equals(q.get("subfunc")) && "reload".equals(q.get("action"))) {
            s.append("<func><name>qpkg</name><ownContent>");
            for (JsonElement e : data.getAsJsonArray("packages")) {
                JsonObject p = e.getAsJsonObject();
                s.append("<qItem><name>").append(p.get("name").getAsString()).append("</name><attr><enable>")
                        .append(p.get("enable").getAsString()).append("</enable><version>").append(p.get("version").getAsString())
                        .append("</version></attr></qItem>");
            }
            s.append("</ownContent></func>");
        } else if ("qpkg".equals(q.get("subfunc")) && "1".equals(q.get("getstatus"))) {
            // Package status is fixed here: no update or download is ever running and the
            // percentage is always 100, unlike a real NAS, which reports the actual progress of
            // its package downloads.
            s.append("<func><name>qpkg</name><ownContent><lastQPKGN>OceanKTVConsole</lastQPKGN><updateStatus>0</updateStatus>"
                    + "<downloadStatus>0</downloadStatus><downloadPercent>100</downloadPercent></ownContent></func>");
        } else if ("qpkg".equals(q.get("subfunc")) && "3".equals(q.get("apply"))) {
            for (JsonElement e : data.getAsJsonArray("packages"))
                if (e.getAsJsonObject().get("name").getAsString().equalsIgnoreCase(q.get("qname"))) e.getAsJsonObject().addProperty("enable", "TRUE");
        }
        xml(x, s.toString());
    }

    /** Forwards socket.io long-polling requests arriving on the HTTP port to the socket.io server. */
    private void proxy(Http x, String path) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + socketIoPort() + path
                + (x.rawQuery == null ? "" : "?" + x.rawQuery)).openConnection();
        c.setRequestMethod(x.method);
        String type = x.request.headers().get("Content-Type");
        if (type != null) c.setRequestProperty("Content-Type", type);
        byte[] body = x.body;
        if (body.length > 0) {
            c.setDoOutput(true);
            c.getOutputStream().write(body);
        }
        int code = c.getResponseCode();
        InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
        byte[] out = in == null ? new byte[0] : in.readAllBytes();
        send(x, code, c.getContentType() == null ? "text/plain" : c.getContentType(), out);
    }

    void emit(String event, Object payload) {
        io.getNamespace("/oceanktv").getBroadcastOperations().sendEvent(event, payload);
    }

    JsonObject account(String user) {
        for (JsonElement e : data.getAsJsonArray("accounts"))
            if (e.getAsJsonObject().get("user").getAsString().equals(user)) return e.getAsJsonObject();
        return null;
    }

    String sys(String key) {
        return data.getAsJsonObject("system").get(key).getAsString();
    }

    static InputStream resource(String name) {
        return NasStub.class.getResourceAsStream(name);
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i <= 0) continue;
            String v = kv.substring(i + 1);
            try {
                v = URLDecoder.decode(v, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException ignored) {
                // keep the raw value
            }
            q.put(kv.substring(0, i), v);
        }
        return q;
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void xml(Http x, String inner) {
        send(x, 200, "text/xml; charset=UTF-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><QDocRoot version=\"1.0\">" + inner
                + "</QDocRoot>").getBytes(StandardCharsets.UTF_8));
    }

    static void json(Http x, int code, String body) {
        send(x, code, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(Http x, int code, String type, byte[] body) {
        x.code = code;
        x.headers.put("Content-Type", type);
        x.out = code == 204 || x.method.equals("HEAD") ? new byte[0] : body;
    }

    /** One request and the answer being built for it; header names are kept as written. */
    static class Http {
        final FullHttpRequest request;
        final String method, path, rawQuery;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();
        int code = 404;
        byte[] out = new byte[0];

        Http(FullHttpRequest r) {
            request = r;
            method = r.method().name();
            URI u = URI.create(r.uri());
            path = u.getRawPath();
            rawQuery = u.getRawQuery();
            body = ByteBufUtil.getBytes(r.content());
        }

        FullHttpResponse response() {
            FullHttpResponse r = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.valueOf(code), Unpooled.wrappedBuffer(out));
            headers.forEach(r.headers()::set);
            r.headers().set(HttpHeaderNames.CONTENT_LENGTH, out.length);
            r.headers().set(HttpHeaderNames.CONNECTION, "close");
            return r;
        }
    }
}
