/*
 * Collects the reply's fields as SaxXMLParser reports each element's end, matching local names
 * case-insensitively. Only end events are used, since the element text arrives there.
 */
package com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters;

import com.zendavel.common.parser.BaseSaxXMLParser;
import java.util.ArrayList;

/**
 * Reply of mediatool_api.php?act=get_ip_list: status, each LAN address (lanIP, repeated),
 * the myQNAPcloud name (MyCloudNas), DDNS name and external IP (extIP).
 */
public class XMLGettersSettersMediaTool implements BaseSaxXMLParser {
	private String status = "";
	/**
	 * Repeated lanIP elements are appended in document order; empty ones are skipped, and
	 * duplicates are kept.
	 */
	private ArrayList<String> lanIPs = new ArrayList<String>();
	private String myCloudNas = "";
	private String ddns = "";
	private String extIP = "";

	@Override
	public void parserStartElement(String uri, String localName, String qName, String elementValue) {
	}

	@Override
	public void parserEndElement(String uri, String localName, String qName, String elementValue) {
		// The single-value fields keep the last value seen when an element repeats, and an empty
		// element overwrites an earlier value with "".
		if (localName.equalsIgnoreCase("status")) status = elementValue;
		else if (localName.equalsIgnoreCase("lanIP") && !elementValue.isEmpty()) lanIPs.add(elementValue);
		else if (localName.equalsIgnoreCase("MyCloudNas")) myCloudNas = elementValue;
		else if (localName.equalsIgnoreCase("DDNS")) ddns = elementValue;
		else if (localName.equalsIgnoreCase("extIP")) extIP = elementValue;
	}

	public String getStatus() { return status; }
	public ArrayList<String> getLanIPs() { return lanIPs; }
	public String getMyCloudNas() { return myCloudNas; }
	public String getDDNS() { return ddns; }
	public String getExtIP() { return extIP; }
}
