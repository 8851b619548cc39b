/*
 * Holds the address set reported for a device: a status string, LAN IPs, a cloud NAS name, a DDNS
 * name and an external IP, all empty by default. setLanIPs and setDomainIPList append LAN IPs to
 * the existing list rather than replacing it, so repeated calls build up entries. getDomainIPList
 * flattens the data into a fixed four-slot array.
 */
package com.zendavel.common.qtshttpapi.loginmanager;

import com.zendavel.common.debug.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class DomainIPList {
	private String status = "";
	private ArrayList<String> lanIPs = new ArrayList<String>();
	private String myCloudNas = "";
	private String ddns = "";
	private String extIP = "";

	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }

	/**
	 * Maps each LAN IP to itself, so duplicates collapse: ["a","b","a"] gives two keys.
	 */
	public HashMap<String,String> getLanIPsHashMap(){
		HashMap<String,String> localIPHashMap = new HashMap<String,String>();
		for (int index = 0 ; index < lanIPs.size() ; index ++) {
			localIPHashMap.put(lanIPs.get(index), lanIPs.get(index));
		} //end of for

		return localIPHashMap;
	}

	public ArrayList<String> getLanIPs() { return lanIPs; }
	public void setLanIPs(ArrayList<String> lanIPs) { this.lanIPs.addAll(lanIPs); }
	public String getMyCloudNas() { return myCloudNas; }
	public void setMyCloudNas(String myCloudNas) { this.myCloudNas = myCloudNas; }
	public String getDDNS() { return ddns; }
	public void setDDNS(String ddns) { this.ddns = ddns; }
	public String getExtIP() { return extIP; }
	public void setExtIP(String extIP) { this.extIP = extIP; }

	/**
	 * Returns "" when no LAN IP is held.
	 */
	public String getFirstLanIP() {
		String firstLanIP = "";
		if ((lanIPs != null) && (lanIPs.size() > 0)) {
			firstLanIP = lanIPs.get(0);
		} //end of if
		return firstLanIP;
	}

	public void setDomainIPList(DomainIPList domainIPList) {
		status = domainIPList.getStatus();
		lanIPs.addAll(domainIPList.getLanIPs());
		myCloudNas = domainIPList.getMyCloudNas();
		ddns = domainIPList.getDDNS();
		extIP = domainIPList.getExtIP();
	}

	public String[] getDomainIPList(){
		String domainIPList[];
		domainIPList=new String[4];
		try
		{
			String lanIPsString = "";
			for (int index = 0 ; index < lanIPs.size() ; index ++) {
				lanIPsString = lanIPsString + lanIPs.get(index);
				if (index < (lanIPs.size() - 1)) {
					lanIPsString = lanIPsString  + ",";
				} //end of if
			} //end of for
			domainIPList[0]=lanIPsString;
			domainIPList[1]=myCloudNas;
			domainIPList[2]=ddns;
			domainIPList[3]=extIP;
		}
		catch(Exception e)
		{
			DebugLog.log(e);
		}
		return domainIPList;
	}
}
