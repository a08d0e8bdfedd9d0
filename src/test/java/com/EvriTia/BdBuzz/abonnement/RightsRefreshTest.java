package com.EvriTia.BdBuzz.abonnement;

import static com.EvriTia.BdBuzz.abonnement.AboHost.*;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.widget.TextView;

import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.BuzzDatabase;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J31: at the start of a logged-in member, the digital albums he bought come into the collection. */
@RunWith(RobolectricTestRunner.class)
public class RightsRefreshTest {

	@Test
	public void startBringsTheBoughtAlbumsIntoTheCollection() throws Exception {
		launchLoggedIn();
		Main.selectTab(0);
		TextView digital = Main.collectionTab.findViewById(R.id.albumNumNB);
		waitFor("the bought albums", () -> "2".equals(digital.getText().toString()));
		assertEquals(List.of("1001:bdbuzz", "1004:bdbuzz"), bought());
		assertEquals("1001", AppSettings.rights.get("1001"));
		assertEquals("1004", AppSettings.rights.get("1004"));
	}

	private static List<String> bought() {
		List<String> rows = new ArrayList<>();
		try (Cursor c = BuzzDatabase.getDatabase().rawQuery("SELECT idAlbum, type FROM Album WHERE possede = 1 ORDER BY idAlbum", null)) {
			while (c.moveToNext()) {
				rows.add(c.getString(0) + ":" + c.getString(1));
			}
		}
		return rows;
	}
}
