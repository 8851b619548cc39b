// Stands in for the cloud-link (relay/sign-in service) controller: there is no cloud service here,
// so no host name resolves to a cloud device, no ports are known and every fetch fails.
package com.zendavel.common.connectivity;

import android.content.Context;
import java.util.HashMap;

public class VlinkController {
	public VlinkController(Context context) {
	}

	public boolean fetchVlinkInfo(String cloudLinkHostName) { return false; }
	public boolean fetchDeviceId(String cloudLinkHostName) { return false; }
	public boolean fetchServicePorts(String deviceId) { return false; }
	public String getVlinkId() { return ""; }
	public String getDeviceId() { return ""; }
	public int getHttpExternalServicePort() { return -1; }
	public int getHttpInternalServicePort() { return -1; }
	public int getHttpsExternalServicePort() { return -1; }
	public int getHttpsInternalServicePort() { return -1; }
	public HashMap<String, String> getLanIPs() { return new HashMap<String, String>(); }
	public void cancelRequest() { }
}
