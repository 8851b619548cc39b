/*
 * Keeps a small on-device cache of the songs at the head of a server-side queue. For each start,
 * onHandleIntent runs on the IntentService worker thread and fetches the queue JSON, parses it
 * with Gson and picks the first CACHING_COUNT songs whose source is not "Yt". It downloads those
 * songs one at a time into .mpeg files, then deletes every other file in the OceanKTV cache
 * folder. Each finished or already present song is announced with an ACTION broadcast carrying its
 * id and path, and ACTION_STOPPED is broadcast at the end of a run and on destruction. Bound
 * clients reach the service through MyBinder to poll download progress.
 */
package com.zendavel.mobile.oceanktv.service;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendavel.logger.Logger;
import com.zendavel.mobile.login.common.CommonResource;
import com.zendavel.mobile.oceanktv.models.QueueResponseModel;
import com.zendavel.mobile.oceanktv.networking.ApiModelForRequest;
import com.zendavel.mobile.oceanktv.utils.AppPreferences;
import com.zendavel.mobile.oceanktv.utils.CommonUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CachingService extends IntentService {
    private static final String TAG = "CachingService";
    private final IBinder mBinder = new MyBinder();
    /**
     * Appended to the base URL from ApiModelForRequest to form the queue request.
     */
    public String ENDPOINT_QUEUE = "kqueue/";
    /**
     * Action of the per-song broadcast; KEY and PATH name its int song id and file path extras.
     */
    public static final String ACTION = "com.oceantktv.GET_SONG_ID";
    /**
     * Broadcast with no extras when a run finishes while the binder is alive, and again from
     * onDestroy.
     */
    public static final String ACTION_STOPPED = "com.oceantktv.SERVICE_STOPPED";
    public static final String KEY = "songID";
    public static final String PATH = "songPath";
    /**
     * Boolean extra on the start intent; true switches downloads to the path that asks the server
     * for a link and sends GET instead of POST.
     */
    public static final String IS_GUEST = "param_is_guest";
    /**
     * Limit shared by getTopSongIds and downloadSongs, so the set kept on disk and the set
     * downloaded are both the first three non-"Yt" songs of the queue.
     */
    int CACHING_COUNT = 3;
    HostnameVerifier trustAllHostNames = new HostnameVerifier() {
        @Override
        public boolean verify(String s, SSLSession sslSession) {
            return true;
        }
    };
    /**
     * Id of the song whose bytes are being copied, or -1 when no copy loop is running; progress
     * holds its last percentage and is not reset between songs.
     */
    private int mSongId = -1;
    private int progress;
    private boolean isGuest;
    private X509TrustManager tm = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws
                CertificateException {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws
                CertificateException {

        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    };

    public CachingService() {
        super("CachingService");
    }

    /**
     * Returns a two-element array: index 0 is the song id (-1 if idle) and index 1 is the percent
     * done.
     */
    public int[] getCurrentDownloadingSongId() {
        return new int[]{mSongId, progress};
    }

    /**
     * Tells listeners that songId's file is complete at path; sent both after a download and when
     * the file already existed.
     */
    private void sendBroadcast(int songId, String path) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY, songId);
        intent.putExtra(PATH, path);
        sendBroadcast(intent);
    }

    private void sendBroadcast() {
        Intent intent = new Intent(ACTION_STOPPED);
        sendBroadcast(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Order matters here. The queue is fetched before isGuest is read, and songs are downloaded
     * before old files are deleted. A null response means requestRestApi has already called
     * stopSelf, and no song broadcasts are sent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            Logger.info(TAG, "Service started");
            String url = ApiModelForRequest.getBaseUrl(this) + ENDPOINT_QUEUE;
            String response = requestRestApi(url);
            isGuest = intent.getBooleanExtra(IS_GUEST, false);
            if (!TextUtils.isEmpty(response)) {
                Gson gson = new Gson();
                List<QueueResponseModel> queueResponses = gson.fromJson(response, new
                        TypeToken<List<QueueResponseModel>>() {
                        }.getType());

                // The cast relies on the list Gson built being an ArrayList.
                ArrayList<QueueResponseModel> queueResponseModels = (ArrayList<QueueResponseModel>)
                        queueResponses;
                // The kept set comes from the queue alone, not from which downloads succeed; e.g.
                // sources Yt, 5, 7, Yt, 9, 11 give [5, 7, 9], and 11.mpeg is later deleted.
                ArrayList<Integer> songIds = getTopSongIds(queueResponseModels);
                downloadSongs(queueResponseModels);
                deleteOtherFiles(songIds);
                // When the binder reports alive, the end of the run is announced; otherwise the
                // service stops itself, and onDestroy then sends ACTION_STOPPED.
                if (mBinder.isBinderAlive()) {
                    sendBroadcast();
                } else {
                    stopSelf();
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the queue in order, skipping "Yt" sources, and stops once CACHING_COUNT ids are
     * collected; a shorter queue yields fewer ids, and an empty one yields an empty list.
     */
    private ArrayList<Integer> getTopSongIds(ArrayList<QueueResponseModel> queueResponseModels) {
        ArrayList<Integer> songIds = new ArrayList<>();
        for (QueueResponseModel model : queueResponseModels) {
            if (songIds.size() == CACHING_COUNT) {
                break;
            }
            if (!model.getSongsModel().getUrlSource().equals("Yt"))
                songIds.add(model.getSongsModel().getId());
        }
        return songIds;
    }

    private void deleteOtherFiles(ArrayList<Integer> songIds) {
        // Every file here whose name is not "<id>.mpeg" for one of songIds is deleted, including
        // leftover ".part" files and songs that dropped out of the top of the queue; an empty
        // songIds clears the folder.
        File cacheFolder = new File(getCacheDir(), "/OceanKTV");
        if (cacheFolder.isDirectory()) {
            String[] files = cacheFolder.list();
            // list() returns null on an I/O error, which this condition treats as no files.
            for (int i = 0; files != null && i < files.length; i++) {
                File file = new File(cacheFolder, files[i]);
                // check if file name is one of the song IDs of caching limit or not
                boolean nameMatches = false;
                for (int songId : songIds) {
                    if (file.getName().equals(songId + ".mpeg")) {
                        nameMatches = true;
                        break;
                    }
                }
                // if file id is not one of the top id's delete it.
                if (!nameMatches) {
                    if (file.delete()) {
                        Logger.debug(TAG, "File " + file.getName() + " deleted");
                    }
                }
            }
        }
    }

    /**
     * Downloads the first CACHING_COUNT non-"Yt" songs in queue order, one after another. It
     * returns the ids newly written in this run; songs whose file already exists are broadcast but
     * not returned.
     */
    private ArrayList<Integer> downloadSongs(ArrayList<QueueResponseModel> queueResponseModels) throws
            UnsupportedEncodingException {
        ArrayList<Integer> extraSongs = new ArrayList<>();
        int count = 0;
        for (QueueResponseModel model : queueResponseModels) {
            // Check if the application is logged in
            if (AppPreferences.getAppPreferences(getApplicationContext()).getString(AppPreferences.IP,
                    null) == null) {
                Logger.error(TAG, "Application logged out. Aborting");
                stopSelf();
                break;
            }
            // Filter YouTube songs
            else if (model.getSongsModel().getUrlSource().equals("Yt")) {
                Logger.info(TAG, "SongId : " + model.getSongsModel().getId() + " source " +
                        "YouTube. Skipping download");
                continue;
            }

            // checks if caching limit is reached or not
            if (count == CACHING_COUNT) {
                Logger.info(TAG, "Caching count reached. Skipping download");
                break;
            }
            int songID = model.getSongsModel().getId();
            try {
                String mUrl = null;
                // The download URL carries the session id, the song's folder and its file name.
                // The folder is the song URL with "/share" and the file name removed; e.g.
                // "/share/music/a.mpeg" with file name "a.mpeg" gives "/music/".
                if (!isGuest) {
                    String file_name = model.getSongsModel().getFileName();
                    String source_path = model.getSongsModel().getUrl().replace("/share", "")
                            .replace(file_name, "");
                    String param = String.format("func=download&sid=%s&isfolder=0&compress=0&source_path=%s&source_file=%s&source_total=1",
                            CommonResource.selectedSession.getSid(), Uri.encode(source_path), Uri.encode
                                    (file_name), "UTF-8");
                    mUrl = ApiModelForRequest.getDownloadUrl(this) + param;
                } else {
                    // ask the server for the download link of the song
                    String url = ApiModelForRequest.getBaseUrl(this) + "songs/" + songID +
                            "/download_link";
                    String data = requestRestApi(url);
                    try {
                        // The link is read from the "url" field; if parsing fails, mUrl stays
                        // null, new URL then throws, and the outer catch moves on to the next
                        // song.
                        JSONObject jsonObject = new JSONObject(data);
                        mUrl = jsonObject.getString("url");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Logger.debug(TAG, "Local download url " + mUrl);
                }
                URL url = new URL(mUrl);
                HttpURLConnection connection;
                if (mUrl.startsWith("https")) {
                    HttpsURLConnection connection1 = (HttpsURLConnection) url.openConnection();
                    SSLContext sc;
                    sc = SSLContext.getInstance("TLS");
                    sc.init(null, new TrustManager[]{tm}, new java.security
                            .SecureRandom());
                    connection1.setSSLSocketFactory(sc.getSocketFactory());
                    connection1.setHostnameVerifier(trustAllHostNames);
                    connection = connection1;
                } else {
                    connection = (HttpURLConnection) url.openConnection();
                }
                // getResponseCode connects and sends the request implicitly, so the connect() call
                // below adds nothing further.
                connection.setRequestMethod(isGuest ? "GET" : "POST");
                int statusCode = connection.getResponseCode();
                Logger.debug(TAG, "Status code : " + statusCode);
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    connection.connect();
                    int lengthOfFile = connection.getContentLength();
                    Logger.debug(TAG, "Length of File : " + lengthOfFile);
                    Logger.debug(TAG, "Free Storage : " + CommonUtils.getFreeStorage(this));
                    // Integer division, so 5,500,000 bytes is logged as 5 MB.
                    Logger.info(TAG, "Song ID : " + songID + " length Of File " + (lengthOfFile /
                            (1024 * 1024)) + " MB downloading");
                    // The song is downloaded only when free storage exceeds the reported length;
                    // otherwise it is skipped but still counted.
                    if (CommonUtils.getFreeStorage(this) > lengthOfFile) {
                        // download the file
                        InputStream inputStream = new BufferedInputStream(connection
                                .getInputStream(), 8192);
                        String path = CommonUtils.createDirectory(this).getPath() + File
                                .separator + songID + ".mpeg";
                        File file = new File(path);
                        // An existing final file is treated as complete, because downloads are
                        // written under a ".part" name and renamed only at the end.
                        if (file.exists()) {
                            Logger.info(TAG, "Song ID : " + songID + " file exists");
                            sendBroadcast(songID, path);
                            continue;
                        }
                        // While it is being written, the file's name never matches "<id>.mpeg". An
                        // interrupted download is therefore retried on the next run, and
                        // deleteOtherFiles removes the leftover.
                        OutputStream outputStream = new FileOutputStream(path + ".part");

                        byte data1[] = new byte[1024 * 10];
                        long total = 0, prevTotal = 0;
                        int count1;
                        // Visible through getCurrentDownloadingSongId only for the length of the
                        // copy loop.
                        mSongId = songID;
                        while ((count1 = inputStream.read(data1)) != -1) {
                            total += count1;
                            outputStream.write(data1, 0, count1);
                            if (total != prevTotal) {
                                prevTotal = total;
                                // total is a long, so total * 100 does not overflow; e.g.
                                // 1,000,000 of 4,000,000 bytes gives 25.
                                progress = (int) ((total * 100) / lengthOfFile);
                            }
                        }
                        mSongId = -1;
                        outputStream.flush();
                        outputStream.close();
                        inputStream.close();
                        // renameTo reports failure by returning false; the IOException turns that
                        // into a logged per-song failure and skips the broadcast.
                        if (!new File(path + ".part").renameTo(file)) {
                            throw new IOException("Unable to store song " + songID);
                        }
                        sendBroadcast(songID, path);
                        Logger.verbose(TAG, "Song id : " + songID + " downloaded.");
                        extraSongs.add(songID);
                    } else {
                        Logger.error(TAG, "Insufficient storage");
                    }
                } else {
                    // A non-200 response is logged with its path, status and error body, and the
                    // loop continues with the next song.
                    StringBuilder mBuilder = new StringBuilder();
                    mBuilder.append("url : ").append(url.getPath()).append('\n');
                    mBuilder.append("status code : ").append(statusCode).append('\n');
                    String response = inputStreamToString(new BufferedInputStream(connection
                            .getErrorStream()));
                    mBuilder.append("response : ").append(response);
                    Logger.error(TAG, mBuilder.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                count++;
            }
        }
        return extraSongs;
    }

    /**
     * Keeps line breaks, unlike readStream; used only to format error bodies for the log.
     */
    private String inputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader br;
        br = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        StringBuilder mBuilder = new StringBuilder();
        while ((line = br.readLine()) != null) {
            mBuilder.append(line).append('\n');
        }
        return mBuilder.toString();
    }

    /**
     * Sends a request with the default method and returns the body on status 200. Any other
     * status, any exception or an unknown host leaves the result null. A null result reaches the
     * finally block, which calls stopSelf.
     */
    private String requestRestApi(String mUrl) {
        String finalString = null;

            try {
                URL url = new URL(mUrl);
                HttpURLConnection connection;
                if (mUrl.startsWith("https")) {
                    HttpsURLConnection connection1 = (HttpsURLConnection) url.openConnection();
                    SSLContext sc;
                    sc = SSLContext.getInstance("TLS");
                    sc.init(null, new TrustManager[]{tm}, new java.security
                            .SecureRandom());
                    connection1.setSSLSocketFactory(sc.getSocketFactory());
                    connection1.setHostnameVerifier(trustAllHostNames);
                    connection = connection1;
                } else {
                    connection = (HttpURLConnection) url.openConnection();
                }
                int responseCode = connection.getResponseCode();
                if (responseCode == 200) {
                    finalString = readStream(connection.getInputStream());
                } else {
                    Logger.error(TAG, "Response code : " + responseCode);
                }
                connection.disconnect();
            }catch (UnknownHostException e){
                Logger.error(TAG,"Unable to resolve address. Aborting service.");
                stopSelf();
            }
            catch (Exception e) {
                e.printStackTrace();
            }finally {
                if(finalString == null){
                    Logger.error(TAG,"Unable to fetch data. Aborting service.");
                    stopSelf();
                }
            }

        return finalString;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String readStream(InputStream in) {
        StringBuilder sb;
        sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                in))) {
            String nextLine = "";
            while ((nextLine = reader.readLine()) != null) {
                sb.append(nextLine);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "Service stopped");
        sendBroadcast();
        super.onDestroy();
    }

    /**
     * Returned from onBind so a client in the same process can call getService and use this
     * instance directly.
     */
    public class MyBinder extends Binder {
        public CachingService getService() {
            return CachingService.this;
        }
    }
}
