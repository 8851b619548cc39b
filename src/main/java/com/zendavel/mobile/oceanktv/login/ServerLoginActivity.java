/*
 * Lists the saved NAS servers and runs the login to the one the user picks, then hands off to a
 * package check. A row tap, an auto-login intent action, or a result code of 100 from the add or
 * edit screens sets mServer and calls serverlogin, which starts a UDP login through
 * NASLoginHandler. AuthLoginListener receives that outcome, stores the session and posts message 0
 * to loginHandler. loginHandler saves the login preferences, starts background server-list updates
 * and calls getNasInfo, whose ServerInfoAsynctaskResultHandler checks the NAS build version before
 * the package check or a credentials prompt. The shared mCancelLogin flag lets a cancel or edit
 * outcome stop this chain, and failures map the handler's error code to one of the managed
 * dialogs.
 */
package com.zendavel.mobile.oceanktv.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zendavel.common.connectivity.TutkTunnelWrapper;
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
import com.zendavel.common.qtshttpapi.musicstation.AuthLoginResultInfo;
import com.zendavel.common.qtshttpapi.util.NetworkCheck;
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
import com.zendavel.mobile.login.about.AboutActivity;
import com.zendavel.mobile.oceanktv.oceanktv.LandingActivity;
import com.zendavel.mobile.oceanktv.oceanktv.LoginUserSelection;
import com.zendavel.mobile.oceanktv.setting.SystemConfig;
import com.zendavel.mobile.oceanktv.utils.AlertMessage;
import com.zendavel.mobile.oceanktv.utils.AppPreferences;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerLoginActivity extends AbstractActionBarActivity {

    /**
     * Actions read in onCreate. With NAVIGATELOGIN the first saved server is logged in only when
     * useAutoLogin is set. LOGIN_IMMEDIATELY logs it in at once. Any other action,
     * NOT_LOGIN_IMMEDIATELY included, only shows the list.
     */
    public static final String ACTION_NAVIGATELOGIN = "navigatelogin";
    public static final String ACTION_NAVIGATELOGIN_LOGIN_IMMEDIATELY = "login_immediately";
    public static final String ACTION_NAVIGATELOGIN_NOT_LOGIN_IMMEDIATELY = "not_login_immediately";
    private static final String TAG = "ServerLoginActivity - ";
    private static boolean mActiveRunning = false;
    /**
     * Static switch set from outside this class; onCreate reads it only when the action is
     * ACTION_NAVIGATELOGIN.
     */
    public static boolean useAutoLogin = false;
    /**
     * Request codes for onActivityResult. In this class only SERVERSEARCH and ADDSERVERMANUALLY
     * are passed to startActivityForResult, and EDITSERVER has its own branch there.
     */
    public static final int REQUESTCODE_SYSTEMSETTING = 0;
    public static final int REQUESTCODE_EDITSERVER = 1;
    public static final int REQUESTCODE_SERVERSEARCH = 2;
    public static final int REQUESTCODE_ADDSERVERMANUALLY = 3;
    public static final int REQUESTCODE_LOCALFOLDER = 4;
    /**
     * Ids for the managed showDialog/onCreateDialog pair; for an id that onCreateDialog has no
     * case for, it returns null.
     */
    private static final int DIALOG_CONFIRM_EXIT = 0;
    private static final int DIALOG_SERVERLOGIN_PERMISSION_ERROR = 1;
    private static final int DIALOG_SERVERLOGIN_CONNECTION_FAIL = 2;
    private static final int DIALOG_FUNCTION_CONFIRM = 3;
    private static final int DIALOG_SERVERREMOVE_CONFIRM = 4;
    private static final int DIALOG_NETWORK_DISCONNECTED = 5;
    private static final int DIALOG_STATION_NOT_ENABLE = 6;
    private static final int DIALOG_STATION_ENABLE_SUCCESS = 7;
    private static final int DIALOG_STATION_ENABLE_FAILED = 8;
    private static final int DIALOG_WEB_NOT_ENABLE = 9;
    private static final int DIALOG_WEB_ENABLE_SUCCESS = 10;
    private static final int DIALOG_WEB_ENABLE_FAILED = 11;
    private static final int DIALOG_STATION_NOT_ENABLE_USER_IS_NOT_ADMIN = 12;
    private static final int DIALOG_WEB_NOT_ENABLE_USER_IS_NOT_ADMIN = 13;
    private static final int DIALOG_FIRMWARE_NOT_SUPPORTED = 14;
    private static final int PROGRESS_DIALOG_LOGIN_NAS = 1;
    private static final int PROGRESS_DIALOG_DISMISS = 2;
    private static final int PROGRESS_DIALOG_ENABLEING_STATION = 3;
    private static final int PROGRESS_DIALOG_ENABLEING_WEB_SERVER = 4;
    /**
     * Row positions in the long-press menu; they must stay in the same order as the items array
     * built for DIALOG_FUNCTION_CONFIRM (remove, edit, cancel), or a tap runs the wrong action.
     */
    public static final int ITEM_REMOVE = 0;
    public static final int ITEM_EDIT = 1;
    public static final int ITEM_CANCEL = 2;
    /**
     * Backing list for the adapter, refilled in place by getServerList; row positions from the
     * click handlers and the result-code-100 path index into it.
     */
    private ArrayList<Server> mArrayServerData = new ArrayList<>();
    private RelativeLayout mRelativeLayoutNasServerList;
    private ListView mListViewNasServer;
    /**
     * Server the current login runs against; AuthLoginListener replaces it with the session's
     * server once a login succeeds.
     */
    private Server mServer;
    /**
     * Target of the long-press menu and the remove confirmation, kept separate so a long press
     * does not change mServer.
     */
    private Server mServerLongClick;
    private OceanKtvStationAPI mOceanKtvStationAPI = null;
    private NASLoginHandler mNasLoginHandler = null;
    private Session mSession = null;
    private SharedPreferences mPreferences = null;
    /**
     * Kept in a field so the cancel branch of loginHandler can interrupt it.
     */
    private Thread mUpdateDomainListThread = null;
    private String mServerID = null;
    /**
     * Set true by AuthLoginListener on cancel or edit outcomes. It is cleared by serverlogin,
     * serverLoginWithTUTK and loginHandler's cancel branch, and read by loginHandler to decide
     * between finishing and stopping the login.
     */
    private boolean mCancelLogin = false;
    /**
     * Set by the exit dialog; onDestroy reads it to end the process.
     */
    private boolean mSystemExit = false;
    private boolean mUpdateLogout = false;
    /**
     * Start and end stamps of one login attempt, used only for the timing log and debug toast.
     */
    private long mStartTime = 0;
    private long mEndTime = 0;
    /**
     * Forwarded to server search, the landing screen and the package check.
     */
    boolean isFromNotification = false;

    public boolean getCancelLoginStatus() {
        return mCancelLogin;
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing instance forward and clears the activities above
     * it, instead of stacking a second login screen.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ServerLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static boolean activityIsRunning() {
        return mActiveRunning;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the unformatted URL template. loginHandler later overwrites this static with a
        // port-filled value, so each new instance starts again from BASE_API_URL.
        AbstractApiModel.SERVER_BASE_API_URL = AbstractApiModel.BASE_API_URL;
        DebugLog.log(TAG + "onCreate()");
        setContentView(R.layout.activity_server_login);
        if (getIntent() != null) {
            // Only read here; the value is passed on to the next screens unchanged.
            isFromNotification = getIntent().getBooleanExtra("from_notification", false);
        }
        setDisplayHomeAsUpEnabled(true);
        setToolbarTitle(getString(R.string.app_name));
        mActiveRunning = false;
        findViewById(R.id.add_server).setOnClickListener(new ServerLoginActivity.BtnAddServerListener());
        mRelativeLayoutNasServerList = (RelativeLayout) findViewById(R.id.include_nasServerList);
        // Hidden until updateView has loaded and bound the saved servers; updateView makes it
        // visible again.
        mRelativeLayoutNasServerList.setVisibility(View.GONE);
        mListViewNasServer = (ListView) findViewById(R.id.listView_mainmenu_commonlist);
        updateView();

        boolean continueProcess = true;
        if (getIntent() != null && getIntent().getAction() != null) {
            getIntent().getAction().equals(ACTION_NAVIGATELOGIN);
        }

        try {
            // Auto-login needs an intent action and at least one saved server, and it always
            // targets index 0 of the freshly loaded list.
            if (continueProcess && getIntent().getAction() != null && mArrayServerData.size() > 0) {
                mServer = mArrayServerData.get(0);
                if (getIntent().getAction().equals(ACTION_NAVIGATELOGIN)) {
                    if (useAutoLogin) {
                        // A remembered password is stored as the string "1". Without it the
                        // credentials dialog is shown, and its login button starts serverlogin
                        // itself.
                        if (mServer.getDoRememberPassword().equals("1")) {
                            serverlogin();
                        } else {
                            showDialogIsRemeberPasswordOFF();
                        }
                    }
                } else if (getIntent().getAction().equals(ACTION_NAVIGATELOGIN_LOGIN_IMMEDIATELY)) {
                    serverlogin();
                }
            }
        } catch (NullPointerException e) {
            // A null anywhere in the intent or server fields ends the auto-login attempt here and
            // leaves the server list on screen.
            DebugLog.logE("Null point exception");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent();
        switch (item.getItemId()) {
            // Up navigation returns to the user-selection screen with clear-top and finishes this
            // one, instead of relying on the parent declared in the manifest.
            case android.R.id.home:
                Intent i = new Intent(ServerLoginActivity.this, LoginUserSelection.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                this.finish();
                return true;
            // Passes whichever server was last selected or logged in; before any selection mServer
            // is still unset.
            case R.id.action_inforamtion:
                intent.putExtra("server", mServer);
                intent.setClass(this, AboutActivity.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.server_login_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        mActiveRunning = false;
        DebugLog.log(TAG + "onDestroy()");
        super.onDestroy();
        // The TUTK tunnel singleton is released whenever this screen is destroyed, and the station
        // API is reset so no state from the last login outlives the activity.
        TutkTunnelWrapper.releaseSingletonObject();
        if (mOceanKtvStationAPI != null) {
            mOceanKtvStationAPI.reset();
            mOceanKtvStationAPI = null;
        }
        // Set only by the exit confirmation; the process is killed after the debug log is closed
        // so pending log output is written first.
        if (mSystemExit) {
            DebugLog.close();
            System.exit(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intentInfo = getIntent();
        // The action is cleared before acting on it, so a later onResume on the same intent does
        // not repeat the tunnel login or the logout.
        if (intentInfo != null && intentInfo.getAction() != null && intentInfo.getAction().equals("connectTutk")) {
            getIntent().setAction("");
            serverLoginWithTUTK();
        } else if (intentInfo != null && intentInfo.getAction() != null && intentInfo.getAction().equals("logout")) {
            getIntent().setAction("");
            // Logout uses the session saved by AuthLoginListener, drops it from the session
            // manager, strips the server through cleanSever and saves that back, so the stored
            // entry reflects the logged-out state.
            mSession = CommonResource.getSessionInfo();
            mServerID = CommonResource.getSessionInfo().getServer().getID();
            mServer = CommonResource.getSessionInfo().getServer();
            if (mSession != null) {
                SessionManager.getSingletonObject().removeSession(mSession);
            }
            mServer = QNAPCommonResource.cleanSever(mServer);
            ServerController serverController = new ServerController(this);
            serverController.updateServer(mServer.getID(), mServer);
            mUpdateLogout = true;
            updateView();
        }
    }

    private void editServerInfo(Server serverInfo) {
        Intent intent = EditServerActivity.createIntent(this, serverInfo, false, 0);
        intent.setAction("action_edit_server");
        startActivity(intent);
    }

    private boolean listItemClickProcess(int position) {
        // The position comes from the adapter's arg1 and indexes the same list the adapter was
        // built from.
        mServer = mArrayServerData.get(position);
        serverlogin();
        return true;
    }

    /**
     * Second stage of a successful login: queries server info at the address the login actually
     * reached (getLastConnectAddr); ServerInfoAsynctaskResultHandler decides what follows.
     */
    private void getNasInfo() {
        NASModel model = new NASModel();
        model.setNasIp(mServer.getLastConnectAddr());
        model.setNasName(null);
        AbstractApiModel loginModel = ApiModelForRequest.getInstance().getServerInfoApiCallModel(mServer.getLastConnectAddr());
        new ApiCallAsyncTask(new ServerInfoAsynctaskResultHandler(model), loginModel, this, null, null, 0, false).execute();
    }

    /**
     * Starts a UDP login for mServer. The result arrives later through AuthLoginListener and then
     * loginHandler, so this method returns before the login is done.
     */
    private void serverlogin() {
        DebugLog.log(TAG + "serverlogin()");
        try {
            // Without a network only a toast is shown and no login state changes.
            if (!NetworkCheck.networkIsAvailable(this)) {
                Toast.makeText(this, R.string.no_network, Toast.LENGTH_LONG).show();
            } else {
                mStartTime = System.currentTimeMillis();
                // Drops a finish message left over from an earlier attempt, so a stale result
                // cannot be handled after this new attempt starts.
                loginHandler.removeMessages(0);
                mCancelLogin = false;
                mOceanKtvStationAPI = new OceanKtvStationAPI(this, mServer);
                mServerID = mServer.getID();
                // Clears the server's address lists so the UDP search starts fresh instead of
                // reusing addresses from a previous attempt.
                mServer.CleanAlreadyConnectList();
                mServer.CleanConnectList();
                if (mNasLoginHandler != null) {
                    mNasLoginHandler = null;
                }
                mNasLoginHandler = new NASLoginHandler.Builder(ServerLoginActivity.this)
                        .setAuthenticationAPI(mOceanKtvStationAPI).create();
                // The fresh IPInfoItem and the final true are handed to the login handler as they
                // are; outcomes come back through a new AuthLoginListener.
                mNasLoginHandler.NASLoginWithUDP(new AuthLoginListener(), mServer, new IPInfoItem(), true);
            }
        } catch (Exception e) {
            // Any exception while setting up the login closes the progress dialog and offers the
            // connection-failed dialog with a retry.
            DebugLog.log(e);
            ServerLoginActivity.this.runOnUiThread(new Runnable() {
                @SuppressWarnings("deprecation")
                public void run() {
                    mNasLoginHandler.disableProgressDialog();
                    showDialog(DIALOG_SERVERLOGIN_CONNECTION_FAIL);
                }
            });
        }
    }

    private void navigateWatcherActivity() {
        finish();
    }

    /**
     * Uses the server from the session stored in CommonResource rather than mServer, which holds
     * the same server after a successful login.
     */
    private void checkInstalledOrEnabled() {
        new QPKGInstallCheck(this, CommonResource.getSessionInfo().getServer(), isFromNotification).checkQPKG();
    }

    /**
     * Opens the landing screen with the session's server, with clear-top so older screens above it
     * are dropped, and finishes this screen. The success toast is left out when debug toasts are
     * enabled, since the debug timing toast is shown then.
     */
    public void navigateToMainActivity() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, LandingActivity.class);
        intent.setAction("action_next_activity");
        intent.putExtra("last_activity", "nas_login_activity");
        intent.putExtra("server", mSession.getServer());
        intent.putExtra("from_notification", isFromNotification);
        startActivity(intent);
        if (!DebugToast.getEnable()) {
            Toast.makeText(ServerLoginActivity.this, getString(R.string.loginOK), Toast.LENGTH_SHORT).show();
        }
        ServerLoginActivity.this.finish();
    }

    /**
     * Reloads the saved servers, rebinds a new adapter and shows the list; the click, result and
     * logout paths call it after the stored servers change.
     */
    public void updateView() {
        getServerList();
        updateServerListView();
        mRelativeLayoutNasServerList.setVisibility(View.VISIBLE);
    }

    private boolean listItemLongClickProcess(int position) {
        mServerLongClick = mArrayServerData.get(position);
        // Managed dialogs are cached by id after their first creation; removing it first forces
        // onCreateDialog to run again, so the title shows the server just long-pressed.
        removeDialog(DIALOG_FUNCTION_CONFIRM);
        showDialog(DIALOG_FUNCTION_CONFIRM);
        return true;
    }

    /**
     * Built once per id by the managed-dialog mechanism. The retry buttons call serverlogin with
     * the current mServer, so a retry repeats the same server.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_CONFIRM_EXIT:
                AlertDialog.Builder exitConfirmbuilder = new AlertDialog.Builder(ServerLoginActivity.this);
                exitConfirmbuilder.setMessage(R.string.str_confirm_to_exit).setCancelable(false)
                        .setPositiveButton(R.string.str_exit, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Notifications are cleared and the server list saved before
                                // finish(). mSystemExit is set after finish() but still before
                                // onDestroy, because destruction runs later on this same main
                                // thread.
                                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                notificationManager.cancelAll();
                                updateServerListBeforeExit();
                                TutkTunnelWrapper.releaseSingletonObject();
                                finish();
                                mSystemExit = true;
                            }
                        })
                        .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                dialog = exitConfirmbuilder.create();
                break;
            case DIALOG_SERVERLOGIN_PERMISSION_ERROR:
                AlertDialog.Builder permissionErrorbuilder = new AlertDialog.Builder(ServerLoginActivity.this);
                permissionErrorbuilder.setMessage(R.string.str_permission_error).setCancelable(false)
                        .setPositiveButton(R.string.str_retry, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                serverlogin();
                            }
                        })
                        .setNegativeButton(R.string.str_exit, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                dialog = permissionErrorbuilder.create();
                break;
            case DIALOG_SERVERLOGIN_CONNECTION_FAIL:
                AlertDialog.Builder connectionFailbuilder = new AlertDialog.Builder(ServerLoginActivity.this);
                connectionFailbuilder.setMessage(R.string.str_connection_fail).setCancelable(false)
                        .setPositiveButton(R.string.str_retry, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                serverlogin();
                            }
                        })
                        .setNegativeButton(R.string.str_exit, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                dialog = connectionFailbuilder.create();
                break;
            case DIALOG_FUNCTION_CONFIRM:
                // Order gives positions 0, 1 and 2, which the click switch below reads as
                // ITEM_REMOVE, ITEM_EDIT and ITEM_CANCEL.
                CharSequence[] items = {getResources().getString(R.string.str_remove), getResources().getString(R.string.str_edit), getResources().getString(R.string.str_cancel)};

                AlertDialog.Builder functionbuilder = new AlertDialog.Builder(ServerLoginActivity.this);

                functionbuilder.setTitle(mServerLongClick.getName());
                functionbuilder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case ITEM_CANCEL:
                                removeDialog(DIALOG_FUNCTION_CONFIRM);
                                dialog.cancel();
                                break;
                            case ITEM_REMOVE:
                                removeDialog(DIALOG_FUNCTION_CONFIRM);
                                showDialog(DIALOG_SERVERREMOVE_CONFIRM);
                                break;
                            case ITEM_EDIT:
                                removeDialog(DIALOG_FUNCTION_CONFIRM);
                                editServerInfo(mServerLongClick);
                                break;
                            default:
                                break;
                        }
                    }
                });

                dialog = functionbuilder.create();
                break;
            case DIALOG_SERVERREMOVE_CONFIRM:
                AlertDialog.Builder removeConfirmbuilder = new AlertDialog.Builder(ServerLoginActivity.this);
                removeConfirmbuilder.setTitle(mServerLongClick.getName()).setMessage(R.string.str_remove_server).setCancelable(false)
                        .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Deletes mServerLongClick, not mServer, so removing a row does
                                // not touch a login in progress.
                                removeServer();

                            }
                        })
                        .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                dialog = removeConfirmbuilder.create();
                break;
            case DIALOG_NETWORK_DISCONNECTED:
                AlertDialog.Builder networkDisconnectedBuilder = new AlertDialog.Builder(ServerLoginActivity.this);
                networkDisconnectedBuilder.setMessage(R.string.str_noNetwork).setCancelable(false)
                        .setPositiveButton(R.string.str_retry, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                serverlogin();
                            }
                        })
                        .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                dialog = networkDisconnectedBuilder.create();
                break;
            case DIALOG_FIRMWARE_NOT_SUPPORTED:
                // The version string is inserted into the localized message's format placeholder.
                String msg = String.format(
                        getResources().getString(R.string.str_only_support_nas_firmware_version_and_above), "3.8.1");
                AlertDialog.Builder firmwareNotSupportedBuilder = new AlertDialog.Builder(ServerLoginActivity.this);
                firmwareNotSupportedBuilder.setMessage(msg).setCancelable(false)
                        .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                dialog = firmwareNotSupportedBuilder.create();
                break;
        }

        return dialog;
    }

    /**
     * Deletes the stored entry by id, then reloads, so the list always mirrors storage rather than
     * being edited in memory.
     */
    public void removeServer() {
        ServerController serverController = new ServerController(this);
        serverController.deleteServer(mServerLongClick.getID());
        updateView();
    }

    //listener for adding a server
    class BtnAddServerListener implements View.OnClickListener {
        /**
         * Opens server search for a result, so choosing manual entry there or adding a server
         * comes back through onActivityResult.
         */
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(ServerLoginActivity.this, ServerSearchActivity.class);
            intent.putExtra("from_notification", isFromNotification);
            intent.setAction("action_server_search");
            startActivityForResult(intent, REQUESTCODE_SERVERSEARCH);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 100 from the edit, search or add screens means "log in now": the list is
        // reloaded and index 0 is logged in, so the list must not be empty. RESULT_OK only
        // refreshes, and RESULT_CANCELED does nothing.
        if (requestCode == REQUESTCODE_EDITSERVER) {
            if (resultCode == Activity.RESULT_OK) {
                updateView();
            } else if (resultCode == 100) {
                updateView();
                mServer = mArrayServerData.get(0);
                serverlogin();
            }
        } else if (requestCode == REQUESTCODE_SERVERSEARCH || requestCode == REQUESTCODE_ADDSERVERMANUALLY) {
            // Server search asked for manual entry, so the editor opens in add mode (null server,
            // true) under ADDSERVERMANUALLY and its result returns here too.
            if (requestCode == REQUESTCODE_SERVERSEARCH && resultCode == ServerSearchActivity.RESULT_JUMP_TO_ADDMANUALLY) {
                jumptoServerSetting();
            } else {
                if (resultCode == Activity.RESULT_CANCELED) {
                } else if (resultCode == 100) {
                    updateView();
                    mServer = mArrayServerData.get(0);
                    serverlogin();
                } else if (resultCode == Activity.RESULT_OK) {
                    updateView();
                }
            }
        }
    }

    private void jumptoServerSetting() {
        Intent intent = EditServerActivity.createIntent(this, null, true, 0);
        intent.setAction("action_edit_server");
        startActivityForResult(intent, REQUESTCODE_ADDSERVERMANUALLY);
    }

    /**
     * Clears before loading, so a null or empty result from ServerController leaves an empty list
     * rather than stale rows.
     */
    private void getServerList() {
        if (mArrayServerData != null) {
            mArrayServerData.clear();
            ServerController serverController = new ServerController(this);
            ArrayList<Server> serverList = serverController.getServerList();
            if (serverList != null && serverList.size() > 0) {
                mArrayServerData.addAll(serverList);
            }
        }
    }


    /**
     * A new adapter is built on each call and given the three handlers; the adapter reports row
     * positions to them in Message.arg1.
     */
    private void updateServerListView() {
        if (mListViewNasServer == null) {
            mListViewNasServer = (ListView) findViewById(R.id.listView_mainmenu_commonlist);
        }
        if (mArrayServerData != null) {
            ServerListAdapter serverListAdapter = new ServerListAdapter(this, mArrayServerData);
            serverListAdapter.setServerMoreEditNotifyHandler(serverMoreEditHandler);
            serverListAdapter.setClickItemNotifyHandler(clickServerItemHandler);
            serverListAdapter.setLongClickItemNotifyHandler(longClickServerItemHandler);
            mListViewNasServer.setAdapter(serverListAdapter);
            mListViewNasServer.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            mListViewNasServer.setFastScrollEnabled(false);
        }
    }

    /**
     * Called from the exit dialog so the stored server list is written before the process ends.
     */
    public void updateServerListBeforeExit() {
        ServerController serverController = new ServerController(this);
        serverController.updateServerList();
    }

    /**
     * Opens the server editor for the session's server, passing msg.what (an EditServerActivity
     * error code set by AuthLoginListener) as the editor's last argument. Posting through this
     * handler moves the launch onto the main thread, where the handler was created along with the
     * activity.
     */
    private Handler gotoEditNasHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent = EditServerActivity.createIntent(ServerLoginActivity.this, mSession.getServer(), false, msg.what);
            intent.setAction("action_edit_server");
            startActivity(intent);
        }
    };

    private Handler serverMoreEditHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int position = msg.arg1;
            DebugLog.log(TAG + "position: " + position);
            // Guards against a position from a list that has since been reloaded with fewer rows;
            // the server is taken from the ListView's adapter rather than mArrayServerData.
            if (position < mListViewNasServer.getCount()) {
                Server server = (Server) mListViewNasServer.getItemAtPosition(position);
                if (server != null) {
                    editServerInfo(server);
                }
            }
        }
    };

    /**
     * Row taps arrive as messages from the adapter; arg1 is the row position.
     */
    private Handler clickServerItemHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int position = msg.arg1;
            listItemClickProcess(position);
        }
    };

    private Handler longClickServerItemHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int position = msg.arg1;
            DebugLog.log(TAG + "position: " + position);
            listItemLongClickProcess(position);
        }
    };

    /**
     * Runs on the main thread once AuthLoginListener posts message 0. It finishes a successful
     * login, maps a failed one to a dialog, or tears down a cancelled one, depending on
     * mCancelLogin and the handler's error code.
     */
    public Handler loginHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The progress dialog is closed on every path, including the cancel branch.
            mNasLoginHandler.disableProgressDialog();

            if (!mCancelLogin) {

                // An error code of 0 means the login succeeded; any other code takes the failure
                // branch below.
                if (mNasLoginHandler.getErrorCode() == 0) {
                    if (mSession != null) {
                        String strVersion = mSession.getNASAppVersion();
                        mServer.setMusicStationAppVersion(strVersion);
                        // Rebuilds the station API with the NAS app version and the
                        // AuthLoginResultInfo stored in the session extras, so later calls use the
                        // new authentication.
                        mOceanKtvStationAPI = new OceanKtvStationAPI(ServerLoginActivity.this, mServer);
                        mOceanKtvStationAPI.updateAuthLoginResultInfo((AuthLoginResultInfo) mSession.getExtraInfo("AuthLoginResultInfo"));
                    }
                    // Server-list and same-NAS work runs off the main thread, in parallel with
                    // getNasInfo below; the thread is kept so a cancel can interrupt it.
                    mUpdateDomainListThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ServerController serverController = new ServerController(ServerLoginActivity.this);
                            DomainIPList domainList = CommonResource.getDomainList(ServerLoginActivity.this);
                            String[] domainListArray = domainList.getDomainIPList();

                            String title = "";
                            String errorMessage = "";
                            // The same-NAS check is skipped once the server has already been
                            // confirmed; an empty errorMessage then means no check ran and nothing
                            // failed.
                            if (!mSession.getServer().isSameNasConfirmSuccess()) {
                                errorMessage = QNAPCommonResource.checkIsSameNAS(ServerLoginActivity.this, mServer, domainListArray);
                            }
                            // if string error message is empty (not error occurred in checkIsSameNAS function), then just update server list directly
                            if (errorMessage.isEmpty()) {
                                // The list update runs on its own thread, and the login server
                                // info is written right after starting it without waiting for it.
                                new Thread(new CommonResource.updateServerList(ServerLoginActivity.this, mServer, mServer, mSession, mServer.getID(), domainList)).start();
                                LoginServerInfo.writeLoginServerInfo(ServerLoginActivity.this, mServer);
                            } else {
                                title = ServerLoginActivity.this.getResources().getString(R.string.warning);
                                // A non-empty error from checkIsSameNAS shows the login-process
                                // confirmation dialog with a warning title instead of updating the
                                // list here.
                                CommonResource.showLoginProcessConfirmDialog(ServerLoginActivity.this, title, errorMessage, mServer, mServer, mSession, mServer.getID(), domainList, 1);
                            }

                        }
                    });
                    mUpdateDomainListThread.start();

                    mEndTime = System.currentTimeMillis();
                    DebugLog.log(TAG + "[Analysis] Login time: " + (mEndTime - mStartTime) + "ms");
                    DebugToast.show(ServerLoginActivity.this, "Login time: " + (mEndTime - mStartTime) + "ms", Toast.LENGTH_LONG);
                    // Checked again because AuthLoginListener may have set the flag while this
                    // message was waiting in the queue.
                    if (!mCancelLogin) {
                        AppPreferences.getAppPreferences(ServerLoginActivity.this).putBoolean("isLogin", true);
                        AppPreferences.getAppPreferences(ServerLoginActivity.this).putString(AppPreferences.IP, mServer.getLastConnectAddr());
                        // Fills the shared URL template with the session port. The literal "%s" is
                        // passed as the first format argument, so that first placeholder is
                        // written back as "%s" and stays open for a later format.
                        AbstractApiModel.SERVER_BASE_API_URL = String.format(AbstractApiModel.SERVER_BASE_API_URL, "%s", mSession.getPortInt());
                        getNasInfo();
                    } else {
                        if (!DebugToast.getEnable()) {
                            Toast.makeText(ServerLoginActivity.this, getString(R.string.cancel_login), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // A failed login's session is dropped so it cannot be reused on the next
                    // attempt.
                    if (mSession != null) {
                        SessionManager.getSingletonObject().removeSession(mSession);
                    }

                    mEndTime = System.currentTimeMillis();
                    DebugLog.log(TAG + "[Analysis] Login failed time: " + (mEndTime - mStartTime) + "ms");
                    DebugToast.show(ServerLoginActivity.this, "Login time failed: " + (mEndTime - mStartTime) + "ms", Toast.LENGTH_LONG);
                    // Error codes 1, 2, 11 and 22 each have their own dialog; any other code falls
                    // back to the connection-failed dialog.
                    switch (mNasLoginHandler.getErrorCode()) {
                        case 1:
                            showDialog(DIALOG_NETWORK_DISCONNECTED);
                            break;
                        case 2:
                            showDialog(DIALOG_SERVERLOGIN_CONNECTION_FAIL);
                            break;
                        case 11:
                            showDialog(DIALOG_FIRMWARE_NOT_SUPPORTED);
                            break;
                        case 22:
                            showDialog(DIALOG_SERVERLOGIN_PERMISSION_ERROR);
                            break;
                        default:
                            showDialog(DIALOG_SERVERLOGIN_CONNECTION_FAIL);
                            break;
                    }
                }
            } else {
                // Cancel branch: the flag is reset so the next attempt starts clean, the login
                // handler is cancelled and the background list thread is interrupted.
                DebugLog.log(TAG + "stopLogin");
                mCancelLogin = false;
                if (mNasLoginHandler != null)
                    mNasLoginHandler.cancel();
                if (mUpdateDomainListThread != null) {
                    mUpdateDomainListThread.interrupt();
                }
            }
        }
    };

    /**
     * Receives the NAS login outcome. Success statuses store the session and wake loginHandler.
     * Cancel and the two go-to-edit statuses stop the login, and the edit statuses also open the
     * server editor.
     */
    class AuthLoginListener implements LoginStatusListener {
        public void loginFinished(int status, Session newSession, CommandResultController ctx) {
            // Any status other than cancel or the two go-to-edit statuses counts as a finished
            // login, even if the error code checked later in loginHandler is non-zero.
            if (status != NASLoginHandler.LOGIN_CANCEL && status != NASLoginHandler.LOGIN_GOTO_EDIT_UNKNOWN_ERROR && status != NASLoginHandler.LOGIN_GOTO_EDIT_USERPASSWORD_ERROR) {
                ServerLoginActivity.this.mSession = newSession;
                mServerID = newSession.getServer().getID();
                mServer = newSession.getServer();
                // keep a copy of the session, used again on resume
                CommonResource.setSessionInfo(new Session(newSession));
                // The server returned by the session is saved under its own id, so addresses found
                // during this login are stored.
                ServerController serverController = new ServerController(ServerLoginActivity.this);
                serverController.updateServer(newSession.getServer().getID(), newSession.getServer());
                // No message is posted once the login was cancelled, so loginHandler's success
                // path does not run.
                if (!mCancelLogin) {
                    loginHandler.sendEmptyMessage(0);
                }
            } else {
                // The login handler is cancelled and its progress dialog closed before
                // mCancelLogin is set, and the flag then blocks any later success path.
                if (mNasLoginHandler != null) {
                    mNasLoginHandler.cancel();
                    mNasLoginHandler.disableProgressDialog();
                }
                mCancelLogin = true;
                // Only the two edit statuses carry a session to keep; a plain cancel just stops.
                // The chosen EditServerActivity error code travels in Message.what to
                // gotoEditNasHandler.
                if (status == NASLoginHandler.LOGIN_GOTO_EDIT_UNKNOWN_ERROR || status == NASLoginHandler.LOGIN_GOTO_EDIT_USERPASSWORD_ERROR) {
                    ServerLoginActivity.this.mSession = newSession;
                    mServerID = newSession.getServer().getID();
                    Message m = new Message();
                    if (status == NASLoginHandler.LOGIN_GOTO_EDIT_UNKNOWN_ERROR) {
                        m.what = EditServerActivity.ERROR_UNKNOWN;
                    } else {
                        m.what = EditServerActivity.ERROR_USERNAME_PASSWORD;
                    }
                    gotoEditNasHandler.sendMessage(m);
                }
            }
        }

        @Override
        public void sendInformation(String information) {

        }

        @Override
        public void notifyConnectionTypeChange(String connectionType) {

        }
    }

    /**
     * Checks kernal against the parts of Platform; appVersion only picks the rule. With a 2.1.0
     * appVersion, kernal is rejected only if it is older than both Platform and 1.430.2; with any
     * other appVersion, it is rejected when older than Platform. Example: Platform "1.1.0", kernal
     * "1.0.9", appVersion "2.0.0.6.75c71a" takes the else branch, 1.0.9 is older, so the result is
     * false.
     */
    private boolean isValidStationVersion(String appVersion, String Platform, String kernal) {
        boolean IsValid = false;
        String[] AndroidVerion;
        String[] KernalVersion;
        AndroidVerion = Platform.split("\\.");
        KernalVersion = kernal.split("\\.");
        if (appVersion.startsWith("2.1.0")) {
            String[] MusicBuitIn = "1.430.2".split("\\.");
            if (isOlderVersion(KernalVersion, AndroidVerion) && isOlderVersion(KernalVersion, MusicBuitIn)) {
                IsValid = false;
            } else {
                IsValid = true;
            }
        } else {
            if (isOlderVersion(KernalVersion, AndroidVerion))
                IsValid = false;
            else {
                IsValid = true;
            }
        }
        return IsValid;
    }

    // true when version is lower than required, comparing major, minor and patch in that order
    private static boolean isOlderVersion(String[] version, String[] required) {
        // Both arrays need at least three numeric parts, or parseInt or the array index throws.
        // Parts are compared as numbers: version 1.10.0 against required 1.9.0 stops at index 1
        // with 10 > 9 and returns false. Equal versions reach the end and return false.
        for (int i = 0; i < 3; i++) {
            int current = Integer.parseInt(version[i]);
            int minimum = Integer.parseInt(required[i]);
            if (current != minimum) {
                return current < minimum;
            }
        }
        return false;
    }

    /**
     * Result of the server-info call made after a successful login: it stores the model names,
     * checks the build version and chooses the next step.
     */
    private class ServerInfoAsynctaskResultHandler implements ApiCallAsyncTaskDelegate {

        NASModel model = null;

        public ServerInfoAsynctaskResultHandler(NASModel model) {
            this.model = model;
        }

        @Override
        public void apiCallResult(ApiResponseModel apiResponseModel) {
            // Any status other than 200 only shows a toast, so the login stops here while isLogin
            // and IP stay saved in preferences.
            if (apiResponseModel.getStatusCode() != 200) {
                Toast.makeText(ServerLoginActivity.this, "Unable to login, Please try again!", Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(apiResponseModel.getResponseData());
                // getString throws JSONException when a key is missing, so a reply without these
                // keys ends in the catch below and nothing after it runs.
                AppPreferences.getAppPreferences(ServerLoginActivity.this).putString(AppPreferences.MODEL_NAME, jsonObject.getString("model_name"));
                AppPreferences.getAppPreferences(ServerLoginActivity.this).putString(AppPreferences.DISPLAY_MODEL_NAME, jsonObject.getString("display_model_name"));
                JSONObject jsonObject1 = jsonObject.getJSONObject("build");
                // The version comes from the "build" object of the reply and is checked against
                // the minimum chosen in isValidVersion.
                boolean consoleUpToDate = isValidVersion(jsonObject1.getString("version"));

                if (consoleUpToDate) {
                    // With a remembered or just typed password, the flow goes straight on to the
                    // package check. Otherwise the user is asked for credentials first, and that
                    // path starts a fresh serverlogin().
                    if (mServer.getDoRememberPassword().equals("1") || !TextUtils.isEmpty(mServer.getPassword())) {
                        checkInstalledOrEnabled();
                    } else {
                        showDialogIsRemeberPasswordOFF();
                    }
                } else {
                    // An out-of-date build only shows an informational dialog; both of its
                    // callbacks are empty, so the login flow ends there.
                    showLoginContinueDialog();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        private void showLoginContinueDialog() {
            AlertMessage.showCondition(ServerLoginActivity.this, R.string.login_failed, R.string.console_version_out_of_date, new AlertMessage.ResultSubmit() {
                @Override
                public void onSubmit(String key) {
                }

                @Override
                public void onCancel() {
                }
            });
        }

        @Override
        public void onApiCancelled() {

        }

        /**
         * Builds the minimum version for sVersion. With the constant here, the "2.0.0" branch sets
         * kernal to "1.1.0", and isValidStationVersion then receives ("2.0.0.6.75c71a", "1.1.0",
         * sVersion), so sVersion is compared against 1.1.0. Example: "1.1.0" or "1.2.0" returns
         * true and "1.0.5" returns false.
         */
        private boolean isValidVersion(String sVersion) {
            boolean IsValid = false;
            String AndroidVerion = "2.0.0.6.75c71a";
            String kernal = "1.0.5";
            if (AndroidVerion != null && !AndroidVerion.isEmpty()) {
                if (AndroidVerion.startsWith("1.1.0")) {
                    kernal = "1.0.5";
                } else if (AndroidVerion.startsWith("2.0.0")) {
                    kernal = "1.1.0";
                } else if (AndroidVerion.startsWith("2.1.0")) {
                    kernal = "1.421.2";
                } else {
                    kernal = "1.421.2";
                }
                IsValid = isValidStationVersion(AndroidVerion, kernal, sVersion);
            }
            return IsValid;
        }
    }

    /**
     * Asks for credentials when no password is available. It is posted to the UI thread because
     * callers include the asynchronous server-info result, and runOnUiThread runs it at once when
     * the caller is already on that thread.
     */
    private void showDialogIsRemeberPasswordOFF() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog rememberPasswordOFF = new Dialog(ServerLoginActivity.this);
                rememberPasswordOFF.requestWindowFeature(Window.FEATURE_NO_TITLE);
                rememberPasswordOFF.setContentView(R.layout.dialog_username_or_password);
                rememberPasswordOFF.setCancelable(false);

                final EditText editTextUsername = (EditText) rememberPasswordOFF.findViewById(R.id.editText_username);
                final EditText editTextUserpassword = (EditText) rememberPasswordOFF.findViewById(R.id.editText_userpassword);
                final CheckBox checkBoxRememberPassword = (CheckBox) rememberPasswordOFF.findViewById(R.id.checkBox_RememberPassword);

                // Only the username and remember flag are prefilled; the password field always
                // starts empty.
                String userName = mServer.getUsername();
                boolean isRememberPassword = mServer.getDoRememberPassword().equals("1");
                DebugLog.log(TAG + "isRememberPassword = " + isRememberPassword);
                editTextUsername.setText(userName);
                checkBoxRememberPassword.setChecked(isRememberPassword);

                Button applyButton = (Button) rememberPasswordOFF.findViewById(R.id.btn_ok);
                Button cancelButton = (Button) rememberPasswordOFF.findViewById(R.id.btn_cancel);

                applyButton.setText(getResources().getString(R.string.login));
                applyButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        //get value from edittext
                        String username = "";
                        String userpassword = "";
                        boolean isrememberpassword = false;

                        // Empty fields produce empty strings, not nulls, so mServer always gets
                        // non-null values.
                        if (editTextUsername != null && editTextUsername.length() > 0) {
                            username = editTextUsername.getText().toString();
                        }

                        if (editTextUserpassword != null && editTextUserpassword.length() > 0) {
                            userpassword = editTextUserpassword.getText().toString();
                        }

                        if (checkBoxRememberPassword != null) {
                            isrememberpassword = checkBoxRememberPassword.isChecked();
                        }

                        // The values are written only to the in-memory mServer; this method stores
                        // nothing itself before starting the new login.
                        mServer.setUsername(username);
                        mServer.setPassword(userpassword);
                        mServer.setRememberPassword(isrememberpassword == true ? "1" : "0");

                        HelperUtil.hideSoftInput(ServerLoginActivity.this, editTextUsername.getWindowToken());
                        rememberPasswordOFF.cancel();

                        // The dialog is closed first and the login restarts from the beginning
                        // with the entered credentials.
                        serverlogin();
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        HelperUtil.hideSoftInput(ServerLoginActivity.this, editTextUsername.getWindowToken());
                        rememberPasswordOFF.cancel();
                    }
                });

                rememberPasswordOFF.show();
            }
        });
    }

    /**
     * Logs in again over a TUTK tunnel for the server of the stored session instead of the list
     * selection. It uses the same AuthLoginListener and loginHandler chain as serverlogin, but
     * without the network check or timing start.
     */
    private void serverLoginWithTUTK() {
        try {
            // As in serverlogin, a pending finish message and an old cancel flag are cleared first
            // so they cannot affect this attempt.
            loginHandler.removeMessages(0);
            mCancelLogin = false;

            // The stored session is taken from CommonResource and removed from the session manager
            // before the server is cleaned, so the new login does not run on the old session.
            mSession = CommonResource.getSessionInfo();
            mServerID = CommonResource.getSessionInfo().getServer().getID();
            mServer = CommonResource.getSessionInfo().getServer();
            if (mSession != null) {
                SessionManager.getSingletonObject().removeSession(mSession);
            }
            mServer = QNAPCommonResource.cleanSever(mServer);
            if (mNasLoginHandler != null) {
                mNasLoginHandler = null;
            }
            mOceanKtvStationAPI = new OceanKtvStationAPI(this, mServer);
            // setLaunchBehavior(1) is set only on this tunnel path; serverlogin builds its handler
            // without it.
            mNasLoginHandler = new NASLoginHandler.Builder(ServerLoginActivity.this)
                    .setAuthenticationAPI(mOceanKtvStationAPI).setLaunchBehavior(1).create();
            mNasLoginHandler.NASLoginWithTUTK(new AuthLoginListener(), mServer, new IPInfoItem());
        } catch (Exception e) {
            // A failure here only closes the progress dialog; unlike serverlogin, no retry dialog
            // is shown.
            DebugLog.log(e);

            this.runOnUiThread(new Runnable() {
                @SuppressWarnings("deprecation")
                public void run() {
                    mNasLoginHandler.disableProgressDialog();
                }
            });
        }
    }
}
