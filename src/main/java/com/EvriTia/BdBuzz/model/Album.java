/*
 * Holds one comic album's catalogue and collection data, filled by one of three loaders: a
 * database cursor, a server map or a JSON object, with toJson writing part of it back. loadFromDb
 * then merges the stored collection rows for albumId, setting isPaper, isDigital, wished and
 * lentTo. The dash-separated bdbuzzId drives the id sent to the cart, both price lookups through
 * PriceTiers, and the cached digitalState that picks cover URLs. Each loader resets digitalState
 * to -1 so isDigitalAvailable recomputes it on next use. addToCart calls loadFromDb first, so its
 * ownership check sees the stored rows.
 */
package com.EvriTia.BdBuzz.model;

import android.content.Context;
import android.database.Cursor;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.EvriTia.BdBuzz.AppUtils;
import com.EvriTia.BdBuzz.BdBuzzDatabase;
import com.EvriTia.BdBuzz.BuzzDatabase;
import com.EvriTia.BdBuzz.NumeriqueDatabase;
import com.EvriTia.BdBuzz.SearchApi;
import com.EvriTia.BdBuzz.cart.Cart;
import com.EvriTia.BdBuzz.cart.CartItem;
import com.EvriTia.BdBuzz.network.ApiUrls;
import com.EvriTia.BdBuzz.network.PriceTiers;

import app.ui.dialog.ErrorDialog;
import app.util.strings.StringHelper;

import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class Album
	extends AlbumDataReader
{

	/**
	 * Filled with albumId by getCoverUrl for digital albums at every infoLevel except 2.
	 */
	public final static String COVER_URL_FORMAT = ApiUrls.getSiteUrl(
		"/covers/%s.jpg");
	/**
	 * Used instead of COVER_URL_FORMAT when getCoverUrl is called with infoLevel 2.
	 */
	public final static String COVER_HD_URL_FORMAT = ApiUrls.getSiteUrl(
		"/coversHD/%s.jpg");
	/**
	 * Articles that normalizeArticle moves from a trailing "(X)" to the front, tried in this
	 * order.
	 */
	private final static String[] NAME_BLACKLIST = new String[]{"Le", "La", "Les", "L'", "The"};
	/**
	 * Needed to show dialogs in addToCart and to reach PriceTiers in both price methods.
	 */
	private Context context;
	/**
	 * Set only by loadFromMap; isFromMap reports whether it is non-null.
	 */
	private HashMap sourceMap;

	public String albumId;
	public String author;
	public boolean paperback;
	public String bdbuzzId;
	public String collection;
	public String colorist;
	public String coverUrl;
	public String editedDate;
	public String publisher;
	public String format;
	public String genre;
	public String illustrator;
	public boolean integrale;
	public String isbn;

	public String eanPaper;
	public String eanDigital;

	public String pages;
	public String plate;
	public String plateUrl;
	public boolean owned;
	public boolean isPaper;

	public boolean isDigital;
	public boolean wished;
	public String releaseDate;
	public String summary;
	public String serieId;
	public String serieTitle;
	public boolean wishlisted;
	public String title;
	public int volume;
	public String type;
	public String izneoId;
	/**
	 * -1 means not yet computed, 1 digital available, 0 not available; it starts at Java's default
	 * 0, so before any loader runs isDigitalAvailable returns false without checking bdbuzzId.
	 */
	private int digitalState;
	public boolean availableWorldwide;
	public String subscriptionIds;
	/**
	 * -1 until a cursor row is read; loadFromDb copies its row fields only while it is still -1.
	 */
	public int rowId;
	public String lentTo;

	/**
	 * rowId and volume start at -1 as "unknown" markers, every other field at null or false.
	 */
	public Album(Context context) {
		rowId = -1;
		albumId = null;
		izneoId = null;
		bdbuzzId = null;
		serieId = null;
		author = null;
		paperback = false;
		collection = null;
		colorist = null;
		coverUrl = null;
		editedDate = null;
		publisher = null;
		format = null;
		genre = null;
		illustrator = null;
		integrale = false;
		isbn = null;
		pages = null;
		plate = null;
		plateUrl = null;
		owned = false;
		isPaper = false;
		isDigital = false;
		wished = false;
		lentTo = null;
		releaseDate = null;
		summary = null;
		serieTitle = null;
		wishlisted = false;
		title = null;
		volume = -1;
		type = null;
		availableWorldwide = false;
		subscriptionIds = null;
		this.context = context;
	}

	/**
	 * Keeps only the text after the last '/', so ".../Couvertures/123.jpg" becomes catalogueHost +
	 * "/thb_couv/123.jpg"; with no '/' the whole string is kept, since lastIndexOf returns -1.
	 */
	public static String buildThumbnailUrl(String s) {
		String fileName = s.substring(s.lastIndexOf('/') + 1, s.length());
		Object[] formatArgs = new Object[1];
		formatArgs[0] = fileName;
		return String.format(
			(new StringBuilder(SearchApi.catalogueHost + "/thb_couv/")).
			append("%s").
			toString(),
			formatArgs);
	}

	// Moves a trailing article such as "(Le)" to the front of the name.
	public static String normalizeArticle(String s) {
		// Trimming first lets endsWith see the closing parenthesis, e.g. " Chat (Le) " becomes
		// "Chat (Le)" and then "Le Chat"; replace drops every occurrence of the suffix, not only
		// the trailing one.
		String result = s.trim();
		String articles[] = NAME_BLACKLIST;
		int count = articles.length;
		for (int j = 0; j < count; j++) {
			String article = articles[j];
			String suffix = StringHelper.join3("(", article, ")");
			if (result.endsWith(suffix)) {
				result = (new StringBuilder()).append(article).append(" ").append(result.
					replace(suffix, "")).toString().trim();
			}
		}

		return result;
	}

	/**
	 * True only when serieId is set and BdBuzzDatabase reports that series as followed.
	 */
	public boolean hasSerieId()
	{
		return serieId != null && BdBuzzDatabase.isFollowed(this.serieId);
	}

	/**
	 * Returns true only when a new CartItem was added; an already digital album, an album already
	 * in the cart, a non-positive id or price, a null cart id, or any exception all end in false.
	 */
	public boolean addToCart()
	{
		// Must run before the isDigital test, since only the stored rows of type "izneobybdbuzz"
		// or "bdbuzz" set that flag.
		this.loadFromDb();
		if (this.isDigital)
		{
			ErrorDialog infoDialog = new ErrorDialog(this.context, "Vous possédez déjà cet album");
			infoDialog.show();
		} else {
			try
			{
				int id = Integer.parseInt(albumId);
				Double price = getPaperPrice();
				String path = coverUrl;
				// Turns the full cover path into the thumbnail path shown in the cart, e.g.
				// ".../Couvertures/12.JPG" becomes ".../thb_couv/12.jpg".
				path = path.replaceAll("Couvertures", "thb_couv");
				path = path.replaceAll(".JPG", ".jpg");
				// Passing true makes an album with only an izneo id yield null unless
				// NumeriqueDatabase holds the book, which fails the check below.
				String bdbuzzId = this.computeBdbuzzId(true);
				// getPaperPrice returns -1.0 for a blank or malformed bdbuzzId, so price > 0
				// rejects those albums.
				if (id > 0 && price > 0 && bdbuzzId != null)
				{
					if (Cart.containsId(id))
					{
						// The listener ignores the album and refreshes the main screen when the
						// dialog reports true.
						ErrorDialog inCartDialog = new ErrorDialog(this.context, "Cet album est déjà dans votre panier", "", "Panier", "Fermer", new CartDialogListener(this));
						inCartDialog.show();
					} else {
						CartItem cartItem = new CartItem(id, bdbuzzId, price, path, title, serieTitle, volume + "", "Achat", 1);
						Cart.addSecond(cartItem);
						return true;
					}
				} else {
					MettanLogger.logError("pb");
				}
			} catch (Exception ignore) {
				ignore.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Reads every Album table row whose Album.idAlbum equals albumId; with no matching rows no
	 * field changes and the cursor is just closed.
	 */
	public void loadFromDb() {
		// Carries the wishlisted flag from a cursor or map load into wished before the rows can
		// set it.
		if (wished == false) wished = wishlisted;
		String colAlbumId = "Album.idAlbum";
		String[] order = new String[] { "possede", "type", "pretA", "id"
				, "perso1"
				, "perso2"
				, "perso3"
				, "perso4"
				, "perso5"
				, "souhaite" };
		String selection[][] = new String[1][2];
		selection[0][0] = colAlbumId;
		selection[0][1] = albumId;
		Cursor cursor = BuzzDatabase.queryTableOrdered("Album", selection, null, order);

		if (cursor.moveToFirst()) // moveToFirst == True if success
		{
			// Row fields are copied only while rowId is still -1, so an album already loaded with
			// its row id, or loaded here once, keeps its owned, type and rowId values.
			if (rowId == -1) {
				owned = getBoolean(cursor, "possede");
				type = getString(cursor, "type");
				rowId = getInt(cursor, "id");
				String customField1 = getString(cursor, "perso1");
				String customField2 = getString(cursor, "perso2");
				String customField3 = getString(cursor, "perso3");
				boolean customField4 = getBoolean(cursor, "perso4");
				byte[] customField5;
				try {
					customField5 = cursor.getBlob(cursor.getColumnIndexOrThrow("perso5"));
				} catch (IllegalArgumentException e) {
				}
				if (wished == false) {
					wished = getBoolean(cursor, "souhaite");
				}
				// Rows are tried in turn until one gives a non-blank pretA, so the first lender
				// found wins.
				if (AppUtils.isBlank(lentTo)) {
					lentTo = getString(cursor, "pretA");
				}
			}
			// One album can have several rows, one per copy type; any "papier" row sets isPaper
			// and any "izneobybdbuzz" or "bdbuzz" row sets isDigital, and neither flag is ever
			// cleared here.
			String typ = getString(cursor, "type");
			if (typ.compareToIgnoreCase("papier") == 0) {
				isPaper = true;
			} else if (typ.compareToIgnoreCase("izneobybdbuzz") == 0 || typ.compareToIgnoreCase("bdbuzz") == 0) {
				isDigital = true;
			}

			// The remaining rows only add flags: the type checks, wished and lentTo repeat, but
			// owned, type and rowId stay from the first row.
			while ( cursor.moveToNext()) {
				typ = getString(cursor, "type");
				if (typ.compareToIgnoreCase("papier") == 0) {
					isPaper = true;
				} else if (typ.compareToIgnoreCase("izneobybdbuzz") == 0 || typ.compareToIgnoreCase("bdbuzz") == 0) {
					isDigital = true;
				}
				if (wished == false) {
					wished = getBoolean(cursor, "souhaite");
				}
				if (AppUtils.isBlank(lentTo)) {
					lentTo = getString(cursor, "pretA");
				}
			}
		}

		cursor.close();
	}

	/**
	 * Returns 1 when bdbuzzId is set, even if izneoId is too, 2 when only izneoId is set, and -1
	 * when neither is.
	 */
	public int getIdKind() {
		if (AppUtils.isBlank(bdbuzzId) == false) {
			return 1;
		} else if (AppUtils.isBlank(izneoId) == false) {
			return 2;
		} else {
			return -1;
		}
	}

	/**
	 * Digital albums use the site cover built from albumId; otherwise infoLevel 1 or more gives
	 * the full coverUrl and anything lower gives the thumbnail, e.g. level 0 on
	 * ".../Couvertures/9.jpg" gives catalogueHost + "/thb_couv/9.jpg".
	 */
	public String getCoverUrl(int infoLevel) {
		if (isDigitalAvailable()) {
			Object[] formatArgs = new Object[1];
			formatArgs[0] = albumId;
			return String.format(
				infoLevel != 2 ? COVER_URL_FORMAT : COVER_HD_URL_FORMAT,
				formatArgs);
		}
		if (infoLevel >= 1) {
			return coverUrl;
		}
		return buildThumbnailUrl(coverUrl);
	}

	public HashMap getSourceMap() {
		return this.sourceMap;
	}

	/**
	 * Returns -1 when albumId is null or not a decimal integer, since parseInt throws
	 * NumberFormatException for both.
	 */
	public int getAlbumIdNumber() {
		int i;
		try {
			i = Integer.parseInt(albumId);
		} catch (NumberFormatException ee) {
			ee.printStackTrace();
			i = -1;
		}
		return i;
	}

	public String getBdbuzzId() {
		return computeBdbuzzId(false);
	}

	/**
	 * A non-blank id starting with 'I' is returned as is; any other is cut at its first '-', e.g.
	 * "123-CAT-T01-E2-X" gives "123", and it needs at least five tokens. With a blank bdbuzzId the
	 * result is "I" + izneoId, or null when theVeryOnline is true and NumeriqueDatabase lacks
	 * albumId.
	 */
	public String computeBdbuzzId(boolean theVeryOnline) {
		String result;
		if (AppUtils.isBlank(bdbuzzId) == false) {
			result = bdbuzzId;
			if (result != null && result.charAt(0) == 'I') {
				return result;
			} else {
				// Only the first token is kept; the others are read so that a malformed id throws
				StringTokenizer tokens = new StringTokenizer(result, "-");
				result = tokens.nextToken();
				String category = tokens.nextToken().toLowerCase();
				String tome = tokens.nextToken().toLowerCase();
				if (tome != null) {
					tome = tome.toLowerCase();
				}
				String num_album = tokens.nextToken();
				String lastToken = tokens.nextToken();
			}
		} else {
			if ((theVeryOnline == true) && (NumeriqueDatabase.hasBook(albumId) == true)) {
				result = StringHelper.newBuilder("I").append(izneoId).toString();
			} else {
				if (theVeryOnline == false) {
					result = StringHelper.newBuilder("I").append(izneoId).toString();
				} else {
					result = null;
				}
			}
		}
		return result;
	}

	/**
	 * Booleans are written as "1" or "0" and the keys match the fallback names loadFromJson reads;
	 * izneoId, owned, type and the digital flags are not written, and null is returned if a put
	 * fails.
	 */
	public JSONObject toJson() {

		JSONObject albJson = new JSONObject();
		try {
			albJson.put("idAlbum", albumId);
			albJson.put("idBdbuzz", bdbuzzId);
			albJson.put("idSerie", serieId);
			albJson.put("auteur", author);
			albJson.put("broche", paperback ? "1" : "0");
			albJson.put("collection", collection);
			albJson.put("coloriste", colorist);
			albJson.put("couvertureURL", coverUrl);
			albJson.put("releaseDate", editedDate);
			albJson.put("editeur", publisher);
			albJson.put("format", format);
			albJson.put("genre", genre);
			albJson.put("illust", illustrator);
			albJson.put("integrale", integrale ? "1" : "0");
			albJson.put("isbn", isbn);
			albJson.put("pages", pages);
			albJson.put("planche", plate);
			albJson.put("plancheURL", plateUrl);
			// Replaces the releaseDate value taken from editedDate above, so only releaseDate
			// survives; loadFromJson reads it back into both editedDate and releaseDate.
			albJson.put("releaseDate", releaseDate);
			albJson.put("resume", summary);
			albJson.put("serieTitre", serieTitle);
			albJson.put("titre", title);
			albJson.put("tome", volume);
			albJson.put("id_abos", subscriptionIds);
			return albJson;
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns -1.0 when bdbuzzId is blank or has fewer than five dash tokens; otherwise the price
	 * level comes from the lowercased second token, e.g. "123-CAT-T01-E2-X" looks up
	 * getLevel("cat"), while an 'I' id looks up a null edition.
	 */
	public Double getDigitalPrice() {
		Double prix = -1.0;
		if (AppUtils.isBlank(bdbuzzId) == false) {
			try {
				String edition = null;

				String id = bdbuzzId;

				if (id != null && (id.charAt(0)) == 'I') {
					edition = null;
				} else {
					StringTokenizer tokens = new StringTokenizer(id, "-");
					String firstToken = tokens.nextToken();
					String category = tokens.nextToken().toLowerCase();
					String tome = tokens.nextToken().toLowerCase();
					if (tome != null) {
						tome = tome.toLowerCase();
					}

					String codeEdit = tokens.nextToken();
					String lastToken = tokens. nextToken();

					edition = category;
				}

				prix = PriceTiers.getInstance(this.context).getLevel(edition).doubleValue();
			}
			catch (NoSuchElementException e) {
			}
		}
		return prix;
	}

	/**
	 * 1 when bdbuzzId is non-blank, else -1; isDigitalAvailable caches this test.
	 */
	public int getBdbuzzState() {
		int state = -1;
		if (AppUtils.isBlank(bdbuzzId) == false) {
			state = 1;
		}
		return state;
	}

	/**
	 * Same parsing and -1.0 fallback as getDigitalPrice, but the lowercased third token goes to
	 * getPrice, e.g. "123-CAT-T01-E2-X" looks up "t01".
	 */
	public Double getPaperPrice() {
		Double prix = -1.0;
		if (AppUtils.isBlank(bdbuzzId) == false) {
			try {
				String edition = null;

				String id = bdbuzzId;

				if (id != null && (id.charAt(0)) == 'I') {
					edition = null;
				} else {
					StringTokenizer tokens = new StringTokenizer(id, "-");
					String firstToken = tokens.nextToken();
					String category = tokens.nextToken().toLowerCase();
					String tome = tokens.nextToken().toLowerCase();
					if (tome != null) {
						tome = tome.toLowerCase();
					}

					String codeEdit = tokens.nextToken();
					String lastToken = tokens.nextToken();

					edition = tome;
				}

				prix = PriceTiers.getInstance(this.context).getPrice(edition).doubleValue();
			}
			catch (NoSuchElementException e) {
			}
		}
		return prix;
	}

	/**
	 * Applies normalizeArticle to the series title; a null title makes trim throw.
	 */
	public String getNormalizedSerieTitle() {
		return normalizeArticle(this.serieTitle);
	}

	public String getNormalizedTitle() {
		return normalizeArticle(this.title);
	}

	public void loadFromCursor(Cursor cursor) {
		// Reads only when the cursor sits on a real row; otherwise fields are untouched, though
		// digitalState is still reset. Missing columns give null, -1 or false through
		// AlbumDataReader.
		if (cursor != null && cursor.getPosition() > -1 && cursor.getPosition() < cursor.getCount()) {
			rowId = getInt(cursor, "id");
			albumId = getString(cursor, "idAlbum");
			izneoId = getString(cursor, "idIzneo");
			bdbuzzId = getString(cursor, "idBdbuzz");
			serieId = getString(cursor, "idSerie");
			author = getString(cursor, "auteur");
			paperback = getBoolean(cursor, "broche");
			collection = getString(cursor, "collection");
			colorist = getString(cursor, "coloriste");
			getString(cursor, "commentaires");
			coverUrl = getString(cursor, "couvertureURL");
			editedDate = getString(cursor, "dateEdited");
			publisher = getString(cursor, "editeur");
			format = getString(cursor, "format");
			genre = getString(cursor, "genre");
			illustrator = getString(cursor, "illust");
			integrale = getBoolean(cursor, "integrale");
			isbn = getString(cursor, "isbn");
			getInt(cursor, "numeriqueFile");
			getString(cursor, "numeriqueProvider");
			pages = getString(cursor, "pages");
			getString(cursor, "pathToExtrait");
			getString(cursor, "pathToFiles");
			plate = getString(cursor, "planche");
			plateUrl = getString(cursor, "plancheURL");
			owned = getBoolean(cursor, "possede");
			lentTo = getString(cursor, "pretA");
			getString(cursor, "prix");
			releaseDate = getString(cursor, "releaseDate");
			summary = getString(cursor, "resume");
			serieTitle = getString(cursor, "serieTitre");
			wishlisted = getBoolean(cursor, "souhaite");
			title = getString(cursor, "titre");
			volume = getInt(cursor, "tome");
			type = getString(cursor, "type");
			getString(cursor, "perso1");
			getString(cursor, "perso2");
			getString(cursor, "perso3");
			getBoolean(cursor, "perso4");
			byte[] cpt;
			try {
				cpt = cursor.getBlob(cursor.getColumnIndexOrThrow("perso5"));
			} catch (IllegalArgumentException e) {
			}
		}
		digitalState = -1;
	}

	/**
	 * Map keys are lowercase server names; both editedDate and releaseDate come from "dl", and
	 * fields whose key is absent become null, false or -1.
	 */
	public void loadFromMap(HashMap map) {
		albumId = getStringFromMap(map, "idalbum");
		izneoId = getStringFromMap(map, "idizneo");
		bdbuzzId = getStringFromMap(map, "idbdbuzz");
		serieId = getStringFromMap(map, "idserie");
		paperback = getBooleanFromMap(map, "broche");
		collection = getStringFromMap(map, "collection");
		getStringFromMap(map, "commentaires");
		coverUrl = getStringFromMap(map, "couverture");
		editedDate = getStringFromMap(map, "dl");
		publisher = getStringFromMap(map, "editeur");
		format = getStringFromMap(map, "format");
		genre = getStringFromMap(map, "styleserie");
		integrale = getBooleanFromMap(map, "integrale");
		isbn = getStringFromMap(map, "isbn");
		eanPaper = getStringFromMap(map, "ean_papier");
		eanDigital = getStringFromMap(map, "ean_numerique");
		pages = getStringFromMap(map, "pages");
		plateUrl = getStringFromMap(map, "planche");
		releaseDate = getStringFromMap(map, "dl");
		summary = getStringFromMap(map, "resume");
		// A summary under five characters is replaced by the series comment, which may itself be
		// null.
		if (summary == null || summary.length() < 5) {
			String seriesComment = getStringFromMap(map, "commentaireserie");
			summary = seriesComment;
		}
		serieTitle = getStringFromMap(map, "titreserie");
		title = getStringFromMap(map, "titre");
		String num = getStringFromMap(map, "num");
		int parsedValue;
		try {
			parsedValue = Integer.parseInt(num);
		} catch (NumberFormatException exc) {
			parsedValue = -1;
		}
		volume = parsedValue;
		type = getStringFromMap(map, "type");
		// Walks "SAuteur1", "SAuteur2" and on until an index is missing; each entry holds role,
		// prenom and nom, and the first scénariste, dessinateur and coloriste fill author,
		// illustrator and colorist as "prenom nom", e.g. a dessinateur Anne Roux gives "Anne
		// Roux". Fields already non-null are kept.
		for (int j = 1; map.containsKey((new StringBuilder()).append("SAuteur").append(
				j).toString()); j++) {
			HashMap hashmap = (HashMap) map.get((new StringBuilder()).append(
					"SAuteur").append(j).toString());
			if (author == null && hashmap.get("role").toString().equals(
					"Scénariste")) {
				author = (new StringBuilder()).append(hashmap.get("prenom").
					toString()).append(" ").append(hashmap.get("nom").toString()).
					toString();
				continue;
			}
			if (illustrator == null && hashmap.get("role").toString().equals(
					"Dessinateur")) {
				illustrator = (new StringBuilder()).append(hashmap.get("prenom").
					toString()).append(" ").append(hashmap.get("nom").toString()).
					toString();
			} else if (colorist == null && hashmap.get("role").toString().equals(
					"Coloriste")) {
				colorist = (new StringBuilder()).append(hashmap.get("prenom").
					toString()).append(" ").append(hashmap.get("nom").toString()).
					toString();
			}
		}

		// Only the exact value "1" sets availableWorldwide; a missing or non-numeric value parses
		// to -1 and gives false.
		String str = getStringFromMap(map, "isAvailableWorldwide");
		int worldwideFlag;
		try {
			worldwideFlag = Integer.parseInt(str);
		} catch (NumberFormatException exc) {
			worldwideFlag = -1;
		}
		availableWorldwide = worldwideFlag == 1;
		subscriptionIds = getStringFromMap(map, "id_abos");
		// Keeping the map lets getSourceMap and isFromMap reach the raw server data later.
		sourceMap = map;
		digitalState = -1;
	}

	/**
	 * Accepts both the server key names and the names toJson writes; any other required key that
	 * is missing throws JSONException, leaving the fields set before it changed. Only "planche" is
	 * optional, and izneoId is not read.
	 */
	public void loadFromJson(JSONObject json) throws JSONException {
		if (json.has("idalbum") == true) {
			albumId = json.getString("idalbum");
		} else {
			albumId = json.getString("idAlbum");
		}
		if (json.has("idbdbuzz") == true) {
			bdbuzzId = json.getString("idbdbuzz");
		} else {
			bdbuzzId = json.getString("idBdbuzz");
		}
		serieId = json.getString("idSerie");
		author = json.getString("auteur");
		paperback = json.getString("broche").compareTo("1") == 0;
		collection = json.getString("collection");
		colorist = json.getString("coloriste");
		if (json.has("couverture") == true) {
			coverUrl = json.getString("couverture");
		} else {
			coverUrl = json.getString("couvertureURL");
		}
		if (json.has("dl") == true) {
			editedDate = json.getString("dl");
		} else {
			editedDate = json.getString("releaseDate");
		}
		publisher = json.getString("editeur");
		format = json.getString("format");
		genre = json.getString("genre");
		illustrator = json.getString("illust");
		integrale = json.getString("integrale").compareTo("1") == 0;
		isbn = json.getString("isbn");
		pages = json.getString("pages");
		if (json.has("planche") == true) {
			plate = json.getString("planche");
		}
		plateUrl = json.getString("plancheURL");
		if (json.has("dateparution") == true) {
			releaseDate = json.getString("dateparution");
		} else {
			releaseDate = json.getString("releaseDate");
		}
		summary = json.getString("resume");
		serieTitle = json.getString("serieTitre");
		title = json.getString("titre");
		if (json.has("num") == true) {
			volume = json.getInt("num");
		} else {
			volume = json.getInt("tome");
		}
		subscriptionIds = json.getString("id_abos");
		digitalState = -1;
	}

	/**
	 * Computed on first call after a loader and cached, so a later change to bdbuzzId is seen only
	 * after the next loader resets digitalState.
	 */
	public boolean isDigitalAvailable() {
		if (this.digitalState == -1) {
			if (this.getBdbuzzState() != -1) {
				this.digitalState = 1;
			} else {
				this.digitalState = 0;
			}
		}

		return (this.digitalState == 1) ? true : false;
	}

	public boolean isFromMap() {
		return this.sourceMap != null;
	}

}
