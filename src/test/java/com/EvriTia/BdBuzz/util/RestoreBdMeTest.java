/*
 * Checks the settings dialog's restore option in two states. Without credentials it shows an error
 * dialog with the not-identified text. With credentials it asks the billing service, whose answer
 * holds no purchase, so no dialog is added, the database stays unvalidated and no sync is flagged.
 * The settings dialog is reached by clicking the gear and draining the main looper.
 */
package com.EvriTia.BdBuzz.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.BdBuzzDatabase;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.auth.LoginActivity;
import com.EvriTia.BdBuzz.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Restoring the bd_me purchase asks the store, which answers unpaid: nothing is unlocked. */
@RunWith(RobolectricTestRunner.class)
public class RestoreBdMeTest {

	@Test
	public void restoreAsksToLogInThenTheUnpaidStoreRestoresNothing() throws Exception {
		Main main = Host.launch();
		main.findViewById(R.id.tab_rightzone_gear).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		LoginActivity settings = main.getSettingsDialog();

		settings.findViewById(R.id.option_base_restoreBdMe).performClick();
		assertEquals("Vous ne vous êtes pas identifié", text(ShadowDialog.getLatestDialog()));

		AppSettings.setLogin("lecteur");
		AppSettings.setPassword("bulles2026");
		// Counting dialogs before the second click lets the test assert that the restore path adds
		// none.
		int shown = ShadowDialog.getShownDialogs().size();
		settings.findViewById(R.id.option_base_restoreBdMe).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		assertFalse(BdBuzzDatabase.isValidated());
		assertFalse(AppSettings.pendingSync);
	}

	/**
	 * Reads the message view of the error dialog layout; it throws if the dialog has no such view.
	 */
	private static String text(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.ErrorDialogText)).getText().toString();
	}
}
