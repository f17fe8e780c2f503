/*
 * Checks the start screen under Robolectric. The test renders the decor view into a PNG under
 * target, then clicks each of the four entries in turn and expects each click to start its own
 * screen.
 */
package com.fenletia.videomaker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	/** Starts the app, saves its screen as target/main-screen.png, and opens each entry. */
	@Test
	public void startsAndEachEntryOpensItsScreen() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View decor = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; the file path is relative to the
		// working directory.
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream(new File("target/main-screen.png"))) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		int[] entries = { R.id.btn_gallery, R.id.btn_facebook, R.id.btn_instagram, R.id.btn_recent };
		Class<?>[] screens = { GalleryImages.class, FacebookAlbums.class, UserPosts.class, RecentVideo.class };
		for (int i = 0; i < entries.length; i++) {
			main.findViewById(entries[i]).performClick();
			// getNextStartedActivity removes each started Intent from the queue, so each click is
			// checked only against the screen it started.
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
