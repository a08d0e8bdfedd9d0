/*
 * Replaces the three android.util.Xml parse entry points under Robolectric. Each wraps its input
 * in an InputSource and passes it to one private method, which runs the JVM's SAX parser with
 * namespaces on and sends the events to the caller's ContentHandler.
 */
package com.EvriTia.BdBuzz.host;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * android.util.Xml's SAX parsing runs the device's native Expat parser, which the JVM lacks; this
 * shadow hands the same handlers to the JVM's namespace-aware SAX parser, as Expat reports them.
 */
@Implements(Xml.class)
public class SaxXmlShadow {

	@Implementation
	protected static void parse(String xml, ContentHandler handler) throws SAXException {
		try {
			// The InputSource overload declares IOException, but this signature allows only
			// SAXException, so an IOException is rethrown unchecked.
			parse(new InputSource(new StringReader(xml)), handler);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Implementation
	protected static void parse(Reader in, ContentHandler handler) throws IOException, SAXException {
		parse(new InputSource(in), handler);
	}

	@Implementation
	protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler handler) throws IOException, SAXException {
		InputSource source = new InputSource(in);
		// Xml.Encoding constant names use underscores where charset names use dashes: UTF_8
		// becomes UTF-8, and ISO_8859_1 becomes ISO-8859-1.
		source.setEncoding(encoding.name().replace('_', '-'));
		parse(source, handler);
	}

	private static void parse(InputSource source, ContentHandler handler) throws IOException, SAXException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Without namespace awareness, SAX may leave the URI and local-name arguments that the
			// handlers receive empty.
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(handler);
			reader.parse(source);
		} catch (ParserConfigurationException e) {
			// A parser that cannot be configured surfaces as a SAXException, which every caller
			// already declares.
			throw new SAXException(e);
		}
	}
}
