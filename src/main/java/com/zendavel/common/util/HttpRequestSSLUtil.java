/*
 * Sets up process-wide HTTPS defaults in which any certificate chain and any host name are
 * accepted: the instance acts as its own X509TrustManager, and its check methods never throw. The
 * constructors store an optional Context in a static field shared by all instances, along with
 * per-instance command URL, timeout, server id and keep-certificate values. Each allowAllSSL call
 * installs an always-true hostname verifier, builds a TLS SSLContext from the static trust-manager
 * array, and sets its socket factory as the HttpsURLConnection default. These defaults apply to
 * connections created after the call.
 */
package com.zendavel.common.util;

import android.content.Context;

import com.zendavel.common.debug.DebugLog;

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

public class HttpRequestSSLUtil implements X509TrustManager{
	/**
	 * Also used as the fallback when the three-argument constructor with a timeout receives zero
	 * or a negative value.
	 */
	public static final int DEFAULT_TIMEOUT = 6000;
	public static final String DEFAULT_COMMANDSSL = "https://127.0.0.1/";

	public static final int STATE_RESULT_OK = 1;
	public static final int STATE_RESULT_ERROR = 2;
	public static final int STATE_NETWORK_DISCONNECTED = 3;
	public static final int STATE_CONNECTION_TIMEOUT =4;
	public static final int STATE_UNEXCEPTED_EXCEPTION =8;

	private boolean keepCertificate = false;
	private String serverId = "";
	private int timeout = DEFAULT_TIMEOUT;
	private String commandssl = DEFAULT_COMMANDSSL;

	/**
	 * Static, so every instance shares it; a constructor only overwrites it when given a non-null
	 * Context, so the last non-null one passed wins.
	 */
	private static Context context = null;

	/** Trust every server - don't check for any certificate */
	private static TrustManager[] trustManager;

	/**
	 * A null URL falls back to DEFAULT_COMMANDSSL; timeout keeps its field default.
	 */
	public HttpRequestSSLUtil(Context expectedContext, String expectedCommandssl){
		super();
		if(expectedContext!=null){
			context = expectedContext;
		}
		if(expectedCommandssl!=null){
			commandssl = expectedCommandssl;
		}else{
			commandssl = DEFAULT_COMMANDSSL;
		}
	}
	public HttpRequestSSLUtil(Context expectedContext,String expectedCommandssl, int expectedTimeout){
		this(expectedContext, expectedCommandssl);

		// For example, 0 or -5 both become 6000, while 3000 is kept as given.
		if(expectedTimeout>0){
			timeout = expectedTimeout;
		}else{
			timeout = DEFAULT_TIMEOUT;
		}
	}

	/**
	 * commandssl and timeout keep their defaults here; expectedServerId is stored as given, even
	 * if null.
	 */
	public HttpRequestSSLUtil(Context expectedContext,String expectedServerId,boolean keepCert){
		super();
		if(expectedContext!=null){
			context = expectedContext;
		}
		keepCertificate = keepCert;
		serverId = expectedServerId;
	}
	public HttpRequestSSLUtil(Context expectedContext){
		super();
		if(expectedContext!=null){
			context = expectedContext;
		}
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
	}

	/**
	 * The empty body returns normally, so every server chain passes.
	 */
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
	}

	/**
	 * Returns null rather than an empty array.
	 */
	public X509Certificate[] getAcceptedIssuers() {
		return null;
	}


	public void allowAllSSL() {

		HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier(){
			public boolean verify(String hostname, SSLSession session) {
				return true;
			}
		});

		SSLContext context = null;
		// The array is static and filled once, so later instances reuse whichever instance called
		// first as the trust manager.
		if (trustManager == null) {
			trustManager = new TrustManager[] { this };
		}

		try {
			context = SSLContext.getInstance("TLS");
			context.init(null, trustManager, new SecureRandom());
		} catch (NoSuchAlgorithmException e) {
			DebugLog.log(e);
		} catch (KeyManagementException e) {
			DebugLog.log(e);
		}
		HttpsURLConnection.setDefaultSSLSocketFactory(context
				.getSocketFactory());

	}

	/**
	 * con itself is not configured; it is returned as given, and only connections created after
	 * this call pick up the new defaults.
	 */
	public HttpsURLConnection allowAllSSL(HttpsURLConnection con) {

		HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier(){
			public boolean verify(String hostname, SSLSession session) {
				return true;
			}
		});

		SSLContext context = null;
		if (trustManager == null) {
			trustManager = new TrustManager[] { this };
		}

		try {
			context = SSLContext.getInstance("TLS");
			context.init(null, trustManager, new SecureRandom());
		} catch (NoSuchAlgorithmException e) {
			DebugLog.log(e);
		} catch (KeyManagementException e) {
			DebugLog.log(e);
		}
		HttpsURLConnection.setDefaultSSLSocketFactory(context
				.getSocketFactory());
		return con;
	}
}
