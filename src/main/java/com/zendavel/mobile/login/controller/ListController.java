/*
 * Fetches small JSON documents from a server's cgi-bin filemanager scripts and turns them into
 * login data: the domain and IP list for a session, and the MAC0 address before any session
 * exists. getDomainList builds its URL from the session and reads it through getRequest.
 * getMAC0BeforeLogin builds its URL from a server, host and port and reads it through setRequest.
 * Both request helpers send a GET with the User-Agent from SystemConfig when it is set, register
 * the open connection on the QBW_CommandResultController while reading, and check for cancellation
 * after each line. On failure they record a numeric error code on the controller and return ""
 * instead of throwing checked exceptions.
 */
package com.zendavel.mobile.login.controller;

import com.zendavel.mobile.login.common.SystemConfig;
import com.zendavel.qdk.qtshttpapi.musicstation.DomainIPList;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.zendavel.common.debug.DebugLog;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import org.json.JSONObject;

public class ListController {
    public static boolean isloading = false;
    /**
     * Scheme prefixes. getMAC0BeforeLogin puts one in front of the host, and getRequest compares
     * the session's SSL value with SSLON to choose an HTTPS connection.
     */
    private static final String SSLON = "https://";
    private static final String SSLOFF = "http://";
    private static int progressTemp;

    public static DomainIPList getDomainList(QCL_Session session, QBW_CommandResultController commandResultController) {

        String destUrl = "";
        DomainIPList domainIPList = null;
        try {
            QCL_Server selectServer = session.getServer();
            String ISsl = "http";
            // Only the SSL flag "1" gives an https URL. getRequest picks its connection class
            // separately, from session.getSSL().
            if (selectServer.getSSL().equals("1"))
                ISsl = "https";

            destUrl =
                    ISsl + String.format("://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=get_domain_ip_list&sid=%s",
                            session.getServerHost(), session.getPortInt(), session.getSid());

            DebugLog.log("[QNAP]---destUrl:" + destUrl);
            String xmlstring = ListController.getRequest(destUrl, session, commandResultController);
            DebugLog.log("[QNAP]---xmlString: " + xmlstring);
            // getRequest never returns null. An empty string means failure or cancellation, and
            // domainIPList then stays null.
            if (xmlstring.length() > 0 && !xmlstring.equals("")) {
                domainIPList = new DomainIPList();
                JSONObject xmlJson = new JSONObject(xmlstring);
                String tagValue = null;

                // This checks the raw text, not the JSON keys. getString then throws if
                // local_ip_list is not a top-level string, and the catch below handles it.
                if (xmlstring.contains("local_ip_list")) {
                    tagValue = xmlJson.getString("local_ip_list");
                }

                if (tagValue != null && !tagValue.equals("")) {
                    String[] LanIplist = tagValue.split(",");

                    if (LanIplist != null) {
                        ArrayList<String> lanIPList = new ArrayList<String>(Arrays.asList(LanIplist));
                        domainIPList.setLanIPs(lanIPList);
                    }
                } else {
                    // getString throws JSONException when local_ip is absent. That skips every
                    // field below, so the caller gets an object with no LAN IPs.
                    tagValue = xmlJson.getString("local_ip");

                    ArrayList<String> lanIPList = new ArrayList<String>();
                    lanIPList.add(tagValue);
                    domainIPList.setLanIPs(lanIPList);
                }

                // Each of these three getString calls throws if its key is absent, so no later
                // field is read. An empty value leaves the matching setter uncalled.
                tagValue = xmlJson.getString("mycloudnas_hn");
                if (tagValue != null && !tagValue.isEmpty()) {
                    domainIPList.setMyCloudNas(tagValue);
                }
                tagValue = xmlJson.getString("ddns_hn");
                if (tagValue != null && !tagValue.isEmpty()) {
                    domainIPList.setDDNS(tagValue);
                }
                tagValue = xmlJson.getString("external_ip");
                if (tagValue != null && !tagValue.isEmpty()) {
                    domainIPList.setExtIP(tagValue);
                }

            }


        } catch (Exception e) {
            // Any failure is only printed here, with no error code set. getRequest may already
            // have recorded one on the controller.
            e.printStackTrace();
        }

        return domainIPList;
    }

    /**
     * Works without a sid: fetches qsyncPrepare.cgi from the given host and sslport and returns
     * MAC0 as upper-case, colon-separated pairs. Returns "" when the response is empty, has no
     * MAC0, or cannot be parsed.
     */
    public static String getMAC0BeforeLogin(QCL_Server selectServer, String domainIP, int port, String sslport, QBW_CommandResultController commandResultController) {

        String destUrl = "";
        String mac0 = "";
        String tempMSC0;
        boolean isHttp = true;

        try {
            String ISsl = SSLOFF;
            // "0" selects plain HTTP and any other value selects HTTPS. isHttp tells setRequest
            // which connection class to open. The URL uses sslport in both cases, and port is only
            // passed on to setRequest.
            if (selectServer.getSSL().equals("0")) {
                ISsl = SSLOFF;
                isHttp = true;
            } else {
                ISsl = SSLON;
                isHttp = false;
            }

            destUrl = ISsl + domainIP + ":" + sslport + "/cgi-bin/filemanager/qsyncPrepare.cgi";
            DebugLog.log("[QNAP]---destUrl: " + destUrl);

            // The session argument is null, so setRequest takes the unique ID and certificate flag
            // from selectServer.
            String xmlString = setRequest(null, selectServer, destUrl, isHttp, port, commandResultController);
            DebugLog.log("[QNAP]---xmlString: " + xmlString);

            if (!xmlString.equals("")) {

                JSONObject mac0TagValue = new JSONObject(xmlString);
                // Example: "001122aabbcc" becomes "00:11:22:AA:BB:CC". A value shorter than 10
                // characters makes substring throw, which sets error 2 below and leaves mac0 as
                // "". Characters past 12 all stay in the last group.
                if (xmlString.contains("MAC0")) {
                    tempMSC0 = mac0TagValue.getString("MAC0");
                    tempMSC0 = tempMSC0.substring(0, 2) + ":" + tempMSC0.substring(2, 4) + ":" + tempMSC0.substring(4, 6) + ":"
                            + tempMSC0.substring(6, 8) + ":" + tempMSC0.substring(8, 10) + ":" + tempMSC0.substring(10);
                    tempMSC0 = tempMSC0.toUpperCase();
                    mac0 = tempMSC0;

                    DebugLog.log("[QNAP]---BeforeLogin mac0= " + mac0);
                }

            }
        } catch (Exception e) {
            DebugLog.log(e);
            // Error code 2 overwrites any code setRequest may already have set for this call.
            commandResultController.setErrorCode(2);
        }
        return mac0;
    }

    /**
     * Sends a GET with no body. isHttp chooses between HttpURLConnection and HttpsURLConnection,
     * and the HTTPS path is configured with the server's unique ID and certificate flag. Returns
     * the body with "\n" after every line, or "" when nothing was read or the read was cancelled.
     * If an exception stops the read partway, the text read so far is returned, because no catch
     * clears buff.
     */
    public static String setRequest(QCL_Session user, QCL_Server qcl_server, String url, boolean isHttp, int port, QBW_CommandResultController commandResultController) {
        StringBuilder buff = null;
        BufferedReader in = null;

        if (isHttp) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();

                connection.setUseCaches(false);
                connection.setDoOutput(false);
                connection.setDoInput(true);
                connection.setRequestMethod("GET");

                // The User-Agent is set only when SystemConfig.appUserAgentName is non-empty.
                // Otherwise the platform default is sent.
                if (SystemConfig.appUserAgentName != null && SystemConfig.appUserAgentName.length() > 0) {
                    connection.setRequestProperty("User-Agent", SystemConfig.appUserAgentName);
                }
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(60000);

                // The controller holds the live connection only while the request runs. The
                // finally block sets it back to null on every path.
                if (commandResultController != null)
                    commandResultController.setHttpUrlConnection(connection);
                in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line = null;
                buff = new StringBuilder();
                // Cancellation is checked once per line, so a cancel during a blocking read takes
                // effect only after the next line or the 60 s read timeout. Setting buff to null
                // makes the method return "".
                while ((line = in.readLine()) != null) {
                    buff.append(line + "\n");
                    if (commandResultController != null && commandResultController.isCancelled()) {
                        // Cancelled: drop the partial response
                        connection.disconnect();
                        connection = null;
                        buff = null;
                        break;
                    }
                }
                in.close();
            } catch (SocketTimeoutException e2) {
                if (commandResultController != null && !commandResultController.isCancelled())
                    commandResultController.setErrorCode(84);
                DebugLog.log(e2);
            } catch (EOFException e3) {
                if (commandResultController != null && !commandResultController.isCancelled())
                    commandResultController.setErrorCode(4);
                DebugLog.log(e3);
            } catch (SSLHandshakeException e4) {
                DebugLog.log("[QNAP]---setRequest SSLHandshakeException");
                if (commandResultController != null && !commandResultController.isCancelled())
                    commandResultController.setErrorCode(41);
                DebugLog.log(e4);

            } catch (IOException e) {
                if (commandResultController != null) {
                    // An I/O message containing "not verified" gets the same code 41 as a
                    // handshake failure. Any other I/O failure gets code 2.
                    if (e.getMessage().contains("not verified") == true) {
                        if (!commandResultController.isCancelled()) {
                            commandResultController.setErrorCode(41);
                        }
                    } else {
                        if (!commandResultController.isCancelled()) {
                            commandResultController.setErrorCode(2);
                        }
                    }


                }
                DebugLog.log(e);
            } catch (Exception e4) {
                // Exceptions that are not I/O errors are only logged, and no error code is set.
                DebugLog.log(e4);
            } finally {
                if (commandResultController != null)
                    commandResultController.setHttpUrlConnection(null);

            }
        } else {
            HttpsURLConnection sslconnection = null;
            try {
                sslconnection = (HttpsURLConnection) new URL(url).openConnection();
                // The unique ID and pass flag come from qcl_server when it is given, otherwise
                // from the session's server. If both are null, "" and false are passed on.
                String uniqueID = "";
                boolean bIsPass = false;
                if (qcl_server != null) {
                    uniqueID = qcl_server.getUniqueID();
                } else if (user != null) {
                    uniqueID = user.getServer().getUniqueID();
                }
                if (qcl_server != null) {
                    bIsPass = qcl_server.isSslCertificatePass();
                } else if (user != null) {
                    bIsPass = user.getServer().isSslCertificatePass();
                }


                // Runs before getInputStream opens the connection, so the server identity and pass
                // flag are in place for the TLS handshake.
                QCL_QNAPCommonResource.setConnectionInfo(sslconnection, uniqueID, bIsPass, null);


                sslconnection.setUseCaches(false);
                sslconnection.setDoOutput(false);
                sslconnection.setDoInput(true);
                sslconnection.setRequestMethod("GET");

                if (SystemConfig.appUserAgentName != null && SystemConfig.appUserAgentName.length() > 0) {
                    sslconnection.setRequestProperty("User-Agent", SystemConfig.appUserAgentName);
                }
                sslconnection.setConnectTimeout(30000);
                sslconnection.setReadTimeout(60000);
                if (commandResultController != null)
                    commandResultController.setHttpUrlConnection(sslconnection);
                in = new BufferedReader(new InputStreamReader(sslconnection.getInputStream()));
                String line = null;
                buff = new StringBuilder();
                while ((line = in.readLine()) != null) {
                    buff.append(line + "\n");
                    if (commandResultController != null && commandResultController.isCancelled()) {
                        // Cancelled: drop the partial response
                        sslconnection.disconnect();
                        sslconnection = null;
                        buff = null;
                        break;
                    }
                }
                in.close();
            } catch (SocketTimeoutException e2) {
                if (commandResultController != null && !commandResultController.isCancelled())
                    commandResultController.setErrorCode(84);
                DebugLog.log(e2);
            } catch (EOFException e3) {
                if (commandResultController != null && !commandResultController.isCancelled())
                    commandResultController.setErrorCode(4);
                DebugLog.log(e3);
            } catch (SSLHandshakeException e4) {
                DebugLog.log("[QNAP]---setRequest SSLHandshakeException");
                if (commandResultController != null && !commandResultController.isCancelled())
                    commandResultController.setErrorCode(41);
                DebugLog.log(e4);

            } catch (IOException e) {
                if (commandResultController != null) {
                    if (e.getMessage().contains("not verified") == true) {
                        if (!commandResultController.isCancelled()) {
                            commandResultController.setErrorCode(41);
                        }
                    } else {
                        if (!commandResultController.isCancelled()) {
                            commandResultController.setErrorCode(2);
                        }
                    }


                }
                DebugLog.log(e);
            } catch (Exception e4) {
                DebugLog.log(e4);
            } finally {
                if (commandResultController != null)
                    commandResultController.setHttpUrlConnection(null);
            }
        }
        // A cancelled read and a read that failed before buff was created both give "".
        return buff != null ? buff.toString() : "";
    }

    public static String getRequest(String url, QCL_Session user, QBW_CommandResultController commandResultController) {
        BufferedReader in = null;
        StringBuilder buff = null;
        HttpURLConnection connection = null;
        HttpsURLConnection sslconnection = null;

        boolean isHttp = true;

        try {
            if (user.getSSL().equals(SSLON)) {
                isHttp = false;
                sslconnection = (HttpsURLConnection) new URL(url).openConnection();
                // If the session has no server, setConnectionInfo is skipped and the HTTPS
                // connection keeps its default settings.
                if (user.getServer() != null) {
                    QCL_QNAPCommonResource.setConnectionInfo(sslconnection, user.getServer().getUniqueID(), user.getServer().isSslCertificatePass(), null);
                }
                if (SystemConfig.appUserAgentName != null && SystemConfig.appUserAgentName.length() > 0)
                    sslconnection.setRequestProperty("User-Agent", SystemConfig.appUserAgentName);
                sslconnection.setUseCaches(false);
                sslconnection.setDoOutput(false);
                sslconnection.setDoInput(true);
                sslconnection.setRequestMethod("GET");
                sslconnection.setConnectTimeout(30000);
                sslconnection.setReadTimeout(60000);
                if (commandResultController != null)
                    commandResultController.setHttpUrlConnection(sslconnection);
                in = new BufferedReader(new InputStreamReader(sslconnection.getInputStream()));
            } else {
                isHttp = true;
                connection = (HttpURLConnection) new URL(url).openConnection();
                if (SystemConfig.appUserAgentName != null && SystemConfig.appUserAgentName.length() > 0)
                    connection.setRequestProperty("User-Agent", SystemConfig.appUserAgentName);
                connection.setUseCaches(false);
                connection.setDoOutput(false);
                connection.setDoInput(true);
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(60000);
                if (commandResultController != null) {
                    commandResultController.setHttpUrlConnection(connection);
                }
                // getResponseCode sends the request and waits for the status line, so connect
                // failures and timeouts are thrown here. An error status makes getInputStream
                // throw an IOException, which gets code 2.
                DebugLog.log("Connection_response_code:" + connection.getResponseCode());
                in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            }

            String line = null;
            buff = new StringBuilder();
            while ((line = in.readLine()) != null) {
                buff.append(line + "\n");
                if (commandResultController != null && commandResultController.isCancelled()) {
                    // Cancelled: drop the partial response
                    if (isHttp) {
                        connection.disconnect();
                        connection = null;

                    } else {
                        sslconnection.disconnect();
                        sslconnection = null;

                    }
                    buff = null;
                    break;
                }
            }
            in.close();
        } catch (SocketTimeoutException socketTimeoutException) {
            if (commandResultController != null && !commandResultController.isCancelled())
                commandResultController.setErrorCode(84);
            DebugLog.log(socketTimeoutException);
            // A timeout returns "" even if some lines were already read. Other I/O failures fall
            // through and return whatever buff holds.
            return "";
        } catch (SSLHandshakeException e) {
            DebugLog.log("[QNAP]---getRequest SSLHandshakeException");
            if (commandResultController != null && !commandResultController.isCancelled())
                commandResultController.setErrorCode(41);
            DebugLog.log(e);

        } catch (IOException e) {
            if (commandResultController != null && !commandResultController.isCancelled()) {
                commandResultController.setErrorCode(2);
            }
            DebugLog.log(e);
        } finally {
            if (commandResultController != null)
                commandResultController.setHttpUrlConnection(null);
        }
        return buff != null ? buff.toString() : "";
    }


    /**
     * Replaces every "+" with "%20" and leaves other characters unchanged. For example, "my+file"
     * becomes "my%20file". A null str throws a NullPointerException.
     */
    public static String replaceBlank(String str) {
        String dest = "";
        if (str.contains("+") == true)
            dest = str.replace("+", "%20");
        else
            dest = str;

        return dest;
    }
}
