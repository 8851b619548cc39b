/*
 * Holds one renderer entry's fields as strings. Each field starts as "", so an element the reply
 * lacks stays "" rather than null.
 */
package com.zendavel.common.qtshttpapi.musicstation;

/** One renderer of the NAS's dmc.php?a=listRenderers reply. */
public class RenderDeviceInfo {
	private String deviceID = "";
	private String deviceName = "";
	private String type = "";
	private String mac = "";
	private String model = "";
	private String ip = "";
	/**
	 * Kept as the reply's text; it is not parsed to a number here.
	 */
	private String maxVolume = "";
	private String deviceType = "";

	public void setDeviceID(String deviceID) { this.deviceID = deviceID; }
	public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
	public void setType(String type) { this.type = type; }
	public void setMac(String mac) { this.mac = mac; }
	public void setModel(String model) { this.model = model; }
	public void setIp(String ip) { this.ip = ip; }
	public void setMaxVolume(String maxVolume) { this.maxVolume = maxVolume; }
	public void setDeviceType(String deviceType) { this.deviceType = deviceType; }
}
