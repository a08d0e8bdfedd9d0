package com.EvriTia.BdBuzz.cart;

import static com.EvriTia.BdBuzz.cart.ShopUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.EvriTia.BdBuzz.AlbumCollection;
import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.album.AlbumSheet;
import com.EvriTia.BdBuzz.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Claiming a free album (price 0) from its showcase cell and the free album of the week. */
@RunWith(RobolectricTestRunner.class)
public class FreeAlbumTest {

	@Test
	public void freeAlbumsAreClaimedStoredAndThenRefusedAsOwned() throws Exception {
		Main main = Host.launch();

		// logged out: both are refused with their message
		View root = search(main, "vacances", "Le Chef en vacances");
		assertEquals("0,0€", ((Button) find(root, R.id.vitrineListCell_buyButton)).getText().toString());
		tap(root, R.id.vitrineListCell_buyButton);
		assertNotNull(message("Vous ne vous êtes pas identifié"));
		tapFreeOfTheWeekLink(root);
		assertTrue(waitFor(() -> message("Vous ne vous etes pas identifie !") != null));

		// the free album: claimed, stored, in the collection; then refused as owned
		AppSettings.setLogin("lecteur");
		AppSettings.setPassword("bulles2026");
		tap(root, R.id.vitrineListCell_buyButton);
		assertTrue(waitFor(() -> message("Voila ! L'album a été ajouté à votre collection") != null));
		assertTrue(ownedDigital(main, "1009"));
		assertTrue(AlbumCollection.isInCollection("1009"));
		tap(root, R.id.vitrineListCell_buyButton);
		assertNotNull(message("Vous possédez déjà cet album"));

		// the free album of the week: confirmed, claimed, stored and opened; then refused as owned
		assertFalse(ownedDigital(main, "1002"));
		tapFreeOfTheWeekLink(root);
		assertTrue(waitFor(() -> message("Le gratuit de la semaine est disponible") != null));
		tap(message("Le gratuit de la semaine est disponible").getWindow().getDecorView(), R.id.ErrorDialogBut);
		assertEquals("Merci, votre article va apparaitre", ShadowToast.getTextOfLatestToast());
		assertTrue(waitFor(() -> shown(AlbumSheet.class) != null));
		assertTrue(ownedDigital(main, "1002"));
		assertTrue(AlbumCollection.isInCollection("1002"));
		tapFreeOfTheWeekLink(root);
		assertTrue(waitFor(() -> message("Vous possédez déjà cet album, rendez-vous") != null));
	}

	/** The page's link to the free album of the week, as the web engine hands it to the app. */
	private static void tapFreeOfTheWeekLink(View root) {
		WebView page = (WebView) root.findViewById(R.id.vitrineNum_mainWV);
		Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "openalbumonizneo://1002");
	}
}
