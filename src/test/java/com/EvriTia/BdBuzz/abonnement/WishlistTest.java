package com.EvriTia.BdBuzz.abonnement;

import static com.EvriTia.BdBuzz.abonnement.AboHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.EvriTia.BdBuzz.AlbumStore;
import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.SearchApi;
import com.EvriTia.BdBuzz.host.Backend;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** J30: share the wishlist, see another member's wishlist, make one's own public. */
@RunWith(RobolectricTestRunner.class)
public class WishlistTest {

	@Test
	public void shareByMailAndFacebookSeeAMembersWishlistAndGoPublic() throws Exception {
		Main main = launchLoggedIn();
		// An album the member put on his wishlist earlier (as the album menu stores it).
		HashMap<String, String> q = new HashMap<>();
		q.put("IdAlbum", "1005");
		new AlbumStore().saveAlbum((HashMap) new SearchApi().search(q, 1).get(0), 6);
		Main.selectTab(0);
		waitFor("the share button", () -> Main.collectionTab.findViewById(R.id.wishShareBut).isShown());

		String link = "/site/wishlist?login=lecteur&key=";
		Intent mail = choose(main, "Partager par mail");
		assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
		Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Ma wishlist BD sur bdBuzz", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(link));
		Intent facebook = choose(main, "Partager sur Facebook");
		assertEquals(Intent.ACTION_VIEW, facebook.getAction());
		assertTrue(facebook.getDataString().startsWith("https://www.facebook.com/sharer/sharer.php?"));
		assertTrue(facebook.getData().getQueryParameter("p[url]").contains(link));

		// Another member's wishlist: the pseudos come from the stand-in, the search filters them.
		choose(main, "Voir une wishlist");
		Dialog wish = lastDialog();
		ListView list = wish.findViewById(R.id.showUserWishList_listView);
		EditText search = wish.findViewById(R.id.showUserWishList_search);
		waitFor("the pseudos", () -> {
			search.setText("bulle");
			return list.getAdapter() != null && list.getAdapter().getCount() == 2;
		});
		search.setText("dair");
		waitFor("the row", () -> list.getChildCount() == 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("WishList de bulledair", ((TextView) wish.findViewById(R.id.showUserWishList_headText)).getText().toString());
		waitFor("the wishlist", () -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
		assertEquals("Le Phare du Nord", text(list.getChildAt(0), R.id.showUserWishListCell_titre));
		assertEquals("t.3", text(list.getChildAt(1), R.id.showUserWishListCell_tome));
		wish.findViewById(R.id.showUserWishList_BackBut).performClick();

		// The settings' public wishlist box: the stand-in now lists the member.
		main.findViewById(R.id.tab_rightzone_gear).performClick();
		Dialog settings = lastDialog();
		((CheckBox) settings.findViewById(R.id.option_base_wishListPublic)).setChecked(true);
		waitFor("the public flag", AppSettings::isWishlistPublic);
		assertTrue(fetch(Backend.start() + "/synchro/wishlist.php?action=username").contains("<string>lecteur</string>"));
		assertTrue(fetchSettings().contains("lecteur"));
	}

	/** Clicks the share button, then the named choice; returns the activity it started, if any. */
	private static Intent choose(Main main, String label) {
		Main.collectionTab.findViewById(R.id.wishShareBut).performClick();
		LinearLayout choices = lastDialog().findViewById(R.id.mtmultichoise_addLayout);
		for (int i = 0; i < choices.getChildCount(); i++) {
			if (((Button) choices.getChildAt(i)).getText().toString().equals(label)) {
				choices.getChildAt(i).performClick();
			}
		}
		idle();
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
