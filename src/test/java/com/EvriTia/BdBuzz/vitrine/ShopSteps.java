package com.EvriTia.BdBuzz.vitrine;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ViewFlipper;

import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.model.Album;
import com.EvriTia.BdBuzz.host.Host;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;


/** Steps shared by the shop tests: waiting for the stand-in's replies and reading the showcase. */
final class ShopSteps {

	private ShopSteps() {
	}

	static void idle() {
		Host.idle();
	}

	static void waitFor(BooleanSupplier condition) {
		Host.waitFor(condition);
	}

	static Papier openPapier() {
		Main.selectTab(1);
		idle();
		return Main.papierTab;
	}

	/** The list or grid of the showcase (flipper child 1) that is on screen. */
	static AbsListView shown(ViewFlipper flipper) {
		ViewGroup root = (ViewGroup) flipper.getChildAt(1);
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			if (child instanceof AbsListView && child.getVisibility() == View.VISIBLE) {
				return (AbsListView) child;
			}
		}
		return null;
	}

	/** The titles of the albums the showcase list holds, or an empty list while it is loading. */
	static List<String> titles(ViewFlipper flipper) {
		List<String> titles = new ArrayList<>();
		AbsListView list = shown(flipper);
		ListAdapter adapter = list == null ? null : list.getAdapter();
		if (adapter instanceof VitrineAdapter) {
			VitrineAdapter albums = (VitrineAdapter) adapter;
			for (int i = 0; i < albums.countItems(); i++) {
				titles.add(((Album) albums.getItem(i)).title);
			}
		}
		return titles;
	}

	static Album sheetAlbum() {
		Object sheet = Main.instance.getCurrentPage();
		return sheet == null ? null : (Album) field(sheet, "album");
	}

	static Object field(Object owner, String name) {
		try {
			java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
