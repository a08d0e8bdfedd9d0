/*
 * Drives the digital shop end to end on a launched Main through the ShopUi helpers. A buy button
 * on a cell and one on an album sheet each add to the cart, and after every step the test reads
 * the cart count from the tab's left-zone text. The cart dialog then lists and totals its items
 * and removes one. The payment-mode dialog must not go on until its terms box is checked. The test
 * then checks the payment web view's query and return address, and waits for the rights poll to
 * report the unpaid cart.
 */
package com.EvriTia.BdBuzz.cart;

import static com.EvriTia.BdBuzz.cart.ShopUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.PaidModeDialog;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.album.AlbumSheet;
import com.EvriTia.BdBuzz.host.Host;
import com.EvriTia.BdBuzz.network.ApiUrls;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Buying digital albums from a showcase cell and from the album sheet, the cart and the payment. */
@RunWith(RobolectricTestRunner.class)
public class BuyAlbumTest {

	/**
	 * One test covers the whole path because each step relies on the cart the previous one left:
	 * the count goes 1, 1, 1, 2, then back to 1 after the removal.
	 */
	@Test
	public void albumsGoToTheCartWhichPaysThroughTheStandInWithoutARight() throws Exception {
		// The login is set before any buy tap, and the payment page's username parameter is
		// checked against it at the end.
		Main main = Host.launch();
		AppSettings.setLogin("lecteur");
		AppSettings.setPassword("bulles2026");

		// showcase cell: added, then refused as already in the cart
		View root = search(main, "Témoin", "Le Témoin muet");
		// The first tap adds the album and shows a toast. A second tap on the same cell must not
		// add a duplicate, so the count stays at 1 and a message dialog shows instead.
		tap(root, R.id.vitrineListCell_buyButton);
		assertEquals("Album ajouté au panier", ShadowToast.getTextOfLatestToast());
		assertEquals("1", cartCount(main));
		tap(root, R.id.vitrineListCell_buyButton);
		assertNotNull(message("Cet album est déjà dans votre panier"));
		assertEquals("1", cartCount(main));

		// album sheet, not sold worldwide: the stand-in's localisation check refuses it
		root = search(main, "brumes", "L'Île aux brumes");
		// The cover opens an AlbumSheet dialog. Its buy button is searched in that dialog's decor
		// view, because tap only finds shown views under the root it is given.
		tap(root, R.id.vitrineListCell_albumView1);
		tap(shown(AlbumSheet.class).getWindow().getDecorView(), R.id.albumOverView_buyNumBut);
		// The refusal arrives later, so waitFor idles the looper until the message dialog shows.
		// The count staying at 1 proves nothing was added.
		assertTrue(waitFor(() -> message("Cet album n'est pas disponible à la vente dans votre pays.") != null));
		assertEquals("1", cartCount(main));

		// album sheet, sold worldwide
		root = search(main, "Carte perdue", "La Carte perdue");
		tap(root, R.id.vitrineListCell_albumView1);
		tap(shown(AlbumSheet.class).getWindow().getDecorView(), R.id.albumOverView_buyNumBut);
		// No wait here, so this add has to complete within the idle that tap runs after the click.
		assertEquals("2", cartCount(main));

		// the cart: items, total, remove
		main.findViewById(R.id.tab_leftzone_but).performClick();
		// Idling lets the click on the cart tab show the CartDialog before shown looks it up,
		// since shown returns null when no such dialog is showing.
		idle();
		CartDialog cart = shown(CartDialog.class);
		View cartView = cart.getWindow().getDecorView();
		ListView list = (ListView) cartView.findViewById(R.id.cartDialog_list);
		assertEquals(2, list.getCount());
		TextView summary = (TextView) cartView.findViewById(R.id.cartDialog_summary);
		// The total is the sum of both prices in French formatting. It drops from 18,98 € to 8,99
		// € after the removal, so La Carte perdue costs 9,99 €.
		assertEquals("2 articles - Total : 18,98 €", summary.getText().toString());
		// The list order is not assumed: the row of La Carte perdue is chosen from the first
		// item's title, else row 1.
		int row = ((CartItem) list.getItemAtPosition(0)).title.equals("La Carte perdue") ? 0 : 1;
		list.getChildAt(row).findViewById(R.id.cartDialog_cellDelete).performClick();
		idle();
		// Deleting asks for confirmation, and the item leaves the cart only once that message
		// dialog's button is tapped.
		tap(message("Voulez vous supprimer l'album 'La Carte perdue' du panier ?").getWindow().getDecorView(), R.id.ErrorDialogBut);
		assertEquals("1 article - Total : 8,99 €", summary.getText().toString());
		assertEquals("1", cartCount(main));

		// payment choice: the terms box is required
		tap(cartView, R.id.cartDialog_payButton);
		// Choosing a mode while the terms box is unchecked keeps the dialog open and loads nothing
		// in the pay web view, which the null last URL shows.
		PaidModeDialog paid = shown(PaidModeDialog.class);
		WebView payView = (WebView) cartView.findViewById(R.id.cartDialog_payWV);
		tap(paid.getWindow().getDecorView(), R.id.paid_mode_paypal);
		assertTrue(paid.isShowing());
		assertNull(Shadows.shadowOf(payView).getLastLoadedUrl());
		((CheckBox) paid.findViewById(R.id.paidModeDial_cdvCheck)).setChecked(true);
		// With the box checked, the same tap closes the dialog and loads the payment page into the
		// web view.
		tap(paid.getWindow().getDecorView(), R.id.paid_mode_paypal);
		assertFalse(paid.isShowing());

		// the payment page is asked for the login, the PayPal mode and the remaining album; the
		// payment service then returns to the app's paiementEnd address
		Uri page = Uri.parse(Shadows.shadowOf(payView).getLastLoadedUrl());
		// Mode 2 follows from the mode tapped. The items parameter must hold exactly one entry,
		// since the pattern allows no comma: one of two ids, a colon, then anything.
		assertEquals("lecteur", page.getQueryParameter("username"));
		assertEquals("2", page.getQueryParameter("mode"));
		assertTrue(page.getQueryParameter("items"), page.getQueryParameter("items").matches("(1005|IZ10050):[^,]*"));
		// The return address reuses the cartId read back from the payment URL. The client must not
		// override it, so the web view loads it itself.
		String endUrl = ApiUrls.getApiUrlBySecurity("/panier/paiementEnd.php", true) + "?cartId=" + page.getQueryParameter("cartId");
		assertFalse(Shadows.shadowOf(payView).getWebViewClient().shouldOverrideUrlLoading(payView, endUrl));
		// The page-load callbacks are fired by hand so the client sees the payment page finish
		// before the return address is loaded.
		Shadows.shadowOf(payView).performSuccessfulPageLoadClientCallbacks();
		payView.loadUrl(endUrl);

		// RightsUpdater polls getRights.php five times: unpaid, so no right and nothing stored
		assertTrue(waitFor(() -> message("Produit(s) non trouvé(s)") != null));
		// Once the failure message shows, the try counter must show note10. The cart still holds
		// its one album, and album 1005 is not stored as digital, because no right came back.
		ImageView tries = (ImageView) cartView.findViewById(R.id.cartDialogRefresh_tryCount);
		assertEquals(R.drawable.note10, Shadows.shadowOf(tries.getDrawable()).getCreatedFromResId());
		assertEquals("1", cartCount(main));
		assertFalse(ownedDigital(main, "1005"));
	}
}
