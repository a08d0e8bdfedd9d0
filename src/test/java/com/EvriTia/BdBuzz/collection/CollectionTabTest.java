/*
 * Checks the Collection tab after a first sync with the second choice, using Standin to start the
 * app on that tab, log in and sync. The phone test reads each menu section's count and titles,
 * then the series, cover and author views and the help menu. The tablet test runs under an xlarge
 * landscape configuration, picks sections by touch and reads titles from grid cells. Lists are
 * read only once they have an adapter and are laid out, and each section visit returns to the menu
 * before the next.
 */
package com.EvriTia.BdBuzz.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.EvriTia.BdBuzz.Collection;
import com.EvriTia.BdBuzz.HelpDialog;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.album.AlbumSheet;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The Collection tab lists the synced albums by section, as albums, series and authors. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTabTest {

	@After
	public void tearDown() throws Exception {
		// Resets the app's static state and the backend scheme, so listeners, the sync flag and
		// settings from this test do not reach the next test in the same JVM.
		Standin.tearDown();
	}

	@Test
	public void phoneSectionsSeriesAuthorsCoversAndAlbumSheet() throws Exception {
		Collection col = Standin.collectionTab();
		Standin.logIn("lecteur");
		Standin.firstSync(col, R.id.firstSynchroDialogBut2);
		// Albums of type bdbuzz come from the rights fetched at login, so their number is read
		// from the database instead of being fixed.
		int bought = Standin.count("SELECT COUNT(*) FROM Album WHERE type = 'bdbuzz'");

		// All albums are 4 plus the bought ones and digital ones 1 plus them; with two bought the
		// totals read 6 and 3, while paper, loans and wishes stay at 3, 1 and 1.
		assertEquals(List.of("" + (4 + bought), "3", "" + (1 + bought), "1", "1"), List.of(text(col, R.id.allAlbumNB),
				text(col, R.id.albumPapierNB), text(col, R.id.albumNumNB), text(col, R.id.pretNB), text(col, R.id.wishNB)));
		// With nothing downloaded, the downloaded count is hidden instead of showing zero, and its
		// section lists no title.
		assertEquals(View.GONE, col.findViewById(R.id.albumDLNB).getVisibility());
		assertEquals(List.of("Le Phare du Nord", "L'Île aux brumes", "Soupe à la grimace"), section(col, R.id.CollectAlbumsPapiers));
		assertTrue(section(col, R.id.CollecAlbumsNumeriques).contains("Dernier Métro"));
		assertEquals(List.of("L'Île aux brumes"), section(col, R.id.CollecPrets));
		assertEquals(List.of("Gratin de bêtises"), section(col, R.id.CollectWishLists));
		assertEquals(List.of(), section(col, R.id.CollecAlbumsDL));
		assertEquals(4 + bought, section(col, R.id.CollecAllAlbum).size());

		// In the series view, the second row is the series listed second, and tapping it lists
		// that series' albums.
		col.findViewById(R.id.toggleSeries).performClick();
		ListView list = shown(col, R.id.CollecLister);
		assertEquals(List.of("Brigade Minuit", "Les Voyages de Léa", "Rires en cuisine"), Standin.texts(list, R.id.clap_serie_row_titre));
		list.getChildAt(1).findViewById(R.id.clap_serie_row).performClick();
		assertEquals(List.of("La Carte perdue", "Le Phare du Nord", "L'Île aux brumes"), Standin.texts(shown(col, R.id.SerieLister), R.id.clap_row_titre));
		col.findViewById(R.id.toggleCouverture).performClick();
		// The cover view is flipper child 3. waitFor lets real time and the looper's delayed posts
		// advance in 50 ms steps, up to 300 times, until it shows.
		Standin.waitFor(() -> flipper(col).getDisplayedChild() == 3);
		assertEquals(View.VISIBLE, col.findViewById(R.id.ASC_view_couv3).getVisibility());
		// Tapping the second cover must open an AlbumSheet, checked as the latest dialog shown.
		col.findViewById(R.id.ASC_view_couv2).performClick();
		Standin.idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof AlbumSheet);

		col.onBackPressed();
		col.findViewById(R.id.toggleAuteurs).performClick();
		list = shown(col, R.id.CollecLister);
		// The author row is found by its index among the shown titles, so the order of authors is
		// not assumed.
		list.getChildAt(Standin.texts(list, R.id.clap_row_titre).indexOf("Claire Dumas")).findViewById(R.id.clap_row).performClick();
		assertEquals("Claire Dumas", text(col, R.id.view2TitreAuThor));
		list = shown(col, R.id.SerieLister);
		assertEquals(List.of("La Carte perdue", "Le Phare du Nord", "L'Île aux brumes"), Standin.texts(list, R.id.clap_row_titre));
		list.getChildAt(0).findViewById(R.id.clap_row).performClick();
		Standin.idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof AlbumSheet);

		// The notice menu item must open the help dialog.
		Shadows.shadowOf(col).clickMenuItem(R.id.MenuLibrairieNotice);
		assertTrue(ShadowDialog.getLatestDialog() instanceof HelpDialog);
	}

	/**
	 * Under the xlarge-land qualifier the tab uses its tablet layout: sections react to touch, and
	 * titles sit in numbered cells of grid rows.
	 */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletGridBySectionAndSeries() throws Exception {
		Collection col = Standin.collectionTab();
		Standin.logIn("lecteur");
		Standin.firstSync(col, R.id.firstSynchroDialogBut2);

		// After the paper section is touched, the count label must read 3 album(s); after the wish
		// list, 1.
		touch(col, R.id.collectionAlbumPapier);
		assertEquals("3 album(s)", text(col, R.id.collectionNbAlbums));
		assertEquals(List.of("Le Phare du Nord", "L'Île aux brumes", "Soupe à la grimace"), grid(col, R.id.collectionView0List));
		touch(col, R.id.collectionWish);
		assertEquals("1 album(s)", text(col, R.id.collectionNbAlbums));
		assertEquals(List.of("Gratin de bêtises"), grid(col, R.id.collectionView0List));

		touch(col, R.id.collectionAllalbum);
		col.findViewById(R.id.toggleSeries).performClick();
		assertEquals(List.of("Brigade Minuit", "Les Voyages de Léa", "Rires en cuisine"), grid(col, R.id.collectionView0List));
		// clicFrame2 is the second cell of the first grid row, which holds the series listed
		// second.
		shown(col, R.id.collectionView0List).getChildAt(0).findViewById(R.id.clicFrame2).performClick();
		assertEquals("Les Voyages de Léa", text(col, R.id.collectionView1Title));
		assertEquals(List.of("La Carte perdue", "Le Phare du Nord", "L'Île aux brumes"), grid(col, R.id.collectionView1List));
		col.findViewById(R.id.collectionView1ReturnBut).performClick();

		col.findViewById(R.id.toggleAlbums).performClick();
		// clicFrame4, the fourth cell of the first album row, must open an album sheet.
		shown(col, R.id.collectionView0List).getChildAt(0).findViewById(R.id.clicFrame4).performClick();
		Standin.idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof AlbumSheet);
	}

	/**
	 * Only an ACTION_DOWN at 1,1 is dispatched to the view, and idling then runs what the view
	 * posts in response.
	 */
	private static void touch(Collection col, int id) {
		col.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Standin.idle();
	}

	private static ViewFlipper flipper(Collection col) {
		return col.findViewById(R.id.collectionViewFlipList);
	}

	private static String text(Collection col, int id) {
		return ((TextView) col.findViewById(id)).getText().toString();
	}

	/** Opens a section of the phone menu, gives the titles it lists, and goes back to the menu. */
	private static List<String> section(Collection col, int row) throws Exception {
		// Opening a row flips to child 1, the list page. Back returns to the menu so the next
		// section can be opened from it.
		col.findViewById(row).performClick();
		Standin.waitFor(() -> flipper(col).getDisplayedChild() == 1);
		List<String> titles = Standin.texts(shown(col, R.id.CollecLister), R.id.clap_row_titre);
		col.onBackPressed();
		Standin.idle();
		return titles;
	}

	/**
	 * The fixed sleep and the adapter wait give the list time to get its adapter. laidOut then
	 * gives it enough height for every row to become a view.
	 */
	private static ListView shown(Collection col, int id) throws Exception {
		Thread.sleep(200);
		Standin.waitFor(() -> ((ListView) col.findViewById(id)).getAdapter() != null);
		return Standin.laidOut((ListView) col.findViewById(id));
	}

	/**
	 * Titles are gathered cell by cell across all rows, so with several rows the result is
	 * column-wise: every titre1 text first, then titre2 and so on. Each pass calls shown again and
	 * so sleeps 200 ms.
	 */
	private static List<String> grid(Collection col, int id) throws Exception {
		List<String> out = new ArrayList<>();
		for (int cell : new int[] {R.id.titre1, R.id.titre2, R.id.titre3, R.id.titre4, R.id.titre5}) {
			out.addAll(Standin.texts(shown(col, id), cell));
		}
		return out;
	}
}
