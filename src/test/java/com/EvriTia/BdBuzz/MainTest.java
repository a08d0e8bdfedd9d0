/*
 * Robolectric tests that start the app through Host.launch, then check what Main first shows and
 * how its exit confirmation ends the app. The exit test swaps in a SecurityManager, which turns
 * the app's System.exit into an exception whose status the test can check.
 */
package com.EvriTia.BdBuzz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.EvriTia.BdBuzz.auth.FirstLaunchDialog;
import com.EvriTia.BdBuzz.host.Host;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The start and the exit confirmation, from Main as the app starts. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Test
	public void firstStartShowsTheTabsTheHeaderAndTheFirstLaunchPage() throws Exception {
		Main main = Host.launch();

		TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
		TabWidget tabs = host.getTabWidget();
		// The test expects three tabs with the last one (index 2) selected, the header gear
		// visible and the left counter reading "0".
		assertEquals(3, tabs.getTabCount());
		assertEquals("Collection", tabTitle(tabs, 0));
		assertEquals("Papier", tabTitle(tabs, 1));
		assertEquals("Numérique", tabTitle(tabs, 2));
		assertEquals(2, host.getCurrentTab());
		assertEquals(View.VISIBLE, main.findViewById(R.id.tab_rightzone_gear).getVisibility());
		assertEquals("0", ((TextView) main.findViewById(R.id.tab_leftzone_txt)).getText().toString());
		// shown idles the main looper first, so a dialog posted during start is already on screen.
		assertNotNull(shown(FirstLaunchDialog.class));
	}

	@Test
	public void backAsksToQuitAndYesEndsTheApp() throws Exception {
		Main main = Host.launch();
		main.onBackPressed();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("Voulez vous quitter BdBuzz?",
				((TextView) confirm.findViewById(R.id.ErrorDialogText)).getText().toString());

		Integer exitStatus = null;
		SecurityManager previous = System.getSecurityManager();
		// Restored in the finally block, so later tests in this JVM keep the previous manager even
		// when the click throws.
		System.setSecurityManager(new ExitTrap());
		try {
			confirm.findViewById(R.id.ErrorDialogBut).performClick();
		} catch (ExitTrap.Exit exit) {
			exitStatus = exit.status;
		} finally {
			System.setSecurityManager(previous);
		}
		assertTrue(main.isFinishing());
		// Both conditions must hold: finish was called before System.exit, and the trap caught
		// exit status 0.
		assertEquals(Integer.valueOf(0), exitStatus);
	}

	private static String tabTitle(TabWidget tabs, int index) {
		return ((TextView) tabs.getChildTabViewAt(index).findViewById(R.id.tabBarTitle)).getText().toString();
	}

	private static Dialog shown(Class<? extends Dialog> type) {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// Returns the first shown dialog of that type that is still showing and skips dismissed
		// ones.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (type.isInstance(dialog) && dialog.isShowing()) {
				return dialog;
			}
		}
		return null;
	}

	/** Turns System.exit into an exception, so that the test's JVM goes on. */
	private static class ExitTrap extends SecurityManager {
		/**
		 * Being a SecurityException, it is unchecked and passes out of performClick to the test.
		 */
		static class Exit extends SecurityException {
			final int status;

			Exit(int status) {
				this.status = status;
			}
		}

		@Override
		public void checkExit(int status) {
			throw new Exit(status);
		}

		/**
		 * Allows every other check, including putting back the previous manager in the test's
		 * finally block.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}
	}
}
