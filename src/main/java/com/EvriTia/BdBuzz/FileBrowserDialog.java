/*
 * Shows a full-screen directory browser that stays inside rootPath and serves two uses chosen by
 * mode. With mode 1 the user picks a backup file to import over the BDbuzzDB database; otherwise
 * the user picks a folder and the database is exported into it as BDbuzzDB.DBbdBuzz. The text of
 * pathBar is the current directory, and it is what folder creation, export and back navigation
 * read. onCreate must bind the views before showDirectory runs, and each navigation replaces the
 * list adapter with a FileBrowserAdapter that is given this dialog.
 */
package com.EvriTia.BdBuzz;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;

import app.ui.dialog.ErrorDialog;
import app.ui.dialog.InputCallback;
import app.ui.dialog.InputDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileBrowserDialog extends Dialog implements MarkerInterface2,
		View.OnClickListener, InputCallback {
	private ListView listView;
	/**
	 * Upper bound of navigation: the back key and the previous button climb only while the shown
	 * path is strictly below it.
	 */
	private String rootPath;
	private TextView pathBar;
	private Button prevButton;
	private Button storageButton;
	/**
	 * Holds only the starting directory; later navigation is tracked in pathBar, not here.
	 */
	private String currentPath;
	/**
	 * 1 selects import mode; any other value selects export mode.
	 */
	private int mode;
	Context context;

	/**
	 * Constructeur de la boite de dialogue
	 * 
	 * @param context
	 *            Le contexte
	 * @param rootPath
	 *            Le répertoire de départ
	 */
	public FileBrowserDialog(Context context, MarkerInterfaceOne parent, String rootPath,
			int mode) {
		super(context, android.R.style.Theme);
		this.rootPath = rootPath;
		currentPath = rootPath;
		this.context = context;
		this.mode = mode;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Affiche un répertoire
	 * 
	 * @param dir
	 *            Le répertoire à afficher
	 */
	private void showDirectory(File dir) {

		// The previous button is enabled only strictly below rootPath; at rootPath itself, or
		// outside it, it is disabled.
		if (dir.getAbsolutePath().startsWith(rootPath)
				&& dir.getAbsolutePath().compareTo(rootPath) != 0) {
			prevButton.setEnabled(true);
		} else {
			prevButton.setEnabled(false);
		}

		pathBar.setText(dir.getAbsolutePath());
		// Detaching the old adapter and attaching a new one built for dir reloads the whole
		// listing.
		listView.setAdapter(null);
		FileBrowserAdapter contentAdapter = new FileBrowserAdapter(context, dir,
				this);
		listView.setAdapter(contentAdapter);
	}

	/**
	 * Charge le fichier demandé
	 * 
	 * @param param
	 *            Le fichier demandé
	 */
	public void selectFile(File param) {
		// Directories are always entered. A regular file matters only in mode 1, where it raises a
		// warning that importing erases the current collection, with a DeleteFileCallback bound to
		// that file handling the answer. Files in export mode and missing paths are ignored.
		if (param.exists() && param.isDirectory()) {
			showDirectory(param);
		} else if (param.exists() && mode == 1) {
			if (param.exists() && !param.isDirectory()) {
				ErrorDialog deleteConfirmDialog = new ErrorDialog(context,
						"L'importation de la base supprimera toutes les données de la collection actuelle",
						"", new DeleteFileCallback(this, param));
				deleteConfirmDialog.setTitle("Attention !");
				deleteConfirmDialog.show();
			}
		}
	}

	/**
	 * Creates newFolder inside the directory shown in pathBar and enters it; File.mkdir returns
	 * false on any failure, including an existing folder of that name, and each such case shows
	 * the same Permission denied dialog.
	 */
	public void createFolder(String newFolder) {

		File parent = new File((String) pathBar.getText());
		File newFile = new File(parent, newFolder);
		if (!newFile.mkdir()) {
			ErrorDialog deleteConfirmDialog = new ErrorDialog(context,
					"Permission denied");
			deleteConfirmDialog.setTitle("Erreur !");
			deleteConfirmDialog.show();
		} else {
			showDirectory(newFile);
		}
	}

	protected void importDatabase(File param) {
		// The target is the app's database path for BDbuzzDB; the copy runs as a CoverFileCopyTask
		// with a progress dialog, and RestartPromptHandler receives its outcome. Nothing happens
		// unless param is an existing regular file.
		File bdBuzzDatabaseFile = context.getDatabasePath("BDbuzzDB");
		if (param.exists() && param.isFile()) {
			RestartPromptHandler restartPromptHandler = new RestartPromptHandler(
					this);
			CoverFileCopyTask fileCopyTask = new CoverFileCopyTask(this, param,
					bdBuzzDatabaseFile, restartPromptHandler);
			fileCopyTask
					.startWithProgress("Import en cours...", context);
		}
	}

	/**
	 * On va à la page précédente
	 */
	@Override
	public void onBackPressed() {
		// Does not call super, so the back key never closes the dialog; it only moves up one level
		// while below rootPath.
		String currentDirPath = (String) pathBar.getText();
		MettanLogger.logDebug("temp : " + currentDirPath);
		if (currentDirPath.startsWith(rootPath)
				&& currentDirPath.compareTo(rootPath) != 0) {
			// Cuts at the last slash: /mnt/sdcard/Books gives index 11 and so /mnt/sdcard. A slash
			// at index 0 is moved to 1, so /data yields / instead of an empty path.
			int finalIndex = currentDirPath.lastIndexOf((int) '/');
			if (finalIndex == 0) {
				finalIndex = 1;
			}
			MettanLogger.logDebug("last index : " + finalIndex);
			String newPath = currentDirPath.substring(0, finalIndex);
			MettanLogger.logDebug("New path : " + newPath);
			File newDir = new File(newPath);
			showDirectory(newDir);
		}
	}

	/**
	 * Clique sur une des icones ou Boutons
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.MettanFileBrowserExternalStorage:
			// Exports into the directory shown in pathBar and overwrites an earlier
			// BDbuzzDB.DBbdBuzz there; nothing happens if that directory or the database file is
			// missing.
			File saveFile = new File((String) pathBar.getText());
			File bdBuzzDatabaseFile = context.getDatabasePath("BDbuzzDB");
			if (saveFile.exists() && bdBuzzDatabaseFile.exists()) {
				File destinationSave = new File(saveFile, "BDbuzzDB" + ".DBbdBuzz");
				InputStream in = null;
				OutputStream out = null;
				try {
					in = new FileInputStream(bdBuzzDatabaseFile);
					out = new FileOutputStream(destinationSave);
					AppUtils.copyStream(in, out);
					in.close();
					out.close();
					Toast t = Toast.makeText(context, "Collection sauvegardée sous le nom "+destinationSave.getName(), Toast.LENGTH_LONG);
					t.show();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					ErrorDialog deleteConfirmDialog = new ErrorDialog(context,
							e.getMessage(), "", null, true);
					deleteConfirmDialog.setTitle("Erreur");
					deleteConfirmDialog.show();
				} catch (IOException e) {
					e.printStackTrace();
					// On a write error the partial copy is closed and deleted, and out is nulled
					// so the finally block does not close it a second time.
					AppUtils.closeQuietly(out);
					out = null;
					destinationSave.delete();
					ErrorDialog writeErrorDialog = new ErrorDialog(context,
							e.getMessage(), "", null, true);
					writeErrorDialog.setTitle("Erreur");
					writeErrorDialog.show();
				} finally {
					AppUtils.closeQuietly(in);
					AppUtils.closeQuietly(out);
				}

				// Refreshes the listing, after success or failure, so the directory contents shown
				// are current.
				showDirectory(saveFile);
			}

			break;
		case R.id.MettanFileBrowserCloseBut:
			dismiss();
			break;

		case R.id.MettanFileBrowserBrowseBar:
			// Tapping the path bar shows the full current path in a dialog.
			ErrorDialog deleteConfirmDialog = new ErrorDialog(context,
					(String) pathBar.getText());
			deleteConfirmDialog.show();
			break;
		case R.id.MettanFileBrowserHelpBut:
			// Asks for a folder name, passing this dialog as the InputCallback that receives it.
			InputDialog inputDialog = new InputDialog(context, this);
			inputDialog.setMessage("Entrez le nom du dossier à créer :");
			inputDialog.show();
			break;
		case R.id.MettanFileBrowserPrevBut:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Création de la boite de dialogue
	 * 
	 * @param savedInstanceState
	 *            les données précédentes
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mettan_file_browser);
		listView = (ListView) findViewById(R.id.MettanFileBrowserListView);
		pathBar = (TextView) findViewById(R.id.MettanFileBrowserBrowseBar);
		pathBar.setOnClickListener(this);
		prevButton = (Button) findViewById(R.id.MettanFileBrowserPrevBut);
		prevButton.setOnClickListener(this);
		storageButton = (Button) findViewById(R.id.MettanFileBrowserExternalStorage);
		// Mode 1 hides the export button and sets the import header; other modes wire the button
		// and set the export header.
		if (mode == 1) {
			storageButton.setVisibility(View.GONE);
			TextView viewById = (TextView)findViewById(R.id.MettanFileBrowserHeaderText);
			viewById.setText("Sélectionnez la sauvegarde de votre base de données bdBuzz");
		} else {
			storageButton.setOnClickListener(this);
			TextView viewById = (TextView)findViewById(R.id.MettanFileBrowserHeaderText);
			viewById.setText("Sélectionnez le dossier dans lequel vous souhaitez enregistrer votre base de données bdBuzz");
		}
		((Button) findViewById(R.id.MettanFileBrowserCloseBut))
				.setOnClickListener(this);

		((Button) findViewById(R.id.MettanFileBrowserExternalStorage))
				.setOnClickListener(this);

		((Button) findViewById(R.id.MettanFileBrowserHelpBut))
				.setOnClickListener(this);

		// Starts at currentPath, the rootPath given to the constructor, once all views are bound.
		showDirectory(new File(currentPath));
	}
}
