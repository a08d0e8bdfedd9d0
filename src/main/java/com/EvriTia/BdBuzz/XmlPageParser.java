/*
 * SAX handler that turns page descriptions into a list of HashMaps, one per page or descripteur
 * element. Plain child elements are stored in the page by tag name with their text. Each
 * rectDefinition element becomes a nested map under the key rectDefinition followed by its index,
 * and a rect inside it becomes a further map under "rect". currentState tracks which map receives
 * a closing element's text, and definitionIndex numbers the definitions within a page. At the end
 * of the document the whole structure is written to the log. Example:
 * <page><title>A</title><rectDefinition><x>1</x><rect><w>2</w></rect></rectDefinition></page>
 * gives {title=A, rectDefinition0={x=1, rect={w=2}}}.
 */
package com.EvriTia.BdBuzz;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import app.util.strings.StringHelper;
import com.SolvoLia.MettanLibrary.Utils.MettanLogger;

public class XmlPageParser extends DefaultHandler
{
	//===========================================================
	// Fields
	//===========================================================
	
	private ArrayList pages;
	/**
	 * 0 stores closing elements in the page, 1 in the current rectDefinition map, and 2 in that
	 * definition's rect map.
	 */
	private int currentState=0;
	private HashMap			currentPage;
	private StringBuffer	text; //Nous n'allons pas charger tout le document dans une chaine en m√©moire
	
	/**
	 * Suffix of the key for the open rectDefinition. It is reset to 0 at each page start and
	 * incremented when a definition closes, so a page's definitions are keyed rectDefinition0,
	 * rectDefinition1, and so on.
	 */
	private int definitionIndex=0;
	//===========================================================
	// Getter & Setter
	//===========================================================
	
	public ArrayList getPages()
	{
		return pages;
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
		 // Logs every page: plain entries at error level, rectDefinition maps at warning level
		 // with their fields at debug, and the nested rect map between info-level separators. Keys
		 // are matched by containing "rectDefinition", so any page field whose name contains it
		 // would be read as a map.
		 for(int pageCount=0; pageCount != pages.size() ;pageCount++)
		 {
			 HashMap TempPage = (HashMap)pages.get(pageCount);
			 MettanLogger.logErrorWithTag("xmlParse","=====================Page==========================");
			 Iterator iter = TempPage.keySet().iterator();
			 while(iter.hasNext())
			 {
			     String TheKeyStrg = (String)iter.next();
			     
			     if(TheKeyStrg.contains("rectDefinition"))
			     {
			    	 MettanLogger.logWarningWithTag("xmlParse","--------------------------"+TheKeyStrg+"---------------------------------");
			    	 HashMap rectDefinition = (HashMap)TempPage.get(TheKeyStrg);
			    	 Iterator iterator = rectDefinition.keySet().iterator();
			    	 while(iterator.hasNext() )
			    	 {
			    		 String KeyStrg = (String)iterator.next(); 
			    		 if(KeyStrg.equals("rect"))
			    		 {
			    			 MettanLogger.logInfoWithTag("xmlParse","- - - - - - - - - - - Rect - - - - - - - - - - - - - -");
			    			 HashMap Rect = (HashMap)rectDefinition.get(KeyStrg);
			    			 Iterator it = Rect.keySet().iterator();
					    	 while(it.hasNext() )
					    	 {
					    		 String KeySt = (String)it.next(); 
					    		 MettanLogger.logDebugWithTag("xmlParse",StringHelper.newBuilderWith2(KeySt," : ").append(Rect.get(KeySt).toString()).toString());
					    	 }
					    	 MettanLogger.logInfoWithTag("xmlParse","- - - - - - - - - - - - - - - - - - - - - - - - - - - -");
					    	 continue;
			    		 }
			    		 MettanLogger.logDebugWithTag("xmlParse",StringHelper.newBuilderWith2(KeyStrg," : ").append(rectDefinition.get(KeyStrg).toString()).toString());
			    	 }
			    	 MettanLogger.logWarningWithTag("xmlParse","-----------------------------------------------------------------");
			    	 continue;
			     }
			     MettanLogger.logErrorWithTag("xmlParse",StringHelper.newBuilderWith2(TheKeyStrg," : ").append(TempPage.get(TheKeyStrg).toString()).toString());
			 }
		 }
	 }
	 
	 public void endElement(String uri, String localName, String qName)
     	{
		// Logs the buffer from the latest start tag; for container elements this is only the text
		// after their last child's start tag.
		MettanLogger.logInfo(text.toString());
		MettanLogger.logWarning("</" + localName + ">");
		// The page map is added on close; it was created at the matching start tag.
		if(localName.equals("page") || localName.equals("descripteur"))
		{
			pages.add(currentPage);
			return;
		}
		// Closing a definition returns to page-level storage and advances the index, so the next
		// definition gets a new key instead of overwriting this one.
		if(localName.equals("rectDefinition"))
		{
			currentState=0;
			definitionIndex++;
			return;
		}
		// After a rect closes, later siblings belong to the enclosing definition again.
		if(localName.equals("rect"))
		{
			currentState=1;
			return;
		}
		if(currentState==0)
		{
			currentPage.put(localName, text.toString());
			return;
		}
		
		if(currentState==1)
		{
			// The current definition is found by rebuilding its key from definitionIndex, which
			// startElement used to store it.
			HashMap rectDefinition = (HashMap)currentPage.get(StringHelper.newBuilder("rectDefinition").append(definitionIndex).toString());
			rectDefinition.put(localName, text.toString());
			return;
		}
		
		if(currentState==2)
		{
			HashMap rectDefinition = (HashMap)currentPage.get(StringHelper.newBuilder("rectDefinition").append(definitionIndex).toString());
			HashMap rect = (HashMap)rectDefinition.get("rect");
			rect.put(localName, text.toString());
			return;
		}
		
     }
	 
	 public void processingInstruction(String target, String data)
	 	throws SAXException 
	 	{
		 super.processingInstruction(target, data);
	 	}
	 
	 public void startDocument() throws SAXException
	 	{
		 super.startDocument();
		 pages = new ArrayList();		 
	 	}
	 
	 public void startElement(String namespaceURI, String localName,
			 String qName, Attributes atts) 
	 		{		 
		 		MettanLogger.logWarning("<" +localName+ "/>");
		 		text = new StringBuffer();//Le ‚-â-®nement xmlText a √©t√© ouvert
		 		// A page start creates a new map and restarts definition numbering, so each page's
		 		// keys begin at rectDefinition0.
		 		if(localName.equals("page") || localName.equals("descripteur"))
		 		{
		 			currentPage = new HashMap();
		 			definitionIndex=0;
		 			return;
		 		}
		 		if(localName.equals("rectDefinition"))
		 		{
		 			HashMap rectDefinition = new HashMap();
		 			// The second definition in a page is stored under rectDefinition1, and so on.
		 			currentPage.put(StringHelper.newBuilder("rectDefinition").append(definitionIndex).toString(),rectDefinition);
		 			currentState=1;
		 			return;
		 		}
		 		if(localName.equals("rect"))
		 		{
		 			HashMap rect = new HashMap();
		 			// A rect attaches to the open definition, so a rect element must appear inside
		 			// a rectDefinition.
		 			HashMap rectDefinition = (HashMap)currentPage.get(StringHelper.newBuilder("rectDefinition").append(definitionIndex).toString());
		 			rectDefinition.put("rect", rect);
		 			currentState=2;
		 			return;
		 		}
		 		//rien, mais ce n'est pas obligatore. Vous pourrez l'utiliser si vous avez des attributs
	 		}

}
