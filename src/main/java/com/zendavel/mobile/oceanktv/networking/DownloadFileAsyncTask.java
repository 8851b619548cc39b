/*
 * Downloads one file in the background and reports the outcome to a PostDownloadDelegate. execute
 * takes the URL and a song id, and setPath must supply the target path first. doInBackground
 * streams the body into a .part file, publishes percent progress and renames the file to the
 * target when done. Its status code is turned into a delegate call by onPostExecute.
 */
package com.zendavel.mobile.oceanktv.networking;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.zendavel.logger.Logger;
import com.zendavel.mobile.oceanktv.utils.CommonUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class DownloadFileAsyncTask extends AsyncTask<String, Integer, Integer> {

    private static final String TAG = "DownloadFileAsyncTask";
    private String mPath;
    private Activity activity;
    private String songId;

    /**
     * Internal result codes returned by doInBackground; they look like HTTP statuses but only
     * drive the switch in onPostExecute.
     */
    private static final int DOWNLOAD_SUCCESS = 200,
            DOWNLOAD_FAILED = 502,
            INSUFFICIENT_STORAGE = 412;

    private boolean isCancelled;
    private final Boolean isGuest;
    private PostDownloadDelegate postDownloadDelegate;

    /**
     * Starts at -1 so that the first percentage, even 0, differs from it and reaches the delegate.
     */
    private Integer mProgress = -1;

    public String getSongId() {
        return songId;
    }

    HostnameVerifier trustAllHostNames = new HostnameVerifier() {
        @Override
        public boolean verify(String s, SSLSession sslSession) {
            return true;
        }
    };

    private X509TrustManager tm = new X509TrustManager() {
        public void checkClientTrusted(X509Certificate[] xcs, String string) throws CertificateException {
        }

        public void checkServerTrusted(X509Certificate[] xcs, String string) throws CertificateException {
        }

        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    };

    /**
     * isGuest picks GET for guests and POST otherwise; a null value makes its unboxing throw in
     * doInBackground, and the task ends as DOWNLOAD_FAILED.
     */
    public DownloadFileAsyncTask(Activity activity, PostDownloadDelegate downloadDelegate, Boolean isGuest) {
        this.activity = activity;
        this.postDownloadDelegate = downloadDelegate;
        this.isGuest = isGuest;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The storage check needs the activity, so without one the task cancels itself; a
        // cancelled task gets onCancelled instead of onPostExecute, so no delegate method runs.
        if (this.activity == null) {
            cancel(true);
        }
    }


    @Override
    protected Integer doInBackground(String... url) {

        InputStream input;
        URL connectionURL;
        HttpURLConnection httpURLConnection;
        OutputStream output;

        long total = 0;
        long lastReportedTotal = 0;

        try {
            songId = url[1];
            Logger.debug(TAG, "Downloading song : " + songId);

            connectionURL = new URL(url[0]);
            if (url[0].startsWith("https")) {
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) connectionURL.openConnection();
                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, new TrustManager[]{tm}, new SecureRandom());
                httpsURLConnection.setSSLSocketFactory(sc.getSocketFactory());
                httpsURLConnection.setHostnameVerifier(trustAllHostNames);
                httpURLConnection = httpsURLConnection;
            } else {
                httpURLConnection = (HttpURLConnection) connectionURL.openConnection();
            }
            httpURLConnection.setRequestMethod(isGuest ? "GET" : "POST");
            httpURLConnection.connect();

            // this will be useful so that you can show a typical 0-100% progress bar
            int fileLength = httpURLConnection.getContentLength();
            // fileLength is -1 when the server sends no length, and then the storage check below
            // does not fail.
            Logger.debug(TAG, "Length of File : " + fileLength);
            Logger.debug(TAG, "Free Storage : " + CommonUtils.getFreeStorage(this.activity));

            // An equal size counts as not enough: with 5,000,000 bytes free and a 5,000,000-byte
            // file the task returns INSUFFICIENT_STORAGE.
            if (CommonUtils.getFreeStorage(this.activity) <= fileLength) {
                Logger.error(TAG, "Insufficient storage");
                return INSUFFICIENT_STORAGE;
            } else {

                input = new BufferedInputStream(httpURLConnection.getInputStream(), 8192);
                Logger.debug(TAG, " lengthOfFile " + fileLength);
                File file = new File(mPath);
                // A file at the target with exactly the reported length counts as done, and the
                // task returns success without reading the body; a file of any other size is
                // deleted and fetched again.
                if (file.exists() && file.length() != fileLength) {
                    file.delete();
                } else if (file.exists()) {
                    Logger.debug(TAG, "Song : " + songId + " exists");
                    return DOWNLOAD_SUCCESS;
                }

                // Output stream
                output = new FileOutputStream(mPath + ".part");
                // The body is written to the path plus .part and renamed to the target only after
                // the loop has read to the end of the stream.
                byte data[] = new byte[1024 * 10];

                int count = 0;
                while ((count = input.read(data)) != -1) {
                    // Checked once per chunk of up to 10,240 bytes, so a cancel stops the copy at
                    // the next read.
                    if (isCancelled()) {
                        return DOWNLOAD_FAILED;
                    }

                    total += count;
                    // writing data to file
                    output.write(data, 0, count);

                    // The percentage is computed in long, so total * 100 cannot overflow: 10,240
                    // of 2,048,000 bytes gives 0 and 20,480 gives 1, and repeated values are
                    // filtered in onProgressUpdate.
                    if (total != lastReportedTotal) {
                        lastReportedTotal = total;
                        // publishing the progress....
                        int publishTotal = (int) ((total * 100) / fileLength);
                        publishProgress(publishTotal);
                    }
                }

                output.flush();

                // closing streams
                output.close();
                input.close();
                // renameTo signals failure by returning false, which becomes DOWNLOAD_FAILED and
                // leaves the .part file in place.
                if (!new File(mPath + ".part").renameTo(file)) {
                    return DOWNLOAD_FAILED;
                }
            }

        } catch (Exception e) {
            // Any exception, from the network or from a file, becomes DOWNLOAD_FAILED after its
            // message is logged.
            Log.e("Error: ", String.valueOf(e.getMessage()));
            return DOWNLOAD_FAILED;
        }

        return DOWNLOAD_SUCCESS;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Runs on the main thread and passes a percentage on only if it is at most 100 and differs
        // from the last one, so 0, 0, 1 reaches the delegate as 0, 1.
        if ((values[0] <= 100) && (values[0] != mProgress)) {
            mProgress = values[0];
            postDownloadDelegate.downloadProgressUpdate(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Integer statusCode) {
        super.onPostExecute(statusCode);
        // songId is reset before the delegate runs, so getSongId called from a callback returns
        // -1.
        songId = "-1";
        switch (statusCode) {
            case DOWNLOAD_SUCCESS:
                postDownloadDelegate.playVideo(this.mPath);
                break;
            case DOWNLOAD_FAILED:
                postDownloadDelegate.playVideoFailed(this.mPath);
                break;
            case INSUFFICIENT_STORAGE:
                postDownloadDelegate.storageInsufficient();
                break;
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Only sets the flag and logs; no delegate method is called on cancel.
        isCancelled = true;
        Logger.error(TAG, "Async task cancelled");
    }

    public interface PostDownloadDelegate {
        void playVideo(String path);

        void playVideoFailed(String path);

        void storageInsufficient();

        void downloadProgressUpdate(int progress);

    }
}
