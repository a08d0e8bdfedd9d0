/*
 * A SAX handler that maps each item's idreq text to its id text. startDocument creates the map, so
 * getIdMap returns null before a parse and a new map after each one.
 */
package com.EvriTia.BdBuzz;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class IdMapXmlHandler extends DefaultHandler {
	private HashMap idMap;
	private StringBuffer textBuffer;
	
	private String requestId = null;
	private String itemId = null;

	public HashMap getIdMap(){
		return idMap;
	}

	@Override
	public void characters(char[] buffer, int start, int length){
		String chars = new String(buffer, start, length);
		// Text before the first start tag is dropped, because textBuffer is still null.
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
		// An item missing either child is skipped, and a repeated idreq overwrites the earlier id.
		if(localName.equals("item")){
			if(itemId != null && requestId != null)
				idMap.put(requestId, itemId);
		}else if(localName.equals("idreq")){
			requestId = textBuffer.toString();
		}else if(localName.equals("id")){
			itemId = textBuffer.toString();
		}
	}

	@Override
	public void processingInstruction(String target, String data)
			throws SAXException{
		super.processingInstruction(target, data);
	}

	@Override
	public void startDocument() throws SAXException{
		idMap = new HashMap();
		super.startDocument();
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes attr){
		// Each start tag begins a new buffer, so a leaf element gets only its own text.
		textBuffer = new StringBuffer();
		if(localName.equals("item")){
			// Clearing both ids at each item keeps one item's values from carrying into the next.
			requestId = itemId = null;
		}
	}
}
