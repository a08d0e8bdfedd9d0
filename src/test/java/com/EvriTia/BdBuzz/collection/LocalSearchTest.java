/*
 * Exercises the Collection tab's search bars, and the paging of a large collection, after a first
 * sync; each test logs in with a different account. The search helper types a query, presses the
 * matching Go button and reads titles from the search result list. footerButton selects and lays
 * out a list's last row to reach the button inside it.
 */
package com.EvriTia.BdBuzz.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.EvriTia.BdBuzz.Collection;
import com.EvriTia.BdBuzz.R;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The local search of the collection and the paging of a large collection. */
@RunWith(RobolectricTestRunner.class)
public class LocalSearchTest {

	@After
	public void tearDown() throws Exception {
		Standin.tearDown();
	}

	@Test
	public void findsByTitleAndBySeriesTitle() throws Exception {
		Collection col = Standin.collectionTab();
		Standin.logIn("lecteur");
		Standin.firstSync(col, R.id.firstSynchroDialogBut2);

		// A search from the menu bar flips to child 7, the result page. The list page's own bar
		// also matches series titles, so one word of a series name finds that series' three
		// albums.
		assertEquals(List.of("Le Phare du Nord"), search(col, R.id.CollecSearchBarr, R.id.CollecButGo, "phare"));
		assertEquals(7, ((ViewFlipper) col.findViewById(R.id.collectionViewFlipList)).getDisplayedChild());
		assertEquals(List.of("La Carte perdue", "Le Phare du Nord", "L'Île aux brumes"),
				search(col, R.id.CollecListSearchBarr, R.id.CollecListButGo, "Voyages"));
	}

	@Test
	public void largeCollectionPagesByThousandAndRefusesSearchesOver500() throws Exception {
		Collection col = Standin.collectionTab();
		// This account holds 1100 albums, split into pages of 1000: two spinner entries, 1000 rows
		// on the first page, then 100.
		Standin.logIn("collectionneur");
		Standin.firstSync(col, R.id.firstSynchroDialogBut2);
		assertEquals("1100", ((TextView) col.findViewById(R.id.allAlbumNB)).getText().toString());

		col.findViewById(R.id.CollecAllAlbum).performClick();
		Standin.waitFor(() -> ((ListView) col.findViewById(R.id.CollecLister)).getAdapter() != null);
		ListView list = (ListView) col.findViewById(R.id.CollecLister);
		assertEquals(2, ((Spinner) col.findViewById(R.id.spinPage)).getAdapter().getCount());
		// Footer views are subtracted so that only album rows are counted.
		assertEquals(1000, list.getAdapter().getCount() - list.getFooterViewsCount());
		Button next = footerButton(list);
		assertEquals("Suivant", next.getText().toString());
		next.performClick();
		// Changing the page replaces the list view, so the wait checks for a different object than
		// the first page's list.
		Standin.waitFor(() -> ((ListView) col.findViewById(R.id.CollecLister)) != list);
		ListView page2 = (ListView) col.findViewById(R.id.CollecLister);
		assertEquals(1, ((Spinner) col.findViewById(R.id.spinPage)).getSelectedItemPosition());
		assertEquals(100, page2.getAdapter().getCount() - page2.getFooterViewsCount());
		// On the second page the footer button reads Précédent instead of Suivant.
		assertEquals("Précédent", footerButton(page2).getText().toString());

		((EditText) col.findViewById(R.id.CollecListSearchBarr)).setText("Album");
		// This query matches more than 500 albums, so a message dialog refuses the search instead
		// of listing the results.
		col.findViewById(R.id.CollecListButGo).performClick();
		Standin.idle();
		Dialog refused = ShadowDialog.getLatestDialog();
		assertTrue(refused.isShowing());
		assertEquals("La recherche renvoit plus de 500 albums.", ((TextView) refused.findViewById(R.id.ErrorDialogText)).getText().toString());
	}

	/**
	 * Selecting the last position and then laying out the list makes the footer its last child
	 * view, whose first child is taken as the button.
	 */
	private static Button footerButton(ListView list) {
		list.setSelection(list.getAdapter().getCount() - 1);
		return (Button) ((ViewGroup) Standin.laidOut(list).getChildAt(list.getChildCount() - 1)).getChildAt(0);
	}

	private static List<String> search(Collection col, int bar, int go, String query) {
		((EditText) col.findViewById(bar)).setText(query);
		col.findViewById(go).performClick();
		Standin.idle();
		return Standin.texts((ListView) col.findViewById(R.id.CollecSearchResultList), R.id.clap_row_titre);
	}
}
