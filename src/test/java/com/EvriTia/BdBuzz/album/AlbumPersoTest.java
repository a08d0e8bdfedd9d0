/*
 * Robolectric test of an owned album's personal fields: two texts, a date from a picker, a check
 * box, and a photo taken with the camera and then replaced from the gallery. The test fills the
 * fields, closes the sheet, reads the perso1 to perso5 columns, then reopens the sheet to see them
 * shown again. The photo helper writes JPEGs of a chosen width, and savedPhotoWidth decodes the
 * stored perso5 blob. The widths 90 and 60 tell which picture was saved. deviceHasCameraAndGallery
 * prepares the shadow device before the sheet opens.
 */
package com.EvriTia.BdBuzz.album;

import static com.EvriTia.BdBuzz.album.Sheets.click;
import static com.EvriTia.BdBuzz.album.Sheets.menu;
import static com.EvriTia.BdBuzz.album.Sheets.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.BuzzDatabase;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.host.Host;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** The personal fields of an owned album, saved when the sheet closes and shown when it reopens. */
@RunWith(RobolectricTestRunner.class)
public class AlbumPersoTest {

	@After
	public void freshStart() throws Exception {
		FreshStart.reset();
	}

	@Test
	public void personalFieldsWithCameraAndGalleryPhotosAreSavedAndShownAgain() throws Exception {
		Main main = Host.launch();
		deviceHasCameraAndGallery(main);
		AppSettings.setLogin("lecteur");
		AppSettings.setPassword("bulles2026");
		AlbumSheet sheet = Sheets.openByLink(main, "1001");
		menu(sheet, "Ajouter à la collection");

		((EditText) sheet.findViewById(R.id.albumInfoPerso_1Text)).setText("Dédicace de l'auteur");
		((EditText) sheet.findViewById(R.id.albumInfoPerso_2Text)).setText("Étagère B");
		click(sheet.findViewById(R.id.albumInfoPerso_3Text));
		Dialog picker = ShadowDialog.getLatestDialog();
		((DatePicker) picker.findViewById(R.id.MTDatePicker_picker)).updateDate(2024, 2, 5);
		click(picker.findViewById(R.id.MTDatePicker_valider));
		assertEquals("5 Mars 2024", text(sheet.findViewById(R.id.albumSheet_scrollContent), R.id.albumInfoPerso_3Text));
		click(sheet.findViewById(R.id.albumInfoPerso4Check));

		// Photo from the camera: the camera app writes the file that the FileProvider address names.
		click(sheet.findViewById(R.id.albumInfoPerso_5Img));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialogPersofield5_take));
		ShadowActivity activity = Shadow.extract(main);
		ShadowActivity.PermissionsRequest request = activity.getLastRequestedPermission();
		activity.grantPermissions(request.requestedPermissions);
		// The camera permission is granted in the shadow and the result delivered by hand, since
		// Robolectric does not call back by itself.
		main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		ShadowActivity.IntentForResult capture = activity.getNextStartedActivityForResult();
		assertEquals(128, capture.requestCode);
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The capture request uses code 128. Its EXTRA_OUTPUT is a FileProvider content URI whose
		// first path segment is the bdbuzz_pictures root.
		assertEquals("com.EvriTia.BdBuzz.com.EvriTia.BdBuzz.provider/bdbuzz_pictures", output.getAuthority() + "/" + output.getPathSegments().get(0));
		// The test writes a 90-pixel-wide JPEG to the file that the URI names, under
		// Pictures/bdBuzz of the external storage.
		photo(new File(Environment.getExternalStorageDirectory(), "Pictures/bdBuzz/" + output.getLastPathSegment()), 90);
		// The result carries no data, because the picture is already in the output file.
		activity.receiveResult(capture.intent, Activity.RESULT_OK, null);
		Sheets.idle();
		click(sheet.findViewById(R.id.albumSheet_barBack));
		assertFalse(sheet.isShowing());
		assertEquals("Dédicace de l'auteur", AlbumMenuTest.column("1001", "perso1"));
		assertEquals("Étagère B", AlbumMenuTest.column("1001", "perso2"));
		assertEquals("5 Mars 2024", AlbumMenuTest.column("1001", "perso3"));
		assertEquals("1", AlbumMenuTest.column("1001", "perso4"));
		// A width of 90 shows that the camera picture is the one stored in perso5.
		assertEquals(90, savedPhotoWidth());

		// Reopened: the fields come back; a long press offers the gallery (request 129).
		sheet = Sheets.openByLink(main, "1001");
		assertEquals("Dédicace de l'auteur", text(sheet.findViewById(R.id.albumSheet_scrollContent), R.id.albumInfoPerso_1Text));
		assertEquals("5 Mars 2024", text(sheet.findViewById(R.id.albumSheet_scrollContent), R.id.albumInfoPerso_3Text));
		assertTrue(((CheckBox) sheet.findViewById(R.id.albumInfoPerso4Check)).isChecked());
		ImageView shown = sheet.findViewById(R.id.albumInfoPerso_5Img);
		// The reopened sheet decodes the stored blob, so the image view shows the 90-pixel
		// picture.
		assertEquals(90, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
		File picked = new File(main.getCacheDir(), "gallery.jpg");
		photo(picked, 60);
		DeviceProvider.gallery(picked.getAbsolutePath());
		shown.performLongClick();
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialogPersofield5_choise));
		ShadowActivity.IntentForResult pick = activity.getNextStartedActivityForResult();
		assertEquals(129, pick.requestCode);
		// The gallery result is an image URI of MediaStore's external content, passed as the
		// intent's data.
		activity.receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		Sheets.idle();
		sheet.onBackPressed();
		// Back also saves, and the width of 60 shows that the gallery picture replaced the camera
		// one.
		assertEquals(60, savedPhotoWidth());
	}

	static void photo(File file, int width) throws Exception {
		try (OutputStream out = new FileOutputStream(file)) {
			// The bitmap is width by 80 pixels and saved as JPEG at quality 90. JPEG keeps the
			// size, so the width checks hold.
			Bitmap.createBitmap(width, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	static int savedPhotoWidth() {
		try (Cursor c = BuzzDatabase.queryTableOrdered("Album", new String[][] {{"idAlbum", "1001"}}, null, new String[] {"perso5"})) {
			// moveToFirst is not checked. If album 1001 had no row, getBlob would throw instead of
			// returning a width.
			c.moveToFirst();
			return BitmapFactory.decodeByteArray(c.getBlob(0), 0, c.getBlob(0).length).getWidth();
		}
	}

	static void deviceHasCameraAndGallery(Main main) {
		// On a device the public Pictures folder lies in the external storage; Robolectric puts them apart.
		ShadowEnvironment.setExternalStorageDirectory(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
		ShadowPackageManager pm = Shadows.shadowOf(main.getPackageManager());
		pm.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		// Both the capture and the pick intents get a resolving activity, so the sheet finds a
		// handler for each.
		for (String action : new String[] {MediaStore.ACTION_IMAGE_CAPTURE, Intent.ACTION_PICK}) {
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = "device.photos";
			info.activityInfo.name = "device.photos.Main";
			pm.addResolveInfoForIntent(new Intent(action), info);
		}
	}
}
