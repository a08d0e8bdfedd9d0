package com.EvriTia.BdBuzz.album;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.host.Host;

import java.util.function.BooleanSupplier;

import org.robolectric.Shadows;

/** Steps of the album and series tests: follow a link, wait, find and tap as a user would. */
public final class Sheets {

	private Sheets() {
	}

	/** Follows link in the web view, as a tap on it does. */
	public static void follow(WebView web, String link) {
		Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
	}

	/** Follows openalbum://id in the start screen's first web view and waits for the sheet. */
	public static AlbumSheet openByLink(Main main, String albumId) {
		follow(find(main.getWindow().getDecorView(), WebView.class, null), "openalbum://" + albumId);
		waitFor(() -> main.getCurrentPage() != null && main.getCurrentPage().isShowing()
				&& main.getCurrentPage().album.albumId.equals(albumId));
		return main.getCurrentPage();
	}

	public static void waitFor(BooleanSupplier condition) {
		Host.waitFor(condition);
	}

	public static void idle() {
		Host.idle();
	}

	public static void click(View view) {
		assertTrue("not shown: " + view, view != null && view.isShown());
		view.performClick();
		idle();
	}

	/** A touch on view goes to it or to its nearest ancestor that takes clicks. */
	public static void tap(View view) {
		while (view != null && !view.hasOnClickListeners() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		click(view);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The first shown TextView under root with exactly this text, else null. */
	public static TextView withText(View root, String text) {
		return find(root, TextView.class, text);
	}

	public static void menu(AlbumSheet sheet, String label) {
		click(sheet.findViewById(R.id.albumSheet_barAction));
		tap(withText(sheet.findViewById(R.id.albumSheet_baseContent), label));
	}

	public static <T> T find(View view, Class<T> type, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
