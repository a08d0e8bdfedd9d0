package com.EvriTia.BdBuzz.web.rights;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Lit la reponse XML de getRights.php : chaque element "idalbum" (ou "album") dont le texte est
 * un nombre donne l'id d'un album sur lequel l'utilisateur a un droit.
 */
public class RightsXmlHandler extends DefaultHandler
{
	private final ArrayList<Integer> albums = new ArrayList<Integer>();
	private final StringBuilder text = new StringBuilder();

	public ArrayList<Integer> getAlbums()
	{
		return albums;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length)
	{
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		String name = (localName == null || localName.length() == 0) ? qName : localName;
		if (name != null && (name.equalsIgnoreCase("idalbum") || name.equalsIgnoreCase("album")))
		{
			try
			{
				albums.add(Integer.valueOf(text.toString().trim()));
			}
			catch (NumberFormatException e)
			{
				// Pas un id d'album : ignore.
			}
		}
		text.setLength(0);
	}
}
