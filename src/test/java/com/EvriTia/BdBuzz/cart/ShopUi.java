package com.EvriTia.BdBuzz.cart;

import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.host.Host;
import com.EvriTia.BdBuzz.model.Album;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

/** What the shop tests do as a user: search the Numérique tab, tap views, read the dialogs. */
final class ShopUi {

	private ShopUi() {
	}

	static void idle() {
		Host.idle();
	}

	/** Idles the main looper until the condition holds, for up to 10 s. */
	static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** Types the title in the Numérique tab's search bar, presses Go and waits for the cell. */
	static View search(Main main, String query, String title) throws InterruptedException {
		main.getTabHost().setCurrentTab(2);
		idle();
		View root = Main.numeriqueTab.getWindow().getDecorView();
		((EditText) root.findViewById(R.id.vitrineNum_Menu1SearchBar)).setText(query);
		root.findViewById(R.id.vitrineNum_Menu1Go).performClick();
		View[] cell = new View[1];
		waitFor(() -> (cell[0] = withText(root, title)) != null);
		assertNotNull("no cell for " + title, cell[0]);
		return root;
	}

	/** Taps the view of the given id that is shown, in the dialog or screen root. */
	static void tap(View root, int id) {
		View v = find(root, id);
		assertNotNull("no view " + id, v);
		v.performClick();
		idle();
	}

	static View find(View v, int id) {
		if (v.getId() == id && v.isShown()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static TextView withText(View v, String text) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The showing dialog whose message (ErrorDialog) starts with the text, or null. */
	static Dialog message(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView msg = d.isShowing() ? (TextView) d.findViewById(R.id.ErrorDialogText) : null;
			if (msg != null && msg.getText().toString().startsWith(text)) {
				return d;
			}
		}
		return null;
	}

	static <T extends Dialog> T shown(Class<T> type) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (type.isInstance(d) && d.isShowing()) {
				return type.cast(d);
			}
		}
		return null;
	}

	/** Whether the collection database holds the album as a digital one (bdbuzz / izneobybdBuzz). */
	static boolean ownedDigital(Main main, String albumId) {
		Album album = new Album(main);
		album.albumId = albumId;
		album.loadFromDb();
		return album.isDigital;
	}

	static String cartCount(Main main) {
		return ((TextView) main.findViewById(R.id.tab_leftzone_txt)).getText().toString();
	}
}
