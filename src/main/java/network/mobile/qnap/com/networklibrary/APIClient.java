/*
 * Sends one HTTP or HTTPS request described by a BaseAbstractApiModel and packs the outcome into
 * an ApiResponseModel. requestApi opens the connection, applies method, timeouts and headers,
 * writes any post data and form pairs, then reads the status code, headers and body. It never
 * throws: I/O failures become status 504 and other exceptions 404. The connection is kept in a
 * field so requestDisconnection, called from another thread, can abort it. Each call is logged
 * with its execution time.
 */
package network.mobile.qnap.com.networklibrary;

import android.net.Uri;
import android.text.TextUtils;

import com.zendavel.logger.Logger;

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

/**
 * One instance serves one request at a time, because each requestApi call overwrites the shared
 * connection field.
 */
public class APIClient {
    private static final String TAG = APIClient.class.getCanonicalName();

    /**
     * Both limits are 60000 ms, that is 60 seconds, one for connecting and one for each blocking
     * read.
     */
    private final int TIMEOUT_CONNECTION = 60000;
    private final int TIMEOUT_SOCKET = 60000;
    /**
     * Package-visible and reassigned on every requestApi call, so requestDisconnection closes
     * whichever connection was opened last.
     */
    HttpURLConnection httpURLConnection = null;
    // only checks the validity period of the server certificate
    private X509TrustManager tm = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] xcs, String string) throws CertificateException {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] xcs, String string) throws CertificateException {
            try {
                // Only the first certificate in the server chain is examined; if it is expired or
                // not yet valid, checkValidity throws and the handshake fails with this
                // CertificateException.
                xcs[0].checkValidity();
            } catch (Exception e) {
                throw new CertificateException("Certificate not valid or trusted.");
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    };

    /**
     * Returns true for every host, so the host name in the certificate is never compared with the
     * host in the URL.
     */
    HostnameVerifier trustAllHostNames = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    };


    // request connection and communicate with api
    ApiResponseModel requestConnection(BaseAbstractApiModel requestModel) {
        return requestApi(requestModel);
    }

    /**
     * Blocking call, so it must run off the main thread. Every failure is turned into a status
     * code and error message on the returned model.
     */
    public ApiResponseModel requestApi(BaseAbstractApiModel requestModel) {
        ApiResponseModel apiResponseModel = new ApiResponseModel();
        long startTime = 0;

        try {
            startTime = System.currentTimeMillis(); //start time for API calculation

            URL url = new URL(requestModel.getRequestUrl());
            // isSecured is true when the URL began with "https"; such requests get a TLS context
            // built from tm plus the accept-all host name verifier.
            if (requestModel.isSecured()) {
                SSLContext sslContext;
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url
                        .openConnection();
                sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[]{tm},
                        new SecureRandom());
                httpsURLConnection.setSSLSocketFactory(sslContext
                        .getSocketFactory());
                httpsURLConnection.setHostnameVerifier(trustAllHostNames);
                httpURLConnection = httpsURLConnection;
            } else {
                httpURLConnection = (HttpURLConnection) url.openConnection();
            }

            // The enum constant's name is the HTTP verb, so MethodType.POST sends "POST".
            httpURLConnection.setRequestMethod(requestModel.getMethodName().name());
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setConnectTimeout(TIMEOUT_CONNECTION);
            httpURLConnection.setReadTimeout(TIMEOUT_SOCKET);

            httpURLConnection.setRequestProperty("Accept", "*/*");
            // Each header is removed from the model's own map after it is applied, so a second
            // request with the same model sends only the Accept header.
            Iterator<Map.Entry<String, String>> iterator = requestModel.getHeaderMap().entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> pairs = iterator.next();
                httpURLConnection.setRequestProperty(pairs.getKey(), pairs.getValue());
                iterator.remove(); // avoids a ConcurrentModificationException
            }

            if (!TextUtils.isEmpty(requestModel.getPostData())) {
                // setDoOutput must be set before getOutputStream; the post data is written as
                // UTF-8.
                httpURLConnection.setDoOutput(true);
                DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(dataOutputStream, "UTF-8"));
                writer.write(requestModel.getPostData());

                writer.flush();
                writer.close();
            }

            if (!requestModel.getNameValueParams().isEmpty()) {
                httpURLConnection.setDoOutput(true);
                DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(dataOutputStream, "UTF-8"));
                // Form pairs go into the body as name=value text built by getQuery; when post data
                // is also set, both writes target the request body.
                writer.write(getQuery(requestModel.getNameValueParams()));
                writer.flush();
                writer.close();
            }

            httpURLConnection.connect();

            // getResponseCode completes the exchange; a connect or read timeout surfaces here as
            // an IOException.
            int statusCode = httpURLConnection.getResponseCode();

            //get InputStream from connection in case of success or failure
            InputStream inputStream;
            // Codes below 400 use the normal stream. Otherwise the error stream is used, which can
            // be null; inputStreamToString then returns "".
            if (statusCode < 400) {
                inputStream = new BufferedInputStream(httpURLConnection.getInputStream());
            } else {
                InputStream errorStream = httpURLConnection.getErrorStream();
                inputStream = errorStream != null ? new BufferedInputStream(errorStream) : null;
            }

            Map<String, String> responseHeaderMap = new HashMap<>();
            // Multi-valued headers are flattened, so for a repeated header only the last value is
            // kept.
            for (Map.Entry<String, List<String>> headerEntry : httpURLConnection.getHeaderFields().entrySet()) {
                for (String value : headerEntry.getValue()) {
                    responseHeaderMap.put(headerEntry.getKey(), value);
                }
            }

            apiResponseModel.setResponseHeaderMap(responseHeaderMap);

            String response = inputStreamToString(inputStream);

            //set response code and response data
            apiResponseModel.setStatusCode(statusCode);
            apiResponseModel.setResponseData(response);

        } catch (IOException e) { //timeout in case of no internet connection available
            e.printStackTrace();
            apiResponseModel.setErrorMsg(e.getLocalizedMessage());
            apiResponseModel.setStatusCode(504);
        } catch (Exception e) { // not found in case of any exception
            e.printStackTrace();
            apiResponseModel.setErrorMsg(e.getLocalizedMessage());
            apiResponseModel.setStatusCode(404);
        } finally {
            // The finally block runs on success and on failure, so the connection is always
            // released and every call is logged.
            if (httpURLConnection != null)
                httpURLConnection.disconnect();
            printLog(requestModel, apiResponseModel, startTime);
        }

        return apiResponseModel;

    }

    /**
     * returns String from InputStream.
     */
    private String inputStreamToString(InputStream inputStream) throws IOException { //the InputStream is read from server in response to a request...
        // A missing error stream yields an empty string instead of null.
        if (inputStream == null) {
            return "";
        }
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        StringBuilder stringBuilder = new StringBuilder();
        // Each line gets a newline appended, so a body "a\r\nb" comes back as "a\nb\n", with a
        // trailing newline even when the body had none.
        while ((line = bufferedReader.readLine()) != null) {
            stringBuilder.append(line).append('\n');
        }
        return stringBuilder.toString();
    }

    /**
     * Percent-encodes every name and value and joins them with "&"; for [("a","1"),("b","x y")]
     * the result is "a=1&b=x%20y". An empty list gives "".
     */
    private String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException {
        //merge all parameters in one string (only required in POST connection)
        //      parametersText = key1=value1&key2=value2&key3=value3...
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (NameValuePair pair : params) {
            if (first) {
                first = false;
            } else {
                result.append("&");
            }

            result.append(Uri.encode(pair.getName(), "UTF-8"));
            result.append("=");
            result.append(Uri.encode(pair.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * Successful calls (status below 400) log the summary at info level and the post data and body
     * at verbose level; failures put everything into a single error entry.
     */
    private void printLog(BaseAbstractApiModel requestModel, ApiResponseModel apiResponseModel, long startTime) {
        String log = "METHOD : " + requestModel.getMethodName()
                + "\nURL : " + requestModel.getRequestUrl()
                + "\nSTATUS CODE : " + apiResponseModel.getStatusCode()
                + "\nEXECUTION TIME : " + (System.currentTimeMillis() - startTime) + " ms";

        if (apiResponseModel.getStatusCode() < 400) {
            Logger.info(TAG, log);
            Logger.verbose(TAG, "POST DATA : " + requestModel.getPostData());
            Logger.verbose(TAG, "RESULT : " + apiResponseModel.getResponseData());
            Logger.info(TAG, "====================");
        } else {
            log += "\nPOST DATA : " + requestModel.getPostData();
            log += "\nRESULT : " + apiResponseModel.getResponseData();

            Logger.error(TAG, log);
            Logger.error(TAG, "====================");
        }
    }

    /**
     * Meant to be called from another thread, for example on task cancellation, to abort a request
     * that is still blocking in requestApi.
     */
    public void requestDisconnection() {
        if (httpURLConnection != null)
            httpURLConnection.disconnect();
    }
}
