/*
 * Base of the settings tests: runs them under Robolectric, and around each test saves and restores
 * every non-final static field of AppSettings plus Main.introShown, clearing the remembered
 * settings file first. The static helpers act as a user would: open the dialog from the gear, tap
 * only shown and clickable views, type text, then idle the host so the tap's work has run. confirm
 * presses an ErrorDialog's button under a SecurityManager that turns System.exit into an exception
 * and records the exit status.
 */
package com.EvriTia.BdBuzz.auth;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.host.Host;

import app.ui.dialog.ErrorDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.Permission;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * What a user does in the settings dialog. The app keeps its settings in static fields for the
 * life of its process and the tests share one JVM: each test starts without another's settings
 * file and puts back the fields it found.
 */
@RunWith(RobolectricTestRunner.class)
abstract class SettingsSteps {

	/**
	 * Maps each field to the value found before the test; JUnit makes a new instance per test, so
	 * snapshots of two tests never mix.
	 */
	private final Map<Field, Object> statics = new HashMap<>();

	@Before
	public void saveStatics() throws Exception {
		for (Field f : AppSettings.class.getDeclaredFields()) {
			// Only static non-final fields are saved, since reflection can't set a static final
			// field back.
			if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
				f.setAccessible(true);
				statics.put(f, f.get(null));
			}
		}
		// introShown lives on Main, so it is saved apart from the AppSettings loop.
		Field intro = Main.class.getDeclaredField("introShown");
		intro.setAccessible(true);
		statics.put(intro, intro.get(null));
		Field file = AppSettings.class.getDeclaredField("settingsFile");
		file.setAccessible(true);
		// Clearing settingsFile after the snapshot lets the test start with no settings file,
		// while the after-hook still puts the old value back.
		file.set(null, null);
	}

	@After
	public void restoreStatics() throws Exception {
		for (Map.Entry<Field, Object> e : statics.entrySet()) {
			e.getKey().set(null, e.getValue());
		}
	}

	static LoginActivity openSettings(Main main) {
		// The gear button opens the dialog; idle lets it show before Main is asked for it.
		main.findViewById(R.id.tab_rightzone_gear).performClick();
		idle();
		LoginActivity dialog = main.getSettingsDialog();
		assertTrue(dialog != null && dialog.isShowing());
		return dialog;
	}

	static void click(Dialog dialog, int id) {
		View view = dialog.findViewById(id);
		// A test fails at a tap a user couldn't make, rather than later on a confusing assertion.
		assertTrue(view.isShown() && view.isClickable());
		view.performClick();
		idle();
	}

	static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	/**
	 * Expects the base page: the account button leads to the login fields, then seCo sends them.
	 */
	static void logIn(LoginActivity dialog, String login, String password) {
		click(dialog, R.id.option_base_butCompte);
		type(dialog, R.id.option_compte_login, login);
		type(dialog, R.id.option_compte_mdp, password);
		click(dialog, R.id.option_compte_seCo);
	}

	/** Fills the account creation form, the password typed twice, and sends it. */
	static void register(LoginActivity dialog, String login, String mail, String password) {
		click(dialog, R.id.option_compte_create);
		type(dialog, R.id.option_compte_create_login, login);
		type(dialog, R.id.option_compte_create_mail, mail);
		type(dialog, R.id.option_compte_create_mdp1, password);
		type(dialog, R.id.option_compte_create_mdp2, password);
		click(dialog, R.id.option_compte_create_valide);
	}

	static void waitFor(BooleanSupplier condition) {
		Host.waitFor(condition);
	}

	static void idle() {
		Host.idle();
	}

	/**
	 * Idles first so a dialog the last tap opens has appeared, then takes Robolectric's latest
	 * dialog and checks its type and that it is showing.
	 */
	static <T extends Dialog> T shown(Class<T> type) {
		idle();
		Dialog latest = ShadowDialog.getLatestDialog();
		assertTrue(type.isInstance(latest) && latest.isShowing());
		return type.cast(latest);
	}

	/** Says yes to the message shown; gives the status then passed to System.exit, or null. */
	static Integer confirm(String message) {
		ErrorDialog dialog = shown(ErrorDialog.class);
		assertTrue(((TextView) dialog.findViewById(R.id.ErrorDialogText)).getText().toString().startsWith(message));
		// The previous manager is put back in finally, so the exit trap lasts only for this one
		// click.
		SecurityManager previous = System.getSecurityManager();
		Integer[] status = {null};
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int code) {
				// Records the status and throws, so the JVM doesn't exit and the click returns
				// here.
				status[0] = code;
				throw new SecurityException("exit");
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			dialog.findViewById(R.id.ErrorDialogBut).performClick();
		} catch (SecurityException exit) {
		} finally {
			System.setSecurityManager(previous);
		}
		idle();
		// null when the button didn't call System.exit.
		return status[0];
	}
}
