/*
 * A SAX handler that turns each item element into a map from child tag name to child text. It
 * collects the maps in document order, and startDocument creates the list.
 */
package com.EvriTia.BdBuzz;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MapListXmlHandler extends DefaultHandler {
	private ArrayList items;
	private StringBuffer textBuffer;
	private HashMap currentItem = null;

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
			// An item with no children adds an empty map.
			items.add(currentItem);
			currentItem = null;
		}else{
			// Elements outside an item are ignored, and a repeated child tag keeps only its last
			// text.
			if(currentItem != null)
				currentItem.put(localName, textBuffer.toString());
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
		// A fresh buffer at every start tag keeps each child's text free of earlier siblings'
		// text.
		textBuffer = new StringBuffer();
		if(localName.equals("item")){
			currentItem = new HashMap();
		}
	}
}
