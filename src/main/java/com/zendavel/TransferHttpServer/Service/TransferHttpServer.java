/*
 * Relays NAS downloads through a loopback HTTP server. getTransferUrl stores a NAS URL in a list
 * and returns a local URL whose path is that URL's index. Each connection to the server opens the
 * stored URL and copies the NAS status, content type and body back. startHttpServer must run
 * first, because getTransferUrl returns null while nothing listens, and the session ID it takes is
 * added to relayed URLs that lack one. The synchronized methods guard the socket and list, which
 * are shared by callers and by the accept and relay threads.
 */
package com.zendavel.TransferHttpServer.Service;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A local HTTP server on 127.0.0.1 that relays a NAS download to a local player: getTransferUrl
 * gives a local URL for a NAS URL, and a GET on it streams the NAS reply.
 */
public class TransferHttpServer {
    private ServerSocket mServerSocket;
    private String mSessionID;
    private final List<String> mCommands = new ArrayList<>();

    public TransferHttpServer(Context context) {
    }

    public synchronized boolean startHttpServer(String sessionID) {
        mSessionID = sessionID;
        // A second call only refreshes the session ID and keeps the running server and its port.
        if (isHttpServerListening()) return true;
        try {
            // Port 0 lets the system pick a free port, with a backlog of 8, and the socket is
            // bound to the loopback address only.
            mServerSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (Exception e) {
            return false;
        }
        // The accept thread keeps its own reference, so after stopHttpServer nulls the field it
        // still sees the closed socket and exits when accept throws.
        final ServerSocket server = mServerSocket;
        new Thread(new Runnable() {
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket s = server.accept();
                        new Thread(new Runnable() { public void run() { relay(s); } }).start();
                    } catch (Exception e) {
                        return;
                    }
                }
            }
        }).start();
        return true;
    }

    public synchronized boolean isHttpServerListening() {
        return mServerSocket != null && !mServerSocket.isClosed();
    }

    public synchronized void stopHttpServer() {
        try {
            if (mServerSocket != null) mServerSocket.close();
        } catch (Exception ignored) {
        }
        mServerSocket = null;
    }

    public synchronized String getTransferUrl(String strCommand) {
        if (!isHttpServerListening()) return null;
        mCommands.add(strCommand);
        return "http://127.0.0.1:" + mServerSocket.getLocalPort() + "/" + (mCommands.size() - 1);
    }

    private void relay(Socket s) {
        try (Socket socket = s; OutputStream out = socket.getOutputStream()) {
            InputStream in = socket.getInputStream();
            StringBuilder line = new StringBuilder();
            for (int c; (c = in.read()) != -1 && c != '\n'; ) line.append((char) c);
            String[] parts = line.toString().trim().split(" ");
            String command;
            synchronized (this) {
                // For a request line "GET /3 HTTP/1.1", parts[1] is "/3", and dropping the slash
                // yields index 3 into mCommands.
                int id = Integer.parseInt(parts[1].substring(1));
                command = mCommands.get(id);
            }
            // The sid parameter is appended with "&" if the URL already has a query and with "?"
            // otherwise, e.g. "a.php?x=1" becomes "a.php?x=1&sid=…".
            if (mSessionID != null && !command.contains("sid=")) command += (command.contains("?") ? "&" : "?") + "sid=" + mSessionID;
            HttpURLConnection connection = (HttpURLConnection) new URL(command).openConnection();
            String type = connection.getContentType();
            out.write(("HTTP/1.1 " + connection.getResponseCode() + " OK\r\nConnection: close\r\n"
                    + (type != null ? "Content-Type: " + type + "\r\n" : "") + "\r\n").getBytes("UTF-8"));
            InputStream body = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            byte[] buffer = new byte[8192];
            for (int n; body != null && (n = body.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } catch (Exception ignored) {
        }
    }
}
