/*
 * Builds the system info from element events. The start of a "service" element opens a new
 * StationServiceInfo. While one is open, every end event goes to it until the matching "service"
 * end adds it to the list; otherwise end events fill the model and firmware fields. Tag names are
 * compared in lower case, so the reply's casing does not matter.
 */
package com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters;

import com.zendavel.common.parser.BaseSaxXMLParser;
import com.zendavel.common.qtshttpapi.musicstation.StationServiceInfo;
import java.util.ArrayList;

/**
 * Reply of sysinfoReq.cgi: model and firmware (version, build, buildTime) details, and one
 * StationServiceInfo per "service" element (id, url, installed, enabled, port, sslPort...).
 */
public class XMLGettersSettersSysInfoReq implements BaseSaxXMLParser {
	private String modelName = "", internalModelName = "", platform = "", customModelName = "", displayModelName = "";
	private String firmwareVersion = "", firmwareBuild = "", firmwareBuildTime = "", specVersion = "", hostName = "";
	private String demoSiteSupport = "", proxy = "";
	private ArrayList<StationServiceInfo> serviceList = new ArrayList<StationServiceInfo>();
	/**
	 * The service being filled, or null outside a service element; it decides which of the two
	 * tables parserEndElement uses.
	 */
	private StationServiceInfo service = null;

	@Override
	public void parserStartElement(String uri, String localName, String qName, String elementValue) {
		if (localName.equalsIgnoreCase("service")) service = new StationServiceInfo();
	}

	@Override
	public void parserEndElement(String uri, String localName, String qName, String v) {
		String tag = localName.toLowerCase();
		// While a service is open, a tag missing from the service table, such as "version", is
		// dropped, and the return keeps it from reaching the system fields.
		if (service != null) {
			switch (tag) {
				// Closing the service element sets service back to null, so a "version" after the
				// service's end goes to firmwareVersion again.
				case "service": serviceList.add(service); service = null; break;
				case "id": service.setId(v); break;
				case "url": service.setUrl(v); break;
				case "removed": service.setRemoved(v); break;
				case "enabled": service.setEnabled(v); break;
				case "port": service.setPort(v); break;
				case "portenabled": service.setPortEnabled(v); break;
				case "sslport": service.setSslPort(v); break;
				case "sslenabled": service.setSslEnabled(v); break;
				case "supported": service.setSupported(v); break;
				case "installed": service.setInstalled(v); break;
				case "upgraded": service.setUpgraded(v); break;
				case "allowed": service.setAllowed(v); break;
				case "iconshowup": service.setIconShowUp(v); break;
			}
			return;
		}
		switch (tag) {
			case "modelname": modelName = v; break;
			case "internalmodelname": internalModelName = v; break;
			case "platform": platform = v; break;
			case "custommodelname": customModelName = v; break;
			case "displaymodelname": displayModelName = v; break;
			// Outside a service, version, build and buildtime describe the firmware; for example,
			// <version>4.3.6</version> sets firmwareVersion to "4.3.6".
			case "version": firmwareVersion = v; break;
			case "build": firmwareBuild = v; break;
			case "buildtime": firmwareBuildTime = v; break;
			case "specversion": specVersion = v; break;
			case "hostname": hostName = v; break;
			case "demositesupport": demoSiteSupport = v; break;
			case "proxy": proxy = v; break;
		}
	}

	public String getModelName() { return modelName; }
	public String getInternalModelName() { return internalModelName; }
	public String getPlatform() { return platform; }
	public String getCustomModelName() { return customModelName; }
	public String getDisplayModelName() { return displayModelName; }
	public String getFirmwareVersion() { return firmwareVersion; }
	public String getFirmwareBuild() { return firmwareBuild; }
	public String getFirmwareBuildTime() { return firmwareBuildTime; }
	public String getSpecVersion() { return specVersion; }
	public String getHostName() { return hostName; }
	public String getDemoSiteSupport() { return demoSiteSupport; }
	public String getProxy() { return proxy; }
	public ArrayList<StationServiceInfo> getServiceList() { return serviceList; }
}
