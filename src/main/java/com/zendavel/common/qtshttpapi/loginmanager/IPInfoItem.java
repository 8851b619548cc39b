/*
 * Mutable record of one candidate endpoint for reaching a server: an address, a port string, a
 * ping time, an address-kind code (UNKNOWN through DDNS) and a port-kind code (InternalPort
 * through MappedPort), plus two flags. LoginUtil creates these with a ping time of -1 and the
 * user-input-port flag set to true.
 */
package com.zendavel.common.qtshttpapi.loginmanager;

public class IPInfoItem{
	
	public static final int UNKNOWN = 0;
	public static final int LANIP = 1;
	public static final int WANIP = 2;
	public static final int myQNAPcloud = 3;
	public static final int CloudLink = 4;
	public static final int CloudLinkRetry = 5;
	public static final int CloudLinkRelay = 6;
	public static final int DDNS = 7;
	public static final String FirstTUTK = "cloudlink";
	public static final String SecondTUTK = "cloudlinkretry";
	public static final String TUTKaddr = "127.0.0.1";
	
	public static final int InternalPort = 1;
	public static final int ExternalPort = 2;
	public static final int MappedPort = 3;
	private String mAddress = "";
	private String mPort = "";
	/**
	 * Starts at -1, the same value LoginUtil passes, and keeps it until setPingTime is called.
	 */
	private int mPingTime = -1;
	private int mPorttype = InternalPort;
	private int mConnectIPType= UNKNOWN;
	private boolean mOneTry = false;
	private boolean mUseUserInputPort = false;
	
	/**
	 * Leaves the ping time at -1, the port type at InternalPort, the connect type at UNKNOWN and
	 * both flags false.
	 */
	public IPInfoItem() {
		mAddress="";
		mPort="";
	}
	
	/**
	 * The argument order is ping time, then connect type, then port type. This is not the field
	 * order, so the two int codes are easy to swap by mistake.
	 */
	public IPInfoItem(String address, String port, int PingTime, int ConnectIPtype, int Porttype, boolean OneTry, boolean useUserInputPort) {
		mAddress = address;
		mPort = port;
		mPingTime = PingTime;
		mPorttype = Porttype;
		mConnectIPType = ConnectIPtype;
		mOneTry = OneTry;
		mUseUserInputPort = useUserInputPort;
	}
	
	public boolean getOneTry() {
		return mOneTry;
	}
	
	public void setOneTry(boolean isOneTry) {
		mOneTry = isOneTry;
	}
	
	public String getAddress() {
		return mAddress;
	}		
	public void setAddress(String address) {
		mAddress  = address;
	}
	public String getPort() {
		return mPort;
	}		
	public void setPort(String port) {
		mPort  = port;
	}
	public int getPingTime() {
		return mPingTime;
	}		
	public void setPingTime(int PingTime) {
		mPingTime  = PingTime;
	}
	public int getPorttype() {
		return mPorttype;
	}
	public void setPorttype(int Porttype) {
		mPorttype  = Porttype;
	}
	public int getConnectIPType() {
		return mConnectIPType;
	}
	public void setConnectIPType(int ConnectIPType) {
		mConnectIPType  = ConnectIPType;
	}
	
	public boolean isUseUserInputPort() {
		return mUseUserInputPort;
	}

	public void setUseUserInputPort(boolean useUserInputPort) {
		mUseUserInputPort = useUserInputPort;
	}
}
