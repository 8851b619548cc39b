/*
 * Turns a render-device reply in XML into RenderDeviceInfo objects, together with the reply's
 * status and device count. When a device element opens, a new RenderDeviceInfo is created. Closing
 * tags for the id, name, type, mac, model, ip, maxVolume and deviceType elements fill it, and the
 * closing device tag adds it to deviceList.
 */
package com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters;

import com.zendavel.common.parser.BaseSaxXMLParser;
import com.zendavel.common.qtshttpapi.musicstation.RenderDeviceInfo;

import java.util.ArrayList;

public class XMLGettersSettersListRenders implements BaseSaxXMLParser {
	
	private String status = "";
	private String deviceCount = "";
	private ArrayList<RenderDeviceInfo> deviceList = new ArrayList<RenderDeviceInfo>();
	/**
	 * The device being filled. It stays null until the first device element opens, so the
	 * per-device elements must come inside a device element, since their setters are called on it
	 * with no null check.
	 */
	private RenderDeviceInfo deviceInfo = null;

	@Override
	public void parserStartElement(String uri, String localName, String qName, String elementValue) {
		if(localName.equalsIgnoreCase("device")) {
			deviceInfo = new RenderDeviceInfo();
		}

	}

	@Override
	public void parserEndElement(String uri, String localName, String qName, String elementValue) {
		// Names match without regard to case. status and deviceCount apply to the whole reply and
		// are kept as plain text. Every other recognized name fills the current device.
		if(localName.equalsIgnoreCase("status")) {
			status = elementValue;
		} else if(localName.equalsIgnoreCase("deviceCount")){
			deviceCount = elementValue;
		} else if(localName.equalsIgnoreCase("device")) {
			// This object stays current until the next device start replaces it. Any per-device
			// element that closes after this tag, but before the next device opens, still changes
			// the entry already in the list.
			deviceList.add(deviceInfo);
		} else if(localName.equalsIgnoreCase("deviceId")) {
			deviceInfo.setDeviceID(elementValue);
		} else if(localName.equalsIgnoreCase("deviceName")) {
			deviceInfo.setDeviceName(elementValue);
		} else if(localName.equalsIgnoreCase("type")) {
			deviceInfo.setType(elementValue);
		} else if(localName.equalsIgnoreCase("mac")) {
			deviceInfo.setMac(elementValue);
		} else if(localName.equalsIgnoreCase("model")) {
			deviceInfo.setModel(elementValue);
		} else if(localName.equalsIgnoreCase("ip")) {
			deviceInfo.setIp(elementValue);
		} else if(localName.equalsIgnoreCase("maxVolume")) {
			deviceInfo.setMaxVolume(elementValue);
		} else if(localName.equalsIgnoreCase("deviceType")) {
			deviceInfo.setDeviceType(elementValue);
		}
	}

	public String getStatus() {
		return status;
	}

	public String getDeviceCount() {
		return deviceCount;
	}

	public ArrayList<RenderDeviceInfo> getDeviceList() {
		return deviceList;
	}
}
