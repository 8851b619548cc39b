/*
 * Parses the whole reply in the constructor with a namespace-aware SAX reader, gathering each
 * element's text and passing it trimmed to the BaseSaxXMLParser at the element's end. Callers read
 * the results from that handler afterwards, for example via getParseData. Any parse failure
 * becomes an IllegalArgumentException.
 */
package com.zendavel.common.parser;

import java.io.ByteArrayInputStream;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/** Parses an XML reply at once and feeds each element to the given BaseSaxXMLParser. */
public class SaxXMLParser extends DefaultHandler {
	private final BaseSaxXMLParser parseData;
	private final StringBuilder text = new StringBuilder();

	public SaxXMLParser(byte[] data, BaseSaxXMLParser parseData) {
		this.parseData = parseData;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setContentHandler(this);
			reader.parse(new InputSource(new ByteArrayInputStream(data)));
		} catch (Exception e) {
			throw new IllegalArgumentException("XML reply cannot be parsed", e);
		}
	}

	public BaseSaxXMLParser getParseData() {
		return parseData;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// The buffer is cleared at each start so a parent's leading text is not handed over with
		// the child's value. For a nested parent, the end event therefore sees only the text after
		// its last child.
		text.setLength(0);
		parseData.parserStartElement(uri, localName, qName, "");
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		parseData.parserEndElement(uri, localName, qName, text.toString().trim());
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}
}
