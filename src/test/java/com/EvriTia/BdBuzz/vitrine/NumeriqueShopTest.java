/*
 * Walks the Numérique tab from launch. The test checks the home and menu page URLs and shows that
 * buzzReady leads to an injected loadReco call and that outside links go to the browser. A title
 * search from the menu panel lists matching digital albums and closes the panel, a genre link of
 * the menu page gives a series grid, and a grid cell opens the series sheet. It relies on
 * ShopSteps to wait for asynchronous replies and to read the flipper's lists and private fields.
 */
package com.EvriTia.BdBuzz.vitrine;

import static com.EvriTia.BdBuzz.vitrine.ShopSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.host.Backend;
import com.EvriTia.BdBuzz.host.Host;
import com.EvriTia.BdBuzz.model.Serie;
import com.EvriTia.BdBuzz.serieSheet.SerieSheet;
import com.EvriTia.BdBuzz.web.JSInterface;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

/** The Numérique tab, from Main (the tab the app starts on). */
@RunWith(RobolectricTestRunner.class)
public class NumeriqueShopTest {

	@Test
	public void homeSearchMenuSearchesSeriesGridAndSheet() throws Exception {
		Host.launch();
		Numerique numerique = Main.numeriqueTab;
		// Both URL checks below are built from the base URL Backend.start returns.
		String backend = Backend.start();
		WebView main = (WebView) numerique.findViewById(R.id.vitrineNum_mainWV);
		ShadowWebView home = Shadows.shadowOf(main);
		assertEquals(backend + "/vitrine/buzzNumerique.php", home.getLastLoadedUrl());
		((JSInterface) home.getJavascriptInterface("bdbuzzApp")).buzzReady();
		// Calling buzzReady on the bdbuzzApp interface acts as the page's script would; the tab
		// answers by loading a javascript:loadReco URL, seen as the last loaded URL.
		waitFor(() -> home.getLastLoadedUrl().startsWith("javascript:loadReco("));
		// Outside pages of the home page open in the browser.
		assertTrue(home.getWebViewClient().shouldOverrideUrlLoading(main, "http://127.0.0.1/editeur.html"));
		Intent browser = Shadows.shadowOf(numerique).getNextStartedActivity();
		assertEquals("http://127.0.0.1/editeur.html", browser.getDataString());
		WebView menu = (WebView) numerique.findViewById(R.id.vitrineNum_Menu1WV);
		String menuUrl = Shadows.shadowOf(menu).getLastLoadedUrl();
		assertEquals(backend + "/NumeriqueList/listView.html", menuUrl);
		ViewFlipper flipper = (ViewFlipper) numerique.findViewById(R.id.vitrineNum_mainFlipper);
		ViewFlipper panel = (ViewFlipper) numerique.findViewById(R.id.vitrineNum_flipper);
		TextView title = (TextView) numerique.findViewById(R.id.vitrineNum_mainHeadTitle);

		// Title search from the menu panel: digital albums only.
		numerique.findViewById(R.id.vitrineNum_mainHeadMenuButton).performClick();
		// Child 1 of the panel flipper is the menu panel; after the search the panel is back on
		// child 0.
		assertEquals(1, panel.getDisplayedChild());
		((EditText) numerique.findViewById(R.id.vitrineNum_Menu1SearchBar)).setText("cuisine");
		numerique.findViewById(R.id.vitrineNum_Menu1Go).performClick();
		// Results arrive asynchronously and titles is empty while loading, so the test waits on
		// the count.
		waitFor(() -> titles(flipper).size() == 1);
		assertEquals(Arrays.asList("Soupe à la grimace"), titles(flipper));
		assertEquals(0, panel.getDisplayedChild());

		// A genre of the menu page gives the series grid of the digital catalogue.
		String genre = "performseriesearch://Style=Aventure?searchTitle=Aventure";
		numerique.findViewById(R.id.vitrineNum_mainHeadMenuButton).performClick();
		WebViewClient client = Shadows.shadowOf(menu).getWebViewClient();
		// The grid is polled until its adapter becomes a SerieAdapter, which holds one series, Les
		// Voyages de Léa, for this genre.
		assertTrue(client.shouldOverrideUrlLoading(menu, genre));
		AbsListView grid = shown(flipper);
		waitFor(() -> grid.getAdapter() instanceof SerieAdapter);
		assertEquals("Aventure", title.getText().toString());
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("Les Voyages de Léa", ((Serie) grid.getAdapter().getItem(0)).titre);

		// A series cell opens the series sheet.
		grid.getAdapter().getView(0, null, grid).performClick();
		// getView builds a detached cell whose click posts work, so the looper is idled before
		// checking that the flipper shows child 2, the sheet, with series 101 in its private
		// detailPanel field.
		idle();
		assertEquals(2, flipper.getDisplayedChild());
		assertEquals("101", ((SerieSheet) field(numerique, "detailPanel")).getSerie().idSerie);
	}
}
