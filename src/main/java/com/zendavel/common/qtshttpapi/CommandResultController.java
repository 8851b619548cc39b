/*
 * Holds the state shared by one network command and whoever may stop it: a cancel flag, an error
 * code, and the live HTTP connection and relay controller in use. It also keeps login bookkeeping:
 * a new IP, the last IP and port, a status code, a timing value, a break flag and a string-keyed
 * map of extra data. Most accessors lock the instance, so one thread can record its connection
 * while another calls cancel(). cancel() sets the flag and error code under the lock, then
 * disconnects and cancels on a separate thread.
 */
package com.zendavel.common.qtshttpapi;

import com.zendavel.common.connectivity.VlinkController;
import com.zendavel.common.debug.DebugLog;

import java.net.HttpURLConnection;
import java.util.HashMap;

public class CommandResultController
{
	private boolean cancel;
	private int errorCode;
	private HttpURLConnection httpURLConnection;
	private VlinkController vlinkController;
	private String newIP;
	private boolean isContinueLogin;
	private long progressTime;
	private int networkStatusCode;
	private String lastConnectionIP;
	private String lastConnectionPort;
	private HashMap<String,Object> mMapExtraInfo;
	private boolean mBreakLogin;
	
	public CommandResultController()
	{
		// The error code starts at 80 and the network status code at -1 until a setter changes
		// them.
		cancel = false;
		errorCode = 80;
		httpURLConnection = null;
		vlinkController = null;
		newIP = "";
		progressTime = 0;
		networkStatusCode = -1;
		lastConnectionIP = "";
		lastConnectionPort = "";
		mMapExtraInfo = new HashMap<String,Object>();
		mBreakLogin = false;
		isContinueLogin = false;
	}
	
	/**
	 * Clears only the cancel flag, the error code and both handles, without disconnecting the
	 * handles. The error code becomes 2, not the constructor's 80. The IPs, port, status code,
	 * timing, break flag and extra info are kept.
	 */
	public synchronized void reset()
	{
		DebugLog.log("reset()");
		
		cancel = false;
		errorCode = 2;
		httpURLConnection = null;
		vlinkController = null;
	}
	
	public synchronized boolean isCancelled()
	{
		return cancel;
	}
	
	public synchronized void cancel()
	{
		cancel = true;
		// Written under the lock before the thread starts, so getErrorCode() returns 94 right
		// after cancel() even while the disconnect is still running.
		errorCode = 94;
		
		// Disconnecting runs on its own thread so cancel() returns without waiting on network
		// teardown; that thread works on the handles read here under the lock.
		final HttpURLConnection connection = httpURLConnection;
		final VlinkController vlink = vlinkController;
		new Thread()
		{
			public void run()
			{
				if(connection != null)
				{
					connection.disconnect();
					// The field is cleared only if it still holds the disconnected connection, so
					// a connection registered with setHttpUrlConnection after cancel() stays in
					// place.
					synchronized(CommandResultController.this)
					{
						if(httpURLConnection == connection)
						{
							httpURLConnection = null;
						}
					}
				}
				
				if(vlink != null)
				{
					vlink.cancelRequest();
				}
			}
		}.start();
	}
	
	/**
	 * Unlike reset(), this leaves the error code as it is, e.g. still 94 after a cancel().
	 */
	public synchronized void resetCancel()
	{
		cancel = false;
	}
	
	public synchronized int getErrorCode()
	{
		return errorCode;
	}
	
	public synchronized void setErrorCode(int errorCode)
	{
		this.errorCode = errorCode;
	}
	
	/**
	 * cancel() reaches only a connection registered here before it runs; passing null clears the
	 * handle.
	 */
	public synchronized void setHttpUrlConnection(HttpURLConnection httpURLConnection)
	{
		DebugLog.log("setHttpUrlConnection: " + httpURLConnection);
		this.httpURLConnection = httpURLConnection;
	}
	
	public synchronized VlinkController getVlinkController()
	{
		return vlinkController;
	}
	
	public synchronized void setVlinkController(VlinkController vlinkController)
	{
		this.vlinkController = vlinkController;
	}

	/** 0: no cloud device found, 1: found without a relay id, 2: found with a relay id. */
	public synchronized int getCloudWithVlinkStatus()
	{
		if (vlinkController == null || vlinkController.getDeviceId() == null || vlinkController.getDeviceId().equals(""))
			return 0;
		// E.g. device id "d1" with relay id "" gives 1, and with relay id "r1" gives 2. A null or
		// empty device id gives 0 whatever the relay id.
		return vlinkController.getVlinkId() != null && !vlinkController.getVlinkId().equals("") ? 2 : 1;
	}
	
	public boolean isContinueLogin()
	{
		return isContinueLogin;
	}
	
	public void setContinueLogin(boolean isContinueLogin)
	{
		this.isContinueLogin = isContinueLogin;
	}
	
	public synchronized String getNewIP()
	{
		return newIP;
	}
	
	public synchronized void setNewIP(String newIP)
	{
		this.newIP = newIP;
	}
	
	public synchronized void setLoginProcessTime(long time)
	{
		progressTime = time;
	}
	
	public synchronized long getLoginProcessTime()
	{
		return progressTime;
	}
	
	public synchronized void setNetworkStatusCode(int statusCode) { networkStatusCode = statusCode;}
	public synchronized int getNetworkStatusCode() { return networkStatusCode;}
	
	public synchronized void setLastConnectionIP(String connectIP) { lastConnectionIP = connectIP; }
	public synchronized String getLastConnectionIP() { return lastConnectionIP; }
	
	public synchronized void setLastConnectionPort(String connectPort) { lastConnectionPort = connectPort; }
	public synchronized String getLastConnectionPort() { return lastConnectionPort; }

	public synchronized boolean getBreakFlag() { return mBreakLogin; }
	public synchronized void setBreakFlag(boolean breakLogin) { mBreakLogin = breakLogin; }

	/**
	 * Returns null when the key was never set or was set to null.
	 */
	public synchronized Object getExtraInfo(String key) { return mMapExtraInfo.get(key); }	
	public synchronized void setExtraInfo(String key, Object value) { mMapExtraInfo.put(key, value); }
}
