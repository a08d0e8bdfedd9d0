package com.EvriTia.BdBuzz.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Looper;

import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.BdBuzzDatabase;
import com.EvriTia.BdBuzz.Infos;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** J26: restoring the bd_me purchase asks the store, which answers unpaid: nothing is unlocked. */
@RunWith(RobolectricTestRunner.class)
public class RestoreBdMeTest {

	@Test
	public void unpaidStoreRestoresNothing() throws Exception {
		Host.launch();
		assertTrue(BillingManager.getInstance().billingService != null);
		AppSettings.setLogin("lecteur");
		AppSettings.setPassword("bulles2026");
		Infos infos = Robolectric.buildActivity(Infos.class).setup().get();
		infos.findViewById(R.id.infoBdMe).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		assertFalse(BillingManager.getInstance().restoreBdMe(infos));
		assertFalse(BdBuzzDatabase.isValidated());
		assertFalse(AppSettings.pendingSync);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing() && dialog.findViewById(R.id.ErrorDialogText) != null
					&& String.valueOf(((android.widget.TextView) dialog.findViewById(R.id.ErrorDialogText)).getText()).startsWith("Merci"));
		}
	}
}
