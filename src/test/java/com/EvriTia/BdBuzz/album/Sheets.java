package com.EvriTia.BdBuzz.album;

import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.EvriTia.BdBuzz.Main;

import java.util.function.BooleanSupplier;

import org.robolectric.Shadows;

/** Steps shared by the album tests: open a sheet by a link of a web view, wait, find and click. */
final class Sheets {

	private Sheets() {
	}

	/** Follows openalbum://id in the first web view of the start screen, as a tap on that link. */
	static AlbumSheet openByLink(Main main, String albumId) {
		WebView web = find(main.getWindow().getDecorView(), WebView.class, null);
		Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "openalbum://" + albumId);
		waitFor(() -> main.getCurrentPage() != null && main.getCurrentPage().isShowing()
				&& main.getCurrentPage().album.albumId.equals(albumId));
		return main.getCurrentPage();
	}

	static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		idle();
		assertTrue("condition not reached in 10 s", condition.getAsBoolean());
	}

	static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(View view) {
		assertTrue("not clickable: " + view, view != null && view.isShown());
		view.performClick();
		idle();
	}

	/** A touch on view: it goes to the view or its nearest ancestor that takes clicks. */
	static void tap(View view) {
		while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		click(view);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The first shown TextView (or subclass) under root with exactly this text, else null. */
	static TextView withText(View root, String text) {
		return find(root, TextView.class, text);
	}

	static void menu(AlbumSheet sheet, String label) {
		click(sheet.findViewById(com.EvriTia.BdBuzz.R.id.albumSheet_barAction));
		TextView item = withText(sheet.findViewById(com.EvriTia.BdBuzz.R.id.albumSheet_baseContent), label);
		assertTrue("no menu entry " + label, item != null);
		click(item);
	}

	static <T> T find(View view, Class<T> type, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
