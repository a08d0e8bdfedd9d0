package com.EvriTia.BdBuzz.collection;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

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
public class SyncTest {

	@After
	public void tearDown() {
		Standin.reset();
	}

	@Test
	public void firstSyncWipingTheDeviceBringsTheServerAlbums() throws Exception {
		Collection col = Standin.collectionTab();
		Standin.logIn();
		col.findViewById(R.id.collectionSynchro).performClick();
		Standin.idle();
		Dialog first = ShadowDialog.getLatestDialog();
		System.out.println("DIALOG " + first);
		first.findViewById(R.id.firstSynchroDialogBut2).performClick();
		Standin.idle();
		Dialog confirm = ShadowDialog.getLatestDialog();
		System.out.println("DIALOG " + confirm);
		confirm.findViewById(R.id.ErrorDialogBut).performClick();
		Standin.idle();
		Standin.waitFor(() -> Standin.count("SELECT COUNT(*) FROM Album") >= 5);
		Thread.sleep(2000);
		Standin.idle();
		System.out.println("ALBUMS " + Standin.count("SELECT COUNT(*) FROM Album"));
		for (Dialog d : ShadowDialog.getShownDialogs()) System.out.println("SHOWN " + d + " " + d.isShowing());
		assertEquals(5, Standin.count("SELECT COUNT(*) FROM Album"));
	}
}
