/*
 * Robolectric tests of the album sheet's action menu, covering collection and wishlist changes,
 * deleting downloaded files, lending, following a series, sharing, and opening the series. Each
 * test launches Main through Host, opens a sheet with Sheets.openByLink and picks a menu entry by
 * its label with Sheets.menu. It then checks the Album table through column and the per-kind
 * totals through count. FreshStart.reset runs after each test. column is package-visible and
 * AlbumPersoTest reuses it.
 */
package com.EvriTia.BdBuzz.album;

import static com.EvriTia.BdBuzz.album.Sheets.click;
import static com.EvriTia.BdBuzz.album.Sheets.menu;
import static com.EvriTia.BdBuzz.album.Sheets.waitFor;
import static com.EvriTia.BdBuzz.album.Sheets.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.ViewFlipper;

import java.io.File;

import com.EvriTia.BdBuzz.AlbumCollection;
import com.EvriTia.BdBuzz.AlbumStore;
import com.EvriTia.BdBuzz.StorageUtils;
import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.BdBuzzDatabase;
import com.EvriTia.BdBuzz.BuzzDatabase;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.host.Backend;
import com.EvriTia.BdBuzz.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The album sheet's action menu. */
@RunWith(RobolectricTestRunner.class)
public class AlbumMenuTest {

	@After
	public void freshStart() throws Exception {
		FreshStart.reset();
	}

	static String column(String albumId, String column) {
		// The row is looked up by idAlbum. When no row exists, moveToFirst is false and null comes
		// back, which is how the tests prove a row was deleted.
		try (Cursor c = BuzzDatabase.queryTableOrdered("Album", new String[][] {{"idAlbum", albumId}}, null, new String[] {column})) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	static int count(String key) {
		// The cast unboxes the value stored under key. A key missing from the map would give null
		// and a NullPointerException here.
		return (Integer) AlbumCollection.getAlbumCounts().get(key);
	}

	@Test
	public void addsAndRemovesInTheCollectionAndTheWishlist() throws Exception {
		Main main = Host.launch();
		AlbumSheet sheet = Sheets.openByLink(main, "1002");
		menu(sheet, "Ajouter à la wishlist");
		assertEquals("1", column("1002", "souhaite"));
		assertEquals(1, count("wish"));

		// Adding to the collection sets possede to 1 and type to papier. It also moves the wish
		// total from 1 to 0, so an owned album no longer counts as wished.
		menu(sheet, "Ajouter à la collection");
		assertEquals("1", column("1002", "possede"));
		assertEquals("papier", column("1002", "type"));
		assertEquals(1, count("papier"));
		assertEquals(0, count("wish"));

		menu(sheet, "Supprimer l'album");
		// Deleting the album removes its whole row, so reading the id column gives null.
		assertNull(column("1002", "id"));

		// With the format choice on, an album can be added as a digital copy.
		AppSettings.paperOrNumeric = true;
		try {
			sheet = Sheets.openByLink(main, "1004");
			menu(sheet, "Ajouter à la collection");
			// With the format choice on, adding opens a dialog. Picking "Numérique" in it stores
			// type numerique instead of papier.
			Sheets.click(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Numérique"));
			assertEquals("numerique", column("1004", "type"));
			assertEquals(1, count("numerique"));
			menu(sheet, "Supprimer l'album");
			assertNull(column("1004", "id"));
		} finally {
			// paperOrNumeric is static, and finally turns the format choice off again even if an
			// assertion above fails.
			AppSettings.paperOrNumeric = false;
		}

		sheet = Sheets.openByLink(main, "1003");
		menu(sheet, "Ajouter à la wishlist");
		assertEquals(1, count("wish"));
		menu(sheet, "Enlever de la wishlist");
		// For an album that is only on the wishlist, removing it deletes the row entirely and also
		// closes the sheet.
		assertNull(column("1003", "id"));
		assertEquals(0, count("wish"));
		assertFalse(sheet.isShowing());
	}

	@Test
	public void deletesTheFilesOfADownloadedAlbum() throws Exception {
		Main main = Host.launch();
		AlbumSheet sheet = Sheets.openByLink(main, "1001");
		// Left by earlier use: the album was claimed (the receipt thread stores it as origin 4)
		// and its download finished (its folder, and the downloaded mark the queue sets).
		new AlbumStore().saveAlbum(sheet.album.getSourceMap(), 4);
		File files = StorageUtils.getStorageDir(main, "/BdBuzz/numerique/1001");
		// The album folder gets one file, so the file deletion has something to remove.
		new File(files, "1.jpg").createNewFile();
		AlbumCollection.addDownloadedAlbum("1001");
		// The sheet is closed and opened again so that it is built after the claim and the
		// downloaded mark are in place.
		click(sheet.findViewById(R.id.albumSheet_barBack));

		sheet = Sheets.openByLink(main, "1001");
		menu(sheet, "Supprimer le fichier");
		assertFalse(files.exists());
		assertFalse(AlbumCollection.isDownloaded("1001"));
		// Deleting the files clears the folder and the downloaded mark, but the sheet stays open.
		assertTrue(sheet.isShowing());
		click(sheet.findViewById(R.id.albumSheet_barAction));
		// The menu is opened again through the action button, and it no longer offers the file
		// deletion.
		assertNull(withText(sheet.findViewById(R.id.albumSheet_baseContent), "Supprimer le fichier"));
	}

	@Test
	public void lendsToAContactMailsTheBorrowerAndMarksItReturned() throws Exception {
		Main main = Host.launch();
		DeviceProvider.contacts();
		AlbumSheet sheet = Sheets.openByLink(main, "1001");
		menu(sheet, "Ajouter à la collection");
		menu(sheet, "Prêter l'album");
		// The platform asks the user, who grants the permission.
		ShadowActivity activity = Shadow.extract(main);
		ShadowActivity.PermissionsRequest request = activity.getLastRequestedPermission();
		activity.grantPermissions(request.requestedPermissions);
		// Robolectric records the grant but does not call back on its own, so the result is handed
		// to Main by hand.
		main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		Sheets.idle();
		ViewFlipper flipper = sheet.findViewById(R.id.albumSheet_flipper);
		// Child 2 of the flipper is the contact list; choosing a contact brings the sheet back to
		// child 0.
		assertEquals(2, flipper.getDisplayedChild());
		ListView contacts = sheet.findViewById(R.id.contact_list);
		// populateItems lays out the list's rows so that withText can find a contact by its
		// displayed name.
		Shadows.shadowOf(contacts).populateItems();
		Sheets.tap(withText(contacts, "Bruno Petit"));
		assertEquals(0, flipper.getDisplayedChild());
		// pretA stores the borrower's name, and the lent total and the lent pin follow it.
		assertEquals("Bruno Petit", column("1001", "pretA"));
		assertEquals(1, count("pret"));
		assertEquals(View.VISIBLE, sheet.findViewById(R.id.albumOverView_pin_pret).getVisibility());

		menu(sheet, "Mail à l'emprunteur");
		Intent chooser = activity.getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The mail is wrapped in a chooser and addressed to the borrower's address from the
		// contact.
		assertEquals("bruno@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("BD prêtée", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		menu(sheet, "Album rendu");
		// Marking the album returned stores an empty string in pretA, not null, and the lent total
		// drops back to 0.
		assertEquals("", column("1001", "pretA"));
		assertEquals(0, count("pret"));
	}

	@Test
	public void followsTheSeriesSharesAndOpensTheSeries() throws Exception {
		Main main = Host.launch();
		AppSettings.setLogin("lecteur");
		AppSettings.setPassword("bulles2026");
		AlbumSheet sheet = Sheets.openByLink(main, "1004");
		menu(sheet, "Suivre la série");
		// The follow state shows up later, so the test polls the pin. Series 102 is the series of
		// album 1004.
		waitFor(() -> sheet.findViewById(R.id.albumOverView_pin_suivi).getVisibility() == View.VISIBLE);
		assertTrue(BdBuzzDatabase.isFollowed("102"));
		menu(sheet, "Ne plus suivre la série");
		waitFor(() -> sheet.findViewById(R.id.albumOverView_pin_suivi).getVisibility() != View.VISIBLE);
		assertFalse(BdBuzzDatabase.isFollowed("102"));

		ShadowActivity activity = Shadow.extract(main);
		// Intents started earlier are cleared, so the next one read is the tweet.
		activity.clearNextStartedActivities();
		menu(sheet, "Twitter cet album");
		Intent tweet = activity.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tweet.getAction());
		// The tweet text is form-encoded in the URL, so the spaces of "Brigade Minuit - Pluie sur
		// les quais" become "+".
		assertTrue(tweet.getDataString().startsWith("https://twitter.com/intent/tweet?text=Brigade+Minuit+-+Pluie+sur+les+quais"));
		menu(sheet, "Envoyer par mail");
		Intent mail = activity.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Pluie sur les quais - Brigade Minuit", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(Backend.start() + "/shareAlbum.php?album=1004"));
		// INTERNET is a normal permission: the platform grants it at install.
		Shadows.shadowOf(main.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		menu(sheet, "Partager sur facebook");
		Intent facebook = activity.getNextStartedActivity();
		// The Facebook share goes through FacebookActivity. The link sits in the params bundle
		// inside METHOD_ARGS and must equal the same shareAlbum address used in the mail.
		assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
		assertEquals(Backend.start() + "/shareAlbum.php?album=1004",
				facebook.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params").getString("link"));

		menu(sheet, "Voir la série");
		assertFalse(sheet.isShowing());
		// Opening the series closes the sheet and switches Main to tab 2.
		assertEquals(2, main.getTabHost().getCurrentTab());
	}
}
