/*
 * Android screen that adds a new server entry or edits a saved one, then optionally logs in to it.
 * onCreate fills the form from the Server passed through createIntent, derives default ports from
 * the firmware version and SSL choice, and wires listeners that keep the simple port field, the
 * internal and external port fields and mServer in step. Pressing done validates the form in
 * getServerEditText, which posts to handDone; onDone then copies the values into mServer, stores
 * it through ServerController and either starts serverlogin or saves and returns to
 * ServerLoginActivity. Login results reach Login_listener and are passed to the UI through
 * Handlers; a successful login fetches server info, checks the station version and then runs
 * QPKGInstallCheck. Background threads and dialogs read and change mServer and the flag fields
 * directly, so those fields are shared between the UI thread and worker threads.
 */
package com.zendavel.mobile.oceanktv.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.common.debug.DebugLog;
import com.zendavel.common.debug.DebugToast;
import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.loginmanager.DomainIPList;
import com.zendavel.common.qtshttpapi.loginmanager.IPInfoItem;
import com.zendavel.common.qtshttpapi.loginmanager.LoginStatusListener;
import com.zendavel.common.qtshttpapi.loginmanager.NASLoginHandler;
import com.zendavel.common.qtshttpapi.loginmanager.Server;
import com.zendavel.common.qtshttpapi.loginmanager.ServerController;
import com.zendavel.common.qtshttpapi.loginmanager.Session;
import com.zendavel.common.qtshttpapi.loginmanager.SessionManager;
import com.zendavel.common.qtshttpapi.util.QNAPCommonResource;
import com.zendavel.common.util.HelperUtil;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.base.AbstractActionBarActivity;
import com.zendavel.mobile.oceanktv.common.CommonResource;
import com.zendavel.mobile.oceanktv.common.OceanKtvStationAPI;
import com.zendavel.mobile.oceanktv.models.NASModel;
import com.zendavel.mobile.oceanktv.networking.AbstractApiModel;
import com.zendavel.mobile.oceanktv.networking.ApiCallAsyncTask;
import com.zendavel.mobile.oceanktv.networking.ApiCallAsyncTaskDelegate;
import com.zendavel.mobile.oceanktv.networking.ApiModelForRequest;
import network.mobile.qnap.com.networklibrary.ApiResponseModel;
import com.zendavel.mobile.oceanktv.networking.QPKGInstallCheck;
import com.zendavel.mobile.oceanktv.utils.AlertMessage;
import com.zendavel.mobile.oceanktv.utils.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form state lives in two places: the widgets, and the m* string fields that getServerEditText
 * fills from them before onDone writes them into mServer in one setServerInfo call.
 */
public class EditServerActivity extends AbstractActionBarActivity {
    /**
     * Request code for a server network info lookup; no result handling for it appears in this
     * class.
     */
    public final static int REQUESTCODE_SERVERSETTING_ADDSERVER_GETSERVERNETWORKINFOLIST = 0;
    /**
     * Values for the "errorCode" extra and for updateErrorIconHandler messages; setErrorMark
     * treats any value other than ERROR_UNKNOWN and ERROR_USERNAME_PASSWORD like ERROR_NONE and
     * hides every error icon.
     */
    public static final int ERROR_NONE = 0;
    public static final int ERROR_UNKNOWN = 1;
    public static final int ERROR_USERNAME_PASSWORD = 2;
    /**
     * msg.what values understood by progressDialogHandler.
     */
    private static final int PROGRESS_DIALOG_SHOW = 1;
    private static final int PROGRESS_DIALOG_DISMISS = 2;
    public static final String ACTION_ADDSERVERMANUALLY = "addservermanually";
    public static final String ACTION_ADDSERVERFROMSERVERSEARCH = "addserverfromserversearch";
    /**
     * Suffix appended to a host that contains no dot, both in the host watcher and in
     * getServerEditText; for example "mynas" becomes "mynas" + MYQNAPCLOUD_FULL_PATH.
     */
    public static final String MYQNAPCLOUD_FULL_PATH = ".myqnapcloud.com";
    public static final String MYQNAPCLOUD_LOWER_CASE = "myqnapcloud";
    /**
     * String flags used for the remember-password setting on Server, which stores booleans as "1"
     * and "0".
     */
    private final static String requestON = "1";
    private final static String requestOFF = "0";
    /**
     * Default ports used when the firmware comparison against DEFAULT_SERVER_FW is non-negative or
     * the server came from outside search; SSLON is used with SSL on, SSLOFF without.
     */
    private static final String SSLON = "443";
    private static final String SSLOFF = "8080";
    /**
     * Firmware version assumed when the server has none; every port decision compares against this
     * through HelperUtil.compareNASFWversion.
     */
    private static final String DEFAULT_SERVER_FW = "4.0.0";
    private static final String DEFAULT_USERNAME = "admin";
    /**
     * Defaults used on the other side of the firmware comparison: DEFAULT_WEB_PORT without SSL and
     * DEFAULT_WEB_PORT_FOR_SSL with it.
     */
    private static final String DEFAULT_WEB_PORT = "80";
    private static final String DEFAULT_WEB_PORT_FOR_SSL = "8081";
    private EditText mServerNameEditText = null;
    private EditText mServerHostEditText = null;
    private EditText mUserNameEditText = null;
    private EditText mUserPasswordEditText = null;
    private LinearLayout mDomainLinearLayout = null;
    private TextView mServerLocalEditText = null;
    private TextView mServerMycloudEditText = null;
    private TextView mServerDDNSEditText = null;
    private TextView mServerExternalEditText = null;
    private Button mBtnGotoAdvanceSetting = null;
    private Button mBtnGotoSimpleSetting = null;
    private TextView mServerNameEditTitle = null;
    private TextView mServerHostEditTitle = null;
    private TextView mUserNameEditTitle = null;
    private TextView mUserPasswordEditTitle = null;
    private TextView mShowPasswordDetail = null;
    private EditText mPortSimple = null;
    private LinearLayout mHostTitleAllAreaLinearLayout = null;
    private LinearLayout mUsernameTitleAllAreaLinearLayout = null;
    private LinearLayout mUserpdTitleAllAreaLinearLayout = null;
    private Spinner mHostUsePortBySpinner = null;
    /**
     * True while the password field has focus; the password TextWatcher only replaces text while
     * it is set.
     */
    private boolean mPasswordGetFocus = false;
    private TextView mHostErrorIcon = null;
    private TextView mUsernameErrorIcon = null;
    private TextView mPasswordErrorIcon = null;
    private TextView mAutoPortErrorIcon = null;
    /**
     * Single character captured by the password onTextChanged; afterTextChanged later replaces the
     * whole field with it.
     */
    private String mPasswordTemp = "";
    private LinearLayout mHostSelectPortAllAreaLinearLayout = null;
    private TextView mMoreDetail = null;
    private LinearLayout mAutoPortSimpleArea = null;
    private LinearLayout mAutoPortAdvanceArea = null;
    private CheckBox mRememberPasswordBox = null;
    private CheckBox mUseSSLBox = null;
    private ProgressDialog mProgressDialog = null;
    /**
     * Set by Login_listener when login ends in cancel or error; loginHandler skips success
     * handling while it is set and clears it in its else branch.
     */
    private boolean mCancelLogin = false;
    /**
     * Session stored by Login_listener on a successful login and read by loginHandler.
     */
    private Session mSession = null;
    /**
     * Host text as loaded in onCreate; getServerEditText compares the current raw text against it
     * to decide whether saved addresses can be reused.
     */
    private String mServerHostOrig = "";
    /**
     * Working copy edited by the form and passed to login; mOriginalServer keeps the loaded state
     * for host comparison, local IP reuse and deletion.
     */
    private Server mServer = new Server();
    private Server mOriginalServer = new Server();
    /**
     * True for the add flow ("addServer" extra); controls whether onDone inserts or updates the
     * record and whether a failed login deletes the latest record.
     */
    private boolean mAddServer = false;
    /**
     * Validation result of the latest getServerEditText run; any missing required field clears it.
     */
    private boolean mCheckFlag = true;
    private String mServerName = "";
    private String mServerHost = "";
    private String mUserName = "";
    private String mUserPassword = "";
    private String mRememberPassword = "";
    private String mPort = "";
    private String mUseSSL = "";
    private HashMap<String, String> mLocal_ips = new HashMap<>();
    private String mMycloudnas = "";
    private String mDdns = "";
    private String mExternal_ip = "";
    /**
     * "1" when the host was changed from the loaded one, "" otherwise; passed to setServerInfo.
     */
    private String mLoginRefresh = "";
    /**
     * True when the host text equals mServerHostOrig; only then are saved local IPs, cloud name,
     * DDNS and external IP carried over.
     */
    private boolean mOldServerHost = true;
    private CheckBox mCheckBoxLoginImmediately = null;
    /**
     * Login helper rebuilt by each serverlogin call; loginHandler and Login_listener read its
     * error code and cancel it.
     */
    private NASLoginHandler mNasLoginHangler = null;
    /**
     * Timestamps around a login attempt, used only for the timing log and debug toast.
     */
    private long mStartTime = 0L;
    private long mEndTime = 0L;
    private TextView mMyqnapcloudText = null;
    private LinearLayout mAutoportLinearLayout = null;
    private LinearLayout mNicknameLinearLayout = null;
    private CheckBox mUseAutoPortBox = null;
    private EditText mInternalPortEditText = null;
    private EditText mExternalPortEditText = null;
    private FrameLayout mGotoAdvancedFrame = null;
    /**
     * Worker started by loginHandler to check the server identity and update the server list;
     * interrupted if a cancel reaches loginHandler.
     */
    private Thread mUpdateDomainListThread = null;
    /**
     * Cloud name derived from a dot-free host, shown under the host field; onDone writes it to
     * mServer for new servers when non-empty.
     */
    private String mMyQNAPcloudTemp = "";
    private ScrollView mEditNasWidget = null;
    private boolean mUseAutoPort = true;
    private boolean mUseSSLConnect = false;
    /**
     * Port priority chosen in the spinner: 0 and 2 take the internal port field, 1 and 3 the
     * external one, when manual ports are in advanced mode.
     */
    private int mUserUseInputPortMode = 0;
    private String mUserInputInternalPort = SSLOFF;
    private String mUserInputExternalPort = SSLOFF;
    private TextView mUserInputInternalPortInfo = null;
    private TextView mUserInputExternalPortInfo = null;
    private ProgressDialog mDoneDialog = null;
    /**
     * True when a server was passed in together with addServer, meaning it was found by search;
     * the host watcher clears it when a dotted host is typed.
     */
    private boolean mAddServerFromAutoSearch = false;
    /**
     * Read from the "from_notification" extra and handed to QPKGInstallCheck after login.
     */
    private boolean isFromNotification;
    /**
     * Shows or dismisses the loading dialog; worker threads send PROGRESS_DIALOG_SHOW or
     * PROGRESS_DIALOG_DISMISS here so dialog work happens on the thread that created the Handler.
     */
    private Handler progressDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The Handler is built during construction on the UI thread, so messages are processed
            // on the main looper; any other looper drops the message.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                CharSequence loadingMessage = null;

                switch (msg.what) {
                    case PROGRESS_DIALOG_SHOW:
                        DebugLog.log("PROGRESS_DIALOG_SHOW");
                        if (!isFinishing()) {
                            // A dialog already showing is replaced, so two SHOW messages in a row
                            // leave one dialog on screen.
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                                mProgressDialog = null;
                            }
                            loadingMessage = getString(R.string.str_loading);
                            mProgressDialog = new ProgressDialog(EditServerActivity.this);
                            if (mProgressDialog != null) {
                                mProgressDialog.setMessage(loadingMessage);
                                mProgressDialog.setCanceledOnTouchOutside(false);
                                mProgressDialog.show();
                            }
                        }
                        break;

                    case PROGRESS_DIALOG_DISMISS:
                        DebugLog.log("PROGRESS_DIALOG_DISMISS");
                        // Dismiss is skipped while the activity is finishing; the field keeps its
                        // reference until the next SHOW replaces it.
                        if (mProgressDialog != null && mProgressDialog.isShowing()
                                && !isFinishing()) {
                            mProgressDialog.dismiss();
                        }
                        break;

                }
            }
        }
    };
    /**
     * Receives the message posted after the delete thread removes the record, then closes the
     * loading dialog, reports success and returns RESULT_OK.
     */
    private Handler updateServerListHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
            Toast.makeText(EditServerActivity.this,
                    getResources().getString(R.string.deleteDone), Toast.LENGTH_LONG).show();
            setResult(RESULT_OK);
            finish();
        }
    };
    /**
     * Recolours a button while touched: white on press, move or any other action, dodger blue on
     * release.
     */
    private View.OnTouchListener buttonOnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            // View.findViewById returns the view itself when its own id matches, so this is the
            // touched button.
            Button touchedButton = (Button) v.findViewById(v.getId());
            switch (action) {
                case MotionEvent.ACTION_UP:
                    touchedButton.setTextColor(getResources().getColor(
                            R.color.color_dodgerblue));
                    break;

                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    touchedButton.setTextColor(Color.WHITE);
                    break;

                default:
                    touchedButton.setTextColor(Color.WHITE);
                    break;
            }
            // Returning false leaves the event unconsumed, so the normal click still reaches
            // deleteEvent.
            return false;
        }
    };
    private View.OnClickListener deleteEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            deleteServerConfirm();
        }
    };
    /**
     * Refills the port fields whenever the SSL box changes; a null mSelServer (manual add, or a
     * host retyped with a dot) is passed as the search flag, so fillPortInfo uses the defaults 443
     * or 8080 instead of the server's detected ports.
     */
    private CompoundButton.OnCheckedChangeListener portChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            mUseSSLConnect = isChecked;
            portChangeProcess(mUseSSLConnect, mSelServer == null, mServer);

        }
    };
    /**
     * Checking auto port locks every manual port widget and refills the fields from the server;
     * unchecking unlocks them and moves the cursor to the end of the simple and internal fields.
     */
    private CompoundButton.OnCheckedChangeListener useAutoPortChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if (isChecked) {
                mInternalPortEditText.setEnabled(false);
                mExternalPortEditText.setEnabled(false);
                mHostUsePortBySpinner.setEnabled(false);
                mUserInputInternalPortInfo.setEnabled(false);
                mUserInputExternalPortInfo.setEnabled(false);
                mPortSimple.setEnabled(false);

                ((TextView) findViewById(R.id.internal_port_edit_title))
                        .setEnabled(false);
                ((TextView) findViewById(R.id.external_port_edit_title))
                        .setEnabled(false);
                ((TextView) findViewById(R.id.useinternalport_title))
                        .setEnabled(false);
                ((TextView) findViewById(R.id.host_port_mode_description))
                        .setEnabled(false);
                ((TextView) findViewById(R.id.port_simple_title))
                        .setEnabled(false);
                ((TextView) findViewById(R.id.more_toggle))
                        .setEnabled(false);
                // Ports are recomputed only on check; on uncheck the fields keep whatever was last
                // shown so the user can edit from there.
                changeInternalExternalPortInfo(isChecked, mUseSSLBox.isChecked(), mSelServer == null, mServer);
            } else {
                mInternalPortEditText.setEnabled(true);
                mInternalPortEditText.setSelection(mInternalPortEditText
                        .getText().length());
                mExternalPortEditText.setEnabled(true);
                mHostUsePortBySpinner.setEnabled(true);
                mUserInputInternalPortInfo.setEnabled(true);
                mUserInputExternalPortInfo.setEnabled(true);
                mPortSimple.setEnabled(true);
                mPortSimple.setSelection(mPortSimple.getText()
                        .length());
                ((TextView) findViewById(R.id.internal_port_edit_title))
                        .setEnabled(true);
                ((TextView) findViewById(R.id.external_port_edit_title))
                        .setEnabled(true);
                ((TextView) findViewById(R.id.useinternalport_title))
                        .setEnabled(true);
                ((TextView) findViewById(R.id.host_port_mode_description))
                        .setEnabled(true);
                ((TextView) findViewById(R.id.port_simple_title))
                        .setEnabled(true);
                ((TextView) findViewById(R.id.more_toggle))
                        .setEnabled(true);
            }
        }
    };
    /**
     * Carries an ERROR_* code in msg.what from Login_listener to setErrorMark on the UI thread.
     */
    private Handler updateErrorIconHandler = new Handler() {
        public void handleMessage(Message msg) {
            int errorFlag = msg.what;
            setErrorMark(errorFlag);

        }
    };
    /**
     * Runs onDone after getServerEditText succeeds; the dialog shown here cannot be cancelled and
     * onDone dismisses it once storage work is done.
     */
    private Handler handDone = new Handler() {
        public void handleMessage(Message msg) {
            mDoneDialog = new ProgressDialog(EditServerActivity.this);
            if (mDoneDialog != null) {
                mDoneDialog.setCanceledOnTouchOutside(false);
                mDoneDialog.setCancelable(false);
                mDoneDialog.show();
            }
            onDone();
        }
    };
    /**
     * Handles a finished login on the UI thread; Login_listener only sends here when mCancelLogin
     * is false.
     */
    private Handler loginHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (!mCancelLogin) {
                // A non-empty session id marks success; a null session or empty id falls through
                // to the failure branch.
                if (mSession != null && !mSession.getSid().equals("")) {
                    String serverID = mSession.getServer().getID();
                    final Server server = mSession.getServer();
                    DebugLog.log("Session established");
                    // Identity check and list update do network and storage work, so they run off
                    // the UI thread.
                    mUpdateDomainListThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            new ServerController(EditServerActivity.this);
                            DomainIPList domainList = CommonResource.getDomainList(EditServerActivity.this);
                            String[] domainListArray = domainList.getDomainIPList();
                            String resultString = "";

                            // The same-server check is skipped once the server has been confirmed;
                            // an empty result means no conflict.
                            if (!server.isSameNasConfirmSuccess()) {
                                resultString = QNAPCommonResource.checkIsSameNAS(EditServerActivity.this, server, domainListArray);
                            }

                            // No conflict: the server list is updated on a further thread and the
                            // login info is written; otherwise the user must confirm through a
                            // warning dialog built from resultString.
                            if (resultString.isEmpty()) {
                                new Thread(new CommonResource.updateServerList(EditServerActivity.this, server, server, mSession, serverID, domainList)).start();
                                LoginServerInfo.writeLoginServerInfo(EditServerActivity.this, server);
                            } else {
                                String dialogTitle = getResources().getString(R.string.warning);
                                CommonResource.showLoginProcessConfirmDialog(EditServerActivity.this, dialogTitle, resultString, server, server, mSession, serverID, domainList, 1);
                            }
                        }
                    });
                    mUpdateDomainListThread.start();

                    mEndTime = System.currentTimeMillis();
                    DebugLog.log("[Analysis] Login time: "
                            + (mEndTime - mStartTime) + "ms");

                    DebugToast.show(EditServerActivity.this, "Login time: "
                            + (mEndTime - mStartTime) + "ms",
                            Toast.LENGTH_LONG);

                    // Checked again because the flag can change after the first test at the top of
                    // this method.
                    if (!mCancelLogin) {
                        AppPreferences.getAppPreferences(EditServerActivity.this).putBoolean("isLogin", true);
                        AppPreferences.getAppPreferences(EditServerActivity.this).putString(AppPreferences.IP, mSession.getServerHost());
                        // Rewrites the shared base URL template in place using the session port;
                        // onCreate resets it to BASE_API_URL, so each visit formats it once.
                        AbstractApiModel.SERVER_BASE_API_URL = String.format(AbstractApiModel.SERVER_BASE_API_URL, "%s", mSession.getPortInt());
                        // Success continues in getNasInfo, which fetches server info and checks
                        // the station version.
                        getNasInfo();
                        if (!DebugToast.getEnable()) {
                        }
                    } else if (!DebugToast.getEnable()) {
                        Toast.makeText(EditServerActivity.this, getString(R.string.cancel_login), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // A failed session is removed from SessionManager so it is not reused.
                    if (mSession != null) {
                        SessionManager.getSingletonObject().removeSession(mSession);
                    }
                    mEndTime = System.currentTimeMillis();
                    DebugLog.log("[Analysis] Login failed time: "
                            + (mEndTime - mStartTime) + "ms");

                    DebugToast.show(EditServerActivity.this, "Login time failed: "
                            + (mEndTime - mStartTime) + "ms",
                            Toast.LENGTH_LONG);
                    // Each listed code shows the toast matching its log line; code 3 and code 22
                    // share the permission message, and code 2 and any unlisted code share the
                    // connection-failed message.
                    switch (mNasLoginHangler.getErrorCode()) {
                        case 1:
                            DebugLog.log("Can't access network");
                            Toast.makeText(EditServerActivity.this,
                                    R.string.no_network, Toast.LENGTH_LONG)
                                    .show();
                            break;

                        case 2:
                            DebugLog.log("Can't connect to server");
                            Toast.makeText(EditServerActivity.this,
                                    R.string.str_connection_failed,
                                    Toast.LENGTH_LONG).show();
                            break;

                        case 3:
                            DebugLog.log("Wrong username or password");
                            Toast.makeText(EditServerActivity.this,
                                    R.string.str_permission_error, Toast.LENGTH_LONG)
                                    .show();
                            break;

                        case 11:
                            DebugLog.log("FW support version error");
                            Toast.makeText(
                                    EditServerActivity.this,
                                    getResources().getString(
                                            R.string.str_only_support_nas_firmware_version_and_above,
                                            "3.8.1"), Toast.LENGTH_LONG).show();
                            break;
                        case 22:
                            DebugLog.log("Music station no permission");
                            Toast.makeText(
                                    EditServerActivity.this,
                                    getResources().getString(
                                            R.string.str_permission_error), Toast.LENGTH_LONG).show();
                            break;
                        default:
                            DebugLog.log("Can't connect to server");
                            Toast.makeText(EditServerActivity.this,
                                    R.string.str_connection_failed,
                                    Toast.LENGTH_LONG).show();
                            break;
                    }

                }
                // RESULT_OK is set for both success and failure, so the caller refreshes its list
                // either way.
                setResult(RESULT_OK);
            } else {
                // Cancel path: the flag is cleared for the next attempt and any running login and
                // identity-check thread are stopped.
                mCancelLogin = false;
                if (mNasLoginHangler != null)
                    mNasLoginHangler.cancel();
                if (mUpdateDomainListThread != null)
                    mUpdateDomainListThread.interrupt();
            }
        }
    };
    /**
     * Both mode buttons hide the soft keyboard first so the layout change is not covered by it.
     */
    private View.OnClickListener advancedSettingsEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            gotoAdvancedSetting();
        }
    };
    private View.OnClickListener simpleSettingsEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            gotoSimpleSetting();
        }
    };
    /**
     * Server passed in through the "server" extra, or null for a plain add; the host watcher sets
     * it back to null when a dotted host is typed, which switches the port logic to defaults.
     */
    private Server mSelServer = null;

    /**
     * Generates an Intent to launch the EditServerActivity
     *
     * @param context         Application Context to launch the Activity
     * @param server          Server instance whose information needs to be updated
     * @param isFirstNAS      flag for Edit NAS or Add NAS
     * @param errorMark error mark to show on the form
     * @return Intent that starts EditServerActivity
     */
    public static Intent createIntent(Context context, Server server, boolean isFirstNAS, int errorMark) {
        // The extra keys "server", "addServer" and "errorCode" must match the ones read in
        // onCreate.
        Intent intent = new Intent();
        intent.setClass(context, EditServerActivity.class);
        intent.putExtra("server", server);
        intent.putExtra("addServer", isFirstNAS);
        intent.putExtra("errorCode", errorMark);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Puts back the unformatted base URL that loginHandler formats after a successful login.
        AbstractApiModel.SERVER_BASE_API_URL = AbstractApiModel.BASE_API_URL;
        setContentView(R.layout.layout_edit_server);
        setDisplayHomeAsUpEnabled(true);
        setToolbarTitle(getString(R.string.app_name));

        if (getIntent() != null) {
            isFromNotification = getIntent().getBooleanExtra("from_notification", false);
        }
        mCheckBoxLoginImmediately = (CheckBox) findViewById(R.id.checkBox_LoginImmediately);
        boolean addServer = true;
        // Stays DEFAULT_SERVER_FW unless the passed server carries a non-empty firmware version.
        String firmwareVersion = DEFAULT_SERVER_FW;
        initEditServerUI();

        int errorMark = ERROR_NONE;

        Intent i = getIntent();
        if (i != null) {
            // Reads the extras bundle directly, so the launching intent is expected to carry
            // extras, as createIntent provides.
            mSelServer = (Server) getIntent().getExtras().get("server");
            addServer = i.getBooleanExtra("addServer", true);
            errorMark = i.getIntExtra("errorCode", ERROR_NONE);
        }

        if (mSelServer != null) {
            if (!mSelServer.getFWversion().equals("")) {
                firmwareVersion = mSelServer.getFWversion();
            }

            // A server passed together with addServer came from search, which enables the password
            // toggle and the discovered-port logic in gotoAdvancedSetting.
            if (addServer) {
                mAddServerFromAutoSearch = true;
            }
            String serverID = mSelServer.getID();
            String password = mSelServer.getPassword();
            // The form works on a copy, so changes here do not reach the passed server object.
            Server server = new Server(mSelServer);
            if (server.getUsername().length() == 0) {
                server.setUsername(DEFAULT_USERNAME);
            }

            mServerNameEditText.setText(server.getName());
            processEditText(mServerNameEditText);
            mServerHostEditText.setText(server.getHost());
            processEditText(mServerHostEditText);
            mServerHostOrig = server.getHost();
            mUserNameEditText.setText(server.getUsername());
            processEditText(mUserNameEditText);
            // The cloud name line is shown only when it differs from the host; for example host
            // "mynas.example" with cloud name "mynas" + MYQNAPCLOUD_FULL_PATH shows it, host equal
            // to the cloud name hides it.
            if (!server.getMycloudnas().isEmpty() && !server.getMycloudnas().equals(server.getHost())) {
                mMyQNAPcloudTemp = server.getMycloudnas();
                mMyqnapcloudText.setText(mMyQNAPcloudTemp);
                mMyqnapcloudText.setVisibility(View.VISIBLE);

            } else {
                mMyqnapcloudText.setVisibility(View.GONE);
                mMyQNAPcloudTemp = "";
            }

            // Launching with action "action_edit_server" unchecks login-immediately, so onDone
            // saves and closes instead of logging in.
            if (getIntent().getAction() != null && getIntent().getAction().equals("action_edit_server"))
                mCheckBoxLoginImmediately.setChecked(false);
            else
                mCheckBoxLoginImmediately.setChecked(true);

            // An empty remember flag is treated as remember on, so the checkbox and password logic
            // below see "1".
            if (server.getDoRememberPassword().isEmpty()) {
                server.setRememberPassword("1");
            }

            boolean ischeck = (server.getDoRememberPassword().equals("1")) ? true : false;
            mRememberPasswordBox.setChecked(ischeck);
            mUseSSLBox.setVisibility(View.VISIBLE);

            // A non-empty password from the passed server fills the field; otherwise the copy's
            // password is cleared when it is not remembered.
            if (!password.equals("")) {
                mUserPasswordEditText.setText(password);
            } else if (server.getDoRememberPassword().equals("1")) {
                mUserPasswordEditText.setText(server.getPassword());
            } else {// set password empty if don't remember password
                server.setPassword("");
            }
            processEditText(mUserPasswordEditText);

            ischeck = (server.getSSL().equals("1")) ? true : false;
            mUseSSLBox.setChecked(ischeck);
            DebugLog.log("Server for edit: " + serverID);
            mServer = new Server(server);
            mOriginalServer = new Server(server);
            // For a saved server the toggle stays disabled, which makes the password TextWatcher
            // replace the masked password with the first typed character.
            if (mAddServerFromAutoSearch) {
                mShowPasswordDetail.setEnabled(true);
            } else {
                mShowPasswordDetail.setEnabled(false);
            }
        } else {
            // Plain add with no server passed: default user name, remember on, login immediately
            // and a usable password toggle.
            mUserNameEditText.setText(DEFAULT_USERNAME);
            mRememberPasswordBox.setChecked(true);
            (findViewById(R.id.ToolBar)).setVisibility(View.GONE);
            mDomainLinearLayout.setVisibility(View.GONE);
            mCheckBoxLoginImmediately.setChecked(true);
            mShowPasswordDetail.setEnabled(true); // Enable password visibility
        }
        processEditText(mUserNameEditText);

        // Add mode shows a short form (host, user, password) with a button for the rest; edit mode
        // shows nickname, ports and known addresses at once.
        if (addServer == true) {
            mDomainLinearLayout.setVisibility(View.GONE);
            mAutoportLinearLayout.setVisibility(View.GONE);
            mNicknameLinearLayout.setVisibility(View.GONE);

            mGotoAdvancedFrame.setVisibility(View.VISIBLE);

            (findViewById(R.id.ToolBar)).setVisibility(View.GONE);
        } else {
            mAutoportLinearLayout.setVisibility(View.VISIBLE);
            mNicknameLinearLayout.setVisibility(View.VISIBLE);
            mGotoAdvancedFrame.setVisibility(View.GONE);
            (findViewById(R.id.ToolBar)).setVisibility(View.VISIBLE);
            // In edit mode the delete button sits above the checkbox, so focus navigation up and
            // left goes to it.
            mCheckBoxLoginImmediately.setNextFocusUpId(R.id.button_DeleteServer);
            mCheckBoxLoginImmediately.setNextFocusLeftId(R.id.button_DeleteServer);
            // The address block is shown when any of local IPs, cloud name, DDNS or external IP is
            // known.
            if ((!mServer.getLocalIP().isEmpty()) || (!mServer.getMycloudnas().isEmpty())
                    || (!mServer.getDDNS().isEmpty()) || (!mServer.getExternalIP().isEmpty())) {
                mDomainLinearLayout.setVisibility(View.VISIBLE);
                String localips = "";
                Iterator<HashMap.Entry<String, String>> iter = mServer.getLocalIP()
                        .entrySet().iterator();

                while (iter.hasNext()) {
                    HashMap.Entry<String, String> entry = iter.next();
                    if (!entry.getValue().isEmpty()) {
                        localips += entry.getValue();
                    }
                    if (iter.hasNext()) {
                        localips += ", ";
                    }
                }

                DebugLog.log("localips: " + localips);
                mServerLocalEditText.setText(localips);
                mServerMycloudEditText.setText(mServer.getMycloudnas());
                mServerDDNSEditText.setText(mServer.getDDNS());
                mServerExternalEditText.setText(mServer.getExternalIP());
            } else {
                mDomainLinearLayout.setVisibility(View.GONE);
            }
        }
        mAddServer = addServer;
        // Setting the box can fire useAutoPortChange, which locks or unlocks the port widgets to
        // match the saved setting.
        mUseAutoPortBox.setChecked(mServer.isUseAutoPort());

        // "-1" in either user port marks no manual ports saved; defaults are then derived and auto
        // port is forced on.
        if (mServer.getUserInputInternalPort().equals("-1")
                || mServer.getUserInputExternalPort().equals("-1")) {
            // An empty saved port is filled by SSL and firmware: a non-negative comparison result
            // gives 443 with SSL or 8080 without, otherwise 8081 with SSL or 80 without.
            if (mServer.getPort().equals("")) {
                if (mServer.getSSL().equals("1")) {
                    if (HelperUtil.compareNASFWversion(
                            DEFAULT_SERVER_FW, firmwareVersion) >= 0) {
                        mServer.setPort(SSLON);// SSL web port
                    } else {
                        mServer.setPort(DEFAULT_WEB_PORT_FOR_SSL);
                    }
                } else {
                    if (HelperUtil.compareNASFWversion(
                            DEFAULT_SERVER_FW, firmwareVersion) >= 0) {
                        mServer.setPort(SSLOFF);
                    } else {
                        mServer.setPort(DEFAULT_WEB_PORT);
                    }
                }
            }
            mServer.setUserInputInternalPort(mServer.getPort());
            mServer.setUserInputExternalPort(mServer.getPort());
            mServer.setUseAutoPort(true);
            mUseAutoPortBox.setChecked(true);

            // The chosen port is also stored as the system port of the active scheme, so
            // fillPortInfo and getPort find it later.
            if (mUseSSLBox.isChecked()) {
                mServer.setSystemSSLPort(mServer.getPort());
            } else {
                mServer.setSystemPort(mServer.getPort());
            }

            // On the other side of the firmware comparison the port is also written as the web
            // port, which fillPortInfoForWeb falls back to through getPort.
            if (HelperUtil.compareNASFWversion(
                    DEFAULT_SERVER_FW, firmwareVersion) < 0) {
                if (mUseSSLBox.isChecked()) {
                    mServer.setWebSSLPort(mServer.getPort());
                } else {
                    mServer.setWebPort(mServer.getPort());
                }
            }
        }

        // Fills the port fields for the initial state; must run before updatePortArea, which picks
        // simple or advanced layout from these fields.
        changeInternalExternalPortInfo(mUseAutoPortBox.isChecked(), mUseSSLBox.isChecked(), mSelServer == null, mServer);

        initUserPortPriority();
        setClickArea();
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Added after the fields are filled, so loading the saved host does not run this watcher
        // and reset the server's port and address data.
        mServerHostEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {

                // Whitespace is removed before testing; any text without a dot is treated as a
                // cloud name stem.
                String inputHostTemp = s.toString().replaceAll("\\s", "");
                int occurance = inputHostTemp.indexOf(".");
                // For example "mynas" sets the cloud name to "mynas" + MYQNAPCLOUD_FULL_PATH and
                // shows it under the field.
                if (occurance == -1 && !inputHostTemp.isEmpty()) {
                    mMyQNAPcloudTemp = inputHostTemp + MYQNAPCLOUD_FULL_PATH;
                    mMyqnapcloudText.setText(mMyQNAPcloudTemp);
                    mServer.setMycloudnas(mMyQNAPcloudTemp);
                    mMyqnapcloudText.setVisibility(View.VISIBLE);
                    mMycloudnas = mMyQNAPcloudTemp;
                } else {
                    // A dotted host that already contains the cloud suffix is used as the cloud
                    // name itself; any other dotted host clears it.
                    if (inputHostTemp.contains(MYQNAPCLOUD_FULL_PATH)) {
                        mServer.setMycloudnas(inputHostTemp);
                        mMycloudnas = inputHostTemp;
                    } else {
                        mServer.setMycloudnas("");
                        mMycloudnas = "";
                    }
                    mMyQNAPcloudTemp = "";
                    mMyqnapcloudText.setText(mMyQNAPcloudTemp);
                    mMyqnapcloudText.setVisibility(View.GONE);
                    // A dotted host is treated as a new target: the search flag and mSelServer are
                    // cleared, the port goes back to 443 or 8080, and the four detected ports are
                    // reset to -1 so fillPortInfo stops using them.
                    mAddServerFromAutoSearch = false;
                    mServer.setPort(mUseSSLBox.isChecked() ? "443" : "8080");
                    mServer.setInternalHttpPort(-1);
                    mServer.setInternalHttpsPort(-1);
                    mServer.setExternalHttpPort(-1);
                    mServer.setExternalHttpsPort(-1);
                    mSelServer = null;

                }

                // While adding with the nickname hidden, the name is cleared on each host edit so
                // getServerEditText defaults it to the host.
                if (mAddServer && mNicknameLinearLayout.getVisibility() == View.GONE) {
                    mServer.setName("");
                    mServerNameEditText.setText("");
                }
            }

        });

        // Set again after the port defaults above may have forced auto port on.
        mUseAutoPortBox.setChecked(mServer.isUseAutoPort());
        mUserPasswordEditText
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {

                        // The hint is cleared while focused and restored on blur;
                        // mPasswordGetFocus tracks focus for the password TextWatcher.
                        if (hasFocus == false) {
                            mUserPasswordEditText
                                    .setHint(R.string.str_hint_userpassword);
                            mPasswordGetFocus = false;
                        } else {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(v, 0);
                            mUserPasswordEditText.setHint("");
                            mPasswordGetFocus = true;
                        }

                    }
                });

        mUserPasswordEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                String input = s.toString();
                // Only runs while editing a masked saved password (toggle disabled) with focus; it
                // records the character just typed, or "" when one is deleted.
                if ((!mShowPasswordDetail.isEnabled() && mPasswordGetFocus)) {
                    // One inserted character: before 0, count 1; a replacement (before and count
                    // both above 0) also keeps its first new character.
                    if (before == 0 && count == 1) { // Add character
                        mPasswordTemp = input.substring(start, start + 1);
                    } else if (before == 1 && count == 0) { // Delete character
                        mPasswordTemp = "";
                    } else if (before > 0 && count > 0) {
                        mPasswordTemp = input.substring(start, start + 1);
                    }
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
                String input = s.toString();
                // The first change to a masked saved password enables the toggle and replaces the
                // whole field with mPasswordTemp; clearing the focus flag first stops the
                // replacement's own text change from repeating this.
                if (mPasswordGetFocus && input != null && input.length() > 0
                        && !mShowPasswordDetail.isEnabled()) {
                    mShowPasswordDetail.setEnabled(true);
                    mPasswordGetFocus = false;
                    // The replacement is posted with a 1 ms delay so setText runs after this text
                    // change finishes, not inside the watcher callback.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            mUserPasswordEditText.setText(mPasswordTemp);
                            mUserPasswordEditText
                                    .setSelection(mUserPasswordEditText.getText()
                                            .length());
                        }
                    }, 1);
                }

            }
        });

        // In simple mode one port field drives both stored user ports and both advanced fields, so
        // switching to advanced shows the same value.
        mPortSimple.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
                String input = s.toString();
                if (mServer != null) {
                    mServer.setUserInputInternalPort(input);
                    mServer.setUserInputExternalPort(input);
                }

                mInternalPortEditText.setText(input);
                mExternalPortEditText.setText(input);
            }
        });

        // Shows the simple port field when internal and external ports match, the advanced pair
        // otherwise.
        updatePortArea();
        setDefaultFocus();
        // Runs after setDefaultFocus so an error moves focus to the faulty field; setFocusUI runs
        // last and its requestFocus sets the final focus.
        setErrorMark(errorMark);
        setFocusUI(addServer);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                return true;
            // Done: getServerEditText validates and, on success, posts to handDone, which saves
            // asynchronously; on failure it shows the missing-field dialog. Both outcomes consume
            // the menu event.
            case R.id.action_done:
                hideSoftInput();
                if (getServerEditText() == null) {
                    return true;
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_server_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Binds every view field and attaches the SSL, auto port, toggle, delete and mode-button
     * listeners; must run before onCreate fills the form, since the fill code uses these fields.
     */
    private void initEditServerUI() {
        mServerNameEditText = (EditText) this.findViewById(R.id.server_name_edit);
        mServerNameEditTitle = (TextView) this.findViewById(R.id.server_name_title);
        mServerHostEditText = (EditText) this.findViewById(R.id.server_host_edit);
        mServerHostEditTitle = (TextView) this.findViewById(R.id.server_host_title);

        mNicknameLinearLayout = (LinearLayout) this
                .findViewById(R.id.layout_server_name_edit);

        mUserNameEditTitle = (TextView) this
                .findViewById(R.id.textView_UserNameElementTitle);
        mUserPasswordEditTitle = (TextView) this
                .findViewById(R.id.textView_UserPasswordElementTitle);

        mUserNameEditText = (EditText) this.findViewById(R.id.user_name_edit);
        mUserPasswordEditText = (EditText) this
                .findViewById(R.id.user_password_edit);

        mRememberPasswordBox = (CheckBox) this.findViewById(R.id.remember_password_checkbox);

        mUseSSLBox = (CheckBox) this.findViewById(R.id.safe_connection_checkbox);
        // Attached before onCreate sets the SSL box, so the initial setChecked can run
        // portChangeProcess.
        mUseSSLBox.setOnCheckedChangeListener(portChange);

        // for domain view
        mDomainLinearLayout = (LinearLayout) this
                .findViewById(R.id.linearlayout_domain);
        mServerLocalEditText = (TextView) this.findViewById(R.id.localEdit);
        mServerMycloudEditText = (TextView) this.findViewById(R.id.mycloudEdit);
        mServerDDNSEditText = (TextView) this.findViewById(R.id.ddnsEdit);
        mServerExternalEditText = (TextView) this.findViewById(R.id.externalEdit);
        // Selected state on these read-only TextViews lets their marquee scrolling run for long
        // values.
        mServerLocalEditText.setSelected(true);
        mServerMycloudEditText.setSelected(true);
        mServerDDNSEditText.setSelected(true);
        mServerExternalEditText.setSelected(true);

        mAutoportLinearLayout = (LinearLayout) findViewById(R.id.layout_AutoPort);

        mUseAutoPortBox = (CheckBox) this.findViewById(R.id.autoport_checkbox);
        mUseAutoPortBox.setOnCheckedChangeListener(useAutoPortChange);

        mMyqnapcloudText = (TextView) this.findViewById(R.id.server_myqnapcloud_info);

        mInternalPortEditText = (EditText) this.findViewById(R.id.internal_port_edit);
        mExternalPortEditText = (EditText) this.findViewById(R.id.external_port_edit);

        mGotoAdvancedFrame = (FrameLayout) this
                .findViewById(R.id.gotoAdvancedSettings);
        mEditNasWidget = (ScrollView) this.findViewById(R.id.editserver_widget);
        mUserInputInternalPortInfo = (TextView) this
                .findViewById(R.id.internal_port_edit_description);
        mUserInputExternalPortInfo = (TextView) this
                .findViewById(R.id.external_port_edit_description);

        mHostUsePortBySpinner = (Spinner) findViewById(R.id.host_port_mode_order);

        mHostTitleAllAreaLinearLayout = (LinearLayout) this.findViewById(R.id.server_host_title_allarea);
        mUsernameTitleAllAreaLinearLayout = (LinearLayout) this.findViewById(R.id.server_username_title_allarea);
        mUserpdTitleAllAreaLinearLayout = (LinearLayout) this.findViewById(R.id.server_userpassword_title_allarea);
        mAutoPortSimpleArea = (LinearLayout) this.findViewById(R.id.port_simple_display);
        mAutoPortAdvanceArea = (LinearLayout) this.findViewById(R.id.advance_area);
        mHostErrorIcon = (TextView) this.findViewById(R.id.server_host_error);
        mUsernameErrorIcon = (TextView) this.findViewById(R.id.username_error);
        mPasswordErrorIcon = (TextView) this.findViewById(R.id.password_error);
        mAutoPortErrorIcon = (TextView) this.findViewById(R.id.port_error);
        mHostSelectPortAllAreaLinearLayout = (LinearLayout) findViewById(R.id.host_select_port_all);
        mHostSelectPortAllAreaLinearLayout.setVisibility(LinearLayout.VISIBLE);

        mPortSimple = (EditText) this.findViewById(R.id.port_simple);
        mShowPasswordDetail = (TextView) this.findViewById(R.id.showpassword_toggle);
        mShowPasswordDetail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Switches between visible and masked input based on the toggle's current label,
                // then moves the cursor to the end because changing the input type resets it.
                if (mShowPasswordDetail.getText().equals(getString(R.string.show))) { // Show password
                    mUserPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mShowPasswordDetail.setText(R.string.hide);
                } else { // Hide password
                    mUserPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mShowPasswordDetail.setText(R.string.show);
                }
                mUserPasswordEditText.setSelection(mUserPasswordEditText.getText().length());
            }
        });
        mMoreDetail = (TextView) this.findViewById(R.id.more_toggle);
        // Opens the advanced ports by copying the simple port into both fields, so the values
        // start equal.
        mMoreDetail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mInternalPortEditText.setText(String.valueOf(mPortSimple.getText()));
                mExternalPortEditText.setText(String.valueOf(mPortSimple.getText()));
                mAutoPortAdvanceArea.setVisibility(LinearLayout.VISIBLE);
                mAutoPortSimpleArea.setVisibility(LinearLayout.GONE);
                mInternalPortEditText.requestFocus();
            }
        });
        Button btnDeleteServer = (Button) findViewById(R.id.button_DeleteServer);
        btnDeleteServer.setOnTouchListener(buttonOnTouch);
        btnDeleteServer.setOnClickListener(deleteEvent);
        // Long clicks are disabled on these buttons so only a normal click triggers delete or the
        // mode switch.
        btnDeleteServer.setLongClickable(false);

        mBtnGotoAdvanceSetting = (Button) this
                .findViewById(R.id.button_goto_advanced);
        mBtnGotoAdvanceSetting.setOnClickListener(advancedSettingsEvent);
        mBtnGotoAdvanceSetting.setLongClickable(false);
        mBtnGotoSimpleSetting = (Button) this
                .findViewById(R.id.button_goto_simple);
        mBtnGotoSimpleSetting.setOnClickListener(simpleSettingsEvent);
        mBtnGotoSimpleSetting.setLongClickable(false);
        // Default for a new form; onCreate overwrites it from the passed server.
        mRememberPasswordBox.setChecked(true);
    }

    /**
     * Hides the keyboard only when the input method reports it is accepting text, using the
     * focused view's window token.
     */
    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isAcceptingText()) { // verify if the soft keyboard is open
            DebugLog.log("Software Keyboard was shown");
            imm.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
        } else {
            DebugLog.log("Software Keyboard was not shown");
        }
    }

    /**
     * Uses the session stored in CommonResource by Login_listener, so it must run after a
     * successful login.
     */
    private void checkInstalledOrEnabled() {
        new QPKGInstallCheck(EditServerActivity.this, CommonResource.getSessionInfo().getServer(), isFromNotification).checkQPKG();
    }

    /**
     * Validates the form and copies it into the m* fields; returns mServer and schedules onDone
     * through handDone, or returns null after listing every missing item in one dialog.
     */
    private Server getServerEditText() {

        String nullTip = "";
        mCheckFlag = true;

        if (mServerHostEditText != null
                && String.valueOf(mServerHostEditText.getText()).length() > 0) {
            // Whitespace is removed and a dot-free host gets the cloud suffix; for example "my
            // nas" becomes "mynas" + MYQNAPCLOUD_FULL_PATH.
            mServerHost = String.valueOf(mServerHostEditText.getText()).replaceAll("\\s", "");
            int occurance = mServerHost.indexOf(".");
            if (occurance == -1 && !mServerHost.contains(MYQNAPCLOUD_FULL_PATH))
                mServerHost += MYQNAPCLOUD_FULL_PATH;
            DebugLog.log("serverHost: " + mServerHost);
        } else {
            nullTip += getString(R.string.str_no_server_host) + "\n";
            DebugLog.log("No serverHost");
            mCheckFlag = false;
        }

        if (mServerNameEditText != null
                && String.valueOf(mServerNameEditText.getText()).length() > 0) {
            mServerName = String.valueOf(mServerNameEditText.getText());
            DebugLog.log("serverName: " + mServerName);
        } else {
            // An empty nickname falls back to the normalised host.
            mServerName = mServerHost;
            DebugLog.log("No server name,set with serverHost name");
        }

        if (mUserNameEditText != null
                && String.valueOf(mUserNameEditText.getText()).length() > 0) {
            mUserName = String.valueOf(mUserNameEditText.getText());
            DebugLog.log("userName: " + mUserName);
        } else {
            nullTip += getString(R.string.str_no_username) + "\n";
            DebugLog.log("No userName");
            mCheckFlag = false;
        }

        if (mRememberPasswordBox != null) {
            boolean ischeck = mRememberPasswordBox.isChecked();
            if (ischeck) {
                mRememberPassword = "1";
            } else {
                mRememberPassword = "0";
            }
        }

        // An empty password is accepted and stored as ""; only a missing widget counts as an
        // error.
        if (mUserPasswordEditText != null) {
            if (String.valueOf(mUserPasswordEditText.getText()).length() > 0) {
                mUserPassword = String.valueOf(mUserPasswordEditText.getText());
                DebugLog.log("userPassword is set");
            } else {
                mUserPassword = "";
            }
        } else {
            nullTip += getString(R.string.str_no_password) + "\n";
            DebugLog.log("No userPassword");
            mCheckFlag = false;
        }

        if (mUseSSLBox != null) {
            boolean ischeck = mUseSSLBox.isChecked();
            if (ischeck) {
                mUseSSL = "1";
            } else {
                mUseSSL = "0";
            }
        }

        if (mUseAutoPortBox != null) {
            mUseAutoPort = mUseAutoPortBox.isChecked();
        } else {
            mUseAutoPort = false;
        }

        if (mUseAutoPortBox != null) {

            // Auto port takes the simple field, or 443 with SSL and 8080 without when it is empty.
            if (mUseAutoPort) {
                if (mUseSSL == "1") {
                    mPort = String.valueOf(mPortSimple.getText()).equals("") ? SSLON
                            : String.valueOf(mPortSimple.getText());
                } else {
                    mPort = String.valueOf(mPortSimple.getText()).equals("") ? SSLOFF
                            : String.valueOf(mPortSimple.getText());
                }
            } else {
                // Manual ports in advanced mode need both fields filled; the spinner mode picks
                // which one becomes mPort, so with mode 1 and internal "8080", external "18080",
                // mPort is "18080".
                if (mAutoPortAdvanceArea.getVisibility() == LinearLayout.VISIBLE) {
                    if (mInternalPortEditText != null
                            && String.valueOf(mInternalPortEditText.getText()).length() > 0) {

                        // modes 0 and 2 use the LAN port
                        if (mUserUseInputPortMode == 0
                                || mUserUseInputPortMode == 2) {
                            mPort = String.valueOf(mInternalPortEditText.getText());
                        }
                    } else {
                        nullTip += getString(R.string.nolanport) + "\n";
                        mCheckFlag = false;
                    }

                    if (mExternalPortEditText != null
                            && String.valueOf(mExternalPortEditText.getText()).length() > 0) {
                        // modes 1 and 3 use the internet port
                        if (mUserUseInputPortMode == 1
                                || mUserUseInputPortMode == 3) {
                            mPort = String.valueOf(mExternalPortEditText.getText());
                        }
                    } else {
                        nullTip += getString(R.string.nointernetport) + "\n";
                        mCheckFlag = false;
                    }
                } else {
                    // Manual ports in simple mode need the single port field.
                    if (mPortSimple != null && String.valueOf(mPortSimple.getText()).length() > 0) {
                        mPort = String.valueOf(mPortSimple.getText());
                    } else {
                        nullTip += getString(R.string.nolanport) + "\n";
                        mCheckFlag = false;
                    }
                }

            }
        }

        // Both manual port fields are recorded even with auto port on; onDone stores them as the
        // server's user ports.
        if (mInternalPortEditText != null) {
            mUserInputInternalPort = String.valueOf(mInternalPortEditText.getText());
        }

        if (mExternalPortEditText != null) {
            mUserInputExternalPort = String.valueOf(mExternalPortEditText.getText());
        }

        // Compares the raw text, so a host that differs from the loaded one only by spaces counts
        // as changed.
        if (String.valueOf(mServerHostEditText.getText()).equals(mServerHostOrig))
            mOldServerHost = true;
        else
            mOldServerHost = false;

        if (mServerLocalEditText != null
                && String.valueOf(mServerLocalEditText.getText()).length() > 0) {
            // Local IPs are rebuilt from the loaded server when the host is unchanged, and left
            // empty when it changed.
            mLocal_ips.clear();
            if (mOldServerHost) {
                HashMap<String, String> ips = mOriginalServer.getLocalIP();
                if (ips != null)
                    mLocal_ips.putAll(ips);
            }

        }

        // These keep their values from the host watcher when the host changed; only an unchanged
        // host takes them from the displayed address block.
        if (mServerMycloudEditText != null
                && String.valueOf(mServerMycloudEditText.getText()).length() > 0 && mOldServerHost) {
            mMycloudnas = String.valueOf(mServerMycloudEditText.getText());

        }
        if (mServerDDNSEditText != null
                && String.valueOf(mServerDDNSEditText.getText()).length() > 0 && mOldServerHost) {
            mDdns = String.valueOf(mServerDDNSEditText.getText());
        }

        if (mServerExternalEditText != null
                && String.valueOf(mServerExternalEditText.getText()).length() > 0
                && mOldServerHost) {
            mExternal_ip = String.valueOf(mServerExternalEditText.getText());
        }

        if (mCheckFlag) {
            if (mOldServerHost)
                mLoginRefresh = "";
            else
                mLoginRefresh = "1";
            // onDone runs later through handDone, so the returned server does not yet contain the
            // new form values.
            handDone.sendEmptyMessage(0);
            return mServer;
        } else {
            alarm(nullTip, getCurrentFocus());
            return null;
        }

    }

    /**
     * Writes the validated fields into mServer, stores it, then logs in or saves and closes; runs
     * through handDone after getServerEditText succeeds.
     */
    private void onDone() {

        // Resets the password field to masked before saving or logging in.
        mShowPasswordDetail.setText(R.string.show);
        mUserPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // A host that differs from mServer's host starts from blank connection data: detected
        // ports -1, empty lists, no firmware or id details and the last connect type -1.
        if (!mServerHost.equals(mServer.getHost())) {
            mServer.setServerInfo(mServerName, mServerHost, mUserName,
                    mUserPassword, mRememberPassword, mPort, mUseSSL,
                    mLocal_ips, mMycloudnas, mDdns, mExternal_ip,
                    mLoginRefresh, false, "", "", "", "",
                    -1, -1,
                    -1, -1, "", "",
                    new HashMap<String, String>(), new ArrayList<String>(), -1);
            // The old address block no longer matches the new host, so it is hidden.
            mDomainLinearLayout.setVisibility(View.GONE);

        } else {
            // Keep old values if the host isn't changed.
            mServer.setServerInfo(mServerName, mServerHost, mUserName,
                    mUserPassword, mRememberPassword, mPort, mUseSSL,
                    mLocal_ips, mMycloudnas, mDdns, mExternal_ip,
                    mLoginRefresh, mServer.getEnableQsync(),
                    mServer.getPhotoAutoUploadPath(),
                    mServer.getNASUid(), mServer.getFWversion(),
                    mServer.getMAC0(),
                    mServer.getInternalHttpPort(), mServer.getInternalHttpsPort(), mServer.getExternalHttpPort(), mServer.getExternalHttpsPort(),
                    mServer.getLastConnectAddr(), mServer.getLastConnectPort(), mServer.GetAlreadytryList(), mServer.GetConnectList(), mServer.getLastConnectType());
        }
        mServer.setUseAutoPort(mUseAutoPort);
        mServer.setUserInputInternalPort(mUserInputInternalPort);
        mServer.setUserInputExternalPort(mUserInputExternalPort);
        mServer.setHostUseInputPortMode(mUserUseInputPortMode);
        // For a new server the cloud name derived from a dot-free host overrides what
        // setServerInfo stored.
        if (mAddServer && !mMyQNAPcloudTemp.isEmpty()) {
            mServer.setMycloudnas(mMyQNAPcloudTemp);
        }
        //When the host changed, reset server.
        if (!(mServer.getHost().equals(mOriginalServer.getHost()))) {
            mServer.resetLastConnectionInfo();
            mServer = QNAPCommonResource.cleanSever(mServer);
        }

        // Only the add flow writes the record here; edits are written by
        // updateServerAndCloseActivity or by Login_listener after login.
        if (mAddServer == true) {

            ServerController ServerController = new ServerController(
                    EditServerActivity.this);
            // An empty id means a new record; its id is read back through getLatestServerID so
            // later updates and login target the same record.
            if (mServer.getID().equals("")) {
                mServer.updateModifiedTime();
                ServerController.newServer(mServer);
                String serverID = ServerController.getLatestServerID();
                if (serverID != null && !serverID.equals("")) {
                    // if new server record is inserted
                    // successfully, set id back to mServer so
                    // that Login Activity know which server it
                    // is.
                    mServer.setID(serverID);
                }
            } else {
                ServerController.updateServer(mServer.getID(), mServer);
            }

        }

        if (mDoneDialog != null)
            mDoneDialog.dismiss();
        setErrorMark(EditServerActivity.ERROR_NONE);

        // Login-immediately logs in now; otherwise the record is saved and the screen closes.
        if (mCheckBoxLoginImmediately != null && mCheckBoxLoginImmediately.isChecked()) {
            mServer.updateModifiedTime();
            serverlogin();
        } else {
            updateServerAndCloseActivity();
        }

    }

    /**
     * Requests server info from the last connected address and hands the reply to
     * ServerInfoAsynctaskResultHandler, which continues the login flow.
     */
    private void getNasInfo() {
        NASModel nasModel = new NASModel();
        nasModel.setNasIp(mServer.getLastConnectAddr());
        nasModel.setNasName(null);

        AbstractApiModel abstractApiModel = ApiModelForRequest.getInstance().getServerInfoApiCallModel(mServer.getLastConnectAddr());
        new ApiCallAsyncTask(new ServerInfoAsynctaskResultHandler(nasModel), abstractApiModel,
                this, null, null, 0, false).execute();
    }

    /**
     * Returns false when stationVersion is below localStationVersion; both strings are split on
     * dots and need at least three numeric parts, otherwise parsing throws.
     */
    private boolean isValidStationVersion(String appVersion, String localStationVersion, String stationVersion) {
        boolean isValid = false;

        String[] compVer = localStationVersion.split("\\.");
        String[] curVer = stationVersion.split("\\.");
        // For app versions starting with "2.1.0" a station fails only when one of its parts is
        // below the matching part of the required version and also below the matching part of
        // "1.430.2".
        if (appVersion.startsWith("2.1.0")) {
            String intermediateVersion = new String("1.430.2");
            String[] versionArray = intermediateVersion.split("\\.");
            if (
                    (Integer.parseInt(curVer[0]) < Integer.parseInt(compVer[0])
                            || Integer.parseInt(curVer[1]) < Integer.parseInt(compVer[1])
                            || Integer.parseInt(curVer[2]) < Integer.parseInt(compVer[2])
                    )
                            && (Integer.parseInt(curVer[0]) < Integer.parseInt(versionArray[0])
                            || Integer.parseInt(curVer[1]) < Integer.parseInt(versionArray[1])
                            || Integer.parseInt(curVer[2]) < Integer.parseInt(versionArray[2])
                    )
                    ) {
                return isValid;
            }
        } else {
            // The check fails when the station version is lower than the required version, with
            // parts compared in order from the first. For example, station "1.1.0" against
            // "1.1.0" passes.
            if (Integer.parseInt(curVer[0]) < Integer.parseInt(compVer[0])
                    || (Integer.parseInt(curVer[0]) == Integer.parseInt(compVer[0])
                    && (Integer.parseInt(curVer[1]) < Integer.parseInt(compVer[1])
                    || (Integer.parseInt(curVer[1]) == Integer.parseInt(compVer[1])
                    && Integer.parseInt(curVer[2]) < Integer.parseInt(compVer[2]))))) {
                return isValid;
            }
        }
        isValid = true;
        return isValid;
    }

    /**
     * Shows the loading dialog, writes mServer by id on a worker thread, then dismisses and
     * closes; used when not logging in immediately and for LOGIN_SAVE_ANYWAY.
     */
    private void updateServerAndCloseActivity() {
        DebugLog.log("updateServerAndCloseActivity() called");

        progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_SHOW);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ServerController sc = new ServerController(EditServerActivity.this);
                sc.updateServer(mServer.getID(), mServer);

                // now close dialog and activity
                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
                // Called from the worker thread; closeActivity moves its UI work onto the UI
                // thread.
                closeActivity();

            }
        }).start();
    }

    /**
     * Opens ServerLoginActivity with CLEAR_TOP and the saved server, so existing activities above
     * it are removed, then finishes with RESULT_OK.
     */
    private void closeActivity() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(
                        EditServerActivity.this,
                        getResources().getString(R.string.editServerSuccess),
                        Toast.LENGTH_LONG).show();
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(EditServerActivity.this, ServerLoginActivity.class);
                intent.putExtra("server", mServer);
                startActivity(intent);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Shows the list of missing fields from getServerEditText in a dialog that closes only through
     * its button; the view argument is not used.
     */
    private void alarm(String nullTip, View v) {

        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.app_name)
                .setMessage(nullTip)
                .setPositiveButton(
                        getResources().getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }

                        }).create().show();

    }

    private void deleteServerConfirm() {
        showDeleteServerConfirmAlarm();
    }

    /**
     * Confirms deletion, titled with the server name; confirming deletes on a worker thread and
     * updateServerListHandler closes the screen.
     */
    private void showDeleteServerConfirmAlarm() {

        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(mServer.getName())
                .setMessage(
                        getResources().getString(
                                R.string.str_remove_server))
                .setPositiveButton(getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {
                                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_SHOW);
                                // A copy of the loaded server is deleted, so the id used is the
                                // one the screen was opened with.
                                final Server serverToBeDeleted = new Server(mOriginalServer);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ServerController serverController = new ServerController(EditServerActivity.this);
                                        serverController.deleteServer(serverToBeDeleted.getID());
                                        updateServerListHandler.sendEmptyMessage(0);
                                    }
                                }).start();
                                dialog.dismiss();
                            }

                        })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();

    }

    /**
     * Fills the port fields: with auto port, detected or default ports by firmware (fillPortInfo
     * or fillPortInfoForWeb); without, the server's saved user ports.
     */
    private void changeInternalExternalPortInfo(boolean isUseAutoPortBoxChecked, boolean isUseSSLBoxChecked, boolean isAddServerFromAutoSearch, Server server) {
        String serverFirmwareVersion = DEFAULT_SERVER_FW;
        if (server != null && !server.getFWversion().equals("")) {
            serverFirmwareVersion = server.getFWversion();
        }

        // Unknown firmware falls back to DEFAULT_SERVER_FW before this comparison.
        if (HelperUtil.compareNASFWversion(DEFAULT_SERVER_FW, serverFirmwareVersion) >= 0) {
            if (isUseAutoPortBoxChecked) {
                fillPortInfo(isUseSSLBoxChecked, isAddServerFromAutoSearch, server);

            } else {
                mInternalPortEditText.setText(server.getUserInputInternalPort());
                mExternalPortEditText.setText(server.getUserInputExternalPort());
                mInternalPortEditText.setSelection(mInternalPortEditText.getText().length());
            }
        } else {
            if (isUseAutoPortBoxChecked) {
                fillPortInfoForWeb(isUseSSLBoxChecked, isAddServerFromAutoSearch, server);
            } else {
                mInternalPortEditText.setText(server.getUserInputInternalPort());
                mExternalPortEditText.setText(server.getUserInputExternalPort());
                mInternalPortEditText.setSelection(mInternalPortEditText.getText().length());

            }
        }

        processEditText(mInternalPortEditText);
        processEditText(mExternalPortEditText);
    }

    /**
     * Same firmware choice as changeInternalExternalPortInfo, but always refills from detected or
     * default ports, used when the SSL box changes.
     */
    private void portChangeProcess(boolean isUseSSLBoxChecked, boolean isAddServerFromAutoSearch, Server server) {
        String serverFirmwareVersion = DEFAULT_SERVER_FW;
        if (server != null && !server.getFWversion().equals("")) {
            serverFirmwareVersion = server.getFWversion();
        }

        if (HelperUtil.compareNASFWversion(DEFAULT_SERVER_FW, serverFirmwareVersion) >= 0) {
            fillPortInfo(isUseSSLBoxChecked, isAddServerFromAutoSearch, server);
        } else {
            fillPortInfoForWeb(isUseSSLBoxChecked, isAddServerFromAutoSearch, server);
        }
    }

    /**
     * Only requests focus; calls in onCreate move focus through the fields in turn and the last
     * call wins.
     */
    private void processEditText(EditText edit) {
        edit.requestFocus();
    }

    /**
     * Expands the short add form: fills an empty nickname with the host, shows the nickname and
     * port sections and scrolls to the top.
     */
    private void gotoAdvancedSetting() {

        mBtnGotoAdvanceSetting.setVisibility(View.GONE);
        mBtnGotoSimpleSetting.setVisibility(View.VISIBLE);
        mEditNasWidget = (ScrollView) this.findViewById(R.id.editserver_widget);
        if (mEditNasWidget != null) {
            mEditNasWidget.smoothScrollTo(0, 0);
        }
        if (mServerHostEditText != null
                && String.valueOf(mServerHostEditText.getText()).length() > 0) {
            mServerHost = String.valueOf(mServerHostEditText.getText()).replaceAll("\\s", "");
        }

        if (mServerNameEditText != null
                && String.valueOf(mServerNameEditText.getText()).length() > 0) {
            mServerName = String.valueOf(mServerNameEditText.getText());
        } else {
            mServerName = mServerHost;
            mServerNameEditText.setText(mServerName);
        }

        mNicknameLinearLayout.setVisibility(View.VISIBLE);

        // For a server found by search with auto port, the internal field shows the discovered
        // port of the active scheme and the external field the default port for that scheme and
        // firmware.
        if (mSelServer != null && mAddServerFromAutoSearch && mUseAutoPortBox.isChecked()) {

            String serverFirmwareVersion = mSelServer.getFWversion();

            if (HelperUtil.compareNASFWversion(
                    DEFAULT_SERVER_FW, serverFirmwareVersion) >= 0) {
                if (mUseSSLBox.isChecked()) {
                    mInternalPortEditText.setText(mSelServer.getSystemSSLPort());
                    mExternalPortEditText.setText(SSLON);
                } else {
                    mInternalPortEditText.setText(mSelServer.getSystemPort());
                    mExternalPortEditText.setText(SSLOFF);
                }

            } else {
                if (mUseSSLBox.isChecked()) {
                    mInternalPortEditText.setText(mSelServer.getWebSSLPort());
                    mExternalPortEditText.setText(DEFAULT_WEB_PORT_FOR_SSL);
                } else {
                    mInternalPortEditText.setText(mSelServer.getWebPort());
                    mExternalPortEditText.setText(DEFAULT_WEB_PORT);
                }

            }
        }

        mAutoportLinearLayout.setVisibility(View.VISIBLE);

        setDefaultFocus();
        // The SSL box now leads down and right to the auto port checkbox, which is visible in this
        // mode.
        mUseSSLBox.setNextFocusDownId(R.id.autoport_checkbox);
        mUseSSLBox.setNextFocusRightId(R.id.autoport_checkbox);
    }

    /**
     * Focus goes to the first empty field in order: nickname (when shown), then host (when shown);
     * otherwise the user name with the cursor at its end.
     */
    private void setDefaultFocus() {

        if (mNicknameLinearLayout != null && mNicknameLinearLayout.getVisibility() == View.VISIBLE) {
            if (mServerNameEditText != null && String.valueOf(mServerNameEditText.getText()).length() == 0) {
                mServerNameEditText.requestFocus();
            } else if (mServerHostEditText != null && mServerHostEditText.getVisibility() == View.VISIBLE && String.valueOf(mServerHostEditText.getText()).length() == 0) {
                mServerHostEditText.requestFocus();
            } else {
                mUserNameEditText.requestFocus();
                mUserNameEditText.setSelection(mUserNameEditText.getText().length());
            }
        } else {
            if (mServerHostEditText != null && mServerHostEditText.getVisibility() == View.VISIBLE && String.valueOf(mServerHostEditText.getText()).length() == 0) {
                mServerHostEditText.requestFocus();
            } else {
                mUserNameEditText.requestFocus();
                mUserNameEditText.setSelection(mUserNameEditText.getText().length());
            }
        }
    }

    /**
     * Collapses back to the short add form and points SSL-box focus navigation at the advanced
     * button again.
     */
    private void gotoSimpleSetting() {
        mBtnGotoAdvanceSetting.setVisibility(View.VISIBLE);
        mBtnGotoSimpleSetting.setVisibility(View.GONE);
        mAutoportLinearLayout.setVisibility(View.GONE);
        mNicknameLinearLayout.setVisibility(View.GONE);
        mEditNasWidget = (ScrollView) this.findViewById(R.id.editserver_widget);
        if (mEditNasWidget != null) {
            mEditNasWidget.smoothScrollTo(0, 0);
        }
        setDefaultFocus();
        mUseSSLBox.setNextFocusDownId(R.id.button_goto_advanced);
        mUseSSLBox.setNextFocusRightId(R.id.button_goto_advanced);
    }

    /**
     * Equal internal and external ports are shown as one simple field; different ones need the
     * advanced pair.
     */
    private void updatePortArea() {
        String temp1 = String.valueOf(mExternalPortEditText.getText());
        String temp2 = String.valueOf(mInternalPortEditText.getText());

        if (temp1.equals(temp2)) {
            mPortSimple.setText(mInternalPortEditText.getText());
            mAutoPortSimpleArea.setVisibility(LinearLayout.VISIBLE);
            mAutoPortAdvanceArea.setVisibility(LinearLayout.GONE);
        } else {
            mAutoPortSimpleArea.setVisibility(LinearLayout.GONE);
            mAutoPortAdvanceArea.setVisibility(LinearLayout.VISIBLE);
        }

    }

    /**
     * ERROR_UNKNOWN marks host, user and password, plus the port when the server has no cloud name
     * and its host is not a device name; ERROR_USERNAME_PASSWORD marks user and password; anything
     * else hides all marks.
     */
    private void setErrorMark(int ErrorFlag) {
        if (ErrorFlag == ERROR_UNKNOWN) {
            mHostErrorIcon.setVisibility(View.VISIBLE);
            mUsernameErrorIcon.setVisibility(View.VISIBLE);
            mPasswordErrorIcon.setVisibility(View.VISIBLE);
            if (mServer.getMycloudnas().isEmpty() && !QNAPCommonResource.checkHostIsDeviceName(mServer))
                mAutoPortErrorIcon.setVisibility(View.VISIBLE);
            mServerHostEditText.requestFocus();
            mServerHostEditText.setSelection(mServerHostEditText.getText().length());
            // Error paths put the remember checkbox back to the server's saved choice.
            if (mServer != null) {
                boolean isrememberpwd = mServer.getDoRememberPassword().equals("1") ? true : false;
                mRememberPasswordBox.setChecked(isrememberpwd);
            }
        } else if (ErrorFlag == ERROR_USERNAME_PASSWORD) {
            mUsernameErrorIcon.setVisibility(View.VISIBLE);
            mPasswordErrorIcon.setVisibility(View.VISIBLE);

            mUserNameEditText.requestFocus();
            mUserNameEditText.setSelection(mUserNameEditText.getText().length());

            if (mServer != null) {
                boolean isrememberpwd = mServer.getDoRememberPassword().equals("1") ? true : false;
                mRememberPasswordBox.setChecked(isrememberpwd);
            }

        } else {
            mHostErrorIcon.setVisibility(View.GONE);
            mUsernameErrorIcon.setVisibility(View.GONE);
            mPasswordErrorIcon.setVisibility(View.GONE);
            mAutoPortErrorIcon.setVisibility(View.GONE);

        }

    }

    /**
     * Makes titles and their surrounding areas focus their fields with the cursor at the end, and
     * clears each field's hint while it has focus.
     */
    private void setClickArea() {
        mServerNameEditTitle.setOnClickListener(new TextView.OnClickListener() {
            public void onClick(View view) {
                mServerNameEditText.setSelection(mServerNameEditText.getText().length());
                mServerNameEditText.requestFocus();
            }
        });
        mHostTitleAllAreaLinearLayout.setOnClickListener(new TextView.OnClickListener() {
            public void onClick(View view) {
                mServerHostEditText.setSelection(mServerHostEditText.getText().length());
                mServerHostEditText.requestFocus();
            }
        });
        mServerHostEditTitle.setOnClickListener(new TextView.OnClickListener() {
            public void onClick(View view) {
                mServerHostEditText.setSelection(mServerHostEditText.getText().length());
                mServerHostEditText.requestFocus();
            }
        });
        mUserNameEditTitle.setOnClickListener(new TextView.OnClickListener() {
            public void onClick(View view) {
                mUserNameEditText.setSelection(mUserNameEditText.getText().length());
                mUserNameEditText.requestFocus();
            }
        });
        mUsernameTitleAllAreaLinearLayout.setOnClickListener(new TextView.OnClickListener() {
            public void onClick(View view) {
                mUserNameEditText.setSelection(mUserNameEditText.getText().length());
                mUserNameEditText.requestFocus();
            }
        });
        mUserPasswordEditTitle.setOnClickListener(new TextView.OnClickListener() {
            public void onClick(View view) {
                mUserPasswordEditText.setSelection(mUserPasswordEditText.getText().length());
                mUserPasswordEditText.requestFocus();
            }
        });
        mUserpdTitleAllAreaLinearLayout.setOnClickListener(new TextView.OnClickListener() {
            public void onClick(View view) {
                mUserPasswordEditText.setSelection(mUserPasswordEditText.getText().length());
                mUserPasswordEditText.requestFocus();
            }
        });
        mPortSimple.setOnClickListener(new TextView.OnClickListener() {
            public void onClick(View view) {
                mPortSimple.setSelection(mPortSimple.getText().length());
                mPortSimple.requestFocus();
            }
        });
        mInternalPortEditText.setOnClickListener(new TextView.OnClickListener() {
            public void onClick(View view) {
                mInternalPortEditText.setSelection(mInternalPortEditText.getText().length());
                mInternalPortEditText.requestFocus();
            }
        });
        mExternalPortEditText.setOnClickListener(new TextView.OnClickListener() {
            public void onClick(View view) {
                mExternalPortEditText.setSelection(mExternalPortEditText.getText().length());
                mExternalPortEditText.requestFocus();
            }
        });
        mServerHostEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    mServerHostEditText.setHint(R.string.str_hint_hostip);
                } else {
                    mServerHostEditText.setHint("");
                }
            }
        });
        mServerNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    mServerNameEditText.setHint(R.string.str_hint_servername);
                } else {
                    mServerNameEditText.setHint("");
                }
            }
        });
        mUserNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    mUserNameEditText.setHint(R.string.str_hint_user_name);
                } else {
                    mUserNameEditText.setHint("");
                }
            }
        });
        mInternalPortEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    mInternalPortEditText.setHint(R.string.str_hint_port);
                } else {
                    mInternalPortEditText.setHint("");
                }
            }
        });
        mExternalPortEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    mExternalPortEditText.setHint(R.string.str_hint_port);
                } else {
                    mExternalPortEditText.setHint("");
                }
            }
        });
        mPortSimple.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    mPortSimple.setHint(R.string.str_hint_port);
                } else {
                    mPortSimple.setHint("");
                }
            }
        });

    }

    /**
     * Spinner items are added in mode order: LAN first, internet first, LAN only, internet only,
     * so a position maps directly to a mode value 0 to 3.
     */
    private void initUserPortPriority() {
        if (mHostUsePortBySpinner != null) {
            ArrayAdapter<String> hostUsePortBy_adapter = new ArrayAdapter<>(
                    this, android.R.layout.simple_spinner_item);

            // set adapter layout
            hostUsePortBy_adapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // add item to the adapter
            hostUsePortBy_adapter.add(getString(R.string.lan_port_first));
            hostUsePortBy_adapter.add(getString(R.string.internet_port_first));
            hostUsePortBy_adapter.add(getString(R.string.lan_port_only));
            hostUsePortBy_adapter.add(getString(R.string.internet_port_only));
            // set adapter to Spinner
            mHostUsePortBySpinner.setAdapter(hostUsePortBy_adapter);
            // The saved mode selects the starting item; mUserUseInputPortMode is only updated by
            // the selection listener below.
            mHostUsePortBySpinner.setSelection(mServer.getHostUseInputPortMode());
            mHostUsePortBySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1,
                                           int arg2, long arg3) {
                    if (mHostUsePortBySpinner.getSelectedItemPosition() == 0) {
                        mUserUseInputPortMode = 0;
                    } else if (mHostUsePortBySpinner.getSelectedItemPosition() == 1) {
                        mUserUseInputPortMode = 1;
                    } else if (mHostUsePortBySpinner.getSelectedItemPosition() == 2) {
                        mUserUseInputPortMode = 2;
                    } else if (mHostUsePortBySpinner.getSelectedItemPosition() == 3) {
                        mUserUseInputPortMode = 3;
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });
        }
    }

    /**
     * Edit mode starts at the top on the nickname with host navigation up and left back to it; add
     * mode starts on the host and SSL-box navigation goes to the advanced button.
     */
    private void setFocusUI(boolean addserver) {
        if (addserver == false) {
            ScrollView sv = (ScrollView) this.findViewById(R.id.editserver_widget);
            if (sv != null) {
                sv.smoothScrollTo(0, 0);
            }
            processEditText(mServerNameEditText);
            mServerHostEditText.setNextFocusUpId(R.id.server_name_edit);
            mServerHostEditText.setNextFocusLeftId(R.id.server_name_edit);
        } else {
            processEditText(mServerHostEditText);
            mUseSSLBox.setNextFocusDownId(R.id.button_goto_advanced);
            mUseSSLBox.setNextFocusRightId(R.id.button_goto_advanced);
        }
    }

    /**
     * Port for fillPortInfoForWeb when no detected port exists: by firmware it prefers the system
     * port, then the web port, of the chosen scheme, else the default 80 or 8081; port strings
     * must be numeric for parseInt.
     */
    private String getPort(Server server, boolean useSSL) {
        String port = DEFAULT_WEB_PORT;
        if (useSSL) {
            port = DEFAULT_WEB_PORT_FOR_SSL;
        }

        if (server != null) {
            String serverFirmwareVersion = server.getFWversion();
            if (!useSSL) {
                if (HelperUtil.compareNASFWversion(DEFAULT_SERVER_FW, serverFirmwareVersion) >= 0) {
                    if (Integer.parseInt(server.getSystemPort()) > 0)
                        port = server.getSystemPort();
                    else if (Integer.parseInt(server.getWebPort()) > 0)
                        port = server.getWebPort();
                    else
                        port = DEFAULT_WEB_PORT;
                } else {
                    if (Integer.parseInt(server.getWebPort()) > 0)
                        port = server.getWebPort();
                    else
                        port = DEFAULT_WEB_PORT;
                }
            } else {
                if (HelperUtil.compareNASFWversion(DEFAULT_SERVER_FW, serverFirmwareVersion) >= 0) {
                    if (Integer.parseInt(server.getSystemSSLPort()) > 0)
                        port = server.getSystemSSLPort();
                    if (Integer.parseInt(server.getSystemSSLPort()) > 0)
                        port = server.getSystemSSLPort();
                    else if (Integer.parseInt(server.getWebSSLPort()) > 0)
                        port = server.getWebSSLPort();
                    else
                        port = DEFAULT_WEB_PORT_FOR_SSL;
                } else {
                    if (Integer.parseInt(server.getWebSSLPort()) > 0)
                        port = server.getWebSSLPort();
                    else
                        port = DEFAULT_WEB_PORT_FOR_SSL;
                }

            }

        }

        return port;
    }

    /**
     * Ports for firmware on the non-negative side of the comparison: search results get 443 or
     * 8080, others take the detected port when above 0, else a saved port when system info failed,
     * else the system port.
     */
    private void fillPortInfo(boolean isUseSSLBoxChecked, boolean isAddServerFromAutoSearch, Server server) {
        String internalPort = SSLOFF;
        String externalPort = SSLOFF;
        if (isUseSSLBoxChecked) {
            if (isAddServerFromAutoSearch == false) {
                if (server.getInternalHttpsPort() > 0) {
                    internalPort = Integer.toString(server.getInternalHttpsPort());
                } else {
                    // When system info failed, the saved port is used only if the saved SSL
                    // setting matches the scheme being filled; otherwise the web port of that
                    // scheme is used.
                    if (server.isSystemCmdProcessFailed()) {
                        if (server.getSSL().equals("1")) {
                            internalPort = server.getPort();
                        } else {
                            internalPort = server.getWebSSLPort();
                        }
                    } else {
                        internalPort = server.getSystemSSLPort();
                    }
                }

                if (server.getExternalHttpsPort() > 0) {
                    externalPort = Integer.toString(server.getExternalHttpsPort());
                } else {
                    if (server.isSystemCmdProcessFailed()) {
                        if (server.getSSL().equals("1")) {
                            externalPort = server.getPort();
                        } else {
                            externalPort = server.getWebSSLPort();
                        }
                    } else {
                        externalPort = server.getSystemSSLPort();
                    }
                }
            } else {
                internalPort = SSLON;
                externalPort = SSLON;
            }
        } else {
            if (isAddServerFromAutoSearch == false) {
                if (server.getInternalHttpPort() > 0) {
                    internalPort = Integer.toString(server.getInternalHttpPort());
                } else {
                    if (server.isSystemCmdProcessFailed()) {
                        if (server.getSSL().equals("0")) {
                            internalPort = server.getPort();
                        } else {
                            internalPort = server.getWebPort();
                        }
                    } else {
                        internalPort = server.getSystemPort();
                    }
                }

                if (server.getExternalHttpPort() > 0) {
                    externalPort = Integer.toString(server.getExternalHttpPort());
                } else {
                    if (server.isSystemCmdProcessFailed()) {
                        if (server.getSSL().equals("0")) {
                            externalPort = server.getPort();
                        } else {
                            externalPort = server.getWebPort();
                        }
                    } else {
                        externalPort = server.getSystemPort();
                    }
                }
            } else {
                internalPort = SSLOFF;
                externalPort = SSLOFF;
            }
        }

        // The simple field shows the internal port; the external port is only visible in advanced
        // mode.
        mPortSimple.setText(internalPort);
        mInternalPortEditText.setText(internalPort);
        mExternalPortEditText.setText(externalPort);
    }

    /**
     * Ports for firmware on the other side of the comparison: search results get 8081 or 80,
     * others take the detected port when above 0, else getPort's system or web port.
     */
    private void fillPortInfoForWeb(boolean isUseSSLBoxChecked, boolean isAddServerFromAutoSearch, Server server) {
        String internalPort = DEFAULT_WEB_PORT;
        String externalPort = DEFAULT_WEB_PORT;
        if (isUseSSLBoxChecked) {

            if (isAddServerFromAutoSearch == false) {
                if (server.getInternalHttpsPort() > 0) {
                    internalPort = Integer.toString(server.getInternalHttpsPort());
                } else {
                    internalPort = getPort(server, true);
                }

                if (server.getExternalHttpsPort() > 0) {
                    externalPort = Integer.toString(server.getExternalHttpsPort());
                } else {
                    externalPort = getPort(server, true);
                }
            } else {
                internalPort = DEFAULT_WEB_PORT_FOR_SSL;
                externalPort = DEFAULT_WEB_PORT_FOR_SSL;
            }
        } else {

            if (isAddServerFromAutoSearch == false) {
                if (server.getInternalHttpPort() > 0) {
                    internalPort = Integer.toString(server.getInternalHttpPort());
                } else {
                    internalPort = getPort(server, false);
                }

                if (server.getExternalHttpPort() > 0) {
                    externalPort = Integer.toString(server.getExternalHttpPort());
                } else {
                    externalPort = getPort(server, false);
                }
            } else {
                internalPort = DEFAULT_WEB_PORT;
                externalPort = DEFAULT_WEB_PORT;
            }
        }

        mPortSimple.setText(internalPort);
        mInternalPortEditText.setText(internalPort);
        mExternalPortEditText.setText(externalPort);
    }

    /**
     * Asks for the password again when it is not remembered and none was entered; runs on the UI
     * thread because it is reached from an API callback.
     */
    private void showDialogIsRemeberPasswordOFF() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                final Dialog rememberPasswordOFF;
                rememberPasswordOFF = new Dialog(EditServerActivity.this);
                rememberPasswordOFF.requestWindowFeature(Window.FEATURE_NO_TITLE);
                rememberPasswordOFF.setContentView(R.layout.dialog_username_or_password);
                rememberPasswordOFF.setCancelable(false);
                final EditText editTextUsername = (EditText) rememberPasswordOFF.findViewById(R.id.editText_username);
                final EditText editTextUserpassword = (EditText) rememberPasswordOFF.findViewById(R.id.editText_userpassword);
                final CheckBox checkBoxRememberPassword = (CheckBox) rememberPasswordOFF.findViewById(R.id.checkBox_RememberPassword);
                String username = mServer.getUsername();
                // requestON is "1", so the box reflects the server's remember flag.
                boolean isRememberPassword = (mServer.getDoRememberPassword().equals(requestON)) ? true : false;
                DebugLog.log("isRememberPassword = " + isRememberPassword);
                editTextUsername.setText(username);
                checkBoxRememberPassword.setChecked(isRememberPassword);
                Button applyButton = (Button) rememberPasswordOFF.findViewById(R.id.btn_ok);
                Button cancelButton = (Button) rememberPasswordOFF.findViewById(R.id.btn_cancel);
                applyButton.setText(getResources().getString(R.string.login));
                applyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String username = "";
                        String userpassword = "";
                        boolean isrememberpassword = false;

                        // Empty fields are stored as "", and the entered password is also copied
                        // to mUserPassword so the next version check does not prompt again.
                        if (editTextUsername != null && editTextUsername.length() > 0)
                            username = editTextUsername.getText().toString();
                        if (editTextUserpassword != null && editTextUserpassword.length() > 0)
                            userpassword = editTextUserpassword.getText().toString();
                        if (checkBoxRememberPassword != null)
                            isrememberpassword = checkBoxRememberPassword.isChecked();
                        mServer.setUsername(username);
                        mServer.setPassword(userpassword);
                        mUserPassword = userpassword;
                        mServer.setRememberPassword(isrememberpassword ? requestON : requestOFF);
                        HelperUtil.hideSoftInput(EditServerActivity.this, editTextUsername.getWindowToken());
                        rememberPasswordOFF.cancel();
                        // Login restarts with the new credentials; cancel only closes the dialog
                        // and no login follows.
                        serverlogin();
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HelperUtil.hideSoftInput(EditServerActivity.this, editTextUsername.getWindowToken());
                        rememberPasswordOFF.cancel();
                    }
                });
                rememberPasswordOFF.show();
            }
        });
    }

    /**
     * Starts a login for mServer; clearing both connection lists first lets the attempt try every
     * address again.
     */
    private void serverlogin() {
        try {
            mStartTime = System.currentTimeMillis();
            mCancelLogin = false;
            mServer.CleanAlreadyConnectList();
            mServer.CleanConnectList();
            if (mNasLoginHangler != null) {
                mNasLoginHangler = null;
            }
            mNasLoginHangler = new NASLoginHandler.Builder(EditServerActivity.this)
                    .setAuthenticationAPI(new OceanKtvStationAPI(EditServerActivity.this, mServer))
                    .setLaunchBehavior(2)
                    .create();
            // Login_listener receives the outcome; exceptions while building or starting the
            // handler are logged and its progress dialog is turned off on the UI thread.
            mNasLoginHangler.NASLoginWithUDP(new Login_listener(), mServer, new IPInfoItem());
        } catch (Exception e) {
            DebugLog.log(e);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mNasLoginHangler != null) {
                        mNasLoginHangler.disableProgressDialog();
                    }
                }
            });
        }
    }

    /**
     * Routes login outcomes: error events undo a fresh insert and mark fields, save-anyway stores
     * and closes, anything else stores the session and continues in loginHandler.
     */
    class Login_listener implements LoginStatusListener {

        public void loginFinished(int event, Session session,
                                  CommandResultController commandResult) {

            // events 52-54 end the login with an error
            if (event == NASLoginHandler.LOGIN_CANCEL
                    || event == NASLoginHandler.LOGIN_GOTO_EDIT_UNKNOWN_ERROR
                    || event == NASLoginHandler.LOGIN_GOTO_EDIT_USERPASSWORD_ERROR) {
                // In the add flow onDone inserted a record before login, so the latest record id
                // is deleted and mServer's id reset; the next onDone then inserts again.
                if (mAddServer) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ServerController sc = new ServerController(EditServerActivity.this);
                            String serverID = sc.getLatestServerID();
                            if (serverID != null && !serverID.equals("")) {
                                // if the record being inserted before the
                                // login failure.
                                sc.deleteServer(serverID);
                                // and then we have to reset the serverID to
                                // "" for later updateServer function call.
                                mServer.setID("");
                            }
                        }
                    }).start();
                }
                if (mNasLoginHangler != null) {
                    mNasLoginHangler.cancel();
                    mNasLoginHangler.disableProgressDialog();
                }

                // Marks the attempt as ended so loginHandler skips its success handling.
                mCancelLogin = true;
                Message msg = new Message();
                if (event == NASLoginHandler.LOGIN_GOTO_EDIT_USERPASSWORD_ERROR) {
                    msg.what = EditServerActivity.ERROR_USERNAME_PASSWORD;
                } else if (event == NASLoginHandler.LOGIN_GOTO_EDIT_UNKNOWN_ERROR) {
                    msg.what = EditServerActivity.ERROR_UNKNOWN;
                } else {
                    // LOGIN_CANCEL sends ERROR_NONE, which hides every error mark.
                    msg.what = EditServerActivity.ERROR_NONE;
                }

                if (mServer != null) {
                    // The remember flag is taken from the session's server; this reads session, so
                    // these events are expected to arrive with a session.
                    mServer.setRememberPassword(session.getServer().getDoRememberPassword());
                }

                updateErrorIconHandler.sendMessage(msg);
            } else if (event == NASLoginHandler.LOGIN_SAVE_ANYWAY) {

                updateServerAndCloseActivity();
            } else {
                // Success path: keeps the session for loginHandler, stores a copy in
                // CommonResource for QPKGInstallCheck and saves the server as the login left it.
                mSession = session;
                CommonResource.setSessionInfo(new Session(session));
                ServerController sc = new ServerController(EditServerActivity.this);
                sc.updateServer(session.getServer().getID(), session.getServer());
                if (mCancelLogin != true)
                    loginHandler.sendEmptyMessage(0);
            }

        }

        public void notifyConnectionTypeChange(String connectType) {
        }

        public void sendInformation(String message) {
        }

    }

    /**
     * Listener that only hides the soft keyboard.
     */
    class TitlebarRightBtnOnClickListener implements View.OnClickListener {

        public void onClick(View v) {
            hideSoftInput();
        }

    }

    /**
     * Listener that hides the keyboard and leaves with RESULT_CANCELED.
     */
    class TitlebarLeftBtnOnClickListener implements View.OnClickListener {

        public void onClick(View v) {
            hideSoftInput();
            setResult(RESULT_CANCELED);
            finish();
        }

    }

    /**
     * Continues the login after the server info request: stores model names, checks the station
     * version, then asks for a password or runs the install check.
     */
    private class ServerInfoAsynctaskResultHandler implements ApiCallAsyncTaskDelegate {
        NASModel model = null;

        public ServerInfoAsynctaskResultHandler(NASModel model) {
            this.model = model;
        }

        @Override
        public void onApiCancelled() {

        }

        @Override
        public void apiCallResult(ApiResponseModel apiResponseModel) {

            // Only status 200 is parsed; any other status shows a retry toast and the flow stops.
            if (apiResponseModel.getStatusCode() == 200) {
                try {
                    JSONObject jsonObject = new JSONObject(apiResponseModel.getResponseData());
                    AppPreferences.getAppPreferences(EditServerActivity.this).putString(AppPreferences.MODEL_NAME, jsonObject.getString("model_name"));
                    AppPreferences.getAppPreferences(EditServerActivity.this).putString(AppPreferences.DISPLAY_MODEL_NAME, jsonObject.getString("display_model_name"));
                    // The JSON must contain model_name, display_model_name and build.version; a
                    // missing key throws JSONException, which is printed and ends the flow.
                    String stationVersion = jsonObject.getJSONObject("build").getString("version");
                    if (isValidVersion(stationVersion)) {

                        // A server that does not remember its password and has none entered gets
                        // the credential dialog first; otherwise the install check runs.
                        if (mServer.getDoRememberPassword().equals(requestOFF) && mUserPassword.isEmpty())
                            showDialogIsRemeberPasswordOFF();
                        else {
                            checkInstalledOrEnabled();
                        }

                    } else {
                        showLoginContinueDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(EditServerActivity.this, "Unable to login, Please try again!", Toast.LENGTH_SHORT).show();

            }

        }

        /**
         * Reports an out-of-date station; both callbacks are empty, so closing the dialog ends the
         * flow.
         */
        private void showLoginContinueDialog() {
            AlertMessage.showCondition(EditServerActivity.this, R.string.login_failed, R.string.console_version_out_of_date, new AlertMessage.ResultSubmit() {
                @Override
                public void onSubmit(String password) {

                }

                @Override
                public void onCancel() {

                }
            });
        }

        /**
         * Picks the required station version from the app version prefix; with appVersion
         * "2.0.0.6.75c71a" the "2.0.0" branch applies, so station "1.0.9" fails against "1.1.0"
         * and "1.1.0" or "2.0.0" passes.
         */
        private boolean isValidVersion(String stationVersion) {
            String appVersion = "2.0.0.6.75c71a";
            String localStationVersion = "1.0.5";
            if (appVersion != null) {
                if (appVersion.startsWith("1.1.0")) {
                    localStationVersion = "1.0.5";
                } else if (appVersion.startsWith("2.0.0")) {
                    localStationVersion = "1.1.0";
                } else if (appVersion.startsWith("2.1.0")) {
                    localStationVersion = "1.421.2";
                } else {
                    localStationVersion = "1.421.2";
                }
            }

            return isValidStationVersion(appVersion, localStationVersion, stationVersion);


        }
    }
}
