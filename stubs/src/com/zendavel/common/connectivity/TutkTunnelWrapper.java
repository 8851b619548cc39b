// Stands in for the cloud-link tunnel: there is no cloud relay here, so no tunnel is made
// (add answers -1, no mapped local port) and reconnect does nothing.
package com.zendavel.common.connectivity;

public class TutkTunnelWrapper {
	private static final TutkTunnelWrapper INSTANCE = new TutkTunnelWrapper();

	public static TutkTunnelWrapper acquireSingletonObject() { return INSTANCE; }
	public static void releaseSingletonObject() { }

	public int add(String vlinkId, int remotePort) { return -1; }
	public void reconnect(String vlinkId) { }
}
