/*
 * Tests the Collection tab's first synchronisation against the local backend that Standin drives.
 * Each test opens the tab with Standin.collectionTab and signs in as one of the backend's users.
 * It may then change device state, the stored password or the network, and runs Standin.firstSync
 * with one of the first-sync dialog's two buttons. Results are read back from SQL counts on the
 * Album table, BdBuzzDatabase.isFollowed, the AppSettings.firstSynchro flag and the error dialogs
 * Robolectric records.
 */
package com.EvriTia.BdBuzz.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.BdBuzzDatabase;
import com.EvriTia.BdBuzz.Collection;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.album.AlbumSheet;
import com.EvriTia.BdBuzz.album.Sheets;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The collection synchronised with the stand-in's /synchro/sync2.php, from the Collection tab. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	/**
	 * Runs after each test, whether it passed or failed, handing cleanup to Standin.tearDown.
	 */
	@After
	public void tearDown() throws Exception {
		Standin.tearDown();
	}

	@Test
	public void firstSyncWipingTheDeviceBringsTheServerAlbumsAndFollowedSeries() throws Exception {
		Collection col = Standin.collectionTab();
		Standin.logIn("lecteur");
		// Albums of type 'bdbuzz' present before the sync; the test needs at least one, or keeping
		// them through the wipe would not be checked.
		int bought = Standin.count("SELECT COUNT(*) FROM Album WHERE type = 'bdbuzz'");
		assertTrue(bought > 0);

		// The second button takes the choice that wipes the device and brings the server's
		// collection; firstSync returns the messages it saw.
		List<String> shown = Standin.firstSync(col, R.id.firstSynchroDialogBut2);

		// At least one of those messages must be non-empty.
		assertTrue(shown.stream().anyMatch(m -> m.length() > 0));
		// The server's five albums came, the bought ones stayed, and the loan came with step 8.
		assertEquals(5, Standin.count("SELECT COUNT(*) FROM Album WHERE pathToExtrait != ''"));
		// Wiping the device leaves the bdbuzz albums in place: their count equals the one taken
		// before the sync.
		assertEquals(bought, Standin.count("SELECT COUNT(*) FROM Album WHERE type = 'bdbuzz'"));
		assertEquals(1, Standin.count("SELECT COUNT(*) FROM Album WHERE idAlbum = '1003' AND pretA = 'Paul'"));
		// Album 1008 came back flagged as wished (souhaite = 1).
		assertEquals(1, Standin.count("SELECT COUNT(*) FROM Album WHERE idAlbum = '1008' AND souhaite = 1"));
		// The cover's file name is kept beside its address.
		assertEquals(1, Standin.count("SELECT COUNT(*) FROM Album WHERE idAlbum = '1002' AND couverture = '1002.jpg'"));
		// For this user, series 101 is followed after the sync and 102 is not.
		assertTrue(BdBuzzDatabase.isFollowed("101"));
		assertFalse(BdBuzzDatabase.isFollowed("102"));
		// A sync that completes clears the first-sync flag; the failing tests below check that it
		// stays set.
		assertFalse(AppSettings.firstSynchro);
	}

	@Test
	public void firstSyncWipingOnlineSendsTheDeviceAlbums() throws Exception {
		Collection col = Standin.collectionTab();
		Standin.logIn("nouveau");
		// Puts album 1002 in the device collection through its sheet's menu, then closes the sheet
		// before syncing.
		AlbumSheet sheet = sheet("1002");
		Sheets.menu(sheet, "Ajouter à la collection");
		sheet.dismiss();
		// Row count before the sync, compared afterwards to show that nothing was added from the
		// server.
		int before = Standin.count("SELECT COUNT(*) FROM Album");

		// The first button takes the choice that wipes the online collection and sends the
		// device's albums.
		Standin.firstSync(col, R.id.firstSynchroDialogBut1);

		// Nothing of the online collection (1001, 1004) came back, no error showed, and the stand-in
		// now holds the device's album.
		assertEquals(before, Standin.count("SELECT COUNT(*) FROM Album"));
		// An empty list means no error dialog is showing.
		assertEquals(Arrays.asList(), errorsShown());
		assertFalse(AppSettings.firstSynchro);
		// The server's list for this user is now exactly the one album added on the device.
		assertEquals(Arrays.asList("1002"), Standin.onlineAlbums("nouveau"));
	}

	@Test
	public void aSeriesFollowedFromAnAlbumSheetStaysFollowedAfterASync() throws Exception {
		Collection col = Standin.collectionTab();
		Standin.logIn("nouveau");
		AlbumSheet sheet = sheet("1004");
		Sheets.menu(sheet, "Suivre la série");
		// Waits until the sheet shows its follow pin, so the follow has taken effect before the
		// sheet closes and the sync runs.
		Standin.waitFor(() -> sheet.findViewById(R.id.albumOverView_pin_suivi).getVisibility() == View.VISIBLE);
		sheet.dismiss();

		Standin.firstSync(col, R.id.firstSynchroDialogBut2);

		// Series 102 was followed on the device before a sync that wipes the device, and it is
		// still followed after it.
		assertTrue(BdBuzzDatabase.isFollowed("102"));
	}

	/** The texts of the error dialogs on the screen. */
	private static List<String> errorsShown() {
		List<String> errors = new ArrayList<>();
		// getShownDialogs also lists dialogs already dismissed, so each one is checked with
		// isShowing. Only dialogs that have an ErrorDialogText view count as error dialogs.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.ErrorDialogText) != null) {
				errors.add(((TextView) d.findViewById(R.id.ErrorDialogText)).getText().toString());
			}
		}
		return errors;
	}

	/** The album's sheet, opened from the Numérique tab's page. */
	private static AlbumSheet sheet(String albumId) {
		// Opens the sheet while tab 2 is selected, then selects tab 0 again before handing the
		// sheet back.
		Main.selectTab(2);
		AlbumSheet sheet = Sheets.openByLink(Main.instance, albumId);
		Main.selectTab(0);
		return sheet;
	}

	@Test
	public void wipeOnlineRefusedByTheServerSaysSo() throws Exception {
		Collection col = Standin.collectionTab();
		Standin.logIn("nouveau");
		// Changes only the stored password after logging in, so the server refuses the credentials
		// the sync sends.
		AppSettings.setPassword("changed-elsewhere");
		Standin.firstSync(col, R.id.firstSynchroDialogBut1);

		// The latest dialog must be the error dialog, still on screen and showing the server-error
		// text.
		Dialog error = ShadowDialog.getLatestDialog();
		assertTrue(error.isShowing());
		assertEquals("Serveur error, réééssayez plus tard", ((TextView) error.findViewById(R.id.ErrorDialogText)).getText().toString());
		// A refused sync keeps the first-sync flag set.
		assertTrue(AppSettings.firstSynchro);
	}

	@Test
	public void syncWithoutNetworkSaysSoOnce() throws Exception {
		Collection col = Standin.collectionTab();
		Standin.logIn("lecteur");
		// Every HTTPS connection that uses the default socket factory now fails at connect time
		// with ConnectException.
		HttpsURLConnection.setDefaultSSLSocketFactory(new Offline());
		Standin.firstSync(col, R.id.firstSynchroDialogBut1);

		// Exactly one network error is on screen: a single entry in the list.
		assertEquals(Arrays.asList("Erreur reseau !"), errorsShown());
		assertTrue(AppSettings.firstSynchro);
	}

	/** The device without network: no connection can be opened. */
	private static class Offline extends SSLSocketFactory {
		/**
		 * Declared to return a Socket so that each override can be written as return fail(); it
		 * always throws instead.
		 */
		private static Socket fail() throws IOException {
			throw new ConnectException("Network is unreachable");
		}

		@Override public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException { return fail(); }
		@Override public Socket createSocket() throws IOException { return fail(); }
		@Override public Socket createSocket(String host, int port) throws IOException { return fail(); }
		@Override public Socket createSocket(String host, int port, InetAddress local, int localPort) throws IOException { return fail(); }
		@Override public Socket createSocket(InetAddress host, int port) throws IOException { return fail(); }
		@Override public Socket createSocket(InetAddress a, int port, InetAddress local, int localPort) throws IOException { return fail(); }
		/**
		 * No socket is ever made, so no cipher suites are offered.
		 */
		@Override public String[] getDefaultCipherSuites() { return new String[0]; }
		@Override public String[] getSupportedCipherSuites() { return new String[0]; }
	}
}
