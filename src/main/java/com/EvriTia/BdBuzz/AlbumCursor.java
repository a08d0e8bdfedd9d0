/*
 * Reads album, series and author rows from a database Cursor by column name. It turns them into
 * badges, cover URLs, display names, section headers, maps and Album objects. Every read goes
 * through readColumn, which moves the shared cursor to the requested row, so each call leaves the
 * cursor on that row. The mode picks which column drives headers and sort keys, and how applyBadge
 * treats rows without a type.
 */
package com.EvriTia.BdBuzz;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.EvriTia.BdBuzz.model.Album;

import java.util.HashMap;

public class AlbumCursor {
	private Cursor cursor;
	private Context context;
	private int mode;
	
	/**
	 * Column read by getSectionHeader and getSeriesSortKey. Only the two-argument constructor
	 * changes it, so the three-argument constructor keeps this default whatever the mode.
	 */
	private String seriesTitleColumn = "serieTitre";
	
	public AlbumCursor(Cursor cursor, Context context, int mode) {
		this.cursor = cursor;
		this.context =  context;
		this.mode = mode;
	}
	
	public AlbumCursor(Cursor cursor, int mode) {
		this.mode = mode;
		// The section headers follow another column depending on the mode
		if (mode == 1) {
			seriesTitleColumn = "titre";
		} else if (mode == 2) {
			seriesTitleColumn = "nom";
		}
		this.cursor = cursor;
	}
	
	private String readString(String key, int position) {
		return readColumn(key, position, false);
	}
	
	/**
	 * Returns null instead of throwing when the cursor is missing or closed, when the position is
	 * outside 0..count-1, or when the column does not exist (the IllegalArgumentException from
	 * getColumnIndexOrThrow is caught). With filterNull, an empty string also becomes null, so
	 * callers can treat "" and a missing value alike.
	 */
	private String readColumn(String key, int position, boolean filterNull) {
		String v = null;
		if (cursor == null || cursor.isClosed()) {
			return null;
		}
		if (position >= cursor.getCount() || position < 0) {
			return null;
		}
		cursor.moveToPosition(position);
		
		try {
			v = cursor.getString(cursor.getColumnIndexOrThrow(key));
			if (filterNull && v != null && v.compareTo("") == 0) {
				v = null;
			}
		} catch (IllegalArgumentException e) {
			v = null;
		}
		
		return v;
	}
	
	/**
	 * Picks the badge from the row's type. Download types show the grey download icon once
	 * AlbumCollection reports the album as downloaded, and the app icon before that. Digital types
	 * show the digital badge. Any other type shows the followed badge only when BdBuzzDatabase
	 * follows the row's series. Rows without a type get a followed badge only in mode 1, where the
	 * row's own id is the series id; otherwise the badge is hidden.
	 */
	public void applyBadge(ImageView badge, int position) {
		String type = readColumn("type", position, false);
		String id = readColumn("idAlbum", position, false);
		
		if (type != null && badge != null) {
			MettanLogger.logError("gereTag, id : " + id);
			if (type.compareTo("bdbuzz") == 0 || type.compareTo("izneobybdBuzz") == 0) {
				//Telechargeable / Telecharge
				if (id != null && AlbumCollection.isDownloaded(id)) {
					badge.setVisibility(View.VISIBLE);
					badge.setBackgroundResource(R.drawable.download_gris);
					
				} else {
					badge.setVisibility(View.VISIBLE);
					badge.setBackgroundResource(R.drawable.icon);					
				}
				
			} else if (type.compareTo("izneo") == 0 || type.compareTo("numerique") == 0 || type.compareTo("avecomics") == 0) {
				//Numerique
				badge.setVisibility(View.VISIBLE);
				badge.setBackgroundResource(R.drawable.badge_num);
			} else {
				//Suivi (ou non)
				String serieId = readColumn("idSerie", position, false);
				
				if (serieId != null &&  BdBuzzDatabase.isFollowed(serieId)) {
					badge.setVisibility(View.VISIBLE);
					badge.setBackgroundResource(R.drawable.badge_suivi);
				} else {
					badge.setVisibility(View.GONE);                    
				}
			}
		} else {
			if (mode == 1) {
				String serieId = readColumn("id", position, false);
				
				if (serieId != null && BdBuzzDatabase.isFollowed(serieId)) {
					badge.setVisibility(View.VISIBLE);
					badge.setBackgroundResource(R.drawable.badge_suivi);
				} else {
					badge.setVisibility(View.GONE);                    
				}
			} else  {

					badge.setVisibility(View.GONE);                    
				
			}
		}
		
	}
	
	/**
	 * Returns null for positions outside the cursor. Otherwise it positions the cursor first,
	 * because loadFromCursor receives only the cursor, not a row index.
	 */
	public Album getBook(int position) {
		if (position <= -1 || position >= cursor.getCount()) {
			return null;
		}
		cursor.moveToPosition(position);
		
		Album album = new Album(context);
		
		album.loadFromCursor(cursor);
		
		return album;
	}
	/**
	 * Copies the row into a map whose keys differ from the column names: releaseDate is stored as
	 * "dl", tome as "num" and couvertureURL as "couverture". Any column the query lacks is stored
	 * as null.
	 */
	public HashMap getBookInfo(int position) {
		HashMap map = new HashMap();
		
		map.put("couverture", readColumn("couvertureURL", position, false));
		map.put("titre", readColumn("titre", position, false));
		map.put("num", readColumn("tome", position, false));
		map.put("titreserie", readColumn("serieTitre", position, false));
		map.put("auteur", readColumn("auteur", position, false));
		map.put("illust", readColumn("illust", position, false));
		map.put("coloriste", readColumn("coloriste", position, false));
		map.put("editeur", readColumn("editeur", position, false));
		map.put("dl", readColumn("releaseDate", position, false));
		map.put("isbn", readColumn("isbn", position, false));
		map.put("collection", readColumn("collection", position, false));
		map.put("pages", readColumn("pages", position, false));
		map.put("format", readColumn("format", position, false));
		map.put("integrale", readColumn("integrale", position, false));
		map.put("possede", readColumn("possede", position, false));
		map.put("type", readColumn("type", position, false));
		map.put("pretA", readColumn("pretA", position, false));
		
		map.put("extrait", readColumn("extrait", position, false));
		map.put("souhaite", readColumn("souhaite", position, false));
		map.put("idavecomics", readColumn("idAvecomics", position, false));
		map.put("idizneo", readColumn("idIzneo", position, false));
		map.put("idbdbuzz", readColumn("idBdbuzz", position, false));
		map.put("idalbum", readColumn("idAlbum", position, false));
		map.put("resume", readColumn("resume", position, false));
		
		
		map.put("id", readColumn("id", position, false));
		map.put("idSerie", readColumn("idSerie", position, false));
		map.put("info", readColumn("info", position, false));
		
		map.put("plancheURL", readColumn("plancheURL", position, false));
		
		return map;
	}
	/**
	 * Works like getBookInfo for author rows, with idAuteur stored under "id" and the computed
	 * display name added.
	 */
	public HashMap getAuthorInfo(int position) {
		HashMap map = new HashMap();

		map.put("photo", readColumn("photoURL", position, false));
		map.put("pseudo", readColumn("pseudo", position, false));
		map.put("prenom", readColumn("prenom", position, false));
		map.put("nom", readColumn("nom", position, false));
		map.put("id", readColumn("idAuteur", position, false));
		map.put("displayName", getAuthorDisplayName(position));
		
		return map;
	}
	public String getAuthorId(int position) {
		return  readColumn("idAuteur", position, false);
	}
	public String getAuthorPhotoUrl(int position) {
		return  readColumn("photoURL", position, false);
	}
	/**
	 * Empty strings count as absent. With a pseudonym and any part of the real name, the result is
	 * "pseudo (real name)"; otherwise it is whichever of the two exists. Example: pseudo "Zed",
	 * prenom "Ana", nom "Roy" gives "Zed (Ana Roy)"; only nom "Roy" gives "Roy"; all three null or
	 * empty gives "".
	 */
	public String getAuthorDisplayName(int position) {
		String pseudo = readColumn("pseudo", position, false);
		String prenom = readColumn("prenom", position, false);
		String nom = readColumn("nom", position, false);
		
		boolean hasPrenom, hasNom, hasPseudo;
		
		String res;
		
		if (pseudo == null && prenom == null && nom == null) {
			res = "";
		} else {
			hasPseudo = pseudo != null && pseudo.compareTo("") != 0;
			hasPrenom = prenom != null && prenom.compareTo("") != 0;
			hasNom = nom != null && nom.compareTo("") != 0;
			
			String fullName = hasPrenom && hasNom ? prenom + " " + nom : (hasPrenom ? prenom : (hasNom ? nom : ""));
			
			if (hasPseudo) {
				res = pseudo;
				if (hasPrenom || hasNom) {
					res += " (" + fullName + ")";
				}
			} else {
				res = fullName;
			}  
		}
		
		return res;
	}
	
	public String getAlbumId(int position) {
		String v = readColumn("idAlbum", position, false);

		return v;
	}
	public String getSeriesId(int position) {
		String v = readColumn("idSerie", position, false);

		return v;
	}
	/**
	 * With a non-blank idBdbuzz and an idAlbum, the URL comes from Album's format strings filled
	 * with the album id, using the HD format only for size 2. Otherwise couvertureURL is returned
	 * as stored for sizes 1 and 2, and as a thumbnail URL for size 0 or below. A missing
	 * couvertureURL gives null.
	 */
	public String getCoverUrl(int position, int size) { //size 0 low - 1 mid - 2 high
		String bdbuzzId = readColumn("idBdbuzz", position, false);
		
		if (!AppUtils.isBlank(bdbuzzId)) {
			String albumId = readColumn("idAlbum", position, false);
			
			if (albumId != null) {
				String format;
				
				if (size == 2) {
					format = Album.COVER_HD_URL_FORMAT;
				} else {
					format = Album.COVER_URL_FORMAT;
				}
				
				return String.format(format, albumId);
			}
		}
		
		String url = readColumn("couvertureURL", position, false);
		if (url == null) {
			return null;
		}
		if (size < 1) {
			url = Album.buildThumbnailUrl(url);
		}
		
		return url;
	}
	
	/**
	 * Prefers the "number" column and falls back to "nbAlbum" when "number" is null, empty or only
	 * spaces.
	 */
	public String getNumberLabel(int position) {
		String v = readColumn("number", position, false);
		if (AppUtils.isBlank(v)) {
			v = readColumn("nbAlbum", position, false);
		}
		return v;
	}
	
	public String getLoan(int position) {
		return readColumn("pretA", position, false);
	}
	
	public HashMap getSeriesCountInfo(int position) {
		HashMap info = new HashMap();
		
		info.put("titreserie", readColumn("titre", position, false));
		info.put("nb", readColumn("nbAlbum", position, false));
		
		
		return info;
	}
	
	/**
	 * Sort key taken from the mode's title column after Album.normalizeArticle; null when that
	 * column is missing.
	 */
	public String getSeriesSortKey(int position) {
		String t = readString(seriesTitleColumn, position);
		if (t != null) {
			t = Album.normalizeArticle(t);
		}
		
		return t;
	}
	
	public int getCount() {
		return (cursor != null) ? cursor.getCount() : 0;
	}
	
	public String getWishlisted(int position) {
		return readColumn("souhaite", position, false);
	}
	public String getTitleSortKey(int position) {
		String t = readColumn("titre", position, false);
		if (t != null) {
			t = Album.normalizeArticle(t);
		}
		
		return t;
	}
	public String getTome(int position) {
		return readColumn("tome", position, false);
	}
	
	public String getType(int position) {
		return readColumn("type", position, false);
	}
	/**
	 * Row 0 always gets a header: the first character of its name, or "Non classé" when the name
	 * is null or empty. A later row gets one only when it and the previous row both have names and
	 * their first characters differ, compared case-sensitively. Otherwise the result is null.
	 * Example: "Aube" after "Alpha" gives null, and "Bravo" after "Aube" gives "B".
	 */
	public String getSectionHeader(int position) {
		String currentName = readColumn(seriesTitleColumn, position, true);
		
		if (currentName != null && position == 0) {
			return "" + currentName.charAt(0);
		} else if (position == 0) {
			return "Non class\u00e9";
		} else if (position > 0 && currentName != null) {
			String previousName = readColumn(seriesTitleColumn, position - 1, true);

			
			if (previousName != null) {
				if (currentName.charAt(0) != previousName.charAt(0)) {
					return "" + currentName.charAt(0);
				}
			}
		}
			
		return null;
		
	}
	
	/**
	 * Only the exact string "1" counts as owned; "0", "true", null or a missing column give false.
	 */
	public boolean isOwned(int position) {
		String v = readColumn("possede", position, false);
		
		return v != null && v.compareTo("1") == 0;
	}
}
