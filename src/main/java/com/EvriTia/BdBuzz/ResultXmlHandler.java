/*
 * SAX handler that stores the text of a result or receipt element under the single key "result" of
 * one map. At the end of the document it adds that map to the list only if the map is not empty.
 * getResults returns null before parsing starts, and afterwards a list holding that one map or
 * nothing. Each matching element overwrites the previous value, so the last one wins.
 */
package com.EvriTia.BdBuzz;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ResultXmlHandler extends DefaultHandler {
    private ArrayList results = null;
    private HashMap fields;
    private StringBuffer text;

    public ArrayList getResults() {
        return this.results;
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        String chars = new String(ch, start, length);
        if (this.text != null) {
            this.text.append(chars);
        }
    }

    @Override
    public void endDocument() {
        if (this.fields.size() != 0) {
            this.results.add(this.fields);
        }
    }

    @Override
    public void endElement(String namespaceURI, String element, String qName) {
        if (element.equals("result")) {
            this.fields.put("result", this.text.toString());
        } else if (element.equals("receipt")) {
            this.fields.put("result", this.text.toString());
        }
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
        super.processingInstruction(target, data);
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        this.results = new ArrayList();
        this.fields = new HashMap();
    }

    @Override
    public void startElement(String namespaceURI, String element, String qName, Attributes atts) {
        // The buffer restarts at every opening tag, so a closing tag sees only the text read since
        // the most recent opening tag.
        this.text = new StringBuffer();
    }
}
