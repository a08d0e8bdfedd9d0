/*
 * SAX handler that reads plist-style XML into a HashMap that getResult returns. Each start tag
 * replaces the text buffer, and each key element's text becomes the current key. A string that
 * follows the key "result" is stored under that key. Strings that follow the key "subscription"
 * are gathered into a list, which is put into the map when an array element closes. getResult is
 * null until startDocument has run.
 */
package com.EvriTia.BdBuzz;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PlistParser extends DefaultHandler
{
	//===========================================================
	// Fields
	//===========================================================
	
	private StringBuffer text;
	private HashMap      result;
	private ArrayList    subscriptions;
	private String       currentKey;
	
	
	//===========================================================
	// Getter & Setter
	//===========================================================
	
	public HashMap getResult() 
	{
		return result;
	}
		
	//===========================================================
	// Constructors
	//===========================================================
	public PlistParser()
	{
		result        = null;
		currentKey    = null;
		subscriptions = null;
	}
	
	
	
	//===========================================================
	// Methods
	//===========================================================
	
	 public void characters(char[] ch, int start, int length)
     {        
		 String StrTemp = new String(ch, start, length);
             
         if(text!=null)
        	 text.append(StrTemp); //Nous ne rajouterons le texte que si l'objet text a deja √©t√© cr√©√© dans le startElement
     }
	 
	 public void endDocument()
	 {

	 }
	 
	 public void endElement(String uri, String localName, String qName)
     {
		 if (localName.compareTo("key")==0)
		 {
			 // The text of a key element decides where later string values go. A "subscription"
			 // key starts a fresh list, so any list from an earlier subscription key is discarded.
			 currentKey = text.toString();
			 
			 if(currentKey.compareTo("subscription")==0)
			 {
				 subscriptions = new ArrayList();
			 }
			 
			 return;
		 }

		 if (localName.compareTo("string")==0)
		 {
			 // Strings under any key other than "subscription" or "result" are dropped.
			 if(currentKey!=null && 
				currentKey.compareTo("subscription")==0)
			 {
				 subscriptions.add(text.toString());
			 }
			 else if(currentKey!=null && 
				currentKey.compareTo("result")==0)
			 {
				 result.put(currentKey, text.toString());
			 }
			 

			 return;
		 }
		 
		 if (localName.compareTo("array")==0)
		 {
			 // Each closing array stores the current subscriptions list under currentKey. The list
			 // is null if no subscription key has been seen yet.
			 result.put(currentKey, subscriptions);
			 
			 return;
		 }

     }
	 
	 public void processingInstruction(String target, String data) throws SAXException 
	 {
		 super.processingInstruction(target, data);
	 }
	 
	 public void startDocument() throws SAXException
	 {
		 super.startDocument();
		 
		 // Init result
		 result = new HashMap();
	 }
	 
	 public void startElement(String namespaceURI, String localName,
			 String qName, Attributes atts) 
	 {
		 		// The buffer is replaced at each start tag, so at an end tag it holds only the
		 		// characters read since the most recent start tag.
		 		text = new StringBuffer();//Le ‚-â-®nement xmlText a √©t√© ouvert

		 		//rien, mais ce n'est pas obligatore. Vous pourrez l'utiliser si vous avez des attributs
	 }
}
