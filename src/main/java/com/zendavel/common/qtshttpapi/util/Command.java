/*
 * Sends one HTTP request to a URL fixed at construction and returns the reply as text, a decoded
 * Bitmap or a downloaded file. The URL is "http" followed by the command string, and the timeout
 * and user-agent fields apply to every connection the class opens. There are two reporting styles.
 * The plain String[] methods return a numeric status string in slot 0 and the payload in slot 1.
 * The methods that take a CommandResultController instead hand it the HttpURLConnection before
 * connecting, poll it for cancellation inside their text or download read loops, and finally give
 * it a result code and an HTTP status. The execute methods, getFileExecute and the network branch
 * of the bitmap fetch first ask NetworkCheck whether a network is available, and return early when
 * it is not.
 */
package com.zendavel.common.qtshttpapi.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zendavel.common.debug.DebugLog;
import com.zendavel.common.qtshttpapi.CommandResultController;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class Command
{
    private static final String TAG = "Command";
    /**
     * Stays null when a null Context is passed. checkNetworkConnected and the cache-directory
     * lookup still receive it.
     */
    private Context context;
    /**
     * 1 * 1024 * 1024 = 1,048,576 bytes. The field is public, static and not final, so any holder
     * of the class can change it.
     */
    public static int IO_BUFFER_SIZE = 1 * 1024 * 1024;
    /**
     * Milliseconds, used for both the connect timeout and the read timeout of each request. 30000
     * is also the value that the timeout constructors and setTimeout fall back to when given zero
     * or a negative number.
     */
    private int timeout = 30000;
    /**
     * Replaced by "http" + cmd whenever cmd is non-null, so this value is only used for a null
     * cmd.
     */
    private String requestURL = "http://127.0.0.1/";
    /**
     * Only replaced by a non-empty string, so a null or "" argument keeps it at "". The post paths
     * always send it, even when empty.
     */
    private String postData = "";
    /**
     * Consulted only by the getFileExecute download loop.
     */
    private PercentageListener percentageListener = null;
    /**
     * volatile so that a CancelGetFile call on another thread is seen by the download loop.
     * getFileExecute sets it back to true at its start, so a cancel issued before that call begins
     * is lost.
     */
    private volatile boolean running = true;
    /**
     * Sent as the User-Agent header only when non-null and non-empty. execute2 never sends it.
     */
    private String appUserAgentName ="";

    /**
     * Builds a GET-style command; the URL scheme prefix "http" is supplied here and not by the
     * caller.
     */
    public Command(Context context, String cmd)
    {
        if (context != null)
        {
            this.context = context;
        }
        if(cmd != null)
            this.requestURL = "http"+cmd;
        else
            requestURL = "http://127.0.0.1/";

        // Uses the parameter, not the field, so a null context is passed to CommandHelper as-is.
        appUserAgentName = CommandHelper.getAPPUserAgentName(context);
    }

    /**
     * Same URL rule as the two-argument constructor, plus a body that the POST paths send.
     */
    public Command(Context context, String cmd, String postData)
    {
        if (context != null)
        {
            this.context = context;
        }

        if(cmd!= null)
            requestURL = "http" + cmd;
        else
            requestURL = "http://127.0.0.1/";

        // Keeps the "" default for null or empty bodies, so postData is never null afterwards.
        if(postData!=null && !postData.equals(""))
            this.postData = postData;

        appUserAgentName = CommandHelper.getAPPUserAgentName(context);
    }

    public Command(Context context, String cmd, int timeoutValue)
    {

        // Delegates first, then overrides the timeout. A timeoutValue of 0 or less gives 30000
        // rather than keeping some earlier value.
        this(context,cmd);
        if (timeoutValue >0)
        {
            this.timeout = timeoutValue;
        } else
        {
            this.timeout = 30000;
        }
    }

    public Command(Context context, String cmd, String postData, int timeoutValue)
    {
        // Same delegation as the timeout-only constructor, with the post body kept under the
        // non-empty rule.
        this(context,cmd,postData);
        if (timeoutValue >0)
        {
            this.timeout = timeoutValue;
        } else
        {
            this.timeout = 30000;
        }
    }

    /**
     * Performs a GET through Apache HttpClient and returns {code, payload}. It gives "1" with the
     * body on status 200, and "2" with the status number as text on any other status. It gives "3"
     * with null when no network is reported, "8" on a ClientProtocolException and "4" on any other
     * IOException. Runtime exceptions from the client are not caught here.
     */
    public String[] execute2()
    {
        String[] result;
        if (checkNetworkConnected() == false)
        {
            result = new String[]{String.valueOf(3), null};
            return result;
        }
        DebugLog.log("+++++++++++++++");
        HttpGet httpRequest = new HttpGet(this.requestURL);
        // The connect timeout and the socket read timeout both come from the same field, passed
        // through HttpParams because DefaultHttpClient takes its settings there.
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, this.timeout);
        HttpConnectionParams.setSoTimeout(httpParameters, this.timeout);
        DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
        try
        {
            HttpResponse httpResponse = httpClient.execute(httpRequest);

            if (httpResponse.getStatusLine().getStatusCode() == 200)
            {
                // EntityUtils uses the charset the response declares, and UTF-8 only when none is
                // declared.
                String strResult = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
                result = new String[]{String.valueOf(1), strResult};
            } else
            {
                // Slot 1 holds the status code as text, for example "404", rather than a body.
                result = new String[]{String.valueOf(2), String.valueOf(httpResponse.getStatusLine().getStatusCode())};
            }
        }
        catch (ClientProtocolException e)
        {
            DebugLog.log(e);
            result = new String[]{String.valueOf(8),null};
        }
        catch (IOException e)
        {
            DebugLog.log(e);
            result = new String[]{String.valueOf(4),null};
        }
        DebugLog.log("----------------");
        return result;

    }

    /**
     * 
     * utility method
     * 
     * @param requestMethod
     *            "POST" to post the stored data, anything else to get
     * @param result
     *            receives the error code
     * @return the response, or null on failure
     */
    public String[] execute(String requestMethod, CommandResultController result)
    {
        String[] resultString = null;
        // No network gives error code 85 on the controller and a null return, the same null that
        // the delegated methods return on failure.
        if (checkNetworkConnected() == false)
        {
            if (result != null)
            {
                result.setErrorCode(85);
            }
            return null;

        }
        String url = this.requestURL;
        String postInput = this.postData;

        // The comparison is exact and case-sensitive, so "post" or "Post" run a GET. A null
        // requestMethod throws NullPointerException.
        if (requestMethod.equals("POST"))
        {
            // Sends the stored postData, which is "" when none was given at construction.
            resultString = post(url, postInput, result);
        } else
            resultString = get(url, result);

        return resultString;
    }

    /**
     * Variant without a controller, so it returns the two-slot {code, payload} arrays. It gives
     * "3" when no network is reported and otherwise passes on the result of post or get unchanged.
     */
    public String[] execute(String requestMethod)
    {
        String[] resultString = null;
        if (checkNetworkConnected() == false)
        {
            resultString = new String[]{String.valueOf(3), null};
            return resultString;
        }
        String url = this.requestURL;
        String postInput = this.postData;

        if (requestMethod.equals("POST"))
        {
            resultString = post(url, postInput);
        } else
            resultString = get(url);

        return resultString;
    }

    /**
     * Performs a GET with HttpURLConnection and joins the response lines with no separator, so a
     * body "a\nb" comes back as "ab". It returns "1" with the text on success, "8" for a malformed
     * URL and "4" for any other IOException. HttpURLConnection's getInputStream throws an
     * IOException for error statuses, so those end up as "4".
     */
    public String[] execute()
    {
        BufferedReader reader = null;

        String result[] = null;

        if (checkNetworkConnected() == false)
        {
            result = new String[]{String.valueOf(3), null};
            return result;
        }
        String line;
        String url = this.requestURL;
        HttpURLConnection connection = null;

        try
        {
            String total_content = new String();

            URL destURL = new URL(url);

            connection = (HttpURLConnection) destURL.openConnection();
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

            // The header is added only for a non-empty name, keeping the platform default agent
            // otherwise.
            if ((appUserAgentName != null) && (appUserAgentName.length()>0)) {
                connection.setRequestProperty("User-Agent", appUserAgentName);
            }

            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            // InputStreamReader without a charset decodes with the platform default charset.
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

            while ((line = reader.readLine()) != null)
            {
                total_content += line;
            }
            result = new String[]{String.valueOf(1), total_content};
        } catch (MalformedURLException e)
        {
            result = new String[]{String.valueOf(8),null};
        }
        catch (IOException e)
        {
            result = new String[]{String.valueOf(4),null};
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    DebugLog.log(e);
                    // A close failure replaces even a successful result with "8".
                    result = new String[]{String.valueOf(8),null};
                }
            }
            if (connection != null)
            {
                // Runs on every path, including after exceptions, because the connection is
                // assigned before anything that can throw.
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * Thin pass-through, with the same results and exceptions as getBitmapFromServer.
     */
    public Bitmap getBitmapExecute(String iconName, CommandResultController commandResultController)
                                                                                                    throws OutOfMemoryError,
                                                                                                    Exception
    {
        return getBitmapFromServer(iconName, commandResultController);
    }

    /**
     * Returns a decoded Bitmap or null, and reports the outcome through the controller when one is
     * given. With a non-empty cache directory and a non-empty iconName, it decodes a cached file
     * of that name if present, without touching the network. Otherwise it downloads, decodes and
     * writes the image back as PNG. Without a cache path or name, it downloads and decodes without
     * caching. OutOfMemoryError and exceptions not caught below propagate to the caller, and then
     * the controller receives no codes.
     */
    public Bitmap getBitmapFromServer(String iconName, CommandResultController commandResultController)
                                                                                                        throws OutOfMemoryError,
                                                                                                        Exception
    {
        HttpURLConnection connection = null;
        Bitmap bitmap = null;
        InputStream httpstream = null;
        File file;
        // 80 is the starting value and is what remains when a MalformedURLException is caught,
        // since that branch only logs.
        int resultCode = 80;
        int networkStatusCode = 0;

        try
        {
            String strPath = "";

            // The cache directory comes from a shared resource helper using the possibly null
            // context.
            strPath = QNAPCommonResource.getAvailableCacheDirPath(context);

            BitmapFactory.Options opt = new BitmapFactory.Options();
            // RGB_565 stores 2 bytes per pixel instead of 4. A 200x200 icon takes 80,000 bytes
            // rather than 160,000, at the cost of alpha.
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            // A sample size of 1 decodes at full resolution with no downscaling.
            opt.inSampleSize = 1;

            // The iconName null check comes before iconName.equals, so a null name safely takes
            // the uncached branch.
            if (!strPath.equals("") && iconName != null && !iconName.equals(""))
            {
                file = new File(strPath, iconName);
                // A cache hit skips the network check entirely, so cached icons are returned
                // offline. A file that exists but cannot be decoded gives 89 and null, and it is
                // not removed.
                if (file.exists())
                {
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
                    if (bitmap != null)
                    {
                        resultCode = 81;
                    } else
                    {
                        resultCode = 89;
                    }

                } else
                {
                    if (checkNetworkConnected() == false)
                    {
                        resultCode = 85;
                    } else
                    {

                        connection = (HttpURLConnection) (new URL(requestURL)).openConnection();

                        if ((appUserAgentName != null) && (appUserAgentName.length()>0)) {
                            connection.setRequestProperty("User-Agent", appUserAgentName);
                        }

                        connection.setConnectTimeout(timeout);
                        connection.setReadTimeout(timeout);
                        if (commandResultController != null)
                        {
                            // The controller receives the connection before connect is called, so
                            // it holds it for the whole request.
                            commandResultController.setHttpUrlConnection(connection);
                        }
                        connection.connect();

                        httpstream = connection.getInputStream();

                        // decodeStream returns null rather than throwing when the bytes are not an
                        // image. That is how 89 is reached.
                        bitmap = BitmapFactory.decodeStream(httpstream, null, opt);
                        if (bitmap != null)
                        {
                            // The cache file holds the decoded bitmap re-encoded as PNG, not the
                            // original downloaded bytes. PNG is lossless, so the quality value 100
                            // has no effect.
                            FileOutputStream fOut = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                            fOut.flush();
                            fOut.close();
                        }
                        if (bitmap != null)
                        {
                            resultCode = 81;
                        } else
                        {
                            resultCode = 89;
                        }

                    }
                }
            } else
            {
                // The uncached path uses the same connection setup and result codes as the
                // cache-miss path, but never writes a file.
                if (checkNetworkConnected() == false)
                {
                    resultCode = 85;
                } else
                {

                    connection = (HttpURLConnection) (new URL(requestURL)).openConnection();

                    if ((appUserAgentName != null) && (appUserAgentName.length()>0)) {
                        connection.setRequestProperty("User-Agent", appUserAgentName);
                    }

                    connection.setConnectTimeout(timeout);
                    connection.setReadTimeout(timeout);
                    if (commandResultController != null)
                    {
                        commandResultController.setHttpUrlConnection(connection);
                    }
                    connection.connect();

                    httpstream = connection.getInputStream();

                    bitmap = BitmapFactory.decodeStream(httpstream, null, opt);

                    if (bitmap != null)
                    {
                        resultCode = 81;
                    } else
                    {
                        resultCode = 89;
                    }

                }

            }

        } catch (SocketException e)
        {
            DebugLog.log(e);
            resultCode = 98;
        } catch (SocketTimeoutException e)
        {
            DebugLog.log(e);
            resultCode = 84;
        } catch (FileNotFoundException e)
        {
            DebugLog.log(e);
            resultCode = 97;
        } catch (MalformedURLException e)
        {
            DebugLog.log(e);
        } catch (IOException e)
        {
            DebugLog.log(e);
            // Requests a garbage collection before reporting 96 for any other I/O failure.
            System.gc();
            resultCode = 96;
        } finally
        {
            if (httpstream != null)
            {
                try
                {
                    httpstream.close();
                }
                catch (IOException e)
                {
                    DebugLog.log(e);
                    // A failure closing the stream overrides whatever code was set before,
                    // including 81 for a decoded bitmap.
                    resultCode = 96;
                }
            }
            if (resultCode == 97 && connection != null)
            {
                try
                {
                    // The status is read only for the 97 case, from the connection that already
                    // failed, so the controller can tell which HTTP error occurred. It stays 0 in
                    // every other case.
                    networkStatusCode = connection.getResponseCode();
                }
                catch (IOException e)
                {
                    DebugLog.log(e);
                    resultCode = 96;
                }
            }
        }
        // The codes are delivered after all cleanup, so the controller sees the final value,
        // including any override made in finally.
        if (commandResultController != null)
        {
            commandResultController.setErrorCode(resultCode);
            commandResultController.setNetworkStatusCode(networkStatusCode);

        }
        return bitmap;
    }

    /**
     * Same download without a controller. No codes are reported, and only CancelGetFile can stop
     * the transfer.
     */
    public int getFileExecute(File file)
    {
        return getFileExecute(file, null);
    }

    /**
     * 
     * @param result
     *            : receives the error code and network status code
     * @param file
     * @return the content length on success, 0 otherwise
     */
    public int getFileExecute(File file, CommandResultController result)
    {
        // Running count of bytes read, maintained only while a listener is set and for progress
        // only.
        int readBytes = 0;
        // Returned to the caller. It holds the server's Content-Length on success and is forced to
        // 0 on every failure path.
        int fileTotalSize = 0;

        // No network returns 0 at once, and running keeps its value from before.
        if (checkNetworkConnected() == false)
        {
            if (result != null)
            {
                result.setErrorCode(85);
            }
            return fileTotalSize;
        }
        // Clears any earlier CancelGetFile so that each download starts able to run.
        running = true;
        HttpURLConnection connection = null;
        boolean isCancelTransfer = false;
        InputStream httpstream = null;
        FileOutputStream downloadingOutput = null;
        int resultCode = 80;
        int networkStatusCode = 0;
        File downloadingFile = null;

        try
        {
            connection = (HttpURLConnection) (new URL(requestURL)).openConnection();
            if ((appUserAgentName != null) && (appUserAgentName.length()>0)) {
                connection.setRequestProperty("User-Agent", appUserAgentName);
            }

            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            if (result != null)
            {
                result.setHttpUrlConnection(connection);
            }
            connection.connect();
            // getContentLength returns -1 when the server sends no length. The length-check step
            // further down handles that case.
            fileTotalSize = connection.getContentLength();

            // The existing target is removed before any bytes arrive. A download that then fails
            // leaves no file at that path.
            if (file.exists())
            {
                file.delete();
            }

            // The temporary file sits next to the target with "temp" appended to the full path,
            // for example "/data/a.zip" becomes "/data/a.ziptemp".
            downloadingFile = new File(file.getAbsoluteFile() + "temp");

            httpstream = connection.getInputStream();
            downloadingOutput = new FileOutputStream(downloadingFile);

            // Reads in 8 KiB chunks.
            byte[] tmpBuffer = new byte[1024 * 8];

            do
            {
                int numread = httpstream.read(tmpBuffer);
                if (percentageListener != null)
                {
                    // Progress is computed only while the count is below the known total, so a
                    // length of -1 produces no progress calls.
                    if (readBytes < fileTotalSize)
                    {
                        readBytes += numread;
                        // Truncating percentage. For example, 8192 bytes read of 20000 gives
                        // (int)(0.4096 * 100) = 40.
                        int percent = (int) ((float) readBytes / fileTotalSize * 100);
                        percentageListener.notifyProgress(percent);
                        // Logs only when the truncated percentage lands on a multiple of 10. A
                        // value may be skipped, or repeated across several chunks.
                        if (percent % 10 == 0)
                        {
                            DebugLog.log("Get file percentage: " + percent + ", total length: " + fileTotalSize + ", writeBytes: " + readBytes);
                        }
                    }

                }
                // A read of -1 at end of stream, or 0, ends the loop before anything is written.
                if (numread <= 0)
                    break;
                downloadingOutput.write(tmpBuffer, 0, numread);
                if (result != null)
                {
                    // The cancel flag is polled after each chunk is written, so at most one more 8
                    // KiB chunk is stored after cancelling.
                    if (result.isCancelled())
                    {
                        isCancelTransfer = true;
                        break;
                    }
                }
            } while (running);
            downloadingOutput.flush();
            // With no Content-Length, an uncancelled download takes its size from the bytes
            // written, so the size check that follows always passes.
            if (fileTotalSize < 0 && !isCancelTransfer && running)
                fileTotalSize = (int) downloadingFile.length();
            // The download counts as complete only when the temporary file's length equals the
            // expected size. A truncated or cancelled transfer fails here.
            if (downloadingFile.length() == fileTotalSize)
            {
                // The target is deleted again because Commons IO moveFile throws when the
                // destination already exists.
                if (file.exists())
                    file.delete();
                FileUtils.moveFile(downloadingFile, file);
                DebugLog.log("Download file success");
                resultCode = 81;
            } else
            {
                // A failed size check gives 94 only for controller cancellation, and 89 otherwise.
                // The return value is 0 in both cases.
                downloadingFile.delete();
                fileTotalSize = 0;
                DebugLog.log("Download file failed");
                if (isCancelTransfer == true)
                    resultCode = 94;
                else
                    resultCode = 89;
            }
        } catch (FileNotFoundException e)
        {
            fileTotalSize = 0;
            resultCode = 97;
            DebugLog.log(e);
        } catch (MalformedURLException e)
        {
            // A malformed URL leaves resultCode at 80 and returns 0.
            fileTotalSize = 0;
            DebugLog.log(e);
        } catch (IOException e)
        {
            fileTotalSize = 0;
            resultCode = 96;
            DebugLog.log(e);
        } finally
        {
            if (downloadingOutput != null)
            {
                try
                {
                    downloadingOutput.close();
                }
                catch (IOException e)
                {
                    DebugLog.log(e);
                    resultCode = 96;
                }
            }
            if (resultCode == 97 && connection != null)
            {
                try
                {
                    // Reads the HTTP status only after a FileNotFoundException, which
                    // HttpURLConnection raises for statuses such as 404.
                    networkStatusCode = connection.getResponseCode();
                }
                catch (IOException e)
                {
                    DebugLog.log(e);
                    resultCode = 96;
                }
            }
            // Removes the partial file after any failure. After a successful move nothing remains
            // at that path, so the delete has no effect.
            if (downloadingFile != null)
            {
                downloadingFile.delete();
            }

        }
        // The controller receives the final code, including a 96 set by a close or status-read
        // failure in finally.
        if (result != null)
        {
            result.setErrorCode(resultCode);
            result.setNetworkStatusCode(networkStatusCode);
        }
        return fileTotalSize;
    }

    public String getCommand()
    {
        return this.requestURL + this.postData;
    }

    /**
     * The same rule as the timeout constructors, and it only affects requests started afterwards.
     */
    public void setTimeout(int timeoutValue)
    {
        if (timeoutValue > 0)
        {
            this.timeout = timeoutValue;
        } else
        {
            this.timeout = 30000;
        }
    }

    public boolean checkNetworkConnected()
    {
        // Uses the field, which is null when the constructor got a null context.
        return NetworkCheck.isNetworkAvailable(context);
    }

    public void setPercentageListener(PercentageListener listener)
    {
        percentageListener = listener;
    }

    /**
     * Only the getFileExecute loop reads this flag, and the next getFileExecute call resets it.
     */
    public void CancelGetFile()
    {
        running = false;
    }

    /**
     * 
     * Post method using HttpURLConnection with post stream and get response
     * stream
     * 
     * @param _url
     *            -request url
     * @param _postInput
     *            - post stream
     * @return String[]{ERROR_CODE,Response}
     */
    public String[] post(String _url, String _postInput)
    {
        String[] result = null;
        String line = null;
        URL url = null;
        HttpURLConnection connection = null;
        DataOutputStream output = null;
        String postInput = _postInput;
        BufferedReader reader = null;
        try
        {
            url = new URL(_url);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

            if ((appUserAgentName != null) && (appUserAgentName.length()>0)) {
                connection.setRequestProperty("User-Agent", appUserAgentName);
            }

            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            // DataOutputStream.writeBytes sends only the low 8 bits of each char. postInput
            // therefore needs to be ASCII, for example already URL-encoded text.
            if (postInput != null)
            {
                output = new DataOutputStream(connection.getOutputStream());
                if (output != null)
                {
                    output.writeBytes(postInput);
                    output.flush();
                }
            }
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder builder = new StringBuilder();

            while ((line = reader.readLine()) != null)
            {
                // Each line is re-terminated with "\n", so "a\r\nb" comes back as "a\nb\n" and a
                // non-empty body always ends in "\n".
                builder.append(line + "\n");
            }
            String response = null;
            if (builder != null)
                response = builder.toString();
            else
                response = "";

            result = new String[]{String.valueOf(1), response};
        }
        catch (Exception e)
        {
            DebugLog.log(e);
            result = new String[]{String.valueOf(8),null};

        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    DebugLog.log(e);
                    // A failed close replaces an earlier success with "8". The same applies to the
                    // output close that follows.
                    result = new String[]{String.valueOf(8),null};
                }
            }
            if (output != null)
            {
                try
                {
                    output.close();
                }
                catch (IOException e)
                {
                    DebugLog.log(e);
                    result = new String[]{String.valueOf(8),null};
                }
            }
            if (connection != null)
            {
                connection.disconnect();
            }
        }
        return result;
    }// end post

    /**
     * 
     * Post method using HttpURLConnection with post stream and get response
     * stream
     * 
     * @param url
     *            -request url
     * @param postInput
     *            - post stream
     * @param commandResultController
     *            - receives the error code and network status code
     * @return String[]{Response}, or null on failure
     */
    public String[] post(String url, String postInput, CommandResultController commandResultController)
    {
        BufferedReader reader = null;
        DataOutputStream output = null;
        HttpURLConnection connection = null;
        String result[] = null;
        int resultCode = 80;
        int networkStatusCode = 0;
        try
        {
            connection = (HttpURLConnection) (new URL(url)).openConnection();
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

            if ((appUserAgentName != null) && (appUserAgentName.length()>0)) {
                connection.setRequestProperty("User-Agent", appUserAgentName);
            }

            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            if (commandResultController != null)
            {
                // The controller gets the connection before the body is written, so it holds it
                // for the whole exchange.
                commandResultController.setHttpUrlConnection(connection);
            }

            if (postInput != null)
            {
                output = new DataOutputStream(connection.getOutputStream());

                if (output != null)
                {
                    output.writeBytes(postInput);
                    output.flush();
                }

            }
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder builder = new StringBuilder();
            boolean isCancelTransfer = false;

            String line = null;
            while ((line = reader.readLine()) != null)
            {
                builder.append(line + "\n");
                // Cancellation is checked after each line. Dropping the builder turns the response
                // into "", and the result is 94.
                if (commandResultController != null)
                {
                    if (commandResultController.isCancelled())
                    {
                        isCancelTransfer = true;
                        builder = null;
                        break;
                    }
                }
            }
            String response = null;
            if (builder != null)
                response = builder.toString();
            else
                response = "";
            // An empty body is treated as a failure, giving 89 with a null return, even when the
            // server answered 200.
            if (response != null && !response.equals(""))
            {
                resultCode = 81;
                result = new String[]{response};
            } else
            {
                if (isCancelTransfer == true)
                    resultCode = 94;
                else
                    resultCode = 89;
            }
        }
        catch (SocketTimeoutException e) {
            DebugLog.log(e);
            resultCode = 84;
        } catch (FileNotFoundException e)
        {
            DebugLog.log(e);
            resultCode = 97;
        } catch (Exception e)
        {
            DebugLog.log(e);
            resultCode = 88;
        } finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    DebugLog.log(e);
                    resultCode = 96;
                }
            }
            if (output != null)
            {
                try
                {
                    output.close();
                }
                catch (IOException e)
                {
                    DebugLog.log(e);
                    resultCode = 96;
                }
            }
            // The HTTP status is fetched only for the 97 case, before the disconnect that follows.
            if (resultCode == 97 && connection != null)
            {
                try
                {
                    networkStatusCode = connection.getResponseCode();
                }
                catch (IOException e)
                {
                    DebugLog.log(e);
                    resultCode = 96;
                }
            }
            if (connection != null)
            {
                connection.disconnect();
            }

        }
        // The controller receives the final code only after disconnecting, so a close failure's 96
        // is what it sees.
        if (commandResultController != null)
        {
            commandResultController.setErrorCode(resultCode);
            commandResultController.setNetworkStatusCode(networkStatusCode);

        }
        return result;
    }// end post

    /**
     * 
     * Get method using HttpURLConnection
     * 
     * @param _url
     *            -request url
     * @return String[]{ERROR_CODE,Response}
     */
    public String[] get(String _url)
    {
        HttpURLConnection connection = null;
        String line;
        URL url = null;
        String[] result = null;
        InputStream inStream = null;
        BufferedReader reader = null;
        try
        {
            url = new URL(_url);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

            if ((appUserAgentName != null) && (appUserAgentName.length()>0)) {
                connection.setRequestProperty("User-Agent", appUserAgentName);
            }

            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);

            // getInputStream sends the request, and it throws for error statuses, which falls into
            // the catch below.
            inStream = connection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inStream));
            StringBuilder builder = new StringBuilder();

            while ((line = reader.readLine()) != null)
            {
                builder.append(line + "\n");
            }
            String response = null;
            if (builder != null)
                response = builder.toString();
            else
                response = "";

            result = new String[]{String.valueOf(1), response};
        }
        catch (Exception e)
        {
            DebugLog.log(e);
            result = new String[]{String.valueOf(8),null};
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    DebugLog.log(e);
                    result = new String[]{String.valueOf(8),null};
                }
            }
            if (connection != null)
            {
                connection.disconnect();
            }
        }
        return result;

    }

    /**
     * 
     * Get method using HttpURLConnection
     * 
     * @param url
     *            -request url
     * @param commandResultController
     *            - receives the error code and network status code
     * @return String[]{Response}, or null on failure
     */
    public String[] get(String url, CommandResultController commandResultController)
    {
        HttpURLConnection connection = null;
        String result[] = null;
        InputStream inStream = null;
        BufferedReader reader = null;
        int resultCode = 80;
        int networkStatusCode = 0;
        try
        {
            URL destURL = new URL(url);
            connection = (HttpURLConnection) destURL.openConnection();
            connection.setRequestMethod("GET");
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

            if ((appUserAgentName != null) && (appUserAgentName.length()>0)) {
                connection.setRequestProperty("User-Agent", appUserAgentName);
            }

            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            // Handed over before getInputStream opens the request, so the controller has the
            // connection while the transfer runs.
            if (commandResultController != null)
            {
                commandResultController.setHttpUrlConnection(connection);
            }

            inStream = connection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inStream));
            StringBuilder builder = new StringBuilder();
            String line = null;
            boolean isCancelTransfer = false;

            while ((line = reader.readLine()) != null)
            {
                builder.append(line + "\n");
                if (commandResultController != null)
                {
                    if (commandResultController.isCancelled())
                    {
                        isCancelTransfer = true;
                        builder = null;
                        break;
                    }
                }
            }
            String response = null;
            if (builder != null)
                response = builder.toString();
            else
                response = "";
            // An empty body gives 89 and a null return, the same as a failure.
            if (response != null && !response.equals(""))
            {
                resultCode = 81;
                result = new String[]{response};
            } else
            {
                if (isCancelTransfer == true)
                    resultCode = 94;
                else
                    resultCode = 89;
            }
        }
        catch (SocketTimeoutException e)
        {
            DebugLog.log(e);
            resultCode = 84;
        } catch (FileNotFoundException e)
        {
            DebugLog.log(e);
            resultCode = 97;
        } catch (Exception e)
        {
            DebugLog.log(e);
            resultCode = 88;
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    DebugLog.log(e);
                    resultCode = 96;
                }
            }
            if (resultCode == 97 && connection != null)
            {
                try
                {
                    // Only for 97, so the controller learns which error status made getInputStream
                    // throw FileNotFoundException.
                    networkStatusCode = connection.getResponseCode();
                }
                catch (IOException e)
                {
                    DebugLog.log(e);
                    resultCode = 96;
                }
            }
            if (connection != null)
            {
                connection.disconnect();
            }
        }
        // Reports after cleanup, so overrides from close or status-read failures reach the
        // controller.
        if (commandResultController != null)
        {
            commandResultController.setErrorCode(resultCode);
            commandResultController.setNetworkStatusCode(networkStatusCode);
        }

        return result;

    }
    

}
