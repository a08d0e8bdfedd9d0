package com.EvriTia.BdBuzz.cart;

import static com.EvriTia.BdBuzz.cart.ShopUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.album.AlbumSheet;
import com.EvriTia.BdBuzz.host.Backend;
import com.EvriTia.BdBuzz.host.Host;
import com.EvriTia.BdBuzz.network.PriceTiers;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The price tiers of getPriceTiers.php are stored at the start, and album prices show from them. */
@RunWith(RobolectricTestRunner.class)
public class PriceTiersTest {

	@Test
	public void tiersFromTheStandInAreStoredAndPriceTheAlbumSheet() throws Exception {
		// a fresh process: Robolectric keeps the app's static fields from this JVM's earlier tests,
		// and the PriceTiers singleton would still hold the earlier test's application
		Field instance = PriceTiers.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		Main main = Host.launch();
		SharedPreferences prefs = main.getSharedPreferences(main.getString(R.string.preferenceBdbuzzPrixTier), Context.MODE_PRIVATE);
		assertTrue(waitFor(() -> prefs.getString("b", null) != null && prefs.getString("l", null) != null));

		JSONObject served;
		try (InputStream in = new URL(Backend.start() + "/getPriceTiers.php").openStream()) {
			served = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		for (String table : new String[] { "b", "l" }) {
			JSONObject stored = new JSONObject(prefs.getString(table, null));
			JSONObject expected = served.getJSONObject(table);
			assertEquals(expected.length(), stored.length());
			for (Iterator<String> keys = expected.keys(); keys.hasNext();) {
				String key = keys.next();
				assertEquals(expected.getString(key), stored.getString(key));
			}
		}

		// La Carte perdue is sold at tier A12 (1001-L0-A12-101-1)
		View root = search(main, "Carte perdue", "La Carte perdue");
		tap(root, R.id.vitrineListCell_albumView1);
		View buy = find(shown(AlbumSheet.class).getWindow().getDecorView(), R.id.albumOverView_buyNumBut);
		assertEquals(served.getJSONObject("b").getString("A12") + "€",
				((TextView) buy.findViewById(R.id.sqrb_prixLabel)).getText().toString());
	}
}
