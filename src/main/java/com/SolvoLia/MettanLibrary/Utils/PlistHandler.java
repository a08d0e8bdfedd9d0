/*
 * A SAX handler that collects the key and string pairs of a property-list XML document into a
 * HashMap, read through getDict. startElement starts a fresh text buffer, characters fills it, and
 * endElement stores it as the pending key or pairs it with that key as a string value.
 */
package com.SolvoLia.MettanLibrary.Utils;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PlistHandler extends DefaultHandler 
{
	private HashMap dict;
	private String key;
	private StringBuffer text;

	public HashMap getDict() 
	{
		return dict;
	}

	public void characters(char[] ch, int start, int length) 
	{
		String tmp = new String(ch, start, length);
		if (null != text) text.append(tmp);
	}

	public void endDocument() 
	{

	}

	public void endElement(java.lang.String uri, java.lang.String localName, java.lang.String qName) 
	{
		if (localName.equals("key")) 
			key = text.toString();
		else if (localName.equals("string"))
		{
			String value = text.toString();
			boolean blank = null == key
					|| 0 >= key.trim().length();

			if (!blank) 
			{
				dict.put(key, value);
				// Clearing the key drops any further string until the next key:
				// <key>title</key><string>Home</string><string>x</string> stores only title=Home.
				key = null;
			}
		}
	}

	public void processingInstruction(String target, String data) throws SAXException 
	{
		super.processingInstruction(target, data);
	}

	public void startDocument() throws SAXException 
	{
		this.dict = new HashMap();
		super.startDocument();
	}

	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) 
	{
		text = new StringBuffer();
	}
}
