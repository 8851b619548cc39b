/*
 * Sends HTTPS requests to a URL built at construction and returns either the response text, a
 * decoded bitmap or a downloaded file. The constructors fix the target URL, optional form body,
 * timeout and User-Agent. The execute, get, post and file/bitmap methods then open one
 * HttpsURLConnection per call. allowAllSSL installs process-wide default TLS settings whose trust
 * checks accept every certificate and host name, and most entry points call it before connecting.
 * Outcomes are reported in two ways: a String array whose first slot holds a numeric code, or
 * numeric error and HTTP status codes pushed into a CommandResultController, which also receives
 * the live connection and can cancel reads.
 */
package com.zendavel.common.qtshttpapi.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zendavel.common.debug.DebugLog;
import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.loginmanager.Server;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.io.FileUtils;

/**
 * Acts as its own X509TrustManager: allowAllSSL hands the instance to the TLS context, so the
 * empty check methods below decide certificate acceptance for every default HTTPS connection made
 * afterwards.
 */
public class Command_SSL implements X509TrustManager {
	private static final String TAG = "Command_SSL";
	/**
	 * Connect and read timeout in milliseconds; every setter and constructor maps a non-positive
	 * value back to 60000.
	 */
	private int timeout = 60 * 1000;
	/**
	 * Static, so it is shared by all instances; constructors overwrite it only when given a
	 * non-null context, and a null argument keeps whatever an earlier instance stored.
	 */
	private static Context context;
	private String requestURL;
	private String postData;
    private PercentageListener percentageListener= null;
	/**
	 * Volatile so that CancelGetFile, called from another thread, is seen by the download loop in
	 * getFileExecute.
	 */
	private volatile boolean running = true;
	private String appUserAgentName = "";
	private Server server;

	public Command_SSL(Context context, String commandssl) {
		if (context != null)
		{
    		this.context = context;
		}
		if (commandssl != null)
		{
			requestURL = "https" + commandssl;
		}else
		{
			requestURL = "https://127.0.0.1/";
		}
		postData =  "";
		// The context argument is passed here even when it is null, not the stored static one.
		appUserAgentName = CommandHelper.getAPPUserAgentName(context);
	}
       /**
        * Same setup as the two-argument constructor, and it also stores the server when one is
        * given; the field is left null otherwise.
        */
       public Command_SSL(Context context, String commandssl, Server server) {
		if (context != null)
		{
    		this.context = context;
		}
		if (commandssl != null)
		{
			requestURL = "https" + commandssl;
		}else
		{
			requestURL = "https://127.0.0.1/";
		}
		postData =  "";
		appUserAgentName = CommandHelper.getAPPUserAgentName(context);
		
		if(server!=null)
		{
		    this.server = server;
		}
	}
/**
 * A null or empty body is normalised to "", so getCommand and the post paths never see a null
 * postData from this constructor.
 */
public Command_SSL(Context context, String uriString, String postData){
		
		if (context != null)
		{
    		this.context = context;
		}
		
		if (uriString != null)
		{
			requestURL = "https"+ uriString;
		}else
		{
			requestURL = "https://127.0.0.1/";
		}
		
		if (postData != null && !postData.equals(""))
		{
			this.postData = postData;
		}else
		{
			this.postData =  "";
		}
		
		appUserAgentName=CommandHelper.getAPPUserAgentName(context);
	}
	/**
	 * Chains to the two-argument constructor and then replaces the default timeout; for example 0
	 * or -5 gives 60000 ms, while 15000 is kept.
	 */
	public Command_SSL(Context context, String uriString,int timeout){
		this(context,uriString);
		if (timeout > 0)
        {
            this.timeout = timeout;
        }
        else
        {
            this.timeout = 60 * 1000;
        }
	}
	
	public Command_SSL(Context context, String uriString, String postData,int timeout){
		this(context, uriString, postData);
		if (timeout > 0)
		{
		    this.timeout = timeout;
		}
		else
		{
		    this.timeout = 60 * 1000;
		}
	}
	
	  public Command_SSL(Context context, String uriString,int timeout, Server server){
	        this(context,uriString,server);
	        if (timeout > 0)
	        {
	            this.timeout = timeout;
	        }
	        else
	        {
	            this.timeout = 60 * 1000;
	        }
	    }
	
	/**
	 * Controller-based variant: it reports failure through the controller and returns null rather
	 * than a coded array. It does not call allowAllSSL itself, so the relaxed TLS defaults apply
	 * only if some earlier call has already installed them. httpMode must be non-null.
	 */
	public String[] execute(String httpMode, CommandResultController commandResultController)
	{
		if (checkNetworkConnected() == false)
		{
			if (commandResultController != null)
            {
                commandResultController.setErrorCode(85);
            }
			
			return null;
		}
		String uriString = requestURL;
		String postData_tmp = postData;
		String[] results;
		// Only the exact, case-sensitive string "POST" sends a body; any other mode, including
		// "post", is sent as a GET.
		if (httpMode.equals("POST"))
		{
			results = post(uriString, postData_tmp,commandResultController);
		}
		else
		{
			results = get(uriString,commandResultController);
		}
		
		return results;
	}
	
	/**
	 * Returns a two-slot array: the first slot is a code string and the second is the body or
	 * null. When there is no network it returns code "3" without opening a connection.
	 */
	public String[] execute(String httpMode) {
		if (checkNetworkConnected() == false)
		{
			return new String[] { String.valueOf(3), null };
		}
		// Must run before the connection is opened, because HttpsURLConnection picks up the
		// default socket factory and host name verifier when it is created.
		allowAllSSL();
		String uriString = requestURL;
		String postData_tmp = postData;
		String[] results;
		if (httpMode.equals("POST"))
		{
			results = post(uriString, postData_tmp);
		}
		else
		{
			results = get(uriString);
		}
		
		return results;
	}
	
	/**
	 * Fetches requestURL without writing the stored postData. Response lines are joined with no
	 * separator, so a body of "a" then "b" comes back as "ab", unlike get and post, which keep a
	 * trailing newline per line.
	 */
	public String[] execute() {
		if (checkNetworkConnected() == false)
		{
			return new String[] { String.valueOf(3), null };
		}
		allowAllSSL();
		BufferedReader wr = null;
		String uriString = requestURL;
		HttpsURLConnection con = null;
        String[] results = null;
        try {
            URL connectURL = new URL(uriString);
            con = (HttpsURLConnection) connectURL.openConnection();
            con.setUseCaches(false);
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setRequestProperty("Connection", "close");
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            
			if(appUserAgentName!=null && appUserAgentName.length() > 0)
			{
				con.setRequestProperty("User-Agent", appUserAgentName);
			}

			con.setConnectTimeout(timeout);
			con.setReadTimeout(timeout);
            // Reading the input stream is what actually connects and sends the request; timeouts
            // set above apply to it.
            wr = new BufferedReader(new InputStreamReader(con.getInputStream()));
            StringBuilder total_content = new StringBuilder();
            String line;
            while ((line = wr.readLine()) != null) {
                total_content.append(line);
            }
            String response;
            if (total_content != null) {
                response = total_content.toString();
            }
            else
            {
            	response = "";
            }
            // A successful read always yields code "1", even for an empty body.
            results = new String[] { String.valueOf(1), response };
        } catch (MalformedURLException e) {
        	// MalformedURLException is caught before its parent IOException, so a bad URL gives
        	// "8" while other I/O failures give "4".
        	results = new String[] { String.valueOf(8), null };
        } catch (IOException e) {
        	results = new String[] { String.valueOf(4), null };
        } finally {
            try {
                if (wr != null) {
                    wr.close();
                }
            } catch (IOException e) {
            	DebugLog.log(e);
            }
            if (con != null)
            {
            	con.disconnect();
            }
        }
		return results;
		
	}
	
	public Bitmap getBitmapExecute(String fileName,CommandResultController commandResultController) throws OutOfMemoryError,Exception
	{
		allowAllSSL();
		return getBitmapFromServer(fileName,commandResultController);
	}
	
	/**
	 * Convenience form that runs the download without a controller, so no error code or
	 * cancellation is available to the caller.
	 */
	public int getFileExecute(File outputFile) {
		return getFileExecute(outputFile, null);
	}

	/**
	 * Returns the number of bytes saved, or 0 on any failure. The detailed outcome goes to the
	 * controller: 81 when the saved size matches, 89 on a size mismatch, 94 when the controller
	 * cancelled, 97 or 96 on the listed exceptions, and 80 if nothing else was set.
	 */
	public int getFileExecute(File outputFile, CommandResultController commandResultController) {
		if (checkNetworkConnected() == false)
		{
			if (commandResultController != null)
            {
                commandResultController.setErrorCode(85);
            }
			return 0;
		}
		allowAllSSL();
		// Resets the flag on every call, so a CancelGetFile issued before this method starts has
		// no effect on the new download.
		this.running=true;
	    FileOutputStream fileOutputStream = null;
	    int filelength = 0;
	    boolean cancelDownload = false;
		String uriString = requestURL;
		HttpsURLConnection con = null;
		File tempFile = null;
		InputStream is = null;
		int totallength = 0;
		
		int errorCode = 80;
		int statusCode = 0;
		
	    try {
	        URL connectURL = new URL(uriString);
	        con = (HttpsURLConnection) connectURL.openConnection();
	        con.setRequestMethod("GET");
	        con.setUseCaches(false);
	        con.setDoOutput(true);
	        con.setDoInput(true);
	        
	        if(appUserAgentName!=null && appUserAgentName.length() > 0)
	        {
	            con.setRequestProperty("User-Agent", appUserAgentName);
	        }

			con.setConnectTimeout(timeout);
			con.setReadTimeout(timeout);
	        // Handing the connection to the controller before connect lets another thread act on
	        // it while the transfer runs.
	        if (commandResultController != null)
			{
				commandResultController.setHttpUrlConnection(con);
			}

			
			con.connect();

		    // getContentLength returns -1 when the server sends no length; that case is remembered
		    // so the final size check can use the bytes actually written instead.
		    filelength = con.getContentLength();
		    boolean lengthUnknown = filelength < 0;

		    // download into a temporary file first, moved into place only when complete
		    tempFile = new File(outputFile.getAbsoluteFile() + "temp");
		    fileOutputStream = null;
	    	is = con.getInputStream();
    		fileOutputStream = new FileOutputStream(tempFile);
	    		
			// Reads in 8 KiB chunks; each chunk is written before the cancel and running flags are
			// checked, so a stop keeps only whole chunks already received.
			byte[] buffer = new byte[1024 * 8];
			
			
			int numread;
			while (true)
			{
				numread = is.read(buffer);
				
                 if(percentageListener != null)
                 {
                         totallength += numread;
                         // Progress is bytes so far over the announced length; for example 4096 of
                         // 16384 bytes gives (4096/16384)*100 = 25.
                         int percentage =(int) (((float)totallength/(float)filelength)*100);
                         percentageListener.notifyProgress(percentage);
                         if (percentage % 10 == 0)
                         {
                         	DebugLog.log("Get file percentage: " + percentage + ", total length: " + filelength + ", writeBytes: " + totallength);
                         }
                 }
                 
				// read returns -1 at end of stream, which ends the loop; the progress step above
				// runs before this test, so it also runs on the final read.
				if (numread <= 0)
				{
					break;
				}else 
				
				{
					fileOutputStream.write(buffer, 0, numread);
                     // Controller cancellation is checked only after a chunk has been written, and
                     // it is marked separately from CancelGetFile so that only this path can
                     // produce code 94.
                     if (commandResultController != null && commandResultController.isCancelled())	 
	                 {
	                     // the operation is canceled.
	                     cancelDownload = true;
	                     break;
	                 }
				}
				
				// A stop through CancelGetFile leaves cancelDownload false, so an incomplete file
				// ends with code 89 rather than 94.
				if (!this.running)
				{
					break;
				}
			}
			fileOutputStream.flush();
    		
		    // With an unknown length and a complete, uninterrupted read, the expected length
		    // becomes the written size, so the comparison below succeeds; for example -1 becomes
		    // 52000 if 52000 bytes were saved.
		    if (lengthUnknown && !cancelDownload && this.running)
		    	filelength = (int) tempFile.length();
		    // An interrupted transfer with a known length leaves the temporary file shorter than
		    // expected and falls to the failure branch.
		    if (tempFile.length() == filelength)
		    {
		    	if (outputFile.exists())
		    		outputFile.delete();
		    	
		    	// The old target is deleted first, because moveFile fails when the destination
		    	// already exists.
		    	FileUtils.moveFile(tempFile, outputFile);
		    	DebugLog.log("Download file success");
		    	errorCode = 81;
		    }
		    else
		    {
		    	// On a size mismatch the partial file is removed and the returned length is forced
		    	// to 0.
		    	tempFile.delete();
		    	filelength = 0;
		    	errorCode = 89;
		    	DebugLog.log("Download file failed");
		    	
		    	if (cancelDownload)
				{
		    		errorCode = 94;
				}
		    }	    	
	    } catch (FileNotFoundException e) {
		    	DebugLog.log(e);
	    	filelength = 0;
	    	// Reached, among other cases, when the server answers with an error status on
	    	// getInputStream, or when the temporary file cannot be created; the finally block then
	    	// asks for the HTTP status.
	    	errorCode = 97;
	    } catch (MalformedURLException e) {
		    	DebugLog.log(e);
	    	// The error code stays at its initial 80 for a malformed URL.
	    	filelength = 0;
	    } catch (IOException e) {
		    	DebugLog.log(e);
	    	filelength = 0;
	    	errorCode = 96;
	    } finally {
            try {
	    		if (fileOutputStream != null)
	    			fileOutputStream.close();
	    	} catch (IOException e) {
	    		// A failure while closing the file overrides any earlier code, including a success
	    		// 81, with 96.
	    		errorCode = 96;
	    		DebugLog.log(e);
	    	}
            try {
	            // fetch the HTTP status when the server reported the file as not found
	            if (errorCode == 97 && con != null) {
	                    statusCode = con.getResponseCode();
	            }
	    	} catch (IOException e) {
	    		errorCode = 96;
	    		DebugLog.log(e);
            }
            // remove a leftover temporary file
            if (tempFile != null)
            	tempFile.delete();
        }
	    
	    // The error and status codes are pushed only after the finally block, so they reflect any
	    // close or status-read failures recorded there.
	    if (commandResultController != null)
	    {
	    	commandResultController.setErrorCode(errorCode);
	    	commandResultController.setNetworkStatusCode(statusCode);
	    }
	    
	    return filelength;
	}

	 /**
	  * Static and filled once with the first instance that calls allowAllSSL; later calls reuse
	  * that array.
	  */
	 private static TrustManager[] trustManager;

    /**
     * Not part of the X509TrustManager interface; it simply answers true for any chain.
     */
    public boolean isClientTrusted(X509Certificate[] cert) {
        return true;
    }

    public boolean isServerTrusted(X509Certificate[] cert) {
        return true;
    }
    /**
     * A single shared empty array returned by getAcceptedIssuers, so no issuer is advertised to a
     * peer.
     */
    private static final X509Certificate[] _AcceptedIssuers = new X509Certificate[] {};

    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
    }

    /**
     * Returning without throwing is how an X509TrustManager accepts a chain, so every server
     * certificate passes.
     */
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
    }

    public X509Certificate[] getAcceptedIssuers() {
        return _AcceptedIssuers;
    }
	 
	// installs a default hostname verifier and socket factory that accept any certificate
	public  void allowAllSSL() {
		
		// Replaces the process-wide default verifier with one that returns true for any host name,
		// so certificates issued for other names are not rejected.
		javax.net.ssl.HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier()
		{
			public boolean verify(String rdnsHost, SSLSession session)
			{
				return true; // accept all
			}
		});
		SSLContext context = null;

        if (trustManager == null) {
            trustManager = new TrustManager[] { this };
        }

        try {
            context = SSLContext.getInstance("TLS");
            // A null key manager array means no client certificate is offered; the trust array is
            // this class's accept-all manager.
            context.init(null, trustManager, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            DebugLog.log(e);
        } catch (KeyManagementException e) {
        	DebugLog.log(e);
        }

        // Sets the default socket factory for all HttpsURLConnections created afterwards in the
        // process, not just for this instance.
        HttpsURLConnection.setDefaultSSLSocketFactory(context
                .getSocketFactory());
	}
	
	public String getCommand() {
		return requestURL + postData;
	}
	
	/**
	 * The same rule as the constructors: non-positive values become 60000 ms. It affects only
	 * connections opened after the call.
	 */
	public void setTimeout(int timeout) {
		if (timeout > 0)
		{
			this.timeout = timeout;
		}else
		{
			this.timeout = 60 * 1000;
		}
	}

	
	/**
	 * Uses the static context, so it depends on a constructor having stored a non-null one at some
	 * point.
	 */
	public boolean checkNetworkConnected() {
		return NetworkCheck.isNetworkAvailable(context);
	}
	
	public void setPercentageListener(PercentageListener percentageListener) {
		this.percentageListener = percentageListener;
		
	}
		
	/**
	 * Only the loop in getFileExecute reads this flag; the other request methods ignore it.
	 */
	public void CancelGetFile() {
		this.running = false;
	}
	
	  //get bitmap
	public Bitmap getBitmapFromServer(String cacheTime, CommandResultController commandResultController) throws OutOfMemoryError,Exception
	{
		// The parameter is used as a file name inside the cache directory. A non-empty name with
		// an existing file is decoded from disk without any network check or connection. A
		// non-empty name without a file downloads and then writes the image there. An empty name
		// or cache directory downloads without caching. Each path sets 81 when a bitmap was
		// produced and 89 when decoding returned null; OutOfMemoryError is not caught and reaches
		// the caller.
		String uriString = requestURL;
		HttpsURLConnection con = null;
        Bitmap myBitmap = null;
        
        InputStream is = null;
        
        int errorCode = 80;
		int statusCode = 0;
        try
		{

        String dir = QNAPCommonResource.getAvailableCacheDirPath(context);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 stores two bytes per pixel, and a sample size of 1 keeps full resolution.
		options.inPreferredConfig = Bitmap.Config.RGB_565;   
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inSampleSize =  1; 


        // An empty directory path skips the cache entirely and goes to the last branch.
        if (!dir.equals(""))
        {
            if (cacheTime != null && !cacheTime.equals("")) {
                File file = new File(dir, cacheTime);
                if (file.exists()) {
                    myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    if (myBitmap != null)
                    {
                    	errorCode = 81;
                    }
                    else
                    {
                    	errorCode = 89;
                    }
                } else {
                	// The network check sits inside the cache-miss branch so that cached images
                	// can still be served offline; offline misses give code 85 and a null bitmap.
                	if (checkNetworkConnected() == false)
            		{
            			errorCode = 85;
            			
            		}
                	else
                	{
		                URL connectURL = new URL(uriString);
		                
		                con = (HttpsURLConnection) connectURL.openConnection();
		                con.setRequestMethod("GET");
		                con.setUseCaches(false);
		                con.setDoOutput(true);
		                con.setDoInput(true);

		                if(appUserAgentName!=null && appUserAgentName.length() > 0)
		    			{
		    				con.setRequestProperty("User-Agent", appUserAgentName);
		    			}
		                
						con.setConnectTimeout(timeout);
						con.setReadTimeout(timeout);
		                if (commandResultController != null)
						{
							commandResultController.setHttpUrlConnection(con);
						}

						
						con.connect();
						is = con.getInputStream();
		                myBitmap = BitmapFactory.decodeStream(is, null, options);
		                OutputStream fOut =null;
		                // The cache file is opened even when decoding failed; only a non-null
		                // bitmap is compressed into it.
		                fOut = new FileOutputStream(file);
		                
		                // PNG is lossless, so the quality value 100 does not change the output;
		                // the cached copy is re-encoded rather than the original bytes.
		                if (myBitmap != null)
		        		{        			
			                myBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut); 
		        		}
		                fOut.flush();
		                fOut.close();
		                
		                if (myBitmap != null)
                        {
	                    	errorCode = 81;
                        }
	                    else
	                    {
	                    	errorCode = 89;
	                    }	
                	}
                }           
            }
            else
        	{
            	if (checkNetworkConnected() == false)
        		{
        			errorCode = 85;
        			
        		}
            	else
            	{
                    	// No usable cache name, so the image is fetched and decoded without being
                    	// stored.
                    	URL connectURL = new URL(uriString);
                    con = (HttpsURLConnection) connectURL.openConnection();
                    con.setRequestMethod("GET");
                    con.setUseCaches(false);
                    con.setDoOutput(true);
                    con.setDoInput(true);

	                if(appUserAgentName!=null && appUserAgentName.length() > 0)
	    			{
	    				con.setRequestProperty("User-Agent", appUserAgentName);
	    			}
	                
					con.setConnectTimeout(timeout);
					con.setReadTimeout(timeout);
	                if (commandResultController != null)
					{
						commandResultController.setHttpUrlConnection(con);
					}

					
					con.connect();
					is = con.getInputStream();
	                myBitmap = BitmapFactory.decodeStream(is, null, options);
	                
	                if(myBitmap!=null)
                    {
                    	errorCode = 81;
                    }
                    else
                    {
                    	errorCode = 89;
                    }
            	}
                
            }
        }
        else
    	{
        	// No cache directory is available; the same fetch-and-decode is done without storing.
        	if (checkNetworkConnected() == false)
    		{
    			errorCode = 85;
    			
    		}
        	else
        	{
	            	URL connectURL = new URL(uriString);
	            
	            con = (HttpsURLConnection) connectURL.openConnection();
	            con.setRequestMethod("GET");
	            con.setUseCaches(false);
	            con.setDoOutput(true);
	            con.setDoInput(true);

	            if(appUserAgentName!=null && appUserAgentName.length() > 0)
	    		{
	    			con.setRequestProperty("User-Agent", appUserAgentName);
	    		}
	            
	            con.setConnectTimeout(timeout);
				con.setReadTimeout(timeout);
	            if (commandResultController != null)
				{
					commandResultController.setHttpUrlConnection(con);
				}

				
				con.connect();
				is = con.getInputStream();
	            myBitmap = BitmapFactory.decodeStream(is, null, options);
	            
	            if(myBitmap!=null)
                {
                	errorCode = 81;
                }
                else
                {
                	errorCode = 89;
                }
        	}
        }
		
		 }
		    catch (FileNotFoundException e)
			{
		    	// FileNotFoundException is a subclass of IOException and is caught first, so it
		    	// gets its own code 97, and the finally block then reads the HTTP status.
		    	errorCode = 97;
		    	DebugLog.log(e);
			}
		    catch (MalformedURLException e)
			{
				DebugLog.log(e);
			} 
		    catch (SocketException e)
			{
		    	// SocketException gives 98 and SocketTimeoutException gives 84; both are caught
		    	// before the general IOException, which gives 96.
		    	errorCode = 98;
				DebugLog.log(e);
			} 
		    catch (SocketTimeoutException e)
			{
		    	errorCode = 84;
				DebugLog.log(e);
			} 
		    catch (IOException e)
			{
		    	System.gc();
		    	errorCode = 96;
				DebugLog.log(e);
			}      
		    finally {
            try {
	    		if (is != null)
	    			is.close();
	    	} catch (IOException e) {
	    		errorCode = 96;
	    		DebugLog.log(e);
	    	}
            try {
	            // fetch the HTTP status when the server reported the file as not found
	            if (errorCode == 97 && con != null) {
	                    statusCode = con.getResponseCode();
	            }
	    	} catch (IOException e) {
	    		errorCode = 96;
	    		DebugLog.log(e);
            }
            if (con != null)
    			con.disconnect();
        }
		 
		 // On a cache hit no connection exists, so the status code reported is 0.
		 if (commandResultController != null)
		    {
		    	commandResultController.setErrorCode(errorCode);
		    	commandResultController.setNetworkStatusCode(statusCode);
		    }
		 
		return myBitmap;
	}

	/**
	 * Returns {code, body}: "1" with each response line followed by "\n" on success, "8" for any
	 * exception, including a bad URL or a failing connection.
	 */
	public String[] post(String uriString, String postData) {
		
		String[] results = null;
        BufferedReader rd = null;
        DataOutputStream wr = null;
        HttpsURLConnection connection = null;
        try {
            URL connectURL = new URL(uriString);
            connection = (HttpsURLConnection) connectURL.openConnection();
            connection.setRequestMethod("POST");
            connection.setUseCaches (false);
            connection.setDoInput (true);
            connection.setDoOutput (true);
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            
			if(appUserAgentName!=null && appUserAgentName.length() > 0)
			{
				connection.setRequestProperty("User-Agent", appUserAgentName);
			}

			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
            // writeBytes keeps only the low eight bits of each char, so the body is sent one byte
            // per character.
            if (postData != null) {
                wr = new DataOutputStream (connection.getOutputStream());
                wr.writeBytes(postData);
                wr.flush();
            }
            rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder total_content = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null) {
                // Each line gets its "\n" back, so a body "ok" returns "ok\n".
                total_content.append(line + "\n");
            }
            String response;
            if (total_content != null) {
                response = total_content.toString();
            }
            else
            {
            	response = "";
            }
            results = new String[] { String.valueOf(1), response };
        } catch (Exception e) {
        	DebugLog.log(e);
        	results = new String[] { String.valueOf(8), null};
            
        } finally {
            try {
                if (rd != null) {
                    rd.close();
                }
            } catch (IOException e) {
            	DebugLog.log(e);
            	// A failure while closing replaces even a successful result with code "8".
            	results = new String[] { String.valueOf(8), null};
            }
            try {
                if (wr != null) {
                    wr.close();
                }
            } catch (IOException e) {
            	DebugLog.log(e);
            	results = new String[] { String.valueOf(8), null};
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return results;
    }


	
	/**
	 * Unlike post(uri, data), a success returns a one-slot array holding only the body; codes go
	 * to the controller. Success is 81 for a non-empty body, 89 for an empty one, 94 when
	 * cancelled mid-read, 84 for a timeout, 97 for FileNotFoundException, 88 for other exceptions,
	 * and 96 for close failures. The result is null in every case except 81.
	 */
	public String[] post(String uriString, String postData, CommandResultController commandResultController) {
		
		String[] results = null;
        BufferedReader rd = null;
        DataOutputStream wr = null;
        HttpsURLConnection connection = null;
        
        int errorCode = 80;
		int statusCode = 0;
        try {
            URL connectURL = new URL(uriString);
            connection = (HttpsURLConnection) connectURL.openConnection();
            connection.setRequestMethod("POST");
            connection.setUseCaches (false);
            connection.setDoInput (true);
            connection.setDoOutput (true);
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            
			if(appUserAgentName!=null && appUserAgentName.length() > 0)
			{
				connection.setRequestProperty("User-Agent", appUserAgentName);
			}

			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
            // The controller gets the connection before any bytes are written, so it can act on it
            // during the upload and read.
            if (commandResultController != null)
			{
				commandResultController.setHttpUrlConnection(connection);
			}

			
            if (postData != null) {
                wr = new DataOutputStream (connection.getOutputStream());
                wr.writeBytes(postData);
                wr.flush();
            }
            rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder total_content = new StringBuilder();
            String line;
            boolean isCancel = false;
            // Cancellation is polled once per line, after that line has been appended.
            while ((line = rd.readLine()) != null) {
                total_content.append(line + "\n");
                
                if (commandResultController != null && commandResultController.isCancelled())	 
                {
                    // the operation is canceled.
                	isCancel = true; 
                    // Dropping the buffer makes the response empty, which routes a cancelled read
                    // to the 94 branch below, whatever was already received.
                    total_content = null;
                    break;
                }
            }
            
            String response;
            if (total_content != null) {
                response = total_content.toString();
            }
            else
            {
            	response = "";
            }
            
            // An empty body is treated as failure: for example a reply with no lines leaves
            // results null and sets 89.
            if (response != null && !response.equals(""))
            {
            	errorCode = 81;
            	results = new String[] { response };
            }
            else
            {
            	if (isCancel)
        		{
            		errorCode = 94;
        		}
            	else
            	{
            		errorCode = 89;
            	}
            }
        } 
        catch(SocketTimeoutException e) 
	    {
	    	errorCode = 84;
	    	DebugLog.log(e);	    	
	    }
	    catch (FileNotFoundException e)
		{
	    	errorCode = 97;
	    	DebugLog.log(e);
		} 
        catch (Exception e) {
        	// The general catch runs last, so a bad URL or other I/O error that is not a timeout
        	// or not-found case gives 88.
        	errorCode = 88;
        	DebugLog.log(e);
            
        } finally {
            try {
                if (rd != null) {
                    rd.close();
                }
            } catch (IOException e) {
            	errorCode = 96;
            	DebugLog.log(e);
            }
            try {
                if (wr != null) {
                    wr.close();
                }
            } catch (IOException e) {
            	errorCode = 96;
            	DebugLog.log(e);
            }
            try {
	            // fetch the HTTP status when the server reported the file as not found
	            if (errorCode == 97 && connection != null) {
	                statusCode = connection.getResponseCode();
	            }
	    	} catch (IOException e) {
	    		errorCode = 96;
	    		DebugLog.log(e);
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        
        // Status and code are only meaningful to callers that passed a controller; without one the
        // only signal is whether results is null.
        if (commandResultController != null)
	    {
	    	commandResultController.setErrorCode(errorCode);
	    	commandResultController.setNetworkStatusCode(statusCode);
	    }
        
        return results;
    }

	/**
	 * GET variant of post(uri, data): same {code, body} shape, with "1" on success and "8" on any
	 * exception or close failure.
	 */
	public String[] get(String uriString) {
		
		String[] results = null;
        BufferedReader rd = null;
        HttpsURLConnection connection = null;
        try {
            URL connectURL = new URL(uriString);
            connection = (HttpsURLConnection) connectURL.openConnection();
            connection.setRequestMethod("GET");
            connection.setUseCaches (false);
            connection.setDoInput (true);
            // No body is sent, so output is disabled and the request stays a GET.
            connection.setDoOutput (false);
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            
			if(appUserAgentName!=null && appUserAgentName.length() > 0)
			{
				connection.setRequestProperty("User-Agent", appUserAgentName);
			}

			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
            rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder total_content = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null) {
                total_content.append(line + "\n");
            }
            String response;
            if (total_content != null) {
                response = total_content.toString();
            }
            else
            {
            	response = "";
            }
            results = new String[] { String.valueOf(1), response };
            
        } catch (Exception e) {
        	DebugLog.log(e);
        	results = new String[] { String.valueOf(8), null};
            
        } finally {
            try {
                if (rd != null) {
                    rd.close();
                }
            } catch (IOException e) {
            	DebugLog.log(e);
            	results = new String[] { String.valueOf(8), null};
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        
        return results;
    }

	/**
	 * Follows the same reporting rules as the controller-based post: a one-slot body array only on
	 * a non-empty reply, and a null array with codes 84, 88, 89, 94, 96 or 97 otherwise.
	 */
	public String[] get(String uriString, CommandResultController commandResultController) {
		
		String[] results = null;
        BufferedReader rd = null;
        HttpsURLConnection connection = null;
        
        int errorCode = 80;
		int statusCode = 0;
        try {
            URL connectURL = new URL(uriString);
            connection = (HttpsURLConnection) connectURL.openConnection();
            connection.setRequestMethod("GET");
            connection.setUseCaches (false);
            connection.setDoInput (true);
            connection.setDoOutput (false);
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            
			if(appUserAgentName!=null && appUserAgentName.length() > 0)
			{
				connection.setRequestProperty("User-Agent", appUserAgentName);
			}

			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
            if (commandResultController != null)
			{
				commandResultController.setHttpUrlConnection(connection);
			}

			
            // Opening the input stream performs the request; a server error status surfaces here
            // as an exception that is mapped to a code below.
            rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder total_content = new StringBuilder();
            String line;
            boolean isCancel = false;
            while ((line = rd.readLine()) != null) {
                total_content.append(line + "\n");
                
                if (commandResultController != null && commandResultController.isCancelled())	 
                {
                    // the operation is canceled.
                	isCancel = true; 
                    total_content = null;
                    break;
                }
            }
            
            String response;
            if (total_content != null) {
                response = total_content.toString();
            }
            else
            {
            	response = "";
            }
            
            // As in post, a cancelled read has its buffer set to null, so it reaches this test as
            // an empty response and is reported as 94.
            if (response != null && !response.equals(""))
            {
            	errorCode = 81;
            	results = new String[] { response };
            }
            else
            {
            	if (isCancel)
        		{
            		errorCode = 94;
        		}
            	else
            	{
            		errorCode = 89;
            	}
            }
        }        
        catch(SocketTimeoutException e) 
	    {
	    	errorCode = 84;
	    	DebugLog.log(e);	    	
	    }
	    catch (FileNotFoundException e)
		{
	    	errorCode = 97;
	    	DebugLog.log(e);
		} 
        catch (Exception e) {
        	errorCode = 88;
        	DebugLog.log(e);
            
        } finally {
            try {
                if (rd != null) {
                    rd.close();
                }
            } catch (IOException e) {
            	errorCode = 96;
            	DebugLog.log(e);
            }
            
            try {
	            // fetch the HTTP status when the server reported the file as not found
	            if (errorCode == 97 && connection != null) {
	                statusCode = connection.getResponseCode();
	            }
	    	} catch (IOException e) {
	    		errorCode = 96;
	    		DebugLog.log(e);
            }
            
            if (connection != null) {
                connection.disconnect();
            }
        }
        
        // Codes are pushed after the finally block, so a 96 from closing the reader replaces an
        // earlier 81 even though results still holds the body.
        if (commandResultController != null)
	    {
	    	commandResultController.setErrorCode(errorCode);
	    	commandResultController.setNetworkStatusCode(statusCode);
	    }
        
        return results;
    }
}
