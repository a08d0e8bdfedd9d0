package com.EvriTia.BdBuzz.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.EvriTia.BdBuzz.Collection;
import com.EvriTia.BdBuzz.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** J10: the "Suivis / Recos" page built from the followed series and the collection. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExpatXml.class)
public class FollowedSeriesTest {

	@After
	public void tearDown() throws Exception {
		Standin.tearDown();
	}

	@Test
	public void showsTheNewAlbumsOfTheFollowedSeries() throws Exception {
		Collection col = Standin.collectionTab();
		Standin.logIn("lecteur");
		Standin.firstSync(col, R.id.firstSynchroDialogBut2);

		col.findViewById(R.id.CollecBdMe).performClick();
		assertEquals(4, ((ViewFlipper) col.findViewById(R.id.collectionViewFlipList)).getDisplayedChild());
		assertEquals("Suivis Recos.", ((TextView) col.findViewById(R.id.collectionWV_title)).getText().toString());
		WebView web = (WebView) col.findViewById(R.id.collectionWV_wv);
		Standin.waitFor(() -> String.valueOf(Shadows.shadowOf(web).getLastLoadedUrl()).startsWith("javascript:buildcontent("));
		String page = Shadows.shadowOf(web).getLastLoadedUrl();
		// The stand-in's albums of this month and the last: 1003 of the followed series 101.
		assertTrue(page, page.matches(".*\\[\\{[^\\]]*\"value\":\"1003\".*\"name\":\"Mes nouveautés suivies\".*"));
	}
}
