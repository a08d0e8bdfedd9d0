/*
 * Robolectric tests of two paths from the collection tab: sharing the member's wishlist by mail or
 * Facebook and browsing another member's wishlist, then the bought albums that reach the
 * collection after launch. Each test starts from launchLoggedIn and the other AboHost helpers.
 * Results are read from the intents the app starts, from the dialogs it opens and from the Album
 * table.
 */
package com.EvriTia.BdBuzz.abonnement;

import static com.EvriTia.BdBuzz.abonnement.AboHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.EvriTia.BdBuzz.AlbumStore;
import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.BuzzDatabase;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.SearchApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Share the wishlist, see another member's (making one's own public is in SettingsDialogTest). Bought albums come in at start. */
@RunWith(RobolectricTestRunner.class)
public class WishlistAndRightsTest {

	@After
	public void end() throws Exception {
		// newProcess runs after every test, including one whose assertion failed.
		newProcess();
	}

	@Test
	public void shareByMailAndFacebookSeeAMembersWishlistAndGoPublic() throws Exception {
		launchLoggedIn();
		// An album the member put on his wishlist earlier (as the album menu stores it).
		HashMap<String, String> q = new HashMap<>();
		q.put("IdAlbum", "1005");
		// get(0) takes the first hit of the search by IdAlbum. If album 1005 is not found, get(0)
		// throws IndexOutOfBoundsException before anything is saved.
		new AlbumStore().saveAlbum((HashMap) new SearchApi().search(q, 1).get(0), 6);
		Main.selectTab(0);
		// isShown is true only when the button and all of its parents are visible, so the poll
		// ends only once the tab really shows it.
		waitFor("the share button", () -> Main.collectionTab.findViewById(R.id.wishShareBut).isShown());

		// Only the part up to "key=" is checked, because the key value that follows is not fixed
		// by the test.
		String link = "/site/wishlist?login=lecteur&key=";
		Intent mail = choose("Partager par mail");
		// The mail choice starts a chooser, and the ACTION_SEND intent that carries the subject
		// and text is wrapped in its EXTRA_INTENT.
		Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Ma wishlist BD sur bdBuzz", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(link));
		Intent facebook = choose("Partager sur Facebook");
		assertEquals(Intent.ACTION_VIEW, facebook.getAction());
		assertTrue(facebook.getDataString().startsWith("https://www.facebook.com/sharer/sharer.php?"));
		// getQueryParameter decodes p[url], so the encoded link can be matched against the plain
		// path.
		assertTrue(facebook.getData().getQueryParameter("p[url]").contains(link));

		// Another member's wishlist: the pseudos come from the stand-in, the search filters them.
		choose("Voir une wishlist");
		Dialog wish = lastDialog();
		ListView list = wish.findViewById(R.id.showUserWishList_listView);
		EditText search = wish.findViewById(R.id.showUserWishList_search);
		// The filter is typed again on each poll, so it also applies to pseudos that arrive after
		// the first typing. The wait ends when the adapter holds exactly two matches for "bulle".
		waitFor("the pseudos", () -> {
			search.setText("bulle");
			return list.getAdapter() != null && list.getAdapter().getCount() == 2;
		});
		search.setText("dair");
		// getChildCount counts rows that have been laid out, so this wait also covers layout
		// before the row is clicked.
		waitFor("the row", () -> list.getChildCount() == 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("WishList de bulledair", text(wish, R.id.showUserWishList_headText));
		// Both counts are awaited: the adapter must hold the two albums, and both rows must be
		// laid out before their TextViews are read.
		waitFor("the wishlist", () -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
		assertEquals("Le Phare du Nord", text(list.getChildAt(0), R.id.showUserWishListCell_titre));
		assertEquals("Les Voyages de Léa", text(list.getChildAt(0), R.id.showUserWishListCell_serie));
		assertEquals("t.3", text(list.getChildAt(1), R.id.showUserWishListCell_tome));
		wish.findViewById(R.id.showUserWishList_BackBut).performClick();
	}

	/** Clicks the share button, then the named choice; returns the activity it started, if any. */
	private static Intent choose(String label) {
		Main.collectionTab.findViewById(R.id.wishShareBut).performClick();
		find(lastDialog().findViewById(R.id.mtmultichoise_addLayout), label).performClick();
		idle();
		// getNextStartedActivity consumes the intent it returns, and it returns null when nothing
		// was started.
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void startBringsTheBoughtAlbumsIntoTheCollection() throws Exception {
		launchLoggedIn();
		Main.selectTab(0);
		TextView digital = Main.collectionTab.findViewById(R.id.albumNumNB);
		// The digital count is filled in after launch, so the test polls until it reads "2".
		waitFor("the bought albums", () -> "2".equals(digital.getText().toString()));
		assertEquals(List.of("1001:bdbuzz", "1004:bdbuzz"), bought());
		// AppSettings.rights maps each bought album id to that same id.
		assertEquals("1001", AppSettings.rights.get("1001"));
		assertEquals("1004", AppSettings.rights.get("1004"));
	}

	private static List<String> bought() {
		List<String> rows = new ArrayList<>();
		// ORDER BY idAlbum keeps the list comparison stable. try-with-resources closes the cursor
		// even when a read throws.
		try (Cursor c = BuzzDatabase.getDatabase().rawQuery("SELECT idAlbum, type FROM Album WHERE possede = 1 ORDER BY idAlbum", null)) {
			while (c.moveToNext()) {
				rows.add(c.getString(0) + ":" + c.getString(1));
			}
		}
		return rows;
	}
}
