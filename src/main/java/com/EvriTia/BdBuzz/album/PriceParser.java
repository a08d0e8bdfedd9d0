/*
 * Reads a price from an XML document through SAX. startElement empties the text buffer at every
 * opening tag and flags entry into Price; endElement clears the flag at the end of Price. When an
 * Amount ends inside a Price, its text is formatted as the price, so the last such Amount wins.
 */
package com.EvriTia.BdBuzz.album;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PriceParser extends DefaultHandler {

	
	private StringBuffer buffer;
	private String price = null;
	private boolean inPrice = false;
	/**
	 * The search service argument is not kept.
	 */
	public PriceParser(SearchService searchService)
	{
		
	}
	
	public String getPrice()
	{
		// Stays null until an Amount has ended inside a Price element.
		return price;
	}
	
	
	public void characters(char[] ac, int offset, int len) {
		String s = new String(ac, offset, len);
		
		if(buffer != null)
		{
			buffer.append(s);
		}
	}

	public void endDocument() {  }

	public void endElement(String namespaceURI, String localName, String rawName) {
	    if(localName.compareTo("Price") == 0)
		{
			inPrice = false;
		}
	    else if(localName.compareTo("Amount") == 0)
	    {
	    	if(inPrice)
	    	{
	    		// the amount is given in cents: a comma goes before the last two digits
	    		String raw = buffer.toString();
	    				
	    		// For example "1299" becomes "12,99": all but the last two characters, a comma,
	    		// then the last two.
	    		price = raw.substring(0, raw.length() - 2) + "," + raw.substring(raw.length() - 2, raw.length());
	    	}
	    }
	}

	public void processingInstruction(String target, String data)
			throws SAXException {
		super.processingInstruction(target, data);
	}

	public void startDocument() throws SAXException {
		super.startDocument();
	}

	public void startElement(String namespaceURI, String localName, String rawName, Attributes atts) {
		// Reset at every opening tag, so the buffer holds only text seen since the most recent
		// element start.
		buffer = new StringBuffer();
		if(localName.compareTo("Price") == 0)
		{
			inPrice = true;
		}
	}
	
}
