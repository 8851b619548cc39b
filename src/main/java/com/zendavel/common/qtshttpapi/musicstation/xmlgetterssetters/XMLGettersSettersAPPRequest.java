/*
 * Picks the authPassed value out of parsed XML. parserEndElement stores the text of any element
 * whose local name equals authPassed, ignoring case; start elements are ignored.
 */
package com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters;

import com.zendavel.common.parser.BaseSaxXMLParser;

public class XMLGettersSettersAPPRequest implements BaseSaxXMLParser{
	private String authPassed = "";

	public String getAuthPassed() {
		return authPassed;
	}

	public void setAuthPassed(String authPassed) {
		this.authPassed = authPassed;
	}

	@Override
	public void parserEndElement(String uri, String localName, String qName,
			String elementValue) {
		// If authPassed appears more than once, the later element overwrites the earlier value.
		if (localName.equalsIgnoreCase("authPassed")) {
			setAuthPassed(elementValue);
		}
	}

	@Override
	public void parserStartElement(String uri, String localName, String qName,
			String elementValue) {
		
	}
}
