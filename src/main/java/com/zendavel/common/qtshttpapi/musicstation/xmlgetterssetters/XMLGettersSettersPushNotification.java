/*
 * Takes status and the pair ID from the element ends that SaxXMLParser reports, accepting either
 * spelling of the pair ID. Only getPairID and toString expose the values.
 */
package com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters;

import com.zendavel.common.parser.BaseSaxXMLParser;

/** Reply of the push-notification pairing CGI: its status and pair ID (pairID or pair_id). */
public class XMLGettersSettersPushNotification implements BaseSaxXMLParser {
	private String status = "";
	private String pairID = "";

	@Override
	public void parserStartElement(String uri, String localName, String qName, String elementValue) {
	}

	@Override
	public void parserEndElement(String uri, String localName, String qName, String elementValue) {
		if (localName.equalsIgnoreCase("status")) status = elementValue;
		else if (localName.equalsIgnoreCase("pairID") || localName.equalsIgnoreCase("pair_id")) pairID = elementValue;
	}

	public String getPairID() { return pairID; }

	@Override
	public String toString() {
		return "status=" + status + ", pairID=" + pairID;
	}
}
