/*
 * Compares the followed-series page built by the Collection tab with what the catalogue file
 * predicts. From data.json it computes the albums of series 101 dated this month or last, and the
 * set of albums that have a bdbuzz id. It parses the page's JavaScript call and checks that the
 * first section holds exactly the followed set. It then triggers the Numérique tab's bridge and
 * requires every recommendation it loads to be a digital album.
 */
package com.EvriTia.BdBuzz.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.EvriTia.BdBuzz.Collection;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.web.JSInterface;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The "Suivis / Recos" page built from the followed series and the collection. */
@RunWith(RobolectricTestRunner.class)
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
		// The CollecBdMe entry flips straight to child 4, the web page view.
		assertEquals(4, ((ViewFlipper) col.findViewById(R.id.collectionViewFlipList)).getDisplayedChild());
		assertEquals("Suivis Recos.", ((TextView) col.findViewById(R.id.collectionWV_title)).getText().toString());
		WebView web = (WebView) col.findViewById(R.id.collectionWV_wv);
		// The wait stops on either loaded data or a buildcontent URL, but only the URL form is
		// accepted by the assertions below.
		Standin.waitFor(() -> Shadows.shadowOf(web).getLastLoadData() != null
				|| String.valueOf(Shadows.shadowOf(web).getLastLoadedUrl()).startsWith("javascript:buildcontent("));

		// The news are the catalogue's albums of this month and the last (the stand-in's "dl" is a
		// number of days before today); those of series 101, which the user follows, come first.
		JSONArray albums = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")), "UTF-8")).getJSONArray("albums");
		Set<String> followed = new HashSet<>();
		Set<String> digital = new HashSet<>();
		// lastMonth is the first day of the previous month. An album counts when today minus its
		// dl days is not before that day: on the 10th, after a 30-day month, any dl up to 39
		// qualifies.
		LocalDate lastMonth = LocalDate.now().minusMonths(1).withDayOfMonth(1);
		for (int i = 0; i < albums.length(); i++) {
			JSONObject a = albums.getJSONObject(i);
			// An album counts as digital when its idbdbuzz is not empty.
			if (!a.getString("idbdbuzz").isEmpty()) {
				digital.add(a.getString("idalbum"));
			}
			if (a.getString("idserie").equals("101") && !LocalDate.now().minusDays(a.getInt("dl")).isBefore(lastMonth)) {
				followed.add(a.getString("idalbum"));
			}
		}
		// A non-empty expectation stops the set equality from passing on two empty sets.
		assertFalse(followed.isEmpty());
		String page = Shadows.shadowOf(web).getLastLoadedUrl();
		assertTrue(page.startsWith("javascript:buildcontent("));
		// 24 is the length of javascript:buildcontent(, and the two trailing characters are
		// dropped, leaving the JSON object.
		JSONObject first = new JSONObject(page.substring(24, page.length() - 2)).getJSONArray("result").getJSONObject(0);
		assertEquals("Mes nouveautés suivies", first.getString("name"));
		Set<String> shown = new HashSet<>();
		for (int i = 0; i < first.getJSONArray("child").length(); i++) {
			shown.add(first.getJSONArray("child").getJSONObject(i).getString("value"));
		}
		// Comparing sets ignores order: the first section must hold every followed album and no
		// other.
		assertEquals(followed, shown);

		// The Numérique tab's home page gets, through its bridge, the recommendations that the same
		// news give for the digital shop: albums with a bdbuzz id only.
		WebView home = (WebView) Main.numeriqueTab.findViewById(R.id.vitrineNum_mainWV);
		((JSInterface) Shadows.shadowOf(home).getJavascriptInterface("bdbuzzApp")).buzzReady();
		// Calling buzzReady on the bridge object registered as bdbuzzApp makes the home page
		// receive a loadReco call, and the wait idles until that URL is loaded.
		Standin.waitFor(() -> String.valueOf(Shadows.shadowOf(home).getLastLoadedUrl()).startsWith("javascript:loadReco("));
		String reco = Shadows.shadowOf(home).getLastLoadedUrl();
		// javascript:loadReco( is 20 characters long, so the cut starts one character past it, and
		// three characters are taken off the end. The quotes inside are escaped, so they are
		// unescaped before parsing.
		JSONArray child = new JSONObject(reco.substring(21, reco.length() - 3).replace("\\\"", "\""))
				.getJSONArray("result").getJSONObject(0).getJSONArray("child");
		// At least one recommendation must come back, so the loop below cannot pass on an empty
		// list.
		assertTrue(reco, child.length() > 0);
		for (int i = 0; i < child.length(); i++) {
			assertTrue(child.getJSONObject(i).toString(), digital.contains(child.getJSONObject(i).getString("value")));
		}
	}
}
