/*
 * A SAX handler that collects the text of each item element into a list of strings in document
 * order. startDocument creates the list, so getItems is null before a parse.
 */
package com.EvriTia.BdBuzz;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlItemListHandler extends DefaultHandler{
	private ArrayList items;
	private StringBuffer textBuffer;

	public ArrayList getItems(){
		return items;
	}

	@Override
	public void characters(char[] buffer, int start, int length){
		String chars = new String(buffer, start, length);
		if(textBuffer != null){
			textBuffer.append(chars);
		}
	}

	@Override
	public void endDocument(){
		// Nothing to do
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName){
		if(localName.equals("item")){
			// Example: <item>A</item><item>B</item> gives ["A", "B"].
			items.add(textBuffer.toString());
		}
	}

	@Override
	public void processingInstruction(String target, String data)
			throws SAXException{
		super.processingInstruction(target, data);
	}

	@Override
	public void startDocument() throws SAXException{
		items = new ArrayList();
		super.startDocument();
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes attr){
		// A plain item yields its own text, while an item with child elements yields only the text
		// from its last child start tag onward.
		textBuffer = new StringBuffer();
	}
}
