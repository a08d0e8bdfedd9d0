/*
 * Collects id pairs from a plist-style XML stream during a SAX parse: startDocument creates the
 * values map, each start tag opens a fresh buffer that characters fills, and endElement reads the
 * buffered text, where a key chooses which id the next string fills, a closing dict stores the
 * pair and a message element stores its text under message.
 */
package com.EvriTia.BdBuzz;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PlistHandler extends DefaultHandler {

    private String bdBuzzId = "";
    private String bdGestId = "";
    //0 pas d'id
    //1 idBdBuzz
    //2 idBDGest

    
    private int keyState = 3;
    public boolean hasRights = false;

    private StringBuffer buffer;
    public HashMap values;


    public PlistHandler(){ }

    @Override
    public void characters(char[] ch, int start, int length) {
        String content = new String(ch, start, length);
        if(buffer!=null){
            buffer.append(content);
        }
    }

    @Override
    public void endDocument() {
    }

    @Override
    public void endElement(String uri, String name, String qName) {

        if(name.equals("key")){

            if(buffer.toString().equals("rights")){
                hasRights = true;

            }else if(buffer.toString().equals("idBdBuzz")){
                keyState = 1;
            }else if(buffer.toString().equals("idBDGest")){
                keyState = 2;
            }

        }else if(name.equals("string")){

            if(keyState == 1)
                bdBuzzId = buffer.toString();
            else if(keyState == 2)
                bdGestId = buffer.toString();

        }else if(name.equals("dict")){

            // Needs both ids: a dict with idBdBuzz 12 and idBDGest 34 maps 12 to 34, while one
            // missing either adds nothing.
            if(!bdBuzzId.equals("") && !bdGestId.equals("")){
                values.put(bdBuzzId, bdGestId);
            }
            bdBuzzId = "";
            bdGestId = "";

        }else if(name.equals("message")){

            values.put("message", buffer.toString());

        }else{
            // Any other closing tag clears the key choice, so a string is only kept when it
            // follows its id key directly.
            keyState = 0;
        }


    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
        super.processingInstruction(target, data);
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        values = new HashMap();
    }

    @Override
    public void startElement(String uri, String name, String qName, Attributes attributes) {
        buffer = new StringBuffer();
    }

}
