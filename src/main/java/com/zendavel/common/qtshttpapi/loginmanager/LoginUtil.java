/*
 * Turns a host or IP address and a Server's user-entered ports into a connection candidate.
 */
package com.zendavel.common.qtshttpapi.loginmanager;

public class LoginUtil {
	/**
	 * Every item gets ping time -1 and the user-input-port flag set. When hostFullName equals
	 * ipAddress, the server's host port mode decides: any mode other than 0 and 2 (for example 1)
	 * picks the external port, and 0 or 2 picks the internal one. Otherwise isInternalPort
	 * decides. hostFullName must not be null.
	 */
	public static IPInfoItem getConnetItem(Server server,String hostFullName, String ipAddress,boolean oneTry,int connectType,boolean isInternalPort){
		IPInfoItem ipItem;
		if (hostFullName.equals(ipAddress)){

			if(server.getHostUseInputPortMode() != 0 && server.getHostUseInputPortMode() != 2){
					ipItem = new IPInfoItem(hostFullName, server.getUserInputExternalPort(), -1, connectType, IPInfoItem.ExternalPort, oneTry, true);
			}else{
					ipItem = new IPInfoItem(hostFullName, server.getUserInputInternalPort(), -1, connectType, IPInfoItem.InternalPort, oneTry, true);
			}
		} else {
			if(isInternalPort)
				ipItem = new IPInfoItem(ipAddress, server.getUserInputInternalPort(), -1, connectType, IPInfoItem.InternalPort, oneTry, true);
			else
				ipItem = new IPInfoItem(ipAddress, server.getUserInputExternalPort(), -1, connectType, IPInfoItem.ExternalPort, oneTry, true);
		}
		return ipItem;
	}
}
