/*
 * Models a comic series read from a HashMap or a JSON string, with its albums held as Album
 * objects. updatePlanchePosition orders the albums by volume through buildSortedItems. It then
 * picks the album that follows the last one whose id is a key of json, and stores that album's
 * index in albums as planchePosition. The other methods build the planche URL and label, check the
 * subscription through AboManager and sort albums in place with AlbumComparator.
 */
package com.EvriTia.BdBuzz.model;

import android.content.Context;

import com.EvriTia.BdBuzz.abonnement.AboManager;
import com.EvriTia.BdBuzz.network.ApiUrls;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Serie extends AlbumDataReader
{
	private int planchePosition;

	public void updatePlanchePosition()
	{
		if(albums != null && albums.size() > 0)
		{
			ArrayList<Score> items = buildSortedItems();
			// Keeps the sorted order; each Score's value is the album's index in albums, not its
			// sorted position.
			ArrayList<Score> onlineItems = Lists.newArrayList(Iterables.filter(items, new HasJsonKeyPredicate(this)));

			if(onlineItems.size() > 0)
			{
				// Recuperer l'index du dernier album present dans json
				int lastIndex = items.indexOf(onlineItems.get(onlineItems.size() -1));
				
				// Recuperer l'index de l'album d'apres
				int index = lastIndex + 1;

				// Example: with volumes 1, 2 and 3 and json keys for volumes 1 and 2, lastIndex is
				// 1 and index is 2, so the result is the volume 3 album. If volume 3 were also
				// present, index would be 3 and the choice would wrap to the first item.
				if(index < items.size())
					planchePosition  = items.get(index).value;
				else // Il n'y a pas d'album apres, c'est le premier
					planchePosition  = items.get(0).value;
				
				
			}
			else
			{
				// Aucun album present dans json, c'est le premier
				planchePosition  = items.get(0).value;
			}
		}
		else
		{
			// -1 means there are no albums to point at.
			planchePosition  = -1;
		}
	}

	public String getPlancheLabel(int resolution)
	{
		// Resolution 2 selects the HD cover format; any other value selects the standard one. Both
		// are filled with minIdAlbum.
		return String.format(resolution == 2 ? Album.COVER_HD_URL_FORMAT : Album.COVER_URL_FORMAT , minIdAlbum);
	}

	public int getPlanchePosition()
	{
		return planchePosition;
	}

	public String getPlancheUrl()
	{
		return ApiUrls.getSiteUrl("planches/planche_" + idSerie + ".jpg");
	}

	/**
	 * Returns Score items with value = index in albums, label = albumId and rank = volume, or 9999
	 * when the volume is not positive. The list is empty when there are no albums.
	 */
	public ArrayList buildSortedItems()
	{
		ArrayList items = new ArrayList();

		if(albums != null && albums.size() > 0)
		{
			for(int i = 0; i < albums.size(); i++)
			{
				Album al = (Album)albums.get(i);

				Score item = new Score();
				item.value = i;
				item.label = al.albumId;

				if(al.volume > 0)
					item.rank = al.volume;
				else item.rank = 9999;

				items.add(item);
			}

			// Collections.sort is stable, so albums with equal ranks keep their order in albums.
			Collections.sort(items, new SortKeyComparator(this));
		}

		return items;
	}
	public String idSerie;
	public String titre;
	public int nbAlbum;
	public String editeur;
	public String couverture;
	public String styleSerie;
	public String resume;
	public String planche;
	public String origine;
	public String minIdAlbum;

	public ArrayList albums;

	public String label = null;

	/**
	 * -1 when fillFromMap finds no number for it.
	 */
	public int aboState;

	/**
	 * Read by HasJsonKeyPredicate; when it is null, no album counts as present.
	 */
	public JSONObject json;

	public void fillFromMap(HashMap map)
	{
		idSerie = getStringFromMap(map, "idserie");
		titre = getStringFromMap(map, "titre");


		// Integer.parseInt throws NumberFormatException for null or non-numeric text, which leaves
		// -1.
		String sNbAlbum = getStringFromMap(map, "nbAlbum");
		int nbAlb = -1;
		try
		{
			nbAlb = Integer.parseInt(sNbAlbum);
		}
		catch(NumberFormatException nfe)
		{ }
		nbAlbum = nbAlb;

		editeur = getStringFromMap(map, "editeur");
		couverture = getStringFromMap(map, "couv");
		styleSerie = getStringFromMap(map, "styleserie");
		resume = getStringFromMap(map, "resume");
		planche = getStringFromMap(map, "planche");
		origine = getStringFromMap(map, "origine");
		String scenariste = getStringFromMap(map, "scenariste");
		String dessinateur = getStringFromMap(map, "dessinateur");
		String coloristre = getStringFromMap(map, "coloriste");

		minIdAlbum = getStringFromMap(map, "minIdAlbum");

		String s = getStringFromMap(map, "aboState");
		int i = -1;
		try
		{
			i = Integer.parseInt(s);
		}
		catch(NumberFormatException nfe)
		{ }
		aboState = i;
	}

	/**
	 * A JSONException stops parsing where it occurs. Fields assigned before that point keep their
	 * new values, and albums may be partly filled. aboState keeps its old value when the key is
	 * absent.
	 */
	public void parseJson(String str, Context context)
	{

		try
		{
			JSONObject serie = new JSONObject(str);

			this.idSerie = serie.getString("idserie"); 
			this.titre = serie.getString("titre"); 
			this.nbAlbum = serie.getInt("nbAlbum");
			this.editeur = serie.getString("editeur");
			this.couverture = serie.getString("couv"); 
			this.styleSerie = serie.getString("styleserie"); 
			this.resume = serie.getString("resume");
			this.planche = serie.getString("planche");
			this.origine = serie.getString("origine");
			this.minIdAlbum = serie.getString("minIdAlbum");

			if(serie.has("aboState"))
				this.aboState = serie.getInt("aboState");

			//et on parse l'array qui contient les infos sur les albums
			JSONArray albumsJson = serie.getJSONArray("albums");
			albums = new ArrayList();

			for (int i=0; i < albumsJson.length(); i++) 
			{
				Album tmp = new Album(context);
				JSONObject album = albumsJson.getJSONObject(i);
				tmp.loadFromJson(album);

				this.albums.add(tmp); 
			}

		}
		catch (JSONException e)
		{e.printStackTrace();}
	}

	public boolean isSubscribed()
	{
		return AboManager.getInstance().hasRightsSaved(idSerie);
	}

	public void sortAlbums()
	{
		// Sorts albums in place; a null or empty list is left alone.
		if(albums != null && albums.size() != 0)
			Collections.sort(albums, new AlbumComparator(this));
	}

}
