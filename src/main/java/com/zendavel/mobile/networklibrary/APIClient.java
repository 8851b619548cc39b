/*
 * Performs one blocking HTTP or HTTPS request described by a BaseAbstractApiModel and packs the
 * status, headers, body and any error message into an ApiResponseModel. requestConnection hands
 * off to requestApi, which opens the connection, applies the method, timeouts and headers, writes
 * an optional body, and reads the input or error stream. Its finally block disconnects any open
 * connection and logs the call. The connection is kept in a field so requestDisconnection, called
 * by ApiCallAsyncTask.onCancelled, can reach it. No exception escapes: I/O failures become status
 * 504 and any other exception becomes 404.
 */
package com.zendavel.mobile.networklibrary;

import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

class APIClient {

    private static final String TAG = APIClient.class.getCanonicalName();

    /**
     * Both timeouts are in milliseconds, so 60000 gives 60 seconds to connect and 60 seconds per
     * read.
     */
    private final int TIMEOUT_CONNECTION = 60000;
    private final int TIMEOUT_SOCKET = 60000;

    /**
     * Kept as a field rather than a local so requestDisconnection can reach the connection that
     * requestApi is using.
     */
    HttpURLConnection httpURLConnection = null;
    HostnameVerifier trustAllHostNames;
    private X509TrustManager tm;

    APIClient() {

        trustAllHostNames = new HostnameVerifier() {
            // Just allow them all.
            public boolean verify(String hostname, SSLSession session) {
                return true;
            }
        };

        tm = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // Currently, we don't do anything with client certificates
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                try {
                    chain[0].checkValidity();
                } catch (Exception e) {
                    throw new CertificateException("Certificate not valid or trusted.");
                }
            }

            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }
        };

    }

    /**
     * ApiCallAsyncTask calls this entry point from doInBackground, so it runs on a worker thread.
     */
    ApiResponseModel requestConnection(final BaseAbstractApiModel mModel) {
        return requestApi(mModel);
    }

    private ApiResponseModel requestApi(final BaseAbstractApiModel mModel) {

        ApiResponseModel resultModel = new ApiResponseModel();
        Map<String, String> responseHeaderMap;
        // Declared outside the try block so the finally block can hand it to printLog.
        long startTime = 0;

        try {

            startTime = System.currentTimeMillis();
            // A malformed URL throws MalformedURLException, which is an IOException, so it ends up
            // as status 504 rather than 404.
            URL url = new URL(mModel.getRequestUrl());

            // mSecured is set by setRequestUrl only when the URL starts with "https".
            if (mModel.isSecured()) {

                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();

                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[]{tm}, new SecureRandom());

                httpsURLConnection.setSSLSocketFactory(context.getSocketFactory());
                httpsURLConnection.setHostnameVerifier(trustAllHostNames);

                this.httpURLConnection = httpsURLConnection;

            } else {

                this.httpURLConnection = (HttpURLConnection) url.openConnection();

            }

            // The enum constant's name is used as the request method, so MethodType.POST sends
            // "POST".
            this.httpURLConnection.setRequestMethod(mModel.getMethodName().name());
            this.httpURLConnection.setUseCaches(false);
            this.httpURLConnection.setConnectTimeout(TIMEOUT_CONNECTION);
            this.httpURLConnection.setReadTimeout(TIMEOUT_SOCKET);
            this.httpURLConnection.setRequestProperty("Accept", "*/*");

            // iterator.remove empties the model's own header map while copying it, so the same
            // model sent again carries no custom headers unless putHeader is called again.
            Iterator<Map.Entry<String, String>> iterator = mModel.getHeaderMap().entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> pairs = iterator.next();
                this.httpURLConnection.setRequestProperty(pairs.getKey(), pairs.getValue());
                iterator.remove();
            }

            // TextUtils.isEmpty is true for both null and "", so the model's default postData of
            // "" sends no body.
            if (!TextUtils.isEmpty(mModel.getPostData())) {

                this.httpURLConnection.setDoOutput(true);
                DataOutputStream outputStream = new DataOutputStream(this.httpURLConnection.getOutputStream());
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));

                writer.write(mModel.getPostData());
                writer.flush();
                writer.close();

            }

            // getQuery form-encodes the pairs as the body, so [a=1, b="x y"] is written as
            // "a=1&b=x%20y".
            if (!mModel.getNameValueParams().isEmpty()) {

                this.httpURLConnection.setDoOutput(true);
                DataOutputStream outputStream = new DataOutputStream(this.httpURLConnection.getOutputStream());
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));

                writer.write(getQuery(mModel.getNameValueParams()));
                writer.flush();
                writer.close();

            }

            // Writing a body through getOutputStream already opens the connection, in which case
            // this call has no further effect.
            this.httpURLConnection.connect();

            int responseCode = this.httpURLConnection.getResponseCode();

            InputStream stream = null;
            // For status 400 and above, getInputStream throws, so the body is read from the error
            // stream. That stream can be null, and then the result is "".
            if (responseCode >= 400) {

                InputStream errorStream = this.httpURLConnection.getErrorStream();
                stream = errorStream != null ? new BufferedInputStream(errorStream) : null;

            } else {

                stream = new BufferedInputStream(this.httpURLConnection.getInputStream());

            }

            responseHeaderMap = new HashMap<>();
            // A header with several values keeps only its last one; for example, two Set-Cookie
            // values leave the second. The status line arrives under a null key, which HashMap
            // accepts.
            for (Map.Entry<String, List<String>> entry : this.httpURLConnection.getHeaderFields().entrySet()) {

                for (String value : entry.getValue()) {

                    responseHeaderMap.put(entry.getKey(), value);

                }

            }

            resultModel.setResponseHeaderMap(responseHeaderMap);

            String result = inputStreamToString(stream);

            resultModel.setStatusCode(responseCode);
            resultModel.setResponseData(result);

        } catch (java.io.IOException e) {

            // Timeouts and other I/O failures are reported as 504, which ErrorCodeHandler turns
            // into the timeout message.
            e.printStackTrace();
            resultModel.setErrorMsg(e.getLocalizedMessage());
            resultModel.setStatusCode(504);

        } catch (Exception e) {

            e.printStackTrace();
            resultModel.setErrorMsg(e.getLocalizedMessage());
            // Any other exception, such as a failure while setting up the TLS context, is reported
            // as 404.
            resultModel.setStatusCode(404);

        } finally {
            // Runs on both success and failure. printLog comes after it, so the logged time
            // includes the disconnect.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            printLog(mModel, resultModel, startTime);
        }

        return resultModel;

    }


    /**
     * Converts InputStream to String
     */
    private String inputStreamToString(InputStream inputStream) throws IOException {
        // A null stream, as when the error stream is absent, yields "" instead of failing.
        if (inputStream == null) {
            return "";
        }

        // Lines are rejoined with '\n', which normalises line endings and adds a trailing newline:
        // "a\r\nb" becomes "a\nb\n".
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        StringBuilder result = new StringBuilder();
        while ((line = bufferedReader.readLine()) != null)
            result.append(line).append('\n');
        return result.toString();
    }

    /*
    Get query part with input name value params
     */
    private String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException {
        // Pairs are joined with '&' and each name and value is passed through Uri.encode; a list
        // with no entries gives "".
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (NameValuePair pair : params) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(Uri.encode(pair.getName(), "UTF-8"))
                    .append("=")
                    .append(Uri.encode(pair.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Status 400 and above is logged at error level with the post data and response. Any other
     * status logs its summary at info level and the body at verbose level.
     */
    private void printLog(BaseAbstractApiModel abstractModel, ApiResponseModel resultModel, long startTime) {
        String log = "METHOD : " + abstractModel.getMethodName() +
                "\nURL : " + abstractModel.getRequestUrl() +
                "\nSTATUS CODE : " + resultModel.getStatusCode() +
                "\nEXECUTION TIME : " + (System.currentTimeMillis() - startTime) + " ms";

        if (resultModel.getStatusCode() >= 400) {
            log += "\nPOST DATA : " + abstractModel.getPostData() +
                    "\nRESULT : " + resultModel.getResponseData();
            ApiLog.error(TAG, log);
            ApiLog.error(TAG, "====================");
        } else {
            ApiLog.info(TAG, log);
            ApiLog.verbose(TAG, "POST DATA : " + abstractModel.getPostData());
            ApiLog.verbose(TAG, "RESULT : " + resultModel.getResponseData());
            ApiLog.info(TAG, "====================");
        }

    }

    /**
     * Called from ApiCallAsyncTask.onCancelled to close the connection that requestApi on the
     * worker thread may still be using.
     */
    public void requestDisconnection() {
        if (this.httpURLConnection != null) {
            this.httpURLConnection.disconnect();
        }
    }
}
