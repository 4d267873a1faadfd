/*
 * Starts MainActivity under Robolectric with native graphics, so drawing yields real pixels, then
 * renders the window's decor view into a bitmap and saves it as a PNG under target so the screen
 * can be looked at.
 */
package se.tellatix.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way a phone's launcher does, with Robolectric as the Android host, and writes
 * its window to target/screen.png. Run it with: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	@Test
	public void start() throws Exception {
		// setupActivity takes the activity through create, start, resume and visible, so the decor
		// view has been laid out and has a size before it is measured below.
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		View window = activity.getWindow().getDecorView();
		// A zero width or height here would make createBitmap throw, which is what happens if the
		// window was never laid out.
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		File file = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("The app's window is drawn to " + file.getAbsolutePath());
	}
}
