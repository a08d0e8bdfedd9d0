package com.EvriTia.BdBuzz.abonnement;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.host.Host;
import com.EvriTia.BdBuzz.web.JSInterface;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The start of the subscription tests: a member who logged in on an earlier run, then Main. */
final class AboHost {

	private AboHost() {
	}

	static File settings() {
		return new File(new File(RuntimeEnvironment.getApplication().getDir("BdBuzz", Context.MODE_PRIVATE), "System"), "Settings");
	}

	/**
	 * What a new process starts from: AppSettings keeps its settings file and sync flag in statics,
	 * which this JVM would otherwise carry from one test's app into the next.
	 */
	static void newProcess() throws Exception {
		Field file = AppSettings.class.getDeclaredField("settingsFile");
		file.setAccessible(true);
		file.set(null, null);
		AppSettings.syncEnabled = true;
	}

	/** Settings as the app saved them after a login of lecteur, then the app's start. */
	static Main launchLoggedIn() throws Exception {
		newProcess();
		settings().getParentFile().mkdirs();
		Files.writeString(settings().toPath(), "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><BdBuzzSetting>"
				+ "<Stock>Tel</Stock><BdBuzzLogin>lecteur</BdBuzzLogin><BdBuzzMDP>bulles2026</BdBuzzMDP>"
				+ "<BdBuzzUserName>Lecteur Test</BdBuzzUserName><BdBuzzUserId>36</BdBuzzUserId></BdBuzzSetting>");
		return Host.launch();
	}

	static void idle() {
		Host.idle();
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

	/** What the WebView does with the subscription page: it finishes loading, its onload calls buzzReady. */
	static WebView readyPage(AboActivity abo) {
		WebView web = abo.findViewById(R.id.vitrineAbo_mainWV);
		ShadowWebView page = Shadows.shadowOf(web);
		page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
		((JSInterface) page.getJavascriptInterface("bdbuzzApp")).buzzReady();
		return web;
	}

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

	/** The first view under root that matches, or null. */
	static View find(View root, Predicate<View> match) {
		if (match.test(root)) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = find(((ViewGroup) root).getChildAt(i), match);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	/** The shown view with that text under root, or null. */
	static View find(View root, String label) {
		return find(root, v -> v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(label));
	}
}
