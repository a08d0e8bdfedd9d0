/*
 * SAX handler that loads a settings XML into static AppSettings fields as each element closes.
 * Every opening tag starts a fresh text buffer, and the matching closing tag converts that text
 * into one setting; unknown elements are ignored. A state value records whether the parser is
 * inside BdBuzzRightQueue (state 1, where ids go into a CollectionItem) or BdBuzzRight (state 2,
 * where the album and gest ids are collected). When BdBuzzRight closes, the pair is stored into
 * AppSettings.rights and the state is reset. Within a right, the order of the two ids does not
 * matter, but both must precede the closing tag to be stored.
 */
package com.EvriTia.BdBuzz;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import app.util.strings.StringHelper;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;

public class SettingsXmlHandler extends DefaultHandler {
    private StringBuffer text;
    private CollectionItem item;
    /**
     * The state is 0 outside any right, 1 in BdBuzzRightQueue and 2 in BdBuzzRight. It is set on
     * opening tags and returns to 0 only when BdBuzzRight closes.
     */
    private int state = 0;
    private String albumId = null;
    private String gestId = null;

    @Override
    public void characters(char[] ch, int start, int length) {
        String chars = new String(ch, start, length);
        if (this.text != null) {
            this.text.append(chars);
        }
    }

    @Override
    public void endElement(String namespaceURI, String element, String qName) {
        MettanLogger.logError(element);
        if (element.equals("DisplayStartInfo")) {
            // Only an exact "0" turns this off; any other text, empty included, stores 1.
            if (this.text.toString().equals("0")) {
                AppSettings.displayStartInfo = 0;
            } else {
                AppSettings.displayStartInfo = 1;
            }
        } else if (element.equals("firstSynchro")) {
            // This and the other boolean flags below become true only for an exact "1".
            if (this.text.toString().equals("1")) {
                AppSettings.firstSynchro = true;
            } else {
                AppSettings.firstSynchro = false;
            }
        } else if (element.equals("push")) {
            if (this.text.toString().equals("1")) {
                AppSettings.setPushEnabled(true);
            } else {
                AppSettings.setPushEnabled(false);
            }
        } else if (element.equals("lastSyncDate")) {
            AppSettings.lastSyncDate = this.text.toString();
        } else if (element.equals("BdBuzzLogin")) {
            AppSettings.setLogin(this.text.toString());
        } else if (element.equals("BdBuzzMDP")) {
            AppSettings.setPassword(this.text.toString());
        } else if (element.equals("BdBuzzUserId")) {
            AppSettings.setUserId(this.text.toString());
        } else if (element.equals("BdBuzzUserName")) {
            String userName = this.text.toString();
            // The name is written under a lock on AppSettings.class, which orders it with any code
            // synchronized on that class.
            synchronized (AppSettings.class) {
                AppSettings.userName = userName;
            }
        } else if (element.equals("Stock")) {
            if (this.text.toString().equals("SD")) {
                AppSettings.sdStock = true;
            } else {
                AppSettings.sdStock = false;
            }
        } else if (element.equals("PapierOrNumeriqueChoise")) {
            if (this.text.toString().equals("1")) {
                AppSettings.paperOrNumeric = true;
            } else {
                AppSettings.paperOrNumeric = false;
            }
        } else if (element.equals("aboAutoDelete")) {
            AppSettings.aboAutoDelete = this.text.toString().equals("1");
        } else if (element.equals("showStartingPub")) {
            if (this.text.toString().equals("1")) {
                AppSettings.setShowStartingPub(true);
            } else {
                AppSettings.setShowStartingPub(false);
            }
        } else if (element.equals("wishlistPublic")) {
            if (this.text.toString().equals("1")) {
                AppSettings.setWishlistPublic(true);
            } else {
                AppSettings.setWishlistPublic(false);
            }
        } else if (element.equals("OpeningTab")) {
            // parseInt throws NumberFormatException on non-numeric text. It is not caught here, so
            // it stops the parse, unlike the fbTokenExpiration case.
            AppSettings.openingTab = Integer.parseInt(this.text.toString());
        } else if (element.equals("idBdBuzz")) {
            // The meaning of idBdBuzz depends on the state; in state 0 it is ignored.
            if (this.state == 1) {
                this.item.key = this.text.toString();
            } else if (this.state == 2) {
                this.albumId = this.text.toString();
            }
        } else if (element.equals("idBdGest")) {
            if (this.state == 1) {
                this.item.value = this.text.toString();
            } else if (this.state == 2) {
                this.gestId = this.text.toString();
            }
        } else if (element.equals("idMettan")) {
            // These three write to the current item whatever the state, so they rely on an earlier
            // BdBuzzRightQueue having created that item.
            this.item.type = this.text.toString();
        } else if (element.equals("log")) {
            this.item.label = this.text.toString();
        } else if (element.equals("pw")) {
            this.item.url = this.text.toString();
        } else if (element.equals("BdBuzzRight")) {
            // A missing idBdBuzz or idBdGest is stored as null. Resetting the state and ids
            // afterwards lets the next BdBuzzRight start clean.
            AppSettings.rights.put(this.albumId, this.gestId);
            this.state = 0;
            this.albumId = null;
            this.gestId = null;
        } else if (element.equals("SonyOption")) {
            AppSettings.sonyOption = Integer.parseInt(this.text.toString());
        } else if (element.equals("fbToken")) {
        	String tmp = this.text.toString();
        	// An empty token is stored as null rather than as an empty string.
        	AppSettings.fbToken = tmp.length() > 0 ? tmp : null;
        } else if (element.equals("fbTokenExpiration")) {
            try {
            	// A malformed number is logged, and the previous expiration is kept.
            	AppSettings.fbTokenExpiration = Long.parseLong(this.text.toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (element.equals("appMode")) {
            AppSettings.appMode = Integer.parseInt(this.text.toString());
            // Reading appMode always turns syncEnabled off, whatever the mode value.
            AppSettings.syncEnabled = false;
        } else if (element.equals("bdmePlus")) {
            AppSettings.bdmePlus = this.text.toString();
        } else if (element.equals("enablePaperGestion")) {
            // Paper management stays enabled unless the text is exactly "0".
            AppSettings.enablePaperGestion = !this.text.toString().equals("0");
        }
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
        super.processingInstruction(target, data);
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
    }

    @Override
    public void startElement(String namespaceURI, String element, String qName, Attributes atts) {
        this.text = new StringBuffer();
        // Each BdBuzzRightQueue creates a new item, replacing any earlier one.
        if (element.equals("BdBuzzRightQueue")) {
            this.state = 1;
            this.item = new CollectionItem();
        } else if (element.equals("BdBuzzRight")) {
            this.state = 2;
        }
    }

	@Override
	public void endDocument() {
	}
}
