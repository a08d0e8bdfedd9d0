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

/** J07: the Collection tab lists the synced albums by section, as albums, series and authors. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExpatXml.class)
public class CollectionTabTest {

	@After
	public void tearDown() {
		Standin.tearDown();
	}

	@Test
	public void phoneSectionsSeriesAuthorsCoversAndAlbumSheet() throws Exception {
		Collection col = Standin.collectionTab();
		Standin.logIn("lecteur");
		Standin.firstSync(col, R.id.firstSynchroDialogBut2);
		int bought = Standin.count("SELECT COUNT(*) FROM Album WHERE type = 'bdbuzz'");

		assertEquals("" + (4 + bought), text(col, R.id.allAlbumNB));
		assertEquals("3", text(col, R.id.albumPapierNB));
		assertEquals("" + (1 + bought), text(col, R.id.albumNumNB));
		assertEquals("1", text(col, R.id.pretNB));
		assertEquals("1", text(col, R.id.wishNB));
		assertEquals(View.GONE, col.findViewById(R.id.albumDLNB).getVisibility());
		assertEquals(List.of("Le Phare du Nord", "L'Île aux brumes", "Soupe à la grimace"), section(col, R.id.CollectAlbumsPapiers, R.id.clap_row_titre));
		List<String> digital = section(col, R.id.CollecAlbumsNumeriques, R.id.clap_row_titre);
		assertTrue(digital.contains("Dernier Métro"));
		assertEquals(1 + bought, digital.size());
		assertEquals(List.of("L'Île aux brumes"), section(col, R.id.CollecPrets, R.id.clap_row_titre));
		assertEquals(List.of("Gratin de bêtises"), section(col, R.id.CollectWishLists, R.id.clap_row_titre));
		assertEquals(List.of(), section(col, R.id.CollecAlbumsDL, R.id.clap_row_titre));
		assertEquals(4 + bought, section(col, R.id.CollecAllAlbum, R.id.clap_row_titre).size());

		col.findViewById(R.id.toggleSeries).performClick();
		ListView list = shown(col, R.id.CollecLister);
		assertEquals(List.of("Brigade Minuit", "Les Voyages de Léa", "Rires en cuisine"), texts(list, R.id.clap_serie_row_titre));
		list.getChildAt(1).findViewById(R.id.clap_serie_row).performClick();
		assertEquals(List.of("La Carte perdue", "Le Phare du Nord", "L'Île aux brumes"), texts(shown(col, R.id.SerieLister), R.id.clap_row_titre));
		col.findViewById(R.id.toggleCouverture).performClick();
		Standin.waitFor(() -> flipper(col).getDisplayedChild() == 3);
		assertEquals(View.VISIBLE, col.findViewById(R.id.ASC_view_couv3).getVisibility());
		col.findViewById(R.id.ASC_view_couv2).performClick();
		Standin.idle();
		AlbumSheet sheet = (AlbumSheet) ShadowDialog.getLatestDialog();
		assertTrue(sheet.isShowing());
		sheet.dismiss();

		col.onBackPressed();
		col.findViewById(R.id.toggleAuteurs).performClick();
		list = shown(col, R.id.CollecLister);
		assertTrue(texts(list, R.id.clap_row_titre).contains("Ferpa (Paul Ferrand)"));
		list.getChildAt(texts(list, R.id.clap_row_titre).indexOf("Claire Dumas")).findViewById(R.id.clap_row).performClick();
		assertEquals("Claire Dumas", text(col, R.id.view2TitreAuThor));
		list = shown(col, R.id.SerieLister);
		assertEquals(List.of("La Carte perdue", "Le Phare du Nord", "L'Île aux brumes"), texts(list, R.id.clap_row_titre));
		list.getChildAt(0).findViewById(R.id.clap_row).performClick();
		Standin.idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof AlbumSheet);

		Shadows.shadowOf(col).clickMenuItem(R.id.MenuLibrairieNotice);
		assertTrue(ShadowDialog.getLatestDialog() instanceof HelpDialog);
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletGridBySectionAndSeries() throws Exception {
		Collection col = Standin.collectionTab();
		Standin.logIn("lecteur");
		Standin.firstSync(col, R.id.firstSynchroDialogBut2);

		touch(col, R.id.collectionAlbumPapier);
		assertEquals("3 album(s)", text(col, R.id.collectionNbAlbums));
		assertEquals(List.of("Le Phare du Nord", "L'Île aux brumes", "Soupe à la grimace"), grid(col, R.id.collectionView0List));
		touch(col, R.id.collectionWish);
		assertEquals("1 album(s)", text(col, R.id.collectionNbAlbums));
		assertEquals(List.of("Gratin de bêtises"), grid(col, R.id.collectionView0List));

		touch(col, R.id.collectionAllalbum);
		col.findViewById(R.id.toggleSeries).performClick();
		assertEquals(List.of("Brigade Minuit", "Les Voyages de Léa", "Rires en cuisine"), grid(col, R.id.collectionView0List));
		shown(col, R.id.collectionView0List).getChildAt(0).findViewById(R.id.clicFrame2).performClick();
		assertEquals("Les Voyages de Léa", text(col, R.id.collectionView1Title));
		assertEquals(List.of("La Carte perdue", "Le Phare du Nord", "L'Île aux brumes"), grid(col, R.id.collectionView1List));
		col.findViewById(R.id.collectionView1ReturnBut).performClick();

		col.findViewById(R.id.toggleAlbums).performClick();
		shown(col, R.id.collectionView0List).getChildAt(0).findViewById(R.id.clicFrame4).performClick();
		Standin.idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof AlbumSheet);
	}

	private static void touch(Collection col, int id) {
		col.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Standin.idle();
	}

	private static ViewFlipper flipper(Collection col) {
		return (ViewFlipper) col.findViewById(R.id.collectionViewFlipList);
	}

	private static String text(Collection col, int id) {
		return ((TextView) col.findViewById(id)).getText().toString();
	}

	/** Opens a section of the phone menu, gives the titles it lists, and goes back to the menu. */
	private static List<String> section(Collection col, int row, int title) throws Exception {
		col.findViewById(row).performClick();
		Standin.waitFor(() -> flipper(col).getDisplayedChild() == 1);
		List<String> titles = texts(shown(col, R.id.CollecLister), title);
		col.onBackPressed();
		Standin.idle();
		return titles;
	}

	/** The list once its page is loaded, laid out on a tall screen. */
	private static ListView shown(Collection col, int id) throws Exception {
		Thread.sleep(200);
		Standin.waitFor(() -> ((ListView) col.findViewById(id)).getAdapter() != null);
		ListView list = (ListView) col.findViewById(id);
		list.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1200, 8000);
		return list;
	}

	private static List<String> texts(ListView list, int id) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(id);
			if (t != null && t.getVisibility() == View.VISIBLE && t.getText().length() > 0) {
				out.add(t.getText().toString());
			}
		}
		return out;
	}

	private static List<String> grid(Collection col, int id) throws Exception {
		ListView list = shown(col, id);
		List<String> out = new ArrayList<>();
		for (int cell : new int[] {R.id.titre1, R.id.titre2, R.id.titre3, R.id.titre4, R.id.titre5}) {
			out.addAll(texts(list, cell));
		}
		return out;
	}
}
