package com.EvriTia.BdBuzz.abonnement;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.host.Host;
import com.EvriTia.BdBuzz.web.JSInterface;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The start of the subscription tests: a member who logged in on an earlier run, then Main. */
final class AboHost {

	private AboHost() {
	}

	/** Settings as the app saved them after a login of lecteur, then the app's start. */
	static Main launchLoggedIn() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File dir = new File(app.getDir("BdBuzz", Context.MODE_PRIVATE), "System");
		dir.mkdirs();
		try (FileWriter w = new FileWriter(new File(dir, "Settings"))) {
			w.write("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><BdBuzzSetting><Stock>Tel</Stock>"
					+ "<BdBuzzLogin>lecteur</BdBuzzLogin><BdBuzzMDP>bulles2026</BdBuzzMDP>"
					+ "<BdBuzzUserName>Lecteur Test</BdBuzzUserName><BdBuzzUserId>36</BdBuzzUserId></BdBuzzSetting>");
		}
		return Host.launch();
	}

	static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		waitFor(what, 50, condition);
	}

	/** Waits up to 10 s of wall clock; the main looper's clock (the app's timers) moves stepMillis a turn. */
	static void waitFor(String what, long stepMillis, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** The collection tab's subscription button, shown once the rights are in, opens AboActivity. */
	static AboActivity openAbo(Main main) throws Exception {
		Main.selectTab(0);
		waitFor("the subscription button", () -> Main.collectionTab != null
				&& Main.collectionTab.findViewById(R.id.collectionAboLayout).getVisibility() == View.VISIBLE);
		Main.collectionTab.findViewById(R.id.collectionAbonnement).performClick();
		Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(AboActivity.class, intent).setup().get();
	}

	/** The subscription page of AboActivity once the WebView has loaded it and the page is ready. */
	static WebView readyPage(AboActivity abo) {
		WebView web = abo.findViewById(R.id.vitrineAbo_mainWV);
		ShadowWebView page = Shadows.shadowOf(web);
		page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
		((JSInterface) page.getJavascriptInterface("bdbuzzApp")).buzzReady();
		return web;
	}

	/** What a WebView gets for url. */
	static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static Dialog lastDialog() {
		idle();
		return ShadowDialog.getLatestDialog();
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The settings file as the app last saved it. */
	static String fetchSettings() throws Exception {
		File file = new File(new File(RuntimeEnvironment.getApplication().getDir("BdBuzz", Context.MODE_PRIVATE), "System"), "Settings");
		return new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** Whether some TextView under root shows text. */
	static boolean shows(View root, String text) {
		if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
			return true;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				if (shows(((ViewGroup) root).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
