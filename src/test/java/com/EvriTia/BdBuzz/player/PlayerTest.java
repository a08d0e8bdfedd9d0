/*
 * Tests the reader. Each test launches the app and gets an album into a readable state: downloaded
 * as owned, downloaded as a partner album, or found through the catalogue search as a preview or
 * an excerpt. It then presses the sheet's action button and builds the Player from the Intent that
 * the press records, since Robolectric records started activities without running them. The title
 * bar text, which carries the album title and the page count, is how the tests check page turns,
 * seeks and loading.
 */
package com.EvriTia.BdBuzz.player;

import static com.EvriTia.BdBuzz.player.DownloadAlbumTest.albumFolder;
import static com.EvriTia.BdBuzz.player.DownloadAlbumTest.idle;
import static com.EvriTia.BdBuzz.player.DownloadAlbumTest.label;
import static com.EvriTia.BdBuzz.player.DownloadAlbumTest.owned;
import static com.EvriTia.BdBuzz.player.DownloadAlbumTest.sheet;
import static com.EvriTia.BdBuzz.player.DownloadAlbumTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.SearchApi;
import com.EvriTia.BdBuzz.download.DownloadRegistry;
import com.EvriTia.BdBuzz.host.Host;
import com.EvriTia.BdBuzz.model.Album;

import java.io.File;
import java.nio.file.Files;
import java.security.Security;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/** The Player reads a downloaded album. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	@Test
	public void downloadedAlbumOpensTurnsSeeksKeepsTheBookmarkAndReadsByPanel() throws Exception {
		Main main = Host.launch();
		View sheet = sheet(main, owned(main, "1001"));
		// The first press downloads the album; once the registry holds 1001, the second press asks
		// to read it.
		sheet.findViewById(R.id.albumOverView_numActionBut).performClick();
		waitFor(() -> DownloadRegistry.getInstance().contains("1001"));
		sheet.findViewById(R.id.albumOverView_numActionBut).performClick();
		// getNextStartedActivity consumes the recorded Intent; it is kept so the Player can be
		// rebuilt later.
		Intent read = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

		Player player = Robolectric.buildActivity(Player.class, read).setup().get();
		idle();
		TextView title = player.findViewById(R.id.PlayerMenuTitle);
		// The title shows the position plus one over the page count: position 0 is Page 1 sur 48.
		assertEquals("La Carte perdue - Page 1 sur 48", title.getText().toString());
		MettanPlayer pages = player.findViewById(R.id.MettanPlayer);
		// The selected page view must have its image set.
		assertNotNull(((ImageView) pages.getSelectedView().findViewById(R.id.PlayerCelluleIMG)).getDrawable());

		// A right D-pad key moves to the next page; the move is animated, so scroll runs its
		// frames before the title is checked.
		pages.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		scroll();
		assertEquals("La Carte perdue - Page 2 sur 48", title.getText().toString());
		File bookmark = new File(albumFolder(main, "1001"), "bookMark");
		// Turning to position 1 writes that position into the bookMark file as <bm>1</bm>.
		assertEquals("<bm>1</bm>", new String(Files.readAllBytes(bookmark.toPath()), "UTF-8").trim());

		SeekBar seek = player.findViewById(R.id.PlayerSeekBar);
		// Drives the seek bar as a drag would: start tracking, set the progress, stop tracking.
		// Position 30 then shows as Page 31.
		player.onStartTrackingTouch(seek);
		seek.setProgress(30);
		player.onStopTrackingTouch(seek);
		idle();
		assertEquals(30, pages.getSelectedItemPosition());
		assertEquals("La Carte perdue - Page 31 sur 48", title.getText().toString());

		player.findViewById(R.id.PlayerOptionsBut).performClick();
		Dialog options = ShadowDialog.getLatestDialog();
		((CheckBox) options.findViewById(R.id.PlayerOptionsMargeCB)).setChecked(true);
		// Confirming stores the margin option; a new PlayerOptions reads it back, so the check
		// goes through what was saved.
		options.findViewById(R.id.PlayerOptionsConfirm).performClick();
		assertTrue(new PlayerOptions(player).isTrimMargin());

		// Switching to reading by panel replaces the gallery's adapter with a CellAdapter.
		player.findViewById(R.id.PlayerLectureParCase).performClick();
		idle();
		assertTrue(pages.getAdapter() instanceof CellAdapter);

		player.onBackPressed();
		// Reopens the same Intent after leaving the Player. The resume dialog offers page 2, and
		// accepting it selects position 1.
		Player again = Robolectric.buildActivity(Player.class, read).setup().get();
		idle();
		Dialog resume = ShadowDialog.getLatestDialog();
		assertEquals("(Page : 2 )", ((TextView) resume.findViewById(R.id.ErrorDialogHint)).getText().toString());
		resume.findViewById(R.id.ErrorDialogBut).performClick();
		idle();
		assertEquals(1, ((MettanPlayer) again.findViewById(R.id.MettanPlayer)).getSelectedItemPosition());
	}

	@Test
	public void partnerAlbumIsFetchedThroughItsUrlAndReadFromItsDataFile() throws Exception {
		Main main = Host.launch();
		// Signs in as the partner user with its own password; its download must leave a non-empty
		// data file in the album folder.
		Album album = owned(main, "partenaire", "cases2026", "1006");
		album.colorist = ""; // the sheet's info view needs one (AlbumInfoView.bindAlbum); this album has none
		View sheet = sheet(main, album);
		sheet.findViewById(R.id.albumOverView_numActionBut).performClick();
		waitFor(() -> DownloadRegistry.getInstance().contains("1006"));
		assertTrue(new File(albumFolder(main, "1006"), "data").length() > 0);
		sheet.findViewById(R.id.albumOverView_numActionBut).performClick();

		Player player = Robolectric.buildActivity(Player.class, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		idle();
		// This album's title part is empty, so the text starts with the separator; the album has
		// 72 pages.
		assertEquals(" - Page 1 sur 72", ((TextView) player.findViewById(R.id.PlayerMenuTitle)).getText().toString());
		MettanPlayer pages = player.findViewById(R.id.MettanPlayer);
		assertNotNull(((ImageView) pages.getSelectedView().findViewById(R.id.PlayerCelluleIMG)).getDrawable());
	}

	@Test
	public void previewPagesAreFetchedAndOpenInThePlayer() throws Exception {
		Main main = Host.launch();
		// found does not register BouncyCastle the way owned does, so it is inserted here.
		Security.insertProviderAt(new BouncyCastleProvider(), 1);
		Album album = found(main, "1006");
		album.colorist = ""; // the sheet's info view needs one (AlbumInfoView.bindAlbum); this album has none
		View sheet = sheet(main, album);
		// Waits for the action button to become visible before clicking it.
		waitFor(() -> sheet.findViewById(R.id.albumOverView_numActionBut).getVisibility() == View.VISIBLE);
		sheet.findViewById(R.id.albumOverView_numActionBut).performClick();
		// peekNextStartedActivity leaves the Intent in place, so the getNextStartedActivity call
		// below still returns it.
		waitFor(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

		Player player = Robolectric.buildActivity(Player.class, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		idle();
		// The preview opens as a single page under the title bdBuzz.
		assertEquals("bdBuzz - Page 1 sur 1", ((TextView) player.findViewById(R.id.PlayerMenuTitle)).getText().toString());
	}

	@Test
	public void excerptOfADigitalAlbumNotOwnedIsFetchedAndOpensInThePlayer() throws Exception {
		Main main = Host.launch();
		View sheet = sheet(main, found(main, "1002"));
		waitFor(() -> sheet.findViewById(R.id.albumOverView_numActionBut).getVisibility() == View.VISIBLE);
		// For a digital album the user does not own, the button offers the excerpt.
		assertEquals("Extrait", label(sheet));
		sheet.findViewById(R.id.albumOverView_numActionBut).performClick();
		waitFor(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

		Player player = Robolectric.buildActivity(Player.class, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		idle();
		// The excerpt has 2 pages, and its first page image is set.
		assertEquals("Le Phare du Nord - Page 1 sur 2", ((TextView) player.findViewById(R.id.PlayerMenuTitle)).getText().toString());
		MettanPlayer pages = player.findViewById(R.id.MettanPlayer);
		assertNotNull(((ImageView) pages.getSelectedView().findViewById(R.id.PlayerCelluleIMG)).getDrawable());
	}

	@Test
	public void anAlbumThatCannotBeLoadedClosesThePlayer() throws Exception {
		Main main = Host.launch();
		// A downloaded album whose folder is gone.
		Intent missing = new Intent(main, Player.class).putExtra("dirname", "9999").putExtra("type", 1);
		// setup runs the Player from create through resume; a Player that cannot load its album is
		// finishing by the time it returns.
		ActivityController<Player> closed = Robolectric.buildActivity(Player.class, missing).setup();
		assertTrue(closed.get().isFinishing());
		// The finished Player is destroyed before the next one is built.
		closed.destroy();

		// A database album whose data file holds no pages.
		assertTrue(albumFolder(main, "9998").mkdirs());
		// This Intent carries no type extra, unlike the downloaded case above.
		Intent empty = new Intent(main, Player.class).putExtra("dirname", "9998");
		assertTrue(Robolectric.buildActivity(Player.class, empty).setup().get().isFinishing());
	}

	/** The album as the catalogue search gives it. */
	static Album found(Main main, String albumId) throws InterruptedException {
		HashMap<String, String> query = new HashMap<>();
		query.put("IdAlbum", albumId);
		ArrayList<HashMap> found = new ArrayList<>();
		// The search runs on its own thread and the join waits up to 10 s; found.get(0) then
		// throws if no result came back.
		Thread search = new Thread(() -> found.addAll(new SearchApi().search(query, 1)));
		search.start();
		search.join(10000);
		Album album = new Album(main);
		album.loadFromMap(found.get(0));
		return album;
	}

	/** Lets the gallery's scroll run frame by frame (it reposts itself until it ends). */
	static void scroll() {
		ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
		// Each step advances the clock by 16 ms, about one frame, and runs one queued task. It
		// stops once the looper is idle or after 200 steps, which is 3.2 s of clock time.
		for (int i = 0; i < 200 && !looper.isIdle(); i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			looper.runOneTask();
		}
	}
}
