/*
 * Works out the port string used to reach a server, preferring ports that a VlinkController
 * reports for hosts matching MYQNAPCLOUD_LOWER_CASE. getVlinkPortInfo reads the server, listener
 * and internal flag from a VlinkInfoConfiguration and gets a controller from CloudLinkInfoManager.
 * It picks default ports from the Server by app package and SSL setting, then lets positive
 * controller ports override them. It also passes the controller to the CommandResultController and
 * writes the controller's ports back onto the Server.
 */
package com.zendavel.common.qtshttpapi.loginmanager;

import com.zendavel.common.connectivity.VlinkController;
import com.zendavel.common.qtshttpapi.CommandResultController;

public class VlinkHelper {
	private static final String APP_PACKAGE_NAME_QMANAGER = "com.zendavel.qmanager";
	private static final String APP_PACKAGE_NAME_QPHOTO = "com.zendavel.qphoto";
	private static final String APP_PACKAGE_NAME_QMUSIC = "com.zendavel.qmusic";
	private static final String APP_PACKAGE_NAME_QFILE = "com.zendavel.qfile";
	private static final String APP_PACKAGE_NAME_QPHOTOHD = "com.zendavel.qphotohd";
	private static final String MYQNAPCLOUD_LOWER_CASE = "myqnapcloud";

	/**
	 * Returns the internal port when config.isInternal is true and the external one otherwise. A
	 * null server yields "" and sends a message to the listener, if there is one.
	 */
	public static String getVlinkPortInfo(VlinkInfoConfiguration config, CommandResultController cmdResultController)
	{
		String port = "";
		Server tmpServer = config.server;
		LoginStatusListener listener = config.listener;
		String hostName = "";

		//get VlinkController Info
		VlinkController vlinkController = CloudLinkInfoManager.getInstance().getVlinkInfo(config, cmdResultController);
		boolean isInternal = config.isInternal;
		if (tmpServer != null)
		{
			// hostName is set only when the host, or failing that the mycloudnas value, contains
			// MYQNAPCLOUD_LOWER_CASE, ignoring case. Otherwise it stays empty and controller ports
			// are not used.
			if (tmpServer.getHost().toLowerCase().contains(MYQNAPCLOUD_LOWER_CASE)) {
				hostName = tmpServer.getHost();
			} else if (tmpServer.getMycloudnas().toLowerCase().contains(MYQNAPCLOUD_LOWER_CASE)) {
				hostName = tmpServer.getMycloudnas();
			}

			String packageName = config.context.getPackageName();
			String httpSysPort = "";
			String extHttpSysPort = "";
			// For APP_PACKAGE_NAME_QFILE and APP_PACKAGE_NAME_QMANAGER both defaults are
			// getPort(), whatever the SSL setting. Other apps use the system SSL port when
			// getSSL() is "1", else the system port.
			if (packageName.equalsIgnoreCase(APP_PACKAGE_NAME_QFILE) ||
			packageName.equalsIgnoreCase(APP_PACKAGE_NAME_QMANAGER)) {
				extHttpSysPort = tmpServer.getPort();
				httpSysPort = extHttpSysPort;
			} else if (tmpServer.getSSL().equals("1")) {
				extHttpSysPort = tmpServer.getSystemSSLPort();
				httpSysPort = tmpServer.getSystemSSLPort();
			} else {
				extHttpSysPort = tmpServer.getSystemPort();
				httpSysPort = tmpServer.getSystemPort();
			}


			if (hostName != null && hostName.length() > 0)
			{
				if (vlinkController != null)
				{
					if (tmpServer.getSSL().equals("1"))
					{
						int https_extPort = vlinkController.getHttpsExternalServicePort();
						// A controller port replaces its default only if it is above zero. For
						// example, an external HTTPS port of 0 keeps the Server's own value.
						if (https_extPort > 0) {
							extHttpSysPort = Integer.valueOf(https_extPort).toString();
							cmdResultController.setVlinkController(vlinkController);
						}
						int https_intport = vlinkController.getHttpsInternalServicePort();
						if (https_intport > 0) {
							httpSysPort = Integer.valueOf(https_intport).toString();
							cmdResultController.setVlinkController(vlinkController);
						}
					} else {
						int http_extPort = vlinkController.getHttpExternalServicePort();
						if (http_extPort > 0) {
							extHttpSysPort = Integer.valueOf(http_extPort).toString();
							cmdResultController.setVlinkController(vlinkController);
						}
						int http_intport = vlinkController.getHttpInternalServicePort();
						if (http_intport > 0) {
							httpSysPort = Integer.valueOf(http_intport).toString();
							cmdResultController.setVlinkController(vlinkController);
						}

					}
					// Write-back tests for values above -1, so a port of 0 is still stored on the
					// Server. All four ports are written regardless of the SSL setting.
					if (vlinkController.getHttpsInternalServicePort() > -1) {
						tmpServer.setInternalHttpsPort(vlinkController.getHttpsInternalServicePort());
					}
					if (vlinkController.getHttpInternalServicePort() > -1) {
						tmpServer.setInternalHttpPort(vlinkController.getHttpInternalServicePort());
					}
					if (vlinkController.getHttpsExternalServicePort() > -1) {
						tmpServer.setExternalHttpsPort(vlinkController.getHttpsExternalServicePort());
					}
					if (vlinkController.getHttpExternalServicePort() > -1) {
						tmpServer.setExternalHttpPort(vlinkController.getHttpExternalServicePort());
					}
				}
			}

			if (isInternal) {
				port = httpSysPort;
			} else {
				port = extHttpSysPort;
			}
		} else {
			if (listener != null) {
				listener.sendInformation("server info is null");
			}
		}
		return port;
	}
}
