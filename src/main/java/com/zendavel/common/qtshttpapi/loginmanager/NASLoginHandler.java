/*
 * Runs a login to a remote server described by a Server record: NASLogin calls
 * SessionManager.acquireSession on a worker thread, while progressDialogHandler shows and swaps
 * dialogs on the main looper. The worker then turns the CommandResultController error code into a
 * success callback, an enable-station or enable-web confirmation, an error alarm or a fallback
 * dialog. On a LAN, checkMACandUDP starts a UDP search whose packets are parsed on a private
 * HandlerThread. A reply whose MAC matches the server but whose address is not among its local IPs
 * is kept in mNewIP and offered by showIPchangeDlg after a failure. createConnectionDialog lists
 * alternative addresses and maps each row to a doSelectConnectType action that starts a new
 * NASLogin, and every outcome reaches the caller through the LoginServerStatusListener relay,
 * which forwards to mLoginListener.
 */
package com.zendavel.common.qtshttpapi.loginmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.common.R;
import com.zendavel.common.debug.DebugLog;
import com.zendavel.common.debug.DebugToast;
import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.util.NetworkCheck;
import com.zendavel.common.qtshttpapi.util.QNAPCommonResource;
import com.zendavel.common.udp.protocol.Protocols;
import com.zendavel.common.udpsearch.PacketReceivedEvent;
import com.zendavel.common.udpsearch.PacketReceivedEventParam;
import com.zendavel.common.udpsearch.UDPControllPoint;
import com.zendavel.common.util.HelperUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The Context given to the Builder must be an Activity, because every UI step casts it and calls
 * runOnUiThread. The object should also be built on the main thread: progressDialogHandler and
 * mHandler bind to the looper of the constructing thread, and the progress handler ignores
 * messages unless that looper is the main one. Most fields are written by the login worker and
 * read by dialog callbacks, so their values reflect the latest attempt.
 */
public class NASLoginHandler {
    /**
     * Map keys for one row of the connection picker; the SimpleAdapter in createConnectionDialog
     * binds LOGIN_METHOD to the method label view and LOGIN_HOST_NAME_INFO to the address view.
     */
    static private final String LOGIN_HOST_NAME_INFO = "host_name";
    static private final String LOGIN_METHOD = "login_method";

    /**
     * "what" codes for progressDialogHandler. SHOW and the two ENABLEING codes each dismiss
     * whatever sits in mLoginDialog before putting their own dialog there. DISMISS also stops the
     * UDP search, so every path that dismisses the progress dialog ends the search as well.
     */
    private static final int PROGRESS_DIALOG_SHOW = 1;
    private static final int PROGRESS_DIALOG_DISMISS = 2;
    private static final int PROGRESS_DIALOG_ENABLEING_STATION = 3;
    private static final int PROGRESS_DIALOG_ENABLEING_WEB_SERVER = 4;

    /**
     * Lower-case markers searched for in host strings. NASLogin lower-cases the full host name
     * before matching, but createConnectionDialog matches getHost() and getMycloudnas() as stored,
     * so the check there is case-sensitive.
     */
    public static final String MYCLOUDNAS_LOWER_CASE = "mycloudnas";
    public static final String MYQNAPCLOUD_LOWER_CASE = "myqnapcloud";
    /**
     * Launch origins read only in the default failure branch of the worker: FROM_EDIT_SERVER opens
     * showEditModeConnectErrorDlg, FROM_APP_LOGIN opens showAPPLoginConnectErrorDlg,
     * FROM_MANUAL_LOGIN reports LOGIN_FAIL straight away, and any other value, such as
     * FROM_CHOOSE_PHOTO_AUTO_UPLOAD_SERVER, opens showConnectErrorDlg.
     */
    public static final int FROM_APP_LOGIN = 1;
    public static final int FROM_EDIT_SERVER = 2;
    public static final int FROM_MANUAL_LOGIN = 3; //even login fail , don't showConnectErrorDlg()
    public static final int FROM_CHOOSE_PHOTO_AUTO_UPLOAD_SERVER = 4;

    /**
     * Single slot shared by the progress dialog, the enabling dialogs and the connection picker.
     * Whichever is shown replaces the previous one, so dismissing "the progress dialog" also
     * closes the picker if the picker is what the slot holds.
     */
    private AlertDialog mLoginDialog = null;
    /**
     * Worker started by the private NASLogin. A new call interrupts and drops the previous worker,
     * and the cancel paths interrupt it.
     */
    private Thread mLoginThread = null;
    /**
     * Looper thread and handler that parse UDP replies away from the main thread. Both are created
     * in the constructor and cleared together by stopUDPthread.
     */
    private HandlerThread mParsePacketHandlerThread = null;
    private Handler mParsePacketHandler = null;
    /**
     * Replaced by a fresh controller at the start of each private NASLogin call, so getErrorCode,
     * getLoginProcessTime and cancel always act on the most recent attempt.
     */
    private CommandResultController mCommandResultController = new CommandResultController();
    private View mView = null;
    private Context mContext = null;

    /**
     * Event codes passed as the first argument of loginFinished. The two GOTO_EDIT codes and
     * LOGIN_SAVE_ANYWAY come only from the error dialogs, and they carry a new Session that holds
     * only the server.
     */
    public static final int LOGIN_SUCCESS = 50;
    public static final int LOGIN_FAIL = 51;
    public static final int LOGIN_CANCEL = 52;
    public static final int LOGIN_GOTO_EDIT_UNKNOWN_ERROR = 53;
    public static final int LOGIN_GOTO_EDIT_USERPASSWORD_ERROR = 54;
    public static final int LOGIN_SAVE_ANYWAY = 55;



    /**
     * Server currently being logged in to. The private NASLogin and NASLoginWithTUTK set it, and
     * nearly every dialog dereferences it, so a login must have started before any of those
     * dialogs can run.
     */
    private Server mSelServer = null;
    private Session mNewSession = null;


    /**
     * Relay registered with SessionManager. The private NASLogin replaces it and registers the new
     * one, so picker actions built earlier keep a reference to the relay that existed when the
     * picker was built.
     */
    private LoginServerStatusListener mNASLoginHandlerListener = new LoginServerStatusListener();
    /**
     * Caller's listener, set by the public entry points. The relay forwards loginFinished to it
     * only when it is non-null.
     */
    private LoginStatusListener mLoginListener = null;
    private AuthenticationAPI mAuthAPI = null;

    public static final int showconfirmdlg = 1;

    private EditText mUserNameEditText = null;
    private EditText mUserPasswordEditText = null;

    private Dialog mEditDialog = null;
    /**
     * Address of the last public NASLoginWithUDP or NASLoginWithTUTK call. enableStation and
     * enableWebServer reuse it when they log in again after enabling a service.
     */
    private IPInfoItem mIPInfoItem = null;
    /**
     * Cleared in the packet handler when a matching MAC is seen and set again only if that reply's
     * address is new. The "No" answer in showIPchangeDlg clears it as well.
     */
    boolean mUseNewIP = true;

    /**
     * Empty means no changed local IP was detected. Once a UDP reply fills it, the default failure
     * branch shows showIPchangeDlg instead of the launch-origin error dialog.
     */
    private String mNewIP = "";
    /**
     * Bound to the constructing thread's looper. checkMACandUDP uses it only to stop the UDP
     * search after 30 seconds.
     */
    private Handler mHandler = new Handler();

    private UDPControllPoint mUDPControllPoint = null;

    /**
     * Maps a picker row position to its action. showSelectConnectDlg clears it, and
     * createConnectionDialog fills keys 0, 1, 2 and so on in the same order as the adapter rows.
     */
    private HashMap<Integer, doSelectConnectType> mSelectMap = new HashMap<Integer, doSelectConnectType>();
    /**
     * Views inside the current progress dialog; the relay writes connection-type updates into
     * mTextViewConnectionType only while it is non-null.
     */
    private TextView mTextViewConnectionType = null;
    private TextView mTextViewConnectTo = null;
    /**
     * Wall-clock bounds of one attempt; their difference is stored with setLoginProcessTime on the
     * controller.
     */
    private long mStartTime = 0L;
    private long mEndTime = 0L;
    /**
     * Set by the worker only on the host path. The LAN, DDNS, external and cloud picker actions
     * pass it to LoginUtil.getConnetItem when the server uses a manual port, so it holds whatever
     * the last host-path login computed, or stays empty if none ran.
     */
    private String hostFullName = "";

    private int mLaunchFrom = FROM_APP_LOGIN;
    /**
     * Reset by each finished worker and set when the error code is 3. It decides which GOTO_EDIT
     * event the error dialogs' Modify button reports.
     */
    private boolean mIsUserNamePasswordError = false;

    /**
     * Error dialog from showAPPLoginConnectErrorDlg or showEditModeConnectErrorDlg; its buttons
     * dismiss it through this field.
     */
    private AlertDialog mLoginErrorAlertDlg = null;


    /**
     * Copied into the new controller's break flag by the private NASLogin. On the explicit-address
     * path a set break flag skips the forced-verify retry, so a cloud-link-only attempt makes just
     * one acquireSession call.
     */
    private boolean mLoginTryTutkOnly = false;

    /**
     * Full cancel: stops the UDP search, cancels the controller, interrupts the worker, dismisses
     * the dialog slot through the handler and reports LOGIN_CANCEL through the relay.
     */
    private DialogInterface.OnClickListener loginCancelButtonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            stopUDPthread();
            if (mCommandResultController != null) {
                mCommandResultController.cancel();
            }
            mLoginThread.interrupt();
            progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
            mNASLoginHandlerListener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
        }
    };

    /**
     * Re-initialises the SessionManager singleton with this handler's auth API and relay, so
     * building a second handler redirects SessionManager callbacks to the newest one.
     */
    private NASLoginHandler(Builder builder) {
        mContext = builder.context;
        mAuthAPI = builder.authAPI;
        mLaunchFrom = builder.launchFrom;
        SessionManager.getSingletonObject().init(new SessionManagerConfiguration.Builder(mContext).setAuthenticationAPI(mAuthAPI).seLoginStatusListener(mNASLoginHandlerListener).build());
        if(mParsePacketHandlerThread==null && mParsePacketHandler==null){
            mParsePacketHandlerThread = new HandlerThread("SearchLocalServerParsePacketHandlerThread");
            mParsePacketHandlerThread.start();
            mParsePacketHandler = new Handler(mParsePacketHandlerThread.getLooper()){
                @SuppressWarnings("unchecked")
                @Override
                public void handleMessage(Message msg){
                    // Runs on the parse thread. Packets come from fire() as what=0 messages, and
                    // checkMACandUDP removes pending what=0 messages before starting a new search.
                    PacketReceivedEventParam param = (PacketReceivedEventParam)msg.obj;
                    if(param != null){
                        byte[] buf = param.getByteArrayData();
                        if(buf != null){
                            String address = param.getLocalAddress();
                            // Drops everything up to and including the first slash: "/a.b.c.d"
                            // becomes "a.b.c.d". Without a slash, indexOf returns -1, the start
                            // becomes 0 and the whole string is kept.
                            address = address.substring(address.indexOf("/")  + 1, address.length());
                            DebugLog.log("address: " + address);

                            String mac = Protocols.getCmdHeaderMacAddress(buf);

                            // The header MAC is normalised from dashes to colons, so
                            // "AA-BB-CC-DD-EE-FF" compares equal to a stored "aa:bb:cc:dd:ee:ff"
                            // under compareToIgnoreCase. Replies from other devices fall through
                            // with no change.
                            mac = mac.replaceAll("-", ":");
                            if(mSelServer.getMAC0().compareToIgnoreCase(mac) == 0){
                                // A matching reply first clears any earlier detection, so an
                                // address confirmed as known undoes a previous new-IP result.
                                mNewIP="";

                                mUseNewIP = false;
                                boolean bChange = true;
                                // The sender is compared against the values of the server's
                                // local-IP map. A hit means the address is unchanged, so the
                                // search is stopped early and nothing is recorded.
                                for(Map.Entry<String, String> ip: mSelServer.getLocalIP().entrySet()){
                                    if(ip.getValue().equals(address)){
                                        bChange = false;
                                        break;
                                    }
                                }

                                if(!bChange){
                                    if(mUDPControllPoint != null){
                                        mUDPControllPoint.asyncStop();
                                        mUDPControllPoint = null;
                                    }
                                    return;
                                }

                                // A new address is stored here and on the controller. The worker
                                // only acts on it if this happens before it posts DISMISS, because
                                // DISMISS stops the search.
                                mUseNewIP = true;
                                mNewIP = address;
                                if(mCommandResultController != null)
                                    mCommandResultController.setNewIP(mNewIP);
                                DebugLog.log("!!!!!! get new IP "+mNewIP);
                            }
                        }
                    }
                }
            };


        }
    }
    /**
     * cancel commands
     */
    public void cancel() {
        // Guarded so that calling cancel twice, or after a login has already cancelled the
        // controller, does nothing more.
        if (!mCommandResultController.isCancelled()) {
            mCommandResultController.cancel();
        }
    }
    /**
     * Reads the controller of the latest attempt; before any login this is the controller created
     * with the object.
     */
    public int getErrorCode(){
        return mCommandResultController.getErrorCode();
    }

    public long getLoginProcessTime(){
        return mCommandResultController.getLoginProcessTime();
    }
    /**
     * Collects the Activity context, the AuthenticationAPI used by SessionManager and the enable
     * calls, and the launch origin, which defaults to FROM_APP_LOGIN.
     */
    public static class Builder {

        private Context context = null;
        private AuthenticationAPI authAPI = null;
        private int launchFrom = FROM_APP_LOGIN;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setAuthenticationAPI(AuthenticationAPI authAPI) {
            this.authAPI = authAPI;
            return this;
        }
        public Builder setLaunchBehavior(int commnad){
            this.launchFrom = commnad;
            return this;
        }

        public NASLoginHandler create() {
            return new NASLoginHandler(this);
        }
    }

    /**
     * Receives SessionManager callbacks, which may arrive off the main thread, and moves view
     * updates onto the UI thread with runOnUiThread. Results go to the caller's listener
     * unchanged.
     */
    class LoginServerStatusListener implements LoginStatusListener {

        @Override
        public void notifyConnectionTypeChange(final String connectionType) {

            ((Activity) mContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The connection-type view exists only while a progress dialog from
                    // PROGRESS_DIALOG_SHOW is in place; otherwise the update is dropped.
                    if (mTextViewConnectionType != null) {
                        if (connectionType != null) {
                            mTextViewConnectionType.setText(connectionType);
                            DebugToast.show(mContext, connectionType, Toast.LENGTH_LONG);
                            DebugLog.log("Connection Type: "+ connectionType);
                        }
                    }

                }
            });
        }

        @Override
        public void sendInformation(final String message) {
            ((Activity) mContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    DebugToast.show(mContext, message, Toast.LENGTH_SHORT);

                }
            });
        }

        @Override
        public void loginFinished(int event, Session newSession, CommandResultController ctx) {
            // Called directly on whatever thread reports the result, often the login worker, so
            // the caller's listener must do its own hop to the UI thread if it touches views.
            if (mLoginListener != null) {
                mLoginListener.loginFinished(event, newSession, ctx);
            }
        }
    };

    /**
     * alarm.
     * @param listener the listener
     * @param message the message
     * @param btnString the btn string
     * @param retFail the ret fail
     * @param view the view
     */
    private void alarm(
            final LoginServerStatusListener listener, final String message,
            final int btnString, final boolean retFail, final View view) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // One-button dialog that cannot be cancelled by back or outside touch. With
                // retFail true, pressing the button reports LOGIN_CANCEL; with false, it only
                // closes, as after the credential check fails in showEditUserPsdDlg.
                AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                        .setMessage(message)
                        .setPositiveButton(
                                mContext.getResources().getString(btnString),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        if (retFail) {
                                            listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                                        }
                                    }
                                }).setCancelable(false)
                        .create();
                alertDialog.show();
            }
        });
    }

    /**
     * enable station
     * @param listener
     */
    public void enableStation(final LoginStatusListener listener){
        // Shows the enabling dialog, then tries to enable the service. For the first package name
        // tested, the session-based overload is called and its result ignored, so the flow ends
        // with LOGIN_SUCCESS. Every other package uses the last connection IP and port and either
        // logs in again or shows a failure alarm.
        Thread starEnableStationThread = new Thread(){
            @Override
            public void run(){
                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_ENABLEING_STATION);
                String appFullName = mContext.getApplicationContext().getPackageName();
                boolean relogin = false;
                boolean showErrorMsg = false;

                if(appFullName.equalsIgnoreCase("com.zendavel.qfile")){
                    mAuthAPI.enableStation(mNewSession, mCommandResultController);
                }else{
                    // Builds control info from the IP and port that the failed attempt last used,
                    // as recorded on the current controller.
                    com.zendavel.common.qtshttpapi.loginmanager.NASControlInfo ctrlInfo = new com.zendavel.common.qtshttpapi.loginmanager.NASControlInfo.Builder().setConnectionIp(mCommandResultController.getLastConnectionIP()).setConnectionPort(mCommandResultController.getLastConnectionPort()).setServer(mSelServer).build();
                    if(mAuthAPI.enableStation(ctrlInfo, mCommandResultController)){
                        relogin = true;
                    }else{
                        showErrorMsg = true;
                    }
                }
                // Dismissing also stops the UDP search. NASLoginWithUDP then starts a new progress
                // dialog and a new search for the retry.
                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);

                if (relogin) {
                    mSelServer.CleanAlreadyConnectList();
                    // Retries with the address saved by the public NASLoginWithUDP or
                    // NASLoginWithTUTK call. The relay is passed in, so the private overload runs
                    // and mLoginListener stays as it was.
                    NASLoginWithUDP(mNASLoginHandlerListener, mSelServer, mIPInfoItem);
                }else if(!showErrorMsg){
                    listener.loginFinished(LOGIN_SUCCESS, mNewSession, mCommandResultController);
                }else if(showErrorMsg){
                    // Picks the station name from the package name. A package not listed leaves it
                    // empty, so the formatted message has a blank where the name goes.
                    String appName = "";

                    if (appFullName.equalsIgnoreCase("com.zendavel.qfile")) {
                        appName = mContext.getResources().getString(R.string.file_station);
                    }else if (appFullName.equalsIgnoreCase("com.zendavel.qmusic")) {
                        appName = mContext.getResources().getString(R.string.music_station);
                    }else if (appFullName.equalsIgnoreCase("com.zendavel.qphoto") || appFullName.equalsIgnoreCase("com.zendavel.qphotohd")) {
                        appName = mContext.getResources().getString(R.string.photo_station);
                    }else if (appFullName.equalsIgnoreCase("com.zendavel.qvideo")){
                        appName = mContext.getResources().getString(R.string.video_station);
                    }

                    String errMessage = String .format(mContext.getResources().getString(R.string.enable_station_or_server_failed), appName);
                    alarm(mNASLoginHandlerListener,
                            errMessage, R.string.dismiss,
                            true, mView);
                }
            }
        };
        starEnableStationThread.start();
    }



    /**
     * Runs on the UI thread. Confirm starts enableStation. Cancel removes the half-made session
     * from SessionManager before reporting LOGIN_CANCEL, so no stale session is kept.
     */
    protected void showEnableStationConfirmDlg(
            final LoginServerStatusListener listener, final Server server, final String message) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                        .setMessage(message)
                        .setPositiveButton(
                                mContext.getResources().getString(R.string.confirm),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        enableStation(listener);

                                    }
                                })
                        .setNegativeButton(
                                mContext.getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        SessionManager.getSingletonObject().removeSession(mNewSession);
                                        listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                                    }
                                })
                        .create();
                alertDialog.show();
            }
        });
    }
    /**
     * enable web server
     * @param listener
     */
    public void enableWebServer(final LoginStatusListener listener){
        Thread starEnableWebServiceThread = new Thread(){
            @Override
            public void run(){
                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_ENABLEING_WEB_SERVER);
                mNASLoginHandlerListener.notifyConnectionTypeChange(mContext.getResources().getString(R.string.enabling_web));
                boolean relogin = false;
                // Works on a copy of the selected server. On success, NASLoginWithUDP passes the
                // copy to NASLogin, which makes the copy the new mSelServer, so later edits apply
                // to the copy.
                Server tmp = new Server(mSelServer);

                com.zendavel.common.qtshttpapi.loginmanager.NASControlInfo ctrlInfo = new com.zendavel.common.qtshttpapi.loginmanager.NASControlInfo.Builder().setConnectionIp(mCommandResultController.getLastConnectionIP()).setConnectionPort(mCommandResultController.getLastConnectionPort()).setServer(tmp).build();
                // Unlike enableStation, there is no path that ends without a retry: success logs
                // in again and anything else shows the failure alarm.
                if(mAuthAPI.enableWebServer(ctrlInfo, mCommandResultController)){
                    relogin = true;
                }

                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);

                if (relogin) {
                    ctrlInfo.getServer().CleanAlreadyConnectList();
                    NASLoginWithUDP(mNASLoginHandlerListener, ctrlInfo.getServer(), mIPInfoItem);
                }else{
                    String errMessage = String .format(mContext.getResources().getString(R.string.enable_station_or_server_failed), mContext.getResources().getString(R.string.web_server));
                    alarm(mNASLoginHandlerListener,
                            errMessage, R.string.dismiss,
                            true, mView);
                }
            }
        };
        starEnableWebServiceThread.start();
    }
    /**
     * Same layout as showEnableStationConfirmDlg, but confirm runs enableWebServer.
     */
    protected void showEnableWebServerConfirmDlg(
            final LoginServerStatusListener listener, final Server server, final String message) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                        .setMessage(message)
                        .setPositiveButton(
                                mContext.getResources().getString(R.string.confirm),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        enableWebServer(listener);

                                    }
                                })
                        .setNegativeButton(
                                mContext.getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        SessionManager.getSingletonObject().removeSession(mNewSession);
                                        listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                                    }
                                })
                        .create();
                alertDialog.show();
            }
        });
    }

    /**
     * show connect error dialog
     * @param listener
     * @param server
     */
    protected void showConnectErrorDlg(final LoginServerStatusListener listener, final Server server) {

        // Offers two choices: item 0 opens the connection picker and item 1 the credential editor.
        // Back on key-up (ACTION_UP is 1, KEYCODE_BACK is 4) reports LOGIN_CANCEL and returns
        // true, which consumes the key so the cancel listener does not report a second time.
        final Server serverNew = server;
        ((Activity)mContext).runOnUiThread(new Runnable() {
            public void run() {
                final CharSequence[] items = { mContext.getResources()
                        .getString(R.string.other_connection),
                        mContext.getResources().getString(
                                R.string.edit_user_pwd) };
                AlertDialog.Builder choiceDialog = new AlertDialog.Builder(
                        mContext);
                choiceDialog
                        .setTitle(mContext.getResources().getString(
                                R.string.connect_fail_recommend_you_use_other_connection));

                choiceDialog.setItems(items,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface,
                                                int item) {

                                dialogInterface.dismiss();
                                switch (item) {
                                    case 0:
                                        showSelectConnectDlg(listener, serverNew);
                                        break;
                                    case 1:
                                        showEditUserPsdDlg(listener, serverNew);
                                        break;
                                    default:
                                        break;
                                }
                            }// end onClick
                        });// end DialogInterface.OnClickListener()

                choiceDialog.setOnKeyListener(new OnKeyListener() {// set key listener

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        boolean ret = false;

                        DebugLog.log("onKey() called");
                        if (event.getAction() == 1 && keyCode == 4) {

                            dialog.dismiss();

                            listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                            ret = true;
                        }
                        return ret;
                    }
                });// end setOnKeyListener

                //apply cancel Listener
                choiceDialog.setOnCancelListener(new OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                    }
                });// end OnCancelListener
                AlertDialog alertDlg = choiceDialog.create();
                alertDlg.show();
            }// end run()
        }); // end ((Activity) mContext).runOnUiThread

    } // end showConnectErrorDlg

    /**
     * show IP change dialog
     * @param listener
     * @param server
     */
    protected void showIPchangeDlg(final LoginServerStatusListener listener,
                                   final Server server) {
        // Runs after a failure once a UDP reply found a new local IP. Yes adds mNewIP to the
        // local-IP map, using it as both key and value, when mUseNewIP is set. It then clears both
        // connect lists and logs in to mNewIP using the user's internal port or the server port,
        // depending on isUseAutoPort.
        final Server serverNew = server;
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(mContext.getResources().getString(
                        R.string.ip_change_detected_whether_to_connect_with_the_new_ip,
                        mNewIP));
                builder.setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                if (mUseNewIP && !mNewIP.equals("")) {
                                    serverNew.getLocalIP().put(mNewIP, mNewIP);
                                }
                                serverNew.CleanAlreadyConnectList();
                                serverNew.CleanConnectList();
                                IPInfoItem LanItem;
                                if(mSelServer.isUseAutoPort() == false){
                                    LanItem= new IPInfoItem(mNewIP, mSelServer.getUserInputInternalPort(), -1 , 1, 1 , true, true);
                                }else{
                                    LanItem= new IPInfoItem(mNewIP, mSelServer.getPort(), -1 , 1, 1 , true, false);
                                }
                                // Calls NASLogin rather than NASLoginWithUDP, so the retry to the
                                // new IP starts no new UDP search.
                                NASLogin(listener, serverNew, LanItem);
                            }
                        });
                builder.setNegativeButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // No falls back to the picker only when the server has more than
                                // one connect entry; with one entry or none, it reports
                                // LOGIN_FAIL.
                                mUseNewIP = false;
                                dialog.dismiss();
                                if (serverNew.GetConnectList().size() > 1) {
                                    showSelectConnectDlg(listener, serverNew);
                                } else {
                                    listener.loginFinished(LOGIN_FAIL, mNewSession, mCommandResultController);
                                }
                            }
                        });

                builder.setOnKeyListener(new OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        boolean ret = false;

                        if (event.getAction() == 1 && keyCode == 4) {
                            dialog.dismiss();
                            listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                            ret = true;
                        }
                        return ret;
                    }
                });
                builder.create().show();
            }
        });
    }

    /**
     * show edit user password dialog
     * @param listener
     * @param server
     */
    protected void showEditUserPsdDlg(final LoginServerStatusListener listener, final Server server) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            // Builds a credential dialog, closing any earlier one. The username is pre-filled, the
            // password is blank and the remember box mirrors getDoRememberPassword() equal to "1".
            public void run() {
                LayoutInflater factory = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View customDialogView = factory.inflate(
                        R.layout.edit_user_pwd_dialog, null);

                if (mEditDialog != null) {
                    mEditDialog.dismiss();
                    mEditDialog = null;
                }

                mEditDialog = new Dialog(mContext);
                mEditDialog.setContentView(customDialogView);
                mEditDialog.setTitle(mContext.getResources()
                        .getString(R.string.wrong_user_password_enter_again));

                mUserNameEditText = (EditText) mEditDialog
                        .findViewById(R.id.editText_username);
                mUserPasswordEditText = (EditText) mEditDialog
                        .findViewById(R.id.editText_userpassword);
                Button btnDone = (Button) mEditDialog.findViewById(R.id.btn_ok);

                CheckBox checkBoxRememberPassword = (CheckBox) mEditDialog.findViewById(R.id.checkBox_RememberPassword);
                checkBoxRememberPassword.setChecked(mSelServer.getDoRememberPassword().equals("1"));

                mUserNameEditText.setText(mSelServer.getUsername());
                mUserPasswordEditText.setText("");

                btnDone.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        String errMessage = "";
                        boolean checkFlag = true;
                        String userName = "";
                        String userPassword = "";

                        // The username must be non-empty. An empty password is accepted as the
                        // empty string; the no_password message appears only when the password
                        // view itself is missing.
                        if (mUserNameEditText != null&& String.valueOf(mUserNameEditText.getText()).length() > 0){
                            userName = String.valueOf(mUserNameEditText.getText());
                        }else {
                            errMessage += mContext.getResources().getString(
                                    R.string.no_username)
                                    + "\n";
                            checkFlag = false;
                        }

                        if (mUserPasswordEditText != null){
                            if(String.valueOf(mUserPasswordEditText.getText()).length() > 0){
                                userPassword = String.valueOf(mUserPasswordEditText.getText());
                            }else{
                                userPassword = "";
                            }
                        }else {
                            errMessage += mContext.getResources().getString(
                                    R.string.no_password)
                                    + "\n";
                            checkFlag = false;
                        }

                        HelperUtil.hideSoftInput(mContext, mUserNameEditText.getWindowToken());
                        // The dialog is closed before the result is known. On failure the alarm
                        // uses retFail false, so neither the dialog nor a callback follows and the
                        // flow stops there.
                        mEditDialog.dismiss();
                        if(checkFlag){

                            // New credentials are written both to the in-memory server and to the
                            // stored record loaded by ID, so the retry and later app starts use
                            // the same values.
                            mSelServer.setUsername(userName);
                            mSelServer.setPassword(userPassword);

                            // update the stored server record
                            ServerController dbController = new ServerController(mContext);
                            Server updateServer = dbController.getServer(mSelServer.getID());
                            updateServer.setUsername(userName);
                            updateServer.setPassword(userPassword);
                            dbController.updateServer(mSelServer.getID(), updateServer);

                            if (mCommandResultController != null) {
                                // Resets the controller before the retry. NASLogin then replaces
                                // it anyway and cancels the old one first.
                                mCommandResultController.reset();
                            }
                            mSelServer.CleanAlreadyConnectList();
                            mSelServer.CleanConnectList();
                            // Retries with a default IPInfoItem. The worker takes the
                            // explicit-address path only if that item's address is non-empty;
                            // otherwise it takes the host path.
                            NASLogin(listener, mSelServer, new IPInfoItem());

                        }else {
                            alarm(listener, errMessage, R.string.confirm, false, mView);
                        }
                    }
                });

                Button cancelButton = (Button) mEditDialog
                        .findViewById(R.id.btn_cancel);
                cancelButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        HelperUtil.hideSoftInput(mContext,mUserNameEditText.getWindowToken());
                        // The Cancel button closes the dialog and reports LOGIN_CANCEL. Back presses
                        // are handled by the key listener below, which also reports LOGIN_CANCEL.
                        mEditDialog.cancel();
                        listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                    }
                });

                // Back on key-up closes the dialog and reports LOGIN_CANCEL. Returning true keeps
                // the dialog's default back handling from running as well.
                mEditDialog.setOnKeyListener(new OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {

                        boolean ret = false;
                        if (event.getAction() == 1 && keyCode == 4) {
                            dialog.dismiss();
                            listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                            ret = true;
                        }
                        return ret;
                    }
                });
                mEditDialog.show();
            }// end run()
        });
    }

    /**
     * show select connect dialog
     * @param listener
     * @param server
     */
    protected void showSelectConnectDlg(final LoginServerStatusListener listener, Server server) {
        // The map is cleared on the calling thread before the picker is built on the UI thread,
        // where createConnectionDialog refills it row by row.
        mSelectMap.clear();
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {

                createConnectionDialog();
            } // end run()
        }); // end ((Activity) mContext).runOnUiThread
    } // end showSelectConnectDlg

    /**
     * show APP login connect error dialog
     * @param listener
     * @param server
     */
    protected  void showAPPLoginConnectErrorDlg(final LoginServerStatusListener listener,Server server){
        // Error dialog for the app-login origin. Use other connection opens the picker. Modify
        // reports LOGIN_GOTO_EDIT_USERPASSWORD_ERROR when the last failure had code 3 and
        // LOGIN_GOTO_EDIT_UNKNOWN_ERROR otherwise, each with a new Session that holds only the
        // server. Save anyway is hidden.
        final Server  serverNew = server;
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View ConnectErrorView = View.inflate(mContext, R.layout.widget_login_error_dialog, null);

                TextView textView_Loading_title = (TextView) ConnectErrorView.findViewById(R.id.textView_Loading_title);
                textView_Loading_title.setText(R.string.connection_failure);

                TextView textView_error_info = (TextView) ConnectErrorView.findViewById(R.id.textView_error_info);
                textView_error_info.setText(R.string.connect_fail_recommend_you_use_other_connection);

                Button button_UseOtherConnection = (Button) ConnectErrorView.findViewById(R.id.button_UseOtherConnection);
                button_UseOtherConnection.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mLoginErrorAlertDlg.dismiss();
                        showSelectConnectDlg(listener,serverNew);
                    }
                });

                Button button_Modify = (Button) ConnectErrorView.findViewById(R.id.button_Modify);
                button_Modify.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mLoginErrorAlertDlg.dismiss();
                        Session ses = new Session();
                        ses.setServer(serverNew);
                        if (listener != null){
                            if(mIsUserNamePasswordError){
                                listener.loginFinished(LOGIN_GOTO_EDIT_USERPASSWORD_ERROR, ses, mCommandResultController);
                            }else {
                                listener.loginFinished(LOGIN_GOTO_EDIT_UNKNOWN_ERROR, ses, mCommandResultController);
                            }
                        }
                    }
                });

                Button button_Save_anyway = (Button) ConnectErrorView.findViewById(R.id.button_Save_anyway);
                button_Save_anyway.setVisibility(View.GONE);

                AlertDialog.Builder choiceDialog = new AlertDialog.Builder(mContext);
                // Not cancelable, so back is handled only by the key listener below, which tests
                // the key code and not the action, and returns false.
                choiceDialog.setCancelable(false);

                //apply key Listener
                choiceDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                        DebugLog.log("onKey() called");
                        if (keyCode == KeyEvent.KEYCODE_BACK)
                        {
                            dialog.dismiss();
                            if(listener != null){
                                listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                            }
                        }

                        return false;
                    }
                });// end DialogInterface.OnKeyListener

                //apply cancel Listener
                choiceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                    }
                });// end OnCancelListener

                mLoginErrorAlertDlg = choiceDialog.setView(ConnectErrorView).create();
                mLoginErrorAlertDlg.show();

            } // end run()
        }); // end ((Activity) mContext).runOnUiThread
    }

    /**
     * Error dialog for the edit-server origin. It hides Use other connection, relabels Modify as
     * edit_this_connect, and lets Save anyway report LOGIN_SAVE_ANYWAY with a server-only Session
     * so the caller can store the server despite the failure.
     */
    protected  void showEditModeConnectErrorDlg(final LoginServerStatusListener listener,Server server){
        final Server  serverNew = server;
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View ConnectErrorView = View.inflate(mContext, R.layout.widget_login_error_dialog, null);

                TextView textView_Loading_title = (TextView) ConnectErrorView.findViewById(R.id.textView_Loading_title);
                textView_Loading_title.setText(R.string.connection_failure);

                TextView textView_error_info = (TextView) ConnectErrorView.findViewById(R.id.textView_error_info);
                textView_error_info.setText(R.string.connect_fail_try_again);

                Button button_UseOtherConnection = (Button) ConnectErrorView.findViewById(R.id.button_UseOtherConnection);
                button_UseOtherConnection.setVisibility(View.GONE);

                Button button_Modify = (Button) ConnectErrorView.findViewById(R.id.button_Modify);
                button_Modify.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mLoginErrorAlertDlg.dismiss();
                        Session ses = new Session();
                        ses.setServer(serverNew);
                        if (listener != null){
                            if(mIsUserNamePasswordError){
                                listener.loginFinished(LOGIN_GOTO_EDIT_USERPASSWORD_ERROR, ses, mCommandResultController);
                            }else {
                                listener.loginFinished(LOGIN_GOTO_EDIT_UNKNOWN_ERROR, ses, mCommandResultController);
                            }
                        }
                    }
                });
                button_Modify.setText(R.string.edit_this_connect);

                Button button_Save_anyway = (Button) ConnectErrorView.findViewById(R.id.button_Save_anyway);
                button_Save_anyway.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mLoginErrorAlertDlg.dismiss();
                        Session ses = new Session();
                        ses.setServer(serverNew);
                        if (listener != null)
                            listener.loginFinished(LOGIN_SAVE_ANYWAY, ses, mCommandResultController);
                    }
                });

                AlertDialog.Builder choiceDialog = new AlertDialog.Builder(mContext);
                choiceDialog.setCancelable(false);

                //apply key Listener
                choiceDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                        DebugLog.log("onKey() called");
                        if (keyCode == KeyEvent.KEYCODE_BACK)
                        {
                            dialog.dismiss();
                            if(listener != null){
                                listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                            }
                        }

                        return false;
                    }
                });// end DialogInterface.OnKeyListener

                //apply cancel Listener
                choiceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                    }
                });// end OnCancelListener

                mLoginErrorAlertDlg = choiceDialog.setView(ConnectErrorView).create();
                mLoginErrorAlertDlg.show();

            } // end run()
        }); // end ((Activity) mContext).runOnUiThread
    }

    /**
     * One picker row's action; connect() starts a new login, usually after setting the server's
     * first-priority code.
     */
    public interface doSelectConnectType {
        public void connect();
    }

    /**
     * Looks up the action by list position. The guard depends on the keys being contiguous from 0,
     * which createConnectionDialog ensures by incrementing nCount after each put.
     */
    class ListViewLoginMethodsOnItemClickListener implements OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // connect to server
            if (position < mSelectMap.size()) {
                DebugLog.log("mSelectMap.get(position).connect()");
                mSelectMap.get(position).connect();
            }
        } // end onItemClick
    }

    /**
     * Logs in to mSelServer with a default IPInfoItem, the same call the credential editor makes
     * after saving.
     */
    private class doAutoConnect implements doSelectConnectType {
        NASLoginHandler.LoginServerStatusListener listener;

        public doAutoConnect(
                NASLoginHandler.LoginServerStatusListener listener) {
            this.listener = listener;

        }

        @Override
        public void connect() {
            NASLogin(listener, mSelServer, new IPInfoItem());
        } // end connect()
    }// end doAutoConnect

    private class doConnectHost implements doSelectConnectType {
        String mConnectIP = "";
        NASLoginHandler.LoginServerStatusListener listener;

        public doConnectHost(
                NASLoginHandler.LoginServerStatusListener listener, String host) {
            mConnectIP = host;
            this.listener = listener;

        }

        @Override
        public void connect() {
            // Passes a null address, which sends the worker down the host path, where it either
            // tries every known address or builds a single item from the normalised host name.
            NASLogin(listener, mSelServer, null);
        } // end connect()
    }// end doConnectHost

    private class doConnectLanIP implements doSelectConnectType {
        String connectIP = "";
        NASLoginHandler.LoginServerStatusListener listener;

        public doConnectLanIP(
                NASLoginHandler.LoginServerStatusListener listener,
                String lanIP) {
            connectIP = lanIP;
            this.listener = listener;
        }

        @Override
        public void connect() {
            // When the remember box is checked, the server's first priority becomes 1 for LAN. The
            // picker's dismiss listener then persists it, because NASLogin's SHOW message
            // replaces, and so dismisses, the picker.
            if (mSelServer.isRememberLoginFirstPriority() == true)
                mSelServer.setLoginFirstPriority(1);
            IPInfoItem LanItem;
            // With a manual port the item comes from LoginUtil.getConnetItem using hostFullName.
            // With an automatic port it is built directly with the server port; the two paths
            // differ only in the port source and the last flag.
            if(mSelServer.isUseAutoPort() == false){
                LanItem = LoginUtil.getConnetItem(mSelServer, hostFullName, connectIP, true, 1,true);
            }else{
                LanItem= new IPInfoItem(connectIP, mSelServer.getPort(), -1 , 1, 1 , true, false);

            }
            NASLogin(listener, mSelServer, LanItem);
        } // end connect

    } // end doConnectLanIP

    private class doConnectDDNS implements doSelectConnectType {
        String mConnectIP = "";
        NASLoginHandler.LoginServerStatusListener listener;

        public doConnectDDNS(
                NASLoginHandler.LoginServerStatusListener listener,
                String ddns) {
            mConnectIP = ddns;
            this.listener = listener;
        }

        @Override
        public void connect() {
            // DDNS rows record priority 7 and build their item like the LAN case, passing type 7
            // and false to getConnetItem.
            if (mSelServer.isRememberLoginFirstPriority() == true)
                mSelServer.setLoginFirstPriority(7);

            IPInfoItem ddnsItem;
            if (mSelServer.isUseAutoPort() == false) {
                ddnsItem = LoginUtil.getConnetItem(mSelServer, hostFullName, mConnectIP, true, 7,false);
            } else {
                ddnsItem = new IPInfoItem(mConnectIP ,mSelServer.getPort(),-1, 7, 2, true, false);
            }
            NASLogin(listener, mSelServer, ddnsItem);

        }
    }

    private class doConnectTUTK implements doSelectConnectType {
        NASLoginHandler.LoginServerStatusListener listener;

        public doConnectTUTK(NASLoginHandler.LoginServerStatusListener listener) {
            this.listener = listener;
        }

        @Override
        public void connect() {
            // Records priority 4, then logs in with a fixed non-empty address and an empty port,
            // so the worker takes the explicit-address path.
            if (mSelServer.isRememberLoginFirstPriority() == true)
                mSelServer.setLoginFirstPriority(4);
            IPInfoItem TUTKItem = new IPInfoItem("cloudlinkretry", "", -1, 4, 3, true, false);
            NASLogin(listener, mSelServer, TUTKItem);
            // Cleared only after NASLogin returns. NASLogin copies the flag into the controller's
            // break flag on this thread before the worker starts, so the current attempt keeps the
            // one-shot behaviour.
            mLoginTryTutkOnly = false;
        } // end connect()
    }// end doConnectTUTK



    private class doConnectExternal implements doSelectConnectType {
        String connectIP = "";
        NASLoginHandler.LoginServerStatusListener listener;

        public doConnectExternal(
                NASLoginHandler.LoginServerStatusListener listener,
                String externalip) {
            connectIP = externalip;
            this.listener = listener;
        }

        @Override
        public void connect() {
            // External-IP rows record priority 2 and otherwise follow the LAN pattern with type 2.
            if (mSelServer.isRememberLoginFirstPriority() == true)
                mSelServer.setLoginFirstPriority(2);
            IPInfoItem externalItem;
            if(mSelServer.isUseAutoPort() == false)
                externalItem = LoginUtil.getConnetItem(mSelServer, hostFullName, connectIP, true, 2,false);
            else{
                externalItem= new IPInfoItem(connectIP, mSelServer.getPort(), -1 , 2, 2 , true, false);
            }
            NASLogin(listener, mSelServer, externalItem);
        }
    }

    private class doConnectmyqnapcloud implements doSelectConnectType {
        String connectIP = "";
        NASLoginHandler.LoginServerStatusListener listener;

        public doConnectmyqnapcloud(
                NASLoginHandler.LoginServerStatusListener listener,
                String myqnapcloud) {
            connectIP = myqnapcloud;
            this.listener = listener;
        }

        @Override
        public void connect() {
            // Cloud-name rows record priority 3 and use the cloud name or host chosen in
            // createConnectionDialog as the address.
            if (mSelServer.isRememberLoginFirstPriority() == true)
                mSelServer.setLoginFirstPriority(3);
            IPInfoItem MycloudnasItem;
            if(mSelServer.isUseAutoPort()== false) {
                MycloudnasItem = LoginUtil.getConnetItem(mSelServer, hostFullName, connectIP, true, 3,false);
            }else{
                MycloudnasItem= new IPInfoItem(connectIP, mSelServer.getPort(), -1 , 3, 2 , true, false);
            }

            NASLogin(listener, mSelServer, MycloudnasItem);

        } // end connect()
    }// end doConnectmyqnapcloud

    /**
     * Saves the caller's listener and address for later relogins, then passes the relay. Because
     * LoginServerStatusListener is the more specific parameter type, Java picks the private
     * overload, so this does not recurse.
     */
    public void NASLoginWithUDP(final LoginStatusListener listener, Server server,
                                IPInfoItem connectAddr)
    {
        mLoginListener = listener;
        mIPInfoItem = connectAddr;
        NASLoginWithUDP(mNASLoginHandlerListener, server, connectAddr);
    }

    public void NASLoginWithUDP(final LoginStatusListener listener, Server server,
                                IPInfoItem connectAddr, boolean enableVerify)
    {
        mLoginListener = listener;
        mIPInfoItem = connectAddr;
        NASLoginWithUDP(mNASLoginHandlerListener, server, connectAddr, enableVerify);
    }

    /**
     * Starts the login worker and then, on the calling thread, the UDP search. The two run in
     * parallel, and the worker's DISMISS stops the search when the login ends.
     */
    private void NASLoginWithUDP(final LoginServerStatusListener listener, Server server,
                                 IPInfoItem connectAddr) {
        try {
            NASLogin(listener, server, connectAddr);
            checkMACandUDP(server);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void NASLoginWithUDP(final LoginServerStatusListener listener, Server server,
                                 IPInfoItem connectAddr, boolean enableVerify) {
        try {
            // Same steps as the three-argument form; enableVerify is not passed on.
            NASLogin(listener, server, connectAddr);
            checkMACandUDP(server);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void NASLoginWithTUTK(final LoginStatusListener listener, Server server, IPInfoItem connectAddr)
    {
        try {
            // Turning on remember-priority makes doConnectTUTK record priority 4. The tutk-only
            // flag becomes the break flag, so the explicit-address path makes just one
            // acquireSession call.
            server.setRememberLoginFirstPriority(true);
            mSelServer = server;
            mLoginListener = listener;
            mIPInfoItem = connectAddr;
            mLoginTryTutkOnly=true;
            new doConnectTUTK(mNASLoginHandlerListener).connect();
        } catch (Exception e) {
            DebugLog.log(e);
            // Only exceptions thrown before or while the worker starts land here; failures inside
            // the worker are handled by the worker's own catch.
            if (mUDPControllPoint != null)
                mUDPControllPoint.asyncStop();
        }
    }

    private void checkMACandUDP(Server server){
        // Check MAC & update serverIP by UDP
        try {
            // The search runs only when the server has a MAC, at least one local IP and the device
            // is on a LAN. The loop keeps the first value the map iterates, and that value is used
            // only as the non-empty check.
            if (!server.getMAC0().isEmpty()) {
                String strLan = "";
                if (server.getLocalIP().size() > 0) {
                    for (Map.Entry<String, String> AddressEntry : server.getLocalIP().entrySet()) {
                        if (strLan.isEmpty()) {
                            strLan = AddressEntry.getValue();
                        }
                    }
                }

                if (!strLan.equals("") && NetworkCheck.getConnectiveType() == NetworkCheck.TYPE_LAN) {
                    // Stops the previous search and drops its queued packets, so a reply from an
                    // older search cannot set mNewIP for this attempt.
                    if (mUDPControllPoint != null)
                        mUDPControllPoint.asyncStop();

                    // clean queue
                    if (mParsePacketHandler != null)
                        mParsePacketHandler.removeMessages(0);

                    mUDPControllPoint = new UDPControllPoint();
                    mUDPControllPoint.asyncStart(mUDPPacketReceivedEvent);

                    // Safety stop after 30 × 1000 = 30000 ms, in case the login is still running
                    // and nothing else has stopped the search.
                    mHandler.postDelayed(waitResultRunnable, 30*1000);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            if (mUDPControllPoint != null)
                mUDPControllPoint.asyncStop();
        }
    }
    /**
     * Stops the search and quits the parse looper. Both handler fields are nulled before the quit,
     * so fire() sees a null handler and drops packets instead of posting to a looper that is
     * shutting down.
     */
    public void stopUDPthread(){
        if(mUDPControllPoint != null)
            mUDPControllPoint.asyncStop();
        mUDPControllPoint = null;

        if(mParsePacketHandler != null && mParsePacketHandlerThread != null){
            mParsePacketHandler.removeCallbacks(mParsePacketHandlerThread);
            mParsePacketHandler = null;

            HandlerThread tmp = mParsePacketHandlerThread;
            mParsePacketHandlerThread = null;
            tmp.getLooper().quit();

        }
    }

    private Runnable waitResultRunnable = new Runnable(){
        @Override
        public void run(){
            stopUDPthread();
        }
    };

    /**
     * Wraps each non-null UDP reply in a what=0 message for the parse thread; that what value
     * matches the removeMessages(0) in checkMACandUDP.
     */
    private PacketReceivedEvent mUDPPacketReceivedEvent=new PacketReceivedEvent(){
        @Override
        public void fire(PacketReceivedEventParam param) {
            if(param != null){
                Message msg = Message.obtain();

                if(msg != null){
                    msg.what = 0;
                    msg.obj = param;
                    if(mParsePacketHandler != null){
                        DebugLog.log("mUDPPacketReceivedEvent.sendMessage()");
                        mParsePacketHandler.sendMessage(msg);
                    }
                }
            }
        }
    };

    private void NASLogin(final LoginServerStatusListener listener, Server server, IPInfoItem connectAddr) {
        if (server != null) {
            try {
                // Setup runs on the caller's thread before the worker starts: the old controller
                // is cancelled so the old worker returns at its next isCancelled check. A new
                // session, controller and relay follow, and the relay is registered with
                // SessionManager.
                mStartTime=System.currentTimeMillis();
                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_SHOW);
                mCommandResultController.cancel();
                if (mLoginThread != null) {
                    mLoginThread.interrupt();
                    mLoginThread = null;
                }
                mNewSession = new Session();

                mCommandResultController = new CommandResultController();
                mNASLoginHandlerListener=new LoginServerStatusListener();
                SessionManager.getSingletonObject().setLoginStatusListener(mNASLoginHandlerListener);
                // The break flag and the cancel reset must be applied to the new controller before
                // the worker reads it; doConnectTUTK clears mLoginTryTutkOnly right after this
                // method returns.
                mCommandResultController.setBreakFlag(mLoginTryTutkOnly);
                mCommandResultController.resetCancel();
                mSelServer = server;
                final IPInfoItem tempConnectAddr = connectAddr;
                mLoginThread = new Thread() {
                    public void run() {
                        try {

                            // Captured once so that cancelling this attempt is still seen here
                            // even after a later NASLogin replaces the field with a new
                            // controller.
                            final CommandResultController inThreadCommandResultController = mCommandResultController;

                            // Explicit-address path. A cancelled attempt returns without touching
                            // the UI, because whoever cancelled already handled it. Otherwise the
                            // result is kept when the listed codes, the break flag or a session id
                            // say so, and a forced-verify retry runs in every other case.
                            if (tempConnectAddr != null && tempConnectAddr.getAddress().isEmpty() == false){
                                mNewSession = SessionManager.getSingletonObject().acquireSession(mSelServer, tempConnectAddr,
                                        inThreadCommandResultController);
                                if(inThreadCommandResultController.isCancelled()) return;
                                // The kept codes are the ones the switch below turns into enable,
                                // not-admin or not-installed messages for the photo, music and
                                // video stations and the web server. For example, 17 skips the
                                // retry and later opens the enable confirmation, while 19, a
                                // permission code, is retried first.
                                if (inThreadCommandResultController.getErrorCode() == 20||
                                        inThreadCommandResultController.getErrorCode() == 21||
                                        inThreadCommandResultController.getErrorCode() == 37||
                                        inThreadCommandResultController.getErrorCode() == 32||
                                        inThreadCommandResultController.getErrorCode() == 33||
                                        inThreadCommandResultController.getErrorCode() == 35||
                                        inThreadCommandResultController.getErrorCode() == 17||
                                        inThreadCommandResultController.getErrorCode() == 18||
                                        inThreadCommandResultController.getErrorCode() == 36||
                                        inThreadCommandResultController.getErrorCode() == 23||
                                        inThreadCommandResultController.getErrorCode() == 24||
                                        inThreadCommandResultController.getBreakFlag()==true ||
                                        (mNewSession!= null && mNewSession.getSid().length() > 0))
                                {
                                    //Success, or a station/web error that needs no retry
                                }else{
                                    //Retry with forced session verification
                                    SessionManager.getSingletonObject().setForceSessionVerify(true);
                                    mNewSession = SessionManager.getSingletonObject().acquireSession(mSelServer, inThreadCommandResultController, true);
                                }
                            }else{
                                // Host path. When the full host name contains the cloud marker, or
                                // the server knows any LAN, external, cloud or DDNS address,
                                // SessionManager tries them all with forced verification.
                                // Otherwise the work below builds a single item from the host.
                                hostFullName = QNAPCommonResource.getFullHostName(mSelServer);
                                IPInfoItem HostItem;
                                if (hostFullName.toLowerCase().contains(MYQNAPCLOUD_LOWER_CASE) ||
                                        (mSelServer.getLocalIP().size() > 0 || !mSelServer.getExternalIP().equals("") || !mSelServer.getMycloudnas().equals("") || !mSelServer.getDDNS().equals(""))){

                                    SessionManager.getSingletonObject().setForceSessionVerify(true);
                                    mNewSession = SessionManager.getSingletonObject().acquireSession(mSelServer, inThreadCommandResultController, true);
                                }else{
                                    // A host with whitespace stripped, no dot and no suffix gets
                                    // the cloud domain suffix, so " box 1 " becomes "box1" plus
                                    // the suffix. A host that already has a dot is stored
                                    // unchanged, whitespace included.
                                    String inputHost = mSelServer.getHost();
                                    String inputHostTemp = inputHost.replaceAll("\\s", "");
                                    int occurrence = inputHostTemp.indexOf(".");
                                    if (occurrence == -1 &&
                                            inputHostTemp.isEmpty() == false &&
                                            inputHostTemp.contains(".myqnapcloud.com") == false) {

                                        inputHost = inputHostTemp + ".myqnapcloud.com";

                                    }
                                    mSelServer.setHost(inputHost);
                                    // hostFullName was computed before setHost, so the DDNS check
                                    // and the item address use the name from before the suffix is
                                    // added. DDNS names get type 7 with 2; all others get 0 with
                                    // 1.
                                    if(QNAPCommonResource.checkIsDDNS(hostFullName)){
                                        if(mSelServer.isUseAutoPort() == false)
                                            HostItem = LoginUtil.getConnetItem(mSelServer, hostFullName, hostFullName, true, 7,false);
                                        else
                                            HostItem= new IPInfoItem(hostFullName, mSelServer.getPort(), -1 , 7, 2 , true, false);
                                    }else{
                                        if(mSelServer.isUseAutoPort() == false)
                                            HostItem = LoginUtil.getConnetItem(mSelServer, hostFullName, hostFullName, true, 0, true);
                                        else
                                            HostItem= new IPInfoItem(hostFullName, mSelServer.getPort(), -1 , 0, 1 , true, false);
                                    }
                                    mNewSession = SessionManager.getSingletonObject().acquireSession(mSelServer, HostItem, inThreadCommandResultController);
                                }
                            }

                            if(inThreadCommandResultController.isCancelled()) return;
                            // Reset before the result is judged, so only a failure with code 3 in
                            // this attempt sets it again.
                            mIsUserNamePasswordError = false;
                            progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
                            // Success needs a non-empty session id and an error code other than
                            // 13. A code-13 result that still has a session id goes to the switch
                            // and opens the enable confirmation.
                            if (mNewSession != null&& mNewSession.getSid().length() > 0 && mCommandResultController.getErrorCode()!=13) {
                                // login success
                                listener.loginFinished(LOGIN_SUCCESS, mNewSession, mCommandResultController);
                                mEndTime=System.currentTimeMillis();
                                DebugLog.log("[Analysis] Login time: "+(mEndTime-mStartTime)+"ms");
                                // The time is stored after loginFinished returns, so a listener
                                // that reads getLoginProcessTime() inside the success callback
                                // sees the earlier value.
                                mCommandResultController.setLoginProcessTime(mEndTime-mStartTime);
                            } else {
                                mEndTime=System.currentTimeMillis();
                                DebugLog.log("[Analysis] Login time failed: "+(mEndTime-mStartTime)+"ms");
                                mCommandResultController.setLoginProcessTime(mEndTime-mStartTime);
                                String appFullName = mContext.getApplicationContext().getPackageName();

                                // Maps each code to a reaction. Codes 1 and 16 fail at once.
                                // Enable-able station or web codes open a confirmation; not-admin,
                                // no-permission, not-installed and update-app codes show a
                                // one-button alarm that reports LOGIN_CANCEL. Any other code goes
                                // to the default branch.
                                switch (mCommandResultController.getErrorCode()) {
                                    case 1:
                                    case 16:
                                        listener.loginFinished(LOGIN_FAIL, mNewSession, mCommandResultController);
                                        break;
                                    case 11: {
                                        String version = "";
                                        boolean isConflict = false;
                                        // Only one package name gets the minimum-version alarm
                                        // with its fixed version string; all others report a plain
                                        // LOGIN_FAIL for code 11.
                                        if (appFullName.equalsIgnoreCase("com.zendavel.qmusic")) {
                                            version = "3.8.1";
                                            isConflict = true;
                                        }

                                        if (isConflict) {
                                            String errorMessage = String.format(mContext.getResources().getString(R.string.only_support_nas_firmware_version_and_above), version);
                                            alarm(listener,
                                                    errorMessage, R.string.dismiss,
                                                    true, mView);
                                        } else {
                                            listener.loginFinished(LOGIN_FAIL, mNewSession, mCommandResultController);
                                        }

                                    }
                                    break;
                                    case 13: {
                                        String errorMessage = String.format(mContext.getResources().getString(R.string.station_not_enable_user_is_admin), mContext.getResources().getString(R.string.file_station));
                                        showEnableStationConfirmDlg(listener, mSelServer, errorMessage);
                                    }
                                    break;
                                    case 14: {
                                        String errorMessage = String.format(mContext.getResources().getString(R.string.station_not_enable_user_is_not_admin), mContext.getResources().getString(R.string.file_station));
                                        alarm(listener,
                                                errorMessage, R.string.dismiss,
                                                true, mView);
                                    }
                                    break;
                                    case 15: {
                                        String errorMessage = String.format(mContext.getResources().getString(R.string.user_no_permission), mContext.getResources().getString(R.string.file_station));
                                        alarm(listener,
                                                errorMessage, R.string.dismiss,
                                                true, mView);
                                    }
                                    break;
                                    case 17: {
                                        String errorMessage = String.format(mContext.getResources().getString(R.string.station_not_enable_user_is_admin), mContext.getResources().getString(R.string.photo_station));
                                        showEnableStationConfirmDlg(listener, mSelServer, errorMessage);
                                    }
                                    break;
                                    case 18: {
                                        String errorMessage = String.format(mContext.getResources().getString(R.string.station_not_enable_user_is_not_admin), mContext.getResources().getString(R.string.photo_station));
                                        alarm(listener,
                                                errorMessage, R.string.dismiss,
                                                true, mView);
                                    }
                                    break;
                                    case 19: {
                                        String errorMessage = String.format(mContext.getResources().getString(R.string.user_no_permission), mContext.getResources().getString(R.string.photo_station));
                                        alarm(listener,
                                                errorMessage, R.string.dismiss,
                                                true, mView);
                                    }
                                    break;
                                    case 20: {
                                        String errorMessage = String.format(mContext.getResources().getString(R.string.station_not_enable_user_is_admin), mContext.getResources().getString(R.string.music_station));
                                        showEnableStationConfirmDlg(listener, mSelServer, errorMessage);
                                    }
                                    break;
                                    case 21: {
                                        String errorMessage = String.format(mContext.getResources().getString(R.string.station_not_enable_user_is_not_admin), mContext.getResources().getString(R.string.music_station));
                                        alarm(listener,
                                                errorMessage, R.string.dismiss,
                                                true, mView);
                                    }
                                    break;
                                    case 22: {
                                        String errorMessage = String.format(mContext.getResources().getString(R.string.user_no_permission), mContext.getResources().getString(R.string.music_station));
                                        alarm(listener,
                                                errorMessage, R.string.dismiss,
                                                true, mView);
                                    }
                                    break;
                                    case 23: {
                                        String errorMessage = mContext.getResources().getString(R.string.web_is_not_enable);
                                        showEnableWebServerConfirmDlg(listener, mSelServer, errorMessage);
                                    }
                                    break;
                                    case 24: {
                                        String errorMessage = mContext.getResources().getString(R.string.web_server_is_disable);
                                        alarm(listener,
                                                errorMessage, R.string.dismiss,
                                                true, mView);
                                    }
                                    break;
                                    case 25: {
                                        // The app name comes from the package name. An unlisted
                                        // package leaves it empty, so the update message is
                                        // formatted with a blank name.
                                        String appName = "";
                                        if (appFullName.equalsIgnoreCase("com.zendavel.qfile"))
                                            appName = mContext.getResources().getString(R.string.qfile);
                                        else if (appFullName.equalsIgnoreCase("com.zendavel.qmusic"))
                                            appName = mContext.getResources().getString(R.string.qmusic);
                                        else if (appFullName.equalsIgnoreCase("com.zendavel.qphoto"))
                                            appName = mContext.getResources().getString(R.string.qphoto);
                                        else if (appFullName.equalsIgnoreCase("com.zendavel.qmanager"))
                                            appName = mContext.getResources().getString(R.string.qmanager);
                                        else if (appFullName.equalsIgnoreCase("com.zendavel.qremote"))
                                            appName = mContext.getResources().getString(R.string.qremote);
                                        else if (appFullName.equalsIgnoreCase("com.zendavel.qphotohd"))
                                            appName = mContext.getResources().getString(R.string.qphotohd);

                                        String errorMessage = String.format(mContext.getResources().getString(R.string.please_update_the_app_to_the_latest_version), appName);
                                        alarm(listener,
                                                errorMessage, R.string.dismiss,
                                                true, mView);
                                    }
                                    break;
                                    case 32: {
                                        String errorMessage = String.format(mContext.getResources().getString(R.string.station_not_enable_user_is_admin), mContext.getResources().getString(R.string.video_station));
                                        showEnableStationConfirmDlg(listener, mSelServer, errorMessage);
                                    }
                                    break;
                                    case 33: {
                                        String errorMessage = String.format(mContext.getResources().getString(R.string.station_not_enable_user_is_not_admin), mContext.getResources().getString(R.string.video_station));
                                        alarm(listener,
                                                errorMessage, R.string.dismiss,
                                                true, mView);
                                    }
                                    break;
                                    case 34: {
                                        String errorMessage = String.format(mContext.getResources().getString(R.string.user_no_permission), mContext.getResources().getString(R.string.video_station));
                                        alarm(listener,
                                                errorMessage, R.string.dismiss,
                                                true, mView);
                                    }
                                    break;
                                    case 35: {
                                        String errorMessage = String.format(mContext.getResources().getString(R.string.station_not_install), mContext.getResources().getString(R.string.video_station));
                                        alarm(listener,
                                                errorMessage, R.string.dismiss,
                                                true, mView);
                                    }
                                    break;
                                    case 36: {
                                        String errorMessage = String.format(mContext.getResources().getString(R.string.station_not_install), mContext.getResources().getString(R.string.photo_station));
                                        alarm(listener,
                                                errorMessage, R.string.dismiss,
                                                true, mView);
                                    }
                                    break;
                                    case 37: {
                                        String errorMessage = String.format(mContext.getResources().getString(R.string.station_not_install), mContext.getResources().getString(R.string.music_station));
                                        alarm(listener,
                                                errorMessage, R.string.dismiss,
                                                true, mView);
                                    }
                                    break;
                                    default: {
                                        // Code 3 marks the failure as a credential error for the
                                        // Modify buttons. A detected new IP takes precedence over
                                        // the launch origin, so showIPchangeDlg opens even for
                                        // FROM_MANUAL_LOGIN.
                                        if(inThreadCommandResultController.getErrorCode() == 3){
                                            mIsUserNamePasswordError = true;
                                        }
                                        if (!mNewIP.equals("")) {
                                            showIPchangeDlg(listener, mSelServer);

                                        } else {
                                            if(mLaunchFrom==FROM_EDIT_SERVER) {
                                                showEditModeConnectErrorDlg(listener, mSelServer);
                                            }else if(mLaunchFrom==FROM_APP_LOGIN) {
                                                showAPPLoginConnectErrorDlg(listener, mSelServer);
                                            }else if(mLaunchFrom==FROM_MANUAL_LOGIN){
                                                // The manual-login caller gets the failed session
                                                // with the server attached, so it can tell which
                                                // server failed.
                                                mNewSession.setServer(mSelServer);
                                                listener.loginFinished(LOGIN_FAIL, mNewSession, mCommandResultController);
                                            }else{
                                                showConnectErrorDlg(listener, mSelServer);
                                            }
                                        }
                                    }
                                }
                            }

                        } catch (Exception e) {
                            // Exceptions in the worker are only printed, so no loginFinished is
                            // sent for them.
                            e.printStackTrace();
                        }
                    }
                };
                mLoginThread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }// end server!=null
    }

    /**
     * NAS login
     *
     * @param listener
     * @param server
     * @param connectAddr
     */
    public synchronized void NASLogin(LoginStatusListener listener,
                                      Server server, IPInfoItem connectAddr)
    {
        // Saves the caller's listener and passes the relay, which resolves to the private
        // overload. The lock is held only while the worker is being started, not while it runs.
        mLoginListener = listener;
        NASLogin(mNASLoginHandlerListener, server, connectAddr);

    }

    /**
     * show create connection dialog
     */
    private void createConnectionDialog() {
        // Called on the UI thread. Opening the picker abandons the attempt in progress by
        // cancelling its controller and interrupting its worker, then closes whatever dialog sits
        // in the slot.
        if (mCommandResultController != null) {
            mCommandResultController.cancel();
        }
        if (mLoginThread != null) {

            mLoginThread.interrupt();
        }
        if (mLoginDialog != null && mLoginDialog.isShowing()) {
            mLoginDialog.dismiss();
            mLoginDialog = null;
        }

        View loginView = View.inflate(mContext,
                R.layout.login_method_dialog, null);

        ListView listViewLoginMethods = (ListView) loginView
                .findViewById(R.id.listView_LoginMethod);
        listViewLoginMethods
                .setOnItemClickListener(new ListViewLoginMethodsOnItemClickListener());


        // The box edits the server's remember-priority flag directly. The picker actions read it
        // to decide whether to record a first priority, and the dismiss listener persists it.
        CheckBox checkBox = (CheckBox) loginView.findViewById(R.id.checkBox_LoginPriority);
        boolean useSelectionPriority = mSelServer.isRememberLoginFirstPriority();
        checkBox.setChecked(useSelectionPriority);

        checkBox.setOnCheckedChangeListener(
                new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        DebugLog.log("Login Priority isChecked: " + isChecked);

                        if (isChecked == true) {
                            mSelServer.setRememberLoginFirstPriority(true);
                        } else {
                            mSelServer.setRememberLoginFirstPriority(false);
                        }
                    }
                }); // end OnCheckedChangeListener

        int nCount = 0;
        ArrayList<HashMap<String, Object>> arrayChoiceList = new ArrayList<HashMap<String, Object>>();

        // Rows are added in a fixed order: host (unless the server reports duplicate host info),
        // each local IP, cloud name, cloud link, DDNS, external IP. For a server with a host, two
        // LAN IPs and a DDNS name, positions 0 to 3 map to host, LAN, LAN and DDNS.
        if (!mSelServer.hasDuplicateHostInfo()) {
            HashMap<String, Object> choiceList = new HashMap<String, Object>();

            choiceList.put(LOGIN_METHOD, mContext.getResources()
                    .getString(R.string.by_host));
            choiceList.put(LOGIN_HOST_NAME_INFO, mSelServer.getHost());

            arrayChoiceList.add(choiceList);

            mSelectMap.put(nCount, new doConnectHost(mNASLoginHandlerListener,
                    mSelServer.getHost()));
            nCount++;
        }


        // add LAN IP
        Iterator<Map.Entry<String, String>> it = mSelServer.getLocalIP()
                .entrySet().iterator();

        while (it.hasNext()) {

            Map.Entry<String, String> entry = it.next();

            HashMap<String, Object> choiceList = new HashMap<String, Object>();
            choiceList.put(LOGIN_METHOD, mContext.getResources().getString(
                    R.string.by_lan_ip));
            choiceList.put(LOGIN_HOST_NAME_INFO, entry.getValue());

            arrayChoiceList.add(choiceList);

            mSelectMap.put(nCount,
                    new doConnectLanIP(mNASLoginHandlerListener, entry
                            .getValue()));
            nCount++;

        }


        //add MyQNAPcloud url

        if(!mSelServer.getMycloudnas().isEmpty() || mSelServer.getHost().contains(MYQNAPCLOUD_LOWER_CASE) ||  mSelServer.getHost().contains(MYCLOUDNAS_LOWER_CASE)){
            String cloudnas = "";
            if(!mSelServer.getMycloudnas().isEmpty())
                cloudnas = mSelServer.getMycloudnas();
            else
                cloudnas = mSelServer.getHost();

            HashMap<String, Object> choiceList = new HashMap<String, Object>();
            choiceList.put(LOGIN_METHOD, mContext.getResources().getString(
                    R.string.by_myqnapcloud));
            choiceList.put(LOGIN_HOST_NAME_INFO, cloudnas);

            arrayChoiceList.add(choiceList);

            mSelectMap.put(nCount, new doConnectmyqnapcloud(
                    mNASLoginHandlerListener, cloudnas));
            nCount++;
        }


        // The cloud-link row shows the part before the first dot, so "box.example" is labelled
        // "box". Its action does not use this label; it always logs in through the fixed
        // cloud-link item.
        if(mSelServer.getMycloudnas().contains(MYQNAPCLOUD_LOWER_CASE) || (mSelServer.getHost().contains(MYQNAPCLOUD_LOWER_CASE))){
            String cloudnas = "";
            if(!mSelServer.getMycloudnas().isEmpty())
                cloudnas = mSelServer.getMycloudnas().substring(0,mSelServer.getMycloudnas().indexOf("."));
            else
                cloudnas = mSelServer.getHost().substring(0,mSelServer.getHost().indexOf("."));
            HashMap<String, Object> choiceList = new HashMap<String, Object>();
            choiceList.put(LOGIN_METHOD, mContext.getResources().getString(
                    R.string.by_cloudlink));
            choiceList.put(LOGIN_HOST_NAME_INFO, cloudnas);

            arrayChoiceList.add(choiceList);

            mSelectMap.put(nCount, new doConnectTUTK(
                    mNASLoginHandlerListener));
            nCount++;
        }


        if(!mSelServer.getDDNS().isEmpty()){
            HashMap<String, Object> choiceList = new HashMap<String, Object>();

            choiceList.put(LOGIN_METHOD, mContext.getResources()
                    .getString(R.string.by_ddns));
            choiceList.put(LOGIN_HOST_NAME_INFO, mSelServer.getDDNS());

            arrayChoiceList.add(choiceList);

            mSelectMap.put(nCount, new doConnectDDNS(mNASLoginHandlerListener,
                    mSelServer.getDDNS()));
            nCount++;
        }

        if(!mSelServer.getExternalIP().isEmpty()) {
            HashMap<String, Object> choiceList = new HashMap<String, Object>();
            choiceList.put(LOGIN_METHOD, mContext.getResources().getString(
                    R.string.by_wan_ip));
            choiceList.put(LOGIN_HOST_NAME_INFO, mSelServer.getExternalIP());

            arrayChoiceList.add(choiceList);

            mSelectMap.put(nCount, new doConnectExternal(
                    mNASLoginHandlerListener, mSelServer.getExternalIP()));
            nCount++;
        }

        Button btnCancel = (Button) loginView.findViewById(R.id.button_Cancel);
        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The DISMISS message closes whatever sits in mLoginDialog, which at this point is
                // the picker, and stops the UDP search before the session is removed and
                // LOGIN_CANCEL is reported.
                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
                if(mNewSession !=null) {
                    SessionManager.getSingletonObject().removeSession(mNewSession);
                }
                mNASLoginHandlerListener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
            }
        });

        SimpleAdapter simpleAdapter = new SimpleAdapter(
                mContext,
                arrayChoiceList,
                R.layout.listview_item_login_method,
                new String[]{LOGIN_METHOD, LOGIN_HOST_NAME_INFO},
                new int[]{R.id.textView_MethodDescriptor,
                        R.id.textView_HostNameInfo});

        listViewLoginMethods.setAdapter(simpleAdapter);
        listViewLoginMethods.setChoiceMode(ListView.CHOICE_MODE_NONE);
        listViewLoginMethods.setDivider(null);
        listViewLoginMethods.setDividerHeight(0);


        // show AlertDalog
        mLoginDialog = new AlertDialog.Builder(
                mContext).setView(loginView).create();

        // Saving on every dismiss stores both the remember-priority checkbox and any priority a
        // row action set, including when NASLogin's SHOW message replaces the picker after a row
        // is chosen.
        mLoginDialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Always save the server
                ServerController dbController = new ServerController(mContext);

                dbController.updateServer(mSelServer.getID(), mSelServer);
            }// end onDismiss
        }); // end setOnDismissListener

        mLoginDialog.setOnKeyListener(new OnKeyListener() {// set key listener

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                 KeyEvent event) {
                boolean ret = false;
                // Back on key-up does a full cancel: stops the UDP search, cancels the controller,
                // interrupts the worker, closes the picker, removes the session and reports
                // LOGIN_CANCEL. Returning true consumes the key.
                if (event.getAction() == 1 && keyCode == 4) {
                    //If cancel, need clean again
                    stopUDPthread();
                    if (mCommandResultController != null)
                        mCommandResultController.cancel();
                    if (mLoginThread != null) {

                        mLoginThread.interrupt();
                    }
                    if (mLoginDialog != null && mLoginDialog.isShowing()) {
                        mLoginDialog.dismiss();
                        mLoginDialog = null;
                    }

                    // If the user press back key, we will remove session
                    if(mNewSession != null) {
                        SessionManager.getSingletonObject().removeSession(mNewSession);
                    }

                    mNASLoginHandlerListener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);

                    ret = true;
                } // end if
                return ret;
            } // end onKey
        });// end setOnKeyListener
        mLoginDialog.show();
    }



    public void disableProgressDialog() {
        progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
    }

    /**
     * True for any dialog held in the slot, so an open picker or enabling dialog counts too.
     */
    public boolean progressDialogIsShowing(){
        return mLoginDialog != null && mLoginDialog.isShowing();
    }

    /**
     * No-arg Handler, bound to the constructing thread's looper. The main-looper check means
     * messages are ignored entirely if the object was built on another looper thread.
     */
    private Handler progressDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Looper.myLooper() == Looper.getMainLooper()) {

                switch (msg.what) {
                    case PROGRESS_DIALOG_SHOW:
                        // Replaces any current dialog with the connecting dialog. Use other
                        // connection opens the picker, which cancels this attempt; Cancel and back
                        // each do a full cancel that removes the session and reports LOGIN_CANCEL.
                        if (mLoginDialog != null && mLoginDialog.isShowing()) {

                            mLoginDialog.dismiss();
                            mLoginDialog = null;
                        }
                        View loadingView = View.inflate(mContext,
                                R.layout.login_dialog, null);
                        String txtConnectTo = String.format(mContext.getResources().getString(R.string.connect_to), mSelServer.getName());
                        mTextViewConnectTo = (TextView) loadingView.findViewById(R.id.textView_Loading);
                        mTextViewConnectTo.setText(txtConnectTo);

                        Button btnUseOtherConnection = (Button) loadingView.findViewById(R.id.button_UseOtherConnection);
                        btnUseOtherConnection.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                createConnectionDialog();
                            }
                        });

                        Button btnCancel = (Button) loadingView.findViewById(R.id.button_Cancel);
                        btnCancel.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                stopUDPthread();
                                if (mCommandResultController != null)
                                {
                                    mCommandResultController.cancel();
                                }
                                mLoginThread.interrupt();
                                if (mLoginDialog != null && mLoginDialog.isShowing()) {
                                    mLoginDialog.dismiss();
                                    mLoginDialog = null;
                                }

                                // If the user cancels, we will remove session
                                if(mNewSession != null) {
                                    SessionManager.getSingletonObject().removeSession(mNewSession);
                                }

                                mNASLoginHandlerListener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                            }
                        });

                        mTextViewConnectionType = (TextView) loadingView.findViewById(R.id.textView_ConnectionType);
                        // Shows a placeholder text until the relay's notifyConnectionTypeChange
                        // writes the current method into this view.
                        mTextViewConnectionType.setText(mContext.getResources().getString(R.string.preparing));
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
                        alertBuilder.setOnKeyListener(new OnKeyListener() {

                            @Override
                            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {

                                boolean ret = false;
                                if (event.getAction() == 1 && keyCode == 4){
                                    stopUDPthread();
                                    if (mCommandResultController != null)
                                        mCommandResultController.cancel();
                                    mLoginThread.interrupt();
                                    if (mLoginDialog != null && mLoginDialog.isShowing()) {
                                        mLoginDialog.dismiss();
                                        mLoginDialog = null;
                                    }
                                    // If the user press back key, we will remove session
                                    if(mNewSession != null) {
                                        SessionManager.getSingletonObject().removeSession(mNewSession);
                                    }
                                    mNASLoginHandlerListener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                                    ret = true;
                                }
                                return ret;
                            }
                        });

                        mLoginDialog = alertBuilder.setView(loadingView).create();
                        mLoginDialog.setCanceledOnTouchOutside(false);
                        mLoginDialog.show();
                        break;
                    case PROGRESS_DIALOG_DISMISS:
                        stopUDPthread();
                        // The dismiss is skipped when the Activity is finishing, but the slot is
                        // cleared either way so later code does not reuse a dialog belonging to a
                        // finishing window.
                        if (mLoginDialog != null && mLoginDialog.isShowing() && !((Activity) mContext).isFinishing()) {
                            mLoginDialog.dismiss();
                        }
                        mLoginDialog = null;
                        break;
                    // Enabling dialog that cannot be closed by back or outside touch. It stays
                    // until enableStation posts DISMISS, and its station name comes from the
                    // package name.
                    case PROGRESS_DIALOG_ENABLEING_STATION: {
                        if (mLoginDialog != null && mLoginDialog.isShowing()) {

                            mLoginDialog.dismiss();
                            mLoginDialog = null;
                        }
                        View view;
                        view = View.inflate(mContext, R.layout.enable_stationserver_dialog, null);
                        String appFullName = mContext.getApplicationContext().getPackageName();
                        String stationName = "";
                        if (appFullName.equalsIgnoreCase("com.zendavel.qfile")) {
                            stationName = mContext.getResources().getString(R.string.file_station);
                        }else if (appFullName.equalsIgnoreCase("com.zendavel.qmusic")) {
                            stationName = mContext.getResources().getString(R.string.music_station);
                        }else if (appFullName.equalsIgnoreCase("com.zendavel.qphoto") ||
                                appFullName.equalsIgnoreCase("com.zendavel.qphotohd")) {
                            stationName = mContext.getResources().getString(R.string.photo_station);
                        }else if (appFullName.equalsIgnoreCase("com.zendavel.qvideo")){
                            stationName = mContext.getResources().getString(R.string.video_station);
                        }
                        String connectTo = String.format(mContext.getResources().getString(R.string.connect_to),mSelServer.getName());
                        TextView cTextView = (TextView) view.findViewById(R.id.textView_Loading);
                        cTextView.setText(connectTo);

                        String enableStation= String.format(mContext.getResources().getString(R.string.enabling_station),
                                stationName);
                        TextView eTextView = (TextView) view.findViewById(R.id.textView_ConnectionType);
                        eTextView.setText(enableStation);

                        alertBuilder = new AlertDialog.Builder(mContext);
                        mLoginDialog = alertBuilder.setView(view).create();
                        mLoginDialog.setCanceledOnTouchOutside(false);
                        mLoginDialog.setCancelable(false);
                        mLoginDialog.show();
                        break;
                    }
                    // Same layout and lock-in as the station case, with the enabling_web text. The
                    // video package is not listed here, so for it the station name is empty.
                    case PROGRESS_DIALOG_ENABLEING_WEB_SERVER: {
                        if (mLoginDialog != null && mLoginDialog.isShowing()) {

                            mLoginDialog.dismiss();
                            mLoginDialog = null;
                        }
                        View view;
                        view = View.inflate(mContext, R.layout.enable_stationserver_dialog, null);
                        String appFullName = mContext.getApplicationContext().getPackageName();
                        String stationName = "";
                        if (appFullName.equalsIgnoreCase("com.zendavel.qfile")) {
                            stationName = mContext.getResources().getString(R.string.file_station);
                        }else if (appFullName.equalsIgnoreCase("com.zendavel.qmusic")) {
                            stationName = mContext.getResources().getString(R.string.music_station);
                        }else if (appFullName.equalsIgnoreCase("com.zendavel.qphoto") ||
                                appFullName.equalsIgnoreCase("com.zendavel.qphotohd")) {
                            stationName = mContext.getResources().getString(R.string.photo_station);
                        }
                        String connectTo = String.format(mContext.getResources().getString(R.string.connect_to),mSelServer.getName());
                        TextView cTextView = (TextView) view.findViewById(R.id.textView_Loading);
                        cTextView.setText(connectTo);

                        String enableStation= String.format(mContext.getResources().getString(R.string.enabling_web),
                                stationName);
                        TextView eTextView = (TextView) view.findViewById(R.id.textView_ConnectionType);
                        eTextView.setText(enableStation);

                        alertBuilder = new AlertDialog.Builder(mContext);
                        mLoginDialog = alertBuilder.setView(view).create();
                        mLoginDialog.setCanceledOnTouchOutside(false);
                        mLoginDialog.setCancelable(false);
                        mLoginDialog.show();
                        break;
                    }

                }
            }// end if
        }// end handleMessage
    };// end progressDialogHandler
}
