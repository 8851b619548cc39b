/*
 * Keeps the client's link to one server. On login it records the server's IP and name in a JSON
 * list of known servers kept in preferences. setUpSocket opens a socket.io connection to that
 * server, and SocketReceiver turns incoming server events into presenter calls, mostly local
 * broadcasts. Separately, it binds DownloadingService through mConnection, starts a caching
 * service through a Handler message while a stop receiver is registered, clears the cache folder
 * and drops songs whose source is Yt. mSocket is shared by setUpSocket, the connect listener and
 * destroySocket, so setUpSocket must run before destroySocket, just as each initiate call must
 * precede its matching stop call.
 */
package com.zendavel.mobile.oceanktv.oceanktv.interactorImpl;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.zendavel.logger.Logger;
import com.zendavel.mobile.login.common.CommonResource;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.models.NASModel;
import com.zendavel.mobile.oceanktv.models.SongsModel;
import com.zendavel.mobile.oceanktv.networking.AbstractApiModel;
import com.zendavel.mobile.oceanktv.oceanktv.interactor.MainInteractor;
import com.zendavel.mobile.oceanktv.oceanktv.presenter.MainPresenter;
import com.zendavel.mobile.oceanktv.service.DownloadingService;
import com.zendavel.mobile.oceanktv.utils.AppPreferences;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.File;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainInteractorImpl implements MainInteractor {
    private final String TAG = getClass().getCanonicalName();
    private MainPresenter mainPresenter;
    /**
     * Set by onServiceConnected and cleared by onServiceDisconnected, so it is null before binding
     * completes and after the connection drops; getDownloadService returns whatever value it holds
     * at that moment.
     */
    private DownloadingService downloadingService;
    /**
     * Assigned by setUpSocket and set to null by destroySocket; the connect listener emits on it,
     * which works because the listeners are registered on the new socket before connect() is
     * called.
     */
    private Socket mSocket;

    public MainInteractorImpl(MainPresenter mainPresenter) {
        this.mainPresenter = mainPresenter;
    }

    @Override
    public void onLoginSuccess(AppPreferences appPreferences) {
        String ip = appPreferences.getString(AppPreferences.IP, null);
        String nasName = appPreferences.getString(AppPreferences.NAS_NAME, "NAS");
        Logger.debug(TAG, "onStoreLogin(String ip) : ip " + ip);
        // The known-server list is stored as a JSON array string under "already_store_nas"; a
        // missing entry parses as an empty array.
        String jsonNasList = appPreferences.getString("already_store_nas", "[]");
        Logger.debug(TAG, "jsonNasList " + jsonNasList);
        JSONArray jsonArrayNAS;
        try {
            jsonArrayNAS = new JSONArray(jsonNasList);
            NASModel nasModel = new NASModel();
            nasModel.setNasIp(ip);
            nasModel.setNasName(nasName);
            if (jsonArrayNAS.length() > 0) {
                if (!contains(jsonArrayNAS, ip)) {
                    jsonArrayNAS.put(nasModel.toJson());
                }
            } else {
                jsonArrayNAS.put(nasModel.toJson());
            }
            // Written back even when nothing was appended, so the preference ends up in the
            // array's toString form.
            appPreferences.putString("already_store_nas", jsonArrayNAS.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear scan that compares each stored entry's IP with the given one, ignoring case; a JSON
     * error partway through is logged and reported as not found.
     */
    private boolean contains(JSONArray jsonArrayNAS, String ip) {
        try {
            for (int i = 0; i < jsonArrayNAS.length(); i++) {
                JSONObject jsonObject = jsonArrayNAS.getJSONObject(i);
                NASModel storedNas = NASModel.fromJson(jsonObject);
                if (storedNas.getNasIp().equalsIgnoreCase(ip)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void setUpSocket(AppPreferences appPreferences) {
        String ip = appPreferences.getString(AppPreferences.IP, null);
        // The port falls back to 8080 when none was saved.
        int port = appPreferences.getInt(AppPreferences.PORT, 8080);
        HostnameVerifier hostnameVerifier;
        SSLContext sslContext;
        IO.Options options;
        try {
            options = new IO.Options();
            String scheme = "http://";
            // TLS is used only when the selected session's server reports SSL; the null checks
            // make a missing session or server fall back to plain HTTP.
            if (CommonResource.selectedSession != null && CommonResource.selectedSession.getServer() != null && CommonResource.selectedSession.getServer().isSSL()) {
                hostnameVerifier = SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER;
                sslContext = getSslContext();
                // The SSL context and hostname verifier are installed both as the library-wide
                // defaults and on this connection's options.
                IO.setDefaultSSLContext(sslContext);
                IO.setDefaultHostnameVerifier(hostnameVerifier);
                options.sslContext = sslContext;
                options.hostnameVerifier = hostnameVerifier;
                scheme = "https://";
            }
            // The guest login port uses the root socket.io path; every other port uses the path
            // under /ktvstation.
            if (port == AbstractApiModel.GUEST_LOGIN_PORT) {
                options.path = "/socket.io";
            } else {
                options.path = "/ktvstation/socket.io";
            }
            mSocket = IO.socket(scheme + ip + ":" + port + "/oceanktv", options);
            // Register listeners for the server's socket events
            mSocket.on(SocketReceiver.SOCKET_CONNECT, OnConnected);
            mSocket.on(SocketReceiver.SOCKET_PLAYLIST_CHANGE, OnPlaylistChanged);
            mSocket.on(SocketReceiver.SOCKET_FAVORITE_CHANGE, OnFavoriteChanged);
            mSocket.on(SocketReceiver.SOCKET_ECHO_MODE, OnEchoChanged);
            mSocket.on(SocketReceiver.SOCKET_MUTE, OnMuteUnmute);
            mSocket.on(SocketReceiver.SOCKET_COLLECTION_CHANGE, OnCollectionChanged);
            mSocket.on(SocketReceiver.SOCKET_YOUTUBE_PLAYLIST_CHANGE, OnYoutubePlaylistChanged);
            mSocket.on(SocketReceiver.SOCKET_INTERNET_CHANGE, OnSystemInternetChanged);
            mSocket.on(SocketReceiver.SOCKET_SONG_CHANGE, OnPlayerSongChange);
            // connect() starts the connection, and the SOCKET_CONNECT listener then sends the
            // login event.
            mSocket.connect();
        } catch (URISyntaxException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initiateKrExecution() {
        // The no-argument Handler binds to the calling thread's Looper, so starting the caching
        // service is queued on that thread rather than run inline.
        serviceStartHandler = new ExecutionHandler();
        serviceStoppedReceiver = new ServiceStopped();
        // The receiver is kept in serviceStoppedReceiver so stopKrExecution can unregister this
        // same instance.
        mainPresenter.enrollReceiver(serviceStoppedReceiver, new IntentFilter("com.oceantktv.SERVICE_STOPPED"));
        serviceStartHandler.sendEmptyMessage(serviceStartHandler.ACTION_START_CACHING_SERVICE);
    }

    @Override
    public void initiateKtExecution() {
        // Binding completes asynchronously; downloadingService stays null until
        // mConnection.onServiceConnected runs.
        mainPresenter.connectService(mConnection);
    }

    @Override
    public void stopKrExecution() {
        mainPresenter.deEnrollReceiver(serviceStoppedReceiver);
    }

    @Override
    public void stopKtExecution() {
        // Passes the same mConnection instance that was given to connectService, so the unbind
        // targets that binding.
        mainPresenter.disconnectService(mConnection);
    }

    @Override
    public void unBindService() {

    }

    @Override
    public DownloadingService getDownloadService() {
        return downloadingService;
    }

    /**
     * The binder is cast to DownloadingService.MyBinder, so the bound service must return that
     * binder type.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder binder) {
            Logger.debug(TAG, "DownloadingService Service Connected");
            DownloadingService.MyBinder b = (DownloadingService.MyBinder) binder;
            downloadingService = b.getService();
        }

        public void onServiceDisconnected(ComponentName className) {
            Logger.debug(TAG, "DownloadingService Service disconnected");
            downloadingService = null;
        }
    };

    @Override
    public void deleteFiles(Context context) {
        // Only direct entries of the OceanKTV folder under the app cache are removed; File.delete
        // does not remove a non-empty subdirectory, and failed deletions are skipped without
        // logging.
        File cacheDir = new File(context.getCacheDir(), "/OceanKTV");
        if (cacheDir.isDirectory()) {
            String[] children = cacheDir.list();
            // list() returns null on an I/O error, which ends the method early.
            if (children == null) return;
            for (String aChildren : children) {
                File file = new File(cacheDir, aChildren);
                boolean isFileDeleted = file.delete();
                if (isFileDeleted) {
                    Logger.debug(TAG, " File " + file.getName() + " deleted");
                }
            }
        }
    }

    @Override
    public void destroySocket() {
        serviceStartHandler = null;
        mSocket.off(SocketReceiver.SOCKET_CONNECT, OnConnected);
        mSocket.off(SocketReceiver.SOCKET_PLAYLIST_CHANGE, OnPlaylistChanged);
        mSocket.off(SocketReceiver.SOCKET_FAVORITE_CHANGE, OnFavoriteChanged);
        mSocket.off(SocketReceiver.SOCKET_ECHO_MODE, OnEchoChanged);
        mSocket.off(SocketReceiver.SOCKET_MUTE, OnMuteUnmute);
        mSocket.off(SocketReceiver.SOCKET_COLLECTION_CHANGE, OnCollectionChanged);
        mSocket.off(SocketReceiver.SOCKET_YOUTUBE_PLAYLIST_CHANGE, OnYoutubePlaylistChanged);
        mSocket.off(SocketReceiver.SOCKET_INTERNET_CHANGE, OnSystemInternetChanged);
        mSocket.off(SocketReceiver.SOCKET_SONG_CHANGE, OnPlayerSongChange);
        // The logout payload is sent as a string rather than a JSONObject, in the same form as the
        // login emit in SocketReceiver.
        mSocket.emit("logout", "{'data': {'username': 'Browser'}}");
        mSocket.disconnect();
        mSocket.close();
        mSocket = null;
    }

    @Override
    public ArrayList<SongsModel> removeYouTubeSongs(ArrayList<SongsModel> mSongsModel) {
        Iterator<SongsModel> songsModelIterator = mSongsModel.iterator();
        while (songsModelIterator.hasNext()) {
            SongsModel songsModel = songsModelIterator.next();
            if (songsModel.getUrlSource().equalsIgnoreCase("Yt")) {
                songsModelIterator.remove();
            }
        }
        return mSongsModel;
    }

    private ServiceStopped serviceStoppedReceiver;

    /**
     * Each listener is its own SocketReceiver keyed by event name, and these same instances are
     * passed to off() in destroySocket.
     */
    private Emitter.Listener OnConnected = new SocketReceiver(SocketReceiver.SOCKET_CONNECT);
    private Emitter.Listener OnFavoriteChanged = new SocketReceiver(SocketReceiver.SOCKET_FAVORITE_CHANGE);
    private Emitter.Listener OnEchoChanged = new SocketReceiver(SocketReceiver.SOCKET_ECHO_MODE);
    private Emitter.Listener OnMuteUnmute = new SocketReceiver(SocketReceiver.SOCKET_MUTE);
    private Emitter.Listener OnCollectionChanged = new SocketReceiver(SocketReceiver.SOCKET_COLLECTION_CHANGE);
    private Emitter.Listener OnYoutubePlaylistChanged = new SocketReceiver(SocketReceiver.SOCKET_YOUTUBE_PLAYLIST_CHANGE);
    private Emitter.Listener OnSystemInternetChanged = new SocketReceiver(SocketReceiver.SOCKET_INTERNET_CHANGE);
    private Emitter.Listener OnPlayerSongChange = new SocketReceiver(SocketReceiver.SOCKET_SONG_CHANGE);
    private Emitter.Listener OnPlaylistChanged = new SocketReceiver(SocketReceiver.SOCKET_PLAYLIST_CHANGE);

    /**
     * Registered by initiateKrExecution for the SERVICE_STOPPED action and only logs what it
     * receives.
     */
    public class ServiceStopped extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug(TAG, "Service stopped broadcast received");
        }

    }


    /**
     * Translates one socket event into a presenter call. Most events become local broadcasts
     * carrying the payload's data field, the internet event shows an alert, connect sends login
     * and song finish refreshes the song count.
     */
    public class SocketReceiver implements Emitter.Listener {
        private final String SOCKET_TAG = getClass().getSimpleName();
        static final String SOCKET_CONNECT = "connect";
        static final String SOCKET_PLAYLIST_CHANGE = "playlist.change";
        static final String SOCKET_FAVORITE_CHANGE = "favorite.change";
        static final String SOCKET_ECHO_MODE = "player.state.echo_mode";
        static final String SOCKET_MUTE = "player.state.mute";
        static final String SOCKET_COLLECTION_CHANGE = "collection.change";
        static final String SOCKET_YOUTUBE_PLAYLIST_CHANGE = "youtube.playlist.change";
        static final String SOCKET_INTERNET_CHANGE = "system.internet.change";
        static final String SOCKET_SONG_CHANGE = "player.current_song_finish";

        public static final String ACTION_ECHO_CHANGED = "action_echo_changed";
        public static final String ACTION_MUTE_UNMUTE = "action_mute_unmute";
        public static final String ACTION_PLAYLIST_CHANGED = "action_playlist_changed";
        public static final String ACTION_SONG_LIST_CHANGED = "action_song_list_changed";

        static final String ACTION_FAVORITE_LIST_CHANGED = "action_favorite_list_changed";
        /**
         * Holds the last payload seen by this listener; it is overwritten on each call and read
         * only within that call.
         */
        private JSONObject data;
        static final String ACTION_YOUTUBE_PLAYLIST_CHANGED = "action_youtube_playlist_changed";
        static final String ACTION_COLLECTION_CHANGED = "action_collection_changed";
        static final String ACTION_INTERNET_CHANGED = "action_internet_changed";

        String identifier;

        public SocketReceiver(String event) {
            identifier = event;
        }

        /**
         * Cases that read a payload assume args[0] is a JSONObject; a missing key throws
         * JSONException, which is only logged, so no broadcast goes out for that event.
         */
        public void call(final Object... args) {
            try {
                Logger.debug(SOCKET_TAG, identifier);
                Intent intent;
                switch (identifier) {
                    case SOCKET_PLAYLIST_CHANGE:
                        data = (JSONObject) args[0];
                        Logger.debug(SOCKET_TAG, data.toString());
                        // Example: {"data": {"total_current": 4}} sends ACTION_PLAYLIST_CHANGED
                        // with count 4, followed by ACTION_SONG_LIST_CHANGED with no extras.
                        JSONObject dataObj = data.getJSONObject("data");
                        int count = dataObj.getInt("total_current");
                        intent = new Intent(ACTION_PLAYLIST_CHANGED);
                        intent.putExtra("count", count);
                        mainPresenter.fireBroadcast(intent);
                        intent = new Intent(ACTION_SONG_LIST_CHANGED);
                        mainPresenter.fireBroadcast(intent);
                        break;
                    case SOCKET_FAVORITE_CHANGE:
                        Logger.debug(SOCKET_TAG, SOCKET_FAVORITE_CHANGE);
                        intent = new Intent(ACTION_FAVORITE_LIST_CHANGED);
                        mainPresenter.fireBroadcast(intent);
                        break;
                    case SOCKET_ECHO_MODE:
                        data = (JSONObject) args[0];
                        Logger.debug(SOCKET_TAG, data.toString());
                        intent = new Intent(ACTION_ECHO_CHANGED);
                        intent.putExtra("echo", data.getString("data"));
                        mainPresenter.fireBroadcast(intent);
                        break;
                    case SOCKET_MUTE:
                        data = (JSONObject) args[0];
                        Logger.debug(SOCKET_TAG, data.toString());
                        intent = new Intent(ACTION_MUTE_UNMUTE);
                        // Example: {"data": true} puts mute as true; a data value that is neither
                        // a boolean nor the string true or false throws JSONException.
                        intent.putExtra("mute", data.getBoolean("data"));
                        mainPresenter.fireBroadcast(intent);
                        break;
                    case SOCKET_COLLECTION_CHANGE:
                        data = (JSONObject) args[0];
                        Logger.debug(SOCKET_TAG, data.toString());
                        intent = new Intent(ACTION_COLLECTION_CHANGED);
                        intent.putExtra("echo", data.getString("data"));
                        mainPresenter.fireBroadcast(intent);
                        break;

                    case SOCKET_YOUTUBE_PLAYLIST_CHANGE:
                        data = (JSONObject) args[0];
                        Logger.debug(SOCKET_TAG, data.toString());
                        intent = new Intent(ACTION_YOUTUBE_PLAYLIST_CHANGED);
                        intent.putExtra("echo", data.getString("data"));
                        mainPresenter.fireBroadcast(intent);
                        break;
                    case SOCKET_INTERNET_CHANGE:
                        Logger.debug(SOCKET_TAG, "system.internet.change");
                        mainPresenter.showAlert(R.string.error, R.string.cant_use_youtube);
                        break;
                    case SOCKET_CONNECT:
                        // Login is sent each time this listener receives the connect event.
                        mSocket.emit("login", "{'data': {'username': 'Client android', 'by': 'connect'}}");
                        break;
                    case SOCKET_SONG_CHANGE:
                        Logger.debug(SOCKET_TAG, "player.current_song_finish");
                        mainPresenter.updateSongCount();
                        break;

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a TLS context built on the trust manager below. ctx stays null if getInstance fails,
     * and any failure inside the try is logged or dropped rather than thrown.
     */
    private SSLContext getSslContext() throws NoSuchAlgorithmException {
        SSLContext ctx = null;

        TrustManager tm = new X509TrustManager() {
            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType)
                    throws CertificateException {
            }

            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType)
                    throws CertificateException {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }
        };
        try {
            ctx = SSLContext.getInstance("TLS");
            ctx.init(null, new TrustManager[]{tm}, null);
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (Throwable ignored) {
        }
        return ctx;
    }

    /**
     * Created in initiateKrExecution and set to null in destroySocket.
     */
    private ExecutionHandler serviceStartHandler;

    /**
     * Dispatches on msg.what: only 10 does anything, calling startCachingService on the handler's
     * thread, while other codes are logged and ignored.
     */
    private class ExecutionHandler extends Handler {

        public final int ACTION_START_CACHING_SERVICE = 10;
        private final String TAG = "ExecutionHandler";

        @Override
        public void handleMessage(Message msg) {
            Logger.debug(TAG, "Msg received : " + msg.what);
            switch (msg.what) {
                case ACTION_START_CACHING_SERVICE:
                    mainPresenter.startCachingService();
                    break;
                default:
                    break;
            }
        }
    }


}
