/*
 * Carries system description values as strings, plus a list of StationServiceInfo entries. All
 * strings start as "" and the list starts empty. A fresh instance therefore returns no null from
 * any getter until a setter is handed null.
 */
package com.zendavel.common.qtshttpapi.musicstation;

import java.util.ArrayList;

public class SystemInfoReq {
	private String modelName = "";
	private String internalModelName = "";
	private String platform = "";
	private String customModelName = "";
	private String displayModelName = "";
	private String firmwareVersion = "";
	private String firmwareBuild = "";
	private String firmwareBuildTime = "";
	private String specVersion = "";
	private String hostName = "";
	private String demoSiteSupport = "";
	private String proxy = "";
	/**
	 * The list is created along with the object, so getServiceList on a new instance returns an
	 * empty list that callers can add to directly.
	 */
	private ArrayList<StationServiceInfo> serviceList = new ArrayList<StationServiceInfo>();
	public String getModelName() {
		return modelName;
	}
	public void setModelName(String modelName) {
		this.modelName = modelName;
	}
	public String getInternalModelName() {
		return internalModelName;
	}
	public void setInternalModelName(String internalModelName) {
		this.internalModelName = internalModelName;
	}
	public String getPlatform() {
		return platform;
	}
	public void setPlatform(String platform) {
		this.platform = platform;
	}
	public String getCustomModelName() {
		return customModelName;
	}
	public void setCustomModelName(String customModelName) {
		this.customModelName = customModelName;
	}
	public String getDisplayModelName() {
		return displayModelName;
	}
	public void setDisplayModelName(String displayModelName) {
		this.displayModelName = displayModelName;
	}
	public String getFirmwareVersion() {
		return firmwareVersion;
	}
	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}
	public String getFirmwareBuild() {
		return firmwareBuild;
	}
	public void setFirmwareBuild(String firmwareBuild) {
		this.firmwareBuild = firmwareBuild;
	}
	public String getFirmwareBuildTime() {
		return firmwareBuildTime;
	}
	public void setFirmwareBuildTime(String firmwareBuildTime) {
		this.firmwareBuildTime = firmwareBuildTime;
	}
	public String getSpecVersion() {
		return specVersion;
	}
	public void setSpecVersion(String specVersion) {
		this.specVersion = specVersion;
	}
	public String getHostName() {
		return hostName;
	}
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
	public String getDemoSiteSupport() {
		return demoSiteSupport;
	}
	public void setDemoSiteSupport(String demoSiteSupport) {
		this.demoSiteSupport = demoSiteSupport;
	}
	/**
	 * The proxy value is kept as whatever text was stored; its format is not checked here.
	 */
	public String getProxy() {
		return proxy;
	}
	public void setProxy(String proxy) {
		this.proxy = proxy;
	}	
	/**
	 * Returns the stored list itself, not a copy. Adding or removing entries through the result
	 * changes this object's list.
	 */
	public ArrayList<StationServiceInfo> getServiceList() {
		return serviceList;
	}
	/**
	 * Replaces the list reference. Later changes to the passed list show through getServiceList,
	 * and passing null makes getServiceList return null.
	 */
	public void setServiceList(ArrayList<StationServiceInfo> serviceList) {
		this.serviceList = serviceList;
	}
}
