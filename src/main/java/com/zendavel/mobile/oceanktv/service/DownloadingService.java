/*
 * Downloads a song's video file into local storage and splits its audio tracks into WAV files with
 * FFmpeg, driven by start intents that add or cancel song ids. onStartCommand queues each new id
 * onto a single-thread executor, and the `songIds` and `futures` lists track queued work by
 * matching index. On the worker, preDownloadSongs fetches stream and song metadata over HTTP(S),
 * builds the file paths and the download URL, then calls downloadSongs. downloadSongs streams the
 * file to disk, reporting progress by broadcast, and hands it to generateAudioFiles. The FFmpeg
 * callbacks then save the record to the database, broadcast the outcome, drop the id from both
 * lists, and stop the service once nothing remains.
 */
package com.zendavel.mobile.oceanktv.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.Process;
import android.text.TextUtils;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegLoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.gson.Gson;
import com.zendavel.logger.Logger;
import com.zendavel.mobile.login.common.CommonResource;
import com.zendavel.mobile.oceanktv.dao.DbHelper;
import com.zendavel.mobile.oceanktv.dao.OceanKTVDao;
import com.zendavel.mobile.oceanktv.models.DownloadDBModel;
import com.zendavel.mobile.oceanktv.models.SongsModel;
import com.zendavel.mobile.oceanktv.models.StreamsContainerModel;
import com.zendavel.mobile.oceanktv.networking.ApiModelForRequest;
import com.zendavel.mobile.oceanktv.utils.AppPreferences;
import com.zendavel.mobile.oceanktv.utils.CommonUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.httpclient.ConnectTimeoutException;

public class DownloadingService extends Service {

    private static final String TAG = "DownloadingService";
    /**
     * Holds the outcome of whichever download last set it, shared by every song and every thread
     * because it is static, and sent as the status extra of completion broadcasts.
     */
    public static int DOWNLOAD_STATUS_CODE = DownloadingService.SUCCESS;
    /**
     * Distinct status codes carried in the KEY_MESSAGE extra of ACTION_SONG_DOWNLOAD_COMPLETE
     * broadcasts; receivers compare against these constants.
     */
    public static final int CANCELLED = 41984;
    public static final int SUCCESS = 41472;
    public static final int STOPPED_INSUFFICIENT_STORAGE = 41985;
    public static final int FAILED_SERVER_ISSUE = 41986;
    public static final int FAILED_EXCEPTION = 41987;
    public static final int FAILED_UNSUPPORTED = 41988;


    public static final String PROGRESS = "progress";
    /**
     * Completion broadcasts use this action, while progress broadcasts reuse ACTION_ADD_SONGID
     * with a PROGRESS extra.
     */
    public static final String ACTION_SONG_DOWNLOAD_COMPLETE = "com.oceantktv.download.SONG_DOWNLOAD_COMPLETE";
    public static final String ACTION_ADD_SONGID = "com.oceantktv.download.ADD_SONG_ID";
    public static final String ACTION_REMOVE_SONGID = "com.oceantktv.download.REMOVE_SONG_ID";
    public static final String ACTION_INTERRUPTED = "com.oceantktv.download.ACTION_INTERRUPTED";
    public static final String KEY = "songID";
    public static final String KEY_MESSAGE = "message";
    /**
     * Static root for all song files, assigned in onCreate; the path builders and deleteSongsFiles
     * read it, so nothing may run before onCreate.
     */
    public static String BASE_PATH;
    private FFmpeg ffmpeg;
    private boolean isFfmpegLoaded;
    private static final String CONVERT_AUDIO_COMMAND = "-i %s %s";
    private static final String EXTRACT_AUDIO_DUAL = "-i %s -map 0:1 %s -map 0:2 %s";
    private static final String EXTRACT_AUDIO_SOLO = "-i %s -map 0:1 %s";
    private final IBinder mBinder = new MyBinder();
    /**
     * Returns true for every host name; it is attached alongside tm to every HTTPS connection
     * opened in getSongInfo and downloadSongs.
     */
    HostnameVerifier trustAllHostNames = new HostnameVerifier() {
        @Override
        public boolean verify(String s, SSLSession sslSession) {
            return true;
        }
    };
    /**
     * Kept index-aligned with futures: entry i of each list belongs to the same queued download,
     * so each add and each removal must touch both lists together.
     */
    private ArrayList<Integer> songIds = new ArrayList<>();
    private ArrayList<Future> futures = new ArrayList<>();

    /**
     * Returns the live list itself, so a bound client sees ids as they are added and removed.
     */
    public ArrayList<Integer> getSongIds() {
        return songIds;
    }


    @Override
    public void onDestroy() {
        Logger.info(TAG, "Service Destroy");
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Builds the root from external storage, an app folder and the saved IP preference, so
        // files are kept apart per server; an unset preference leaves an empty segment.
        BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "OceanKtv" + File.separator + AppPreferences.getAppPreferences(this).getString(AppPreferences.IP, "") + File.separator;
        ffmpeg = FFmpeg.getInstance(this);
        try {
            // Loading is asynchronous; LoadedResponse reports the result, and a device without
            // support only prints the exception.
            ffmpeg.loadBinary(new LoadedResponse());
        } catch (FFmpegNotSupportedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system can pass a null intent, in which case nothing happens.
        if (intent != null) {
            // A missing extra yields 0, which the add branch ignores and the remove branch will
            // not find in songIds.
            final Integer songId = intent.getIntExtra("songId", 0);
            // Any action other than ACTION_ADD_SONGID is treated as a cancel request for the given
            // id.
            if (intent.getAction().equals(ACTION_ADD_SONGID)) {
                // Duplicate requests for an id already queued or running are dropped.
                if (songId != 0 && !songIds.contains(songId)) {
                    // The executor has one thread, so downloads run one at a time in submission
                    // order.
                    final Future future = DefaultExecutorSupplier.getInstance().mExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            preDownloadSongs(songId);
                        }
                    });

                    // The id and its future are appended together to keep the two lists
                    // index-aligned.
                    songIds.add(songId);
                    futures.add(future);
                    Logger.info(TAG, "Song id : " + songId + " added.");
                    if (DefaultExecutorSupplier.getInstance().mExecutor != null)
                        Logger.info(TAG, "Active threads : " + DefaultExecutorSupplier.getInstance().mExecutor.getActiveCount());
                }
            } else {
                // Cancellation finds the future by the id's position in songIds, which relies on
                // the two lists staying aligned.
                int index = songIds.indexOf(songId);
                // cancel(true) interrupts a running task, and the read loop in downloadSongs sees
                // this through Thread.interrupted(). If cancel returns false because the task
                // already finished, both lists are left unchanged.
                if (index >= 0 && futures.get(index).cancel(true)) {
                    futures.remove(index);
                    // songId is an Integer here, so remove(Object) runs and deletes the value, not
                    // the element at that index.
                    songIds.remove(songId);
                    Logger.info(TAG, "Song id : " + songId + " removed.");
                    // The service stops itself once the last tracked song has been cancelled.
                    if (songIds.isEmpty()) {
                        stopSelf();
                    }
                }
            }
        }
        // Not sticky: if the process is killed, the system does not restart the service to redo
        // queued downloads.
        return START_NOT_STICKY;
    }


    /**
     * Runs on the executor thread. It makes two metadata requests, then fills a DownloadDBModel
     * with names and paths before handing off to downloadSongs.
     */
    private void preDownloadSongs(int songId) {
        try {
            DownloadDBModel downloadDBModel = new DownloadDBModel();
            Gson gson = new Gson();
            // First request: the song's stream list, used only to count streams.
            String mUrl = ApiModelForRequest.getBaseUrl(this) + "songs/" + songId + "/streams";
            final String responseSongInfo = getSongInfo(mUrl,songId);
            // A null reply means getSongInfo has already broadcast a failure and cleaned up; an
            // empty reply body is reported here as a server failure.
            if (responseSongInfo == null) return; // getSongInfo has already reported the error

            if (TextUtils.isEmpty(responseSongInfo)) {
                handleError(FAILED_SERVER_ISSUE,songId);
                return;
            }
            StreamsContainerModel streamsInfoModel = gson.fromJson(responseSongInfo, StreamsContainerModel.class);
            // Fewer than three streams marks the song as solo, so generateAudioFiles extracts one
            // audio file instead of two.
            if (streamsInfoModel.getStreamsModels().size() < 3) {
                downloadDBModel.setSoloTrack(true);
                Logger.error(TAG, "Stream count less than 3. Non-vocal track not present.");
            }

            // Second request: the song record, which gives the file name, the server URL and the
            // guide-track flag.
            mUrl = ApiModelForRequest.getBaseUrl(this) + "songs/" + songId;
            final String responseInfo = getSongInfo(mUrl,songId);
            if (responseInfo == null) return;

            if (TextUtils.isEmpty(responseInfo)) {
                handleError(FAILED_SERVER_ISSUE,songId);
                return;
            }
            SongsModel songsModel = gson.fromJson(responseInfo, SongsModel.class);

            File mediaStorageDir = new File((BASE_PATH + "Downloaded"));
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }

            try {

                // The .nomedia marker is placed in BASE_PATH, the parent of Downloaded.
                // createNewFile leaves an existing marker as it is.
                File noMediaFile = new File(mediaStorageDir.getParentFile(), ".nomedia");
                noMediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            String sourceFile = songsModel.getFileName();
            // Derives the server folder by removing every "/share" and every occurrence of the
            // file name; for example, "/share/Music/a.mp4" with name "a.mp4" gives "/Music/".
            String sourcePath = songsModel.getUrl().replace("/share", "").replace(sourceFile, "");

            // The session id comes from the shared selected session, and the path and name are
            // URI-encoded before being put into the download query string.
            String param = String.format("func=download&sid=%s&isfolder=0&compress=0&source_path=%s&source_file=%s&source_total=1", CommonResource.selectedSession.getSid(), Uri.encode(sourcePath), Uri.encode(sourceFile), "UTF-8");
            mUrl = ApiModelForRequest.getDownloadUrl(this) + param;
            // Both audio targets sit next to the video: "<id>.wav" and "<id>_1.wav".
            String path = BASE_PATH + "Downloaded" + File.separator;
            path += songId + ".wav";
            String path1 = BASE_PATH + "Downloaded" + File.separator;
            path1 += songId + "_1.wav";
            // When the guide-track flag is "1", the two paths swap, so audioPath becomes
            // "<id>_1.wav" and audioPath1 becomes "<id>.wav". FFmpeg writes input stream 1 to
            // audioPath and stream 2 to audioPath1.
            if (songsModel.getGuideTrack().equalsIgnoreCase("1")) {
                String temp = path;
                path = path1;
                path1 = temp;
            }
            downloadDBModel.setSongId(songId);
            downloadDBModel.setSongName(songsModel.getSongName());
            downloadDBModel.setTotalTime(0);
            downloadDBModel.setArtisName(songsModel.getArtistName());
            downloadDBModel.setGuideTrack(songsModel.getGuideTrack());
            downloadDBModel.setAudioPath(path);
            downloadDBModel.setAudioPath1(path1);
            // The path variable is reused for the video target "<id>.mp4", which downloadSongs
            // writes and FFmpeg reads.
            path = BASE_PATH + "Downloaded" + File.separator;
            path += songId + ".mp4";
            downloadDBModel.setVideoPath(path);
            // Any IO or TLS setup exception from the steps above is reported through
            // handleException, which broadcasts a failure and deletes partial files.
            downloadSongs(songId,mUrl,downloadDBModel);

        } catch (IOException e) {
            e.printStackTrace();
            handleException(e,songId);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            handleException(e,songId);
        } catch (KeyManagementException e) {
            e.printStackTrace();
            handleException(e,songId);
        }
    }

    /**
     * Performs a GET and returns the body as one string. It returns null when a failure has
     * already been reported: a 403 maps to FAILED_UNSUPPORTED, and any other status of 400 or
     * above maps to FAILED_EXCEPTION. Statuses below 400 have their body read.
     */
    private String getSongInfo(String mUrl,int songId ) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        String responseSongInfo = null;
        HttpURLConnection httpURLConnection = null;
        URL url = new URL(mUrl);
        // HTTPS connections get an SSL context built from tm and the host verifier above; plain
        // URLs use the default connection.
        if (mUrl.startsWith("https")) {
            httpURLConnection = (HttpsURLConnection) url.openConnection();
            TrustManager[] trustAllCerts = new TrustManager[]{tm};
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllCerts, new java.security.SecureRandom());
            ((HttpsURLConnection) httpURLConnection).setSSLSocketFactory(sc.getSocketFactory());
            ((HttpsURLConnection) httpURLConnection).setHostnameVerifier(trustAllHostNames);
        } else {
            httpURLConnection = (HttpURLConnection) url.openConnection();
        }
        // getResponseCode sends the request and waits for the reply status.
        int serverReponseCode = httpURLConnection.getResponseCode();
        if (serverReponseCode == 403) {
            Logger.error(TAG, "Api : " + mUrl + "\n failed with status code : " + serverReponseCode);
            handleError(FAILED_UNSUPPORTED,songId);
            return null;
        } else if (serverReponseCode >= 400) {
            Logger.error(TAG, "Api : " + mUrl + "\n failed with status code : " + serverReponseCode);
            handleException(null,songId);
            return null;
        } else {
            // readStream joins the lines with no separators, which is enough for a JSON body.
            InputStream is = httpURLConnection.getInputStream();
            responseSongInfo = readStream(is);
            httpURLConnection.disconnect();
        }
        return responseSongInfo;
    }

    /**
     * Streams the video to videoPath in 10 KB reads, checking for cancellation and network loss on
     * each read. It then either starts audio extraction or broadcasts the failure status.
     */
    private void downloadSongs(Integer songId, String mUrl, DownloadDBModel downloadDBModel) {
        HttpURLConnection httpURLConnection = null;
        boolean mFailedToDownload = false;
        boolean isInterrupted = false;

        String infos = "Starting download :-" + "\n" + "song id  : " + downloadDBModel.getSongId();
        Logger.info(TAG, infos);
        try {
            URL url = new URL(mUrl);

            if (mUrl.startsWith("https")) {
                httpURLConnection = (HttpsURLConnection) url.openConnection();
                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, new TrustManager[]{tm}, new java.security.SecureRandom());
                ((HttpsURLConnection) httpURLConnection).setSSLSocketFactory(sc.getSocketFactory());
                ((HttpsURLConnection) httpURLConnection).setHostnameVerifier(trustAllHostNames);
            } else {
                httpURLConnection = (HttpURLConnection) url.openConnection();
            }
            // Reading the status already connects, so the later connect() call has no further
            // effect.
            int statusCode = httpURLConnection.getResponseCode();
            infos = "status code :- " + statusCode + '\n' + "song id  : " + downloadDBModel.getSongId();
            Logger.info(TAG, infos);
            httpURLConnection.connect();

            // The declared size is used both for the storage check and as the divisor for progress
            // percentages.
            int lenghtOfFile = httpURLConnection.getContentLength();
            // On low space this only records STOPPED_INSUFFICIENT_STORAGE and logs it; a transfer
            // that completes later overwrites the code with SUCCESS.
            if (CommonUtils.getFreeStorage(this) <= lenghtOfFile) {
                DOWNLOAD_STATUS_CODE = STOPPED_INSUFFICIENT_STORAGE;
                infos = "Insufficient Storage :- " + '\n' + "song id  : " + downloadDBModel.getSongId();
                Logger.error(TAG, infos);
            }
            InputStream input = new BufferedInputStream(httpURLConnection.getInputStream(), 8192);
            File file = new File(downloadDBModel.getVideoPath());
            // An earlier copy is removed, together with its WAV files, before writing starts.
            if (file.exists()) {
                deleteSongsFiles(songId);
            }

            OutputStream output = new FileOutputStream(downloadDBModel.getVideoPath());
            byte data[] = new byte[10240];
            long total = 0;
            int count;
            int perc = 0;
            // read returns -1 at end of stream, which exits the loop normally.
            while ((count = input.read(data)) != -1) {
                // Thread.interrupted() clears the interrupt flag, so isInterrupted keeps the fact
                // for the cleanup check after the loop.
                if (isInterrupted || Thread.interrupted()) {
                    isInterrupted = true;
                    mFailedToDownload = true;
                    DOWNLOAD_STATUS_CODE = CANCELLED;
                    infos = "Download Interrupted :- " + '\n' + "song id  : " + downloadDBModel.getSongId();
                    break;
                }

                // Connectivity is checked before each chunk is written; a lost network ends the
                // loop with CANCELLED and leaves the partial file in place.
                if (isNetworkAvailable()) {
                    total += count;
                    output.write(data, 0, count);
                    // Progress is computed with long arithmetic; for example, 105,000 of 1,000,000
                    // bytes gives 10.
                    int perc1 = (int) (total * 100 / lenghtOfFile);
                    // A broadcast goes out only after a gain of at least 10 points; with 10 KB
                    // reads of a 1,000,000-byte file, that is about every 10 reads.
                    if (perc1 - perc >= 10) {
                        perc = perc1;
                        infos = perc + "% File downloaded for song id  : " + downloadDBModel.getSongId();
                        Logger.info(TAG, infos);
                        sendBroadcast(new Intent(ACTION_ADD_SONGID).putExtra(KEY, songId).putExtra(PROGRESS, perc));
                    }
                } else {
                    mFailedToDownload = true;
                    DOWNLOAD_STATUS_CODE = CANCELLED;
                    infos = "Network unavailable :- " + '\n' + "song id  : " + downloadDBModel.getSongId();
                    Logger.error(TAG, infos);
                    break;
                }
            }
            // SUCCESS is set only when the loop reached the end of the stream with neither flag
            // set.
            if (!mFailedToDownload && !isInterrupted) {
                DOWNLOAD_STATUS_CODE = SUCCESS;
                infos = "File downloaded :- " + '\n' + "song id  : " + downloadDBModel.getSongId() + '\n' + "path : " + downloadDBModel.getVideoPath();
                Logger.info(TAG, infos);
            }

            // The streams are flushed and closed before the cleanup check so the file can be
            // deleted.
            output.flush();
            output.close();
            input.close();

            // After a cancellation the status becomes FAILED_EXCEPTION and the video and WAV files
            // are removed; the failure broadcast below then carries that code.
            if (isInterrupted || Thread.interrupted()) {
                DOWNLOAD_STATUS_CODE = FAILED_EXCEPTION;
                deleteSongsFiles(songId);
                Logger.error(TAG, infos);
            }


            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Running tasks : ");
            for (int taskId : songIds)
                stringBuilder.append(taskId + ",");

            Logger.info(TAG, stringBuilder.toString());
            // Only a complete download goes to extraction; network loss or cancellation broadcasts
            // the current status instead.
            if (!mFailedToDownload) {
                // Waits for any FFmpeg command in progress, since execute throws
                // FFmpegCommandAlreadyRunningException while another command is running.
                waitWhileFfmpegRunning();
                generateAudioFiles(downloadDBModel, songId);
            } else
                sendBroadcast(songId, DOWNLOAD_STATUS_CODE);

        } catch (SocketTimeoutException e) {
            handleException(e,songId);
        } catch (ConnectTimeoutException e) {
            handleException(e,songId);
        } catch (Exception e) {
            handleException(e,songId);
            e.printStackTrace();
        }

    }


    /**
     * Checks every 500 ms, calling itself again until FFmpeg reports no running command. An
     * interrupt during the sleep is thrown to the caller.
     */
    private void waitWhileFfmpegRunning() throws InterruptedException {
        if (ffmpeg.isFFmpegCommandRunning()) {
            Logger.debug(TAG, "FFMPEG is in waiting status");
            Thread.sleep(500);
            waitWhileFfmpegRunning();
        }
    }

    /**
     * Marks the song failed, broadcasts the failure, deletes its files and drops it from both
     * lists. It then sets the interrupt flag on the current thread. The exception argument is not
     * used.
     */
    private void handleException(final Exception e, final int songId) {
        DOWNLOAD_STATUS_CODE = FAILED_EXCEPTION;
        sendBroadcast(songId, DOWNLOAD_STATUS_CODE);
        deleteSongsFiles(songId);
        int index = songIds.indexOf(songId);
        // The future is removed by index before the id, so the two lists stay aligned.
        futures.remove(index);
        songIds.remove(Integer.valueOf(songId));
        // Sets the interrupt flag on the worker thread that called this method.
        Thread.currentThread().interrupt();
    }
    /**
     * Same cleanup as handleException, but broadcasts the status given by the caller, such as
     * FAILED_UNSUPPORTED or FAILED_SERVER_ISSUE.
     */
    private void handleError(final int status, final int songId) {
        DOWNLOAD_STATUS_CODE = status;
        sendBroadcast(songId, DOWNLOAD_STATUS_CODE);
        deleteSongsFiles(songId);
        int index = songIds.indexOf(songId);
        futures.remove(index);
        songIds.remove(Integer.valueOf(songId));
        Thread.currentThread().interrupt();
    }

    /**
     * Reports true only when an active network exists and is connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Removes only this song's three files: "<id>.mp4", "<id>.wav" and "<id>_1.wav". Other songs'
     * files and temp.wav are left alone, and a missing directory is skipped.
     */
    private void deleteSongsFiles(Integer songId) {
        File songFile;
        File dir = new File(BASE_PATH + "Downloaded");
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; children != null && i < children.length; i++) {
                songFile = new File(dir, children[i]);
                if (songFile.getName().equals(songId + ".mp4") || songFile.getName().equals(songId + ".wav") || songFile.getName().equals(songId + "_1.wav")) {
                    boolean delete = songFile.delete();
                    Logger.info(TAG, "File " + songFile.getName() + " deleted : " + delete);
                }
            }
        }
    }


    /**
     * Rewrites the two size fields of the WAVE header from the current file length.
     */
    private synchronized void fixWaveHeader(File file) {
        // Writes fileSize - 8 into bytes 4 to 7 and fileSize - 44 into bytes 74 to 77, least
        // significant byte first. For a 1,000-byte file, bytes 4 to 7 become E0 03 00 00, since
        // 992 is 0x3E0, and the second field becomes 956.
        try {
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
            File f = new File(file.getPath());
            long fileSize = f.length();

            long subChunk2Size = fileSize - 44;

            long offset = 4; // RIFF/WAVE header
            long totalDataLen = fileSize - 8;
/*** Fill with filesize - 8***/
            randomAccessFile.seek(offset);
            randomAccessFile.write((int) totalDataLen & 0xff);
            randomAccessFile.seek(offset + 1);
            randomAccessFile.write(((int) totalDataLen & 0xff00) >> 8);
            randomAccessFile.seek(offset + 2);
            randomAccessFile.write(((int) totalDataLen & 0xff0000) >> 16);
            randomAccessFile.seek(offset + 3);
            randomAccessFile.write(((int) totalDataLen & 0xff000000) >> 24);


            offset = 74;
/*** Fill with Subchunk2 size ***/
            randomAccessFile.seek(offset);
            randomAccessFile.write((int) subChunk2Size & 0xff);
            randomAccessFile.seek(offset + 1);
            randomAccessFile.write(((int) subChunk2Size & 0xff00) >> 8);
            randomAccessFile.seek(offset + 2);
            randomAccessFile.write(((int) subChunk2Size & 0xff0000) >> 16);
            randomAccessFile.seek(offset + 3);
            randomAccessFile.write(((int) subChunk2Size & 0xff000000) >> 24);
            randomAccessFile.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-encodes a WAV in place: the file is renamed to temp.wav, FFmpeg writes the result back
     * under the original name, and temp.wav is deleted when the command finishes. If the rename
     * fails, nothing runs.
     */
    private synchronized void convertAndSave(final File file) {

        File inputFile = new File(BASE_PATH + "Downloaded" + File.separator + "temp.wav");
        if (file.renameTo(inputFile)) {
            // Splitting "-i %s %s" gives three tokens, so indexes 1 and 2 are the input and output
            // placeholders.
            String[] command = CONVERT_AUDIO_COMMAND.split(" ");
            command[1] = inputFile.getPath();
            command[2] = file.getPath();
            final String cmd = TextUtils.join(" ", command);
            try {
                ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                    @Override
                    public void onStart() {
                        Logger.verbose(TAG, "Process Command started : " + cmd);
                    }

                    @Override
                    public void onFailure(String s) {
                        Logger.error(TAG, s);
                    }

                    @Override
                    public void onSuccess(String s) {
                        Logger.info(TAG, s);
                    }


                    @Override
                    public void onFinish() {
                        Logger.verbose(TAG, "Process Command finished : " + cmd);
                        inputFile.delete();
                    }
                });

            } catch (FFmpegCommandAlreadyRunningException e) {
                e.printStackTrace();
            }
        } else {
            Logger.error(TAG, file.getName() + " File rename failed");
        }
    }

    /**
     * Builds the FFmpeg extraction command from the model and runs it. Its callbacks finish the
     * song's lifecycle: a database record on success, a completion broadcast, and removal from
     * tracking.
     */
    private synchronized void generateAudioFiles(final DownloadDBModel downloadDBModel, final int songID) {
        String[] command;
        // The dual template splits into eight tokens with placeholders at 1, 4 and 7, mapping
        // input 0's streams 1 and 2 to two files. The solo template has five tokens and fills only
        // 1 and 4.
        if (!downloadDBModel.isSoloTrack()) {
            command = EXTRACT_AUDIO_DUAL.split(" ");
            command[7] = downloadDBModel.getAudioPath1();
        } else {
            command = EXTRACT_AUDIO_SOLO.split(" ");
        }
        command[1] = downloadDBModel.getVideoPath();
        command[4] = downloadDBModel.getAudioPath();
        final String finalCmd = TextUtils.join(" ", command);
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                    Logger.verbose(TAG, "Process Command started : " + finalCmd);
                }

                @Override
                public void onFailure(String s) {
                    // On failure the song is reported FAILED_UNSUPPORTED with no database record,
                    // and the downloaded files stay on disk.
                    sendBroadcast(songID, FAILED_UNSUPPORTED);
                    Logger.error(TAG, "Process Command failed" + s);

                }

                @Override
                public void onSuccess(String s) {
                    Logger.info(TAG, "Process Command success : " + s);
                    // The record is stored before the SUCCESS broadcast, so receivers can read it
                    // from the database.
                    insertDownloadSongs(downloadDBModel);
                    sendBroadcast(songID, SUCCESS);
                }

                @Override
                public void onFinish() {
                    Logger.verbose(TAG, "Process Command finished : " + finalCmd);
                    // onFinish runs after success or failure and is the only place a completed
                    // song leaves both lists. The index is read before any removal to keep the
                    // lists aligned.
                    if (songIds.contains(songID)) {
                        int index = songIds.indexOf(songID);
                        futures.remove(index);
                        songIds.remove(Integer.valueOf(songID));
                    }
                    // When this was the last tracked song, the service stops itself.
                    if (songIds.isEmpty()) {
                        stopSelf();
                    }
                }
            });

        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts one downloaded-song record through the shared helper. An insert error is only
     * printed, and the database is released in finally either way.
     */
    public void insertDownloadSongs(DownloadDBModel model) {

        final SQLiteDatabase mDatabase = DbHelper.sharedDbHelper().openDatabase();
        try {
            final OceanKTVDao mDao = new OceanKTVDao(mDatabase);
            mDao.insertDownLoadSongInfo(model);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.sharedDbHelper().closeDatabase();
        }
        Logger.info(TAG, "Values inserted in attempts table");
    }

    /**
     * Sends the completion broadcast with the song id under KEY and the status code under
     * KEY_MESSAGE.
     */
    private void sendBroadcast(final int songId, int statusCode) {
        Intent intent = new Intent(ACTION_SONG_DOWNLOAD_COMPLETE);
        intent.putExtra(KEY, songId);
        intent.putExtra(KEY_MESSAGE, statusCode);
        sendBroadcast(intent);
    }

    /**
     * Receives the asynchronous result of loading the FFmpeg binary started in onCreate; on
     * success it records the flag and logs the device and library versions.
     */
    private class LoadedResponse implements FFmpegLoadBinaryResponseHandler {

        @Override
        public void onSuccess() {

            isFfmpegLoaded = true;
            try {
                Logger.info(TAG, "FFmpeg successfully loaded" + "\n" + "Device FFmpeg Version : " + ffmpeg.getDeviceFFmpegVersion() + "\n" + "Library FFmpeg Version() : " + ffmpeg.getLibraryFFmpegVersion());
            } catch (FFmpegCommandAlreadyRunningException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure() {
            Logger.error(TAG, "Loading FFmepg failed");
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {

        }
    }

    /**
     * Reads the stream line by line and returns the joined text. Line breaks are dropped, and a
     * read error returns whatever was read before it.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String readStream(InputStream stream) {
        final StringBuilder sb = new StringBuilder();
        try (BufferedReader reader =
                     new BufferedReader(new InputStreamReader(stream))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();

    }

    // Accepts every certificate without checking it
    private X509TrustManager tm = new X509TrustManager() {

        public void checkClientTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
        }

        public void checkServerTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
        }

        public X509Certificate[] getAcceptedIssuers() {

            // Returns null rather than an issuer list.
            return null;
        }
    };

    /**
     * Lets a bound client reach this service instance, for example to read getSongIds.
     */
    public class MyBinder extends Binder {
        public DownloadingService getService() {
            return DownloadingService.this;
        }
    }

    /**
     * Lazily created holder for the shared one-thread executor. The queue has no bound, so
     * submitted downloads wait in order.
     */
    static class DefaultExecutorSupplier {
        final int NUMBER_OF_THREADS = 1;
        final ThreadPoolExecutor mExecutor;
        private static DefaultExecutorSupplier sInstance = null;

        private DefaultExecutorSupplier() {
            ThreadFactory threadFactory = new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    // Each worker thread sets background priority before running its task; a
                    // failure to set the priority is ignored so the task still runs.
                    Runnable wrapperRunnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                            } catch (Throwable t) {
                                // ignore exception
                            }
                            r.run();
                        }
                    };
                    return new Thread(wrapperRunnable);
                }
            };
            // Core and maximum sizes are both 1, so the pool never grows, and the 60-second
            // keep-alive does not apply to the core thread.
            mExecutor = new ThreadPoolExecutor(NUMBER_OF_THREADS, NUMBER_OF_THREADS, 60,
                    TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory);
        }

        /**
         * Creates the holder on first call and returns the same instance afterwards.
         */
        public static DefaultExecutorSupplier getInstance() {
            if (sInstance == null) {
                synchronized (DefaultExecutorSupplier.class) {
                    sInstance = new DefaultExecutorSupplier();
                }
            }
            return sInstance;
        }
    }
}
