/*
 * End-to-end tests of downloading: an owned album is fetched through its sheet's action button,
 * followed in the download manager dialog, and checked on disk and in DownloadRegistry. PlayerTest
 * imports the static helpers here. owned signs in and loads an album row from the database, and
 * sheet opens that album. manager and text lay out the manager's list so its rows can be read, and
 * waitFor idles the main looper until a condition holds.
 */
package com.EvriTia.BdBuzz.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.BuzzDatabase;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.StorageUtils;
import com.EvriTia.BdBuzz.download.DownloadManagerDialog;
import com.EvriTia.BdBuzz.download.DownloadQueue;
import com.EvriTia.BdBuzz.download.DownloadRegistry;
import com.EvriTia.BdBuzz.host.Host;
import com.EvriTia.BdBuzz.model.Album;

import java.io.File;
import java.security.Security;
import java.util.function.BooleanSupplier;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Downloading owned albums from their sheet, and the download manager. */
@RunWith(RobolectricTestRunner.class)
public class DownloadAlbumTest {

	@Test
	public void ownedAlbumIsDownloadedUnpackedAndRegisteredWithProgress() throws Exception {
		Main main = Host.launch();
		View sheet = sheet(main, owned(main, "1001"));
		// Before the download, the action button offers to download.
		assertEquals("Télécharger", label(sheet));
		sheet.findViewById(R.id.albumOverView_numActionBut).performClick();
		// The click starts the download and shows the sheet's progress layout; clicking that
		// layout opens the download manager.
		assertEquals(View.VISIBLE, sheet.findViewById(R.id.albumOverView_progressLayout).getVisibility());
		sheet.findViewById(R.id.albumOverView_progressLayout).performClick();
		ListView list = manager().findViewById(R.id.dllManager_list);
		// The download is the manager's first row, titled with the album's name.
		assertEquals("Les Voyages de Léa, tome 1", text(list, 0, R.id.dllManagerCell_txt));

		// The download counts as finished once the registry holds the album id; the row's state
		// then reads as done.
		waitFor(() -> DownloadRegistry.getInstance().contains("1001"));
		assertEquals("Terminé", text(list, 0, R.id.dllManagerCell_stateTxt));
		File folder = albumFolder(main, "1001");
		assertTrue(new File(folder, "descripteur.xml").exists() && new File(folder, "conteneur.xml").exists());
		// The unpacked folder holds both XML descriptors and one PNG per page: 48 for this album.
		assertEquals(48, folder.list((dir, name) -> name.endsWith(".png")).length);
		// Once the album is registered, the same button reads it instead.
		assertEquals("Lire", label(sheet));
	}

	@Test
	public void managerCancelsADownloadAndAnAlbumNotOwnedIsRefused() throws Exception {
		Main main = Host.launch();
		Album first = owned(main, "1001");
		Album second = owned(main, "1004");
		second.colorist = ""; // the sheet's info view needs one (AlbumInfoView.bindAlbum); this album has none
		// Starts the download of 1001, then that of 1004 from its own sheet, so the manager lists
		// two rows.
		sheet(main, first).findViewById(R.id.albumOverView_numActionBut).performClick();
		View sheet = sheet(main, second);
		sheet.findViewById(R.id.albumOverView_numActionBut).performClick();
		sheet.findViewById(R.id.albumOverView_progressLayout).performClick();
		ListView list = manager().findViewById(R.id.dllManager_list);
		// The row order is not fixed, so the row of 1004 is found by its title: row 0 if the first
		// row matches, otherwise row 1.
		int row = "Brigade Minuit, tome 1".equals(text(list, 0, R.id.dllManagerCell_txt)) ? 0 : 1;
		assertEquals("Brigade Minuit, tome 1", text(list, row, R.id.dllManagerCell_txt));
		assertEquals("Annuler", text(list, row, R.id.dllManagerCell_actionButton));
		// Pressing Annuler on that row cancels the download that is still running.
		list.getChildAt(row).findViewById(R.id.dllManagerCell_actionButton).performClick();
		// The queue must be empty with 1001 registered; by then 1004 must be neither registered
		// nor left on disk.
		waitFor(() -> DownloadQueue.getInstance().getItems().isEmpty() && DownloadRegistry.getInstance().contains("1001"));
		assertFalse(DownloadRegistry.getInstance().contains("1004"));
		assertFalse(albumFolder(main, "1004").exists());

		// The stand-in refuses an album the user has no rights to (242 and its message).
		Album other = owned(main, "1001");
		// Keeps the fields loaded for 1001 but gives the ids of album 1002, which this user does
		// not own.
		other.albumId = "1002";
		other.bdbuzzId = "1002-L0-A12-101-2";
		sheet = sheet(main, other);
		sheet.findViewById(R.id.albumOverView_numActionBut).performClick();
		// The refusal arrives asynchronously, as an ErrorDialog whose hint carries the server's
		// message.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof app.ui.dialog.ErrorDialog);
		assertEquals("Vous n'avez pas les droits sur cet album",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ErrorDialogHint)).getText().toString());
	}

	/**
	 * Opens the album from the Collection page and returns the decor view of the page now showing,
	 * which holds the sheet.
	 */
	static View sheet(Main main, Album album) {
		main.openAlbum(album, "Collection");
		idle();
		return main.getCurrentPage().getWindow().getDecorView();
	}

	static Dialog manager() {
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DownloadManagerDialog);
		ListView list = dialog.findViewById(R.id.dllManager_list);
		// A ListView makes its row views only during layout, so the list is measured and laid out
		// at a fixed size before its rows are read.
		list.measure(1000, 2000);
		list.layout(0, 0, 1000, 2000);
		return dialog;
	}

	static String text(ListView list, int row, int id) {
		// Idles first so that adapter updates are applied, then lays the list out again so the row
		// views hold the latest text.
		idle();
		list.measure(1000, 2000);
		list.layout(0, 0, 1000, 2000);
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	static String label(View sheet) {
		// The label is a TextView nested inside the action button view.
		return ((TextView) sheet.findViewById(R.id.albumOverView_numActionBut).findViewById(R.id.sqrb_textLabel)).getText().toString();
	}

	static File albumFolder(Main main, String id) {
		// The id is appended to the returned storage path as is.
		return new File(StorageUtils.getStoragePath("/BdBuzz/numerique/", main) + id);
	}

	/** Signs in as the stand-in's user, fetches the rights as the login does, and gives the owned album. */
	static Album owned(Main main, String id) throws Exception {
		return owned(main, "lecteur", "bulles2026", id);
	}

	static Album owned(Main main, String login, String password, String id) throws Exception {
		// Puts BouncyCastle first among the providers; Security.insertProviderAt returns -1 and
		// changes nothing when it is already installed, so repeated calls leave the list as it is.
		Security.insertProviderAt(new BouncyCastleProvider(), 1);
		AppSettings.setLogin(login);
		AppSettings.setPassword(password);
		// fetchRights runs on its own thread, and the join waits at most 10 s for it.
		Thread fetch = new Thread(AppSettings::fetchRights);
		fetch.start();
		fetch.join(10000);
		Album album = new Album(main);
		// Queries the Album row by idAlbum; moveToFirst puts the cursor on that row, which is read
		// before the cursor is closed.
		Cursor row = BuzzDatabase.queryTable("Album", new String[][] {{"Album.idAlbum", id}});
		row.moveToFirst();
		album.loadFromCursor(row);
		row.close();
		album.loadFromDb();
		return album;
	}

	static void idle() {
		Host.idle();
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Checks every 50 ms, up to 400 times (about 20 s), idling the main looper between checks.
		// The last idle and assert fail the test if the condition never holds.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			idle();
			Thread.sleep(50);
		}
		idle();
		assertTrue(condition.getAsBoolean());
	}
}
