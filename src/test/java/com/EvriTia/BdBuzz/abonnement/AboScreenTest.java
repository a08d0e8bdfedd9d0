package com.EvriTia.BdBuzz.abonnement;

import static com.EvriTia.BdBuzz.abonnement.AboHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.download.DownloadManagerDialog;
import com.EvriTia.BdBuzz.download.DownloadRegistry;
import com.EvriTia.BdBuzz.model.DownloadRecord;
import com.EvriTia.BdBuzz.model.Serie;
import com.EvriTia.BdBuzz.player.Player;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

/** The subscription screen from the collection's subscription button. */
@RunWith(RobolectricTestRunner.class)
public class AboScreenTest {

	@After
	public void end() throws Exception {
		newProcess();
	}

	private static final String PAGE = "file:///android_asset/bdmeHtmlContent/abonnement.html";

	@Test
	public void showcaseMenuSearchSeriesSheetAndReadingRights() throws Exception {
		Main main = launchLoggedIn();
		// An album downloaded on an earlier run outside any subscription.
		downloaded("1007", "", "103", null);
		AboActivity abo = openAbo(main);
		assertEquals(PAGE, Shadows.shadowOf((WebView) abo.findViewById(R.id.vitrineAbo_mainWV)).getLastLoadedUrl());
		WebView web = readyPage(abo);
		ShadowWebView page = Shadows.shadowOf(web);
		waitFor("loaddata", () -> page.getLastLoadedUrl().startsWith("javascript:loaddata("));
		assertTrue(page.getLastLoadedUrl().contains("Formule Aventure"));
		assertEquals(View.VISIBLE, web.getVisibility());
		// Tome 1 of a series of the list, downloaded through subscription 7.
		downloaded("1001", ";7;", "101", AboManager.getInstance().getSerie("101", abo));

		// Menu, "Ma liste": the series of the member's list.
		ViewFlipper flipper = abo.findViewById(R.id.vitrineAbo_mainFlipper);
		menu(abo, R.id.vitrineAbo_butListe);
		assertEquals("Ma liste", title(abo));
		GridView grid = (GridView) find(flipper.getChildAt(1), v -> v instanceof GridView);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("Les Voyages de Léa", ((Serie) grid.getAdapter().getItem(0)).titre);

		// Menu, "Téléchargé": the series with downloaded albums, and how many.
		menu(abo, R.id.vitrineAbo_butDownloaded);
		assertEquals("Téléchargé", title(abo));
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("1 BD téléchargé", ((Serie) grid.getAdapter().getItem(0)).label);

		// Menu, downloads: the download manager.
		menu(abo, R.id.vitrineAbo_butDownloading);
		assertTrue(lastDialog() instanceof DownloadManagerDialog);
		lastDialog().onBackPressed();

		// Menu, "Accueil" goes back to the page.
		menu(abo, R.id.vitrineAbo_butAccueil);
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
		assertEquals("Rires en cuisine", title(abo));
		ListView albums = (ListView) find(flipper.getChildAt(2), v -> v instanceof ListView);
		waitFor("the albums", () -> {
			albums.setSelection(albums.getCount() - 1);
			return find(albums, "Soupe à la grimace") != null;
		});
		clickable(find(flipper.getChildAt(2), "Soupe à la grimace")).performClick();
		lastDialog().findViewById(R.id.albumOverView_numActionBut).performClick();
		assertEquals("Vous ne disposez pas des droits necessaires pour la lecture de cette BD",
				text(lastDialog(), R.id.ErrorDialogHint));
		lastDialog().dismiss();

		// Back to the page; its link to a series of the subscription opens that sheet, and
		// reading is allowed: the Player opens on the album.
		abo.onBackPressed();
		abo.onBackPressed();
		assertEquals(0, flipper.getDisplayedChild());
		page.getWebViewClient().shouldOverrideUrlLoading(web, "openSerie://101");
		assertEquals("Les Voyages de Léa", title(abo));
		waitFor("the read button", () -> find(flipper.getChildAt(2), "Lire (tome 1)") != null);
		find(flipper.getChildAt(2), "Lire (tome 1)").performClick();
		Intent player = Shadows.shadowOf(abo).getNextStartedActivity();
		assertEquals(Player.class.getName(), player.getComponent().getClassName());
		assertEquals("1001", player.getStringExtra("idAlbum"));
	}

	@Test
	public void loadErrorShowsTheErrorPageWithTheCachedListAndRetryReloads() throws Exception {
		AboActivity abo = openAbo(launchLoggedIn());
		WebView web = readyPage(abo);
		ShadowWebView page = Shadows.shadowOf(web);
		waitFor("loaddata", () -> page.getLastLoadedUrl().startsWith("javascript:loaddata("));

		// The WebView reports that it could not load: the error page, and the list kept from the
		// last showcase goes to the page.
		page.getWebViewClient().onReceivedError(web, -2, "net::ERR_INTERNET_DISCONNECTED", PAGE);
		View error = abo.findViewById(R.id.vitrineAbo_errorLayout);
		assertEquals(View.VISIBLE, error.getVisibility());
		waitFor("the cached list", () -> page.getLastLoadedUrl().startsWith("javascript:loaddata("));
		assertTrue(page.getLastLoadedUrl().contains("Ma liste"));
		assertTrue(page.getLastLoadedUrl().contains("Les Voyages de L"));
		assertFalse(page.getLastLoadedUrl().contains("Formule Aventure"));

		// Retry loads the page and the showcase again.
		abo.findViewById(R.id.vitrineAbo_reloadButton).performClick();
		assertEquals(View.GONE, error.getVisibility());
		assertEquals(PAGE, page.getLastLoadedUrl());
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

	private static void menu(AboActivity abo, int item) {
		abo.findViewById(R.id.vitrineAbo_mainHeadMenuButton).performClick();
		abo.findViewById(item).performClick();
		idle();
	}

	private static String title(AboActivity abo) {
		return ((TextView) abo.findViewById(R.id.vitrineAbo_mainHeadTitle)).getText().toString();
	}

	private static View clickable(View v) {
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		return v;
	}
}
