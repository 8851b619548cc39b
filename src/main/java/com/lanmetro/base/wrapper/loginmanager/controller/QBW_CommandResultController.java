/*
 * Holds the state of one login attempt, shared between the thread doing the login and code that
 * may stop it. That state covers the cancel flag, error code, live HTTP connection and vlink
 * controller, plus results such as last address, port, IP type, verification codes, station status
 * and volumes. cancel sets the flag and error code, then disconnects and cancels on a separate
 * thread. reset clears those four fields before the next attempt. Methods from reset through
 * setExtraInfo lock the instance; the plain accessors after them do not.
 */
package com.lanmetro.base.wrapper.loginmanager.controller;

import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.common.library.datastruct.QCL_VolumeInfo;
import com.zendavel.common.debug.DebugLog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class is mainly used as information carrier of login result and it have some functions.
 * 1.record login status for stop function
 * 2.error code
 *
 */
public class QBW_CommandResultController {

	/**
	 * Of these constants, only the vlink and station ones are read inside this class.
	 */
	public static final int TWO_STEP_VERIFY_BY_ANSWER = 0;
	public static final int TWO_STEP_VERIFY_BY_CODE = 1;
	public static final int CLOUD_VLINK_STATUS_FAILED = 0;
	public static final int CLOUD_VLINK_STATUS_SUCCESS_NO_VLINK = 1;
	public static final int CLOUD_VLINK_STATUS_SUCCESS_HAS_VLINK = 2;
	public static final int STATION_STATUS_NONE = 0;
	public static final int STATION_STATUS_NOT_ENABLE = 1;
	public static final int STATION_STATUS_NOT_INSTALL = 2;

	private boolean cancel = false;

	/**
	 * The initial 80 differs from the 2 that reset writes, so a fresh instance and a reset one
	 * report different codes until the login sets its own.
	 */
	private int		errorCode = 80;

	/**
	 * These hold the current connection and controller so cancel can interrupt them. reset drops
	 * both references without disconnecting or cancelling them.
	 */
	private HttpURLConnection httpURLConnection = null;
    private VlinkController1_1 vlinkController = null;

    //for vlink status.
	private String newIP = "";
	private long progressTime = 0;
	private int networkStatusCode = -1;

	//Used to record the last connected IP address.
	private String lastConnectionIP = "";

	//Used to record the last connected port.
	private String lastConnectionPort = "";

	//Used to record the last connected IP type.
	private int lastConnectIPType = 1;

	//Used to record the extra information in for login process. e.g : QNAPID.
	private HashMap<String, Object> mMapExtraInfo = new HashMap<String, Object>();

	//Used to break login process
	private boolean mBreakLogin = false;

	private int lostPhone = -1;

	private String securityCode = "";
	private String emergencyCode = "";
	private String securityAnswer = "";
	private String emergencyTryCount = "";
	private String emergencyTryLimit = "";
	private boolean isContinueLogin = false;
	private boolean returnNow = false;
	private boolean getNewIPs = false;

	private Object qdkSystem = null;

	private int stationStatus = STATION_STATUS_NONE;  //0:qstation enabled and installed, 1:qstation disabled, 2:qstation not installed, user can install

	/**
	 * setVolumeInfoArrayList appends to this list and reset does not clear it. The getter returns
	 * the list itself, so callers see and can change its live contents.
	 */
	private ArrayList<QCL_VolumeInfo> volumeInfoArrayList = new ArrayList<QCL_VolumeInfo>();

	private String orgInternalPort = "8080";
	private String orgExternalPort = "8080";

	/**
	 * Derived in setVlinkController. It stays FAILED until a controller is set and is not changed
	 * by reset.
	 */
	private int cloudWithVlinkStatus = CLOUD_VLINK_STATUS_FAILED;

	/**
	 * After performing login. This should be invoke this method to reset the status.
	 */
	public synchronized void reset()
	{
		// Only the cancel flag, error code, connection and controller are cleared. The break flag,
		// extra info, addresses, ports and verification fields keep their values from the previous
		// attempt.
		DebugLog.log("reset()");
		this.cancel = false;
		this.errorCode = 2;
		this.httpURLConnection = null;
        this.vlinkController = null;
	}

	/**
	 * To check login process is canceled or not.
	 */
	public synchronized boolean isCancelled()
	{
		return this.cancel;
	}

	/**
	 * When user want to stop the login process. This method should be invoked optionally.
	 */
	public synchronized void cancel()
	{
        // The flag and error code are set under the lock before any teardown, so a login thread
        // polling isCancelled sees the stop at once.
        this.cancel = true;
        this.errorCode = 94;
		// The thread works on the handles read here under the lock, and clears the field under
		// the lock only if setHttpUrlConnection or reset has not replaced it meanwhile.
		final HttpURLConnection connection = httpURLConnection;
        final VlinkController1_1 vlink = vlinkController;
		// Teardown runs on a new thread without holding the lock, so cancel returns without
		// waiting for disconnect or cancelRequest.
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					if( null!= connection)
					{
						connection.disconnect();
						synchronized(QBW_CommandResultController.this)
						{
							if(httpURLConnection == connection)
							{
								httpURLConnection = null;
							}
						}
					}
                    if(null != vlink)
                    {
                        vlink.cancelRequest();
                    }
				}
				catch( Exception e )
				{
					// A failure during teardown is only logged. The flag and error code set above
					// stay in place.
					DebugLog.log( e );
				}
			}
		}.start();
	}

	public synchronized void resetCancel()
	{
		// Only the flag is cleared; the error code 94 written by cancel remains until setErrorCode
		// or reset.
		this.cancel = false;
	}

	public synchronized int getErrorCode()
	{
		return this.errorCode;
	}

	public synchronized void setErrorCode( int errorCode )
	{
		this.errorCode = errorCode;
	}

	public synchronized void setHttpUrlConnection( HttpURLConnection httpUrlConnection )
	{
		DebugLog.log( "setHttpUrlConnection: " + httpUrlConnection );
		this.httpURLConnection = httpUrlConnection;
	}

    public synchronized VlinkController1_1 getVlinkController()
    {
        return vlinkController;
    }

    public synchronized void setVlinkController(VlinkController1_1 vc)
    {
        this.vlinkController = vc;

		// A null or empty search device id gives FAILED. A non-empty search id plus a non-empty
		// vlink id in the connection info gives SUCCESS_HAS_VLINK. A search id with no connection
		// info or an empty vlink id gives SUCCESS_NO_VLINK.
		if(vlinkController.getSearchDeviceId() == null || vlinkController.getSearchDeviceId().equals(""))
			cloudWithVlinkStatus = CLOUD_VLINK_STATUS_FAILED;
		else if(vlinkController.getCloudDeviceConnectionInfo() != null
				&& vlinkController.getCloudDeviceConnectionInfo().getVlinkId() != null
				&& !vlinkController.getCloudDeviceConnectionInfo().getVlinkId().equals(""))
			cloudWithVlinkStatus = CLOUD_VLINK_STATUS_SUCCESS_HAS_VLINK;
		else
			cloudWithVlinkStatus = CLOUD_VLINK_STATUS_SUCCESS_NO_VLINK;
    }
    public synchronized String getNewIP()
    {
        return this.newIP;
    }

    public synchronized void setNewIP(String newIP)
    {
        this.newIP = newIP;
    }

    public synchronized void setLoginProcessTime(long timeInterval)
    {
        this.progressTime = timeInterval;
    }

    public synchronized long getLoginProcessTime()
    {
        return this.progressTime;
    }

    public synchronized void setNetworkStatusCode(int code)
    {
        this.networkStatusCode = code;
    }

    public synchronized int getNetworkStatusCode()
    {
        return this.networkStatusCode;
    }

	public synchronized void setLastConnectionIP( String lastConnectionIP )
	{
		this.lastConnectionIP = lastConnectionIP;
	}

	public synchronized String getLastConnectionIP()
	{
		return this.lastConnectionIP;
	}

	public synchronized void setLastConnectionPort( String lastConnectionPort )
	{
		this.lastConnectionPort = lastConnectionPort;
	}

	public synchronized String getLastConnectionPort()
	{
		return this.lastConnectionPort;
	}

	public synchronized boolean getBreakFlag()
	{
		return this.mBreakLogin;
	}

	public synchronized void setBreakFlag(boolean flag)
	{
		this.mBreakLogin = flag;
	}

	public synchronized Object getExtraInfo(String key)
	{
		return this.mMapExtraInfo.get(key);
	}

	public synchronized void setExtraInfo(String key, Object obj)
	{
		// A second put with the same key replaces the earlier value, and getExtraInfo returns null
		// for a key never set.
		this.mMapExtraInfo.put(key, obj);
	}

	/**
	 * From here on, the accessors take no lock, unlike the methods above.
	 */
	public int getLostPhone() {
		return lostPhone;
	}

	public void setLostPhone(int lostPhone) {
		this.lostPhone = lostPhone;
	}

	public String getSecurityCode() {
		return securityCode;
	}

	public void setSecurityCode(String securityCode) {
		this.securityCode = securityCode;
	}

	public String getEmergencyCode() {
		return emergencyCode;
	}

	public void setEmergencyCode(String emergencyCode) {
		this.emergencyCode = emergencyCode;
	}

	public String getSecurityAnswer() {
		return securityAnswer;
	}

	public void setSecurityAnswer(String securityAnswer) {
		this.securityAnswer = securityAnswer;
	}

	public String getEmergencyTryCount() {
		return emergencyTryCount;
	}

	public void setEmergencyTryCount(String emergencyTryCount) {
		this.emergencyTryCount = emergencyTryCount;
	}

	public String getEmergencyTryLimit() {
		return emergencyTryLimit;
	}

	public void setEmergencyTryLimit(String emergencyTryLimit) {
		this.emergencyTryLimit = emergencyTryLimit;
	}

	public int getLastConnectIPType() {
		return lastConnectIPType;
	}

	public void setLastConnectIPType(int lastConnectIPType) {
		this.lastConnectIPType = lastConnectIPType;
	}

	public boolean isContinueLogin() {
		return isContinueLogin;
	}

	public void setContinueLogin(boolean isContinue) {
		this.isContinueLogin = isContinue;
	}

	public boolean isReturnNow()
	{
		return returnNow;
	}

	public void setReturnNow(boolean returnNow) {
		this.returnNow = returnNow;
	}

	public String getOrgInternalPort() {
		return orgInternalPort;
	}

	public void setOrgInternalPort(String orgInternalPort) {
		this.orgInternalPort = orgInternalPort;
	}

	public String getOrgExternalPort() {
		return orgExternalPort;
	}

	public void setOrgExternalPort(String orgExternalPort) {
		this.orgExternalPort = orgExternalPort;
	}

	public boolean isGetNewIPs() {
		return getNewIPs;
	}

	public void setGetNewIPs(boolean getNewIPs) {
		this.getNewIPs = getNewIPs;
	}

	public int getVlinkErrorCode() {
		// Returns 0 when no controller is set; otherwise it returns the controller's own error
		// code, read without the lock.
		return vlinkController != null ? vlinkController.getErrorCode():0;
	}


	public void resetVlinkErrorCode()
	{
		if(vlinkController != null)
			vlinkController.resetTokenErrorCode();
	}

	public int getCloudWithVlinkStatus() {
		return cloudWithVlinkStatus;
	}



	public Object getQdkSystem() {
		return qdkSystem;
	}

	public void setQdkSystem(Object qdkSystem) {
		this.qdkSystem = qdkSystem;
	}

	public ArrayList<QCL_VolumeInfo> getVolumeInfoArrayList() {
		return volumeInfoArrayList;
	}

	public void setVolumeInfoArrayList(QCL_VolumeInfo qclVolumeInfo)
	{
		// Despite the name, each call appends one entry; it does not replace the list.
		this.volumeInfoArrayList.add(qclVolumeInfo);
	}

	public int getStationStatus() {
		return stationStatus;
	}

	public void setStationStatus(int stationStatus) {
		// The value is stored as given; it is not checked against the three STATION_STATUS
		// constants.
		this.stationStatus = stationStatus;
	}
}
