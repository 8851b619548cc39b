/*
 * Discovers servers on the local network using one of three search modes chosen at construction: a
 * UPnP control point, synchronous UDP, or asynchronous UDP. In asynchronous UDP mode, the
 * PacketReceivedEvent callback hands each received packet to a private HandlerThread. That thread
 * parses the packet's tagged fields into a Server, skips servers whose header MAC it has already
 * seen, and posts a copy of the growing list to the handler given to setUpdateUIHandler. In the
 * UPnP and synchronous UDP modes, callers instead pull results with getServerList, which builds a
 * fresh list from the control point's current devices. The expected order is: construct, set the
 * UI handler, start, optionally search, then stop, and finally destroy to end the parse thread.
 */
package com.zendavel.common.controller;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.zendavel.common.debug.DebugLog;
import com.zendavel.common.qtshttpapi.loginmanager.Server;
import com.zendavel.common.udp.protocol.Protocols;
import com.zendavel.common.udpsearch.PacketReceivedEvent;
import com.zendavel.common.udpsearch.PacketReceivedEventParam;
import com.zendavel.common.udpsearch.ServerDeviceItem;
import com.zendavel.common.udpsearch.UDPControllPoint;
import com.zendavel.common.upnpsearch.UPNPControllPoint;

import java.net.SocketException;
import java.util.ArrayList;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.UPnP;

public class SearchController
{
	public static final String TAG = "SearchController - ";
	/**
	 * Search mode codes passed as the constructor's second argument. With UNKNOW_SEARCH, start,
	 * search and stop all return false and getServerList returns null.
	 */
	public static final int UNKNOW_SEARCH = 0;
	public static final int UPNP_SEARCH = 1;
	public static final int UDP_SEARCH = 2;
    public static final int UDP_ASYNC_SEARCH = 3;
	
	/**
	 * Used as the what of messages sent to the UI handler and also of packet messages queued on
	 * the parse handler, so stop can drop pending packets with removeMessages on this one value.
	 */
	public static final int SEARCH_UPDATE_UI_SERVER_LIST = 0;
	
	/**
	 * Fixed for the controller's lifetime. Only the control point matching this mode is created,
	 * so the other control point field stays null.
	 */
	private int searchMethod = UNKNOW_SEARCH;
	private UPNPControllPoint upnpControllPoint = null;
	private UDPControllPoint udpControllPoint = null;
	
	private Handler mUpdateUIServerListHandler = null;
	private HandlerThread mParsePacketHandlerThread = null;
    private Handler mParsePacketHandler  = null;
    /**
     * Created lazily on the parse thread when the first packet is parsed. It keeps every distinct
     * server across packets until reset clears it.
     */
    private ArrayList<Server> mServerList = null;
	public SearchController(Context context, int SearchMethod)
	{
		searchMethod = SearchMethod;
        
        if (mParsePacketHandlerThread == null && mParsePacketHandler == null)
        {
            /* Prepare handler thread to process deserialize and send msg to UI thread */
            mParsePacketHandlerThread = new HandlerThread("SearchLocalServerParsePacketHandlerThread");
            // The thread must be started before getLooper is called, because getLooper returns a
            // looper only for a started thread.
            mParsePacketHandlerThread.start();
            mParsePacketHandler = new Handler(mParsePacketHandlerThread.getLooper()) 
            {
                /* Parses received discovery packets on the background thread */
                @Override
                public void handleMessage(Message msg) 
                {
                    // The handler does not check msg.what. Any message whose obj is a
                    // PacketReceivedEventParam is treated as a discovery packet, and messages with
                    // a null obj are dropped.
                    PacketReceivedEventParam eventParam = (PacketReceivedEventParam) msg.obj;
                    if (eventParam!= null)
                    {
                        byte[] ServerDataByteArray = eventParam.getByteArrayData();
                        if (ServerDataByteArray != null)
                        {
                            short command = 0;
                            command = Protocols.getCmdHeaderCommandId(ServerDataByteArray);
                            
                            // Only packets whose header command id is 1 are parsed. Any other
                            // command is ignored and no UI update is sent.
                            if (command == 1)
                            {
                                String Address = eventParam.getLocalAddress();
                                Address = Address.substring(Address.indexOf("/") + 1, Address.length());
                                DebugLog.log(TAG + "address: " + Address);
                                // Each string field is read by tag into a zero-filled buffer and
                                // decoded over the whole buffer length. The trailing NUL
                                // characters are then removed by the trim calls, since trim strips
                                // every character at or below a space.
                                byte[] tagData = new byte[0x5B74];
                                Protocols.getTagData(ServerDataByteArray, ServerDataByteArray.length, 1, tagData, tagData.length);
                                String ServerName = new String(tagData, 0, tagData.length);
                                DebugLog.log(TAG + "Server name: " + ServerName.trim());
                                
                                tagData = new byte[1024];
                                Protocols.getTagData(ServerDataByteArray, ServerDataByteArray.length, 40, tagData, tagData.length);
                                String ModelName = new String(tagData, 0, tagData.length);
                                DebugLog.log(TAG + "Model name: " + ModelName.trim());
                                
                                tagData = new byte[1024];
                                Protocols.getTagData(ServerDataByteArray, ServerDataByteArray.length, 41, tagData, tagData.length);
                                String InternalModelName = new String(tagData, 0, tagData.length);
                                DebugLog.log(TAG + "Internal model name: " + InternalModelName.trim());
                                
                                tagData = new byte[1024];
                                Protocols.getTagData(ServerDataByteArray, ServerDataByteArray.length, 73, tagData, tagData.length);
                                String DisplayModelName = new String(tagData, 0, tagData.length);
                                DebugLog.log(TAG + "Display model name: " + DisplayModelName.trim());
                                
                                tagData = new byte[1024];
                                Protocols.getTagData(ServerDataByteArray, ServerDataByteArray.length, 552, tagData, tagData.length);
                                boolean bIsWithMyQNAPCloudName = false;
                                // If every byte of the tag buffer stays zero, the name becomes an
                                // empty string instead of a string of NUL characters.
                                for(int i=0; i<tagData.length;i++){
                                	if(tagData[i] != 0){
                                		bIsWithMyQNAPCloudName = true;
                                	}
                                }
                                String MycloudnasName = new String(tagData, 0, tagData.length);
                                if(!bIsWithMyQNAPCloudName){
                                	MycloudnasName = "";
                                }
                                DebugLog.log(TAG + "myQNAPcloud name: " + MycloudnasName.trim());
                                
                            	boolean bIsQgenie = false;
	                            	// A case-insensitive match on either of two model-name
	                            	// prefixes sets this flag, which is also stored in the Server.
	                            	if((ModelName != null)&&(ModelName.toLowerCase().startsWith("tgb")||(ModelName.toLowerCase().startsWith("qgenie")))){
	                            		bIsQgenie = true;
	                            	}
                                
                                // The dashed header MAC is the server's identity, used for
                                // deduplication and for the exclusion check below.
                                String Mac0 = Protocols.getCmdHeaderMacAddress(ServerDataByteArray);
                                int IsConfigured = Protocols.getTagDataInt(ServerDataByteArray, ServerDataByteArray.length, 32);
                                DebugLog.log(TAG + "Server is configured: " + IsConfigured);
                                
                                String ServerFWVersion = Protocols.getVersionNumber(ServerDataByteArray, ServerDataByteArray.length);
                                DebugLog.log(TAG + "Server FW version: " + ServerFWVersion);
                                
                                for (int i=0; i < tagData.length; i++)
                                {
                                    tagData[i] = 0;
                                }
                                
                                int bIsWebEnable = Protocols.getTagDataInt(ServerDataByteArray, ServerDataByteArray.length, 257);
                                DebugLog.log(TAG + "Server is Web Enable: " + bIsWebEnable);
                                
                                int bIsSecureWebEnable = Protocols.getTagDataInt(ServerDataByteArray, ServerDataByteArray.length, 258);
                                DebugLog.log(TAG + "Server is Secure Web Enable: " + bIsSecureWebEnable);
                                
                                int bIsSecureAdminEnable = Protocols.getTagDataInt(ServerDataByteArray, ServerDataByteArray.length, 259);
                                DebugLog.log(TAG + "Server is Secure Admin Enable: " + bIsSecureAdminEnable);
                                
                                int nSystemPortNumber = Protocols.getTagDataInt(ServerDataByteArray, ServerDataByteArray.length, 53);
                                // A missing or non-positive system port becomes -1. Unlike the
                                // other three ports, it does not depend on an enable flag.
                                if (nSystemPortNumber <= 0)
                                {
                                    nSystemPortNumber = -1;
                                }
                                DebugLog.log(TAG + "Server System port: " + nSystemPortNumber);
                                
                                int nSystemSecurePortNumber = Protocols.getTagDataInt(ServerDataByteArray, ServerDataByteArray.length, 263);
                                // A port is kept only when it is positive and its enable flag is
                                // nonzero. For example, a secure port of 443 with the secure admin
                                // flag at 0 still becomes -1, so each stored port is either
                                // positive or -1.
                                if (nSystemSecurePortNumber <= 0 || bIsSecureAdminEnable == 0)
                                {
                                    nSystemSecurePortNumber = -1;
                                }
                                DebugLog.log(TAG + "Server System secure port: " + nSystemSecurePortNumber);
                                
                                int nWebPortNumber = Protocols.getTagDataInt(ServerDataByteArray, ServerDataByteArray.length, 261);
                                if (nWebPortNumber <= 0 || bIsWebEnable == 0)
                                {
                                    nWebPortNumber = -1;
                                }
                                DebugLog.log(TAG + "Server web port: " + nWebPortNumber);
                                
                                int nWebSecurePortNumber = Protocols.getTagDataInt(ServerDataByteArray, ServerDataByteArray.length, 262);
                                if (nWebSecurePortNumber <= 0 || bIsSecureWebEnable == 0)
                                {
                                    nWebSecurePortNumber = -1;
                                }
                                DebugLog.log(TAG + "Server web secure port: " + nWebSecurePortNumber);
                                
                                // Compares the packet's MAC with each stored server's preamble,
                                // which was set from that same MAC. A repeated packet from a known
                                // server adds nothing but still triggers the UI update below.
                                boolean IsSameServer = false;
                                if(mServerList == null){
                                		mServerList = new ArrayList<Server>();
                                	}else if(mServerList.size()>0){
                                		synchronized (mServerList) {
                                			for(Server ServerInfo : mServerList){
                                                if(ServerInfo.getPreamble().equals(Mac0)){
                                                    IsSameServer = true;
                                                }
                	                    	}
										}
                            	 }
                                boolean bIsQGenieAndNoMAC = false;
                                	// A device matched by the model-name prefixes whose header MAC
                                	// equals this fixed string is not added to the list.
                                	if(bIsQgenie&&Mac0.equals("00-00-00-00-00-00")){
                                		bIsQGenieAndNoMAC = true;
                                	}
                                Protocols.getMacAddressListInBytes(ServerDataByteArray);
                                
                                String macAddress0 = "";
                                if(Mac0 != null){
                                	// For example, 00-11-32-AA-BB-CC becomes 00:11:32:AA:BB:CC for
                                	// setMac0. The dashed form is kept as the preamble so the
                                	// deduplication comparison above still matches.
                                	macAddress0 = Mac0.replaceAll("-", ":");
                                }
                                // A server is added only when its MAC is new, it is not excluded
                                // by the check above, and supportDeviceModelName accepts its model
                                // name.
                                if (!IsSameServer&&!bIsQGenieAndNoMAC&&supportDeviceModelName(ModelName))
                                {
	                            		synchronized (mServerList) {
	                            			Server ServerInfo = new Server.Builder()
	                            	                .setName(ServerName.trim()).setHost(Address.toString())
	                            	                .setConfigured(IsConfigured==1)
	                            	                .setSystemPort(Integer.toString(nSystemPortNumber))
	                            	                .setSystemSSLPort(Integer.toString(nSystemSecurePortNumber))
	                            	                .setWebPort(Integer.toString(nWebPortNumber))
	                            	                .setWebSSLPort(Integer.toString(nWebSecurePortNumber))
	                            	                .setMac0(macAddress0)
	                            	                .setPreamble(Mac0)
	                            	                .setFirmwareVersion(ServerFWVersion)
	                            	                .setIsSecureWebEnable(bIsSecureWebEnable==1)
	                            	                .setIsSecureAdminEnable(bIsSecureAdminEnable==1)
	                            	                .setModelName(ModelName)
	                            	                .setInternalModelName(InternalModelName)
	                            	                .setDisplayModelName(DisplayModelName)
	                            	                .setIsQGenie(bIsQgenie)
	                            	                .setMycloudnas(MycloudnasName.trim()).build();
	                            	    	mServerList.add(ServerInfo);
										}	                            	    	
                                }	                            		
                                // The update is sent after every parsed packet, even when nothing
                                // was added. Nothing is sent until setUpdateUIHandler has supplied
                                // a handler.
                                if (mUpdateUIServerListHandler != null)
                                {
                                	Message message = Message.obtain();
                                	if (message!= null)
                                    {
                                		message.what = SEARCH_UPDATE_UI_SERVER_LIST;
                                		// ArrayList.clone gives the UI a shallow copy, so later
                                		// additions on the parse thread do not change the list the
                                		// UI reads. The Server objects themselves are shared
                                		// between both lists.
                                		message.obj = mServerList.clone();
                                		mUpdateUIServerListHandler.sendMessage(message);
                                    }
                                }
                            }
                        }
                    }
                }
            };
        }
        
		// Both UDP modes use the same UDPControllPoint and differ only in how start and stop drive
		// it.
		if (searchMethod == UPNP_SEARCH)
		{
			UPnP.setEnable(9);
			upnpControllPoint = new UPNPControllPoint(context);
		}
		else if (searchMethod == UDP_SEARCH || searchMethod == UDP_ASYNC_SEARCH)
		{
			udpControllPoint = new UDPControllPoint();
		}
		
	}
	
	/**
	 * Callback given to the UDP control point in asynchronous mode. It does no parsing itself; it
	 * only queues the packet to the parse handler, so parsing runs on the parse thread rather than
	 * on whichever thread calls fire.
	 */
	private PacketReceivedEvent mPacketReceivedEvent = new PacketReceivedEvent() {
        @Override
        public void fire(PacketReceivedEventParam eventParam) {
            if (eventParam != null)
            {
                Message msgNow = Message.obtain();
                if (msgNow != null)
                {
                	msgNow.what = SearchController.SEARCH_UPDATE_UI_SERVER_LIST;
                	msgNow.obj = eventParam;
                	if (mParsePacketHandler != null)
                    {
                		DebugLog.log(TAG + "mParsePacketHandler.sendMessage()");
                        mParsePacketHandler.sendMessage(msgNow);
                    }
                }                
            }
        }
    };
	
	/**
	 * Returns false only for UNKNOW_SEARCH; otherwise it starts the matching control point and
	 * returns true. A socket failure propagates as SocketException. In asynchronous UDP mode,
	 * results then arrive through mPacketReceivedEvent and the UI handler.
	 */
	public boolean start() throws SocketException
	{
		boolean bIsSearchStarted = true;
		if (searchMethod == UNKNOW_SEARCH)
		{
			bIsSearchStarted = false;
		}
		else if (searchMethod == UPNP_SEARCH)
		{
			upnpControllPoint.start();
		}
		else if (searchMethod == UDP_SEARCH)
		{
			udpControllPoint.start();
		}
        else if (searchMethod == UDP_ASYNC_SEARCH)
        {
            udpControllPoint.asyncStartEx(mPacketReceivedEvent);
        }
		
		return bIsSearchStarted;
	}
	
	/**
	 * Only UPnP mode sends an explicit search here. The UDP modes do nothing but still return
	 * true, so start must be called first for any results to appear.
	 */
	public boolean search()
	{
		boolean bIsSearchStarted = true;
		if (searchMethod == UNKNOW_SEARCH)
		{
			bIsSearchStarted = false;
		}
		else if (searchMethod == UPNP_SEARCH)
		{
			upnpControllPoint.search();
		}
		return bIsSearchStarted;
	}
	
	/**
	 * In asynchronous mode, after stopping the control point this also removes packet messages
	 * still queued on the parse thread, so those packets are never parsed. The list built so far
	 * is kept; call reset to clear it.
	 */
	public boolean stop()
	{
		boolean bIsSearchStoped = false;
		if (searchMethod == UNKNOW_SEARCH)
		{
			bIsSearchStoped = false;
		}
		else if (searchMethod == UPNP_SEARCH)
		{
			upnpControllPoint.stop();
			bIsSearchStoped = true;
		}
		else if (searchMethod == UDP_SEARCH)
		{
			udpControllPoint.stop();
			bIsSearchStoped = true;
		}
        else if (searchMethod == UDP_ASYNC_SEARCH)
        {
            udpControllPoint.asyncStop();
            if (mParsePacketHandler != null)
            {
                mParsePacketHandler.removeMessages(SEARCH_UPDATE_UI_SERVER_LIST);
            }
            bIsSearchStoped = true;
        }
		return bIsSearchStoped;
	}
	
	/**
	 * Stops the search, then quits the parse thread's looper. Setting the field to null before
	 * quitting makes a second destroy skip the quit. Messages sent after the looper quits are not
	 * delivered, so the controller is not meant to be restarted.
	 */
	public void destroy()
	{
		stop();
        if (mParsePacketHandler != null && mParsePacketHandlerThread != null)
        {
            mParsePacketHandler.removeCallbacks(mParsePacketHandlerThread);
            HandlerThread handlerThread = mParsePacketHandlerThread;
            mParsePacketHandlerThread = null;
            handlerThread.getLooper().quit();
        }
	}
	
	/**
	 * This handler receives SEARCH_UPDATE_UI_SERVER_LIST messages whose obj is an ArrayList of
	 * Server. The parse thread reads this field once per packet, so it can be set or replaced at
	 * any time.
	 */
	public void setUpdateUIHandler(Handler handler){
		mUpdateUIServerListHandler = handler;
	}
	
	/**
	 * Holds the UPnP device list from the most recent getServerList call in UPnP mode.
	 */
	private DeviceList devicelist;
	/**
	 * Builds a new list on each call from the control point's current devices. It returns null for
	 * UNKNOW_SEARCH and an empty list in asynchronous UDP mode, where results come only through
	 * the UI handler.
	 */
	public ArrayList<Server> getServerList()
	{
		ArrayList<Server> serverList = null;
		if (searchMethod == UNKNOW_SEARCH)
		{
			serverList = null;
		}
		else
		{
			serverList = new ArrayList<Server>();
			if (searchMethod == UPNP_SEARCH)
			{
				String location = null;
				devicelist = upnpControllPoint.getDeviceList();
				DebugLog.log(TAG + "Device list size: " + devicelist.size());
				for (int n=0; n < devicelist.size(); n++)
				{
					Device device = (Device) devicelist.get(n);
						// Only devices whose manufacturer string contains this fixed substring are
						// listed.
						if (device.getManufacture().indexOf("QNAP") != -1)
						{
							location = device.getLocation();
							String SpecifiedString = "http://";
		                    String serverHost = location.substring(location.indexOf(SpecifiedString) + SpecifiedString.length(), location.indexOf(":", SpecifiedString.length()));    
		                    DebugLog.log(TAG + "server serverHost" + serverHost);
		                    serverList.add(new Server(device.getFriendlyName(), serverHost));
						}
				}
			}
			else if (searchMethod == UDP_SEARCH)
			{
				ArrayList<ServerDeviceItem> np = udpControllPoint.getDeviceList();
				int nDeviceListSize = np.size();
				DebugLog.log(TAG + "Device list size: " + nDeviceListSize);
				for (int i = 0; i < nDeviceListSize; i++)
				{
					ServerDeviceItem SDI = np.get(i);
					// Synchronous UDP results carry only the server name and local address, far
					// fewer fields than the asynchronous parse fills in.
					serverList.add(new Server(SDI.getServerName(), SDI.getLocalAddress()));
				}
			}
		}
		
		return serverList;	
	}
	
	/**
	 * Clears the accumulated asynchronous results, so servers seen before are added and reported
	 * again on their next packet. Lists already sent to the UI are separate copies and are not
	 * affected.
	 */
	public void reset()
	{
		if(mServerList != null){
			mServerList.clear();
		}
	}
	
	/**
	 * Accepts every model name except one that starts, case-insensitively, with the excluded
	 * prefix. Null and empty names are accepted.
	 */
	private boolean supportDeviceModelName(String modelName){
	    boolean returnValue = true;
	    if (modelName != null && !modelName.equals("") && modelName.toLowerCase().startsWith("nmp"))
	    {
	        returnValue = false;
	    }
	    return returnValue;
	}
}
