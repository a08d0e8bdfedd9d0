/*
 * Exposes methods to page JavaScript through @JavascriptInterface. Version and user details come
 * back as hand-built JSON strings, and download or ownership checks come back as 1 or 0 ints.
 * buzzReady is forwarded to the ReadyListener installed with setDelegate.
 */
package com.EvriTia.BdBuzz.web;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.webkit.JavascriptInterface;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.EvriTia.BdBuzz.AlbumCollection;
import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.BuzzDatabase;
import com.EvriTia.BdBuzz.model.Album;

public class JSInterface {
	private Context context;
	/**
	 * Stays null until setDelegate is called, and while it is null buzzReady does nothing.
	 */
	private ReadyListener delegate;

	public JSInterface(Context ctx) {
		context = ctx;
	}

	@JavascriptInterface
	public void buzzReady() {
		if (delegate != null)
			delegate.onReady();
	}

	@JavascriptInterface
	public String getAppVersion() {

		// Starts empty, so on NameNotFoundException the method returns the empty string rather
		// than JSON.
		StringBuilder sb = new StringBuilder("");
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
					0);
			String version = pInfo.versionName;
			int buildVersion = pInfo.versionCode;

			// For versionName "2.1" and versionCode 15 this yields {"appVersion":"2.1",
			// "appBuild":"15", "platform":"android"}, with the build number quoted as a string.
			sb.append("{\"appVersion\":\"").append(version).append("\", \"appBuild\":\"")
					.append(buildVersion).append("\", \"platform\":\"android\"}");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	@JavascriptInterface
	public String getUserInfo() {
		MettanLogger.logError("getUserInfo");
		StringBuilder str = new StringBuilder("{\"username\":\"");
		// The username is inserted as returned by getEncodedLogin. "registered" is always "1" and
		// "facebookid" is always empty.
		str.append(AppSettings.getEncodedLogin()).append(
				"\", \"registered\":\"1\", \"facebookid\":\"");
		str.append("").append("\"}");
		MettanLogger.logError("UserInfo : " + str.toString());
		return str.toString();
	}

	@JavascriptInterface
	public int isAlbumBdbuzzDownloaded(String id) {
		MettanLogger.logError("isAlbumDownloaded");
		// Both download checks return the same AlbumCollection result, as 1 or 0 rather than a
		// boolean.
		return AlbumCollection.isDownloaded(id) ? 1 : 0;
	}

	@JavascriptInterface
	public int isAlbumDownloaded(String id) {
		MettanLogger.logError("isAlbumDownloaded");
		return AlbumCollection.isDownloaded(id) ? 1 : 0;
	}

	@JavascriptInterface
	public int isAlbumNumOwned(String idA) {
		MettanLogger.logError("isAlbumNumOwned : " + idA);
		try {
			// The parse only validates the id and its value is discarded: "12" passes, while "12a"
			// returns 0 before any database query.
			Integer.parseInt(idA);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return 0;
		}

		int ret = 0;

		final String[] selectArgs = new String[] { "couvertureURL", "titre", "tome", "serieTitre",
				"auteur", "illust", "coloriste", "editeur", "releaseDate", "isbn", "collection",
				"pages", "format", "integrale", "possede", "type", "pretA", "extrait", "souhaite",
				"idAvecomics", "idIzneo", "idBdbuzz", "idAlbum", "resume", "id", "idSerie" };

		// Queries Album rows whose idAlbum equals the argument, and only the first row is read.
		// loadFromCursor fills the fields and loadFromDb then completes them before isDigital is
		// tested.
		Cursor s = BuzzDatabase.queryTableOrdered("Album", new String[][] { { "Album.idAlbum ",
				idA } }, null, selectArgs);

		if (s.moveToFirst()) {
			Album a = new Album(context);
			a.loadFromCursor(s);
			a.loadFromDb();
			if (a.isDigital)
				ret = 1;

		}
		// Closed on both paths, including when no row matched and the result stays 0.
		s.close();

		return ret;
	}

	@JavascriptInterface
	public int isAlbumPapierOwned(String idA) {
		MettanLogger.logError("isAlbumPapierOwned");
		int ret = 0;

		try {
			Integer.parseInt(idA);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return 0;
		}

		final String[] selectArgs = new String[] { "couvertureURL", "titre", "tome", "serieTitre",
				"auteur", "illust", "coloriste", "editeur", "releaseDate", "isbn", "collection",
				"pages", "format", "integrale", "possede", "type", "pretA", "extrait", "souhaite",
				"idAvecomics", "idIzneo", "idBdbuzz", "idAlbum", "resume", "id", "idSerie" };
		// Same query as isAlbumNumOwned, and here the answer depends on isPaper instead of
		// isDigital.
		Cursor s = BuzzDatabase.queryTableOrdered("Album", new String[][] { { "Album.idAlbum ",
				idA } }, null, selectArgs);

		if (s.moveToFirst()) {
			Album a = new Album(context);
			a.loadFromCursor(s);
			a.loadFromDb();
			if (a.isPaper)
				ret = 1;

		}
		s.close();

		return ret;

	}

	public void setDelegate(ReadyListener delegate) {
		this.delegate = delegate;
	}

}
