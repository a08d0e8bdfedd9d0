package com.SolvoLia.MettanLibrary.Utils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML parser to obtain particular element tag with list of item
 * Given a xml file like this :
 *
 *	 <history>
 *          <entry>first</entry>
 *	 </history>
 *	 <history>
 *	     <entry>second</entry>
 *	 </history>
 *
 * With "entry" as item tag, we only obtain the text of each entry
 * as a list of strings
 *
 */

public class XmlItemParser extends DefaultHandler{

	/**
	 * Recreated by startDocument, so it is null before the first parse and holds only the latest
	 * document's items.
	 */
	private ArrayList items;
	private StringBuffer currentText;
	private String itemTag = "item";
	
	public XmlItemParser(String itemTag) {
		this.itemTag = itemTag;
	}
	
	public ArrayList getItems() {
		return items;
	}

	/**
	 * Text for one element can arrive in several chunks, so it is appended rather than replaced.
	 */
	public void characters(char ch[], int start, int length) {
		String textValue=new String(ch, start, length);
		if (currentText!=null)
			currentText.append(textValue);
	  	
	}

	public void endElement(String namespaceURI, String localName, String rawName) 
	{
	   // Matched on localName, which SAX fills only when namespace processing is on. currentText
	   // restarts at every start tag, so an item with child elements keeps only the text after its
	   // last child's opening tag.
	   if(localName.equals(itemTag)) {
		   items.add(currentText.toString());
	   }
	}
	   
	public void processingInstruction(String target, String data) throws SAXException {
		super.processingInstruction(target, data);
	}

	public void startDocument() throws SAXException {
		items = new ArrayList();
		super.startDocument();
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
		currentText = new StringBuffer();
	}

	public void endDocument() {}
}
