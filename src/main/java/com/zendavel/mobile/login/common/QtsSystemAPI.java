/*
 * Logs in to a NAS through the QtsHttp SDK and then serves VideoStation requests over the session
 * that login produced. login walks the candidate addresses in QBW_AuthInfo in order. For each one
 * it may first compare the stored MAC0, then connects on the chosen port, retries on the
 * user-input port when allowed, and on success builds a QCL_Session whose extra info holds the
 * opened QtsHttpSystem. loginTwoStepVerification, sendSecurityCodeByMail and getSecurityQuestion
 * reuse the last address and port that login recorded in the result controller. The fields
 * mHttpServer, mHttpSystem and mVideoLoginInfo are overwritten by each connect, so later calls see
 * the most recent connection. Most wrapper methods look the session up through QBW_SessionManager
 * for mServer and report failure as false, -1, null or an empty list instead of throwing.
 */
package com.zendavel.mobile.login.common;

import android.content.Context;
import android.os.SystemClock;

import com.zendavel.mobile.login.controller.ListController;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpServer;
import com.zendavel.qdk.qtshttp.QtsHttpServerInfo;
import com.zendavel.qdk.qtshttp.QtsHttpStationType;
import com.zendavel.qdk.qtshttp.QtsHttpVerifyType;
import com.zendavel.qdk.qtshttp.exception.QtsHttp2StepMailFailedServiceDisabledException;
import com.zendavel.qdk.qtshttp.exception.QtsHttp2StepMailFailedToSendException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpAuthorizationFailedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpNotAuthorizedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpParameterInvalidException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpSSLCertificateException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpStationNotEnabledException;
import com.zendavel.qdk.qtshttp.system.QtsHttpSystem;
import com.zendavel.qdk.qtshttp.system.SYSAppCenterQPKGEntry;
import com.zendavel.qdk.qtshttp.system.SYSAvailableAppEntry;
import com.zendavel.qdk.qtshttp.system.SYSSystemInfo;
import com.zendavel.qdk.qtshttp.system.SYSVolumeInfo;
import com.zendavel.qdk.qtshttp.videostationpro.VSCollectionConfig;
import com.zendavel.qdk.qtshttp.videostationpro.VSDMCEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSDMCPlayerStatusEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSMediaCount;
import com.zendavel.qdk.qtshttp.videostationpro.VSMediaEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VideoStation;
import com.zendavel.qdk.qtshttpapi.musicstation.DomainIPList;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.wrapper.loginmanager.QBW_AuthenticationAPI;
import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_AuthInfo;
import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.datastruct.QCL_VolumeInfo;
import com.lanmetro.common.library.datastruct.multizone.QCL_DmcPlayerStatus;
import com.lanmetro.common.library.datastruct.multizone.QCL_RenderDeviceInfo;
import com.lanmetro.common.library.util.QCL_CommonFunctions;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.zendavel.common.debug.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class QtsSystemAPI implements QBW_AuthenticationAPI {
    /**
     * login compares the lower-cased connect address against this with contains(). When a first
     * login ends with status 0 on such an address, login moves on to the next candidate instead of
     * stopping.
     */
    public static final String MYQNAPCLOUD_LOWER_CASE = "myqnapcloud";
    /**
     * Loopback address that "cloudlink" and "cloudlinkretry" entries are rewritten to. login
     * treats a connect address equal to it as the tunnel: it uses a 60 s timeout, skips the
     * user-input-port retries, forces same-NAS confirmation to true, and a stored session on this
     * host makes isCloudlinkConnection return true.
     */
    public static final String TUTK_TUNNEL_HOST = "127.0.0.1";
    /**
     * Same text as the literal extra-info key under which login stores the opened QtsHttpSystem in
     * the session.
     */
    public static final String QSYSTEM_SDK = "QtsHttpSystem";
    /**
     * Same text as the literal extra-info key that login fills and that every VideoStation wrapper
     * reads back and casts to VideoStation.
     */
    public static final String QVIDEO_SDK = "VideoStation";
    /**
     * verifyType for loginTwoStepVerification that sends the security answer taken from the
     * controller before calling loginBy2Step.
     */
    public static final int TWO_STEP_VERIFY_BY_ANSWER = 0;
    /**
     * verifyType for loginTwoStepVerification that sends the security code taken from the
     * controller before calling loginBy2Step.
     */
    public static final int TWO_STEP_VERIFY_BY_CODE = 1;
    /**
     * verifyType for loginTwoStepVerification that sets no verify string and uses a plain system
     * login; login passes this value when its retry after station-not-enabled ends with error code
     * 2.
     */
    public static final int TWO_STEP_VERIFY_BY_NORMAL = 2;

    /**
     * Static, so every instance shares it. Successful login and successful verify store the
     * session here; loginTwoStepVerification does not. isCloudlinkConnection and isSSLConnection
     * read only this field.
     */
    private static QCL_Session mSession = null;
    /**
     * Result of the last getDomainIPListWithPort, getDomainIPList or getCollectionCount call: 0
     * for success or nothing to do, -1 when the SDK call threw, -9 when nasInfo was null. Every
     * instance keeps its own value, but calls on the same instance overwrite each other's result.
     */
    private int mRet = 0;
    private Context mContext = null;

    private QCL_Server mServer = null;

    /**
     * Controller owned by this instance and passed to acquireSession in the wrapper methods. It is
     * separate from the controllers that callers pass to login and the station methods, so errors
     * from session lookups do not land in those controllers.
     */
    private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();

    /**
     * Replaced by a fresh QtsHttpServer for each login candidate, each two-step attempt, each mail
     * send and each security-question request. The user-input-port retry at 532 reuses the
     * instance built for the current candidate.
     */
    private QtsHttpServer mHttpServer = null;

    /**
     * System info from the most recent successful connect, or from updateLoginResultInfo. login
     * reads status, firmware, user id and flags from it, and getAppVersion and checkAppVersion
     * read the app version from it.
     */
    private SYSSystemInfo mVideoLoginInfo = null;
    /**
     * Set by each connect and by the station methods, which copy it from the controller's qdk
     * system. getQpkgStatus and isInstallStationVolumeSelectable use it as it stands, so they act
     * on whichever system was opened last.
     */
    private QtsHttpSystem mHttpSystem = null;
    /**
     * Cancel controller shared by the internal calls that have no caller-supplied one: the package
     * status query in login, the station install and enable calls, and the volume queries.
     */
    private QtsHttpCancelController mControl = new QtsHttpCancelController();
    /**
     * Recorded as the server's system port when SSL is off, no internal HTTP port is known, and
     * the connection went through connect type 4, 5 or 6 (login) or through the tunnel host
     * (two-step login).
     */
    private static final String SSLOFF_NUMBER = "8080";
    /**
     * Recorded as the server's system SSL port when SSL is on, no internal HTTPS port is known,
     * and the connection went through connect type 4, 5 or 6 (login) or through the tunnel host
     * (two-step login).
     */
    private static final String SSLON_NUMBER = "443";

    /**
     * Leaves mServer null. The VideoStation wrapper methods then pass a null server to
     * acquireSession; login and the two-step methods still work, because they take the server from
     * their arguments.
     */
    public QtsSystemAPI(Context context) {
        mContext = context;
    }

    /**
     * Binds this instance to one server. Every wrapper method acquires its session for this
     * server, and login's station-not-enabled branch clears the qtoken on it.
     */
    public QtsSystemAPI(Context context, QCL_Server server) {
        mContext = context;
        mServer = server;
    }

    /**
     * Clears only the context, the server and the opened system. mHttpServer, mVideoLoginInfo and
     * the static mSession are kept, so getAppVersion and isCloudlinkConnection still answer from
     * the earlier login. Calls that need mContext or mServer afterwards get null.
     */
    public void reset() {
        DebugLog.log("[QNAP]---reset()");
        mContext = null;
        mServer = null;
        mHttpSystem = null;
    }

    /**
     * Fills nasInfo from the VideoStation object of the session for mServer. It returns 0 both
     * when the list was set and when the session has no VideoStation entry, in which case nasInfo
     * is left as it was. It returns -1 when the SDK call throws and -9 when nasInfo is null.
     */
    public int getDomainIPListWithPort(NasDomainInfo nasInfo, QtsHttpCancelController cancelController) {
        DebugLog.log("[QNAP]---getDomainIPListWithPort()");
        mRet = 0;
        if (nasInfo != null) {
            // The "VideoStation" extra is the QtsHttpSystem that login stored. Its cast to
            // VideoStation happens before the null check, so only a missing entry leads to the
            // silent 0 result.
            VideoStation videoStation = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
            if (videoStation != null) {

                try {
                    // The cancel controller is the caller's, so a cancelled request surfaces as an
                    // exception here and gives -1.
                    nasInfo.setNasInfo(videoStation.getDomainIPList(cancelController));
                } catch (Exception e) {
                    DebugLog.logE(e.toString());
                    mRet = -1;
                }
            }
        } else {
            mRet = -9; // invalid argument
        }
        return mRet;
    }

    /**
     * Delegates to ListController.getDomainList with the caller's session and controller. It
     * copies the result only when it is non-null, so a failed fetch still returns 0 and leaves
     * nasInfo unchanged; only a null nasInfo gives -9. The session is used only inside the
     * non-null branch.
     */
    public int getDomainIPList(DomainIPList nasInfo, QCL_Session session, QBW_CommandResultController commandResultController) {
        mRet = 0;
        long startTime = System.currentTimeMillis();
        if (nasInfo != null) {
            DebugLog.log("[QNAP]---getDomainIPList() session serverHost:" + session.getServerHost());
            DomainIPList domainIPList = ListController.getDomainList(session,commandResultController);
            if(domainIPList != null){
                nasInfo.setDomainIPList(domainIPList);
            }
        } else {
            mRet = -9; // invalid argument
        }

        // Elapsed time covers only the list fetch and the copy; it is logged together with the
        // return code.
        long endTime = System.currentTimeMillis();
        DebugLog.log("[QNAP]---getDomainIPList() time: " + (endTime - startTime) +"ms ,result: " + mRet);
        return mRet;
    }

    /**
     * Tries each QCL_IPInfoItem in order. For each one it sets the port (falling back to
     * server.getPort() when the item's port is below 1), may compare MAC0, connects, may retry on
     * the user-input port, and then reads the outcome from status. Status 1 builds and returns a
     * full session with error code 0 and stores it in mSession. Status 0 or -1 either moves to the
     * next item with continueLogin true or stops. Every failure returns a new, empty QCL_Session,
     * and the reason is left in the controller.
     */
    @Override
    public QCL_Session login(QBW_AuthInfo authInfo, QBW_CommandResultController commandResultController) {

        // Stays the empty default unless status 1 is reached, or unless the station-not-enabled
        // branch returns the session from loginTwoStepVerification. Callers tell success apart by
        // the controller's error code.
        QCL_Session session = new QCL_Session();

        // Set when a candidate fails with error 41 on an SSL server and the loop goes on. After
        // all candidates, it turns the final result into error 41 even if a later candidate set
        // another code.
        boolean bHasCertificateException = false;
        String status = "";
        String port = "";
        // Login method stored in the session. It is reset to 0 for each candidate and becomes 5 or
        // 6 only for cloudlink entries.
        int method = 0;
        // Cleared only when the stored and freshly read MAC0 match. It gates the user-input-port
        // retry at 500 and chooses between error 3 and error 2 when status is 0.
        boolean bCheckMac0 = true;
        boolean bSameNasConfirmSuccess = false;
        // Ports already tried for the current candidate. It is cleared at the top of each
        // iteration and prevents the user-input port or nextPriorityPort from being tried twice
        // against the same address.
        HashMap<String, String> alreadyTryPortList = new HashMap<String, String>();

        VlinkController1_1 vlinkController = authInfo.getVlinkController();
        QCL_Server server = authInfo.getServer();

        QBW_LoginStatusListener listener = authInfo.getLoginStatusListener();

        try {
            QCL_QNAPCommonResource.getVlinkHostName(server);
            boolean bIsFirstLogin = false;
            String connectAddr;
            int connectType;

            DebugLog.log("[QNAP]---login() server.getFWversion():" + server.getFWversion());
            // An empty stored firmware version marks a first login. That skips the MAC0 pre-check
            // and makes a status-0 failure report error 3 and stop, except for cloud addresses.
            if (server.getFWversion().equals("")) {
                bIsFirstLogin = true;
            }
            // Captured before the loop because the non-SSL path at 302 writes each candidate's
            // port back into server.setPort(). Reading the port later would return the last
            // candidate's port instead of the one the user entered.
            String userInputPort = server.getPort();

            DebugLog.log("[QNAP]---login() IPInfoList size:" + authInfo.getIPInfoList().size());

            for (QCL_IPInfoItem connectItem : authInfo.getIPInfoList()) {
                // Reset on every iteration so that only the branches that call continue leave
                // continueLogin true; any return inside the iteration therefore reports false
                // unless it was set just before.
                commandResultController.setContinueLogin(false);//reset initial status
                alreadyTryPortList.clear();

                // Cancellation is checked before each network-facing step, and a cancelled login
                // always returns the empty session without changing the error code.
                if (commandResultController != null && commandResultController.isCancelled()) {
                    return session;
                }

                // Lower-cased so that the "cloudlink" comparisons and the contains() check against
                // MYQNAPCLOUD_LOWER_CASE are case-insensitive. The tried-address list at 370 still
                // records the address as the item gave it.
                connectAddr = connectItem.getAddress().toLowerCase();
                connectType = connectItem.getConnectIPType();


                DebugLog.log("[QNAP]---login() connectAddr:" + connectAddr);
                DebugLog.log("[QNAP]---login() connectType:" + connectType);
                method = 0;
                // Example: the item carries port "0", so transferPort is 0, which is below 1, and
                // the server's port (say "8080") is used instead. A non-numeric port string makes
                // Integer.valueOf throw NumberFormatException, which the outer catch turns into
                // error 2 and ends the whole login.
                port = connectItem.getPort();
                int transferPort = Integer.valueOf(port);
                if (transferPort < 1) {
                    port = server.getPort();
                }

                // Skips an address and port pair that an earlier login already tried. Items marked
                // one-try and items with connect type 5 are always attempted again. The skip still
                // sets continueLogin true.
                if (!connectItem.getOneTry() && server.isAlreadyTry(connectAddr, port) && connectType != 5) {
                    commandResultController.setContinueLogin(true);
                    continue;
                }

                //callback to update progress bar message
                if (listener != null) {
                    // set title value
                    String title = connectAddr;
                    if (title.equals("cloudlinkretry")) {
                        title = "cloudlink";
                    }



                    if (DebugLog.getEnable() && (connectAddr.equals("cloudlink") || connectAddr.equals("cloudlinkretry"))) {
                        title = TUTK_TUNNEL_HOST + " : prepare port mapping(" + (method == 5 ? "First" : "Retry") + ")";
                    }

                    listener.notifyConnectionTypeChange(QCL_BoxServerUtil.transferHostNameToIP(title));
                }

                if (commandResultController != null && commandResultController.isCancelled()) {
                    return session;
                }

                // Both cloudlink forms connect through the loopback tunnel host. Connect type 5
                // selects method 6 and any other type selects method 5. The method value is passed
                // to getMAC0BeforeLogin and stored in the session, and either value raises the
                // command timeout at 274.
                if (connectAddr.equals("cloudlink") || connectAddr.equals("cloudlinkretry")) {
                    connectAddr = TUTK_TUNNEL_HOST;
                    if (connectType == 5) {
                        method = 6;
                    } else {
                        method = 5;
                    }
                }

                if (listener != null) {
                    if (DebugLog.getEnable()) {
                        listener.notifyConnectionTypeChange(QCL_BoxServerUtil.transferHostNameToIP(connectAddr) + ":" + port);
                    }
                }

                if (commandResultController != null && commandResultController.isCancelled()) {
                    return session;
                }

                // Reset per candidate, so a MAC0 match on one address does not carry over to the
                // next.
                bCheckMac0 = true;
                bSameNasConfirmSuccess = false;
                String oldMAC0 = server.getMAC0();
                DebugLog.log("[QNAP]---oldMAC0="+oldMAC0);
                // The pre-check runs only on a repeat login whose stored firmware passes
                // validNASFWversion against "4.0.0", and only when a MAC0 is already stored. With
                // an empty stored MAC0 the candidate proceeds with bCheckMac0 still true.
                if (!bIsFirstLogin && QCL_FirmwareParserUtil.validNASFWversion("4.0.0", server.getFWversion())) {
                    if (oldMAC0.equals("")) {
                        bCheckMac0 = true;
                    } else {
                        DebugLog.log("[QNAP]---calling getMAC0BeforeLogin()");
                        // Reads MAC0 from the candidate address before any credentials are sent,
                        // using this candidate's method and port.
                        String strNewMAC0 = ListController.getMAC0BeforeLogin(server, QCL_BoxServerUtil.transferHostNameToIP(connectAddr), method, port, commandResultController);
                        DebugLog.log("[QNAP]--- strNewMAC0 = " + strNewMAC0 + " ,oldMAC0 = " + oldMAC0);
                        // Check specially for SSL to respond "serverUntrusted"
                        if (commandResultController.getErrorCode() == 41 && server.getSSL().equals("1")) {
                            commandResultController.setErrorCode(41);
                            commandResultController.setLastConnectionIP(connectAddr);
                            return session;
                        }

                        // An empty reply means MAC0 could not be read, so no comparison is made
                        // and the connect proceeds as unconfirmed. A different MAC0 means another
                        // device answered: the candidate is skipped, or login stops if the break
                        // flag is set. Example: stored "00:11:22:AA:BB:CC" and reply
                        // "00:11:22:aa:bb:cc" match under equalsIgnoreCase, which clears
                        // bCheckMac0 and confirms the same NAS.
                        if (!strNewMAC0.equals("")) {
                            if (!oldMAC0.equalsIgnoreCase(strNewMAC0)) {
                                bCheckMac0 = true;
                                bSameNasConfirmSuccess = false;
                                server.setSameNasConfirmSuccess(bSameNasConfirmSuccess);
                                if (commandResultController.getBreakFlag()) {
                                    return session;
                                }
                                commandResultController.setContinueLogin(true);
                                continue;
                            } else {
                                bCheckMac0 = false;
                                bSameNasConfirmSuccess = true;
                                server.setSameNasConfirmSuccess(bSameNasConfirmSuccess);
                            }
                        }
                    }
                }
                DebugLog.log("[QNAP]---==== setRequest start ==");

                // Default before the connect. Later, 1 means logged in, 0 means an
                // authorization-type failure, and -1 means a connection-type failure. The string
                // is parsed with Integer.parseInt at 500, 563 and 716.
                status = "0";
                if (!connectAddr.equals("")) {
                    // 20 * 1000 = 20000 ms for direct addresses. The tunnel host with method 5 or
                    // 6 gets 60 * 1000 = 60000 ms instead, so a cloudlink attempt can wait three
                    // times as long.
                    int commandTimeout = 20 * 1000;
                    if (connectAddr.equals(TUTK_TUNNEL_HOST) && method == 5) {
                        commandTimeout = 60 * 1000;
                    } else if (connectAddr.equals(TUTK_TUNNEL_HOST) && method == 6) {
                        commandTimeout = 60 * 1000;
                    }

                    DebugLog.log("[QNAP]---==== setRequest start connectAddr:" + connectAddr);
                    DebugLog.log("[QNAP]---==== setRequest start to call Authentication port:" + port);
                    DebugLog.log("[QNAP]---==== setRequest start server.getUniqueID():" + server.getUniqueID());


                    // Built from the resolved IP, the stored credentials, the SSL flag, the unique
                    // id and the certificate-pass flag.
                    QtsHttpServerInfo serverInfo = new QtsHttpServerInfo(QCL_BoxServerUtil.transferHostNameToIP(connectAddr), server.getUsername(), server.getPassword(), server.isSSL(), "", server.getUniqueID(),server.isSslCertificatePass());
                    // When "remember password" is "1" and a qtoken is stored, the connect uses the
                    // token.
                    if (server.getDoRememberPassword().equals("1") && server.getQtoken().length() > 0) {
                        serverInfo.setRemember(true);
                        serverInfo.setQtoken(server.getQtoken());
                    }

                    // A new server object per candidate, so settings from an earlier candidate do
                    // not leak into this attempt.
                    mHttpServer = new QtsHttpServer(serverInfo, mContext);

                    try {
                        // With SSL both SSL port setters get the candidate port. Without SSL the
                        // plain setters get it, and the port is also written back into the server
                        // record, which is why userInputPort was captured before the loop.
                        if (server.isSSL()) {
                            mHttpServer.setVideoStationSSLPortNum(Integer.valueOf(port));
                            mHttpServer.setSystemSSLPortNum(Integer.valueOf(port));
                        } else {
                            mHttpServer.setVideoStationPortNum(Integer.valueOf(port));
                            mHttpServer.setSystemPortNum(Integer.valueOf(port));

                            server.setPort(port);

                        }
                        mHttpServer.setTimeout(commandTimeout);

                        // The system station login must succeed before openSystem. Either call
                        // throwing leads into the catch clauses, each of which clears mHttpSystem.
                        mHttpServer.login(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, null);
                        mHttpSystem = (QtsHttpSystem) mHttpServer.openSystem();

                    } catch (QtsHttpStationNotEnabledException e) {
                        DebugLog.log("[QNAP]---==== setRequest start to get QtsHttpStationNotEnabledException");
                        mHttpSystem = null;
                        status = "0";
                        commandResultController.setErrorCode(91);
                        e.printStackTrace();
                    } catch (QtsHttpSSLCertificateException e) {
                        DebugLog.log("[QNAP]---==== setRequest start to get QtsHttpSSLCertificateException");
                        mHttpSystem = null;
                        status = "-1";
                        commandResultController.setErrorCode(41);
                        e.printStackTrace();
                    } catch (QtsHttpAuthorizationFailedException e) {
                        DebugLog.log("[QNAP]---==== setRequest start to get QtsHttpAuthorizationFailedException : " + e);
                        mHttpSystem = null;
                        status = "0";

                        commandResultController.setEmergencyTryCount("" + e.getEmergencyTryCount());
                        commandResultController.setEmergencyTryLimit("" + e.getEmergencyTryLimit());
                        commandResultController.setLostPhone(e.getLostPhone());
                        commandResultController.setErrorCode(49);
                        commandResultController.setLastConnectionIP(connectAddr);
                        commandResultController.setLastConnectionPort(port);
                        e.printStackTrace();
                    } catch (QtsHttpParameterInvalidException e) {
                        DebugLog.log("[QNAP]---==== setRequest start to get QtsHttpParameterInvalidException");
                        mHttpSystem = null;
                        status = "-1";
                        commandResultController.setErrorCode(2);
                        e.printStackTrace();
                    } catch (QtsHttpNotAuthorizedException e) {
                        DebugLog.log("[QNAP]---==== Incorrect username password");

                        mHttpSystem = null;
                        status = "-1";
                        commandResultController.setErrorCode(3);
                        e.printStackTrace();
                    } catch (QtsHttpException e) {
                        DebugLog.log("[QNAP]---==== setRequest start to get QtsHttpException");

                        mHttpSystem = null;
                        status = "-1";
                        commandResultController.setErrorCode(2);
                        e.printStackTrace();
                    } catch (Exception e) {
                        DebugLog.log("[QNAP]---==== setRequest start to get Exception");

                        mHttpSystem = null;
                        status = "-1";
                        commandResultController.setErrorCode(2);
                        e.printStackTrace();
                    }

                    // A non-null system means the connect worked. Status comes from the server's
                    // system info, and error 81 marks the candidate as connected for the checks
                    // that follow.
                    if (mHttpSystem != null) {
                        // get qdkSystem for video Info
                        mVideoLoginInfo = mHttpSystem.getSystemInfo();
                        status = String.valueOf(mVideoLoginInfo.getStatus());
                        commandResultController.setErrorCode(81);
                        DebugLog.log("[QNAP]---mVideoLoginInfo sid received");
                    }
                    // Recorded whether or not the connect succeeded. Later logins then skip this
                    // address and port pair at 189, and the local map blocks a second try on the
                    // same port in this iteration.
                    server.addAlreadyTryAddress(connectItem.getAddress(), port);
                    alreadyTryPortList.put(port, port);

                    // check QNAP device fw version
                    DebugLog.log("[QNAP]---==== setRequest start to result != null");
                    if (commandResultController.getErrorCode() == 81) {
                        DebugLog.log("[QNAP]---==== setRequest result QCL_ErrorCode is ok");
                        status = String.valueOf(mVideoLoginInfo.getStatus());
                    } else if (commandResultController.getErrorCode() == 91) {
                        DebugLog.log("[QNAP]---Before call initSystemLogin() serverInfo hostName: " + serverInfo.getHostName());
                        initSystemLoginWithoutSid(mHttpServer, mControl);

                        // Check FW version
                        // record server Model name and display name
                        if (mHttpSystem != null) {
                            server.setModelName(mHttpSystem.getModelName());
                            server.setDisplayModelName(mHttpSystem.getDisPlayModelName());
                            server.setFWversoin(mHttpSystem.getFWversion());
                            if (!mHttpSystem.getFWversion().isEmpty()) {
                                if (!QCL_FirmwareParserUtil.validNASFWversion("4.1.0", mHttpSystem.getFWversion())) {
                                    commandResultController.setErrorCode(11);
                                    DebugLog.log("[QNAP]---====Login FW version not support===");
                                    return session;
                                }
                            }
                        }

                        initSystemLogin(mHttpServer, commandResultController, mControl);
                        // The second login failed. Error 49 becomes 86 and stops, so no other
                        // candidate is tried. Error 2 clears the qtoken on mServer and retries
                        // once through loginTwoStepVerification with a plain login, returning that
                        // session. Any other code returns the empty session.
                        if (mHttpSystem == null) {
                            commandResultController.setLastConnectionIP(connectAddr);
                            commandResultController.setLastConnectionPort(port);
                            // if errorcode need to two step verification => no retry other navigation
                            if (commandResultController.getErrorCode() == 49) {
                                commandResultController.setErrorCode(86);
                                return session;
                            }
                            if (commandResultController.getErrorCode() == 2) {
                                // clean qtoken if use in-correct password
                                mServer.setQtoken("");
                                session = loginTwoStepVerification(authInfo, commandResultController, TWO_STEP_VERIFY_BY_NORMAL);
                            }
                            return session;
                        } else {
                            // Logged in, but the station still needs attention. Package type 0
                            // reported neither enabled nor installed gives station status 2;
                            // installed but not enabled gives 1. Install status 1 or 2 gives error
                            // 87. Otherwise station status 1 gives 32 and 2 gives 35. Example:
                            // package installed but disabled, install status 4 gives station
                            // status 1 and error 32. The session returned is the empty one.
                            if (mHttpSystem != null) {
                                String isAdmin = mHttpSystem.getIsAdmin();
                                DebugLog.log("[QNAP]---====Login Failed isAdmin:" + isAdmin);
                                // Check Video station is enable(0) disable(1) or not installed(2)
                                SYSAppCenterQPKGEntry qpkg = getQpkgStatus(mControl);
                                if (qpkg != null) {
                                    if (qpkg.isEnabled() == false && qpkg.isInstalled() == false) {
                                        commandResultController.setStationStatus(2);
                                    } else if(qpkg.isEnabled() == false){
                                        commandResultController.setStationStatus(1);
                                    }
                                }
                                // Reads the system from the controller, where initSystemLogin
                                // stored it, and overwrites mHttpSystem with it.
                                int installStatus = getStationInstallStatus(commandResultController);
                                DebugLog.log("[QNAP]---====Login installStatus: " + installStatus);
                                if (installStatus == 1 || installStatus == 2) {
                                    commandResultController.setErrorCode(87);
                                }
                                if (!(installStatus == 1 || installStatus == 2)) {
                                    if (commandResultController.getStationStatus() == 1) {
                                        commandResultController.setErrorCode(32);
                                    } else if (commandResultController.getStationStatus() == 2) {
                                        commandResultController.setErrorCode(35);
                                    }
                                }
                            }
                            commandResultController.setLastConnectionIP(connectAddr);
                            commandResultController.setLastConnectionPort(port);
                            DebugLog.log("[QNAP]---====Login Failed Station not enable or install===");
                            return session;
                        }
                    } else if (commandResultController.getErrorCode() == 3 || commandResultController.getErrorCode() == 2) {
                        DebugLog.log("[QNAP]---==== setRequest result QCL_ErrorCode is fail");
                        if (server.isUseAutoPort() && !connectAddr.equals(TUTK_TUNNEL_HOST) && alreadyTryPortList.get(userInputPort) == null && !server.isAlreadyTry(connectAddr, userInputPort)) {
                            DebugLog.log("[QNAP]---==== setRequest userInputPort:" + userInputPort);
                            if (!connectAddr.equals("")) {
                                // This retry builds its server info without the unique id and
                                // certificate-pass flag and logs in on the VideoStation station
                                // type, unlike the first attempt.
                                QtsHttpServerInfo userPortServerInfo = new QtsHttpServerInfo(QCL_BoxServerUtil.transferHostNameToIP(connectAddr), server.getUsername(), server.getPassword(), server.isSSL(), "");
                                mHttpServer = new QtsHttpServer(userPortServerInfo, mContext);
                                mHttpServer.setSystemPortNum(Integer.valueOf(userInputPort));
                                mHttpServer.setTimeout(commandTimeout);

                                try {
                                    mHttpServer.login(QtsHttpStationType.QTS_HTTP_STATION_TYPE_VIDEO_STATION, null);
                                    mHttpSystem = (QtsHttpSystem) mHttpServer.openSystem();

                                } catch (QtsHttpStationNotEnabledException e) {
                                    DebugLog.log("[QNAP]---==== setRequest start to get QtsHttpStationNotEnabledException");
                                    mHttpSystem = null;
                                    status = "0";
                                    commandResultController.setErrorCode(91);
                                    DebugLog.log(e);
                                } catch (QtsHttpAuthorizationFailedException e) {
                                    DebugLog.log("[QNAP]---==== setRequest start to get LOGIN_CONNECT_TO_SERVER_WRONG_USERNAME_OR_PASSWORD");
                                    mHttpSystem = null;
                                    status = "0";
                                    commandResultController.setErrorCode(3);
                                    DebugLog.log(e);
                                } catch (QtsHttpException e) {
                                    DebugLog.log("[QNAP]---==== setRequest start to get QtsHttpException");

                                    mHttpSystem = null;
                                    status = "-1";
                                    commandResultController.setErrorCode(2);
                                    DebugLog.log(e);
                                } catch (Exception e) {
                                    DebugLog.log("[QNAP]---==== setRequest start to get Exception");

                                    mHttpSystem = null;
                                    status = "-1";
                                    commandResultController.setErrorCode(2);
                                    DebugLog.log(e);
                                }
                                // The port is switched to the user-input port whether or not this
                                // retry succeeded, so a later success builds the session with that
                                // port.
                                port = userInputPort;
                                // get qdkSystem for video Info
                                if (mHttpSystem != null) {
                                    mVideoLoginInfo = mHttpSystem.getSystemInfo();
                                    status = String.valueOf(mVideoLoginInfo.getStatus());
                                    commandResultController.setErrorCode(81);
                                }
                                server.addAlreadyTryAddress(connectItem.getAddress(), userInputPort);
                                alreadyTryPortList.put(userInputPort, userInputPort);
                            }
                        }
                    }
                }
                DebugLog.log("[QNAP]---login status:" + status);
                // try to login from user input port
                // If connectAddr equals to localhost, do not try it
                if (!connectAddr.equals(TUTK_TUNNEL_HOST) && bCheckMac0 && Integer.parseInt(status) == 0) {
                    DebugLog.log("[QNAP]---login fail and check use Auto Port or not!");

                    // check using user input port
                    if (connectItem.isUseUserInputPort() && (server.getHostUseInputPortMode() == 0 || server.getHostUseInputPortMode() == 1)) {
                        DebugLog.log("[QNAP]---login fail and not use auto port");
                        String nextPriorityPort = server.getUserInputExternalPort();
                        DebugLog.log("[QNAP]---login nextPriorityPort:" + nextPriorityPort);
                        // Port type 1 selects the external user-input port and any other type the
                        // internal one. The assignment before the if only feeds the log line.
                        if (connectItem.getPorttype() == 1) {
                            nextPriorityPort = server.getUserInputExternalPort();
                        } else {
                            nextPriorityPort = server.getUserInputInternalPort();
                        }
                        DebugLog.log("[QNAP]---login port:" + nextPriorityPort);

                        // Skipped when that port was already tried for this candidate.
                        if (alreadyTryPortList.get(nextPriorityPort) == null) {
                            if (commandResultController != null && commandResultController.isCancelled()) {
                                return session;
                            }

                            //callback to update progress bar message
                            if (listener != null) {
                                if (DebugLog.getEnable()) {
                                    listener.notifyConnectionTypeChange(QCL_BoxServerUtil.transferHostNameToIP(connectAddr) + ":" + port);
                                }
                            }

                            if (!connectAddr.equals("")) {
                                try {
                                    // QtsHost login
                                    DebugLog.log("[QNAP]---Start to login use user input port");

                                    // Reuses the server object built for this candidate and only
                                    // changes its VideoStation port. The port is recorded as tried
                                    // only after openSystem succeeds.
                                    mHttpServer.setVideoStationPortNum(Integer.valueOf(nextPriorityPort));
                                    mHttpServer.login(QtsHttpStationType.QTS_HTTP_STATION_TYPE_VIDEO_STATION, null);
                                    mHttpSystem = (QtsHttpSystem) mHttpServer.openSystem();
                                    alreadyTryPortList.put(nextPriorityPort, nextPriorityPort);
                                    server.addAlreadyTryAddress(connectAddr, nextPriorityPort);
                                } catch (QtsHttpAuthorizationFailedException e) {
                                    commandResultController.setErrorCode(3);
                                    status = "0";
                                    e.printStackTrace();
                                } catch (QtsHttpException e) {

                                    status = "-1";
                                    commandResultController.setErrorCode(2);
                                } catch (Exception e) {

                                    status = "-1";
                                    commandResultController.setErrorCode(2);
                                }
                                // get qdkSystem for video Info
                                if (mHttpSystem != null) {
                                    mVideoLoginInfo = mHttpSystem.getSystemInfo();
                                    status = String.valueOf(mVideoLoginInfo.getStatus());
                                    port = nextPriorityPort;
                                    DebugLog.log("[QNAP]---mVideoLoginInfo port:" + port);
                                }
                            }
                        }
                    }
                }
                DebugLog.log("[QNAP]---==== setRequest end == status:" + status);

                // Success. Both system port setters get the final port, so later calls through
                // mHttpServer use the port that actually connected, whether or not SSL is on.
                if (Integer.parseInt(status) == 1) {
                    DebugLog.log("[QNAP]---====Login success  Integer.parseInt(status)==1");

                    mHttpServer.setSystemPortNum(Integer.valueOf(port));
                    mHttpServer.setSystemSSLPortNum(Integer.valueOf(port));

                    boolean isAdmin = false;
                    // isAdmin is true only for the string "1"; rtTranscode, Qsync and user home
                    // count as true only for "TRUE" in any letter case.
                    if (mHttpSystem.getIsAdmin().equalsIgnoreCase("1")) {
                        isAdmin = true;
                    }
                    String firmwareVersion = mVideoLoginInfo.getFirmwareVersion();
                    String sid = mHttpSystem.getSid();
                    String serverUserID = mVideoLoginInfo.getUserId();
                    String appVersion = mVideoLoginInfo.getAppVersion();
                    boolean rtTranscode = false;
                    if (mVideoLoginInfo.getRtTranscode().equalsIgnoreCase("TRUE")) {
                        rtTranscode = true;
                    }
                    String writable = mVideoLoginInfo.getWritable();
                    boolean enableQsync = false;
                    if (mVideoLoginInfo.getQsync().equalsIgnoreCase("TRUE")) {
                        enableQsync = true;
                    }
                    boolean userHome = false;
                    if (mVideoLoginInfo.getUserHome().equalsIgnoreCase("TRUE")) {
                        userHome = true;
                    }

                    DebugLog.log("[QNAP]---==== setRequest firmwareVersion:" + firmwareVersion);

                    DebugLog.log("[QNAP]---==== setRequest rtTranscode:" + rtTranscode);

                    DebugLog.log("[QNAP]---==== setRequest serverUserID:" + serverUserID);

                    DebugLog.log("[QNAP]---==== setRequest appVersion:" + appVersion);
                    DebugLog.log("[QNAP]---==== setRequest sid received");
                    DebugLog.log("[QNAP]---==== setRequest enableQsync:" + enableQsync);
                    DebugLog.log("[QNAP]---==== setRequest writable:" + writable);

                    // Falls back to getIPAddress(false) when getIPAddress(true) returns an empty
                    // string. The chosen value is stored in the session.
                    String strDeviceIP = QCL_NetworkCheck.getIPAddress(true);
                    if (strDeviceIP.equals("")) {
                        strDeviceIP = QCL_NetworkCheck.getIPAddress(false);
                    }

                    DebugLog.log("[QNAP]---==== setRequest connectAddr:" + connectAddr);
                    session = new QCL_Session(server.getName(), connectAddr, server.getUsername(), server.getPassword(),
                            isAdmin, sid, port, server.getSSL(), firmwareVersion, strDeviceIP);
                    // Stamped with uptimeMillis, the same clock that verify uses when it refreshes
                    // the session.
                    session.setVerifiedPeriod(SystemClock.uptimeMillis());
                    session.setLoginMethod(method);
                    // for cloudlink
                    if (vlinkController != null && vlinkController.getCloudDeviceConnectionInfo() != null) {
                        DebugLog.log("[QNAP]---==== setRequest vlinkController != null vlink id:" + vlinkController.getCloudDeviceConnectionInfo().getVlinkId());
                        session.setVlinkId(vlinkController.getCloudDeviceConnectionInfo().getVlinkId());
                    } else {
                        DebugLog.log("[QNAP]---==== setRequest vlinkController == null vlink id:" + server.getVlinkId());
                        session.setVlinkId(server.getVlinkId());
                    }
                    session.setWritable(writable);
                    session.setServerUserID(serverUserID);
                    session.setNASAppVersion(appVersion);
                    session.setRtTranscode(rtTranscode);
                    // The same QtsHttpSystem is stored under both keys, and the wrappers later
                    // cast the "VideoStation" entry to VideoStation.
                    session.setExtraInfo("VideoStation", mHttpSystem);
                    session.setExtraInfo("QtsHttpSystem", mHttpSystem);
                    session.setExtraInfo("VideoLoginInfo", mVideoLoginInfo);

                    boolean bCheckMAC0Success = true;
                    if (bCheckMAC0Success) {
                        if (mHttpSystem != null) {
                            server.setModelName(mHttpSystem.getModelName());
                            server.setDisplayModelName(mHttpSystem.getDisPlayModelName());

                            // A TV remote server on a TAS device whose name is empty or still the
                            // TAS default name is renamed to the display model name.
                            if(server.isTVRemoteServer() && QCL_BoxServerUtil.isTASDevice()){
                                if(server.getName().isEmpty() || server.getName().equals(QCL_BoxServerUtil.TAS_DEFAULT_MODULENAME)){
                                    server.setName(mHttpSystem.getDisPlayModelName());
                                }
                            }
                        }

                        DebugLog.log("[QNAP]---====Login success  (bCheckMAC0Success == true)==");

                        // The last address, type and port let the next login and the two-step
                        // methods aim at the connection that worked. The address stored is the
                        // rewritten one, so cloudlink entries are stored as the loopback host.
                        server.setLastConnectAddr(connectAddr);
                        server.setLastConnectType(connectItem.getConnectIPType());
                        server.setLastConnectPort(port);

                        server.setFWversoin(firmwareVersion);
                        // A tunnel connection counts as the same NAS even without a MAC0
                        // comparison.
                        if (connectAddr.equals(TUTK_TUNNEL_HOST))
                            bSameNasConfirmSuccess = true;
                        server.setSameNasConfirmSuccess(bSameNasConfirmSuccess);
                        DebugLog.log("[QNAP]---====Login success  bSameNasConfirmSuccess:" + bSameNasConfirmSuccess);
                        // Ports reported by the tunnel controller are copied as they are,
                        // including zero values; the checks just below then ignore anything not
                        // above 0.
                        if (vlinkController != null) {
                            server.setInternalHttpPort(vlinkController.getCloudDeviceConnectionInfo().getInternalPort());
                            server.setInternalHttpsPort(vlinkController.getCloudDeviceConnectionInfo().getInternalSslPort());
                            server.setExternalHttpPort(vlinkController.getCloudDeviceConnectionInfo().getExternalPort());
                            server.setExternalHttpsPort(vlinkController.getCloudDeviceConnectionInfo().getExternalSslPort());

                        }
                        // An internal HTTP port above 0 wins. Otherwise, with SSL "0", connect
                        // types 4, 5 and 6 record SSLOFF_NUMBER and other types the port that
                        // connected. Example: SSL "0", connect type 4 and no internal port give
                        // "8080"; connect type 1 on port "8081" gives "8081".
                        if (server.getInternalHttpPort() > 0) {
                            server.setSystemPort(Integer.toString(server.getInternalHttpPort()));
                        } else if (server.getSSL().equals("0")) {
                            if (connectItem.getConnectIPType() == 4 || connectItem.getConnectIPType() == 6 || connectItem.getConnectIPType() == 5) {
                                server.setSystemPort(SSLOFF_NUMBER);
                            } else
                                server.setSystemPort(port);
                        }

                        // Same rule for HTTPS. An internal HTTPS port above 0 wins; otherwise,
                        // with SSL "1", connect types 4, 5 and 6 record SSLON_NUMBER ("443") and
                        // other types the port that connected.
                        if (server.getInternalHttpsPort() > 0) {
                            server.setSystemSSLPort(Integer.toString(server.getInternalHttpsPort()));

                        } else if (server.getSSL().equals("1")) {
                            if (connectItem.getConnectIPType() == 4 || connectItem.getConnectIPType() == 6 || connectItem.getConnectIPType() == 5) {
                                server.setSystemSSLPort(SSLON_NUMBER);
                            } else
                                server.setSystemSSLPort(port);
                        }

                        // After a successful SSL login the server's unique id is added to the
                        // certificate white list.
                        if (server.getSSL().equals("1")) {
                            CertificateHelper.addWhiteList(server.getUniqueID());

                        }

                        server.setQsyncFolderEnable(enableQsync);
                        server.setUserHome(userHome);

                        DebugLog.log("[QNAP]---server get uniqieID: " + server.getUniqueID());


                        session.setServer(server);

                        // A cancel at this point returns the filled session, but the error code is
                        // not reset to 0 and mSession is not updated.
                        if (commandResultController != null && commandResultController.isCancelled()) {
                            return session;
                        }
                        commandResultController.setErrorCode(0);


                        DebugLog.log("[QNAP]---====Login SUCCESS===");

                        DebugLog.log("[QNAP]---Login SUCCES session serverHost:" + session.getServerHost());

                        // Stored in the static field, so isCloudlinkConnection and isSSLConnection
                        // on every instance now describe this session.
                        mSession = session;
                        return session;
                    } else {
                        logout(session, commandResultController);
                        commandResultController.setErrorCode(12);

                        DebugLog.log("[QNAP]---====Login fail:MAC0 error===");
                        if (authInfo.isAutoTryNextMethod() && commandResultController.getNewIP().equals("")) {
                            commandResultController.setContinueLogin(true);
                            continue;
                        } else {
                            return session;
                        }

                    }
                } else if (Integer.parseInt(status) == 0) {
                    if (commandResultController != null) {
                        if (commandResultController.getErrorCode() == 49) {
                            DebugLog.log("[QNAP]---====LOGIN_NEED_TWO_STEP_VERIFICATION===");
                        } else if (bIsFirstLogin) {
                            commandResultController.setErrorCode(3);
                            DebugLog.log("[QNAP]---====Login fail WRONG_USERNAME_OR_PASSWORD===");
                            if (connectAddr.contains(QtsSystemAPI.MYQNAPCLOUD_LOWER_CASE)) {
                                commandResultController.setContinueLogin(true);
                                continue;
                            }
                        } else if (!bCheckMac0) {
                            commandResultController.setErrorCode(3);
                            DebugLog.log("[QNAP]---====Login fail WRONG_USERNAME_OR_PASSWORD===");
                        } else {
                            commandResultController.setErrorCode(2);
                            DebugLog.log("[QNAP]---====Login fail LOGIN_CONNECT_TO_SERVER_WRONG_USERNAME_OR_PASSWORD===");
                            if (!commandResultController.getBreakFlag()) {
                                DebugLog.log("QNAP---====Login fail call continue===");
                                commandResultController.setContinueLogin(true);
                                continue;
                            }
                        }
                    }
                } else {
                    if (commandResultController.getErrorCode() == 41 && server.getSSL().equals("1")) {
                        bHasCertificateException = true;
                    }
                    DebugLog.log("[QNAP]---====Login fail LOGIN_CONNECT_TO_SERVER_FAILED===");
                    if (!commandResultController.getBreakFlag()) {
                        commandResultController.setContinueLogin(true);
                        continue;
                    }
                }

                //for check two step password error use
                if (!authInfo.isAutoTryNextMethod() || commandResultController.getErrorCode() == 3) {
                    DebugLog.log("QNAP---====Login fail getBreakFlag(SERVER_WRONG_USERNAME_OR_PASSWORD)");
                    commandResultController.setContinueLogin(false);
                    return session;
                }

            }

            // Runs only after every candidate was tried or skipped. A certificate failure seen on
            // any candidate overrides the last error with 41; a final error 3 just clears
            // continueLogin.
            if (bHasCertificateException) {
                DebugLog.log("[QNAP]---====Login fail LOGIN_CERTIFICATE_EXCEPTION===");
                commandResultController.setErrorCode(41);
                commandResultController.setContinueLogin(false);
            } else if (commandResultController.getErrorCode() == 3) {
                commandResultController.setContinueLogin(false);
            }

        } catch (Exception e) {
            DebugLog.logE(e.toString());
            if (commandResultController != null && !commandResultController.isCancelled()) {
                commandResultController.setErrorCode(2);
                commandResultController.setContinueLogin(false);
            }
        }
        return session;
    }

    /**
     * Reads model and firmware information without a session id. On failure it clears mHttpSystem
     * and leaves the controller untouched, so the caller's firmware check is skipped.
     */
    private void initSystemLoginWithoutSid(QtsHttpServer mediaServer, QtsHttpCancelController cancelListener) {
        DebugLog.log("[QNAP]---VideoStationAPI initSystemLoginWithoutSid()");
        try {
            mHttpSystem = mediaServer.getSystemInformation(cancelListener);
        } catch (Exception e) {

            mHttpSystem = null;
            DebugLog.log("Exception e:" + e);
        }
    }

    /**
     * Logs in on the system station again and maps the failures: authorization failure gives error
     * 49 with the try counts and lost-phone flag, and not-authorized gives error 2. Any other
     * exception keeps the caller's error code, which is 91 when login calls this. The resulting
     * system, null on failure, is always stored in the controller, which the station methods read.
     */
    private void initSystemLogin(QtsHttpServer mediaServer, QBW_CommandResultController commandResultController, QtsHttpCancelController cancelListener) {
        DebugLog.log("[QNAP]---VideoStationAPI initSystemLogin()");
        try {
            mediaServer.login(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, cancelListener);
            mHttpSystem = (QtsHttpSystem) mediaServer.openSystem();
        } catch (QtsHttpAuthorizationFailedException e) {
            commandResultController.setErrorCode(49);
            commandResultController.setLostPhone(e.getLostPhone());
            commandResultController.setEmergencyTryCount(Integer.toString(e.getEmergencyTryCount()));
            commandResultController.setEmergencyTryLimit(Integer.toString(e.getEmergencyTryLimit()));
            DebugLog.log("Two step verification initiated.");
            mHttpSystem = null;
            DebugLog.log("initSystemLogin() QtsHttpAuthorizationFailedException e:" + e);
        } catch (QtsHttpNotAuthorizedException e) {
            commandResultController.setErrorCode(2);
            DebugLog.log("====Login fail LOGIN_CONNECT_TO_SERVER_FAILED===");
            mHttpSystem = null;
            DebugLog.log("initSystemLogin() QtsHttpNotAuthorizedException e:" + e);
        } catch (Exception e) {
            mHttpSystem = null;
            DebugLog.log("initSystemLogin() Exception e:" + e);
        }
        commandResultController.setQdkSystem(mHttpSystem);
    }

    // Returns MAC0 formatted as XX:XX:XX:XX:XX:XX
    public String getNASMac0Info(QCL_Session user, QtsHttpCancelController cancelListener) {
        DebugLog.log("[QNAP]---VideoStationAPI getNASMac0Info()");
        String mac0 = "";
        VideoStation videoStation = (VideoStation) user.getExtraInfo("VideoStation");
        if (videoStation != null) {
            //get mac0
            try {
                mac0 = videoStation.getMacAddress0(cancelListener);
                String tempMSC0 = mac0.substring(0, 2) + ":" + mac0.substring(2, 4) + ":" + mac0.substring(4, 6) + ":" + mac0.substring(6, 8) + ":" + mac0.substring(8, 10) + ":" + mac0.substring(10);
                mac0 = tempMSC0.toUpperCase();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }else{
            DebugLog.log("[QNAP]---videoStation is null, should videoStation login.");
        }
        DebugLog.log("[QNAP]---VideoStationAPI getNASMac0Info() mac0=" + mac0);
        return mac0;

    }

    /**
     * Answers from the static session, so it reflects the last successful login or verify on any
     * instance. It returns false before any such call.
     */
    public boolean isCloudlinkConnection(){
        boolean bRet = false;
        if(mSession != null && mSession.getServerHost().equals(TUTK_TUNNEL_HOST)) // CloudLink
        {
            bRet = true;
        }
        return bRet;
    }

    public boolean isSSLConnection(){
        boolean bRet = false;
        if(mSession != null && mSession.getSSL().equals("https://"))
        {
            bRet = true;
        }
        return bRet;
    }

    /**
     * Asks the current mHttpSystem for the status of package type 0. It returns null on any
     * exception, including when no system is open, so callers in the login paths just skip the
     * station-status update.
     */
    public SYSAppCenterQPKGEntry getQpkgStatus(QtsHttpCancelController cancelListener) {
        DebugLog.log("[QNAP]---OceanKtv getQpkgStatus()");
        SYSAppCenterQPKGEntry entry = null;
        try {
            SYSAppCenterQPKGEntry tmpEntry = new SYSAppCenterQPKGEntry();
            tmpEntry.setQpkgType(0);
            entry = mHttpSystem.getQPKGStatus(tmpEntry, cancelListener);
        } catch (Exception e) {
            DebugLog.logE(e.toString());
        }
        return entry;
    }

    /**
     * A non-empty search string uses the search count with 1 as its second argument; otherwise the
     * plain collection count for targeType is used. The count is returned directly, so a real
     * count of 0 looks the same as "no VideoStation in the session", and -1 means the call threw.
     */
    public int getCollectionCount(int targeType, String searchString, QtsHttpCancelController cancelListener) {
        DebugLog.log("[QNAP]---getCollections()");
        mRet = 0;
        VideoStation videoStation = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
        if (videoStation != null) {
            try {
                VSMediaCount mediaCount = null;
                if (searchString != null && !searchString.equals("")){
                    mediaCount = videoStation.getSearchCollectionCount(targeType, 1, searchString, cancelListener);
                }else
                {
                    mediaCount = videoStation.getCollectionCount(targeType, cancelListener);
                }
                return mediaCount.getCollectionCount();

            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }
        return mRet;
    }

    /**
     * Like the other setters below, it returns true only when the VideoStation call completed
     * without throwing. Both a missing VideoStation entry and an SDK failure give false.
     */
    public boolean removeCollection(String collectionID, QtsHttpCancelController cancelListener) {
        DebugLog.log("[QNAP]---VideoStationAPI removeCollection()");
        boolean result = false;
        VideoStation videoStation = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
        if (videoStation != null) {
            try {

                videoStation.removeCollection(collectionID, cancelListener);
                result = true;

            } catch (Exception e) {
                DebugLog.logE(e.toString());
                result = false;
            }
        }
        return result;
    }

    /**
     * Sets the title of the given media entry on the server. It is false when the session has no
     * VideoStation or the call throws.
     */
    public boolean setFileTitle(VSMediaEntry entry, String title, QtsHttpCancelController cancelListener) {
        DebugLog.log("[QNAP]---VideoStationAPI setFileTitle()");
        boolean result = false;
        VideoStation videoStation = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
        if (videoStation != null) {
            try {

                videoStation.setTitle(entry, title, cancelListener);
                result = true;

            } catch (Exception e) {
                DebugLog.logE(e.toString());
                result = false;
            }
        }
        return result;
    }

    /**
     * The type value is passed unchanged to setClassification. It is false when the session has no
     * VideoStation or the call throws.
     */
    public boolean setFileMediaType(VSMediaEntry entry, int type, QtsHttpCancelController cancelListener) {
        DebugLog.log("[QNAP]---VideoStationAPI setFileMediaType()");
        boolean result = false;
        VideoStation videoStation = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
        if (videoStation != null) {
            try {

                videoStation.setClassification(entry, type, cancelListener);
                result = true;

            } catch (Exception e) {
                DebugLog.logE(e.toString());
                result = false;
            }
        }
        return result;
    }

    /**
     * The rating string goes to the SDK as given; any exception prints its stack and gives false.
     */
    public boolean setRating(String rating, VSMediaEntry entry, QtsHttpCancelController cancelListener) {
        DebugLog.log("[QNAP]---VideoStationAPI setRating()");
        boolean result = false;
        VideoStation videoStation = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
        if (videoStation != null) {
            try {
                videoStation.setRating(entry, rating, cancelListener);
                result = true;

            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    /**
     * The color index goes to the SDK as given; any exception prints its stack and gives false.
     */
    public boolean setColorLabel(int color, VSMediaEntry entry, QtsHttpCancelController cancelListener) {
        DebugLog.log("[QNAP]---VideoStationAPI setColorLabel()");
        boolean result = false;
        VideoStation videoStation = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
        if (videoStation != null) {
            try {
                videoStation.setColorLabel(entry, color, cancelListener);
                result = true;

            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    /**
     * Sends the keyword string for the entry through setKeyword. It is false when the session has
     * no VideoStation or the call throws.
     */
    public boolean setFileKeyword(VSMediaEntry entry, String keyword, int isAppend, QtsHttpCancelController cancelListener) {
        DebugLog.log("[QNAP]---VideoStationAPI setFileKeyword()");
        boolean result = false;
        VideoStation videoStation = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
        if (videoStation != null) {
            try {
                videoStation.setKeyword(entry, keyword, cancelListener);
                result = true;

            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    /**
     * Sends the comment for the entry through setComment. It is false when the session has no
     * VideoStation or the call throws.
     */
    public boolean setFileComment(VSMediaEntry entry, String comment, QtsHttpCancelController cancelListener) {
        DebugLog.log("[QNAP]---VideoStationAPI setFileComment()");
        boolean result = false;
        VideoStation videoStation = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
        if (videoStation != null) {
            try {
                videoStation.setComment(entry, comment, cancelListener);
                result = true;

            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }


    /**
     * Empties the trash on the server through the session's VideoStation. It is false when there
     * is no VideoStation or the call throws.
     */
    public boolean cleanTrashCan(QtsHttpCancelController cancelListener) {
        DebugLog.log("[QNAP]---VideoStationAPI cleanTrashCan()");
        boolean result = false;
        VideoStation videoStation = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
        if (videoStation != null) {
            try {
                videoStation.cleanTrashCan(cancelListener);
                result = true;

            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    /**
     * Sends the given config for the collection id through upgradeCollectionSetting. It is false
     * when there is no VideoStation or the call throws.
     */
    public boolean upgradeCollectionSettings(String collectionID, VSCollectionConfig config, QtsHttpCancelController cancelListener) {
        DebugLog.log("[QNAP]---VideoStationAPI upgradeCollectionSettings()");
        boolean result = false;
        VideoStation videoStation = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
        if (videoStation != null) {
            try {
                videoStation.upgradeCollectionSetting(collectionID, config, cancelListener);
                result = true;

            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    /**
     * Queues a transcode of the entry with the given format and profile values. It is false when
     * there is no VideoStation or the call throws.
     */
    public boolean videoTransCode(int transcodeFormat, int progile, VSMediaEntry entry, QtsHttpCancelController cancelListener) {
        DebugLog.log("[QNAP]---VideoStationAPI videoTransCode()");
        boolean result = false;
        VideoStation videoStation = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
        if (videoStation != null) {
            try {
                videoStation.addVideoTranscode(entry, transcodeFormat, progile, cancelListener);
                result = true;

            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    /**
     * Returns the server's start time for the seek position. -1 means either no VideoStation in
     * the session or a failed call.
     */
    public long getSeekStartTime(long seek, VSMediaEntry entry, QtsHttpCancelController cancelListener) {

        DebugLog.log("[QNAP]---VideoStationAPI getSeekStartTime()");
        long videoTime = -1;
        VideoStation videoStation = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
        if (videoStation != null) {
            try {
                videoTime = videoStation.getSeekStartTime(entry, seek, cancelListener);

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        return videoTime;
    }

    /**
     * Builds a query entry that carries only the media id and returns the server's filled entry,
     * or null when there is no VideoStation or the call throws.
     */
    public VSMediaEntry getVideoInfo(String fileID, QtsHttpCancelController cancelListener) {

        DebugLog.log("[QNAP]---VideoStationAPI getVideoInfo()");
        VideoStation videoStation = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
        VSMediaEntry videoEntry = null;
        if (videoStation != null) {
            try {
                VSMediaEntry videoTempEntry = new VSMediaEntry();
                videoTempEntry.setMediaId(fileID);
                videoEntry = videoStation.getMediaInfo(videoTempEntry, cancelListener);

            } catch (Exception e) {
                DebugLog.logE(e.toString());

            }
        }

        return videoEntry;
    }

    /**
     * Converts each remote render device into a QCL_RenderDeviceInfo. Active devices also get a
     * player status filled from their status entry. mServer.getHost() is read for the log first,
     * so mServer must be set. If an exception occurs partway through, the devices already
     * converted stay in the returned list.
     */
    public ArrayList<QCL_RenderDeviceInfo> getDmcRenderList( QtsHttpCancelController cancelListener) {
        DebugLog.log("[QNAP]---getDmcRenderlist() mServer:" + mServer.getHost());
        VideoStation videoStation =  (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
        ArrayList<QCL_RenderDeviceInfo> renderList = new ArrayList<QCL_RenderDeviceInfo>();
        if (videoStation != null) {
            try {
                ArrayList<VSDMCEntry> dmcEntryArrayList = videoStation.getDMCRemoteDeviceList(cancelListener);
                // Active is stored as the text "true" or "false".
                for(int i=0;i< dmcEntryArrayList.size();i++){
                    QCL_RenderDeviceInfo renderDeviceInfo = new QCL_RenderDeviceInfo();
                    renderDeviceInfo.setDeviceID(dmcEntryArrayList.get(i).getDeviceID());
                    renderDeviceInfo.setDeviceName(dmcEntryArrayList.get(i).getDeviceName());
                    renderDeviceInfo.setDeviceType(dmcEntryArrayList.get(i).getDeviceType());
                    renderDeviceInfo.setIp(dmcEntryArrayList.get(i).getIp());
                    renderDeviceInfo.setMac(dmcEntryArrayList.get(i).getMac());
                    renderDeviceInfo.setMaxVolume(dmcEntryArrayList.get(i).getMaxVolume());
                    renderDeviceInfo.setActive(dmcEntryArrayList.get(i).isActive() ? "true":"false");

                    if(dmcEntryArrayList.get(i).isActive()) {
                        QCL_DmcPlayerStatus playerStatus ;
                        // renderDeviceInfo is new on each pass, so the status object built here is
                        // new as well.
                        if(renderDeviceInfo.getDmcPlayerStatus() == null){
                            playerStatus = new QCL_DmcPlayerStatus();
                        } else{
                            playerStatus = renderDeviceInfo.getDmcPlayerStatus();
                        }
                        VSDMCPlayerStatusEntry playerStatusEntry = dmcEntryArrayList.get(i).getPlayerStatusEntry();
                        // Status "0" is written for every active device. Mute is stored as "on" or
                        // "off".
                        playerStatus.setStatus("0");
                        playerStatus.setAppType(playerStatusEntry.getAppType());
                        playerStatus.setCurrTime(playerStatusEntry.getCurrentTime());
                        playerStatus.setCurrTrack(playerStatusEntry.getCurrTrack());
                        playerStatus.setDeviceName(playerStatusEntry.getDeviceName());
                        if (playerStatusEntry.isMute()) {
                            playerStatus.setMute("on");
                        }else
                        {
                            playerStatus.setMute("off");
                        }
                        // Player state 0 becomes "play", 1 "stop" and 2 "pause"; any other value
                        // leaves the state unset.
                        switch (playerStatusEntry.getPlayerState()){
                            case 0:
                                playerStatus.setPlayerState("play");
                                break;
                            case 1:
                                playerStatus.setPlayerState("stop");
                                break;
                            case 2:
                                playerStatus.setPlayerState("pause");
                                break;
                            default:
                                break;
                        }
                        playerStatus.setPlayerType(playerStatusEntry.getPlayerType());
                        playerStatus.setPlayListOwner(playerStatusEntry.getPlaylistOwner());
                        playerStatus.setPlayListTag(playerStatusEntry.getPlaylistTag());
                        playerStatus.setPlaylistTitle(playerStatusEntry.getPlaylistTitle());
                        // Play mode 0 becomes "normal" and 1 "repeat"; other values leave the mode
                        // unset.
                        switch (playerStatusEntry.getPlayMode()){
                            case 0:
                                playerStatus.setPlayMode("normal");
                                break;
                            case 1:
                                playerStatus.setPlayMode("repeat");
                                break;
                            default:
                                break;
                        }
                        playerStatus.setTotalTime(playerStatusEntry.getTotalTime());
                        playerStatus.setTotalTracks(playerStatusEntry.getTotalTracks());
                        playerStatus.setTrackContent(playerStatusEntry.getTrackContent());
                        playerStatus.setTrackContentType(playerStatusEntry.getTrackContentType());
                        playerStatus.setTrackType(playerStatusEntry.getTrackType());
                        playerStatus.setVolume(playerStatusEntry.getVolume());

                        renderDeviceInfo.setDmcPlayerStatus(playerStatus);
                    }
                    renderList.add(renderDeviceInfo);
                }
                DebugLog.log("[QNAP]---getDmcRenderlist() renderList size:" + renderList.size());

            } catch (Exception e) {
                DebugLog.logE(e.toString());

            }
        }

        return renderList;
    }

    /**
     * Lets a caller supply system info from elsewhere, so getAppVersion and checkAppVersion work
     * without this instance having logged in.
     */
    public void updateLoginResultInfo(SYSSystemInfo loginInfo) {
        mVideoLoginInfo = loginInfo;
    }

    /**
     * Returns "" when no system info has been received yet.
     */
    public String getAppVersion() {
        if (null != mVideoLoginInfo) {
            return mVideoLoginInfo.getAppVersion();
        } else {
            return "";
        }
    }


    /**
     * Returns -2 when no system info is held or its app version is null or empty. Otherwise it
     * returns compareAPPversion(strCompare, current app version) unchanged, so the argument order
     * matters when reading the sign.
     */
    public int checkAppVersion(String strCompare) {
        int compareResult = -2;
        if (null != mVideoLoginInfo) {
            String strAppVersion = mVideoLoginInfo.getAppVersion();
            if (strAppVersion != null && !strAppVersion.equals("")) {
                compareResult = QCL_FirmwareParserUtil.compareAPPversion(strCompare, strAppVersion);
            }
        }
        return compareResult;
    }

    @Override
    public boolean logout(QCL_Session user, QBW_CommandResultController commandResultController) {
        return false;
    }

    @Override
    public boolean verify(QCL_Session user, QBW_CommandResultController commandResultController) {
        DebugLog.log("[QNAP]---verify()");

        boolean result = true;
        try {
            String host = "http";
            if (user.getSSL().equals("https://")) {
                host = "https";
            }
            String destURL = host + "://" + user.getServerHost() + ":" + user.getPort() + "/cgi-bin/authLogin.cgi?sid=" + user.getSid();
            DebugLog.log("[QNAP]---verify mServer getEnableQsync:" + user.getServer().isQsyncFolderEnable());
            // The logged URL is cut at "?sid=", so the session id does not appear in the log.
            DebugLog.log("[QNAP]---destUrl: " + destURL.substring(0, destURL.indexOf("?sid=")));

            String xmlstring = ListController.getRequest(destURL, user, commandResultController);
            DebugLog.log("[QNAP]---verify response: " + xmlstring);

            if (xmlstring != null && xmlstring.length() > 0) {
                QCL_CommonFunctions cf = new QCL_CommonFunctions(xmlstring);
                String status = cf.getTagValue("authPassed");
                DebugLog.log("[QNAP]---VideoStationAPI verify status:" + status);
                if (Integer.parseInt(status) == 1) {

                    if (cf.getTagValue("isAdmin").equals("1"))
                        user.setAdmin(true);
                    else
                        user.setAdmin(false);

                    user.setVerifiedPeriod(SystemClock.uptimeMillis());

                    if (commandResultController != null)
                        commandResultController.setErrorCode(0);
                    mSession = user;
                } else {
                    result = false;
                    if (commandResultController != null) {
                        commandResultController.setErrorCode(3);
                    }

                }
            } else {
                result = false;
                if (commandResultController != null) {
                    commandResultController.setErrorCode(2);
                }
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
            if (commandResultController != null) {
                commandResultController.setErrorCode(2);
            }
        }
        return result;
    }

    @Override
    public boolean validateStationStatus(QCL_Session user, QBW_CommandResultController commandResultController) {
        return true;
    }

    @Override
    public boolean isInstallStationVolumeSelectable(QBW_CommandResultController commandResultController) {
        DebugLog.log("[QNAP]---video station getVolumeForInstallStation()");
        if(mHttpSystem != null) {
            boolean isHAL = mHttpSystem.getSystemInfo().isHAL();
            if(isHAL) {
                try {
                    ArrayList<SYSAvailableAppEntry> list = mHttpSystem.getAvailableAppsList(mControl);
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getQpkgName().equalsIgnoreCase("VideoStationPro")) {
                            // Breaks on the first VideoStationPro match; if no entry has that
                            // name, the volume check still runs.
                            if (list.get(i).getInstallToVolumeSelectable() == 1 || list.get(i).getInstallToVolumeSelectable() == 3) {
                                break;
                            } else {
                                return false;
                            }
                        }
                    }
                    ArrayList<SYSVolumeInfo> volumeInfos = mHttpSystem.getVolumeInfo(mControl);
                    int effectiveVolume = 0;
                    if (volumeInfos != null && volumeInfos.size() > 1) {
                        for (int i = 0; i < volumeInfos.size(); i++) {
                            if (volumeInfos.get(i).getVolumeStatus() >= 0) {
                                QCL_VolumeInfo volumeInfo = new QCL_VolumeInfo();
                                volumeInfo.setVolumeLabel(volumeInfos.get(i).getVolumeLabel());
                                volumeInfo.setVolumeNumber(volumeInfos.get(i).getVolumeNumber());
                                commandResultController.setVolumeInfoArrayList(volumeInfo);
                                effectiveVolume++;
                            }
                        }

                        if (effectiveVolume > 1) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return false;
    }

    @Override
    public int getStationInstallStatus(QBW_CommandResultController commandResultController) {
        int status = -1;
        DebugLog.log("[QNAP]---video station getStationInstallStatus()");
        mHttpSystem = (QtsHttpSystem) commandResultController.getQdkSystem();
        if (mHttpSystem != null) {
            try {
                SYSAppCenterQPKGEntry entry = new SYSAppCenterQPKGEntry();
                entry.setQpkgType(0);
                entry = mHttpSystem.getQPKGStatus(entry, mControl);
                if (entry != null) {
                    try {
                        if (QCL_NetworkCheck.isNetworkAvailable(mContext)) {
                            entry = mHttpSystem.getQPKGStatus(entry, mControl);
                            DebugLog.log("[QNAP]---video station getStationInstallStatus() status: " + entry.getQpkgStatus());
                            status = entry.getQpkgStatus();
                            return status;
                        } else {
                            commandResultController.setErrorCode(104);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                if (commandResultController != null) {
                    commandResultController.setErrorCode(82);
                }
            }
        } else {
            if (commandResultController != null) {
                commandResultController.setErrorCode(82);
            }
        }
        return status;
    }

    @Override
    public boolean installStation(Object object, String volumeID, QBW_CommandResultController commandResultController) {
        boolean result = false;
        DebugLog.log("[QNAP]---video station installStation()");
        long startTime = System.currentTimeMillis();
        mHttpSystem = (QtsHttpSystem) commandResultController.getQdkSystem();
        if (mHttpSystem != null) {
            try {
                SYSAppCenterQPKGEntry entry = new SYSAppCenterQPKGEntry();
                entry.setQpkgType(0);
                entry = mHttpSystem.getQPKGStatus(entry, mControl);
                result = mHttpSystem.installQPKG(entry, volumeID, mControl);

                if (result) {
                    // poll until the package is enabled
                    for (int i = 0; i < 20; i++) {
                        try {
                            if (QCL_NetworkCheck.isNetworkAvailable(mContext)) {
                                SYSAppCenterQPKGEntry entryStatus = mHttpSystem.getQPKGStatus(entry, mControl);
                                DebugLog.log("[QNAP]---video station installStation() status: " + entryStatus.getQpkgStatus());
                                if (entryStatus.getQpkgStatus() == 4) {
                                    result = true;
                                    break;
                                } else {
                                    result = false;
                                }
                                Thread.sleep(3000);
                            } else {
                                result = false;
                                commandResultController.setErrorCode(104);
                                break;
                            }
                        } catch (Exception e) {
                            result = false;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (commandResultController != null) {
                    commandResultController.setErrorCode(82);
                }
            }
        } else {
            if (commandResultController != null) {
                commandResultController.setErrorCode(82);
            }
        }
        long endTime = System.currentTimeMillis();

        DebugLog.log("[QNAP]---videoStationInstall() time: " + (endTime - startTime) + "ms ,result: " + result);
        return result;
    }

    @Override
    public boolean enableStation(Object object, QBW_CommandResultController commandResultController) {
        boolean result = false;
        DebugLog.log("[QNAP]---video station enableStation()");
        long startTime = System.currentTimeMillis();

        mHttpSystem = (QtsHttpSystem) commandResultController.getQdkSystem();

        if (mHttpSystem != null) {
            try {
                SYSAppCenterQPKGEntry entry = new SYSAppCenterQPKGEntry();
                entry.setQpkgType(0);
                result = mHttpSystem.enableQPKG(entry, mControl);

            } catch (Exception e) {
                e.printStackTrace();

                if (commandResultController != null) {
                    commandResultController.setErrorCode(82);
                }
            }
        } else {
            if (commandResultController != null) {
                commandResultController.setErrorCode(82);
            }
        }

        long endTime = System.currentTimeMillis();

        DebugLog.log("[QNAP]---videoStationEnable() time: " + (endTime - startTime) + "ms ,result: " + result);
        return result;
    }

    @Override
    public int getQsyncSid(QCL_Session oriSession,QBW_CommandResultController  commandResultController) {
        return 0;
    }

    @Override
    public boolean enableWebServer(Object object, QBW_CommandResultController commandResultController) {
        boolean result = false;
        DebugLog.log("[QNAP]---enableWebService()");
        return result;
    }

    @Override
    public QCL_Session loginTwoStepVerification(QBW_AuthInfo authInfo, QBW_CommandResultController commandResultController,int verifyType) {
        QCL_Session session = new QCL_Session();
        int method = 0;
        String port = "";
        boolean bIsFirstLogin = false;
        boolean bCheckMac0 = true;
        boolean bSameNasConfirmSuccess = false;

        QCL_Server server = authInfo.getServer();
        VlinkController1_1 vlinkController = authInfo.getVlinkController();
        String strIP = commandResultController.getLastConnectionIP();

        String connectAddr = strIP;
        port = commandResultController.getLastConnectionPort();
        try {
            // cloudlink entries go through the local tunnel host
            if (connectAddr.equalsIgnoreCase("cloudlink") || connectAddr.equalsIgnoreCase("cloudlinkretry")) {
                connectAddr = TUTK_TUNNEL_HOST;
            }

            if (server.getFWversion().equals("")) {
                bIsFirstLogin = true;
            }

            // With no recorded address nothing is attempted and the empty session is returned with
            // the controller unchanged.
            if (connectAddr.equals("")) {
                return session;
            }

            QtsHttpServerInfo serverInfo = new QtsHttpServerInfo(QCL_BoxServerUtil.transferHostNameToIP(connectAddr), server.getUsername(), server.getPassword(), server.isSSL(), "", server.getUniqueID(), server.isSslCertificatePass());
            // Only the remember flag is set here; unlike login, no stored qtoken is passed, so
            // this path always sends the password.
            serverInfo.setRemember((server.getDoRememberPassword().equals("1") ? true : false));

            mHttpServer = new QtsHttpServer(serverInfo, mContext);
            if (server.isSSL()) {
                mHttpServer.setSystemSSLPortNum(Integer.valueOf(port));
            } else {
                mHttpServer.setSystemPortNum(Integer.valueOf(port));
            }

            // The verify string must be set before loginBy2Step. TWO_STEP_VERIFY_BY_NORMAL sets
            // none and uses the plain login call instead.
            if(verifyType == TWO_STEP_VERIFY_BY_ANSWER){
                mHttpServer.set2StepVerifyString(QtsHttpVerifyType.QTS_HTTP_VERIFY_TYPE_ANSWER, commandResultController.getSecurityAnswer());
            }else if(verifyType == TWO_STEP_VERIFY_BY_CODE){
                mHttpServer.set2StepVerifyString(QtsHttpVerifyType.QTS_HTTP_VERIFY_TYPE_CODE, commandResultController.getSecurityCode());
            }

            try {
                String qtoken = null;
                if(verifyType == TWO_STEP_VERIFY_BY_NORMAL){
                    mHttpServer.login(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, new QtsHttpCancelController());
                }else{
                    mHttpServer.loginBy2Step(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, new QtsHttpCancelController());
                }

                mHttpSystem = (QtsHttpSystem) mHttpServer.openSystem();
                // The qtoken returned here is saved on the server further down only when "remember
                // password" is "1".
                qtoken = mHttpSystem.getQtoken();
                commandResultController.setEmergencyTryCount(mHttpSystem.getEmergencyTryCount());
                commandResultController.setEmergencyTryLimit(mHttpSystem.getEmergencyTryLimit());



                // Stored in the controller so that getStationInstallStatus, installStation and
                // enableStation can reach this system later.
                commandResultController.setQdkSystem(mHttpSystem);

                // check true NAS version
                if (!QCL_FirmwareParserUtil.validNASFWversion("4.1.0", mHttpSystem.getSystemInfo().getFirmwareVersion())) {
                    logout(session, commandResultController);
                    if (commandResultController != null) {
                        commandResultController.setErrorCode(11);
                    }
                    DebugLog.log("====Login fail LOGIN_Qvideo_FW_LIMIT===");
                    return session;
                }

                String strDeviceIP = QCL_NetworkCheck.getIPAddress(true);
                if (strDeviceIP.equals("")) {
                    strDeviceIP = QCL_NetworkCheck.getIPAddress(false);
                }

                session = new QCL_Session(server.getName(), connectAddr, server.getUsername(), server.getPassword(),
                        mHttpSystem.getIsAdmin().equals("1") ? true : false, mHttpSystem.getSid(), port, server.getSSL(), mHttpSystem.getSystemInfo().getFirmwareVersion(), strDeviceIP);
                int nType = QCL_NetworkCheck.getConnectiveType();
                session.setConnectiveType(nType);

                // A device model name starting with "tgb", in any letter case, sets both
                // device-type flags to true; otherwise both are set to false, so a stale value
                // from an earlier device is cleared.
                if (mHttpSystem.getSystemInfo().getDeviceModelName() != null && mHttpSystem.getSystemInfo().getDeviceModelName().toLowerCase().startsWith("tgb")){
                    session.setIsToGoBox(true);
                    server.setIsQGenie(true);
                }
                else {
                    session.setIsToGoBox(false);
                    server.setIsQGenie(false);
                }

                session.setVerifiedPeriod(SystemClock.uptimeMillis());

                session.setLoginMethod(method);

                // for cloudlink
                if (vlinkController != null && vlinkController.getCloudDeviceConnectionInfo() != null) {
                    session.setVlinkId(vlinkController.getCloudDeviceConnectionInfo().getVlinkId());
                }
                else{
                    session.setVlinkId(server.getVlinkId());
                }

                boolean bCheckMAC0Success = true;
                // bCheckMac0 starts true and is not changed here, so MAC0 is always read. With
                // nothing stored, the new MAC0 is saved and accepted. A stored value must match
                // ignoring case, otherwise the attempt fails with error 12. An empty reply leaves
                // the check passed.
                if (bCheckMac0) {
                    String strnewMAC0 = ListController.getMAC0BeforeLogin(server, QCL_BoxServerUtil.transferHostNameToIP(connectAddr), method, port, commandResultController);
                    if (!strnewMAC0.equals("")) {
                        if (server.getMAC0().equals("")) {
                            server.setMAC0(strnewMAC0);
                            bCheckMAC0Success = true;
                        } else {
                            if (!strnewMAC0.equalsIgnoreCase(server.getMAC0())) {
                                bCheckMAC0Success = false;
                            } else {
                                bCheckMAC0Success = true;
                                bSameNasConfirmSuccess = true;
                            }
                        }
                    }

                }

                if (bCheckMAC0Success) {
                    DebugLog.log("====Login success  (bCheckMAC0Success == true)==");
                    server.setLastConnectAddr(connectAddr);
                    server.setLastConnectType(commandResultController.getLastConnectIPType());
                    server.setLastConnectPort(port);
                    // Unlike login, this path calls cleanLoginRelatedList on the server after a
                    // successful connect.
                    server.cleanLoginRelatedList();
                    server.setFWversoin(mHttpSystem.getSystemInfo().getFirmwareVersion());

                    server.setModelName(mHttpSystem.getSystemInfo().getModelName());
                    server.setInternalModelName(mHttpSystem.getSystemInfo().getInternalModelName());
                    server.setDisplayModelName(mHttpSystem.getSystemInfo().getDisplayModelName());

                    DebugLog.log("qtoken received: " + (qtoken != null && qtoken.length() > 0));
                    // With remember on, only a non-empty token replaces the stored one; with
                    // remember off, the stored token is cleared.
                    if (server.getDoRememberPassword().equals("1")) {
                        if (qtoken != null && qtoken.length() > 0) {
                            server.setQtoken(qtoken);
                        }
                    } else {
                        server.setQtoken("");
                    }
                    if (session.getSSL().equals("https://"))
                        server.setHasSSLLoginPass(true);
                    if (connectAddr.equalsIgnoreCase(TUTK_TUNNEL_HOST))
                        bSameNasConfirmSuccess = true;
                    server.setSameNasConfirmSuccess(bSameNasConfirmSuccess);

                    // Unlike login, tunnel ports are copied only when they are above 0, so earlier
                    // known ports are kept.
                    if (vlinkController != null) {
                        if (vlinkController.getCloudDeviceConnectionInfo().getInternalPort() > 0)
                            server.setInternalHttpPort(vlinkController.getCloudDeviceConnectionInfo().getInternalPort());
                        if (vlinkController.getCloudDeviceConnectionInfo().getInternalSslPort() > 0)
                            server.setInternalHttpsPort(vlinkController.getCloudDeviceConnectionInfo().getInternalSslPort());
                    }
                    if(vlinkController != null){
                        if (vlinkController.getCloudDeviceConnectionInfo().getExternalPort() > 0)
                            server.setExternalHttpPort(vlinkController.getCloudDeviceConnectionInfo().getExternalPort());
                        if (vlinkController.getCloudDeviceConnectionInfo().getExternalSslPort() > 0)
                            server.setExternalHttpsPort(vlinkController.getCloudDeviceConnectionInfo().getExternalSslPort());
                    }
                    // Same port rule as in login, except that here the tunnel host, not the
                    // connect type, selects SSLOFF_NUMBER or SSLON_NUMBER.
                    if (server.getInternalHttpPort() > 0) {
                        server.setSystemPort(Integer.toString(server.getInternalHttpPort()));
                    } else if (server.getSSL().equals("0")) {
                        if (connectAddr.equals(TUTK_TUNNEL_HOST))
                            server.setSystemPort(SSLOFF_NUMBER);
                        else
                            server.setSystemPort(port);
                    }

                    if (server.getInternalHttpsPort() > 0) {
                        server.setSystemSSLPort(Integer.toString(server.getInternalHttpsPort()));

                    } else if (server.getSSL().equals("1")) {
                        if (connectAddr.equals(TUTK_TUNNEL_HOST))
                            server.setSystemSSLPort(SSLON_NUMBER);
                        else
                            server.setSystemSSLPort(port);
                    }

                    if (server.getSSL().equals("1")) {
                        CertificateHelper.addWhiteList(server.getUniqueID());

                    }

                    session.setServer(server);

                    if (commandResultController != null) {
                        if (commandResultController.isCancelled()){
                            return session;
                        }
                        // Check Video Station is enable or install
                        if (mHttpSystem != null) {
                            String isAdmin = mHttpSystem.getIsAdmin();
                            DebugLog.log("[QNAP]---====Login Failed isAdmin:" + isAdmin);
                            // Only an admin gets the station checks: station status from the
                            // package query, then error 87 for install status 1 or 2, otherwise 32
                            // or 35. A non-admin gets error 33.
                            if (isAdmin.equals("1")) {
                                // Gives the shared cancel controller this instance's own result
                                // controller before the package query.
                                mControl.setObject(mCommandResultController);

                                // Check Video station is enable(0) disable(1) or not installed(2)
                                SYSAppCenterQPKGEntry qpkg = getQpkgStatus(mControl);
                                if (qpkg != null) {
                                    if (qpkg.isEnabled() == false && qpkg.isInstalled() == false) {
                                        commandResultController.setStationStatus(2);
                                    } else if(qpkg.isEnabled() == false){
                                        commandResultController.setStationStatus(1);
                                    }
                                }

                                int installStatus = getStationInstallStatus(commandResultController);
                                DebugLog.log("[QNAP]---====Login installStatus: " + installStatus);
                                if (installStatus == 1 || installStatus == 2) {
                                    commandResultController.setErrorCode(87);
                                }

                                if (!(installStatus == 1 || installStatus == 2)) {
                                    if (commandResultController.getStationStatus() == 1) {
                                        commandResultController.setErrorCode(32);
                                    } else if (commandResultController.getStationStatus() == 2) {
                                        commandResultController.setErrorCode(35);
                                    }
                                }
                            } else {
                                commandResultController.setErrorCode(33);
                            }

                        }
                    }
                    DebugLog.log("====Login SUCCESS===");
                    return session;
                } else {
                    logout(session, commandResultController);
                    commandResultController.setErrorCode(12);

                    DebugLog.log("====Login fail:MAC0 error===");
                    // On a MAC0 mismatch the break flag or a pending new IP returns at once.
                    // Otherwise continueLogin is set and control falls to the final return, which
                    // gives the empty session as well.
                    if (commandResultController.getBreakFlag()) {

                        return session;
                    }
                    if (commandResultController.getNewIP().equals("")) {
                        commandResultController.setContinueLogin(true);
                    } else {
                        return session;
                    }
                }

            } catch (QtsHttpAuthorizationFailedException e) {
                if (commandResultController != null) {
                    commandResultController.setErrorCode(49);
                    commandResultController.setLostPhone(e.getLostPhone());
                    commandResultController.setEmergencyTryCount(Integer.toString(e.getEmergencyTryCount()));
                    commandResultController.setEmergencyTryLimit(Integer.toString(e.getEmergencyTryLimit()));
                }
            } catch (QtsHttpNotAuthorizedException e) {

                if (commandResultController != null) {
                    commandResultController.setEmergencyTryCount(Integer.toString(e.getEmergencyTryCount()));
                    commandResultController.setEmergencyTryLimit(Integer.toString(e.getEmergencyTryLimit()));
                    if (bIsFirstLogin) {
                        if (!bCheckMac0) {
                            commandResultController.setErrorCode(3);
                            DebugLog.log("====Login fail WRONG_USERNAME_OR_PASSWORD===");

                        } else {
                            commandResultController.setErrorCode(2);
                            DebugLog.log("====Login fail LOGIN_CONNECT_TO_SERVER_FAILED===");
                        }
                    } else {
                        if (!bCheckMac0) {
                            commandResultController.setErrorCode(3);
                            DebugLog.log("====Login fail WRONG_USERNAME_OR_PASSWORD===");
                        } else {

                            commandResultController.setErrorCode(2);
                            DebugLog.log("====Login fail LOGIN_CONNECT_TO_SERVER_FAILED===");
                        }
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }


        return session;
    }

    @Override
    public boolean qsyncLogout(QCL_Session user, QBW_CommandResultController commandResultController) {
        return false;
    }

    @Override
    public int sendSecurityCodeByMail(QCL_Server server, QBW_CommandResultController commandResultController) {
        int result = 0;

        String connectAddr = commandResultController.getLastConnectionIP();
        String port = commandResultController.getLastConnectionPort();

        try {
            QtsHttpServerInfo serverInfo = new QtsHttpServerInfo(QCL_BoxServerUtil.transferHostNameToIP(connectAddr), server.getUsername(), server.getPassword(), server.isSSL(), "", server.getUniqueID(), server.isSslCertificatePass());
            mHttpServer = new QtsHttpServer(serverInfo, mContext);
            if (server.isSSL()) {
                mHttpServer.setSystemSSLPortNum(Integer.valueOf(port));
            } else {
                mHttpServer.setSystemPortNum(Integer.valueOf(port));
            }

            mHttpServer.send2StepEmergencyMail(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, new QtsHttpCancelController());
            result = 1;
        } catch (QtsHttp2StepMailFailedToSendException e) {
            result = 0;
            DebugLog.log(e);
            e.printStackTrace();
        } catch (QtsHttp2StepMailFailedServiceDisabledException e) {
            result = -1;
            DebugLog.log(e);
            e.printStackTrace();
        } catch (Exception e) {
            result = 0;
            DebugLog.log(e);
            e.printStackTrace();
        }

        try {
            mHttpSystem = (QtsHttpSystem) mHttpServer.openSystem();
            if (mHttpSystem != null) {
                commandResultController.setEmergencyTryCount(mHttpSystem.getEmergencyTryCount());
                commandResultController.setEmergencyTryLimit(mHttpSystem.getEmergencyTryLimit());
            }
        } catch (Exception e) {
            DebugLog.log(e);
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public String getSecurityQuestion(QCL_Server server, QBW_CommandResultController commandResultController) {
        String securityQuestion = "";
        if (server != null) {

            String connectAddr = commandResultController.getLastConnectionIP();
            String port = commandResultController.getLastConnectionPort();

            try {

                QtsHttpServerInfo serverInfo = new QtsHttpServerInfo(QCL_BoxServerUtil.transferHostNameToIP(connectAddr), server.getUsername(), server.getPassword(), server.isSSL(), "", server.getUniqueID(), server.isSslCertificatePass());
                mHttpServer = new QtsHttpServer(serverInfo, mContext);
                if (server.isSSL()) {
                    mHttpServer.setSystemSSLPortNum(Integer.valueOf(port));
                } else {
                    mHttpServer.setSystemPortNum(Integer.valueOf(port));
                }
                securityQuestion = mHttpServer.get2StepSecurityQuestion(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, new QtsHttpCancelController(), securityQuestionLanguageMapping());


            } catch (Exception e) {
                DebugLog.log(e);
                e.printStackTrace();
            }
        }
        return securityQuestion;
    }

    /**
     * Maps the device locale to the language code sent with the question request. "zh" becomes
     * "TCH" when the country is "TW" (any case) and "SCH" otherwise. Listed languages get their
     * own code. Example: fr_CA gives "FRE", and an unlisted language such as "vi" falls through to
     * "ENG". If reading the locale throws, lang is "ENG" and the result is also "ENG".
     */
    private String securityQuestionLanguageMapping() {
        String lang = "";
        String country = "";
        try {
            lang = Locale.getDefault().getLanguage();
            DebugLog.log("language = " + lang);
            country = Locale.getDefault().getCountry();
            DebugLog.log("country is " + country);
        } catch (Exception e) {
            DebugLog.log("e = " + e);
            lang = "ENG";
        }
        return lang.equals("zh") ? country.equalsIgnoreCase("TW") ? "TCH" : "SCH"
                : lang.equalsIgnoreCase("ja") ? "JPN"
                : lang.equalsIgnoreCase("ro") ? "ROM"
                : lang.equalsIgnoreCase("el") ? "GRK"
                : lang.equalsIgnoreCase("de") ? "GER"
                : lang.equalsIgnoreCase("es") ? "SPA"
                : lang.equalsIgnoreCase("pl") ? "POL"
                : lang.equalsIgnoreCase("nl") ? "DUT"
                : lang.equalsIgnoreCase("cs") ? "CZE"
                : lang.equalsIgnoreCase("it") ? "ITA"
                : lang.equalsIgnoreCase("pt") ? "POR"
                : lang.equalsIgnoreCase("hu") ? "HUN"
                : lang.equalsIgnoreCase("fi") ? "FIN"
                : lang.equalsIgnoreCase("fr") ? "FRE"
                : lang.equalsIgnoreCase("ko") ? "KOR"
                : lang.equalsIgnoreCase("th") ? "THA"
                : lang.equalsIgnoreCase("ru") ? "RUS"
                : lang.equalsIgnoreCase("da") ? "DAN"
                : lang.equalsIgnoreCase("nb") ? "NOR"
                : lang.equalsIgnoreCase("tr") ? "TUR"
                : lang.equalsIgnoreCase("sv") ? "SWE"
                : lang.equalsIgnoreCase("es") ? "ESM" : lang.equalsIgnoreCase("en") ? "ENG" : "ENG";
    }
}
