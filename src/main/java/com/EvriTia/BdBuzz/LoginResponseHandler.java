package com.EvriTia.BdBuzz;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Gère la réponse XML d'identification BdBuzz / BDGest.
 */
public class LoginResponseHandler extends DefaultHandler {
	private StringBuffer	textBuffer;	// buffer dynamique du noeud courant
	private String			idBdBuzz	= "";		// id BdBuzz temporaire, testé à la fin de l'element dict
	private boolean	rightsExcluded	= false;		// droit de l'utilisateur
	private String			idBDGest	= "";		// id BDGest temporaire
	public HashMap results;
	/**
	 * States: 0 idle, 1 idBdBuzz, 2 idBDGest, 3 authent, 4 username, 5 displayedName. Starting at
	 * 3 sends the first string, even one before any key, to "authent".
	 */
	private int parseState = 3; // 3 == état initial : la prochaine string est la valeur authent.
	
	/**
	 * Commence le traitement du document.
	 */
	@Override
	public void startDocument () throws SAXException
	{
		super.startDocument();
		// Results are rebuilt at each document start; the other fields are not reset here.
		results	= new HashMap();
		
		
	}
	
	/**
	 * Fin du traitement du document.
	 */
	@Override
	public void endDocument ()
	{
		
	}
	
	/**
	 * Appelé au début de chaque noeud : réinitialise le buffer de texte.
	 * 
	 * @param nameSpaceURI
	 * @param localName
	 * @param qName
	 * @param atts
	 */
	@Override
	public void startElement (String nameSpaceURI, String localName,
		String qName, Attributes atts)
	{
		// The buffer is reset at every start tag, so a parent's text is dropped once a child
		// opens. Only leaf text reaches endElement.
		textBuffer	= new StringBuffer();
	}
	
	/**
	 * Appelé pour le texte contenu dans le noeud courant.
	 * 
	 * @param ch # char[] tableau de char du noeud courant.
	 * @param start # int de l'index de départ dans le tableau du noeud courant.
	 * @param length # int de la taille du texte noeud courant.
	 */
	@Override
	public void characters (char ch[], int start, int length)
	{
		String chars = new String(ch, start, length);
		// One node's text may arrive in several chunks, so chunks are appended. The null check
		// covers text seen before any start tag.
		if (textBuffer != null) {
			textBuffer.append(chars);
		}
	}
	
	/**
	 * Fin du node courant, permet de faire quelque chose sur le back de la fin du noeud courant. Inclut aussi
	 * le routage par parse state.
	 * @param nameSpaceURI
	 * @param localName
	 * @param qName
	 */
	@Override
	public void endElement (String nameSpaceURI, String localName,
		String qName)
	{
		
		// ROUTAGE Etats et finalisation selon plusieurs etats pré définis.
		
		
		
				// Une balise key : choisir l'état selon le nom de la clé.
				if (localName.equals("key")) {
					
					if (textBuffer.toString().equals("authent")) {
						parseState = 3;
					}
					
					// La prochaine string sera l'id BdBuzz.
					else if (textBuffer.toString().equals("idBdBuzz")) {
						parseState = 1;
					}
					
					// La prochaine string sera l'id BDGest.
					else if (textBuffer.toString().equals("idBDGest")) {
						parseState = 2;
					}
					
					// Key username avant le username de l'user
					else if (textBuffer.toString().equals("username")) {
						parseState = 4;
					}
					
					// Key displayedName avant le displayedName de l'user
					else if (textBuffer.toString().equals("displayedName")) {
						parseState = 5;
					}
				}
				
				// Une valeur string, stockée selon l'état courant.
				else if (localName.equals("string")) {
					// State 3 is consumed once and drops to 0. States 1, 2, 4 and 5 persist until
					// another key or an unlisted closing tag.
					if (parseState == 3) {
						results.put("authent", textBuffer.toString());
						parseState = 0;
					}
					else if (parseState == 1) {
						idBdBuzz	= textBuffer.toString();
					}
					else if (parseState == 2) {
						idBDGest	= textBuffer.toString();
					}
					else if (parseState == 4) {
						results.put("username", textBuffer.toString());
					}
					else if (parseState == 5) {
						results.put("displayedName", textBuffer.toString());
					}
				}
				
				// La balise dict ferme : si l'id BdBuzz et l'id BDGest ont été trouvés,
				// l'utilisateur a les droits.
				else if (localName.equals("dict")) {
					// hasRight is set only when both ids were filled inside the same dict.
					// Resetting them at every dict end keeps ids from carrying over between dicts.
					if (!idBdBuzz.equals("")) {
						if (!idBDGest.equals("")) {
							if (rightsExcluded == false) {
								results.put("hasRight", "1");
							}
						}
					}
					idBdBuzz	= "";		// on reset l'id bdBuzz temporaire
					idBDGest = "";
				}
				
				// Le résultat d'inscription.
				else if (localName.equals("result")) {
					results.put("register", textBuffer.toString());
				}
				
				// Un message de callback retourné.
				else if (localName.equals("message")) {
					results.put("message", textBuffer.toString());
				}
				
				// Toute autre balise remet l'état à 0.
				else {
					// Any unlisted closing tag, such as a non-string value, resets to 0. The next
					// string is then ignored.
					parseState = 0;
				}
		
		
	}
	
	/**
	 * Permet la gestion des tags d'instructions de XML.
	 * 
	 * @param target
	 * @param data
	 * @throws SAXException
	 */
	@Override
	public void processingInstruction (String target, String data)
	throws SAXException
	{
		super.processingInstruction(target, data);
	}
	
	
	
}
