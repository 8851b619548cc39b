/*
 * Shared static state and helpers for the app's UI layers: result and status codes, file-extension
 * lookup tables, the current login session, and lookups over remote-folder, cloud-device and disk
 * lists. showLoginProcessConfirmDialog offers three choices after a login check. Keeping the
 * connection starts updateServerList on a worker thread, which rewrites the stored server's
 * addresses from a DomainIPList. The other two choices reopen ServerLoginActivity with
 * ACTION_TRY_TUTK or ACTION_LOGOUT. Session state lives in mSession, and setSessionInfo mirrors it
 * into the login package's CommonResource, so both must be changed through that setter.
 */
package com.zendavel.mobile.oceanktv.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendavel.common.debug.DebugLog;
import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.loginmanager.DomainIPList;
import com.zendavel.common.qtshttpapi.loginmanager.Server;
import com.zendavel.common.qtshttpapi.loginmanager.ServerController;
import com.zendavel.common.qtshttpapi.loginmanager.Session;
import com.zendavel.common.qtshttpapi.loginmanager.SessionManager;
import com.zendavel.common.qtshttpapi.musicstation.RenderDeviceInfo;
import com.zendavel.common.structobject.FileItem;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.login.ServerLoginActivity;
import com.zendavel.mobile.oceanktv.models.DiskInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CommonResource {

    /**
     * Load-more message codes are compared by value, so 1, 2 and 3 must stay distinct from each
     * other within whatever handler switches on them.
     */
    public static final int LOADMORE_ACTION_LOADMOREDATA = 3;
    public static final int LOADMORE_UPDATE_LISTVIEW = 1;
    public static final int LOADMORE_ERROR = 2;
    /**
     * Set as the intent action when showLoginProcessConfirmDialog reopens ServerLoginActivity:
     * ACTION_LOGOUT from the logout button, ACTION_TRY_TUTK from the cloud-link button.
     */
    public static final String ACTION_LOGOUT = "logout";
    public static final String ACTION_TRY_TUTK = "connectTutk";
    public static final String BUNDLE_KEY_SERVER = "server";
    public static String PHOTO_TYPE = "image";
    private static final String TAG = "CommonResource -";

    /**
     * Both this and GOTO_SERVER_LOGIN equal 1. Only GOTO_SERVER_LOGIN is compared here, against
     * gotoWhichActivity in showLoginProcessConfirmDialog.
     */
    public static final int CONFIG_SIZE_LESS_THAN_DOWNLOAD_FOLDER_USED_SIZE = 1;
    public static final int GOTO_SERVER_LOGIN = 1;
    /**
     * 1000 * 60 * 60 * 24 * 31 = 2,678,400,000 ms, which is 31 days. The 1000L literal makes the
     * product a long, because the same product in int would exceed 2,147,483,647 and wrap.
     */
    private static final long MAXFILEAGE = 1000L * 60 * 60 * 24 * 31;
    /**
     * Result codes from 0 to 19 come in pairs with the even value for success and the odd value
     * for failure. Any new pair should keep the values unique across the whole block.
     */
    public static final int ACTION_RESULT_ADD_FAVORITE_SUCCESS = 0;
    public static final int ACTION_RESULT_ADD_FAVORITE_FAILED = 1;
    public static final int ACTION_RESULT_REMOVE_FAVORITE_SUCCESS = 2;
    public static final int ACTION_RESULT_REMOVE_FAVORITE_FAILED = 3;
    public static final int ACTION_RESULT_ADD_TO_NOW_PLAYING_LIST_SUCCESS = 4;
    public static final int ACTION_RESULT_ADD_TO_NOW_PLAYING_LIST_FAILED = 5;
    public static final int ACTION_RESULT_ADD_TO_DOWNLOAD_SUCCESS = 6;
    public static final int ACTION_RESULT_ADD_TO_DOWNLOAD_FAILED = 7;
    public static final int ACTION_RESULT_ADD_TO_PLAYLIST_SUCCESS = 8;
    public static final int ACTION_RESULT_ADD_TO_PLAYLIST_FAILED = 9;
    public static final int ACTION_RESULT_PLAY_PLAYLIST_SUCCESS = 10;
    public static final int ACTION_RESULT_PLAY_PLAYLIST_FAILED = 11;
    public static final int ACTION_RESULT_DELETE_PLAYLIST_SUCCESS = 12;
    public static final int ACTION_RESULT_DELETE_PLAYLIST_FAILED = 13;
    public static final int ACTION_RESULT_SHARE_PLAYLIST_SUCCESS = 14;
    public static final int ACTION_RESULT_SHARE_PLAYLIST_FAILED = 15;
    public static final int ACTION_RESULT_FILES_REMOVE_FROM_PLAYLIST_SUCCESS = 16;
    public static final int ACTION_RESULT_FILES_REMOVE_FROM_PLAYLIST_FAILED = 17;
    public static final int ACTION_RESULT_UPDATE_NOW_PLAYING_LIST_FAVORITE_INFO_SUCCESS = 18;
    public static final int ACTION_RESULT_UPDATE_NOW_PLAYING_LIST_FAVORITE_INFO_FAILED = 19;
    /**
     * 20 and 21 sit between the paired results, so the pairing resumes at 22/23 and 24/25.
     */
    public static final int ACTION_PROCESSING = 20;
    public static final int ACTION_COMPLETED = 21;
    public static final int ACTION_RESULT_UPDATE_FAVORITE_LIST_FAVORITE_INFO_SUCCESS = 22;
    public static final int ACTION_RESULT_UPDATE_FAVORITE_LIST_FAVORITE_INFO_FAILED = 23;

    public static final int ACTION_RESULT_UPDATE_PLAYLIST_DETAIL_INFO_SUCCESS = 24;
    public static final int ACTION_RESULT_UPDATE_PLAYLIST_DETAIL_INFO_FAILED = 25;

    /**
     * 26 to 28 are stand-alone error results with no success partner. 29/30 and 31/32 report
     * whether a device exists, not success or failure.
     */
    public static final int ACTION_RESULT_ERROR_SELECTION_FILE_EMPTY = 26;
    public static final int ACTION_RESULT_ERROR_SET_TO_WIFI_ONLY = 27;
    public static final int ACTION_RESULT_ERROR_OUT_OF_SPACE_OR_NO_AVAILABLE_STORAGE = 28;

    public static final int ACTION_RESULT_CHECK_MUSIC_REMOTE_AUDIO_DEVICE_EXIST = 29;
    public static final int ACTION_RESULT_CHECK_MUSIC_REMOTE_AUDIO_DEVICE_NOT_EXIST = 30;

    public static final int ACTION_RESULT_CHECK_DMC_DEVICE_EXIST = 31;
    public static final int ACTION_RESULT_CHECK_DMC_DEVICE_NOT_EXIST = 32;

    public final static int LIST_AUDIO_MODE = 1;
    public final static int SINGLE_AUDIO_MODE = 0;

    public static final int LOCAL_LIST = 0;
    public static final int LOCAL_FOLDER = 0;

    /**
     * Player states stored as plain text, so any comparison against them must match these exact
     * strings.
     */
    public static final String STATUS_AUDIO_IS_PLAYING = "is playing";
    public static final String STATUS_AUDIO_IS_PAUSED = "is paused";
    public static final String STATUS_AUDIO_IS_STOPED = "is stoped";
    public static final String STATUS_AUDIO_IS_PREPARING = "is preparing";

    /**
     * Indices naming feature levels. APP_MAX_VERSION_SUPPORT is the version string itself, not an
     * index.
     */
    public static final int APPVERSION_43_NEW_PLAYLIST = 0;
    public static final int APPVERSION_MAX_SUPPORT = 1;
    public static final int APPVERSION_46_DLNA_AIRPLAY_SUPPORT = 2;
    public static final String APP_MAX_VERSION_SUPPORT = "6.0";

    public static final int DEFAULT_PAGE_SIZE = 100;

    /**
     * These label strings are copied into the extension maps when the static block runs.
     * Reassigning one of these non-final fields later does not change values already stored in the
     * maps.
     */
    public static String FOLDER_TYPE = "Folder";
    public static String AUDIO_TYPE = "audio";
    public static String MUSIC_TYPE = "music";
    public static String VIDEO_TYPE = "video";
    public static String DOCUMENT_TYPE = "document";
    public static String ARCHIVE_TYPE = "archive";
    public static String SUBTITLE_TYPE = "text";
    public static String ICON_TYPE_EXTERNAL = "external";
    public static String ICON_TYPE_EXTERNAL_USB = "external_usb";
    public static String ICON_TYPE_FOLDER = "folder";
    public static String ICON_TYPE_REMOTE_CLOUD = "remote_cloud";

    /**
     * A remote folder appears as "remote:..." in names and "/remote:..." as a full path.
     * getRemoteFolderDisplayName prepends "/" to get from the first form to the second.
     */
    public static String REMOTE_FOLDER_START_FULLPATH = "/remote:";
    public static String REMOTE_FOLDER_START_PATH = "remote:";
    public static String REMOTE_FOLDER_TYPE = "RemoteFolder";

    /**
     * Protocol ids for which isRemoteCloudDefaultIcon returns true.
     */
    public static final String REMOTE_DEVICE_PROTOCOL_CIFS = "cifs";
    public static final String REMOTE_DEVICE_PROTOCOL_FTP = "ftpfs";
    public static final String REMOTE_DEVICE_PROTOCOL_WEBDAV = "davfs";

    /**
     * Process-wide lists read by getRemoteFolderDisplayName and getCloudDeviceIconLink. Because
     * they are static, every activity sees the same contents.
     */
    private static ArrayList<FileItem> remoteFolderList = new ArrayList<FileItem>();
    private static ArrayList<CloudDriveItem> cloudDeviceList = new ArrayList<CloudDriveItem>();
    private static ArrayList<FileItem> advancedSearchPathList = new ArrayList<FileItem>();

    public static String TAS_DEVICE = "TAS-";
    private static boolean isTASDevice = false;

    /**
     * Icon size selectors. getCloudDeviceIconLink uses the 16 icon only on an exact 16, and any
     * other value gets the 50 icon.
     */
    public static final int CLOUDICON_50 = 50;
    public static final int CLOUDICON_16 = 16;

    public static final String  MYQNAPCLOUD_FULL_PATH = ".myqnapcloud.com";

    /**
     * Extension-to-category maps. Keys are lower-case and have no dot, and HashMap lookup is
     * case-sensitive, so a caller must pass "mp4" rather than "MP4" or ".mp4".
     */
    public static HashMap<String, String> AUDIO_TYPE_LIST = new HashMap<String, String>();
    public static HashMap<String, String> PHOTO_TYPE_LIST = new HashMap<String, String>();
    public static HashMap<String, String> VIDEO_TYPE_LIST = new HashMap<String, String>();
    public static HashMap<String, String> DOCUMENT_TYPE_LIST = new HashMap<String, String>();
    public static HashMap<String, String> ARCHIVE_TYPE_LIST = new HashMap<String, String>();
    public static HashMap<String, String> SUBTITLE_TYPE_LIST = new HashMap<String, String>();

    /**
     * Narrower video sets: extensions one player accepts out of the full VIDEO_TYPE_LIST.
     */
    public static HashMap<String, String> SYSTEM_PLAYER_SUPPORT_VIDEO_TYPE_LIST = new HashMap<String, String>();
    public static HashMap<String, String> CHROMECAST_SUPPORT_VIDEO_TYPE_LIST = new HashMap<String, String>();

    // Init file type list.
    static {
        // Runs once, when the class is initialised, so every static method sees the maps already
        // filled.
        AUDIO_TYPE_LIST.put("mp3", AUDIO_TYPE);
        AUDIO_TYPE_LIST.put("m4a", AUDIO_TYPE);
        AUDIO_TYPE_LIST.put("aac", AUDIO_TYPE);
        AUDIO_TYPE_LIST.put("wav", AUDIO_TYPE);
        AUDIO_TYPE_LIST.put("flac", AUDIO_TYPE);

        PHOTO_TYPE_LIST.put("jpg", PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("jpeg", PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("png", PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("gif", PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("bmp", PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("webp", PHOTO_TYPE);

        VIDEO_TYPE_LIST.put("3gp", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("mp4", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("avi", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("mpg", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("mpeg", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("ts", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("m2ts", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("wmv", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("divx", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("mov", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("mkv", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("flv", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("rm", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("rmvb", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("vob", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("m4v", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("asf", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("trp", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("m1v", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("m2t", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("mts", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("mod", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("tod", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("m2v", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("tp", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("rmp4", VIDEO_TYPE);

        // Only 3gp and mp4 go to this list, a subset of VIDEO_TYPE_LIST.
        SYSTEM_PLAYER_SUPPORT_VIDEO_TYPE_LIST.put("3gp", VIDEO_TYPE);
        SYSTEM_PLAYER_SUPPORT_VIDEO_TYPE_LIST.put("mp4", VIDEO_TYPE);

        DOCUMENT_TYPE_LIST.put("txt", DOCUMENT_TYPE);
        DOCUMENT_TYPE_LIST.put("doc", DOCUMENT_TYPE);
        DOCUMENT_TYPE_LIST.put("docx", DOCUMENT_TYPE);
        DOCUMENT_TYPE_LIST.put("xls", DOCUMENT_TYPE);
        DOCUMENT_TYPE_LIST.put("xlsx", DOCUMENT_TYPE);
        DOCUMENT_TYPE_LIST.put("pdf", DOCUMENT_TYPE);
        DOCUMENT_TYPE_LIST.put("htm", DOCUMENT_TYPE);
        DOCUMENT_TYPE_LIST.put("html", DOCUMENT_TYPE);
        DOCUMENT_TYPE_LIST.put("ppt", DOCUMENT_TYPE);
        DOCUMENT_TYPE_LIST.put("pptx", DOCUMENT_TYPE);

        ARCHIVE_TYPE_LIST.put("7z", ARCHIVE_TYPE);
        ARCHIVE_TYPE_LIST.put("gzip", ARCHIVE_TYPE);
        ARCHIVE_TYPE_LIST.put("gz", ARCHIVE_TYPE);
        ARCHIVE_TYPE_LIST.put("zip", ARCHIVE_TYPE);
        ARCHIVE_TYPE_LIST.put("bzip2", ARCHIVE_TYPE);
        ARCHIVE_TYPE_LIST.put("bz2", ARCHIVE_TYPE);
        ARCHIVE_TYPE_LIST.put("tar", ARCHIVE_TYPE);
        ARCHIVE_TYPE_LIST.put("rar", ARCHIVE_TYPE);
        ARCHIVE_TYPE_LIST.put("tgz", ARCHIVE_TYPE);

        SUBTITLE_TYPE_LIST.put("sub", SUBTITLE_TYPE);
        SUBTITLE_TYPE_LIST.put("sst", SUBTITLE_TYPE);
        SUBTITLE_TYPE_LIST.put("son", SUBTITLE_TYPE);
        SUBTITLE_TYPE_LIST.put("srt", SUBTITLE_TYPE);
        SUBTITLE_TYPE_LIST.put("ssa", SUBTITLE_TYPE);
        SUBTITLE_TYPE_LIST.put("ass", SUBTITLE_TYPE);
        SUBTITLE_TYPE_LIST.put("smi", SUBTITLE_TYPE);
        SUBTITLE_TYPE_LIST.put("psb", SUBTITLE_TYPE);
        SUBTITLE_TYPE_LIST.put("pjs", SUBTITLE_TYPE);
        SUBTITLE_TYPE_LIST.put("stl", SUBTITLE_TYPE);
        SUBTITLE_TYPE_LIST.put("tts", SUBTITLE_TYPE);
        SUBTITLE_TYPE_LIST.put("vsf", SUBTITLE_TYPE);
        SUBTITLE_TYPE_LIST.put("zeg", SUBTITLE_TYPE);

        // Filled from an array, so supporting another extension only means adding it to the array.
        String[] chromecastVideoTypeList = {"mp4"};
        for (String item : chromecastVideoTypeList) {
            CHROMECAST_SUPPORT_VIDEO_TYPE_LIST.put(item, VIDEO_TYPE);
        }
        DebugLog.log("com.zendavel.qfilehd.activity.welcomepage.common.CommonResource has been initialized!!!");
    }

    //data
    private static int currentAudioPlayerNotification = -1;
    private static Intent currentAudioPlayerServiceIntent = null;
    private static boolean currentAudioPlaylistIsShown = false;

    /**
     * CachingStatus and PlayerStatus are typed alternatives to the int and String constants above.
     */
    public enum CachingStatus {
        CACHING, WAITING, DONE
    }

    public enum PlayerStatus {
        PLAYING, PAUSED, STOP, PREPARING
    }

    private static Context mContext = null;
    //StationAPIs
    private static OceanKtvStationAPI mMusicStationAPI = null;
    private static Thread mAddRemoveFavoriteThread = null;
    private static Thread mCheckMusicRemoteAudioDeviceThread = null;
    private static Thread mCheckDmcDeviceThread = null;

    private static ArrayList<HashMap<String , Object>> mAddToPlaylistItems = new ArrayList<HashMap<String , Object>>();

    /**
     * Set only through setSessionInfo, so the login package's copy stays in step.
     */
    private static Session mSession = null;
    private static boolean mMusicRemoteAudioDeviceExist = false;
    private static boolean mDmcDeviceExist = false;

    // Dialog
    private static boolean mCanShowDeviceOutputMenu = false;
    /**
     * Output-device popup state is protected and static, so subclasses share one popup, one list
     * view and one device list.
     */
    protected static PopupWindow mPopupWindowDeviceOutput = null;
    protected static ListView mListViewDeviceOutput = null;
    protected static ArrayList<RenderDeviceInfo> mRenderDeviceList = new ArrayList<RenderDeviceInfo>();

    protected static Activity mCurrentActivity = null;




    /**
     * Returns only this class's copy. It does not read the mirrored login-package field.
     */
    public static Session getSessionInfo() {
        return mSession;
    }

    /**
     * Writes both copies. Passing null clears both, which is what logout does after a successful
     * release.
     */
    public static void setSessionInfo(Session session) {
        mSession = session;
        com.zendavel.mobile.login.common.CommonResource.selectedSession = session;
    }

    /**
     * One shared dialog reference. The button listeners dismiss whichever dialog was created last.
     */
    private static AlertDialog isTheSameNASAlertDlg = null;
    /**
     * ct must be an Activity, because it is cast to call runOnUiThread and the dialog is built on
     * it. title and updateServer are read inside the inner classes, so they must stay effectively
     * final.
     */
    public static void showLoginProcessConfirmDialog(final Context ct, String title , String Content , Server updateServer ,  final Server selServer , final Session updateSession , final String updateServerID , final DomainIPList newDomains , final int gotoWhichActivity){

        final String message = Content;

        // A null ct shows nothing and starts nothing.
        if (null != ct){
            try{
                ((Activity) ct).runOnUiThread(new Runnable() {
                    // View inflation and dialog display must happen on the UI thread, so all
                    // building is posted there.
                    public void run() {
                        Context applicationContext = ct.getApplicationContext();

                        // The dialog is built on the activity (ct); the check is kept only as a guard.
                        if (applicationContext != null) {
                            View dialog = View.inflate(ct, R.layout.widget_login_error_dialog, null);

                            TextView textViewTitle = (TextView)dialog.findViewById(R.id.textView_Loading_title);
                            textViewTitle.setText(title);

                            TextView textViewMessage = (TextView)dialog.findViewById(R.id.textView_error_info);
                            textViewMessage.setText(message);

                            Button btnKeep = (Button)dialog.findViewById(R.id.button_UseOtherConnection);
                            btnKeep.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Dismisses first, so the dialog is gone before the background
                                    // update starts.
                                    isTheSameNASAlertDlg.dismiss();
                                    // The stored-server update runs on its own thread, keeping
                                    // ServerController work off the UI thread.
                                    new Thread(new CommonResource.updateServerList(ct, updateServer, selServer, updateSession, updateServerID, newDomains)).start();
                                }
                            });
                            btnKeep.setText(R.string.keep);

                            Button btnUseCloukLink = (Button)dialog.findViewById(R.id.button_Modify);
                            // The cloud-link choice is offered only when the session has a
                            // non-empty vlink id. Otherwise the button is hidden with GONE, so it
                            // takes no space.
                            if (updateSession != null && !updateSession.getVlinkId().equals("")){
                                btnUseCloukLink.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        isTheSameNASAlertDlg.dismiss();
                                        // For any gotoWhichActivity other than GOTO_SERVER_LOGIN,
                                        // this button only dismisses the dialog.
                                        if (gotoWhichActivity == CommonResource.GOTO_SERVER_LOGIN){
                                            Intent intent = ServerLoginActivity.createIntent(ct);
                                            intent.setAction(CommonResource.ACTION_TRY_TUTK);
                                            ct.startActivity(intent);
                                        }

                                    }
                                });
                                btnUseCloukLink.setText(R.string.use_cloudlink_to_connect);
                            }else
                                btnUseCloukLink.setVisibility(View.GONE);

                            Button btnLogout = (Button)dialog.findViewById(R.id.button_Save_anyway);
                            btnLogout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    isTheSameNASAlertDlg.dismiss();
                                    if (gotoWhichActivity == CommonResource.GOTO_SERVER_LOGIN){
                                        Intent intent = ServerLoginActivity.createIntent(ct);
                                        intent.setAction(CommonResource.ACTION_LOGOUT);
                                        ct.startActivity(intent);
                                    }
                                }
                            });
                            btnLogout.setText(R.string.str_logout);

                            AlertDialog.Builder builder = new AlertDialog.Builder(ct);
                            // Not cancelable, so back or an outside tap cannot close it. The user
                            // must pick one of the buttons.
                            builder.setCancelable(false);

                            // Assigned before show(), so the field already holds this dialog by
                            // the time any click listener runs.
                            isTheSameNASAlertDlg = builder.setView(dialog).create();
                            // Built on the activity context, so the dialog is attached to the
                            // activity's window and needs no system alert window type.
                            isTheSameNASAlertDlg.show();
                        }
                    }
                });
            }catch(Exception e){
                // This catch covers the Activity cast and the posting of the Runnable. Exceptions
                // thrown later inside run() on the UI thread are not caught here.
                DebugLog.log(e);
            }
        }
    }

    /**
     * Copies the addresses from a DomainIPList into a Server, then saves that Server under
     * ServerID. It is run on a worker thread by the dialog's keep button.
     */
    public static class updateServerList implements Runnable
    {
        Context context;
        Server server;
        Server selServer;
        Session session;
        String ServerID;
        DomainIPList domains;

        public updateServerList(Context ct, Server updateServer, Server oldServer, Session updateSession,
                                String updateServerID, DomainIPList newDomains)
        {
            this.context = ct;
            this.server = updateServer;
            this.session = updateSession;
            this.ServerID = updateServerID;
            this.domains = newDomains;
            this.selServer = oldServer;
        }

        public void run()
        {
            ServerController controller = new ServerController(context);
            if (controller != null) {
                HashMap<String, String> newLanIPs = new HashMap<String, String>();
                HashMap<String, String> lanIPs = domains.getLanIPsHashMap();
                Set setLanIPs = lanIPs.entrySet();
                for (Iterator i = setLanIPs.iterator(); i.hasNext(); ) {
                    Map.Entry me = (Map.Entry) i.next();
                    if (!me.getValue().equals("")){
                        String localIp = (String) me.getValue();
                        if (localIp.contains(":")){
                            String[] arrary = localIp.split(":");
                            localIp = arrary[0];
                        }
                        newLanIPs.put(localIp, localIp);
                    }
                }

                // Replaces the whole local-IP map; it does not merge with the old one.
                server.setLocalIP(newLanIPs);

                // The cloud name is stored only when it is non-empty after the port is stripped,
                // so an empty value keeps the previous one.
                String strMyCloudNas = domains.getMyCloudNas();
                if (strMyCloudNas.contains(":")) {
                    String[] arrary = strMyCloudNas.split(":");
                    strMyCloudNas = arrary[0];
                }
                if (!strMyCloudNas.equals("")) {
                    server.setMycloudnas(strMyCloudNas);
                }

                // Unlike the cloud name, DDNS and the external IP are written even when empty,
                // which clears any earlier value.
                String strDDNS = domains.getDDNS();
                if (strDDNS.contains(":")) {
                    String[] arrary = strDDNS.split(":");
                    strDDNS = arrary[0];
                }
                server.setDDNS(strDDNS);

                String strExtIP = domains.getExtIP();
                if (strExtIP.contains(":")) {
                    String[] arrary = strExtIP.split(":");
                    strExtIP = arrary[0];
                }
                server.setExternalIP(strExtIP);

                // The modified time is updated before the save, so the persisted record carries
                // it.
                server.updateModifiedTime();
                controller.updateServer(ServerID, server);
            }
        }
    }

    /**
     * Releases all sessions on the current session's server from a background thread. It requires
     * a session to be set, because getSessionInfo().getServer() is read at once.
     */
    public static void logout() {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        int succuss = SessionManager.acquireSingletonObject().releaseAllSessions(getSessionInfo().getServer(), new CommandResultController());
                        // Only a result of 0 clears the session. Any other result leaves both
                        // session copies in place.
                        if (succuss == 0) {
                            setSessionInfo(null);
                        }
                    }
                }
        ).start();
    }

    /**
     * Orders HashMap rows by the numeric value of their "Tracknumber" string. Numbers compare as
     * integers, so "3" comes before "12", whereas a string comparison would put "12" first.
     */
    public static class TrackNumberComparator implements Comparator<Object> {

        @Override
        public int compare(Object arg0, Object arg1) {
            int ret = 0;
            HashMap<String, Object> item0 = (HashMap<String, Object>) arg0;
            HashMap<String, Object> item1 = (HashMap<String, Object>) arg1;
            String value0 = (String) item0.get("Tracknumber");
            String value1 = (String) item1.get("Tracknumber");
            // If either value is null or empty, the result is 0, so such rows keep their relative
            // order under a stable sort. Non-empty values must be decimal integers, since
            // Integer.parseInt throws NumberFormatException on anything else.
            if (value0 != null && value1 != null && !value0.equals("") && !value1.equals("")) {
                int number0 = Integer.parseInt(value0);
                int number1 = Integer.parseInt(value1);
                if (number0 < number1) {
                    ret = -1;
                } else if (number0 > number1) {
                    ret = 1;
                }
            }
            return ret;
        }
    }

    /**
     * Returns a DomainIPList filled by the shared station API. If the call throws, the exception
     * is logged and the list is returned as filled up to that point, possibly empty.
     */
    public static DomainIPList getDomainList(Context context){
        DomainIPList list = new DomainIPList();
        try{
            if (CommonResource.mMusicStationAPI == null)
                CommonResource.mMusicStationAPI = new OceanKtvStationAPI(context);
            CommonResource.mMusicStationAPI.getDomainIPList(list);
        }catch (Exception e){
            DebugLog.log(e);
        }
        return list;
    }


    /**
     * A name starting with "remote:" is matched as "/" plus the name against each entry's original
     * path, and the first match's display name is returned. A remote name with no match, or an
     * empty list, yields "". Any other name, null included, is returned unchanged.
     */
    public static String getRemoteFolderDisplayName(String folderName){
        String displayName = "";
        if (folderName != null && !folderName.isEmpty() && folderName.startsWith(CommonResource.REMOTE_FOLDER_START_PATH)){
            if (remoteFolderList != null && remoteFolderList.size() != 0 ){

                String fullFolderName = "/" + folderName;
                try{
                    for (int i = 0; i < remoteFolderList.size(); i++){
                        final String orgPath = remoteFolderList.get(i).getOriginalPath();
                        if (fullFolderName.equals(orgPath)){
                            displayName = remoteFolderList.get(i).getName();
                            break;
                        }
                    }
                }catch (Exception e){
                    DebugLog.log(e);
                }
            }
            folderName = displayName;
        }
        return folderName;
    }

    /**
     * True only for an exact match with one of the three protocol ids. Null, empty and other
     * values give false.
     */
    public static boolean isRemoteCloudDefaultIcon(String protocoal){

        boolean isDefaultRemoteIcon = false;

        if (protocoal != null && !protocoal.isEmpty()){
            if (protocoal.equals(REMOTE_DEVICE_PROTOCOL_CIFS) || protocoal.equals(REMOTE_DEVICE_PROTOCOL_FTP) || protocoal
                    .equals(REMOTE_DEVICE_PROTOCOL_WEBDAV))
                isDefaultRemoteIcon = true;
        }
        return isDefaultRemoteIcon;
    }

    /**
     * Scans cloudDeviceList for the first entry whose protocol equals orgProtocol and returns its
     * 16 or 50 icon path according to size. No match, null or empty input, or an empty list gives
     * "".
     */
    public static String getCloudDeviceIconLink(String orgProtocol , int size){

        String deviceIcon = "";

        if (orgProtocol != null && !orgProtocol.isEmpty()){
            if (cloudDeviceList != null && cloudDeviceList.size() != 0 ){

                try{
                    for (int i = 0; i < cloudDeviceList.size(); i++){
                        final String name = cloudDeviceList.get(i).getProtocol();
                        if (orgProtocol.equals(name)){
                            if (CommonResource.CLOUDICON_16 == size)
                                deviceIcon = cloudDeviceList.get(i).getIcon_16();
                            else
                                deviceIcon = cloudDeviceList.get(i).getIcon_50();
                            break;
                        }
                    }
                }catch (Exception e){
                    DebugLog.log(e);
                }
            }
        }
        return deviceIcon;
    }

    /**
     * Builds an absolute icon URL by joining getSSL(), the host, the port and iconUrl, with no
     * separator added here. A null or empty iconUrl, a null session, or an exception returns
     * iconUrl unchanged.
     */
    public static String generateCloudDeviceIconUrl(Session session, String iconUrl) {
        String deviceIconUrl = iconUrl;
        if(iconUrl != null && !iconUrl.isEmpty()) {
            if (session != null) {
                try {
                    deviceIconUrl = session.getSSL() + session.getServerHost() + session.getPort() + iconUrl;
                } catch (Exception e) {
                DebugLog.log(e);
                }
            }
        }
        return deviceIconUrl;
    }

    /**
     * True when any disk's share folder or disk-list string equals DiskName exactly. The share
     * folder is checked first for each disk, and the scan stops at the first hit.
     */
    public static boolean isExternalUSBDisk(ArrayList<DiskInfo> diskInfo , String DiskName ){

        boolean isExternalDisk = false;

        if (DiskName != null && !DiskName.isEmpty()){
            if (null != diskInfo && diskInfo.size() != 0){
                for (int i = 0; i < diskInfo.size(); i++){
                    final String orgShare = diskInfo.get(i).getShareFolder();
                    // Both comparisons are exact and case-sensitive, so a differing case or a
                    // trailing slash counts as no match.
                    if (orgShare != null && !orgShare.isEmpty() && orgShare.equals(DiskName)){
                        isExternalDisk = true;
                        break;
                    }else{
                        final String orgList = diskInfo.get(i).getDiskList();
                        if (orgList != null && !orgList.isEmpty() && orgList.equals(DiskName)){
                            isExternalDisk = true;
                            break;
                        }
                    }
                }
            }
        }
        return isExternalDisk;
    }


}
