package com.valvotra.tgtext.util;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

// Stand-in for the maker's PDF library (not to be had): XML helpers over the JDK's DOM parser.
public class XmlUtil {
	/** The document, or null when the text can't be parsed. */
	public static Document parseStringToXML(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			return null;
		}
	}

	/** The first child element of that name, null when none. */
	public static Element getElement(Element parent, String name) {
		for (Node node = null == parent ? null : parent.getFirstChild(); null != node; node = node.getNextSibling()) {
			if (node instanceof Element && name.equals(node.getNodeName())) {
				return (Element) node;
			}
		}
		return null;
	}

	/** That child's text, null when there is no such child or no parent. */
	public static String getElementText(Element parent, String name) {
		Element element = getElement(parent, name);
		return null == element ? null : element.getTextContent();
	}
}
