package com.EvriTia.BdBuzz.album;

import com.EvriTia.BdBuzz.AppSettings;

import java.lang.reflect.Field;

/**
 * The tests of one JVM share the app's static fields, where a device would start a new process:
 * after a test, the settings it left (the login, the settings file AppSettings remembers, the sync
 * flag that file turns off) are put back as a first start finds them.
 */
public final class FreshStart {

	private FreshStart() {
	}

	public static void reset() throws Exception {
		AppSettings.setLogin(null);
		AppSettings.setPassword(null);
		AppSettings.syncEnabled = true;
		Field settingsFile = AppSettings.class.getDeclaredField("settingsFile");
		settingsFile.setAccessible(true);
		settingsFile.set(null, null);
	}
}
