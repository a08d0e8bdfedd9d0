/*
 * SAX handler that flattens a document into one map from element local name to text, ignoring
 * attributes and nesting; a repeated name keeps its last value.
 */
package com.EvriTia.BdBuzz;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlElementMapHandler extends DefaultHandler  {
    /**
     * Created in startDocument, so getResult returns null until a parse has begun.
     */
    private HashMap map;
    private StringBuffer text;
    
    public HashMap getResult() {
        return map;
    }
    
    public XmlElementMapHandler() {
        super();
    }
    
    @Override
    public void characters(char[] ch, int start, int length) {
        String chars = new String(ch, start, length);
        if (text != null) {
            text.append(chars);
        }
    }
    
    @Override
    public void endDocument(){
    }
    
    @Override
    public void endElement(String uri, String localName, String qName) {
        // Text is reset only when an element starts, so a parent's value is the text since its
        // last child started: <a><b>x</b></a> stores b="x" and a="x".
        map.put(localName, text.toString());
    }
    
    @Override
    public void processingInstruction(String target, String Data) throws SAXException {
        super.processingInstruction(target, Data);  
    }
    
    @Override
    public void startDocument() throws SAXException {
        map = new HashMap();
        super.startDocument();
    }
    
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
        text = new StringBuffer();
    }
}
