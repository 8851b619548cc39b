package com.zendavel.common.parser;

/**
 * Receives the elements of an XML reply as SaxXMLParser reads it; the element's text is handed over
 * at its end ("" at its start).
 */
public interface BaseSaxXMLParser {
	void parserStartElement(String uri, String localName, String qName, String elementValue);

	/**
	 * From SaxXMLParser the text is trimmed, and a parent's covers only what follows its last
	 * child.
	 */
	void parserEndElement(String uri, String localName, String qName, String elementValue);
}
