/*
 * Backs up the collection database through the file browser dialog into a new folder on external
 * storage, changes a value, then restores from that file. The test checks the restored database on
 * disk holds the value from before the backup. openFolder taps down the folder path from the
 * browser's root, cell finds a list entry by the name it shows, and confirm from SettingsSteps
 * answers each prompt, catching the exit the restore ends with.
 */
package com.EvriTia.BdBuzz.auth;

import static org.junit.Assert.*;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.EvriTia.BdBuzz.BuzzDatabase;
import com.EvriTia.BdBuzz.FileBrowserDialog;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.host.Host;

import app.ui.dialog.ErrorDialog;

import java.io.File;
import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Back up the collection database to a folder and restore it from there. */
public class BackupTest extends SettingsSteps {

	@Test
	public void backUpToAFolderThenRestoreAndRestart() throws Exception {
		Main main = Host.launch();
		File storage = Environment.getExternalStorageDirectory();
		// The external storage directory may be missing in the test runtime, so it is created;
		// mkdir on the folder returns false if it already exists, so the folder is new.
		assertTrue(storage.isDirectory() || storage.mkdirs());
		File folder = new File(storage, "Sauvegardes");
		assertTrue(folder.mkdir());

		LoginActivity settings = openSettings(main);
		// Perso row 0 holds "Avant" at backup time and "Après" after it, so reading "Avant" later
		// shows the restore replaced the live data.
		BuzzDatabase.setPersoValue(0, "Avant", "1");
		click(settings, R.id.option_base_backupDB);
		FileBrowserDialog browser = shown(FileBrowserDialog.class);
		openFolder(browser, folder);
		click(browser, R.id.MettanFileBrowserExternalStorage);
		assertEquals("Collection sauvegardée sous le nom BDbuzzDB.DBbdBuzz", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(folder, "BDbuzzDB.DBbdBuzz").isFile());
		click(browser, R.id.MettanFileBrowserCloseBut);

		BuzzDatabase.setPersoValue(0, "Après", "1");
		click(settings, R.id.option_base_restoreDB);
		FileBrowserDialog restore = shown(FileBrowserDialog.class);
		openFolder(restore, folder);
		cell(restore, "BDbuzzDB.DBbdBuzz").performClick();
		confirm("L'importation de la base supprimera");
		// Confirming the import leads to a second ErrorDialog asking for a restart; confirm
		// reports 0, the exit status the app passes.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ErrorDialog);
		assertEquals(Integer.valueOf(0), confirm("L'application doit redemarer"));

		// Reads the file directly rather than through BuzzDatabase, to see what the restore left
		// on disk.
		SQLiteDatabase restored = SQLiteDatabase.openDatabase(main.getDatabasePath("BDbuzzDB").getPath(), null, 0);
		assertEquals("Avant", DatabaseUtils.stringForQuery(restored, "SELECT name FROM Perso WHERE id = 0", null));
		restored.close();
	}

	/** Taps the folders from the browser's root down to the target, as a user would. */
	private static void openFolder(FileBrowserDialog browser, File target) {
		// Iterating a Path yields its names without the root, e.g. a/b gives "a" then "b"; idling
		// after each tap lets the list show the next level before the next lookup.
		for (Path part : target.toPath()) {
			cell(browser, part.toString()).performClick();
			idle();
		}
		// The browse bar shows the full path of the folder reached.
		assertEquals(target.getPath(), ((TextView) browser.findViewById(R.id.MettanFileBrowserBrowseBar)).getText().toString());
	}

	private static View cell(FileBrowserDialog browser, String name) {
		ListView list = (ListView) browser.findViewById(R.id.MettanFileBrowserListView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built from the adapter rather than taken from the ListView's children,
			// so an entry outside the visible area is found too.
			View cell = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) cell.findViewById(R.id.MettanFileBrowserCellName)).getText().toString())) {
				return cell;
			}
		}
		// fail throws, so the return below only ends the method for the language.
		fail("no entry " + name);
		return null;
	}
}
