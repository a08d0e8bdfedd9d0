package com.EvriTia.BdBuzz.abonnement;

import static com.EvriTia.BdBuzz.abonnement.AboHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.download.DownloadRegistry;
import com.EvriTia.BdBuzz.model.DownloadRecord;
import com.EvriTia.BdBuzz.model.Serie;
import com.EvriTia.BdBuzz.player.Player;
import com.EvriTia.BdBuzz.web.JSInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

/** J27: the subscription screen from the collection's subscription button. */
@RunWith(RobolectricTestRunner.class)
public class AboScreenTest {

	@Test
	public void showcaseMenuSearchSeriesSheetAndReadingRights() throws Exception {
		Main main = launchLoggedIn();
		// An album downloaded on an earlier run outside any subscription.
		downloaded("1007", "", "103", null);
		AboActivity abo = openAbo(main);
		WebView web = abo.findViewById(R.id.vitrineAbo_mainWV);
		ShadowWebView page = Shadows.shadowOf(web);
		assertEquals("file:///android_asset/bdmeHtmlContent/abonnement.html", page.getLastLoadedUrl());

		// What the WebView does with the page: it finishes loading, and its onload calls buzzReady.
		page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
		((JSInterface) page.getJavascriptInterface("bdbuzzApp")).buzzReady();
		waitFor("loaddata", () -> page.getLastLoadedUrl().startsWith("javascript:loaddata("));
		assertTrue(page.getLastLoadedUrl().contains("Formule Aventure"));
		assertTrue(page.getLastLoadedUrl().contains("abosuscribe"));
		assertEquals(View.VISIBLE, web.getVisibility());
		// Tome 1 of a series of the list, downloaded through subscription 7.
		downloaded("1001", ";7;", "101", AboManager.getInstance().getSerie("101", abo));

		// Menu, "Ma liste": the series of the member's list.
		ViewFlipper flipper = abo.findViewById(R.id.vitrineAbo_mainFlipper);
		abo.findViewById(R.id.vitrineAbo_mainHeadMenuButton).performClick();
		assertEquals(1, ((ViewFlipper) abo.findViewById(R.id.vitrineAbo_flipper)).getDisplayedChild());
		abo.findViewById(R.id.vitrineAbo_butListe).performClick();
		idle();
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals("Ma liste", title(abo));
		GridView grid = grid(flipper.getChildAt(1));
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("Les Voyages de Léa", ((Serie) grid.getAdapter().getItem(0)).titre);

		// Menu, "Téléchargé": the series with downloaded albums, and how many.
		abo.findViewById(R.id.vitrineAbo_mainHeadMenuButton).performClick();
		abo.findViewById(R.id.vitrineAbo_butDownloaded).performClick();
		assertEquals("Téléchargé", title(abo));
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("1 BD téléchargé", ((Serie) grid.getAdapter().getItem(0)).label);

		// Menu, downloads: the download manager.
		abo.findViewById(R.id.vitrineAbo_mainHeadMenuButton).performClick();
		abo.findViewById(R.id.vitrineAbo_butDownloading).performClick();
		android.app.Dialog downloads = lastDialog();
		assertTrue(downloads instanceof com.EvriTia.BdBuzz.download.DownloadManagerDialog && downloads.isShowing());
		downloads.onBackPressed();

		// Menu, "Accueil" goes back to the page.
		abo.findViewById(R.id.vitrineAbo_mainHeadMenuButton).performClick();
		abo.findViewById(R.id.vitrineAbo_butAccueil).performClick();
		assertEquals(0, flipper.getDisplayedChild());

		// Search from the menu.
		abo.findViewById(R.id.vitrineAbo_mainHeadMenuButton).performClick();
		((EditText) abo.findViewById(R.id.vitrineAbo_MenuSearchBar)).setText("grimace");
		abo.findViewById(R.id.vitrineAbo_MenuSearchValidate).performClick();
		waitFor("the search result", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		assertEquals("Résultat", title(abo));
		assertEquals("Rires en cuisine", ((Serie) grid.getAdapter().getItem(0)).titre);

		// A series of the result opens its sheet, an album of it its album sheet: reading that
		// downloaded album, which no subscription of the member covers, is refused.
		clickable(grid.getChildAt(0)).performClick();
		idle();
		assertEquals(2, flipper.getDisplayedChild());
		assertEquals("Rires en cuisine", title(abo));
		waitFor("the albums", () -> find(flipper.getChildAt(2), "Soupe à la grimace") != null
				|| albumList(flipper.getChildAt(2)).getAdapter().getCount() > 1 && scroll(albumList(flipper.getChildAt(2))));
		clickable(find(flipper.getChildAt(2), "Soupe à la grimace")).performClick();
		android.app.Dialog sheet = lastDialog();
		sheet.findViewById(R.id.albumOverView_numActionBut).performClick();
		assertEquals("Vous ne disposez pas des droits necessaires pour la lecture de cette BD",
				text(lastDialog(), R.id.ErrorDialogHint));
		lastDialog().dismiss();

		// Back to the page; its link to a series of the subscription opens that sheet, and
		// reading is allowed: the Player opens on the album.
		abo.onBackPressed();
		abo.onBackPressed();
		assertEquals(0, flipper.getDisplayedChild());
		page.getWebViewClient().shouldOverrideUrlLoading(web, "openSerie://101");
		idle();
		assertEquals(2, flipper.getDisplayedChild());
		assertEquals("Les Voyages de Léa", title(abo));
		waitFor("Lire (tome 1)", () -> find(flipper.getChildAt(2), "Lire (tome 1)") != null);
		find(flipper.getChildAt(2), "Lire (tome 1)").performClick();
		Intent player = Shadows.shadowOf(abo).getNextStartedActivity();
		assertNotNull(player);
		assertEquals(Player.class.getName(), player.getComponent().getClassName());
		assertEquals("1001", player.getStringExtra("idAlbum"));
	}

	private static android.widget.ListView albumList(View sheet) {
		return (android.widget.ListView) all(sheet, android.widget.ListView.class);
	}

	private static boolean scroll(android.widget.ListView list) {
		list.setSelection(list.getCount() - 1);
		return false;
	}

	private static View clickable(View v) {
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		return v;
	}

	@Test
	public void loadErrorShowsTheErrorPageWithTheCachedListAndRetryReloads() throws Exception {
		AboActivity abo = openAbo(launchLoggedIn());
		WebView web = readyPage(abo);
		ShadowWebView page = Shadows.shadowOf(web);
		waitFor("loaddata", () -> page.getLastLoadedUrl().startsWith("javascript:loaddata("));

		// The WebView reports that it could not load: the error page, and the list kept from the
		// last showcase goes to the page.
		page.getWebViewClient().onReceivedError(web, -2, "net::ERR_INTERNET_DISCONNECTED", "file:///android_asset/bdmeHtmlContent/abonnement.html");
		View error = abo.findViewById(R.id.vitrineAbo_errorLayout);
		assertEquals(View.VISIBLE, error.getVisibility());
		waitFor("the cached list", () -> page.getLastLoadedUrl().startsWith("javascript:loaddata("));
		assertTrue(page.getLastLoadedUrl().contains("Ma liste"));
		assertTrue(page.getLastLoadedUrl().contains("Les Voyages de L"));
		assertTrue(!page.getLastLoadedUrl().contains("Formule Aventure"));

		// Retry loads the page and the showcase again.
		abo.findViewById(R.id.vitrineAbo_reloadButton).performClick();
		assertEquals(View.GONE, error.getVisibility());
		assertEquals("file:///android_asset/bdmeHtmlContent/abonnement.html", page.getLastLoadedUrl());
		readyPage(abo);
		waitFor("loaddata again", () -> page.getLastLoadedUrl().contains("Formule Aventure"));
	}

	private static void downloaded(String id, String abos, String serie, Serie from) {
		DownloadRecord r = new DownloadRecord();
		r.downloadKey = id;
		r.filePath = "/BdBuzz/numerique/" + id;
		r.subscriptionIds = abos;
		r.serieId = serie;
		r.downloadedDate = "2026-12-01";
		DownloadRegistry.getInstance().add(r, from);
	}

	private static String title(AboActivity abo) {
		return ((TextView) abo.findViewById(R.id.vitrineAbo_mainHeadTitle)).getText().toString();
	}

	/** The shown TextView with that text under root, or null. */
	private static TextView find(View root, String label) {
		if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().equals(label)) {
			return (TextView) root;
		}
		if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				TextView t = find(((android.view.ViewGroup) root).getChildAt(i), label);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	private static View all(View root, Class<?> type) {
		if (type.isInstance(root)) {
			return root;
		}
		if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				View g = all(((android.view.ViewGroup) root).getChildAt(i), type);
				if (g != null) {
					return g;
				}
			}
		}
		return null;
	}

	private static GridView grid(View root) {
		return (GridView) all(root, GridView.class);
	}
}
