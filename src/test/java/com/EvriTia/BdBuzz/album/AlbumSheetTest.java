package com.EvriTia.BdBuzz.album;

import static com.EvriTia.BdBuzz.album.Sheets.click;
import static com.EvriTia.BdBuzz.album.Sheets.text;
import static com.EvriTia.BdBuzz.album.Sheets.waitFor;
import static com.EvriTia.BdBuzz.album.Sheets.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.webkit.WebView;
import android.widget.ViewFlipper;

import androidx.viewpager.widget.ViewPager;

import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.host.Backend;
import com.EvriTia.BdBuzz.host.Host;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The album sheet opened from a link, with its sections, previous/next, full cover and paper page. */
@RunWith(RobolectricTestRunner.class)
public class AlbumSheetTest {

	/**
	 * JUnit runs this after the test whether it passed or failed, so a login or settings file left
	 * in AppSettings' static fields doesn't reach the next test in this JVM.
	 */
	@After
	public void freshStart() throws Exception {
		FreshStart.reset();
	}

	@Test
	public void linkOpensTheSheetWithItsSectionsAndPages() throws Exception {
		Main main = Host.launch();
		AlbumSheet sheet = Sheets.openByLink(main, "1001");
		View root = sheet.getWindow().getDecorView();
		ViewPager pager = sheet.findViewById(R.id.albumOtherAlbum_viewPager);
		// The sheet fills in asynchronously, so the test waits for one known text and for a pager
		// with at least one page before reading any field.
		waitFor(() -> withText(root, "Sophie L.") != null && pager.getAdapter() != null && pager.getAdapter().getCount() > 0);

		assertEquals("Les Voyages de Léa- tome 1", text(root, R.id.albumOverView_title));
		assertEquals("La Carte perdue", text(root, R.id.albumOverView_subTitle));
		// The price label sits inside the buy button's own layout, so it is looked up under that
		// view rather than under the root.
		assertEquals("9.99€", text(sheet.findViewById(R.id.albumOverView_buyNumBut), R.id.sqrb_prixLabel));
		assertTrue(text(root, R.id.album_resume_text).startsWith("Dans le grenier"));
		assertEquals("Claire Dumas", text(root, R.id.albumInfoGeneral_Auteur));
		assertNotNull(withText(root, "Un premier tome plein de souffle et de grands espaces."));

		// Other albums of the series: tapping the third cover shows tome 3.
		View page = pager.getChildAt(0);
		// Child 0 is the pager page showing the series covers, and img3 is its third cover;
		// loading that album is asynchronous, hence the wait on the subtitle.
		click(page.findViewById(R.id.albumOtherAlbumPager_img3));
		waitFor(() -> "L'Île aux brumes".equals(text(root, R.id.albumOverView_subTitle)));
		// Previous and next move through that list.
		assertEquals(View.INVISIBLE, sheet.findViewById(R.id.albumSheet_barNext).getVisibility());
		click(sheet.findViewById(R.id.albumSheet_barPrev));
		assertEquals("Le Phare du Nord", text(root, R.id.albumOverView_subTitle));
		// The subtitle changes at once on the tap, but the trailer text comes later; waiting for
		// it keeps the rest of the test from racing that load.
		waitFor(() -> withText(root, "Le Phare du Nord, la bande annonce") != null);
		click(sheet.findViewById(R.id.albumSheet_barPrev));
		assertEquals("La Carte perdue", text(root, R.id.albumOverView_subTitle));
		assertEquals(View.INVISIBLE, sheet.findViewById(R.id.albumSheet_barPrev).getVisibility());
		click(sheet.findViewById(R.id.albumSheet_barNext));
		assertEquals("Le Phare du Nord", text(root, R.id.albumOverView_subTitle));

		// Full cover, then back to the sheet.
		ViewFlipper flipper = sheet.findViewById(R.id.albumSheet_flipper);
		click(sheet.findViewById(R.id.albumOverView_couv));
		// Child 3 is the full-cover page and child 0 the sheet itself; the image view's tag holds
		// the HD cover URL, here for album 1002, the one shown after next.
		assertEquals(3, flipper.getDisplayedChild());
		assertEquals(Backend.start() + "/coversHD/1002.jpg", sheet.findViewById(R.id.albumSheet_fullImg_img).getTag());
		click(sheet.findViewById(R.id.albumSheet_barBack));
		assertEquals(0, flipper.getDisplayedChild());

		// The paper buy page for the paper EAN.
		click(sheet.findViewById(R.id.albumOverView_buyPaperBut));
		assertEquals(1, flipper.getDisplayedChild());
		String url = Shadows.shadowOf((WebView) sheet.findViewById(R.id.albumSheet_webView)).getLastLoadedUrl();
		// The EAN is that of the album now on screen, and the URL is built on the backend started
		// for the test.
		assertEquals(Backend.start() + "/amazon/buyPaper.php?ean=9782950000026", url);
		// Fetching the URL checks that the page it serves is for the same album.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Le Phare du Nord"));
		}
		click(sheet.findViewById(R.id.albumSheet_barBack));
		assertEquals(0, flipper.getDisplayedChild());
		// Back from flipper page 0 closes the sheet dialog itself.
		click(sheet.findViewById(R.id.albumSheet_barBack));
		assertFalse(sheet.isShowing());
	}
}
