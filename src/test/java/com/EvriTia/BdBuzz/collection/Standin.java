package com.EvriTia.BdBuzz.collection;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TabHost;

import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.BuzzDatabase;
import com.EvriTia.BdBuzz.Collection;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.host.Backend;
import com.EvriTia.BdBuzz.host.Host;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The app started on the Collection tab with the stand-in's account, as a logged-in user has it. */
final class Standin {

	private Standin() {
	}

	/** Starts Main with the stand-in reached over https (its certificate trusted as a device's CA). */
	static Collection collectionTab() throws Exception {
		String url = Backend.start();
		System.setProperty("bdbuzz.backend", url.replace("http:", "https:"));
		KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(null, null);
		try (FileInputStream pem = new FileInputStream("stubs/backend/tls_collection.pem")) {
			trust.setCertificateEntry("standin", CertificateFactory.getInstance("X.509").generateCertificate(pem));
		}
		try (FileOutputStream out = new FileOutputStream("target/standin-trust.p12")) {
			trust.store(out, "standin".toCharArray());
		}
		System.setProperty("javax.net.ssl.trustStore", "target/standin-trust.p12");
		System.setProperty("javax.net.ssl.trustStorePassword", "standin");
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trust);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(null, tmf.getTrustManagers(), null);
		SSLContext.setDefault(tls);
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		Main main = Host.launch();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			d.dismiss();
		}
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(0);
		idle();
		return Main.collectionTab;
	}

	static void logIn() {
		AppSettings.setLogin("lecteur");
		AppSettings.setPassword("bulles2026");
		AppSettings.saveSettings("connection");
	}

	static void reset() {
		AppSettings.setLogin(null);
		AppSettings.setPassword(null);
		AppSettings.firstSynchro = true;
		AppSettings.lastSyncDate = "";
		System.setProperty("bdbuzz.backend", System.getProperty("bdbuzz.backend").replace("https:", "http:"));
	}

	static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			idle();
			Thread.sleep(50);
		}
		idle();
	}

	static int count(String sql) {
		Cursor c = BuzzDatabase.rawQuery(null, sql);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}
}
