/*
 * Drives the device-gallery path end to end under Robolectric. Four media store rows point at
 * files in two cache folders, and the test walks the folder grid, the photo grid, the strip's
 * remove button, delete-all and the five-photo gate on Next. MainActivity.viewList is cleared
 * first because it is static and would keep paths from earlier tests.
 */
package com.fenletia.videomaker;

import static com.fenletia.videomaker.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.provider.MediaStore.Images.Media;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

	private File a1, a2, b1;

	@Before
	public void setUp() throws Exception {
		MainActivity.viewList.clear();
		registerMedia();
		File root = RuntimeEnvironment.getApplication().getCacheDir();
		a1 = png(new File(root, "Camera"), "a1.png", 40, 30, 0xffff0000);
		b1 = png(new File(root, "Trips"), "b1.png", 30, 40, 0xff00ff00);
		a2 = png(new File(root, "Camera"), "a2.png", 40, 30, 0xff0000ff);
		// This zero-byte file still gets a media store row, so Camera counts three files: a1, a2
		// and this one.
		File empty = new File(root, "Camera/empty.png");
		empty.createNewFile();
		// the two folders' rows come mixed, as a media store sorted by file name gives them
		for (File f : Arrays.asList(a1, b1, a2, empty)) {
			// All rows share _ID and BUCKET_ID, so only their paths and folder names differ.
			addRow("images", Media._ID, 1, Media.DATA, f.getPath(),
					Media.BUCKET_DISPLAY_NAME, f.getParentFile().getName(), Media.BUCKET_ID, 7);
		}
	}

	@Test
	public void foldersThenPhotosThenNext() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_gallery).performClick();
		GalleryImages gallery = next(main, GalleryImages.class);
		// Waits until the gallery has set the folder grid's adapter, which happens after loading.
		idleUntil(() -> gallery.gridView.getAdapter() != null);
		ListAdapter folders = gallery.gridView.getAdapter();
		// Camera comes first with its three rows, and Trips has one.
		assertEquals(2, folders.getCount());
		ViewGroup camera = (ViewGroup) folders.getView(0, null, gallery.gridView);
		assertEquals("Camera", ((TextView) camera.findViewById(R.id.tv_bucket_name)).getText().toString());
		assertEquals("(3)", ((TextView) camera.findViewById(R.id.tv_bucket_size)).getText().toString());
		TextView trips = (TextView) folders.getView(1, null, gallery.gridView).findViewById(R.id.tv_bucket_size);
		assertEquals("(1)", trips.getText().toString());

		gallery.gridView.performItemClick(null, 0, 0);
		ImageChooser chooser = next(gallery, ImageChooser.class);
		GridView photos = (GridView) chooser.findViewById(R.id.gv_image_chooser);
		TextView label = (TextView) chooser.findViewById(R.id.tv_no_photos);
		// Positions 0, 1 and 2 are a1, a2 and the empty file, so clicking 1 then 0 gives [a2, a1]:
		// the list follows click order, not grid order.
		photos.performItemClick(null, 1, 1);
		photos.performItemClick(null, 0, 0);
		photos.performItemClick(null, 2, 2); // the empty file is skipped
		assertEquals(Arrays.asList(a2.getPath(), a1.getPath()), MainActivity.viewList);
		assertEquals("2 Photos Selected", label.getText().toString());

		ViewGroup strip = (ViewGroup) ((ViewGroup) chooser.findViewById(R.id.hListView)).getChildAt(0);
		assertEquals(2, strip.getChildCount());
		// Removing the strip's first item drops a2 and leaves a1.
		strip.getChildAt(0).findViewById(R.id.iv_remove).performClick();
		assertEquals(Arrays.asList(a1.getPath()), MainActivity.viewList);
		assertEquals(1, strip.getChildCount());

		chooser.findViewById(R.id.tv_delete_all).performClick();
		assertEquals(0, MainActivity.viewList.size());
		assertEquals("0 Photos Selected", label.getText().toString());

		// Four clicks alternate positions 0 and 1, adding a1, a2, a1, a2; the same photo may be
		// chosen more than once.
		for (int i = 0; i < 4; i++) {
			photos.performItemClick(null, i % 2, 0);
		}
		// With four photos, Next only shows a toast and starts nothing.
		menu(chooser, R.id.next);
		assertEquals("Please select atleast five images", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(chooser).getNextStartedActivity());
		// A fifth click reaches the minimum, so Next now opens ImageConverter.
		photos.performItemClick(null, 0, 0);
		menu(chooser, R.id.next);
		next(chooser, ImageConverter.class);
	}
}
