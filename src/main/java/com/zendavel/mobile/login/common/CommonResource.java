/*
 * Static helpers and shared state for the login and video screens: a storage check, simple and
 * confirmation dialogs, preference flags, file-name and path helpers, a lazily started
 * TransferHttpServer and a database export. The confirmation dialog runs on the Activity's UI
 * thread. Its buttons either start ServerLoginActivity with one of the ACTION_ constants or hand
 * updateServerDomainInfoToDB to a new thread, which merges fresh domain data into a Server and
 * saves it through the shared ServerController. The transfer server lives in one static field, so
 * startTransferHttpServer, isTransferHttpServerStarted and getUrlFromTransferHttpServer all act on
 * the same instance.
 */
package com.zendavel.mobile.login.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.TransferHttpServer.Service.TransferHttpServer;
import com.zendavel.mobile.login.R;
import com.zendavel.mobile.oceanktv.login.ServerLoginActivity;
import com.zendavel.mobile.login.util.Constants;
import com.zendavel.common.qtshttpapi.loginmanager.DomainIPList;
import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.loginmanager.ServerController;
import com.zendavel.common.boxremotesercer.BoxServerHelper;
import com.zendavel.common.qtshttpapi.loginmanager.Server;
import com.zendavel.common.qtshttpapi.loginmanager.Session;
import com.zendavel.common.qtshttpapi.util.QNAPCommonResource;
import com.zendavel.common.debug.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

public class CommonResource {

    public static final int ACTION_VIDEO = 0;
    /**
     * Intent actions that the buttons of showConfirmDialog set on the ServerLoginActivity intent.
     */
    public static final String ACTION_QID_LOGIN = "qidlogin";
    public static final String ACTION_LOGOUT = "logout";
    public static final String ACTION_TRY_TUTK = "connecttutk";

    /**
     * Public mutable statics; the values here are only starting defaults, since nothing in this
     * class changes them.
     */
    public static boolean NOW_IN_SEARCH_MODE = false;
    public static boolean NOW_ENTER_COLLECTION_VIDEO_ITEM = false;
    public static int CURRENT_OPERACTION_MODE = 0;
    public static int CURRENT_HIGHLIGHT_SELECT_MENU = 0;
    public static String VIDEO_TYPE = "video";
    public static HashMap<String, String> VIDEO_TYPE_LIST = new HashMap<>();
    public static HashMap<String, String> CHROMECAST_SUPPORT_VIDEO_TYPE_LIST = new HashMap<>();
    public static final int SHARE_VIDEOS_MODE = 0;
    public static final int NO_MINI_PLAYER_MODE = 0;
    public static boolean isDrawerOpen = false;
    public static boolean shouldVisible = false;
    public static boolean CHANGE_MENU_EVENT = false;
    public static boolean shouldDateFilterVisible = false;
    public static boolean REFRESHING_STATUS = false;
    public static Session selectedSession = null;
    public static boolean init() {
        return true;
    }

    /**
     * Returns true only when the fixed folder SplashActivity/localfolder under external storage
     * already exists; it is never created here. When the folder is missing the result is false,
     * and a short toast appears only if showToast is true. When the lookup throws, the result is
     * also false, with no toast.
     */
    public static boolean checkDownloadFolderAvailable(Context context, boolean showToast) {
        File path = null;
        boolean result = false;

        try {
            path = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/SplashActivity/localfolder/");
            if (path != null && path.exists()) {
                result = true;
            } else {
                if (showToast) {
                    Toast.makeText(context, context.getString(R.string.str_no_available_storage), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Shows a non-cancelable dialog with the given title and message; back presses and outside
     * taps do not close it, so its single OK button is the only way to dismiss it.
     */
    public static void showMessageAlarm(Context context, String title, String message) {

        AlertDialog builder = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(title).setMessage(message)
                .setPositiveButton(context.getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        builder.show();
    }

    /**
     * Afterwards the stored serverlogin_page preference and Constants.HAS_SERVERLOGIN_PAGE are
     * both true, whatever was read first; commit() writes synchronously, so the flag is on disk
     * before the method returns.
     */
    public static void initServerLogin(Context context){
        // set server login page to enable for first time login
        Constants.HAS_SERVERLOGIN_PAGE = context.getSharedPreferences("qvideo_preferences", Context.MODE_PRIVATE).getBoolean("serverlogin_page", false);
        context.getSharedPreferences("qvideo_preferences", Context.MODE_PRIVATE).edit().putBoolean("serverlogin_page", true).commit();
        Constants.HAS_SERVERLOGIN_PAGE = true;
    }

    /**
     * The button listeners read this static field when clicked rather than capturing the dialog,
     * so it must be assigned before show() and holds the most recently built confirmation dialog.
     */
    private static AlertDialog isTheSameNASAlertDlg = null;
    /**
     * Shows a non-cancelable dialog about updateServer with up to three buttons: one saves
     * newDomains into it in the background, one logs out through ServerLoginActivity, and a third,
     * shown only for some hosts and statuses, retries the connection or starts a sign-in. context
     * must be an Activity because it is cast to run the UI work; any other Context throws inside
     * the try, which is only logged, and nothing is shown.
     */
    public static void showConfirmDialog(final Context context
            , String dlgTitle
            , String dlgMessage
            , final Server updateServer
            , final Server oldServer
            , final Session updateSession
            , final String updateServerID
            , final DomainIPList newDomains
            , final CommandResultController commandResultController){

        try {
            ServerController serverController = ServerControlManager.getInstance(context);
            // Nothing is shown when no ServerController is available or context is null.
            if (serverController != null && context != null) {

                final String title = dlgTitle;
                final String message = dlgMessage;
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The AlertDialog below is built on this application context rather than
                        // the Activity, and its window is given the system-alert type before
                        // showing.
                        Context context1 = context.getApplicationContext();
                        if(context1 != null){

                            View isTheSameNASDlgView = View.inflate(context, R.layout.qbu_widget_login_error_dialog, null);

                            TextView txTitle = (TextView)isTheSameNASDlgView.findViewById(R.id.textView_error_info);
                            txTitle.setText(title);

                            TextView txMessage = (TextView)isTheSameNASDlgView.findViewById(R.id.textView_error_info);
                            txMessage.setText(message);

                            Button btnUseCloudLink = (Button)isTheSameNASDlgView.findViewById(R.id.button_UseOtherConnection);
                            DebugLog.log("[QNAP]---(0819)showConfirmDialog() cloud vlink status: "+commandResultController.getCloudWithVlinkStatus());
                            // The third button depends on the vlink host of updateServer and the
                            // cloud vlink status. If the host passes the check, status 2 offers a
                            // retry with ACTION_TRY_TUTK, status 1 hides the button, and any other
                            // status, for example 0, offers sign-in with ACTION_QID_LOGIN. If the
                            // host fails the check, the button is hidden.
                            String vlink_host = QNAPCommonResource.getVlinkHostName(updateServer);
                            if(QNAPCommonResource.checkIsMyQNAPcloud(vlink_host)){
                                if(commandResultController.getCloudWithVlinkStatus() == 2){
                                    btnUseCloudLink.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Every listener dismisses the dialog first; because
                                            // the dialog is non-cancelable, these buttons are the
                                            // only way to close it.
                                            isTheSameNASAlertDlg.dismiss();
                                            Intent intent = ServerLoginActivity.createIntent(context);
                                            intent.setAction(ACTION_TRY_TUTK);
                                            context.startActivity(intent);
                                        }
                                    });
                                    btnUseCloudLink.setText(R.string.use_cloudlink_to_connect);
                                }else if(commandResultController.getCloudWithVlinkStatus() != 1){
                                    btnUseCloudLink.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            isTheSameNASAlertDlg.dismiss();
                                            Intent intent = ServerLoginActivity.createIntent(context);
                                            intent.setAction(ACTION_QID_LOGIN);
                                            Bundle bundle = new Bundle();
                                            // The server to sign in to travels as a Serializable
                                            // extra under the key targetServer.
                                            bundle.putSerializable("targetServer", updateServer);
                                            intent.putExtras(bundle);
                                            context.startActivity(intent);
                                        }
                                    });
                                    btnUseCloudLink.setText(R.string.qid_signin);
                                }else{
                                    btnUseCloudLink.setVisibility(View.GONE);
                                }
                            }else {
                                btnUseCloudLink.setVisibility(View.GONE);
                            }

                            Button btnKeep = (Button)isTheSameNASDlgView.findViewById(R.id.button_Modify);
                            btnKeep.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    isTheSameNASAlertDlg.dismiss();
                                    // The database update runs on a plain new thread so the UI
                                    // thread is not blocked; nothing reports when it finishes or
                                    // fails.
                                    new Thread(new updateServerDomainInfoToDB(context
                                            , updateServer
                                            , oldServer
                                            , updateSession
                                            , updateServerID
                                            , newDomains)).start();
                                }
                            });
                            btnKeep.setText(R.string.keep);

                            Button btnLogout = (Button)isTheSameNASDlgView.findViewById(R.id.button_Save_anyway);
                            btnLogout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    isTheSameNASAlertDlg.dismiss();
                                    Intent intent = ServerLoginActivity.createIntent(context);
                                    intent.setAction(ACTION_LOGOUT);
                                    context.startActivity(intent);
                                }
                            });
                            btnLogout.setText(R.string.logout);

                            AlertDialog.Builder builder = new AlertDialog.Builder(context1);
                            builder.setCancelable(false);
                            isTheSameNASAlertDlg = builder.setView(isTheSameNASDlgView).create();
                            // TYPE_SYSTEM_ALERT needs the system-alert-window permission; without
                            // it show() can throw, so the exception is caught and logged here.
                            try {
                                isTheSameNASAlertDlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                                isTheSameNASAlertDlg.show();
                            } catch (Exception e) {
                                DebugLog.log(e);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Runnable that merges freshly fetched domain data into updateServer and writes it back under
     * serverID through the shared ServerController. Only non-empty parts of domains replace stored
     * values, so an empty DDNS string leaves the server's current DDNS unchanged. domains and
     * selServer are read without null checks, so both must be set; when server is null or no
     * controller exists, nothing is written.
     */
    static public class updateServerDomainInfoToDB implements Runnable{

        Context context;
        Server server;
        String serverID;
        Session session;
        DomainIPList domains;
        Server selServer;

        public updateServerDomainInfoToDB(Context ct
                , Server updateServer
                , Server oldServer
                , Session updateSession
                , String updateServerID
                , DomainIPList newDomains){

            this.context = ct;
            this.server = updateServer;
            this.serverID = updateServerID;
            this.session = updateSession;
            this.domains = newDomains;
            this.selServer = oldServer;
        }

        @Override
        public void run() {
            ServerController serverController = ServerControlManager.getInstance(this.context);
            if(serverController != null && server != null){

                if (domains.getLanIPs().size() > 0){
                    server.setLocalIP(domains.getLanIPsHashMap());
                }
                if(domains.getDDNS().length() > 0){
                    server.setDDNS(domains.getDDNS());
                }
                if (domains.getMyCloudNas().length() > 0){
                    server.setMycloudnas(domains.getMyCloudNas());
                }
                if (domains.getExtIP().length() > 0) {
                    server.setExternalIP(domains.getExtIP());
                }
                // The password comes from the session only when a session was given; otherwise the
                // server keeps its own.
                if(session != null){
                    server.setPassword(session.getPassword());
                }
                // Before saving, the server is marked as resolved and confirmed, and its vlink id
                // and mapped local port are taken from the old server rather than the new one.
                server.setUnknownDomainIP(false);
                server.setVlinkId(selServer.getVlinkId());
                server.setMappedLocalPort(selServer.getMappedLocalPort());
                server.setSameNasConfirmSuccess(true);

                DebugLog.log("[QNAP]---updateServerDomainInfoToDB() updateServer DB");
                // The row is addressed by the serverID the caller passed, not by an id read from
                // server.
                serverController.updateServer(serverID, server);
            }
        }
    }

    /**
     * Derives a file name from a Uri. For content Uris it returns the DISPLAY_NAME column, or
     * unknown when there is no row or the value is null. For file Uris it returns the last path
     * segment. For any other scheme it returns unknown_<last segment>_<local time>. The scheme is
     * dereferenced directly, so it must be non-null.
     */
    public static String getFileNameByUri(Uri srcUri, ContentResolver contentResolver) {
        String result = "unknown";
        Uri uri = srcUri;

        if (uri.getScheme().toString().compareTo("content") == 0) {
            Cursor cursor = contentResolver.query(uri, null, null, null, null);

            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (column_index >= 0 && cursor.getString(column_index) != null) {
                    // The next statement overwrites this result with the raw value.
                    result = String.valueOf(Uri.parse(cursor.getString(column_index)).getLastPathSegment());

                    result = cursor.getString(column_index);
                }
            }

            cursor.close();
        } else if (uri.getScheme().compareTo("file") == 0) {
            result = uri.getLastPathSegment().toString();
        } else {
            // The time is formatted as yyyy/MM/dd HH:mm:ss, and slashes and colons are then
            // replaced with dashes, giving yyyy-MM-dd HH-mm-ss; a last segment clip therefore
            // becomes unknown_clip_yyyy-MM-dd HH-mm-ss in current local time.
            Date curDate =  new Date(System.currentTimeMillis());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            String currentTime = sdf.format(curDate);
            currentTime = currentTime.replace("/", "-");
            currentTime = currentTime.replace(":", "-");
            result = result + "_" + uri.getLastPathSegment().toString() + "_" + currentTime;
        }

        return result;
    }

    static private String	mDownloadCompletedCount = "0";
    static private String	mDownloadIncompleteCount = "0";
    static private String	mUploadCompletedCount = "0";
    static private String	mUploadIncompleteCount = "0";

    /**
     * Returns the prefix up to and including the last slash, so /movies/a/clip.mp4 gives
     * /movies/a/; when the only slash is at index 0, as in /clip.mp4, or there is none, the input
     * is returned unchanged.
     */
    static public String getFolderPath(String strFullPath) {
        String strPath = strFullPath;
        int pos = 0;
        pos = strFullPath.lastIndexOf("/");
        if (pos > 0) {
            strPath = strFullPath.substring(0, pos + 1);
        }
        return strPath;
    }

    /**
     * True only when an instance exists and reports it is listening; a server whose start failed
     * has already been cleared to null.
     */
    static public boolean isTransferHttpServerStarted() {
        return mTransferHttpServer != null && mTransferHttpServer.isHttpServerListening();
    }

    static private TransferHttpServer mTransferHttpServer = null;
    /**
     * With on true, it creates the server lazily and calls startHttpServer with sessionID on every
     * call, even on an existing instance; a failed start drops the instance so the next call
     * builds a new one. With on false, it stops any instance, clears the field and returns true.
     */
    static public boolean startTransferHttpServer(Context context, boolean on, String sessionID) {
        boolean result = true;

        if (on) {
            if (mTransferHttpServer == null) {
                mTransferHttpServer = new TransferHttpServer(context);
            }

            result = mTransferHttpServer.startHttpServer(sessionID);
            if (!result) {

                mTransferHttpServer = null;
            }
        } else {
            if (mTransferHttpServer != null) {
                mTransferHttpServer.stopHttpServer();
            }
            mTransferHttpServer = null;
        }

        return result;
    }

    /**
     * Maps a command to a URL served by the local transfer server, starting that server if needed.
     * Returns null for a null command; when the server cannot start or getTransferUrl returns
     * null, the command itself is returned unchanged.
     */
    static public String getUrlFromTransferHttpServer(Context context, String strCommand, String sessionID) {
        String strUrl = strCommand;

        if (strCommand == null)
            return null;

        if (startTransferHttpServer(context, true, sessionID) && mTransferHttpServer != null) {
            String strDownloadFileURL = mTransferHttpServer.getTransferUrl(strCommand);
            if (strDownloadFileURL != null) {
                strUrl = strDownloadFileURL;
            }
        }

        return strUrl;
    }

    static private Context mContext = null;
    static private LinkedList<String> currentFolderPath = null;

    /**
     * On a TAS device the first call sets reset_tas_folder_size to 1 and zeroes local_folder_size;
     * later calls see the flag and do nothing until the preferences are cleared. On other devices
     * the preferences are not touched.
     */
    public static void resetTASDownloadFolderSize(Activity activity){
        if(BoxServerHelper.isTASDevice()){
            SharedPreferences sharedPreferences = activity.getSharedPreferences("qvideo_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            int reset = sharedPreferences.getInt("reset_tas_folder_size", 0);
            if(reset == 0){
                //reset size
                editor.putInt("reset_tas_folder_size", 1).commit();
                editor.putString("local_folder_size", "0").commit();
            }
        }
    }

    /**
     * Same one-time pattern with its own flag, reset_tas_auto_login: the first call on a TAS
     * device turns auto_login off, and it is not forced off again, so a later user choice stays.
     */
    public static void resetTASAutoLogin(Activity activity){
        if(BoxServerHelper.isTASDevice()){
            SharedPreferences sharedPreferences = activity.getSharedPreferences("qvideo_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            int reset = sharedPreferences.getInt("reset_tas_auto_login", 0);
            if(reset == 0){
                //disable auto login
                editor.putInt("reset_tas_auto_login", 1).commit();
                editor.putBoolean("auto_login", false).commit();
            }
        }
    }

    /**
     * Copies the app database databaseName from the app's databases directory under the data
     * directory to <external storage>/<app_name>_DB/<databaseName>.db, creating the folder if
     * needed. Nothing is copied when external storage is not writable or the database file is
     * absent; an existing backup is overwritten, and any exception is only printed.
     */
    public static void exportDatabase(Context context, String databaseName) {
        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();
            String packageName = context.getPackageName();

            if (sd.canWrite()) {
                String currentDBPath = "//data//"+packageName+"//databases//"+databaseName;
                String backupDBPath = databaseName + ".db";
                File backupDBFolder = new File(sd, context.getString(R.string.app_name) + "_DB");

                if(!backupDBFolder.exists()){
                    backupDBFolder.mkdirs();
                }
                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(backupDBFolder, backupDBPath);

                if (currentDB.exists()) {
                    FileChannel src = new FileInputStream(currentDB).getChannel();
                    FileChannel dst = new FileOutputStream(backupDB).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
