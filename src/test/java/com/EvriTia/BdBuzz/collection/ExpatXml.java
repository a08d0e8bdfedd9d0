package com.EvriTia.BdBuzz.collection;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * The device's android.util.Xml.parse runs the native Expat parser, which Robolectric does not
 * carry. This shadow gives the same SAX events (namespace-aware, so handlers get local names) with
 * the JDK's parser.
 */
@Implements(Xml.class)
public class ExpatXml {

	@Implementation
	protected static void parse(String xml, ContentHandler handler) throws SAXException {
		parse(new InputSource(new StringReader(xml)), handler);
	}

	@Implementation
	protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler handler) throws IOException, SAXException {
		InputSource source = new InputSource(in);
		source.setEncoding(encoding.name().replace('_', '-'));
		parse(source, handler);
	}

	private static void parse(InputSource source, ContentHandler handler) throws SAXException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(handler);
			reader.parse(source);
		} catch (IOException | javax.xml.parsers.ParserConfigurationException e) {
			throw new SAXException(e);
		}
	}
}
