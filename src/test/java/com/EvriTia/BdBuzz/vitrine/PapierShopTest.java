/*
 * Exercises the Papier tab through Main in four tests. The first covers the links and JavaScript
 * bridge of the home web view, and the second search by title, author and genre with paging. The
 * third hands off to a barcode scanner and searches the scanned code, and the fourth quick-imports
 * an album into the collection. Each test launches the host, switches tabs with openPapier, and
 * waits on backend replies before reading the flipper, whose child 1 holds the result list and
 * child 2 the series sheet. The After method resets the import-format setting that the
 * quick-import test turns on.
 */
package com.EvriTia.BdBuzz.vitrine;

import static com.EvriTia.BdBuzz.vitrine.ShopSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.*;

import com.EvriTia.BdBuzz.AlbumCollection;
import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.host.Backend;
import com.EvriTia.BdBuzz.host.Host;
import com.EvriTia.BdBuzz.serieSheet.SerieSheet;
import com.EvriTia.BdBuzz.web.JSInterface;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The Papier tab, from Main. */
@RunWith(RobolectricTestRunner.class)
public class PapierShopTest {

	@After
	public void defaultSettings() {
		AppSettings.paperOrNumeric = false;
	}

	@Test
	public void homePageLinksAndBridge() throws Exception {
		Main main = Host.launch();
		Papier papier = openPapier();
		WebView web = (WebView) find(papier, R.id.vitrinePaper_mainWV);
		ShadowWebView shadow = Shadows.shadowOf(web);
		String home = Backend.start() + "/vitrine/buzzPapier.php";
		assertEquals(home, shadow.getLastLoadedUrl());
		WebViewClient client = shadow.getWebViewClient();
		ViewFlipper flipper = (ViewFlipper) find(papier, R.id.vitrinePaper_Flipper);

		// The bridge answers the page.
		JSInterface bridge = (JSInterface) shadow.getJavascriptInterface("bdbuzzApp");
		assertTrue(bridge.getAppVersion().contains("\"platform\":\"android\""));
		// On a fresh launch album 1001 is not owned on paper, so the bridge answers 0.
		assertEquals(0, bridge.isAlbumPapierOwned("1001"));

		// Links of the page: an album opens the album sheet, a series lists its albums.
		assertTrue(client.shouldOverrideUrlLoading(web, "openalbum://1001"));
		// The album sheet is a page of Main; sheetAlbum reads its private album field and stays
		// null until the page opens.
		waitFor(() -> sheetAlbum() != null);
		assertEquals("La Carte perdue", sheetAlbum().title);
		String series = "performsearch://IdSerie=102?searchTitle=Brigade%20Minuit";
		// IdSerie lists the series' three albums and searchTitle, with %20 decoded, becomes the
		// head title.
		client.shouldOverrideUrlLoading(web, series);
		waitFor(() -> titles(flipper).size() == 3);
		assertEquals("Brigade Minuit", ((TextView) find(papier, R.id.vitrinePaper_HeadTitle)).getText().toString());
		assertEquals("Pluie sur les quais", titles(flipper).get(0));

		// openserie:// opens the series sheet; back comes to the list with the search button.
		client.shouldOverrideUrlLoading(web, "openserie://101");
		// openserie moves the flipper to child 2; back returns to child 1, the list, with the
		// search button visible again.
		waitFor(() -> flipper.getDisplayedChild() == 2);
		assertEquals("Les Voyages de Léa", ((SerieSheet) field(papier, "detailController")).getSerie().titre);
		find(papier, R.id.vitrinePaper_mainHeadBackButton).performClick();
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(View.VISIBLE, find(papier, R.id.vitrinePaper_HeadSearchButton).getVisibility());

		// webview:// opens a web dialog.
		client.shouldOverrideUrlLoading(web, "webview://127.0.0.1/aide.html");
		// The web dialog appears only after posted work runs, so the looper is idled; dismiss
		// closes it before the next link.
		idle();
		assertTrue(main.getInfoDialog().isShowing());
		main.dismiss();

		// buzzReady brings the recommendations through loadReco.
		bridge.buzzReady();
		// The injected loadReco script carries the mtgoto link that the last step of this test
		// follows.
		waitFor(() -> shadow.getLastLoadedUrl().startsWith("javascript:loadReco("));
		assertTrue(shadow.getLastLoadedUrl().contains("mtgoto://suiviAndReco"));

		// A load error shows the error layout; reload loads the home page again.
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "host", home);
		assertEquals(View.VISIBLE, find(papier, R.id.vitrinePaper_errorLayout).getVisibility());
		find(papier, R.id.vitrinePaper_reloadButton).performClick();
		assertEquals(View.GONE, find(papier, R.id.vitrinePaper_errorLayout).getVisibility());
		assertEquals(home, shadow.getLastLoadedUrl());

		// Chronicles, trailers and preview open the album sheet at their section.
		String[] links = {"openchronique://1002", "openba://1003", "openpreview://1001"};
		for (int i = 0; i < links.length; i++) {
			// Each link ends with a four-digit album id, so its last four characters give the id
			// to wait for.
			String id = links[i].substring(links[i].length() - 4);
			assertTrue(client.shouldOverrideUrlLoading(web, links[i]));
			// Matching the id makes the wait skip the sheet still open from the previous link.
			waitFor(() -> sheetAlbum() != null && id.equals(sheetAlbum().albumId));
			// pendingScroll must be 1 for the chronicle link (i=0), 2 for the trailer (i=1) and 0
			// for the preview (i=2), which is what i == 2 ? 0 : i + 1 yields.
			assertEquals(i == 2 ? 0 : i + 1, field(Main.instance.getCurrentPage(), "pendingScroll"));
		}
		Main.instance.getCurrentPage().dismiss();

		// Downloading an album the collection doesn't hold is refused.
		client.shouldOverrideUrlLoading(web, "downloadizneo://Z99999");
		// The collection doesn't hold Z99999, so the latest dialog must be an error dialog.
		assertTrue(ShadowDialog.getLatestDialog() instanceof app.ui.dialog.ErrorDialog);

		// mtgoto://suiviAndReco goes to the collection tab.
		client.shouldOverrideUrlLoading(web, "mtgoto://suiviAndReco");
		idle();
		// Tab 0 of the tab host is the collection; idling lets the switch happen.
		assertEquals(0, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
	}

	@Test
	public void searchByTitleAuthorAndGenre() throws Exception {
		Host.launch();
		Papier papier = openPapier();
		ViewFlipper flipper = (ViewFlipper) find(papier, R.id.vitrinePaper_Flipper);
		EditText bar = (EditText) find(papier, R.id.vitrinePaper_searchBar);
		find(papier, R.id.vitrinePaper_HeadSearchButton).performClick();
		// The search button reveals the search zone that holds the bar, the mode switches and the
		// source spinner.
		assertEquals(View.VISIBLE, find(papier, R.id.vitrinePaper_searchZone).getVisibility());

		// Title, then the source switch searches again in the digital catalogue, and back.
		bar.setText("cuisine");
		find(papier, R.id.vitrinePaper_searchOkButton).performClick();
		// The paper search for "cuisine" gives two titles; source position 1 reruns the query on
		// the digital catalogue, which holds only the first, and position 0 goes back to two.
		waitFor(() -> titles(flipper).size() == 2);
		assertEquals(Arrays.asList("Soupe à la grimace", "Gratin de bêtises"), titles(flipper));
		Spinner source = (Spinner) find(papier, R.id.vitrinePaper_sourceSwitch);
		source.setSelection(1);
		waitFor(() -> titles(flipper).size() == 1);
		assertEquals("Soupe à la grimace", titles(flipper).get(0));
		source.setSelection(0);
		waitFor(() -> titles(flipper).size() == 2);

		// Author; a cell opens the album sheet.
		touch(find(papier, R.id.vitrinePaper_searchSwitchAuteur));
		// The search button is pressed again after the author switch so that the zone is open
		// before typing.
		find(papier, R.id.vitrinePaper_HeadSearchButton).performClick();
		bar.setText("Roux");
		// The search runs from the keyboard's search action instead of the OK button; "Roux"
		// matches five albums, the first of which has id 1001.
		bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> titles(flipper).size() == 5);
		assertEquals("La Carte perdue", titles(flipper).get(0));
		// cell builds row 0 fresh from the adapter; its first album view opens the sheet once the
		// looper is idled.
		cell(flipper).findViewById(R.id.vitrineListCell_albumView1).performClick();
		idle();
		assertEquals("1001", sheetAlbum().albumId);
		Main.instance.getCurrentPage().dismiss();

		// Genre: a paged list of 100, next and previous.
		find(papier, R.id.vitrinePaper_HeadSearchButton).performClick();
		touch(find(papier, R.id.vitrinePaper_searchSwitchGenre));
		((Spinner) find(papier, R.id.vitrinePaper_searchSpiner)).setSelection(16);
		// Genre position 16 gives pages of at most 100: the first page starts at "Relais 120", and
		// the next page holds the remaining 20, starting at "Relais 20", so the genre has 120 in
		// all.
		waitFor(() -> titles(flipper).size() == 100);
		assertEquals("Relais 120", titles(flipper).get(0));
		// The pager is looked up by the numeric id set in code inside flipper child 1, with
		// previous as child 0 and next as child 1.
		ViewGroup pager = (ViewGroup) flipper.getChildAt(1).findViewById(421201);
		View previous = pager.getChildAt(0), next = pager.getChildAt(1);
		// On the first page only next shows, on the last page next hides, and back on the first
		// page previous hides again.
		assertEquals(View.VISIBLE, next.getVisibility());
		assertEquals(View.GONE, previous.getVisibility());
		next.performClick();
		waitFor(() -> titles(flipper).size() == 20);
		assertEquals("Relais 20", titles(flipper).get(0));
		assertEquals(View.GONE, next.getVisibility());
		previous.performClick();
		waitFor(() -> titles(flipper).size() == 100);
		assertEquals(View.GONE, previous.getVisibility());
	}

	@Test
	public void scanHandsOffToTheScannerAndSearchesTheIsbn() throws Exception {
		// The device has a camera and the scanner app.
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// Robolectric's package manager is told that the device has a camera and that an activity
		// answers the SCAN action in the default category.
		Shadows.shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
		Shadows.shadowOf(pm).addResolveInfoForIntent(
				new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
		Host.launch();
		Papier papier = openPapier();
		ViewFlipper flipper = (ViewFlipper) find(papier, R.id.vitrinePaper_Flipper);

		// The scanner returns an EAN: its album is listed, in import mode.
		scan(papier, "9782950000040");
		waitFor(() -> titles(flipper).size() == 1);
		assertEquals("Pluie sur les quais", titles(flipper).get(0));
		// A matching scan lists its album with the import overlay visible.
		assertEquals(View.VISIBLE, cell(flipper).findViewById(R.id.vitrineListCell_import).getVisibility());

		// A code that nothing matches is searched again as ISBN-10, then reported once.
		int logged = Backend.log().length(), shown = ShadowDialog.getShownDialogs().size();
		scan(papier, "9782950000996");
		// This code matches nothing, so the wait needs both the ISBN query in the log and a new
		// dialog; the sleep and idle give a second report time to show, and the count must rise by
		// exactly one.
		waitFor(() -> Backend.log().indexOf("ISBN=295000099", logged) > 0 && ShadowDialog.getShownDialogs().size() > shown);
		Thread.sleep(300);
		idle();
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
	}

	private static void scan(Papier papier, String code) {
		find(papier, R.id.vitrinePaper_HeadScanButton).performClick();
		// The scan button must start the SCAN intent for a result; RESULT_OK with SCAN_RESULT and
		// the EAN_13 format is returned as the scanner app's reply.
		ShadowActivity.IntentForResult started = Shadows.shadowOf(papier).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", started.intent.getAction());
		Intent result = new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "EAN_13");
		Shadows.shadowOf(papier).receiveResult(started.intent, Activity.RESULT_OK, result);
	}

	@Test
	public void quickImportAddsTheAlbumToTheCollection() throws Exception {
		Host.launch();
		// The user's setting "choose the format on import".
		AppSettings.paperOrNumeric = true;
		// With the format choice on, import asks for paper or digital in a dialog; the After
		// method turns it off again.
		Papier papier = openPapier();
		ViewFlipper flipper = (ViewFlipper) find(papier, R.id.vitrinePaper_Flipper);
		find(papier, R.id.vitrinePaper_HeadSearchButton).performClick();
		((EditText) find(papier, R.id.vitrinePaper_searchBar)).setText("phare");
		find(papier, R.id.vitrinePaper_searchOkButton).performClick();
		waitFor(() -> titles(flipper).size() == 1);
		// The paper count is read before importing, so the check afterwards can expect exactly one
		// more.
		int owned = (Integer) AlbumCollection.getAlbumCounts().get("papier");

		// Import mode gives row 0 the quickimport overlay until the album is in the collection,
		// then in_collec.
		find(papier, R.id.vitrinePaper_HeadImportButton).performClick();
		ImageView overlay = (ImageView) cell(flipper).findViewById(R.id.vitrineListCell_import);
		assertEquals(R.drawable.quickimport, Shadows.shadowOf(overlay.getDrawable()).getCreatedFromResId());
		overlay.performClick();
		idle();
		Dialog formats = ShadowDialog.getLatestDialog();
		assertEquals("Papier", ((TextView) formats.findViewById(R.id.button1)).getText().toString());
		formats.findViewById(R.id.button1).performClick();
		idle();

		assertEquals(owned + 1, AlbumCollection.getAlbumCounts().get("papier"));
		// The row is rebuilt from the adapter, so its overlay shows the new state.
		overlay = (ImageView) cell(flipper).findViewById(R.id.vitrineListCell_import);
		assertEquals(R.drawable.in_collec, Shadows.shadowOf(overlay.getDrawable()).getCreatedFromResId());
	}

	private static View find(Activity screen, int id) {
		return screen.findViewById(id);
	}

	/**
	 * Builds row 0 from the visible list's adapter without attaching it; throws if no list is
	 * visible.
	 */
	private static View cell(ViewFlipper flipper) {
		AbsListView list = shown(flipper);
		return list.getAdapter().getView(0, null, list);
	}

	/**
	 * Sends a down and then an up event at 0,0 and idles; the search mode switches are pressed
	 * this way rather than with performClick.
	 */
	private static void touch(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
	}
}
