package com.EvriTia.BdBuzz.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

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
import app.ui.dialog.InputDialog;

import java.io.File;
import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J06: back up the collection database to a folder and restore it from there. */
public class BackupTest extends SettingsSteps {

	@Test
	public void backUpToAFolderThenRestoreAndRestart() throws Exception {
		Main main = Host.launch();
		File storage = Environment.getExternalStorageDirectory();
		assertTrue(storage.isDirectory() || storage.mkdirs());
		File folder = new File(storage, "Sauvegardes");

		LoginActivity settings = openSettings(main);
		BuzzDatabase.setPersoValue(0, "Avant", "1");
		click(settings, R.id.option_base_backupDB);
		FileBrowserDialog browser = shown(FileBrowserDialog.class);
		openFolder(browser, storage);
		click(browser, R.id.MettanFileBrowserHelpBut);
		InputDialog name = shown(InputDialog.class);
		type(name, R.id.MettanInputDialogInput, "Sauvegardes");
		click(name, R.id.MettanInputDialogOK);
		assertEquals(folder.getPath(), path(browser));
		click(browser, R.id.MettanFileBrowserExternalStorage);
		assertEquals("Collection sauvegardée sous le nom BDbuzzDB.DBbdBuzz", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(folder, "BDbuzzDB.DBbdBuzz").isFile());
		click(browser, R.id.MettanFileBrowserCloseBut);

		BuzzDatabase.setPersoValue(0, "Après", "1");
		click(settings, R.id.option_base_restoreDB);
		FileBrowserDialog restore = shown(FileBrowserDialog.class);
		openFolder(restore, folder);
		cell(restore, "BDbuzzDB.DBbdBuzz").performClick();
		click(shown(ErrorDialog.class), R.id.ErrorDialogBut);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ErrorDialog);
		ErrorDialog restart = shown(ErrorDialog.class);
		assertTrue(((TextView) restart.findViewById(R.id.ErrorDialogText)).getText().toString().startsWith("L'application doit redemarer"));
		assertEquals(Integer.valueOf(0), exitStatus(() -> restart.findViewById(R.id.ErrorDialogBut).performClick()));

		SQLiteDatabase restored = SQLiteDatabase.openDatabase(main.getDatabasePath("BDbuzzDB").getPath(), null, 0);
		assertEquals("Avant", DatabaseUtils.stringForQuery(restored, "SELECT name FROM Perso WHERE id = 0", null));
		restored.close();
	}

	/** Taps the folders from the browser's root down to the target, as a user would. */
	private static void openFolder(FileBrowserDialog browser, File target) {
		for (Path part : target.toPath()) {
			cell(browser, part.toString()).performClick();
			idle();
		}
		assertEquals(target.getPath(), path(browser));
	}

	private static String path(FileBrowserDialog browser) {
		return ((TextView) browser.findViewById(R.id.MettanFileBrowserBrowseBar)).getText().toString();
	}

	private static View cell(FileBrowserDialog browser, String name) {
		ListView list = (ListView) browser.findViewById(R.id.MettanFileBrowserListView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View cell = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) cell.findViewById(R.id.MettanFileBrowserCellName)).getText().toString())) {
				return cell;
			}
		}
		fail("no entry " + name);
		return null;
	}
}
