/*
 * Caches, per server, a relay controller and the service ports looked up through the cloud link,
 * in one process-wide instance. getVlinkInfo finds or creates the entry keyed by a SHA-256 of
 * server id plus host, and renews it when the checks against the cached server fail. It then runs
 * updateVlinkPortInfo under the entry's lock. That refresh queries relay info, device id and
 * service ports when a full lookup is forced, or when the entry is unverified or older than
 * VERIFY_INTERVAL_IN_SECONDS. It copies positive ports onto the cached server and stamps the time.
 * Refresh errors are logged and swallowed, so a failed lookup still returns the cached controller.
 */
package com.zendavel.common.qtshttpapi.loginmanager;

import android.content.Context;
import android.os.SystemClock;

import com.zendavel.common.connectivity.VlinkController;
import com.zendavel.common.debug.DebugLog;
import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.util.QNAPCommonResource;
import com.zendavel.common.util.HashUtil;

import java.util.concurrent.ConcurrentHashMap;

public class CloudLinkInfoManager {
	public final static String MYQNAPCLOUD_LOWER_CASE = "myqnapcloud";
	/**
	 * Seconds an entry stays fresh; past this, the next call refreshes all three lookups.
	 */
	public final static int VERIFY_INTERVAL_IN_SECONDS = 600;
	
	/**
	 * Single shared instance, created when the class loads.
	 */
	private static CloudLinkInfoManager mThis = new CloudLinkInfoManager();
	private ConcurrentHashMap<String, ServerCloudLinkInfo> mServerUidToCloudLinkInfoMap;
	/**
	 * Set by init() or by the first configuration that carries a context; each new VlinkController
	 * is built with it.
	 */
	private Context mContext = null;
	
	public CloudLinkInfoManager() {
		mServerUidToCloudLinkInfoMap = new ConcurrentHashMap<String, ServerCloudLinkInfo>();
	}
	
	public static CloudLinkInfoManager getInstance() {
		return mThis;
	}
	
	public void init(Context context) {
		this.mContext = context;
	}
	
	public VlinkController getVlinkInfo(
		VlinkInfoConfiguration configuration,
		CommandResultController cmdResultController) {
		return getVlinkInfo(configuration, cmdResultController, false);
	}
	
	public VlinkController getVlinkInfo(
		VlinkInfoConfiguration configuration,
		CommandResultController cmdResultController,
		boolean getCloudLinkInfo) {
		VlinkController vlinkController;
		Server server = configuration.server;

		ServerCloudLinkInfo cloudLinkInfo = null;

		// Fills only an unset context; contexts in later configurations are ignored.
		if (mContext == null && configuration.context != null) {
			mContext = configuration.context;
		}

		// Locking the map makes the lookup and insert one step, so two threads asking for the same
		// server get the same entry. The concurrent map alone would let both threads insert.
		synchronized (mServerUidToCloudLinkInfoMap) {
			cloudLinkInfo = mServerUidToCloudLinkInfoMap.get(getUniqueKey(server));
			if (cloudLinkInfo == null) {
				DebugLog.log("~info == null!");
				cloudLinkInfo = new ServerCloudLinkInfo();
				cloudLinkInfo.setServer(server);
				cloudLinkInfo.setVlinkController(new VlinkController(mContext));
				mServerUidToCloudLinkInfoMap.put(getUniqueKey(server), cloudLinkInfo);
				// A new entry has never been looked up, so the full lookup is forced.
				getCloudLinkInfo = true;
			} //end of if
		}

		// Locking the entry runs one refresh at a time for a given server, while other servers
		// proceed.
		synchronized (cloudLinkInfo) {
			Server savedServer = cloudLinkInfo.getServer();
			// When either check against the cached server fails, the entry takes the new server
			// and a new controller. The old controller's results are dropped and a full lookup is
			// forced.
			if (!server.hasSameCloudLinkName(savedServer)
				|| !server.hasEmptyOrSameMacAddress(savedServer))
				{
					DebugLog.log("~server.hasSameCloudLinkName(savedServer) == false || server.hasSameMacAddress(savedServer) == false!");
					//Change cloud name or MAC address, use latest server info.
					cloudLinkInfo.setServer(server);
					cloudLinkInfo.setVlinkController(new VlinkController(mContext));
					getCloudLinkInfo = true;
				} //end of if

			//Check update every 600 seconds in same process
			updateVlinkPortInfo(configuration,
								cloudLinkInfo, cmdResultController, getCloudLinkInfo);

			// Read after the refresh, so a controller replaced above is the one returned.
			vlinkController = cloudLinkInfo.getVlinkController();
		} //end of synchronized
		
		return vlinkController;
	}
	
	/**
	 * Runs under the entry's lock. It chooses between a forced full lookup, a timed refresh or
	 * nothing, then copies any positive ports onto the cached server.
	 */
	private void updateVlinkPortInfo(VlinkInfoConfiguration configuration, ServerCloudLinkInfo cloudLinkInfo, CommandResultController cmdResultController, boolean getCloudLinkInfo) {
		LoginStatusListener loginListener = configuration.listener;
		try {
			Server server = cloudLinkInfo.getServer();
			VlinkController vlinkController = cloudLinkInfo.getVlinkController();
			long currentTime = SystemClock.uptimeMillis();
			boolean doUpdate  = false;
			boolean doForceUpdate  = false;
			boolean fetchVlinkResult = false;
			
			// -1 means never verified; the stamp is set only after a successful lookup at the end.
			if (cloudLinkInfo.getVerfiedPeriod() < 0) {
				doUpdate = true;
			} else {
				int verifyIntervalInSeconds = -1;
				// Elapsed seconds since the last stamp, on a clock that stops in deep sleep. E.g.
				// now at 1,000,000 ms and a stamp at 300,000 ms give 700 s, which exceeds 600, so
				// the refresh is forced. 500 s would leave doUpdate false, and nothing is fetched.
				verifyIntervalInSeconds = ((int)((currentTime - cloudLinkInfo.getVerfiedPeriod()) / 1000.0f));
				if (verifyIntervalInSeconds > VERIFY_INTERVAL_IN_SECONDS) {
					doUpdate = true;
					doForceUpdate = true;
				} //end of if
			} //end of if
			
			String cloudLinkHostName = "";
			final String mFullRequestURL = QNAPCommonResource.getFullHostName(server);
			
			//Do domain name detection first.
			if (mFullRequestURL.toLowerCase().contains(MYQNAPCLOUD_LOWER_CASE)) {
				cloudLinkHostName = mFullRequestURL;
			} else if (server.getMycloudnas().toLowerCase().contains(MYQNAPCLOUD_LOWER_CASE)) {
				cloudLinkHostName = server.getMycloudnas();
			} //end of if
			
			// Full lookup: relay info, then device id, then service ports for that id, with each
			// failure reported to the listener. Ports are fetched only when the device id call
			// succeeded, and fetchVlinkResult ends up holding the last call's result.
			if (getCloudLinkInfo) {
				if ((cloudLinkHostName != null) &&
					(cloudLinkHostName.length() > 0)
					&& vlinkController != null) {
					fetchVlinkResult = vlinkController.fetchVlinkInfo( cloudLinkHostName);
					if (!fetchVlinkResult) {
						if (loginListener != null) {
							loginListener.sendInformation("TUTK fetchVlinkInfo fail");
						} //end of if
					}

					fetchVlinkResult = vlinkController.fetchDeviceId( cloudLinkHostName);

					if(fetchVlinkResult) {
						fetchVlinkResult = vlinkController.fetchServicePorts( vlinkController.getDeviceId());
						
						if (!fetchVlinkResult) {
							if (loginListener != null) {
								loginListener.sendInformation("TUTK fetchServicePorts fail");
							} //end of if
						}
					} else {
						if (loginListener != null) {
							loginListener.sendInformation("TUTK fetchDeviceId fail");
						} //end of if
					} //end of if
							
				} //end of if
			} else if (doUpdate) {
				DebugLog.log("~doUpdate is true!");
				if ((cloudLinkHostName != null) && (cloudLinkHostName.length() > 0)) {
					if (vlinkController != null) {
						// An entry older than the interval is refreshed the same way as a full
						// lookup.
						if (doForceUpdate) {
							DebugLog.log("~doForceUpdate is true!");
							fetchVlinkResult
								= vlinkController.fetchVlinkInfo( cloudLinkHostName);
								
							if (!fetchVlinkResult) {
								if (loginListener != null) {
									loginListener.sendInformation("TUTK fetchVlinkInfo fail");
								} //end of if
							}
									
							fetchVlinkResult
								= vlinkController.fetchDeviceId( cloudLinkHostName);
									
							if(fetchVlinkResult) {
								fetchVlinkResult = vlinkController.fetchServicePorts( vlinkController.getDeviceId());
								
								if (!fetchVlinkResult) {
									if (loginListener != null) {
										loginListener.sendInformation("TUTK fetchServicePorts fail");
									} //end of if
								}
							} else {
								if (loginListener != null) {
									loginListener.sendInformation("TUTK fetchDeviceId fail");
								} //end of if
							} //end of if
						} else {
							// For an entry not yet verified, relay info is fetched only when no
							// relay id is known yet.
							if (vlinkController.getVlinkId().isEmpty()) {
								fetchVlinkResult = vlinkController.fetchVlinkInfo( cloudLinkHostName);
							} //end of if
						
							if (!fetchVlinkResult) {
								if (loginListener != null) {
									loginListener.sendInformation("TUTK fetchVlinkInfo fail");
								} //end of if
							} //end of if
						
							fetchVlinkResult
								= vlinkController.fetchDeviceId( cloudLinkHostName);
								
							if (!fetchVlinkResult) {
								if (loginListener != null) {
									loginListener.sendInformation("TUTK fetchDeviceId fail");
								} //end of if
							} //end of if
							
							// Ports are requested whenever a device id is present, even one left
							// from an earlier call after fetchDeviceId failed.
							if (vlinkController.getDeviceId().length() > 0) {
								fetchVlinkResult = vlinkController.fetchServicePorts( vlinkController.getDeviceId());
							} //end of if
							
							if (!fetchVlinkResult) {
								if (loginListener != null) {
									loginListener.sendInformation("TUTK fetchServicePorts fail");
								} //end of if
							} //end of if
						} //end of if
						
						//Keep the vlink controller on the command result.
						if (cmdResultController != null) {
							cmdResultController.setVlinkController(vlinkController);
						} //end of if
					} else {
						loginListener.sendInformation("vlinkController is null");
					} //end of if
				} //end of if
			} //end of if
			
			// The result of the last fetch call decides whether the ports are applied and the
			// entry stamped.
			if (fetchVlinkResult && vlinkController != null) {
				int externalHttpsPort = vlinkController.getHttpsExternalServicePort();
				DebugLog.log("Https External Service Port: " + externalHttpsPort);
							
				int internalHttpsPort = vlinkController.getHttpsInternalServicePort();
				DebugLog.log("Https Internal Service Port: " + internalHttpsPort);
							
				int externalHttpPort = vlinkController.getHttpExternalServicePort();
				DebugLog.log("Http External Service Port: " + externalHttpPort);
							
				int internalHttpPort = vlinkController.getHttpInternalServicePort();
				DebugLog.log("Http Internal Service Port: " + internalHttpPort);
							
				// Only positive ports overwrite, so a 0 or negative value keeps what the server
				// had. E.g. internal HTTPS 443 with external HTTPS 0 updates only the internal
				// port.
				if (vlinkController.getHttpsInternalServicePort() > 0) {
					server.setInternalHttpsPort(vlinkController.getHttpsInternalServicePort());
				} //end of if
							
				if (vlinkController.getHttpInternalServicePort() > 0) {
					server.setInternalHttpPort(vlinkController.getHttpInternalServicePort());
				} //end of if
							
				if (vlinkController.getHttpsExternalServicePort() > 0) {
					server.setExternalHttpsPort(vlinkController.getHttpsExternalServicePort());
				} //end of if
							
				if (vlinkController.getHttpExternalServicePort() > 0) {
					server.setExternalHttpPort(vlinkController.getHttpExternalServicePort());
				} //end of if
							
				// server is the instance built by getServer() at the top, not
				// configuration.server, so the ports land in the cache. setServer() then stores
				// another instance built from it.
				cloudLinkInfo.setServer(server);
				cloudLinkInfo.setVlinkController(vlinkController);
				// Stamped only on success, so a failed or skipped lookup leaves the old stamp and
				// the next call decides again.
				cloudLinkInfo.setVerfiedPeriod(SystemClock.uptimeMillis());
			} //end of if
		} catch (Exception e) {
			DebugLog.log(e);
		}
		
	} //end of updateVlinkPortInfo
	
	/**
	 * Stores or replaces the entry for the server's key with the given server and controller.
	 */
	private synchronized void saveCloudLinkInfo(Server server, VlinkController vlinkController) {
		ServerCloudLinkInfo cloudLinkInfo = mServerUidToCloudLinkInfoMap.get(getUniqueKey(server));
		if (cloudLinkInfo == null) {
			cloudLinkInfo = new ServerCloudLinkInfo();
		} //end of if
		
		cloudLinkInfo.setServer(server);
		cloudLinkInfo.setVlinkController(vlinkController);
		mServerUidToCloudLinkInfoMap.put(getUniqueKey(server), cloudLinkInfo);
	}
	
	private String getUniqueKey(Server server) {
		// A null server maps to "". Otherwise the key is the SHA-256 hex of the id and host joined
		// with no separator, e.g. id "7" and host "nas" hash "7nas".
		return server == null ? "" : HashUtil.computeSha256HexString(
			server.getID() + server.getHost());
	}
	
	/**
	 * Cache entry for one server, with every accessor locking the entry. getServer() and
	 * setServer() each build a new Server from the one given, so the stored instance is never the
	 * caller's own object.
	 */
	private static class ServerCloudLinkInfo {
		private Server server;
		private VlinkController vlinkController;
		private long verfiedPeriod = -1;

		public synchronized Server getServer() {
			return new Server(server);
		}

		public synchronized void setServer(Server server) {
			this.server = new Server(server);
		}

		public synchronized VlinkController getVlinkController() {
			return vlinkController;
		}

		public synchronized void setVlinkController(VlinkController vlinkController) {
			this.vlinkController = vlinkController;
		}

		public synchronized long getVerfiedPeriod() {
			return verfiedPeriod;
		}

		public synchronized void setVerfiedPeriod(long verfiedPeriod) {
			this.verfiedPeriod = verfiedPeriod;
		}

	} //end of ServerCloudLinkInfo
} //end of CloudLinkInfoManager
