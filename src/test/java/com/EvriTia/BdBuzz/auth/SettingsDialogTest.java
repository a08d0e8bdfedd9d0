/*
 * Walks each page of the settings dialog while logged in, then starts a second Main with the
 * in-memory settings overwritten, so the choices can only come back from the saved settings file.
 * Taps go through the SettingsSteps helpers. The text export is answered by a registered document
 * activity. On the storage page, cleaning the cache and switching to the SD card each end in a
 * confirm prompt; the switch also ends in the app's exit. The after-hook in SettingsSteps puts
 * AppSettings' static fields back.
 */
package com.EvriTia.BdBuzz.auth;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.CacheSettingsDialog;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.host.Host;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

/** The pages of the settings dialog, saved and read back at the next start. */
public class SettingsDialogTest extends SettingsSteps {

	@Test
	public void eachPageWorksAndTheChoicesAreReadBackAtTheNextStart() throws Exception {
		Main main = Host.launch();
		LoginActivity dialog = openSettings(main);
		ViewFlipper pages = (ViewFlipper) dialog.findViewById(R.id.options_flipper);
		logIn(dialog, "lecteur", "bulles2026");
		// Waiting also for flipper page 0, the base page, makes sure its buttons are shown before
		// the next taps.
		waitFor(() -> AppSettings.hasCredentials() && pages.getDisplayedChild() == 0);
		assertEquals("Lecteur Test", text(dialog, R.id.option_base_compte));

		click(dialog, R.id.option_base_startingTabBut);
		click(dialog, R.id.option_starting_tab_collection);
		assertEquals("Collection", text(dialog, R.id.option_base_startingTab));
		click(dialog, R.id.option_starting_tab_backBut);

		click(dialog, R.id.option_base_persoField);
		type(dialog, R.id.option_perso_txt1, "Dédicace");
		click(dialog, R.id.option_perso_save);
		click(dialog, R.id.option_perso_backBut);

		click(dialog, R.id.option_base_importNum);
		click(dialog, R.id.option_base_startingPub);
		click(dialog, R.id.option_base_wishListPublic);
		// The wishlist setting changes only after an asynchronous step, hence the wait.
		waitFor(AppSettings::isWishlistPublic);

		// Export as text: the document app answers request 130 with the file it created.
		Intent create = new Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("text/plain");
		// Registering an activity for ACTION_CREATE_DOCUMENT with text/plain lets the app's intent
		// resolve; the package and class names are arbitrary.
		ResolveInfo documents = new ResolveInfo();
		documents.activityInfo = new ActivityInfo();
		documents.activityInfo.packageName = "documents";
		documents.activityInfo.name = "documents.Pick";
		Shadows.shadowOf(main.getPackageManager()).addResolveInfoForIntent(create, documents);
		click(dialog, R.id.option_base_saveCollecAsTXT);
		ShadowActivity shadowMain = Shadow.extract(main);
		ShadowActivity.IntentForResult asked = shadowMain.getNextStartedActivityForResult();
		// 130 is the request code the app starts the export with; the result must come back under
		// it.
		assertEquals(130, asked.requestCode);
		File export = new File(main.getCacheDir(), "bdBuzz_maCollection.txt");
		// The answer names a file in the cache directory as the created document, which the app
		// then writes the collection into.
		shadowMain.receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(export)));
		idle();
		String exported = new String(Files.readAllBytes(export.toPath()), "UTF-8");
		// The export is tab-separated with a header row; the tome 1 row shows the collection data
		// made it in.
		assertTrue(exported, exported.startsWith("Serie\tTitre\tTome\tISBN\tEditeur\t") && exported.contains("\tLa Carte perdue\t1\t"));
		// After writing, the app offers the file through a chooser intent.
		assertEquals(Intent.ACTION_CHOOSER, shadowMain.getNextStartedActivity().getAction());
		// Paper collection management off: the paper tab and the collection rows go.
		click(dialog, R.id.option_base_gestionCollection);
		// Tab 1 is the paper tab, hidden once paper management is off.
		assertEquals(View.GONE, tabs(main).getTabWidget().getChildTabViewAt(1).getVisibility());

		// Storage: clean the image cache, then switch to the SD card, which restarts the app.
		ImageLoader images = ImageLoader.getInstance();
		// One bitmap goes into both the memory and disk caches so the clean step has something to
		// remove from each.
		Bitmap cover = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		images.getMemoryCache().put("cover", cover);
		images.getDiskCache().save("http://covers/1.jpg", cover);
		assertTrue(images.getDiskCache().get("http://covers/1.jpg").exists());
		click(dialog, R.id.option_base_gereStock);
		CacheSettingsDialog storage = shown(CacheSettingsDialog.class);
		click(storage, R.id.gereStockCleanImageCache);
		confirm("Etes-vous sûr de vouloir supprimer le cache image");
		assertTrue(images.getMemoryCache().keys().isEmpty());
		assertFalse(images.getDiskCache().get("http://covers/1.jpg").exists());
		click(storage, R.id.gereStockSDCheck);
		click(storage, R.id.gereStockButConfirm);
		// The switch restarts the app; confirm reports 0 as the exit status.
		assertEquals(Integer.valueOf(0), confirm("Le changement de mode de stockage"));

		// The next start reads the settings file again.
		AppSettings.openingTab = 2;
		AppSettings.paperOrNumeric = false;
		AppSettings.sdStock = false;
		AppSettings.enablePaperGestion = true;
		AppSettings.setShowStartingPub(true);
		AppSettings.setWishlistPublic(false);
		AppSettings.setLogin("");
		Main next = Robolectric.buildActivity(Main.class).setup().get();
		idle();
		// The Collection tab is index 0.
		assertEquals(0, tabs(next).getCurrentTab());
		assertEquals(View.GONE, tabs(next).getTabWidget().getChildTabViewAt(1).getVisibility());
		assertTrue(AppSettings.sdStock);
		assertEquals("Lecteur Test", AppSettings.getDisplayName());
		LoginActivity again = openSettings(next);
		// The starting-pub box reads unchecked after the one tap above, and the other three read
		// checked.
		assertTrue(checked(again, R.id.option_base_importNum) && !checked(again, R.id.option_base_startingPub)
				&& checked(again, R.id.option_base_wishListPublic) && checked(again, R.id.option_base_gestionCollection));
		// The perso text saved on its page is read back into the new dialog.
		assertEquals("Dédicace", text(again, R.id.option_perso_txt1));
	}

	private static TabHost tabs(Main main) {
		return (TabHost) main.findViewById(android.R.id.tabhost);
	}

	private static boolean checked(LoginActivity dialog, int id) {
		return ((CheckBox) dialog.findViewById(id)).isChecked();
	}

	private static String text(LoginActivity dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
