/*
 * Keeps the text of the authPassed element as SaxXMLParser reports element ends. The value stays
 * "" if the reply has none, and a later authPassed element replaces an earlier one.
 */
package com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters;

import com.zendavel.common.parser.BaseSaxXMLParser;

/** Reply of networkRequest.cgi: keeps the authPassed element's text. */
public class XMLGettersSettersNetworkRequest implements BaseSaxXMLParser {
	private String authPassed = "";

	@Override
	public void parserStartElement(String uri, String localName, String qName, String elementValue) {
	}

	@Override
	public void parserEndElement(String uri, String localName, String qName, String elementValue) {
		if (localName.equalsIgnoreCase("authPassed")) authPassed = elementValue;
	}

	public String getAuthPassed() { return authPassed; }
}
