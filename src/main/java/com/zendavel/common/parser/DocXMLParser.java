package com.zendavel.common.parser;

import java.io.ByteArrayInputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/** Reads an XML reply into a DOM tree and answers the text of a named tag. */
public class DocXMLParser {
	private final Document document;

	public DocXMLParser(byte[] data) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Entity references stay as nodes instead of being replaced by their text.
		factory.setExpandEntityReferences(false);
		document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(data));
	}

	/** Text of the first element named tagName, or null when the reply has none. */
	public String getTagValue(String tagName) {
		NodeList nodes = document.getElementsByTagName(tagName);
		// First in document order; the text includes that of all child elements, then is trimmed.
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
	}

	public String parser(String tagName) {
		return getTagValue(tagName);
	}
}
