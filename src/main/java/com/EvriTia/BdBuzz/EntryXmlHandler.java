package com.EvriTia.BdBuzz;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects one HashMap per feed entry. entryMode 3 rewrites video feed URLs in id and title to
 * embed URLs.
 */
public class EntryXmlHandler extends DefaultHandler{

	private ArrayList entries = null;
	private HashMap currentEntry;
	private StringBuffer textBuffer;
	private boolean inEntry = false;
	private int entryMode;

	public EntryXmlHandler(int entryMode){
		super();
		this.entryMode = entryMode;
	}

	public ArrayList getEntries() {
		return entries;
	}

	@Override
	public void characters(char[] arg0, int arg1, int arg2) {
		String s=new String(arg0,arg1,arg2);
		if(textBuffer != null){
			textBuffer.append(s);
		}
	}


	@Override
	public void endDocument(){
		// A non-empty map left over after the last element is added here, unless it was already added.
		if(currentEntry.size() != 0
				&& (entries.isEmpty() || entries.get(entries.size() - 1) != currentEntry)){
			entries.add(currentEntry);
		}
	}
	

	@Override
	public void endElement(String namespaceURI, String localName, String qName) {
		//<id>http://gdata.youtube.com/feeds/api/videos/nUyN04o5hn4</id>
		//<summary>  <title>Salut tout le monde ! </title>
		//Si balise de fin d'entree detectee : on ajoute l'entree au resultat
		if(localName.equals("entry")){
			inEntry = false;
			entries.add(currentEntry);
		}

		if (entryMode == 2 && (localName.equals("title")
				|| localName.equals("summary")) && inEntry == true) {
			currentEntry.put(localName, textBuffer.toString());
		}else if (entryMode == 3 && (localName.equals("id")
				|| localName.equals("title")) && inEntry == true) {
			String s = textBuffer.toString();
			s = s.replace("http://gdata.youtube.com/feeds/api/videos/", "http://www.youtube.com/embed/");
			currentEntry.put(localName, s);
		}else {
			// Every element outside the mode 3 id/title case stores its text under its local name,
			// including elements outside any entry.
			currentEntry.put(localName, textBuffer.toString());
		}
	}

	@Override
	public void processingInstruction(String target, String data)
	throws SAXException {
		super.processingInstruction(target, data);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();

		entries = new ArrayList();
		currentEntry = new HashMap();
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName,
			Attributes atts) {
		// The buffer is reset at every start tag, so an element with children ends up holding only
		// the text gathered since its last child began.
		textBuffer = new StringBuffer();

		//On initialise une hashmap pour l'entree et on indique qu'on est dans une entree
		if(localName.equals("entry")){
			inEntry = true;
			currentEntry = new HashMap();
		}
	}

}
