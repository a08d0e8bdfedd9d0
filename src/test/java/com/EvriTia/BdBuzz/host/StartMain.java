/*
 * Checks the app's start by looking rather than by asserting. It launches the app through
 * Host.launch, prints every visible text of the main window and of each showing dialog, and
 * renders the window into a PNG under target.
 */
package com.EvriTia.BdBuzz.host;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.EvriTia.BdBuzz.Main;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the backend stand-in, launches the manifest's launcher activity (Main) under
 * Robolectric as the host, prints the texts on the screen and writes target/start.png.
 * Run it with: mvn -B -q test -Dtest=StartMain
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMain {

	@Test
	public void start() throws Exception {
		Main main = Host.launch();
		// For the same Application, Backend.start returns the running server's address, so no
		// second server is started here.
		System.out.println("backend stand-in at " + Backend.start());
		View screen = main.getWindow().getDecorView();
		System.out.println("== screen");
		printTexts(screen, "  ");
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				System.out.println("== dialog " + dialog.getClass().getSimpleName());
				printTexts(dialog.getWindow().getDecorView(), "  ");
			}
		}
		// The bitmap takes the decor view's laid-out size, and createBitmap throws if either side
		// is zero. The NATIVE graphics mode lets draw paint real pixels.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality of 100 is ignored.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: target/start.png");
	}

	static void printTexts(View view, String indent) {
		// An invisible or gone view is skipped together with its whole subtree; the indent is
		// passed down unchanged, so the output is flat.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
