/*
 * Keeps the app's settings, login credentials and album rights in static fields, persisted as an
 * XML file named Settings under the private BdBuzz/System directory. Constructing an instance is
 * what loads them: it writes a default file on first launch or hands the existing one to
 * XmlFeedReader. Then, when a login and password are present, it asks RightsRefresher for a
 * refresh, starts the database download once, loads downloaded albums and builds userAgent. The
 * credential getters rebuild an instance whenever login or password is still null, so they work
 * before any explicit load. toXml and saveSettings write the static state back to the same file.
 */
package com.EvriTia.BdBuzz;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Xml;

import com.SolvoLia.MettanLibrary.Utils.LoadingThread;
import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.EvriTia.BdBuzz.auth.BdMeHelper;
import com.EvriTia.BdBuzz.auth.FacebookConnectHelper;
import com.EvriTia.BdBuzz.dialog.WaitingDialog;
import com.EvriTia.BdBuzz.download.DownloadQueue;
import com.EvriTia.BdBuzz.wishlist.RightsRefresher;
import com.facebook.login.LoginManager;

import app.ui.dialog.ErrorDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlSerializer;

public class AppSettings {

	/**
	 * A null value means not loaded yet, because the getters reload on null, while an empty string
	 * means no account, as set on first launch and by logout.
	 */
	private static String login, password, userId;
	public static String userName;
	private static File settingsFile, systemDir;
	public static boolean syncEnabled = true;
	public static int displayStartInfo = 1;
	public static int sonyOption = -2;
	/**
	 * Maps a right id (idbdbuzz, or the second id field when that one is blank) to an album id;
	 * created by the constructor and used as the lock by both fetchRights and toXml.
	 */
	public static HashMap rights;
	public static boolean sdStock;
	public static boolean paperOrNumeric;
	public static boolean aboAutoDelete;
	public static int openingTab = 2;
	public static String currentDownloadKey;
	public static boolean dbLoading;
	public static boolean dbLoaded;
	public static boolean firstSynchro = true;
	public static boolean pendingSync;
	public static String bdmePlus;
	private static boolean pushEnabled = true;
	public static String lastSyncDate = "";

	private static boolean showStartingPub  = true;
	private static boolean wishlistPublic = false;

	/**
	 * The constructor replaces this with the version and a screen-class suffix; callers see only
	 * this prefix before the first construction.
	 */
	public static String userAgent = "bdBuzzAndroid/";

	public static String fbToken;
	public static long fbTokenExpiration;

	public static int appMode;
	public static boolean enablePaperGestion = true;

	static Context appContext;

	public AppSettings(Context context) {
		appContext = context;
		
		systemDir = new File(context.getDir("BdBuzz", Context.MODE_PRIVATE), "System");
		rights = new HashMap();

		if (!systemDir.exists()) {
			systemDir.mkdirs();
		}
		// A scan that finds no entry named Settings leaves settingsFile null, which marks a first
		// launch below; being static, settingsFile keeps any value set by an earlier construction.
		File[] files = systemDir.listFiles();
		for (File curr : files) {
			if (curr.getName().equals("Settings")) {
				settingsFile = curr;
			}
		}
		if (settingsFile == null) {
			// first launch
			MettanLogger.logDebug("firstLaunch");

			settingsFile = new File(systemDir, "Settings");
			login = "";
			password = "";
			userName = "";
			userId = "";
			// The file is written from the fields just reset, so it holds empty credentials
			// together with the static defaults, such as displayStartInfo 1 and openingTab 2.
			try {
				FileOutputStream fos = new FileOutputStream(settingsFile);
				OutputStreamWriter osr = new OutputStreamWriter(fos);

				osr.write(toXml());
				osr.flush();
				osr.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// old settings file
			XmlFeedReader reader = new XmlFeedReader("file://"
					+ settingsFile.getAbsolutePath(), 4);
			reader.parseResults();
		}
		
		// A rights refresh is requested only when both login and password are non-empty, the same
		// test as hasCredentials.
		if (login != null && login.compareTo("") != 0 && password != null
				&& password.compareTo("") != 0) {
			RightsRefresher.getInstance().requestRefresh();
		}

		// The download method checks dbLoaded again under the class lock, so this outer test only
		// skips the call once the flag is set.
		if (!dbLoaded) {
			loadIzneoDb();
		}
		AlbumCollection.loadDownloadedAlbums(context);

		// Falls back to -42 when the package lookup fails, giving for example bdBuzzAndroid/-42
		// (phone-<480sw;apiVersion-N) on a small screen, with N being Build.VERSION.SDK_INT.
		String apk = "-42";
		try {
			apk = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		userAgent = new StringBuilder().append("bdBuzzAndroid/").append(apk).toString();

		// Screen classes are tested from largest to smallest and only the first match adds its
		// tag; the opening parenthesis is closed after apiVersion below.
		if (Main.isXXLargeScreen()) {
			userAgent = new StringBuilder().append(userAgent).append(" (tablet-720sw;").toString();
		} else if(Main.isXLargeScreen()) {
			userAgent = userAgent + " (tablet-600sw;";
		} else if(Main.isLargeScreen()) {
			userAgent = userAgent + " (tablet-480sw;";
		}
		else {
			userAgent = userAgent + " (phone-<480sw;";
		}
		userAgent = new StringBuilder().append(userAgent).append("apiVersion-").append(Build.VERSION.SDK_INT).append(")").toString();
	}

	/**
	 * Asks SearchApi.numericSearch for the rights of the current login. Each result holding both
	 * an id and an album id is recorded in rights, stored through AlbumStore with mode 4 and
	 * returned. Entries already in rights are kept, a repeated id overwrites its album id, and a
	 * null search result gives an empty list.
	 */
	public static ArrayList fetchRights() {
		HashMap parameters = new HashMap();
		ArrayList result = new ArrayList();
		
		parameters.put("Username", login);
		SearchApi numericSearch = new SearchApi();
		ArrayList tmp = numericSearch.numericSearch(parameters);

		String id;
		if (tmp != null) {
			// rights must already exist, which the constructor ensures, because the loop locks on
			// it.
			synchronized (rights) {

				for (int i = 0; i < tmp.size(); i++) {
					// Example: a blank idbdbuzz, a second id of 77 and an idalbum of 12 give
					// rights[77] = 12; an empty idalbum skips the entry entirely.
					id = (String) StorageUtils.getMapValue((HashMap) tmp.get(i), "idbdbuzz");
					String idIzneo = (String) StorageUtils.getMapValue((HashMap) tmp.get(i), "idizneo");
					if (AppUtils.isBlank(id)) {
						if(!AppUtils.isBlank(idIzneo)) {
							id = idIzneo;
						}
					}
					String idAlbum = (String) StorageUtils.getMapValue((HashMap) tmp.get(i), "idalbum");
					if (idAlbum != null && idAlbum.compareTo("") != 0
							&& id != null
							&& id.compareTo("") != 0) {
						AppSettings.rights.put(id, idAlbum);
						new AlbumStore().storeAlbum((HashMap) tmp.get(i),
								4);
						result.add((HashMap) tmp.get(i));
					}
				}

			}
		}
		return result;
	}

	/**
	 * Resets credentials and user name to empty strings, so hasCredentials turns false at once. It
	 * then ends any Facebook session, empties the download queue, and runs DeleteAlbumsTask behind
	 * a waiting dialog that reports to a fresh ResultHandler.
	 */
	public static void logout(Context context) {
		login = "";
		password = "";
		userName = "";
		userId = "";
		showStartingPub  = true;
		BdMeHelper.getInstance();
		// The Facebook logout runs only when a non-empty token is held, after
		// FacebookConnectHelper.getInstance() has been called.
		if (fbToken != null && fbToken.length() > 0) { 
			FacebookConnectHelper.getInstance();
			LoginManager.getInstance().logOut();
		}
		fbToken = null;
		ResultHandler resultHandler = new ResultHandler();
		DownloadQueue.getInstance().clear();
		LoadingThread loadingThread = new DeleteAlbumsTask(context, resultHandler);
		WaitingDialog waitingDialog = new WaitingDialog(context, "Déconnection, veuillez patienter");
		waitingDialog.setLoading(true);
		loadingThread.setDialog(waitingDialog);
		loadingThread.showAndStart();
	}

	/**
	 * Serializes every persisted field into one BdBuzzSetting document in a fixed element order.
	 * Booleans become 1 or 0, except firstSynchro (1 or 2) and Stock (SD or Tel), and null strings
	 * become empty text. Each rights entry becomes a BdBuzzRight with idBdBuzz and idBdGest
	 * children. Returns null if the serializer throws.
	 */
	private static String toXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);

			serializer.startTag("", "BdBuzzSetting");

			serializer.startTag("", "Stock");
			if (sdStock) {
				serializer.text("SD");
			} else {
				serializer.text("Tel");
			}
			serializer.endTag("", "Stock");

			serializer.startTag("", "DisplayStartInfo");
			serializer.text(displayStartInfo + "");
			serializer.endTag("", "DisplayStartInfo");

			serializer.startTag("", "SonyOption");
			serializer.text(sonyOption + "");
			serializer.endTag("", "SonyOption");
			
			serializer.startTag("", "push");
			if (pushEnabled) {
				serializer.text("1");
			} else {
				serializer.text("0");
			}
			serializer.endTag("", "push");
			
			serializer.startTag("", "enablePaperGestion");
			serializer.text(enablePaperGestion?"1":"0");
			serializer.endTag("", "enablePaperGestion");

			serializer.startTag("", "firstSynchro");
			if (firstSynchro) {
				serializer.text("1");
			} else {
				serializer.text("2");
			}
			serializer.endTag("", "firstSynchro");

			serializer.startTag("", "bdmePlus");
			serializer.text(bdmePlus != null ? bdmePlus : "");
			serializer.endTag("", "bdmePlus");

			serializer.startTag("", "lastSyncDate");
			serializer.text(lastSyncDate);
			serializer.endTag("", "lastSyncDate");

			serializer.startTag("", "BdBuzzLogin");
			if (login == null) {
				serializer.text("");
			}
			else {
				serializer.text("" + login);
			}
			serializer.endTag("", "BdBuzzLogin");

			serializer.startTag("", "BdBuzzMDP");
			if (password == null) {
				serializer.text("");
			}
			else {
				serializer.text("" + password);
			}
			serializer.endTag("", "BdBuzzMDP");

			serializer.startTag("", "BdBuzzUserName");
			if (userName == null) {
				serializer.text("");
			}
			else {
				serializer.text("" + userName);
			}
			serializer.endTag("", "BdBuzzUserName");

			serializer.startTag("", "BdBuzzUserId");
			if (userId == null) {
				serializer.text("");
			}
			else {
				serializer.text("" + userId);
			}
			serializer.endTag("", "BdBuzzUserId");

			serializer.startTag("", "PapierOrNumeriqueChoise");
			if (paperOrNumeric) {
				serializer.text("1");
			} else {
				serializer.text("0");
			}
			serializer.endTag("", "PapierOrNumeriqueChoise");

			serializer.startTag("", "showStartingPub");
			if (showStartingPub) {
				serializer.text("1");
			} else {
				serializer.text("0");
			}
			serializer.endTag("", "showStartingPub");
			
			serializer.startTag("", "aboAutoDelete");
			if (aboAutoDelete) {
				serializer.text("1");
			} else {
				serializer.text("0");
			}
			serializer.endTag("", "aboAutoDelete");
			
			serializer.startTag("", "appMode");
			serializer.text(""+appMode);
			serializer.endTag("", "appMode");

			serializer.startTag("", "wishlistPublic");
			if (wishlistPublic) {
				serializer.text("1");
			} else {
				serializer.text("0");
			}
			serializer.endTag("", "wishlistPublic");
			

			serializer.startTag("", "OpeningTab");
			serializer.text(openingTab + "");
			serializer.endTag("", "OpeningTab");

			// Locked on rights so that fetchRights cannot add entries while the key set is
			// iterated, which could otherwise throw ConcurrentModificationException.
			synchronized (rights) {
			for (Object cur : rights.keySet()) {
				serializer.startTag("", "BdBuzzRight");
				serializer.startTag("", "idBdBuzz");
				serializer.text("" + (String) cur);
				serializer.endTag("", "idBdBuzz");

				serializer.startTag("", "idBdGest");
				serializer.text("" + (String) rights.get(cur));
				serializer.endTag("", "idBdGest");

				serializer.endTag("", "BdBuzzRight");
			}
			}

			serializer.startTag("", "fbToken");
			if (fbToken == null) {
				serializer.text("");
			}
			else {
				serializer.text(fbToken);
			}
			serializer.endTag("", "fbToken");

			serializer.startTag("", "fbTokenExpiration");
			serializer.text("" + fbTokenExpiration);
			serializer.endTag("", "fbTokenExpiration");
			
			
			serializer.endTag("", "BdBuzzSetting");

			serializer.endDocument();
			return writer.toString();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reloads settings through the constructor while login is still null, which needs
	 * Main.instance to be set, then prefers a non-empty userName and falls back to login.
	 */
	public synchronized static String getDisplayName() {
		if(login == null) {
			new AppSettings(Main.instance.getApplicationContext());
		}
		if(userName != null && userName.length() > 0) {
			return userName;
		} else {
			return login;
		}
	}

	/**
	 * URL-encodes the login as UTF-8, for example a b@c becomes a+b%40c; if the encoding throws,
	 * the raw value is returned.
	 */
	public synchronized static String getEncodedLogin() {
		if(login == null) {
			new AppSettings(Main.instance.getApplicationContext());
		}
		String tmp = login;
		try {
			tmp = URLEncoder.encode(tmp, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return tmp;
	}

	/**
	 * Works like getEncodedLogin, but the reload here is triggered by a null password rather than
	 * a null login.
	 */
	public synchronized static String getEncodedPassword() {
		if(password == null) {
			new AppSettings(Main.instance.getApplicationContext());
		}
		String tmp = password;
		try {
			tmp = URLEncoder.encode(tmp, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return tmp;
	}

	public synchronized static boolean waitForLoad() {
		return true;
	}

	/**
	 * Returns an empty string rather than null when no user id is held, after the same null-login
	 * reload.
	 */
	public synchronized static String getUserId() {
		if(login == null) {
			new AppSettings(Main.instance.getApplicationContext());
		}
		if(userId != null) {
			return userId;
		}
		else {
			return "";
		}
	}

	public static boolean isLoggedIn() {
		if (hasCredentials()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True only when login and password are both non-null and non-empty; user name and id are not
	 * consulted.
	 */
	public static boolean hasCredentials() {
		if (login != null && login.compareTo("") != 0 && password != null
				&& password.compareTo("") != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Uses the same credential test; on failure it shows an error dialog with Options and Fermer
	 * buttons and a ReloadCallback, then returns false without waiting for the user.
	 */
	public static boolean checkLoggedIn(Context parentActivity) {
		if (login != null && login.compareTo("") != 0 && password != null
				&& password.compareTo("") != 0) {
			return true;
		} else {
			ErrorDialog dialog = new ErrorDialog(
					parentActivity,
					"Vous ne vous êtes pas identifié",
					"Rendez-vous dans les options pour vous connecter ou pour créer un compte",
					"Options", "Fermer", new ReloadCallback());
			dialog.show();
			return false;
		}
	}

	/**
	 * dbLoaded is set before the thread starts, so under the class lock at most one
	 * DbDownloadThread is started as long as nothing resets the flag.
	 */
	public synchronized static void loadIzneoDb() {
		if(!dbLoaded) {
			MettanLogger.logDebug("loadizneoDB");
			dbLoaded = true;
			dbLoading = false;
			new DbDownloadThread(new StatusHandler(null)).start();
		}
	}

	/**
	 * Logs the login in debug output; neither credential setter writes the settings file.
	 */
	public synchronized static void setLogin(String login) {
		MettanLogger.logDebug("setting login : " + login);
		AppSettings.login = login;
	}

	public synchronized static void setPassword(String password) {
		MettanLogger.logDebug("setting mdp");
		AppSettings.password = password;
	}
	
	public synchronized static void setPushEnabled(boolean pushEnabled) {
		AppSettings.pushEnabled = pushEnabled;
	}

	public synchronized static boolean isPushEnabled() {
		return pushEnabled;
	}
	
	public static void setShowStartingPub(boolean enabled) {
		showStartingPub = enabled;
	}
	public synchronized static void setUserId(String string) {
		AppSettings.userId = string;
	}

	public static void setWishlistPublic(boolean enabled) {
		wishlistPublic = enabled;
	}

	public static boolean isShowStartingPub() {
		return showStartingPub ;
	}
	
	public static boolean isWishlistPublic() {
		return wishlistPublic ;
	}


	/**
	 * Overwrites settingsFile with a fresh toXml() snapshot of the static fields; settingsFile
	 * must have been set by the constructor first.
	 */
	public static void saveSettings(String toXml) {
		try {
			FileOutputStream fos = new FileOutputStream(settingsFile);
			OutputStreamWriter osr = new OutputStreamWriter(fos);

			osr.write(toXml());
			osr.flush();
			osr.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
