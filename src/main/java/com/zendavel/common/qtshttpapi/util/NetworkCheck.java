package com.zendavel.common.qtshttpapi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/** The device's network state: kept by networkIsAvailable, read by the login code. */
public class NetworkCheck {
	public static final int TYPE_NONE = 0;
	public static final int TYPE_MOBILE = 1;
	/** Wi-Fi or wired: the NAS may be reached on the local network. */
	public static final int TYPE_LAN = 2;

	/**
	 * Shared and last-written: TYPE_NONE until networkIsAvailable has run.
	 */
	private static int connectiveType = TYPE_NONE;

	public static boolean isNetworkAvailable(Context context) {
		if (context == null) return false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Checks the network and remembers its type for getConnectiveType. */
	public static boolean networkIsAvailable(Context context) {
		boolean available = isNetworkAvailable(context);
		// Reset first so a lost network reads as TYPE_NONE.
		connectiveType = TYPE_NONE;
		if (available) {
			NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			// Anything that is not mobile, such as Wi-Fi or Ethernet, counts as LAN.
			connectiveType = info.getType() == ConnectivityManager.TYPE_MOBILE ? TYPE_MOBILE : TYPE_LAN;
		}
		return available;
	}

	public static int getConnectiveType() {
		return connectiveType;
	}

	/** First non-loopback address of the device (IPv4 or IPv6), "" when there is none. */
	public static String getIPAddress(boolean useIPv4) {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(nif.getInetAddresses())) {
					// The system's interface order decides; the first match wins.
					if (addr.isLoopbackAddress()) continue;
					boolean v4 = addr instanceof Inet4Address;
					if (useIPv4 && v4) return addr.getHostAddress();
					if (!useIPv4 && !v4) {
						String host = addr.getHostAddress();
						// A link-local IPv6 address carries a zone such as "%wlan0", which is
						// dropped here.
						int zone = host.indexOf('%');
						return zone < 0 ? host : host.substring(0, zone);
					}
				}
			}
		} catch (Exception e) {
			// no interface to read
		}
		return "";
	}

	/** Whether ip is in the same /24 network as the device's own IPv4 address. */
	public static boolean sameDomain(String ip) {
		String own = getIPAddress(true);
		if (ip == null || own.isEmpty() || ip.lastIndexOf('.') < 0) return false;
		return own.substring(0, own.lastIndexOf('.')).equals(ip.substring(0, ip.lastIndexOf('.')));
	}
}
