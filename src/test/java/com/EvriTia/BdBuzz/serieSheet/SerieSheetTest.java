/*
 * Drives the series sheet on two screens. The test first seeds a read state for album 1001 and a
 * download record for it, then opens series 101 from the Numérique web view and checks the
 * downloaded icons. It follows the subscription link into AboActivity and checks the read markers,
 * toggles the user's list, continues reading, downloads the series and finally deletes its files.
 * cell finds the parallax list and forces its rows, dialog picks a shown dialog by its texts, and
 * downloadsRequested counts album requests in the backend log. FreshStart.reset runs after the
 * test because it writes preferences, files and registry entries.
 */
package com.EvriTia.BdBuzz.serieSheet;

import static com.EvriTia.BdBuzz.album.Sheets.find;
import static com.EvriTia.BdBuzz.album.Sheets.tap;
import static com.EvriTia.BdBuzz.album.Sheets.waitFor;
import static com.EvriTia.BdBuzz.album.Sheets.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.abonnement.AboActivity;
import com.EvriTia.BdBuzz.abonnement.AboManager;
import com.EvriTia.BdBuzz.album.FreshStart;
import com.EvriTia.BdBuzz.album.Sheets;
import com.EvriTia.BdBuzz.download.DownloadRegistry;
import com.EvriTia.BdBuzz.host.Backend;
import com.EvriTia.BdBuzz.host.Host;
import com.EvriTia.BdBuzz.model.DownloadRecord;
import com.ralvoro.nirhart.parallaxScroll.view.ParallaxListView;

import java.io.File;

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

/** The series sheet, from the Numérique tab's series to the subscription screen's sheet. */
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
		// The record ties album 1001 to series 101 and points to a real directory, so the sheet
		// shows it as downloaded and the final delete has something on disk to remove.
		DownloadRecord record = new DownloadRecord();
		record.downloadKey = "1001";
		record.filePath = new File(main.getFilesDir(), "BdBuzz/numerique/1001").getPath();
		new File(record.filePath).mkdirs();
		record.serieId = "101";
		record.subscriptionIds = ";7;";
		record.downloadedDate = "2026-12-01";
		DownloadRegistry.getInstance().add(record, null);

		Activity numerique = (Activity) Main.numeriqueTab;
		// Hands the performseriesearch link to the web view as its page would, which lists the
		// series matching IdSerie 101; the title then has to be tapped to open the sheet.
		Sheets.follow(numerique.findViewById(R.id.vitrineNum_mainWV), "performseriesearch://IdSerie=101?searchTitle=Les%20Voyages");
		waitFor(() -> withText(numerique.getWindow().getDecorView(), "Les Voyages de Léa") != null);
		tap(withText(numerique.getWindow().getDecorView(), "Les Voyages de Léa"));
		// Waiting for a row of the list means it is filled before icons are read; only the seeded
		// album shows the downloaded icon.
		waitFor(() -> cell(numerique, "Le Phare du Nord") != null);
		assertTrue(cell(numerique, "La Carte perdue").findViewById(R.id.serieSheetPresentAlbumCell_downloadedIcon).isShown());
		assertFalse(cell(numerique, "Le Phare du Nord").findViewById(R.id.serieSheetPresentAlbumCell_downloadedIcon).isShown());

		// "Dispo en abonnement" opens the subscription screen on this series, which the user holds.
		tap(withText(numerique.getWindow().getDecorView(), "Dispo en abonnement !"));
		// The subscription screen is started from Main rather than from the tab, so the intent is
		// read from Main's shadow; openOnSerie carries the series id.
		Intent started = ((ShadowActivity) Shadow.extract(main)).getNextStartedActivity();
		assertEquals("101", started.getStringExtra("openOnSerie"));
		// The screen reads the user's list from the stand-in, which holds this series; opened again,
		// its sheet starts from that list.
		Robolectric.buildActivity(AboActivity.class, started).setup();
		// The first instance is built only so the user's rights get fetched; once rights for 101
		// are saved, a second instance built from the same intent opens its sheet from that saved
		// list, and the rest of the test drives that second instance.
		waitFor(() -> AboManager.getInstance().hasRightsSaved("101"));
		AboActivity abo = Robolectric.buildActivity(AboActivity.class, started).setup().get();
		View screen = abo.getWindow().getDecorView();
		// The continue button names tome 2 because the seeded read state marks only album 1001 as
		// read.
		waitFor(() -> cell(abo, "L'Île aux brumes") != null && withText(screen, "Télécharger (tome 2)") != null);
		assertTrue(cell(abo, "La Carte perdue").findViewById(R.id.serieSheetPresentAlbumCell_readedTxt).isShown());
		assertFalse(cell(abo, "Le Phare du Nord").findViewById(R.id.serieSheetPresentAlbumCell_readedTxt).isShown());

		// The series is in the user's list: take it out, then put it back.
		waitFor(() -> withText(screen, "- ma liste abonnement") != null);
		// The minus label means the series is in the list; each tap flips the label, and each wait
		// lets the reply arrive before the next tap.
		tap(withText(screen, "- ma liste abonnement"));
		waitFor(() -> withText(screen, "+ ma liste abonnement") != null);
		tap(withText(screen, "+ ma liste abonnement"));
		waitFor(() -> withText(screen, "- ma liste abonnement") != null);

		// Continue reading: tome 2, the first unread album, is not downloaded, so it is fetched.
		long before = downloadsRequested();
		// Counting album requests before the tap means a higher count proves a fetch was sent, and
		// the registry entry for 1002 proves it was recorded.
		tap(withText(screen, "Télécharger (tome 2)"));
		waitFor(() -> downloadsRequested() > before && DownloadRegistry.getInstance().contains("1002"));

		// The series download queues what is neither downloaded nor queued: tome 3.
		tap(abo.findViewById(R.id.vitrineAbo_mainHeadActionButton));
		tap(withText(screen, "Télécharger la série"));
		assertNotNull(dialog("Téléchargement de la série", "1 BD ajoutée au téléchargement"));
		waitFor(() -> DownloadRegistry.getInstance().contains("1003"));

		tap(abo.findViewById(R.id.vitrineAbo_mainHeadActionButton));
		// The delete covers the three registered albums, 1001 seeded and 1002 and 1003 added
		// above, which matches the toast's count of 3; the seeded directory must also be gone from
		// disk.
		tap(withText(screen, "Effacer les fichiers"));
		tap(dialog("Attention", "Voulez vous supprimer tous les fichiers BD téléchargés pour cette série?").findViewById(R.id.ErrorDialogBut));
		assertEquals("3 fichiers supprimés", ShadowToast.getTextOfLatestToast());
		assertFalse(DownloadRegistry.getInstance().contains("1001"));
		assertFalse(new File(record.filePath).exists());
	}

	/**
	 * Returns the first showing dialog whose message and hint views match both texts, or null;
	 * dialogs without the message view are skipped.
	 */
	static Dialog dialog(String message, String hint) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView text = dialog.findViewById(R.id.ErrorDialogText);
			if (dialog.isShowing() && text != null && message.equals(text.getText().toString())
					&& hint.equals(((TextView) dialog.findViewById(R.id.ErrorDialogHint)).getText().toString())) {
				return dialog;
			}
		}
		return null;
	}

	static View cell(Activity activity, String title) {
		// Looks up the parallax list under the decor view, and populateItems makes Robolectric
		// build its rows so they can be searched by text; the result is the row, the parent of the
		// matching title view, or null while the list or title is absent.
		ListView list = find(activity.getWindow().getDecorView(), ParallaxListView.class, null);
		if (list != null) {
			Shadows.shadowOf(list).populateItems();
		}
		View text = list == null ? null : withText(list, title);
		return text == null ? null : (View) text.getParent();
	}

	/** Album downloads of the subscription that reached the stand-in (its request log). */
	static long downloadsRequested() {
		// Counts whole log lines, so each request counts once.
		return Backend.log().lines().filter(l -> l.contains("POST /abo/getAlbum.php")).count();
	}
}
