/*
 * Turns an XML feed into a list of HashMaps, one per album, preview, new, chronique or mtserie
 * element, each keyed by child tag name with its text as value. startDocument must run first,
 * since it creates the list and maps that the other callbacks fill. startElement opens a fresh
 * text buffer, characters fills it, and endElement files the text. Author children go into a
 * nested map per author, and planche images go into one nested map. Items are pushed when the next
 * item opens and at endDocument.
 */
package com.EvriTia.BdBuzz;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AlbumXmlHandler extends DefaultHandler{

	
	/**
	 * Stays null until startDocument runs, so getItems returns null if called before parsing
	 * begins.
	 */
	private ArrayList items = null;
	private HashMap currentItem;
	private HashMap authorMap;
	private HashMap planchesMap;
	private StringBuffer textBuffer;
	private boolean inPlanches = false;
	private boolean inAuteur = false;
	private int planchIndex = 0;
	private int auteurIndex = 0;
	/**
	 * Cleared once any item is pushed; if still set at endDocument, the result is a single map
	 * holding only an "erreur" entry.
	 */
	private boolean noAlbums = true;
	
	
	
	public ArrayList getItems() {
		return items;
	}

	@Override
	public void characters(char[] arg0, int arg1, int arg2) {
		// SAX may split one text node over several calls, so pieces are appended; text seen before
		// the first start tag is dropped because the buffer is still null.
		String s=new String(arg0,arg1,arg2);
		if(textBuffer != null){
			textBuffer.append(s);
		}
	}
	
	
	@Override
	public void endDocument(){
		if(currentItem.size() != 0){
			items.add(currentItem);
			noAlbums = false;
		}
		if(noAlbums == true){
			currentItem.put("erreur", "0 albums");
			items.add(currentItem);
		}
	}
	

	@Override
	public void endElement(String namespaceURI, String localName, String qName) {
		//Si balise de fin de nouveau/chronique detectee : on ajoute le nouveau au resultat
		//auteur et "planches" est une liste donc enfant -> <auteur><planches>
		if(localName.equals("auteur")){
			inAuteur = false;
			// auteurIndex was raised at the start tag, so an item's first author is stored as
			// SAuteur1, the second as SAuteur2.
			currentItem.put("SAuteur"+auteurIndex,authorMap);
			authorMap = new HashMap();
		}else if(localName.equals("planches")){
			//le fichier xml utilise le tag image dans planche, mais un meilleur nom aurait été "planche"
			inPlanches = false;
			currentItem.put("planches",planchesMap);
			planchesMap = new HashMap();
		}else if(localName.equals("mtuinfo")){
			//<mtuinfo>{"u":"yourlogin","i":36,"f":0}</mtuinfo>
			String s = textBuffer.toString();
			try {
				JSONObject json = new JSONObject(s);
				String login = json.getString("u");
				String id = json.getString("i");
				// The id is replaced and settings saved only when the stored login matches and the
				// stored id differs; a malformed body throws JSONException, which is printed and
				// otherwise ignored.
				if(AppSettings.getEncodedLogin().compareTo(login) == 0 && AppSettings.getUserId().compareTo(id) != 0){
					AppSettings.setUserId(id);
					AppSettings.saveSettings("ParserXmlHandler for uid");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(inAuteur){
			authorMap.put(localName,textBuffer.toString());
		}else if(inPlanches){
			if(localName.equals("image")){
				/*
				 * <planches>
					<image>LARGE IMAGE</image>
					<image>LARGE IMAGE</image>
					<image>LARGE IMAGE</image> ...
				</planches>
				*/
				planchIndex++;
				// Pre-increment makes keys start at 1, so three images give planche1, planche2 and
				// planche3; the counter resets only when a new item starts.
				planchesMap.put("planche"+planchIndex, textBuffer.toString());
			}
		}else if (!localName.equals("albums") && !localName.equals("album")
				&& !localName.equals("previews") && !localName.equals("preview") && !localName.equals("news") && !localName.equals("new")
				&& !localName.equals("chroniques") && !localName.equals("chronique") && !localName.equals("mtseries") && !localName.equals("mtserie")){
			
			// Container tags are skipped so their closing does not add entries; any other leaf,
			// even one outside an item, lands in the current map, and a repeated tag overwrites
			// the earlier value.
			currentItem.put(localName, textBuffer.toString());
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

		items = new ArrayList();
		currentItem = new HashMap();
		authorMap = new HashMap();
		planchesMap = new HashMap();
	}
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName,
			Attributes atts) {
		textBuffer = new StringBuffer();
		
		
		//si balise de nouveau/chronique/serie detectee : on initialise une hashmap pour le nouveau et on indique le qu'on est dans un nouveau
		if(localName.equals("auteur")){
			inAuteur = true;
			auteurIndex++;
		}else if(localName.equals("planches")){
			inPlanches = true;
		}else if ((localName.equals("album") || localName.equals("preview") || localName.equals("new") || localName.equals("chronique") || localName.equals("mtserie"))){
			// An empty map, as before the first item, is not pushed; the last item's map is pushed
			// only by endDocument.
			if(currentItem.size() != 0){
				items.add(currentItem);
				currentItem = new HashMap();
				auteurIndex = 0;
				planchIndex = 0;
				noAlbums = false;
			}
		}

	}
	
	

}
