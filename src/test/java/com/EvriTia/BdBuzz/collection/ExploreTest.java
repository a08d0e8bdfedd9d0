package com.EvriTia.BdBuzz.collection;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.EvriTia.BdBuzz.Collection;
import com.EvriTia.BdBuzz.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExpatXml.class)
public class ExploreTest {
	@After
	public void tearDown() throws Exception {
		Standin.tearDown();
	}

	static Collection synced() throws Exception {
		Collection col = Standin.collectionTab();
		Standin.logIn();
		col.findViewById(R.id.collectionSynchro).performClick();
		Standin.idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.firstSynchroDialogBut2).performClick();
		Standin.idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.ErrorDialogBut).performClick();
		Standin.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return col;
	}

	static void dump(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) return;
		String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
		String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
		System.out.println(indent + v.getClass().getSimpleName() + " " + id + t);
		if (v instanceof ViewGroup && !(v instanceof ViewFlipper)) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
		}
		if (v instanceof ViewFlipper) dump(((ViewFlipper) v).getCurrentView(), indent + "  ");
	}

	@Test
	public void phone() throws Exception {
		Collection col = synced();
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) System.out.println("SHOWN " + d);
		dump(col.getWindow().getDecorView(), "");
		col.findViewById(R.id.CollecAllAlbum).performClick();
		Standin.waitFor(() -> ((ViewFlipper) col.findViewById(R.id.collectionViewFlipList)).getDisplayedChild() == 1);
		Thread.sleep(500);
		Standin.idle();
		ListView list = (ListView) col.findViewById(R.id.CollecLister);
		System.out.println("LIST " + list + " " + (list == null ? null : list.getAdapter()));
		if (list != null && list.getAdapter() != null) {
			list.measure(1000, 5000); list.layout(0, 0, 1000, 5000);
			System.out.println("COUNT " + list.getAdapter().getCount());
		}
		dump(col.getWindow().getDecorView(), "");
	}

	static ListView laid(Collection col, int id) {
		ListView list = (ListView) col.findViewById(id);
		list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1000, 5000);
		return list;
	}

	static void step(Collection col, String what) throws Exception {
		Thread.sleep(300);
		Standin.waitFor(() -> false == false);
		Standin.idle();
		System.out.println("==== " + what + " child=" + ((ViewFlipper) col.findViewById(R.id.collectionViewFlipList)).getDisplayedChild());
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) System.out.println("SHOWN " + d);
	}

	@Test
	public void phone2() throws Exception {
		Collection col = synced();
		col.findViewById(R.id.CollecAllAlbum).performClick();
		step(col, "all");
		col.findViewById(R.id.toggleSeries).performClick();
		step(col, "series");
		ListView l = laid(col, R.id.CollecLister);
		dump(l, "");
		l.getChildAt(1).findViewById(R.id.clap_serie_row).performClick();
		step(col, "serie page");
		dump(col.findViewById(R.id.collectionViewFlipList), "");
		col.findViewById(R.id.toggleCouverture2).performClick();
		step(col, "covers");
		dump(col.findViewById(R.id.collectionViewFlipList), "");
		col.onBackPressed();
		step(col, "back");
		col.findViewById(R.id.toggleAuteurs).performClick();
		step(col, "authors");
		l = laid(col, R.id.CollecLister);
		l.getChildAt(1).findViewById(R.id.clap_row).performClick();
		step(col, "author page");
		dump(col.findViewById(R.id.collectionViewFlipList), "");
		l = laid(col, R.id.SerieLister);
		l.getChildAt(0).findViewById(R.id.clap_row).performClick();
		step(col, "album");
		org.robolectric.Shadows.shadowOf(col).clickMenuItem(R.id.MenuLibrairieNotice);
		step(col, "notice");
	}

	@Test
	public void sections() throws Exception {
		Collection col = synced();
		int[] rows = {R.id.CollecAllAlbum, R.id.CollectAlbumsPapiers, R.id.CollecAlbumsNumeriques, R.id.CollecPrets, R.id.CollectWishLists, R.id.CollecAlbumsDL};
		for (int r : rows) {
			col.findViewById(r).performClick();
			step(col, col.getResources().getResourceEntryName(r));
			ListView l = laid(col, R.id.CollecLister);
			System.out.println("N=" + l.getAdapter().getCount());
			for (int i = 0; i < l.getChildCount(); i++) {
				TextView t = (TextView) l.getChildAt(i).findViewById(R.id.clap_row_titre);
				if (t != null) System.out.println("  " + t.getText());
			}
			col.onBackPressed();
			step(col, "back");
		}
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tablet() throws Exception {
		Collection col = synced();
		step(col, "start");
		dump(col.getWindow().getDecorView(), "");
	}

	@Test
	public void bulk() throws Exception {
		long t0 = System.currentTimeMillis();
		Collection col = Standin.collectionTab();
		Standin.logIn("collectionneur");
		col.findViewById(R.id.collectionSynchro).performClick();
		Standin.idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.firstSynchroDialogBut2).performClick();
		Standin.idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.ErrorDialogBut).performClick();
		Standin.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		System.out.println("SYNC ms " + (System.currentTimeMillis() - t0) + " albums " + Standin.count("SELECT COUNT(*) FROM Album"));
		col.findViewById(R.id.CollecAllAlbum).performClick();
		step(col, "all");
		ListView l = laid(col, R.id.CollecLister);
		System.out.println("N=" + l.getAdapter().getCount() + " pages " + ((android.widget.Spinner) col.findViewById(R.id.spinPage)).getAdapter().getCount());
		l.setSelection(l.getAdapter().getCount() - 1);
		l = laid(col, R.id.CollecLister);
		dump(l.getChildAt(l.getChildCount() - 1), "");
		((android.widget.EditText) col.findViewById(R.id.CollecListSearchBarr)).setText("Album");
		col.findViewById(R.id.CollecListButGo).performClick();
		step(col, "search");
		System.out.println("ALL ms " + (System.currentTimeMillis() - t0));
	}
}
