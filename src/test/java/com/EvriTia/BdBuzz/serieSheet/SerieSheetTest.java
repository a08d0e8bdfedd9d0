package com.EvriTia.BdBuzz.serieSheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.abonnement.AboActivity;
import com.EvriTia.BdBuzz.album.FreshStart;
import com.EvriTia.BdBuzz.download.DownloadRegistry;
import com.EvriTia.BdBuzz.host.Host;
import com.EvriTia.BdBuzz.model.DownloadRecord;
import com.ralvoro.nirhart.parallaxScroll.view.ParallaxListView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J22: the series sheet, from the Numérique tab's series to the subscription screen's sheet. */
@RunWith(RobolectricTestRunner.class)
public class SerieSheetTest {

	@After
	public void freshStart() throws Exception {
		FreshStart.reset();
	}

	@Test
	public void seriesSheetMarksContinuesDownloadsDeletesAndTogglesMyList() throws Exception {
		Main main = Host.launch();
		AppSettings.setLogin("lecteur");
		AppSettings.setPassword("bulles2026");
		// Left by earlier use: the Player marked tome 1 read, and its download was registered.
		main.getSharedPreferences(main.getString(R.string.preferenceReadedManagerKey), 0).edit()
				.putString("mtsState_101", "{\"1001\":\"1\"}").commit();
		File files = new File(main.getFilesDir(), "BdBuzz/numerique/1001");
		files.mkdirs();
		DownloadRecord record = new DownloadRecord();
		record.downloadKey = "1001";
		record.filePath = files.getPath();
		record.serieId = "101";
		record.subscriptionIds = ";7;";
		record.downloadedDate = "2026-12-01";
		DownloadRegistry.getInstance().add(record, null);

		// The Numérique tab's series, then its sheet: the albums of the series.
		Activity numerique = (Activity) Main.numeriqueTab;
		WebView web = numerique.findViewById(R.id.vitrineNum_mainWV);
		Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "performseriesearch://IdSerie=101?searchTitle=Les%20Voyages");
		waitFor(() -> find(numerique.getWindow().getDecorView(), "Les Voyages de Léa") != null);
		tap(find(numerique.getWindow().getDecorView(), "Les Voyages de Léa"));
		waitFor(() -> cell(numerique, "Le Phare du Nord") != null);
		assertTrue(cell(numerique, "La Carte perdue").findViewById(R.id.serieSheetPresentAlbumCell_downloadedIcon).isShown());
		assertFalse(cell(numerique, "Le Phare du Nord").findViewById(R.id.serieSheetPresentAlbumCell_downloadedIcon).isShown());

		// "Dispo en abonnement" opens the subscription screen on this series (the user holds it).
		tap(find(numerique.getWindow().getDecorView(), "Dispo en abonnement !"));
		Intent started = ((ShadowActivity) Shadow.extract(main)).getNextStartedActivity();
		assertEquals("101", started.getStringExtra("openOnSerie"));
		AboActivity abo = Robolectric.buildActivity(AboActivity.class, started).setup().get();
		View screen = abo.getWindow().getDecorView();
		waitFor(() -> cell(abo, "L'Île aux brumes") != null && find(screen, "Télécharger (tome 2)") != null);
		assertTrue(cell(abo, "La Carte perdue").findViewById(R.id.serieSheetPresentAlbumCell_readedTxt).isShown());
		assertFalse(cell(abo, "Le Phare du Nord").findViewById(R.id.serieSheetPresentAlbumCell_readedTxt).isShown());

		// My subscription list: add, then remove.
		tap(find(screen, "+ ma liste abonnement"));
		waitFor(() -> find(screen, "- ma liste abonnement") != null);
		tap(find(screen, "- ma liste abonnement"));
		waitFor(() -> find(screen, "+ ma liste abonnement") != null);

		// Continue reading: the first unread album (tome 2) is not downloaded, so it is fetched.
		long before = downloadsRequested();
		tap(find(screen, "Télécharger (tome 2)"));
		waitFor(() -> downloadsRequested() > before);

		// Download the whole series: the albums not yet downloaded are queued.
		tap(abo.findViewById(R.id.vitrineAbo_mainHeadActionButton));
		tap(find(screen, "Télécharger la série"));
		assertTrue(shownDialog("Téléchargement de la série", "2 BDs ajoutées au téléchargement") != null);

		// Delete the series' files.
		waitFor(() -> find(screen, "Actions") != null);
		tap(abo.findViewById(R.id.vitrineAbo_mainHeadActionButton));
		tap(find(screen, "Effacer les fichiers"));
		tap(shownDialog("Attention", "Voulez vous supprimer tous les fichiers BD téléchargés pour cette série?").findViewById(R.id.ErrorDialogBut));
		assertEquals("1 fichier supprimé", ShadowToast.getTextOfLatestToast());
		assertFalse(DownloadRegistry.getInstance().contains("1001"));
		assertFalse(files.exists());
	}

	static Dialog shownDialog(String message, String hint) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView text = dialog.findViewById(R.id.ErrorDialogText);
			TextView more = dialog.findViewById(R.id.ErrorDialogHint);
			if (dialog.isShowing() && text != null && message.equals(text.getText().toString())
					&& hint.equals(more.getText().toString())) {
				return dialog;
			}
		}
		return null;
	}

	/** Album downloads of the subscription that reached the stand-in (its request log). */
	static long downloadsRequested() {
		try {
			return Files.readAllLines(Paths.get("target/backend.log")).stream().filter(l -> l.contains("POST /abo/getAlbum.php")).count();
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	static View cell(Activity activity, String title) {
		ListView list = find(activity.getWindow().getDecorView(), ParallaxListView.class);
		if (list == null) {
			return null;
		}
		Shadows.shadowOf(list).populateItems();
		View text = find(list, title);
		return text == null ? null : (View) text.getParent();
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue("condition not reached in 10 s", condition.getAsBoolean());
	}

	static void tap(View view) {
		while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		assertTrue(view.isShown());
		view.performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	static TextView find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
