package com.EvriTia.BdBuzz.vitrine;

import static com.EvriTia.BdBuzz.vitrine.ShopSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.EvriTia.BdBuzz.AlbumCollection;
import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.host.Backend;
import com.EvriTia.BdBuzz.host.Host;
import com.EvriTia.BdBuzz.model.Serie;
import com.EvriTia.BdBuzz.serieSheet.SerieSheet;
import com.EvriTia.BdBuzz.web.JSInterface;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** J11-J14: the Papier tab, from Main. */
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
		WebView web = (WebView) papier.findViewById(R.id.vitrinePaper_mainWV);
		ShadowWebView shadow = Shadows.shadowOf(web);
		String home = Backend.start() + "/vitrine/buzzPapier.php";
		assertEquals(home, shadow.getLastLoadedUrl());
		String page = read(home);
		WebViewClient client = shadow.getWebViewClient();
		ViewFlipper flipper = (ViewFlipper) papier.findViewById(R.id.vitrinePaper_Flipper);
		TextView title = (TextView) papier.findViewById(R.id.vitrinePaper_HeadTitle);

		// The bridge answers the page.
		JSInterface bridge = (JSInterface) shadow.getJavascriptInterface("bdbuzzApp");
		assertTrue(bridge.getAppVersion().contains("\"platform\":\"android\""));
		assertTrue(bridge.getUserInfo().startsWith("{\"username\":\""));
		assertEquals(0, bridge.isAlbumPapierOwned("1001"));

		// An album link of the page opens the album sheet.
		assertTrue(page.contains("href=\"openalbum://1001\""));
		assertTrue(client.shouldOverrideUrlLoading(web, "openalbum://1001"));
		waitFor(() -> sheetAlbum() != null);
		assertEquals("La Carte perdue", sheetAlbum().title);

		// A series link of the page lists its albums.
		Matcher series = Pattern.compile("href=\"(performsearch://[^\"]+)\"").matcher(page);
		assertTrue(series.find());
		client.shouldOverrideUrlLoading(web, series.group(1).replace("&amp;", "&"));
		waitFor(() -> titles(flipper).size() == 3);
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals("Brigade Minuit", title.getText().toString());
		assertEquals("Pluie sur les quais", titles(flipper).get(0));

		// openserie:// opens the series sheet.
		client.shouldOverrideUrlLoading(web, "openserie://101");
		waitFor(() -> flipper.getDisplayedChild() == 2);
		assertEquals("Les Voyages de Léa", ((SerieSheet) field(papier, "detailController")).getSerie().titre);
		papier.findViewById(R.id.vitrinePaper_mainHeadBackButton).performClick();
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(View.VISIBLE, papier.findViewById(R.id.vitrinePaper_HeadSearchButton).getVisibility());

		// webview:// opens a web dialog on the page.
		client.shouldOverrideUrlLoading(web, "webview://127.0.0.1/aide.html");
		idle();
		assertTrue(main.getInfoDialog().isShowing());
		main.dismiss();

		// buzzReady brings the recommendations through loadReco.
		bridge.buzzReady();
		waitFor(() -> shadow.getLastLoadedUrl().startsWith("javascript:loadReco("));
		assertTrue(shadow.getLastLoadedUrl().contains("mtgoto://suiviAndReco"));

		// A page that fails to load shows the error layout; reload loads the home page again.
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "host", home);
		assertEquals(View.VISIBLE, papier.findViewById(R.id.vitrinePaper_errorLayout).getVisibility());
		papier.findViewById(R.id.vitrinePaper_reloadButton).performClick();
		assertEquals(View.GONE, papier.findViewById(R.id.vitrinePaper_errorLayout).getVisibility());
		assertEquals(home, shadow.getLastLoadedUrl());

		// mtgoto://suiviAndReco goes to the collection's followed page.
		client.shouldOverrideUrlLoading(web, "mtgoto://suiviAndReco");
		idle();
		assertEquals(0, ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
	}

	@Test
	public void otherLinksOfThePage() throws Exception {
		Host.launch();
		Papier papier = openPapier();
		WebView web = (WebView) papier.findViewById(R.id.vitrinePaper_mainWV);
		ShadowWebView shadow = Shadows.shadowOf(web);
		WebViewClient client = shadow.getWebViewClient();
		ViewFlipper flipper = (ViewFlipper) papier.findViewById(R.id.vitrinePaper_Flipper);

		// Chronicles, trailers and preview open the album sheet at their section.
		String[] links = {"openchronique://1002", "openba://1003", "openpreview://1001"};
		for (int i = 0; i < links.length; i++) {
			String id = links[i].substring(links[i].length() - 4);
			assertTrue(client.shouldOverrideUrlLoading(web, links[i]));
			waitFor(() -> sheetAlbum() != null && id.equals(sheetAlbum().albumId));
			assertEquals(i == 2 ? 0 : i + 1, field(Main.instance.getCurrentPage(), "pendingScroll"));
		}
		Main.instance.getCurrentPage().dismiss();

		// Pages stay in the view on the Papier tab; the paper buy page is the stand-in's.
		assertFalse(client.shouldOverrideUrlLoading(web, "https://127.0.0.1/x"));
		assertFalse(client.shouldOverrideUrlLoading(web, Backend.start() + "/x"));
		assertTrue(client.shouldOverrideUrlLoading(web, "buyalbumpapier://9782950000019"));
		String buy = shadow.getLastLoadedUrl();
		assertEquals(Backend.start() + "/amazon/buyPaper.php?ean=9782950000019", buy);
		assertTrue(read(buy).contains("La Carte perdue"));

		// performseriesearch:// gives the series grid of the digital catalogue.
		client.shouldOverrideUrlLoading(web, "performseriesearch://Style=Polar?searchTitle=Polar");
		waitFor(() -> shown(flipper).getAdapter() instanceof SerieAdapter);
		assertEquals("Brigade Minuit", ((Serie) shown(flipper).getAdapter().getItem(0)).titre);
	}

	@Test
	public void searchByTitleAuthorAndGenre() throws Exception {
		Host.launch();
		Papier papier = openPapier();
		ViewFlipper flipper = (ViewFlipper) papier.findViewById(R.id.vitrinePaper_Flipper);
		EditText bar = (EditText) papier.findViewById(R.id.vitrinePaper_searchBar);
		papier.findViewById(R.id.vitrinePaper_HeadSearchButton).performClick();
		assertEquals(View.VISIBLE, papier.findViewById(R.id.vitrinePaper_searchZone).getVisibility());

		// Title, then the source switch searches again in the digital catalogue, and back.
		bar.setText("cuisine");
		papier.findViewById(R.id.vitrinePaper_searchOkButton).performClick();
		waitFor(() -> titles(flipper).size() == 2);
		assertEquals(Arrays.asList("Soupe à la grimace", "Gratin de bêtises"), titles(flipper));
		Spinner source = (Spinner) papier.findViewById(R.id.vitrinePaper_sourceSwitch);
		source.setSelection(1);
		waitFor(() -> titles(flipper).size() == 1);
		assertEquals("Soupe à la grimace", titles(flipper).get(0));
		source.setSelection(0);
		waitFor(() -> titles(flipper).size() == 2);

		// Author; a cell opens the album sheet.
		touch(papier.findViewById(R.id.vitrinePaper_searchSwitchAuteur));
		papier.findViewById(R.id.vitrinePaper_HeadSearchButton).performClick();
		bar.setText("Roux");
		bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> titles(flipper).size() == 5);
		assertEquals("La Carte perdue", titles(flipper).get(0));
		AbsListView list = shown(flipper);
		list.getAdapter().getView(0, null, list).findViewById(R.id.vitrineListCell_albumView1).performClick();
		idle();
		assertEquals("1001", sheetAlbum().albumId);
		Main.instance.getCurrentPage().dismiss();

		// Genre: a paged list of 100, next and previous.
		papier.findViewById(R.id.vitrinePaper_HeadSearchButton).performClick();
		touch(papier.findViewById(R.id.vitrinePaper_searchSwitchGenre));
		((Spinner) papier.findViewById(R.id.vitrinePaper_searchSpiner)).setSelection(16);
		waitFor(() -> titles(flipper).size() == 100);
		assertEquals("Relais 120", titles(flipper).get(0));
		ViewGroup pager = (ViewGroup) flipper.getChildAt(1).findViewById(421201);
		View previous = pager.getChildAt(0), next = pager.getChildAt(1);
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
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		Shadows.shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Intent scan = new Intent("com.google.zxing.client.android.SCAN");
		scan.addCategory(Intent.CATEGORY_DEFAULT);
		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
		Shadows.shadowOf(pm).addResolveInfoForIntent(scan, scanner);
		Host.launch();
		Papier papier = openPapier();
		ViewFlipper flipper = (ViewFlipper) papier.findViewById(R.id.vitrinePaper_Flipper);

		// The scanner returns an EAN: its album is listed, in import mode.
		assertEquals("1004", scanned(papier, "9782950000040", () -> titles(flipper).size() == 1));
		assertEquals("Pluie sur les quais", titles(flipper).get(0));
		AbsListView list = shown(flipper);
		View cell = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.vitrineListCell_import).getVisibility());

		// A code that nothing matches is searched again as ISBN-10, then reported once.
		String log = Files.readString(Paths.get("target/backend.log"));
		int before = ShadowDialog.getShownDialogs().size();
		scanned(papier, "9782950000996", () -> sent(log, "ISBN=295000099") && ShadowDialog.getShownDialogs().size() > before);
		Thread.sleep(300);
		idle();
		assertEquals(before + 1, ShadowDialog.getShownDialogs().size());
	}

	private static String scanned(Papier papier, String code, BooleanSupplier done) throws Exception {
		papier.findViewById(R.id.vitrinePaper_HeadScanButton).performClick();
		ShadowActivity.IntentForResult started = Shadows.shadowOf(papier).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", started.intent.getAction());
		Intent result = new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "EAN_13");
		Shadows.shadowOf(papier).receiveResult(started.intent, Activity.RESULT_OK, result);
		waitFor(done);
		return titles((ViewFlipper) papier.findViewById(R.id.vitrinePaper_Flipper)).isEmpty() ? null
				: ((com.EvriTia.BdBuzz.model.Album) shown((ViewFlipper) papier.findViewById(R.id.vitrinePaper_Flipper)).getAdapter().getItem(0)).albumId;
	}

	@Test
	public void quickImportAddsTheAlbumToTheCollection() throws Exception {
		Host.launch();
		// The user's setting "choose the format on import".
		AppSettings.paperOrNumeric = true;
		Papier papier = openPapier();
		ViewFlipper flipper = (ViewFlipper) papier.findViewById(R.id.vitrinePaper_Flipper);
		papier.findViewById(R.id.vitrinePaper_HeadSearchButton).performClick();
		((EditText) papier.findViewById(R.id.vitrinePaper_searchBar)).setText("phare");
		papier.findViewById(R.id.vitrinePaper_searchOkButton).performClick();
		waitFor(() -> titles(flipper).size() == 1);
		int owned = (Integer) AlbumCollection.getAlbumCounts().get("papier");

		papier.findViewById(R.id.vitrinePaper_HeadImportButton).performClick();
		AbsListView list = shown(flipper);
		ImageView overlay = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.vitrineListCell_import);
		assertEquals(R.drawable.quickimport, Shadows.shadowOf(overlay.getDrawable()).getCreatedFromResId());
		overlay.performClick();
		idle();
		Dialog formats = ShadowDialog.getLatestDialog();
		assertEquals("Papier", ((Button) formats.findViewById(R.id.button1)).getText().toString());
		formats.findViewById(R.id.button1).performClick();
		idle();

		assertEquals(owned + 1, AlbumCollection.getAlbumCounts().get("papier"));
		overlay = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.vitrineListCell_import);
		assertEquals(R.drawable.in_collec, Shadows.shadowOf(overlay.getDrawable()).getCreatedFromResId());
		assertEquals(1, ((JSInterface) Shadows.shadowOf((WebView) papier.findViewById(R.id.vitrinePaper_mainWV))
				.getJavascriptInterface("bdbuzzApp")).isAlbumPapierOwned("1002"));
	}

	private static String read(String url) throws java.io.IOException {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Whether the app sent the stand-in a request holding text since the log was read. */
	private static boolean sent(String log, String text) {
		try {
			return Files.readString(Paths.get("target/backend.log")).substring(log.length()).contains(text);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	private static void touch(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
	}
}
