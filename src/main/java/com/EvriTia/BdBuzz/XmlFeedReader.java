/*
 * Fetches an XML document from a URL, or reads a stream handed to the second constructor, and
 * parses it with SAX using a parser from newParserFactory. parseResults picks a handler from the
 * type given at construction and returns that handler's results as a list. parseWith runs a
 * caller's handler, and parseMap runs the login handler and returns its map. The stream field is
 * shared: a URL stream opened by parseResults or parseMap is closed and cleared afterwards, while
 * a stream supplied by the caller is left open.
 */
package com.EvriTia.BdBuzz;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlFeedReader {
	
	String url;
	/**
	 * Null until a URL stream is opened, or else the caller's stream from the second constructor.
	 */
	InputStream stream;
	private int type=0;
	
	public XmlFeedReader(String aUrl, int aType)
	{
		stream=null;
		url=aUrl;
		type=aType;
	}
	
	public ArrayList parseResults()
	{
		SAXParserFactory spf = newParserFactory();
	    SAXParser sp = null;
	    try {
			sp = spf.newSAXParser();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		} catch (SAXException e1) {
			e1.printStackTrace();
		}
	    DefaultHandler handler;
	    // The type selects the handler: 1 albums, 4 settings, 5 pages, 6 plist, 7 results, and 20
	    // and above login. Any other value, such as 2 or 3, gets an EntryXmlHandler given that
	    // type.
	    if (type==1)
	    {
	    	handler=new AlbumXmlHandler();
	    }
	    else if (type==4)
	    {
	    	handler=new SettingsXmlHandler();
	    }
	    else if (type>=20)
	    {
	    	handler=new LoginResponseHandler();
	    }
	    else if (type==5)
	    {
	    	handler=new XmlPageParser();
	    }
	    else if (type==7)
	    {
	    	handler=new ResultXmlHandler();
	    }
	    else if (type==6)
	    {
	    	handler=new PlistHandler();
	    }
	    else
	    {
	    	handler=new EntryXmlHandler(type);
	    }
		// Records whether this call opens the stream, so only a stream opened here is closed.
		// After closing, the field is null, and a later call on a URL reader reopens it.
		boolean ownStream = stream==null;
		if (stream==null)
		{
			try {
				stream = new URL(url).openStream();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	    try {
			// If the URL could not be opened, parsing is skipped and the result is read from a
			// handler that saw no input.
			if (stream!=null){sp.parse(stream, handler);}
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (ownStream) closeStream();
		}
	    // récupération des résultats
	    if(type==1)
	    {
		    AlbumXmlHandler view=(AlbumXmlHandler)handler;
		    return (ArrayList)view.getItems();
	    }
	    else if (type==4)
	    {
	    	SettingsXmlHandler view=(SettingsXmlHandler)handler;
	    	
	    	// Type 4 parses but always returns null.
	    	return null;
	    }
	    else if (type==5)
	    {
	      	XmlPageParser view=(XmlPageParser)handler;
	      	return view.getPages();
	    }
	    else if (type==6)
	    {
	      	PlistHandler view=(PlistHandler)handler;
	      	// Type 6 returns a one-element list holding the plist values only when hasRights is
	      	// set; otherwise it returns null.
	      	if (view.hasRights)
	      	{
	      		ArrayList res=new ArrayList();
	      		res.add(view.values);
	      		return res;
	      	}
	      	else
	      	{
	      		return null;
	      	}
	    }
	    else if(type==2 || type==3)
	    {
	    	EntryXmlHandler view=(EntryXmlHandler)handler;
	    	return view.getEntries();
	    }
	    else if(type==7)
	    {
	    	ResultXmlHandler view=(ResultXmlHandler)handler;
	    	return view.getResults();
	    }
	    else
	    {
	    	// Types that parse but have no result mapping here return null, such as 20 and above
	    	// or an EntryXmlHandler type other than 2 or 3.
	    	return null;
	    }
	}
	
	/**
	 * Parses with the caller's handler, which collects the results itself. A stream opened here
	 * from the URL stays in the field and is not closed.
	 */
	public void parseWith(DefaultHandler aHandler)
	{
		SAXParserFactory spf = newParserFactory();
	    SAXParser sp = null;
	    try {
			sp = spf.newSAXParser();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		} catch (SAXException e1) {
			e1.printStackTrace();
		}
	    
		if (stream==null)
		{
			try {
				stream = new URL(url).openStream();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	    try {
			if (stream!=null){sp.parse(stream, aHandler);}
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public HashMap parseMap()
	{
		  SAXParserFactory spf = newParserFactory();
	      SAXParser sp = null;
	      try {
			sp = spf.newSAXParser();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		} catch (SAXException e1) {
			e1.printStackTrace();
		}
      // With a URL, a fresh stream is always opened here and closed afterwards. A reader built
      // from a stream parses that stream and leaves it open.
      if (url!=null)
      {
	      try {
				stream = new URL(url).openStream();
	      } catch (MalformedURLException e) {
			e.printStackTrace();
	      } catch (IOException e) {
				e.printStackTrace();
		  }   
      }
	    LoginResponseHandler view=null;
	    // A handler is created only for type 20 and above, so parseMap expects such a type.
	    if (type>=20)
	    {
	    	view=new LoginResponseHandler();
	    }
	    
      try {
    	  if (stream!=null){
    		  sp.parse(stream, view); 
    	  }
      } catch (SAXException e) {
			e.printStackTrace();
      } catch (IOException e) {
			e.printStackTrace();
      } finally {
    	  if (url!=null) closeStream();
      }
	    // récupération des résultats
      return view.results;
	}
	
	private void closeStream()
	{
		if (stream!=null)
		{
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Cleared so the next parse knows to open a new stream from the URL.
			stream=null;
		}
	}
	
	/**
	 * Turns off external entities and external DTD loading. A parser that rejects a feature logs
	 * it and still gets the remaining ones. Namespace processing is on, as Android's own parser has
	 * it, so that the handlers get each element's local name on every platform.
	 */
	private static SAXParserFactory newParserFactory()
	{
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		String[] features = {
			"http://xml.org/sax/features/external-general-entities",
			"http://xml.org/sax/features/external-parameter-entities",
			"http://apache.org/xml/features/nonvalidating/load-external-dtd"
		};
		for (int i = 0; i < features.length; i++)
		{
			try {
				spf.setFeature(features[i], false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return spf;
	}
	
	public XmlFeedReader(InputStream aStream, int aType)
	{
		url=null;
		stream=aStream;
		type=aType;
	}
}
