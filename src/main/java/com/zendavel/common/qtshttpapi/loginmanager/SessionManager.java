/*
 * Keeps login sessions for each server in memory and either hands back a cached one or logs in
 * again through the configured AuthenticationAPI. The map is keyed by server ID, then by session
 * id, and each returned Session is a copy of the stored entry. The context, AuthenticationAPI and
 * listener all come from init, so init must run before any login, logout or verify path is used.
 * The five-argument acquireSession calls init itself when given a configuration. A new login
 * builds an ordered list of candidate addresses, pings the candidates in parallel and passes the
 * list to AuthenticationAPI.login.
 */
package com.zendavel.common.qtshttpapi.loginmanager;

import android.content.Context;
import android.os.SystemClock;

import com.zendavel.common.connectivity.VlinkController;
import com.zendavel.common.debug.DebugLog;
import com.zendavel.common.util.QCL_FirmwareParserUtil;
import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.util.NetworkCheck;
import com.zendavel.common.qtshttpapi.util.QNAPCommonResource;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One instance is shared process-wide through the synchronized static accessors below; the
 * constructor is never called elsewhere in this file.
 */
public class SessionManager {
	private static final String ERROR_INIT_CONFIG_WITH_NULL = "SessionManager configuration can not be initialized with null";

	/**
	 * acquireSession re-verifies a cached session with the server once this many seconds have
	 * passed since its verified time; younger sessions are returned without a round trip.
	 */
	public final static int VERIFY_SESSION_INTERVAL_IN_SECONDS = 3 * 60;	/**3 mins*/
	
	/**
	 * Result codes returned by releaseSession and releaseAllSessions; releaseAll always returns
	 * SUCCESS.
	 */
	public final static int SUCCESS = 0;
	public final static int FAILED = 1;
	public final static int NOT_FOUND = 2;
	public final static int INVALID_PARAM = 3;
	/**
	 * Matched case-insensitively against the host and mycloudnas names in prepareConnectList to
	 * choose the cloud host name.
	 */
	public final static String MYQNAPCLOUD_LOWER_CASE = "myqnapcloud";
	
	/**
	 * Counts acquireSingletonObject calls minus releaseSingletonObject calls; nothing else reads
	 * it.
	 */
	private static int mReferenceCount = 0;
	private static SessionManager mThis = null;
	
	/**
	 * Static, so it is shared by every caller; the next cached session that reaches the verify
	 * check in acquireSession clears it after one verify call.
	 */
	private static boolean mForceSessionVerify = false;
	/**
	 * Outer key is Server.getID(), inner key is the session id. Code takes the outer lock only to
	 * look up or create an inner map, then locks the inner map while it walks or fills it;
	 * releaseAll holds both, outer first.
	 */
	private ConcurrentHashMap<String, ConcurrentHashMap<String, Session>> mServerUidToSessionsMap = new ConcurrentHashMap<String, ConcurrentHashMap<String, Session>>();
	private Context mContext = null;
	private AuthenticationAPI mAuthAPI = null;
	private LoginStatusListener mStatusListener = null;
	private SessionManagerConfiguration mConfiguration = null;
	
	/**
	 * Lazily creates the instance under the class lock, so concurrent first calls still get the
	 * same object.
	 */
	public synchronized static SessionManager getSingletonObject() {
		if (mThis == null)
			mThis = new SessionManager();

		return mThis;
	}
	public synchronized static SessionManager acquireSingletonObject() {
		mReferenceCount++;
		return getSingletonObject();
	}
	public synchronized static void releaseSingletonObject() {
		mReferenceCount--;

		if (mReferenceCount == 0) {

		}
	}
	/**
	 * Only the first non-null configuration takes effect; later calls are ignored, so the context,
	 * API and listener cannot be swapped this way (setLoginStatusListener replaces only the
	 * listener). A null configuration always throws, even after init.
	 */
	public void init(SessionManagerConfiguration configuration) {
		if (configuration == null) {
			throw new IllegalArgumentException(ERROR_INIT_CONFIG_WITH_NULL);
		}
		
		if (mConfiguration == null) {
			mConfiguration = configuration;
			mContext = configuration.context;
			mAuthAPI = configuration.authAPI;
			mStatusListener = configuration.statusListener;
			// Called for its side effect on NetworkCheck; its boolean result is not used here.
			NetworkCheck.networkIsAvailable(mContext);
		}
	}
	
	public boolean isInited() {
		return mConfiguration != null;
	}
	
	/**
	 * Answers only from the cache and makes no network call: true when any stored session for this
	 * server ID passes isUserSessionCreated. The ctx argument is unused. Any exception, including
	 * a null server, is logged and reported as false.
	 */
	public boolean checkSession(Server server, CommandResultController ctx) 
	{
		try {
			String serverId = server.getID();
			ConcurrentHashMap<String, Session> sidToSessionMap = null;
			
			// Creates an empty inner map on first sight of a server so later calls share the same
			// lock object.
			synchronized (mServerUidToSessionsMap) {
				sidToSessionMap = mServerUidToSessionsMap.get(serverId);
				if (sidToSessionMap == null) {
					sidToSessionMap = new ConcurrentHashMap<String, Session>();
					mServerUidToSessionsMap.put(serverId, sidToSessionMap);
				}
			}
			
			synchronized (sidToSessionMap) {
				for (Map.Entry<String, Session> entryUidAndUser : sidToSessionMap.entrySet()) {
					Session session = entryUidAndUser.getValue();
					if(session != null) {
						if (isUserSessionCreated(server, session)) {
							return true;
						} else
							DebugLog.log("isUserSessionCreated fail");
					}
				}
			}
		} catch (Exception e) {
			DebugLog.log(e);
		}
		return false;
	}
	
	/**
	 * Logs in through one given address without looking at cached sessions first. Afterwards it
	 * returns a copy of the first cached session that matches the server, which need not be the
	 * session just created. It returns an empty Session when the server is null, when the call was
	 * cancelled or when nothing matches.
	 */
	public Session acquireSession(Server server, IPInfoItem connectAddr, CommandResultController ctx)
	{
		boolean cancel = false;
		try {
			if (server != null) {
				String serverId = server.getID();
				ConcurrentHashMap<String, Session> sidToSessionMap = null;
				
				synchronized (mServerUidToSessionsMap) {
					sidToSessionMap = mServerUidToSessionsMap.get(serverId);
					if (sidToSessionMap == null) {
						sidToSessionMap = new ConcurrentHashMap<String, Session>();
						mServerUidToSessionsMap.put(serverId, sidToSessionMap);
					}
				}
				
				// The new session is stored in sidToSessionMap only when login returned a
				// non-empty sid and no listed login error occurred.
				Session session = createNewSession(server, connectAddr, sidToSessionMap, ctx);
				if (ctx != null) {
					cancel = ctx.isCancelled();
				}
				if (!cancel) {
					ServerController serverController = new ServerController(mContext);

					if (serverController != null) {
						Server oldServer = serverController.getServer(serverId);
						
						// Fills fields that this Server object lacks (empty DDNS, external IP,
						// mycloudnas or no local IPs) from the stored record and saves the merged
						// record, so a caller with partial data does not erase saved addresses.
						if (oldServer != null && server.equals(oldServer)) {
							
							if (server.getDDNS().equals("") && !oldServer.getDDNS().equals(""))
								server.setDDNS(oldServer.getDDNS());
							
							if (server.getExternalIP().equals("") && !oldServer.getExternalIP().equals(""))
								server.setExternalIP(oldServer.getExternalIP());
							
							if (server.getLocalIP().size() == 0 && oldServer.getLocalIP().size() > 0)
								server.setLocalIP(oldServer.getLocalIP());

							if (server.getMycloudnas().equals("") && !oldServer.getMycloudnas().equals(""))
								server.setMycloudnas(oldServer.getMycloudnas());

							serverController.updateServer(serverId, server);
						}
					}
					
					// Puts the inner map back under the server ID in case releaseSession or
					// releaseAllSessions removed it while the login ran.
					mServerUidToSessionsMap.put(serverId, sidToSessionMap);
					
					// An empty sid from the fresh login skips the lookup and falls through to the
					// empty Session.
					if (session != null && session.getSid().length() > 0) {
						synchronized (sidToSessionMap) {
							for (Map.Entry<String, Session> entryUidAndUser : sidToSessionMap.entrySet()) {
								Session aUser = entryUidAndUser.getValue();
								if (isUserSessionCreated(server, aUser))
								{
									aUser.setServer(server);
									return new Session(aUser); // a new
																// instance
																// of user to
																// prevent
																// overwriting
																// by others
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			DebugLog.log(e);
		}
		
		// An empty Session, not null, signals failure; callers check its sid length.
		return new Session();
	}
	
	/**
	 * Acquires a session without station status check and without cloud link info.
	 * */
	public Session acquireSession(Server server, CommandResultController ctx)
	{
		return acquireSession(server, false, false, ctx, null);
	}

	/**
	 * Acquires a session, optionally validating the station status of a cached session.
	 */
	public Session acquireSession(Server server, CommandResultController ctx, boolean checkStatus)
	{
		return acquireSession(server, checkStatus, false, ctx, null);
	}
	
	/**
	 * Acquires a session, optionally fetching the cloud link info.
	 */
	public Session acquireSession(Server server, boolean getCloudLinkInfo, CommandResultController ctx)
	{
		return acquireSession(server, false, getCloudLinkInfo, ctx, null);
	}
	
	/**
	 * Tries cached sessions first, then a fresh login. If the manager is not initialized and
	 * configuration is null, init throws IllegalArgumentException; the catch below logs it and the
	 * caller gets an empty Session.
	 */
	public Session acquireSession(Server server, boolean checkStatus, boolean getCloudLinkInfo, CommandResultController ctx, SessionManagerConfiguration configuration) {
		try{
			if (!isInited()) {
				init(configuration);
			}
		
			if (server != null) {
				
				// Uptime in milliseconds, compared with Session.getVerifiedPeriod to measure how
				// old a cached session is.
				long currentPeriod = SystemClock.uptimeMillis();
				String serverId = server.getID();
				// Dead session ids are collected and removed only after the locked loop ends.
				ArrayList<String> removeSidList = new ArrayList<>();
				ConcurrentHashMap<String, Session> sidToSessionMap = null;
				
				synchronized (mServerUidToSessionsMap) {
					sidToSessionMap = mServerUidToSessionsMap.get(serverId);
					if (sidToSessionMap == null) {
						sidToSessionMap = new ConcurrentHashMap<String, Session>();
						mServerUidToSessionsMap.put(serverId, sidToSessionMap);
					}
				}
				
				synchronized (sidToSessionMap) {
					for (Map.Entry<String, Session> entryUidAndUser : sidToSessionMap.entrySet()) {
						Session userTemp = entryUidAndUser.getValue();
						
						if (userTemp == null)
							continue;
						
						// A cached session needs matching credentials, SSL scheme and server, plus
						// a non-empty sid. Sessions that fail these tests are left in the map
						// untouched.
						if (isUserSessionCreated(server, userTemp) && userTemp.getSid().length() > 0) {
							boolean verifySuccess = false;
							// A session whose device IP fails the sameDomain check is treated as
							// dead at once and removed; no verify call is made for it.
							if (NetworkCheck.sameDomain(userTemp.getDeviceIP()))
							{
								verifySuccess = true;
								
								if (checkStatus == true) {
									verifySuccess = mAuthAPI.validateStationStatus(userTemp, ctx);
								}
								
								if (verifySuccess)
								{
									// Example: verified at uptime 1,000,000 ms and now 1,200,000
									// ms gives (200,000 / 1000) = 200 seconds, which exceeds 180,
									// so verify is called. At 150 seconds the session is returned
									// straight away unless the force flag is set.
									int elapsedTimeInSeconds = (int) ((currentPeriod - userTemp.getVerifiedPeriod()) / 1000.0f);
									
									if (elapsedTimeInSeconds > VERIFY_SESSION_INTERVAL_IN_SECONDS || mForceSessionVerify) {
										// The flag is cleared whatever verify returns. On success
										// the code goes to the return path further down; on
										// failure the session is marked dead.
										verifySuccess = mAuthAPI.verify(userTemp, ctx);
										mForceSessionVerify = false;
									} else {
										// Clears any error left in ctx so callers see a reused
										// session as a success.
										if (ctx != null)
											ctx.setErrorCode(0);
										
										// Keep the session's server name in sync with the server.
										if (!(userTemp.getServerName().equals(server.getName())))
											userTemp.setServerName(server.getName());
										
										
										userTemp.setServer(server);
										
										return new Session(userTemp);		// a new instance of user to prevent overwriting by others
									}
								}
								
							}
							// Reached after a failed domain check, station status check or verify;
							// the loop goes on to the next cached session.
							if (!verifySuccess) {	// dead session
								removeSidList.add(userTemp.getSid());
								continue;
							} else {
								if (ctx != null)
									ctx.setErrorCode(0);
								
								// Keep the session's server name in sync with the server.
								if (!(userTemp.getServerName().equals(server.getName())))
									userTemp.setServerName(server.getName());
								
								// Only a session that just passed verify sets this flag on the
								// server; the fast path above does not set it.
								server.setSameNasConfirmSuccess(true);
								userTemp.setServer(server);
								return new Session(userTemp);
							}
						}
					}
				}
				
				for(String sidToBeRemoved : removeSidList) {
					sidToSessionMap.remove(sidToBeRemoved);
				}
				removeSidList.clear();
				// Its return value is ignored; the result is read back from the map by the loop at
				// the end of this method.
				createNewSession(server, sidToSessionMap, ctx, getCloudLinkInfo);
				// Clears the already-tried record once every address in the stored connect list
				// appears in it, so the next attempt starts from the first address again. An empty
				// connect list also clears it.
				boolean reset = true;
				for(String iPItemTestTable : server.GetConnectList())
				{
					if(server.GetAlreadytryList().containsValue(iPItemTestTable)==false)
					{
						reset = false;
						break;
					}
				}
				if(reset)
					server.CleanAlreadyConnectList();
				
				boolean cancel = false;
				if (ctx != null) {
					cancel = ctx.isCancelled();
				}
				if (!cancel) {
					// Same merge as in the address-specific acquireSession: empty fields on this
					// Server are filled from the stored record, which is then saved.
					ServerController serverController = new ServerController(mContext);
					if (serverController != null) {
						Server oldServer = serverController.getServer(serverId);
						
						if (oldServer != null && server.equals(oldServer)) {

							if (server.getDDNS().equals("") && !oldServer.getDDNS().equals(""))
								server.setDDNS(oldServer.getDDNS());

							if (server.getExternalIP().equals("") && !oldServer.getExternalIP().equals(""))
								server.setExternalIP(oldServer.getExternalIP());

							if (server.getLocalIP().size() == 0 && oldServer.getLocalIP().size() > 0)
								server.setLocalIP(oldServer.getLocalIP());

							if (server.getMycloudnas().equals("") && !oldServer.getMycloudnas().equals(""))
								server.setMycloudnas(oldServer.getMycloudnas());
						
							serverController.updateServer(serverId, server);
						}
					}
						
					mServerUidToSessionsMap.put(serverId, sidToSessionMap);
					
					// Returns the first stored session that matches, or falls through to an empty
					// Session when login failed or was cancelled.
					synchronized (sidToSessionMap) {
						for (Map.Entry<String, Session> entryUidAndUser : sidToSessionMap.entrySet()) {
							Session aUser = entryUidAndUser.getValue();
							if (isUserSessionCreated(server, aUser)) {
								aUser.setServer(server);
								return new Session(aUser);		// a new instance of user to prevent overwriting by others
							}
						}
					}
				}
			}
		} catch (Exception e) {
			DebugLog.log(e);
		}
		
		return new Session();
	}
	
	/**
	 * Removes the session from the cache only; no logout is sent. The session must carry a Server,
	 * because its ID selects the inner map.
	 */
	public void removeSession(Session session) {
		if (session != null) {
			ConcurrentHashMap<String, Session> sidToUserMap = mServerUidToSessionsMap.get(session.getServer().getID());
			if (sidToUserMap != null)
				sidToUserMap.remove(session.getSid());
		}
	}
	
	/**
	 * Logs the session out only when it is found in the cache by sid, then removes it; an uncached
	 * sid returns NOT_FOUND without contacting the server.
	 */
	public synchronized int releaseSession(Server server, Session userToBeReleased, CommandResultController ctx)
	{
		if (server == null)
			return INVALID_PARAM;
		
		ConcurrentHashMap<String, Session> sidToSessionMap = mServerUidToSessionsMap.get(server.getID());
		if (sidToSessionMap != null && sidToSessionMap.size() != 0) {
			Session session = sidToSessionMap.get(userToBeReleased.getSid());
			
			if (session != null) {
				if (session.getSid() != null)
					mAuthAPI.logout(session, ctx);
				
				sidToSessionMap.remove(session.getSid());
				// Drops the server's entry once its last session goes, so the next acquire starts
				// with a fresh inner map.
				if (sidToSessionMap.size() == 0) {
					mServerUidToSessionsMap.remove(server.getID());
				}
				return SUCCESS;
			}
		}
		
		return NOT_FOUND;
	}
	
	/**
	 * Logs out every stored session that has a non-empty sid, then forgets all of them for this
	 * server. A missing or empty map gives NOT_FOUND.
	 */
	public int releaseAllSessions(Server server, CommandResultController ctx)
	{
		if (server == null)
			return INVALID_PARAM;
		
		ConcurrentHashMap<String, Session> sidToSessionMap = mServerUidToSessionsMap.get(server.getID());
		if (sidToSessionMap != null && sidToSessionMap.size() != 0) {
			synchronized (sidToSessionMap) {
				for (Map.Entry<String, Session> entryUidAndUser : sidToSessionMap.entrySet()) {
					Session session = entryUidAndUser.getValue();
									
					if (session != null && session.getSid() != null && session.getSid().length() > 0) {
						mAuthAPI.logout(session, ctx);
					}
				}
			}
			
			// Entries are cleared even if a logout call failed, so the cache never keeps a session
			// it tried to log out.
			sidToSessionMap.clear();
			mServerUidToSessionsMap.remove(server.getID());
			return SUCCESS;
		}
		
		return NOT_FOUND;
	}
	
	/**
	 * Holds the outer map lock for the whole walk, so acquire calls that need to create an inner
	 * map wait until all logouts finish.
	 */
	public int releaseAll(CommandResultController ctx)
	{
		synchronized (mServerUidToSessionsMap) {
			for (Map.Entry<String, ConcurrentHashMap<String, Session>> entryUidAndUser : mServerUidToSessionsMap.entrySet()) {
				ConcurrentHashMap<String, Session> sidToSessionMap = entryUidAndUser.getValue();
				
				synchronized (sidToSessionMap) {
					for (Map.Entry<String, Session> entrySidAndUser : sidToSessionMap.entrySet()) {
						Session session = entrySidAndUser.getValue();
						
						if (session != null && session.getSid() != null && session.getSid().length() > 0) {
							mAuthAPI.logout(session, ctx);
						}
					}
				}
				
				sidToSessionMap.clear();
			}
		}
		
		mServerUidToSessionsMap.clear();
		return SUCCESS;
	}
	
	/**
	 * A cached session matches only when username and password are equal to the server's and its
	 * scheme agrees with the SSL flag. Then the Server stored in the session must equal the given
	 * one. A session with no stored Server never matches.
	 */
	private boolean isUserSessionCreated(Server server, Session session)
	{
		
		boolean isEqual = false;
		
		if (server == null || session == null) {
			return isEqual;
		}
		
		if (server.getUsername().equals(session.getUsername()) && server.getPassword().equals(session.getPassword()))
		{	
			// Reject sessions whose protocol doesn't match the server's SSL setting
			if(server.getSSL().equals("1") && session.getSSL().equals("http://"))
			{
				return false;
			}
		         else if(server.getSSL().equals("0") && session.getSSL().equals("https://"))
		         {
		        	 return false;
		         }
			
			// Server.equals decides identity here, so fields it ignores can differ between the
			// cached and current server.
			Server userServer = session.getServer();
			if (userServer != null) {
				isEqual = server.equals(userServer);
				DebugLog.log("isEqual: " + isEqual);
			}
		} 
		return isEqual;
	}
	
	/**
	 * Connects to the server through the given address and stores the new session.
	 */
	private Session createNewSession(Server server, IPInfoItem connectAddr, ConcurrentHashMap<String, Session> sidToUserMap, CommandResultController ctx) {
		// Builds a one-item address list from connectAddr and logs in while holding the inner map
		// lock. Concurrent logins for the same server therefore run one at a time. A null map or
		// an early cancel returns an empty Session.
		Session session = null;
      DebugLog.log("createNewSession2");
		session = new Session();
		ArrayList<IPInfoItem> connectAddrList = new ArrayList<>();
		
		if (sidToUserMap == null)
			return session;
		
		connectAddrList.add(connectAddr);
		
		if(ctx!=null && ctx.isCancelled()) {
			return session;
		}
		
		if(ctx!=null && ctx.isCancelled())
			return session;
		
		DebugLog.log("createNewSession2 AuthController.login start");

		// this reset cancelled variable of command context 
		if (ctx != null) {
			// Clears the cancelled flag before login, so a cancel that arrives after this point is
			// the only one login sees.
			ctx.reset();
		}
		synchronized (sidToUserMap) {
			AuthInfo.Builder builder = new AuthInfo.Builder(mContext).setServer(server);
				builder.setIPInfoList(connectAddrList);
				builder.setLoginStatusListener(mStatusListener);
			
			session = mAuthAPI.login(builder.build(), ctx);
			DebugLog.log("createNewSession2 AuthController.login end");
			
			// check error code
			if (ctx == null || !checkLoginError(ctx.getErrorCode())) {			
				if(ctx!=null && ctx.isCancelled())
					return session;
				boolean isSameDominCheck = true;
				// Code 13 is kept aside because the getQsyncSid step resets ctx; it is put back
				// below so the caller still sees it.
				if(ctx!=null && ctx.getErrorCode() == 13)	
					isSameDominCheck = false;
				
				// Login successful
				if (session != null && session.getSid().length() > 0) {
					if(ctx!=null && ctx.isCancelled())
						return session;
					// Acquire Qsync sid when NasFW is at least v4.0.0
					if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", session.getFirmwareVersion()) && isSameDominCheck) {	
						// For firmware 4.0.0 or later, when code 13 is not set, ctx is cleared and
						// a second sid is fetched with getQsyncSid before the session is stored.
						if(ctx!=null){
							ctx.reset();
							ctx.setErrorCode(0);
						}
						mAuthAPI.getQsyncSid(session,ctx);
					}
					
					// set the same domain name error code for alert the domain name is different.
					if(!isSameDominCheck)
						ctx.setErrorCode(13);
					// Sessions are keyed by their own sid; a duplicate sid replaces the earlier
					// entry.
					sidToUserMap.put(session.getSid(), session);
				}
			}
		}
		
		return session;
	}
		
	
	/**
	 * Connects using the last successful address of the server.
	 */
	private Session connectLastAddress(Server server, VlinkController vlinkController, ArrayList<IPInfoItem> addresslogList, CommandResultController ctx) {
		// Logs in through the server's last successful address. It first infers the last connect
		// type when it is stored as 0 and writes the inferred type back to the server. The item is
		// added to the caller's list, which may already hold first-priority items, so this login
		// also receives those.
		Session session = null;
			String lastaddress = server.getLastConnectAddr();
			String lastPort = server.getLastConnectPort();
			int lastctype = server.getLastConnectType();
			int nType = NetworkCheck.getConnectiveType();
			String hostFullName = server.getHost();
			// Example: host "nas1" contains no dot; if mycloudnas equals "nas1" plus the cloud
			// domain suffix, hostFullName becomes that longer name, and the longer name is used
			// when building items.
			if(!hostFullName.isEmpty()){
				int occurance = hostFullName.indexOf(".");
				if(occurance==-1)
				{
				  if(server.getMycloudnas().equals(server.getHost()+".myqnapcloud.com"))
					  hostFullName=server.getHost()+".myqnapcloud.com";
				}
			}
			// If connect type is unkown find type through server ips
			if(lastctype==0)
			{
				// Checks run in order: cloud name or cloud marker gives 3, DDNS gives 7, external
				// IP gives 2, the loopback string gives 4, and a match among the local IPs gives
				// 1. If nothing matches, the type stays 0.
				if(lastaddress.equals(server.getMycloudnas())||lastaddress.toLowerCase().contains("myqnapcloud")){
					lastctype=3;
					server.setLastConnectType(lastctype);
				}
				else if(lastaddress.equals(server.getDDNS())){
					lastctype=7;
					server.setLastConnectType(lastctype);
				}
				else if(lastaddress.equals(server.getExternalIP())){
					lastctype=2;
					server.setLastConnectType(lastctype);
				}
				else if(lastaddress.equals("127.0.0.1")){
					lastctype=4;
					server.setLastConnectType(lastctype);
				} else{
					for (Map.Entry<String, String> entry : server.getLocalIP().entrySet()) {
						if(lastaddress.equals(entry.getValue())){
							lastctype=1;
							server.setLastConnectType(lastctype);
							break;
						}
					}
				}
					
			}
			
			//Network type is same with last connect address connect type
			if(nType==NetworkCheck.TYPE_LAN && server.getLastConnectType() == 1){
				// On a LAN connection only a last address of type 1 is added. The fifth
				// constructor argument here is 1, where the WAN branch passes 2.
				if(!server.isUseAutoPort()){
					IPInfoItem connectAddr = LoginUtil.getConnetItem(server,hostFullName,lastaddress,false,server.getLastConnectType(),true);
					addresslogList.add(connectAddr);
			    }
				else{
					IPInfoItem lastaddressItem=new IPInfoItem(lastaddress, lastPort, -1, server.getLastConnectType(),1,false,false);
					addresslogList.add(lastaddressItem);
				}
			}else if (nType==3 && (server.getLastConnectType() == 0 || server.getLastConnectType() == 2||server.getLastConnectType() == 3 || server.getLastConnectType() == 7)) {
					if(!server.isUseAutoPort()){
						IPInfoItem connectAddr = LoginUtil.getConnetItem(server,hostFullName,lastaddress,false,server.getLastConnectType(),false);
						addresslogList.add(connectAddr);
					}
				else{
					IPInfoItem lastaddressItem=new IPInfoItem(lastaddress, lastPort, -1, server.getLastConnectType(),2,false,false);
					addresslogList.add(lastaddressItem);
				}
				DebugLog.log("connectLastAddress start lastAddress:"+lastaddress+"lastPort:"+lastPort);
			}
			
			// Unlike connectFirstPriority, this login is called even if no item was added to the
			// list.
			AuthInfo.Builder builder = new AuthInfo.Builder(mContext).setServer(server);
			builder.setVlinkController(vlinkController);
				builder.setIPInfoList(addresslogList);
				builder.setLoginStatusListener(mStatusListener);

			session = mAuthAPI.login(builder.build(), ctx);
		
		return session;
	}
	
	/**
	 * Connects to the server using the first priority connect setting.
	 */
	private Session connectFirstPriority(Server server, VlinkController vlinkController, ArrayList<IPInfoItem> addresslogList, CommandResultController ctx) {
		// Adds items for the server's remembered first-priority connect type and logs in with
		// them. An unknown type or no usable address adds nothing, and the method then returns
		// null without calling login.
		Session session = null;
		int FirstConnectType = server.getLoginFirstPriority() ;	// 1 = LAN, 3= CloudLink Hostname, 7 = DDNS, 2= External IP, 4 = TUTK
		String hostFullName = server.getHost();
		// Append the myQNAPcloud domain if the host has no '.' and matches the mycloudnas name
		if(!hostFullName.isEmpty()){
			// indexOf returns -1 only for a bare host name such as "nas1"; names that already
			// contain a dot are used unchanged.
			int occurance = hostFullName.indexOf(".");
			// 1.can't found char '.' 2. the mycloudnas is equal to (hostname+".myqnapcloud.com")
			if(occurance==-1)
			{
				if(server.getMycloudnas().equals(server.getHost()+".myqnapcloud.com"))
					hostFullName=server.getHost()+".myqnapcloud.com";
			}
		}
	
		// On a LAN connection every stored local IP becomes an item. When none is added, the host
		// itself is tried if it is an IP address.
		if (FirstConnectType == 1) // LAN
		{
			boolean isFoundLANIP=false;
			for (Map.Entry<String, String> entry : server.getLocalIP().entrySet())
			{
					String connectIP = entry.getValue();

					// Connectivity is checked inside the loop, so when the device is not on LAN no
					// local IP is added and the host fallback below is used.
					int nConnectiveType = NetworkCheck.getConnectiveType();
						if(nConnectiveType==NetworkCheck.TYPE_LAN)
						{

							if(server.isUseAutoPort())
							{//use dynamic port
								IPInfoItem tempItem=new IPInfoItem(connectIP,server.getPort(), -1, 1,1, true,false);
								addresslogList.add(tempItem);
							}
							else
							{
								IPInfoItem connectAddr = LoginUtil.getConnetItem(server,hostFullName,connectIP,true,1,true);
								addresslogList.add(connectAddr);
							}
							isFoundLANIP=true;
						}
			}
			
			// Fall back to the host itself if it is an IP address
			if(!isFoundLANIP)
			{
				// The fallback applies only when checkIsLanExternalIP accepts the host string.
				boolean isIP=QNAPCommonResource.checkIsLanExternalIP(hostFullName);
				if(isIP)
				{
					if(server.isUseAutoPort())
					{//use dynamic port
						IPInfoItem tempItem=new IPInfoItem(hostFullName,server.getPort(), -1, 1,1, true,false);
						addresslogList.add(tempItem);
					}
					else
					{
						IPInfoItem connectAddr = LoginUtil.getConnetItem(server,hostFullName,hostFullName,true,1,true);
						addresslogList.add(connectAddr);
					}
				}
			}
		}
		else if (FirstConnectType == 3) // CloudLink Hostname
		{
			// Auto-port servers get a plain item on the stored port; otherwise
			// LoginUtil.getConnetItem builds the item for the cloud name.
			if(server.isUseAutoPort())
			{//use dynamic port
				IPInfoItem tempItem=new IPInfoItem(server.getMycloudnas(),server.getPort(), -1, 3,2, true,false);
				addresslogList.add(tempItem);
			}
			else
			{
				 IPInfoItem connectAddr1 = LoginUtil.getConnetItem(server,hostFullName,server.getMycloudnas(),true,3,false);
				 addresslogList.add(connectAddr1);
			}
		}
		else if (FirstConnectType == 7) // DDNS
		{
			if(server.isUseAutoPort())
			{//use dynamic port
				IPInfoItem tempItem=new IPInfoItem(server.getDDNS(),server.getPort(), -1, 7,2, true,false);
				addresslogList.add(tempItem);
			}
			else
			{
				 IPInfoItem connectAddr2 = LoginUtil.getConnetItem(server,hostFullName,server.getDDNS(),true,7,false);
				 addresslogList.add(connectAddr2);
			}
		}
		else if (FirstConnectType == 2) // External IP
		{
			if(server.isUseAutoPort())
			{//use dynamic port
				IPInfoItem tempItem=new IPInfoItem(server.getExternalIP(),server.getPort(), -1, 2,2, true,false);
				addresslogList.add(tempItem);
			}
			else
			{
				IPInfoItem connectAddr3 = LoginUtil.getConnetItem(server,hostFullName,server.getExternalIP(),true,2,false);
				addresslogList.add(connectAddr3);
			}
		}
		else if(FirstConnectType == 4)// TUTK
		{
			// Type 4 uses the fixed "cloudlink" address with no port instead of a server address.
			IPInfoItem tempItem=new IPInfoItem("cloudlink","", -1, 4,3, true,false);
			addresslogList.add(tempItem);
		}

		// Skips the login when nothing was added, leaving session null for the caller to treat as
		// a failure.
		if(addresslogList.size()>0)
		{
			AuthInfo.Builder builder = new AuthInfo.Builder(mContext).setServer(server);
			builder.setVlinkController(vlinkController);
			builder.setIPInfoList(addresslogList);
			builder.setLoginStatusListener(mStatusListener);

			session = mAuthAPI.login(builder.build(), ctx);	
		}

		return session;
	}	
	
	/**
	 * Creates a new session, trying the first priority and last connected address before the full connect list.
	 */
	
	private Session createNewSession(Server server, ConcurrentHashMap<String, Session> sidToUserMap, CommandResultController ctx, boolean getCloudLinkInfo) {
		// Starts with an empty Session so every early return gives a non-null result. A cancelled
		// ctx or null map returns at once, before any cloud lookup or login.
		Session session = new Session();
		boolean cancel = false;
		if(ctx!=null)
			cancel = ctx.isCancelled();
		if (cancel) {
			return session;
		}

		if (sidToUserMap == null)
			return session;
		
		// The whole multi-step login runs under the inner map lock, so cache readers for this
		// server wait until it ends.
		synchronized (sidToUserMap) {
			ArrayList<IPInfoItem> connectAddrList = new ArrayList<>();
			
			VlinkInfoConfiguration.Builder vlinkBuilder = new VlinkInfoConfiguration.Builder().setServer(server);
			vlinkBuilder.setLoginStatusListener(mStatusListener);
				vlinkBuilder.setContext(mContext);
			// The vlink controller is fetched before any login and also stored on ctx, so later
			// callers can reach the same controller.
			VlinkController vlinkController = CloudLinkInfoManager.getInstance().getVlinkInfo(vlinkBuilder.build(),ctx,getCloudLinkInfo);
			boolean isNeedPing=false;
			if (ctx != null) {
				ctx.setVlinkController(vlinkController);
			}
			// An empty already-tried list marks a first attempt. Only then are the remembered
			// first-priority route and the last address tried before the full list.
			if (server.GetAlreadytryList().size() == 0) {
				if (server.isRememberLoginFirstPriority()) {
					DebugLog.log("createNewSession - connectFirstPriority");
					session = connectFirstPriority(server, vlinkController, connectAddrList, ctx);
				}
				
				if(ctx!=null && ctx.isCancelled()) 
					return session;
				
				// An empty sid counts as a failed login just like a null session.
				if(session==null || (session!=null && session.getSid().length()<=0))
				{
					String lastaddress = server.getLastConnectAddr();
					String lastPort = server.getLastConnectPort();
					if(!lastaddress.equals("") && !lastPort.equals(""))
					{
						DebugLog.log("createNewSession - connectLastAddress");
						session = connectLastAddress(server, vlinkController, connectAddrList, ctx);
					}
					if(session==null|| (session!=null && session.getSid().length()<=0))
					{
						// A first attempt that got no session through either shortcut forces the
						// full list to be rebuilt with pinging below.
						isNeedPing=true;
					}
				}
				// A listed login error stops the attempt here rather than falling back to other
				// addresses.
				if(session !=null && ctx != null && checkLoginError(ctx.getErrorCode()))
					return session;

				boolean isSameDominCheck = true;
				if(ctx!=null && ctx.getErrorCode() == 13)	
					isSameDominCheck = false;
				
				if(ctx!=null && ctx.isCancelled()) {
					return session;
				}
				
				// When a shortcut login succeeded the session is stored and returned without
				// building the full list.
				if (session != null && session.getSid().length() > 0) {
					if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", session.getFirmwareVersion()))/*the nas have qsync when fw is greater than 4.x.x*/
					{
						// With code 13 set, ctx is not cleared before getQsyncSid, and 13 is set
						// again afterwards.
						if(isSameDominCheck && ctx!=null){
							ctx.reset();
							ctx.setErrorCode(0);
						}
						mAuthAPI.getQsyncSid(session,ctx);
					}
					
					// set the same domain name error code for alert the domain name is different.
					if(!isSameDominCheck)
						ctx.setErrorCode(13);
					// Stored by sid so that acquireSession's final loop can find it.
					sidToUserMap.put(session.getSid(), session);
					return session;
				}
			}

			DebugLog.log("prepareConnectList start");
			// The connection-type callback with this text is sent only when debug logging is
			// enabled.
			if(DebugLog.getEnable())
			{
				if(mStatusListener!=null)
					mStatusListener.notifyConnectionTypeChange("prepare Connect List");
			}

			// Reuse the stored connect order when addresses were already tried
		if(server.GetAlreadytryList().size() > 0 && !isNeedPing && server.GetConnectList().size() >0)
		{
			// On a retry the list is rebuilt without pinging and ordered like the stored address
			// strings. Built items whose addresses are not in the stored list are dropped.
			// Example: stored ["a","b"] and built [b,c,a] gives [a,b].
			ArrayList<String> listtemp = server.GetConnectList();
			ArrayList<IPInfoItem> temptestlist = prepareConnectList(server, vlinkController, false, ctx);
			for(String tempstring : listtemp)
			{
				for(IPInfoItem iPInfoItem : temptestlist)
				{
					if(iPInfoItem.getAddress().equals(tempstring))
					{
						connectAddrList.add(iPInfoItem);
						break;
					}
				}
			}
		}
		else
		{
		   // With pinging on, the new order is saved as the server's connect list; acquireSession
		   // later compares that list with the already-tried record.
		   connectAddrList = prepareConnectList(server, vlinkController, true, ctx);
		   ArrayList<String> newlist = new ArrayList<>();
		   for(IPInfoItem ConnectItem : connectAddrList)
		   {
			   newlist.add(ConnectItem.getAddress());
		   }
		 server.CleanConnectList();
		 server.SetConnectList(newlist);
		}
			cancel= false;
			if (ctx != null) {
				cancel = ctx.isCancelled();
			}
			if (!cancel) {
				DebugLog.log("prepareConnectList end");

				// An empty candidate list ends with error code 2 and an empty Session.
				if (connectAddrList.size() == 0) {
					ctx.setErrorCode(2);
					DebugLog.log("prepareConnectList LOGIN_NO_NETWORK ");
					session = new Session();
				} else {
					// check cancel again before login
					if(ctx!=null && ctx.isCancelled()) {
						return session;
					}

					if (ctx != null) {
						// Clears the cancelled flag just before login, as in the single-address
						// path.
						ctx.reset(); // this reset cancelled variable of command context
					}

					DebugLog.log("AuthController.login start ");

					AuthInfo.Builder builder1 = new AuthInfo.Builder(mContext).setServer(server);
						builder1.setIPInfoList(connectAddrList);
						builder1.setLoginStatusListener(mStatusListener);
						builder1.setVlinkController(vlinkController);
						
					session = mAuthAPI.login(builder1.build(), ctx);

					DebugLog.log("AuthController.login end ");
					if(ctx != null && ctx.isCancelled()) {
						return session;
					}
					// A null session or null ctx also enters this block; the sid check inside then
					// decides whether anything is stored.
					if ((session == null) || ctx == null || !checkLoginError(ctx.getErrorCode())) {
						boolean isSameDominCheck = true;
						if (ctx != null && ctx.getErrorCode() == 13)
							isSameDominCheck = false;

						if (session != null && session.getSid().length() > 0) {
							if(ctx != null && ctx.isCancelled()) {
								return session;
							}
							if (QCL_FirmwareParserUtil.validNASFWversion("4.0.0", session.getFirmwareVersion()))/*the nas have qsync when fw is greater than 4.x.x*/ {

								if (isSameDominCheck && ctx != null) {
									ctx.reset();
									ctx.setErrorCode(0);
								}
								mAuthAPI.getQsyncSid(session, ctx);
							}

							// On this path code 13 is not set again after getQsyncSid.
							sidToUserMap.put(session.getSid(), session);
						}
					}
				}
			}
		}
		return session;
	}
	
	/**
	 * Returns true for a fixed set of 15 login error codes; any code in the set stops the current
	 * attempt and keeps the new session out of the cache.
	 */
	private boolean checkLoginError(int errorCode) {
		if (errorCode == 15 || errorCode == 14 ||
				  errorCode == 3 ||      errorCode == 23   || errorCode == 24 ||
				  errorCode == 20 || errorCode == 21 || errorCode == 37 || 
				  errorCode == 32 || errorCode == 33 || errorCode == 35 || 
				  errorCode == 17 || errorCode == 18 || errorCode == 36 || errorCode == 25) {
			return true;
		} else {
			return false;
		}
	}
	
	// Builds the ordered list of addresses to try when connecting to the server
	private ArrayList<IPInfoItem> prepareConnectList(Server server, VlinkController vlinkController, boolean ping, CommandResultController ctx)	
	{
		// Builds candidates in a fixed order that depends on whether NetworkCheck reports a LAN
		// connection, then reorders them by ping results. Non-LAN connections use pingTableExt
		// with a 1500 ms timeout, while LAN uses pingTable only when ping is true.
		NetworkCheck.networkIsAvailable(mContext);

		ArrayList<IPInfoItem> newIPList = new ArrayList<>();		
		
		int nType = NetworkCheck.getConnectiveType();
		// The full host name is used for host items and is passed to LoginUtil.getConnetItem for
		// each address.
		String hostFullName=QNAPCommonResource.getFullHostName(server);
		newIPList.clear();
		String vlinkHostName = "";
		// The host name wins over mycloudnas when both contain the cloud marker; an empty result
		// means no cloudlink entries are added on LAN.
		if (server.getHost().toLowerCase().contains(MYQNAPCLOUD_LOWER_CASE)) {
			vlinkHostName = server.getHost();
		} else if (server.getMycloudnas().toLowerCase().contains(MYQNAPCLOUD_LOWER_CASE)) {
			vlinkHostName = server.getMycloudnas();
		}
		HashMap<String, String> local_IPs = new HashMap<String, String>();
		// Only a pinging LAN call asks the vlink controller for fresh LAN IPs and overwrites the
		// server's stored local IPs with them.
		if (nType == NetworkCheck.TYPE_LAN) {
			if (ping) {
				if (vlinkHostName != null && vlinkHostName.length() > 0 && vlinkController != null) {
					local_IPs = vlinkController.getLanIPs();
					server.setLocalIP(local_IPs);
				}
			}
		}
		// The duplicate-host type drives how the host item is classified below; 0 means it must be
		// inferred from the name.
		int nHostType=server.getDuplicateHostInfoType();
		String port=server.getPort();
		// Order before pinging: mycloudnas, DDNS, external IP, the host if it is cloud-type, the
		// two cloudlink entries, then the host again under other types, then local IPs.
		// checkConflict keeps each address to one entry.
		if(nType!=NetworkCheck.TYPE_LAN)//not LAN
		{
			if(!server.getMycloudnas().isEmpty())
			{
				if (checkConflict(newIPList, server.getMycloudnas()) == false)
				{
					if(server.isUseAutoPort())
					{
						IPInfoItem MycloudnasItem = new IPInfoItem(server.getMycloudnas(), port, -1, 3,2, false,false);
						newIPList.add(MycloudnasItem);

					}
					else
					{
						IPInfoItem connectAddr1 = LoginUtil.getConnetItem(server,hostFullName,server.getMycloudnas(),false,3,false);
						newIPList.add(connectAddr1);
					}
				}
			}
			
			if(!server.getDDNS().isEmpty())
			{
				if (checkConflict(newIPList, server.getDDNS()) == false)
				{
					port=server.getPort();
					if(server.isUseAutoPort())
					{
						IPInfoItem DDNSItem = new IPInfoItem(server.getDDNS(), port, -1, 7,2, false,false);
						newIPList.add(DDNSItem);
					}
					else
					{
						IPInfoItem connectAddr2 = LoginUtil.getConnetItem(server,hostFullName,server.getDDNS(),false,7,false);
						newIPList.add(connectAddr2);
			    	}			   
				}	
			}
			
			if(!server.getExternalIP().isEmpty())
			{
				if (checkConflict(newIPList, server.getExternalIP()) == false)
				{
					port=server.getPort();
					if(server.isUseAutoPort())
					{
						IPInfoItem ExternalItem = new IPInfoItem(server.getExternalIP(), port, -1, 2,2, false,false);
						newIPList.add(ExternalItem);
					}
					else
					{
						IPInfoItem connectAddr3 = LoginUtil.getConnetItem(server,hostFullName,server.getExternalIP(),false,2,false);
						newIPList.add(connectAddr3);
					}
				}
			}
			
			// This first host pass adds the host only when its type is, or is inferred as, 3. The
			// inferred type carries over to the second host pass.
			if (checkConflict(newIPList, server.getHost()) == false)
			{	
				boolean bIsInternal=true;
				//LAN
				if(nHostType==1)
				{		
					bIsInternal=true;
				}
				else
				{
					bIsInternal=false;
				}
				
				if(nHostType == 0)
				{//Unkown
					if(server.getHost().toLowerCase().contains("myqnapcloud"))
					{
						bIsInternal=false;
						nHostType=3;
					}
					else
					{
						bIsInternal=true;
						nHostType=1;
					}
				}

				if(nHostType==3)//myQNAPcloud 
				{
					if(server.isUseAutoPort())
					{
						IPInfoItem MycloudnasItem = new IPInfoItem(hostFullName, server.getPort(), -1,nHostType,2, false,false);
						newIPList.add(MycloudnasItem);

					}
					else
					{
						 IPInfoItem connectAddr1 = LoginUtil.getConnetItem(server,hostFullName,hostFullName,false,nHostType,false);
						 newIPList.add(connectAddr1);
					}
				}
			}
		
			// add VLink into the last phase of ping
			boolean bhasMyqnapcloud = false;	
			// The two cloudlink entries are added when mycloudnas or the host contains the cloud
			// marker, so they fall between the cloud names and the local IPs.
			if(!server.getMycloudnas().isEmpty() && server.getMycloudnas().toLowerCase().contains("myqnapcloud")){
				bhasMyqnapcloud = true;
			}
			else if(server.getHost().toLowerCase().contains("myqnapcloud")){
				bhasMyqnapcloud = true;
			}
			
			if (bhasMyqnapcloud == true) {
				port=server.getPort();
				IPInfoItem TUTKItem = new IPInfoItem("cloudlink","", -1, 4,3, false,false);
				newIPList.add(TUTKItem);
				IPInfoItem TUTKItem1 = new IPInfoItem("cloudlinkretry","", -1, 5,3, false,false);
				newIPList.add(TUTKItem1);
			}

			if (checkConflict(newIPList, server.getHost()) == false)
			{
				boolean bAddHost=true;
				// On the internet, skip the host when the server has duplicate host info
				if(nType==3)
				{
					// For connectivity type 3, a server with duplicate host info skips the plain
					// host item.
					if(server.hasDuplicateHostInfo()==true)
					{
						bAddHost=false;
					}
					else
					{
						bAddHost=true;
					}
					
				}
				if(bAddHost==true)
				{
					// set IsInternal true, if type is LAN connection.
					boolean bIsInternal=true;
					//LAN
					if(nHostType==1)
					{		
						bIsInternal=true;
					}
					else
					{
						bIsInternal=false;
					}
					
					// Type 0 is resolved in order: cloud marker gives 3, a DDNS-looking name gives
					// 7, and anything else is treated as LAN type 1. The fifth argument is 1 only
					// for type 1.
					if(nHostType == 0) 
					{
						if(server.getHost().toLowerCase().contains("myqnapcloud"))
						{
							bIsInternal=false;
							nHostType=3;
						}
						else {
							if (QNAPCommonResource.checkIsDDNS(hostFullName)) {
								bIsInternal = false;
								nHostType = 7;
							} else {
								bIsInternal = true;
								nHostType = 1;
							}
						}
					}
					
					IPInfoItem HostItem;
					{
						HostItem = new IPInfoItem(hostFullName, server.getPort(), -1,nHostType,bIsInternal?1:2, false,false);
					}
					newIPList.add(HostItem);
				}
			}
			
			if(server.getLocalIP().size() != 0)
			{
				for (Map.Entry<String, String> entry : server.getLocalIP().entrySet())
				{
					port=server.getPort();
					String connectIP = entry.getValue();
					
					if (checkConflict(newIPList, connectIP) == false)
					{
						if(server.isUseAutoPort())
						{
							IPInfoItem LanItem = new IPInfoItem(connectIP, port, -1, 1,1, false,false);
							newIPList.add(LanItem);
						}
						else
						{
							IPInfoItem connectAddr = LoginUtil.getConnetItem(server,hostFullName,connectIP,false,1,true);
							newIPList.add(connectAddr);
						}
					}
				}
			}
			
			// Keeps the pre-ping order, because pingTableExt clears its input and returns only the
			// items whose pings finished.
			ArrayList<IPInfoItem> original = new ArrayList<>();
			original.addAll(newIPList);
			ArrayList<IPInfoItem> addresslogList = new ArrayList<>();
			addresslogList.addAll(newIPList);

			// Each reachable item gets its round-trip time in milliseconds; unreachable ones get
			// -1.
			addresslogList = pingTableExt(addresslogList,ctx,1500);
	
			//do ordering
			newIPList.clear();
			// Walks from the end, so reachable LAN items come out in reverse finishing order.
			// Example: finished as [lan1, wan1, lan2] gives lan2 then lan1.
			for(int i=addresslogList.size()-1;i>=0;i--)
			{//put reachable LAN first
				IPInfoItem IPitem=addresslogList.get(i);
				if(IPitem.getConnectIPType()==1 && IPitem.getPingTime()!=-1)
				{
					newIPList.add(IPitem);
					addresslogList.remove(IPitem);
				}
			}

			// Reachable non-LAN items follow, also in reverse finishing order.
			for(int i=addresslogList.size()-1;i>=0;i--)
			{//then other reachable addresses
				IPInfoItem IPitem=addresslogList.get(i);
				if(IPitem.getConnectIPType()!=1 && IPitem.getPingTime()!=-1)
				{//WAN put after LAN
					newIPList.add(IPitem);
					addresslogList.remove(IPitem);
				}
			}

			// Items that were unreachable, or whose ping had not finished, are added last in their
			// original order, so every candidate survives.
			for(int i=0;i<original.size();i++)
			{
				IPInfoItem IPitem=original.get(i);
				boolean isExist=false;
				for(int j=0;j<newIPList.size();++j)
				{
					if(IPitem.getAddress().equals(newIPList.get(j).getAddress()))
					{
						isExist=true;
						break;
					}
				}
				if(!isExist)
					newIPList.add(IPitem);
			}
		}
		else if(nType==NetworkCheck.TYPE_LAN)
		{
			// Order before pinging: vlink LAN IPs, stored local IPs, the host, mycloudnas, DDNS,
			// then external IP. The addIPList map and checkConflict keep duplicates out.
			boolean bLastIsLan=false;
			ArrayList<IPInfoItem> addresslogList = new ArrayList<>();
			HashMap<String, String> addIPList = new HashMap<String, String>();
			
			// Collect LAN IP first
			port=server.getPort();
			if(local_IPs!=null && local_IPs.size()>0)
			{
				for (Map.Entry<String, String> entry : local_IPs.entrySet())
				{
					if(addIPList.containsValue(entry.getValue())==false)
					{
						if(server.isUseAutoPort())
						{
							IPInfoItem LanItem = new IPInfoItem(entry.getValue(), port, -1, 1,1, false,false);
							addresslogList.add(LanItem);
						}
						else
						{
							IPInfoItem connectAddr = LoginUtil.getConnetItem(server,hostFullName,entry.getValue(),false,1,true);
							addresslogList.add(connectAddr);
						}
						
						addIPList.put(entry.getValue(), entry.getValue());
						// Records whether the last successful address is among the LAN IPs; this
						// decides where the last address is placed after pinging.
						if(server.getLastConnectAddr().equals(entry.getValue()))
						{
							bLastIsLan=true;
						}
					}			
				}
			}

			if(server.getLocalIP().size() >0)
			{
				port=server.getPort();
				for (Map.Entry<String, String> entry : server.getLocalIP().entrySet())
				{
					if(addIPList.containsValue(entry.getValue())==false)
					{
						if(server.isUseAutoPort())
						{
							IPInfoItem LanItem = new IPInfoItem(entry.getValue(), port, -1, 1,1, false,false);
							addresslogList.add(LanItem);
						}
						else
						{
							IPInfoItem connectAddr = LoginUtil.getConnetItem(server,hostFullName,entry.getValue(),false,1,true);
							addresslogList.add(connectAddr);
						}
						addIPList.put(entry.getValue(), entry.getValue());
						if(server.getLastConnectAddr().equals(entry.getValue()))
						{
							bLastIsLan=true;
						}
					}
				}
			}
			
			//Add other connect address
			if (checkConflict(addresslogList, server.getHost()) == false)
			{
				boolean bIsInternal=true;
				//LAN
				if(nHostType==1)
				{		
					bIsInternal=true;
				}
				else
				{
					bIsInternal=false;
				}

				// The same type-0 inference as the non-LAN branch. Here the host is always added
				// unless its address is already present.
				if(nHostType == 0) {//Unkown
					if (server.getHost().toLowerCase().contains("myqnapcloud")) {
						bIsInternal = false;
						nHostType = 3;
					} else {
						if (QNAPCommonResource.checkIsDDNS(hostFullName)) {
							bIsInternal = false;
							nHostType = 7;
						} else {
							bIsInternal = true;
							nHostType = 1;
						}
					}
				}

				{
					if(server.isUseAutoPort())
					{
						IPInfoItem HostItem = new IPInfoItem(hostFullName, server.getPort(), -1,nHostType,bIsInternal?1:2, false,false);
						addresslogList.add(HostItem);
					}
					else
					{
						IPInfoItem connectAddr1 = LoginUtil.getConnetItem(server,hostFullName,hostFullName,false,nHostType,bIsInternal);
						addresslogList.add(connectAddr1);
					}
				}
			}
			if(!server.getMycloudnas().isEmpty())
			{
				if (checkConflict(addresslogList, server.getMycloudnas()) == false)
				{
					port=server.getPort();
					if(server.isUseAutoPort())
					{
						IPInfoItem MycloudnasItem = new IPInfoItem(server.getMycloudnas(), port, -1,3,2, false,false);
						addresslogList.add(MycloudnasItem);
					}
					else
					{
						IPInfoItem connectAddr1 = LoginUtil.getConnetItem(server,hostFullName,server.getMycloudnas(),false,3,false);
						addresslogList.add(connectAddr1);
					}
				}
			}
			if(!server.getDDNS().isEmpty())
			{
				if (checkConflict(addresslogList, server.getDDNS()) == false)
				{
					port=server.getPort();
					if(server.isUseAutoPort())
					{
						IPInfoItem DDNSItem = new IPInfoItem(server.getDDNS(), port, -1, 7,2, false,false);
						addresslogList.add(DDNSItem);
					}
					else
					{
						IPInfoItem connectAddr2 = LoginUtil.getConnetItem(server,hostFullName,server.getDDNS(),false,7,false);
						addresslogList.add(connectAddr2);
					}
				}
			}
			
			if(!server.getExternalIP().isEmpty())
			{
				if (checkConflict(addresslogList, server.getExternalIP()) == false)
				{
					port=server.getPort();
					if(server.isUseAutoPort())
					{
						IPInfoItem ExternalItem = new IPInfoItem(server.getExternalIP(), port, -1, 2,2, false,false);
						addresslogList.add(ExternalItem);
					}
					else
					{
						IPInfoItem connectAddr3 = LoginUtil.getConnetItem(server,hostFullName,server.getExternalIP(),false,2,false);
						addresslogList.add(connectAddr3);
					}
				}
			}
			
			// Do Ping
			newIPList.clear();
			// Without pinging the collection order is kept as built; createNewSession uses this
			// form when it reorders by the stored list.
			if(ping)
			{
					ArrayList<IPInfoItem> ipList = addresslogList;
					IPInfoItem lastConnectIPInfoItem=null;
					// Items whose ping had not finished within pingTable's wait are missing from
					// ipList and therefore from the result.
					ipList = pingTable(ipList,ctx);
					// Placement order: the last address if it is LAN and reachable; one reachable
					// LAN item; the last address if it is not LAN and reachable; other reachable
					// non-cloud items; one cloud-type item; then everything left.
					if(bLastIsLan)
					{//check last lan available
						for(IPInfoItem IPitem : ipList)
						{
							if(IPitem.getAddress().equals(server.getLastConnectAddr()))
							{
								lastConnectIPInfoItem=IPitem;
								if(IPitem.getPingTime()>-1)
								{//first connect past and success use this
									newIPList.add(IPitem);
									ipList.remove(IPitem);
									break;
								}
							}								
						}
					}
					
					// Each placement loop stops right after removing an item, so changing the list
					// while iterating does not affect the next step.
					for(IPInfoItem IPitem : ipList)
					{//Get One LAN
						if(IPitem.getConnectIPType()==1 && IPitem.getPingTime()!=-1)
						{
							newIPList.add(IPitem);
							ipList.remove(IPitem);
							
							break;
						}								
					}
					
					if(!bLastIsLan)
					{//check last not lan available
						for(IPInfoItem IPitem : ipList)
						{
							if(IPitem.getAddress().equals(server.getLastConnectAddr()))
							{
								if(IPitem.getPingTime()>-1)
								{
									newIPList.add(IPitem);
									ipList.remove(IPitem);
									break;
								}
							}								
						}
					}
					
					ArrayList<IPInfoItem> successIPList = new ArrayList<IPInfoItem>();
					successIPList = ipList;
					// Type 3 items are left out here so the cloud name is placed after every other
					// reachable address.
					for(IPInfoItem IPitem : successIPList)
					{//other available address
						if(IPitem.getPingTime()>-1)
						{
							if(IPitem.getConnectIPType()!=3)
							{
								if (checkConflict(newIPList, IPitem.getAddress()) == false)
								{
									newIPList.add(IPitem);
								}
							}
						}
					}
					// With nothing reachable, a non-LAN last address is put first even though its
					// ping failed; a LAN last address is not.
					if(newIPList.size()==0)
					{
						if(lastConnectIPInfoItem!=null)
						{
							if(lastConnectIPInfoItem.getConnectIPType()!=1)
							{
								newIPList.add(lastConnectIPInfoItem);
								ipList.remove(lastConnectIPInfoItem);
							}
						}
						else
						{
							if(!server.getLastConnectAddr().equals(""))
							{
								for(IPInfoItem IPitem : ipList)
								{
									if(IPitem.getAddress().equals(server.getLastConnectAddr()))
									{
										lastConnectIPInfoItem=IPitem;
										if(lastConnectIPInfoItem.getConnectIPType()!=1)
										{
											newIPList.add(lastConnectIPInfoItem);
											ipList.remove(lastConnectIPInfoItem);
										}
										break;
									}
								}
							}
						}
					}	
					
					// Only the first unplaced type 3 item is placed here; any others go with the
					// rest.
					for(IPInfoItem IPitem : ipList)
					{//myQNAPcloud type last
						if(!checkConflict(newIPList,IPitem.getAddress()) && IPitem.getConnectIPType()==3)
						{
							newIPList.add(IPitem);	
							ipList.remove(IPitem);
							break;
						}								
					}
					
					//Add all the rest
					for(IPInfoItem IPitem : ipList)
					{//other available address
						// Unreachable items are appended after all reachable ones; checkConflict
						// stops an address from being added twice.
						if(!checkConflict(newIPList,IPitem.getAddress()))
						{
							newIPList.add(IPitem);								
						}
					}
			}
			else
			{
				newIPList.addAll(addresslogList);
			}

			// The cloudlink entries always come last on LAN, and only when a cloud host name was
			// found.
			if(!vlinkHostName.isEmpty())
			{
				IPInfoItem TUTKItem = new IPInfoItem("cloudlink","", -1, 4,3, false, false);
				newIPList.add(TUTKItem);
				IPInfoItem TUTKItem1 = new IPInfoItem("cloudlinkretry","", -1, 5,3, false, false);
				newIPList.add(TUTKItem1);
			}

		}
		return newIPList;
	}

	
	// Pings every address in its own thread and returns the items in the order the pings finished
	static ArrayList<IPInfoItem> pingTable(ArrayList<IPInfoItem> list,CommandResultController ctx)
	{
		// Starts one thread for each item, and each thread writes the ping time into the shared
		// item object. The caller's list is cleared, and the copy returned holds only items whose
		// threads finished in time.
		ArrayList<IPInfoItem> TempList=new ArrayList<>();
		TempList.clear();
		for(int i=0;i<list.size();++i)
		{
			IPInfoItem ItemTemp=list.get(i);			
			Thread PingThread = new Thread(new Runnable() {
	           @Override
	           public void run() {

					int nTime = -1;
					
					// pingAddr uses a fixed 2000 ms reachability timeout, so a thread can outlive
					// the wait loop below.
					nTime = pingAddr(ItemTemp.getAddress());
					ItemTemp.setPingTime(nTime);
					synchronized (TempList) {
						TempList.add(ItemTemp);
					}

	           }
	       });
			PingThread.start();
			
		}
		// wait for the ping threads, at most about 3 seconds
		int count = 0;
		// Sleeps in 500 ms steps; count first exceeds 3000 after the seventh sleep, so the wait
		// ends after about 3.5 seconds even when pings are still running.
		while(list.size() != TempList.size())
		{
			if (count > 3000){
				break;
			}
			SystemClock.sleep(500);		
			count  += 500;
		}
		// Clearing the input means callers must use the returned list.
		list.clear();
		synchronized (TempList) {
			return new ArrayList<>(TempList);
		}
	}

	/**
	 * Same as pingTable, except each reachability check uses timeOut and the wait is tied to it.
	 * With 1500 the loop sleeps until count reaches 2000, which exceeds 1501.
	 */
	static ArrayList<IPInfoItem> pingTableExt(ArrayList<IPInfoItem> list,CommandResultController ctx,final int timeOut)
	{
		ArrayList<IPInfoItem> TempList=new ArrayList<>();
		TempList.clear();
		for(int i=0;i<list.size();++i)
		{
			IPInfoItem ItemTemp=list.get(i);
			Thread PingThread = new Thread(new Runnable() {
				@Override
				public void run() {

					int nTime = -1;

					nTime = pingAddressTime(ItemTemp.getAddress(),timeOut);
					ItemTemp.setPingTime(nTime);
					synchronized (TempList) {
						TempList.add(ItemTemp);
					}

				}
			});
			PingThread.start();

		}
		int count = 0;
		while(list.size() != TempList.size())
		{
			if (count > timeOut+1){
				break;
			}
			SystemClock.sleep(500);
			count  += 500;
		}
		list.clear();
		synchronized (TempList) {
			return new ArrayList<>(TempList);
		}
	}

	/**
	 * Resolves the name, then measures how long isReachable(2000) takes. It returns that time in
	 * milliseconds, or -1 when the name does not resolve, the host is unreachable or an exception
	 * is thrown.
	 */
	static int pingAddr(String hostAddress)
	{
         InetAddress inetAddress = null;
         int nPingTime = -1;
         try {
        	inetAddress = InetAddress.getByName(hostAddress);
         } catch (UnknownHostException e) {
             System.out.println("Problem, unknown host:");
             DebugLog.log(e);
         }

         if (inetAddress != null) {
             try {
                 Date start = new Date();
                 // Host resolution happens before the start time is taken, so only the
                 // reachability check is timed.
                 if (inetAddress.isReachable(2000)) {
                     Date stop = new Date();
                     nPingTime = (int) (stop.getTime() - start.getTime());
                 }
             } catch (IOException e) {
                 System.out.println("Problem, a network error has occurred:");
                 e.printStackTrace();
             } catch (IllegalArgumentException e) {
                 System.out.println("Problem, timeout was invalid:");
                 e.printStackTrace();
             }
         }
         return nPingTime;
     }

	/**
	 * Same as pingAddr but with the caller's timeout; a negative timeOut makes isReachable throw
	 * IllegalArgumentException, which is logged, and -1 is returned.
	 */
	static int pingAddressTime(String hostAddress,int timeOut)
	{
		InetAddress inetAddress = null;
		int nPingTime = -1;
		try {
			inetAddress = InetAddress.getByName(hostAddress);
		} catch (UnknownHostException e) {
			System.out.println("Problem, unknown host:");
			DebugLog.log(e);
		}

		if (inetAddress != null) {
			try {
				Date start = new Date();
				if (inetAddress.isReachable(timeOut)) {
					Date stop = new Date();
					nPingTime = (int) (stop.getTime() - start.getTime());
				}
			} catch (IOException e) {
				System.out.println("Problem, a network error has occurred:");
				DebugLog.log(e);
			} catch (IllegalArgumentException e) {
				System.out.println("Problem, timeout was invalid:");
				DebugLog.log(e);
			}
		}
		return nPingTime;
	}

	
	// check if the list already contains an address
	private boolean checkConflict(ArrayList<IPInfoItem> connectList,String addr)
	{
		// Exact, case-sensitive string match on getAddress; the first hit ends the scan.
		IPInfoItem connectItem = null;
		boolean bHasIP = false;
		for(int i=0;i<connectList.size();++i)
		{
			connectItem = connectList.get(i);
			if(connectItem.getAddress().equals(addr))
			{
				bHasIP = true;
				break;
			}
		}
		return bHasIP;
	}
	
	/**
	 * Replaces the listener taken from the configuration at init; later logins and cloud lookups
	 * receive the new one.
	 */
	public void setLoginStatusListener(LoginStatusListener listener) {
		mStatusListener = listener;
	}
	
	public boolean getForceSessionVerify() {
		return mForceSessionVerify;
	}
	
	/**
	 * Because the flag is static, setting it also affects the next acquireSession made by any
	 * other caller.
	 */
	public void setForceSessionVerify(boolean forceVerify) {
		mForceSessionVerify = forceVerify;
	}
}
