package com.EvriTia.BdBuzz.collection;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.EvriTia.BdBuzz.AlbumCollection;
import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.BuzzDatabase;
import com.EvriTia.BdBuzz.Collection;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.SyncManager;
import com.EvriTia.BdBuzz.SynchroDialog;
import com.EvriTia.BdBuzz.host.Backend;
import com.EvriTia.BdBuzz.host.Host;

import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The app started on its Collection tab, with the stand-in's account as the login stores it. */
final class Standin {

	private Standin() {
	}

	/** Starts Main with the stand-in reached over https, its certificate trusted as a device's CA. */
	static Collection collectionTab() throws Exception {
		System.setProperty("bdbuzz.backend", Backend.start().replace("http:", "https:"));
		reset();
		System.setProperty("javax.net.ssl.trustStore", "stubs/backend/tls_collection.p12");
		System.setProperty("javax.net.ssl.trustStorePassword", "standin");
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(null, null, null);
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		Main main = Host.launch();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			d.dismiss();
		}
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(0);
		idle();
		return Main.collectionTab;
	}

	private static Field field(Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** What LoginTask stores for an accepted login, and the bought albums it fetches. */
	static void logIn(String login) {
		AppSettings.setLogin(login);
		AppSettings.setPassword("bulles2026");
		AppSettings.saveSettings("connection");
		AppSettings.fetchRights();
	}

	/** Runs the first sync with a choice (firstSynchroDialogBut1 or 2) and its confirmation, and
	 *  gives the progress messages seen. */
	static List<String> firstSync(Collection col, int choice) throws Exception {
		col.findViewById(R.id.collectionSynchro).performClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.ErrorDialogBut).performClick();
		idle();
		Dialog progress = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			progress = d instanceof SynchroDialog ? d : progress;
		}
		List<String> shown = new ArrayList<>();
		TextView text = (TextView) progress.findViewById(R.id.SIPD_Text);
		for (int i = 0; i < 1200 && progress.isShowing(); i++) {
			idle();
			shown.add(text.getText().toString());
			Thread.sleep(50);
		}
		idle();
		return shown;
	}

	/** A fresh install and process: no Collection of an earlier test listens to the counts, no sync
	 *  runs, no settings of an earlier test are read. */
	static void reset() throws Exception {
		((List<?>) field(AlbumCollection.class, "listeners").get(null)).clear();
		field(SyncManager.class, "synchronizing").set(null, false);
		field(AppSettings.class, "settingsFile").set(null, null);
		AppSettings.setLogin(null);
		AppSettings.setPassword(null);
		AppSettings.firstSynchro = true;
		AppSettings.lastSyncDate = "";
		if (AppSettings.rights != null) AppSettings.rights.clear();
	}

	static void tearDown() throws Exception {
		reset();
		System.setProperty("bdbuzz.backend", System.getProperty("bdbuzz.backend").replace("https:", "http:"));
	}

	static void idle() {
		Host.idle();
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			// Real time passes for the workers, and the same for the main thread's delayed posts.
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		idle();
	}

	/** The album ids of the user's collection on the stand-in. */
	static List<String> onlineAlbums(String login) throws Exception {
		HttpsURLConnection post = (HttpsURLConnection) new URL(System.getProperty("bdbuzz.backend") + "/synchro/sync2.php").openConnection();
		post.setDoOutput(true);
		post.getOutputStream().write(("action=getUnSyncAlbum&username=" + login + "&pwd=bulles2026&data=").getBytes(StandardCharsets.UTF_8));
		String reply = new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		List<String> ids = new ArrayList<>();
		for (Matcher m = Pattern.compile("<idalbum>(\\d+)</idalbum>").matcher(reply); m.find(); ) {
			ids.add(m.group(1));
		}
		return ids;
	}

	static int count(String sql) {
		Cursor c = BuzzDatabase.rawQuery(null, sql);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	/** The list laid out on a tall screen, so that all its rows are views. */
	static ListView laidOut(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1200, 8000);
		return list;
	}

	/** The shown texts of the views with this id in the list's rows. */
	static List<String> texts(ListView list, int id) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < laidOut(list).getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(id);
			if (t != null && t.getVisibility() == View.VISIBLE && t.getText().length() > 0) {
				out.add(t.getText().toString());
			}
		}
		return out;
	}
}
