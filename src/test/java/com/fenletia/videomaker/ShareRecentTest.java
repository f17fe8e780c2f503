/*
 * Tests the recent-videos list and the share screen under Robolectric. setUp clears and registers
 * the TestSupport media provider and creates the VidVee folder on external storage. The list test
 * writes real MP4s with ffmpeg, registers them in the "video" table, opens RecentVideo from
 * MainActivity and drives delete and rename through its dialogs. The share tests build Share with
 * and without a video_path extra and check the text shown, the intents started and whether the
 * screen finishes.
 */
package com.fenletia.videomaker;

import static com.fenletia.videomaker.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Video;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareRecentTest {

	private File folder;

	@Before
	public void setUp() {
		// ROWS is static, so clearing it keeps rows added by earlier tests out of these queries.
		registerMedia();
		folder = new File(Environment.getExternalStorageDirectory(), "VidVee");
		folder.mkdirs();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String size(File file) {
		// For example, 1572864 bytes / 1048576 gives "Size : 1.50 MB"; the format uses the default
		// locale, so the decimal separator can vary by locale.
		return String.format(Locale.getDefault(), "Size : %.2f MB", file.length() / 1048576f);
	}

	@Test
	public void recentVideosListDeleteAndRename() throws Exception {
		File[] videos = { new File(folder, "video1.mp4"), new File(folder, "video2.mp4") };
		for (int i = 0; i < videos.length; i++) {
			// ffmpeg must be on the PATH. Random noise at the highest quality compresses poorly,
			// and the second video is two seconds long, so it goes past 1 MiB, as asserted below.
			assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i",
					"nullsrc=s=640x480:d=" + (i + 1) + ",geq=random(1)*255:128:128", "-c:v", "mpeg4", "-q:v", "1", "-y",
					videos[i].getPath()).start().waitFor());
			// The provider answers a "COLUMN=?" selection by exact match, so a query by album
			// finds these rows.
			addRow("video", Video.Media._ID, (long) i + 1, Video.Media.DATA, videos[i].getPath(), Video.Media.ALBUM, "VidVee");
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_recent).performClick();
		RecentVideo recent = next(main, RecentVideo.class);
		ListView list = (ListView) recent.findViewById(R.id.lv_recent);
		idleUntil(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		// The provider ignores the sort argument and returns rows in the order they were added, so
		// row 1 is video2.mp4.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Name : video2.mp4", text(row, R.id.tv_recent_video_name));
		assertEquals(size(videos[1]), text(row, R.id.tv_recent_video_size));
		assertTrue(videos[1].length() > 1048576);

		list.performItemClick(null, 0, 0);
		// The provider's delete removes nothing from ROWS, so a count of 1 shows that the list
		// dropped the row itself.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // delete
		assertFalse(videos[0].exists());
		assertEquals(1, list.getAdapter().getCount());

		// After the delete, position 0 is video2.mp4.
		list.performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3); // rename
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(rename).getView()).setText("holiday.mp4");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		File renamed = new File(folder, "holiday.mp4");
		// The rename finishes asynchronously, so the test pumps the looper until the new file
		// exists.
		idleUntil(renamed::exists);
		assertFalse(videos[1].exists());
		// The test checks the row on screen rather than a freshly built view, so the list has to
		// redraw with the new path.
		idleUntil(() -> text(list.getChildAt(0), R.id.tv_recent_video_path).equals("Path : " + renamed.getPath()));
	}

	@Test
	public void shareShowsPlaysAndMakesAnother() throws Exception {
		File video = new File(folder, "made.mp4");
		try (RandomAccessFile file = new RandomAccessFile(video, "rw")) {
			// This creates a file of 1572864 bytes, exactly 1.5 MiB, so the screen should show
			// "1.50 MB"; its contents are never read.
			file.setLength(1572864);
		}
		Share share = Robolectric.buildActivity(Share.class, new Intent().putExtra("video_path", video.getPath())).setup().get();
		assertEquals("made.mp4", text(share.getWindow().getDecorView(), R.id.tv_video_name));
		assertEquals(String.format("%.2f MB", 1.5f), text(share.getWindow().getDecorView(), R.id.tv_video_size));

		share.findViewById(R.id.play_video).performClick();
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Play wraps a view intent in a chooser, and the inner intent carries the file's URI.
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(video), view.getData());

		share.findViewById(R.id.lv_remake).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
		assertTrue(share.isFinishing());
	}

	@Test
	public void shareWithoutAVideoPathStaysOpen() throws Exception {
		// With no video_path extra, play, share and the share menu item must start nothing and
		// leave the screen open.
		Share share = Robolectric.buildActivity(Share.class).setup().get();
		share.findViewById(R.id.play_video).performClick();
		share.findViewById(R.id.share_video).performClick();
		menu(share, R.id.share);
		assertNull(shadowOf(share).getNextStartedActivity());
		assertFalse(share.isFinishing());
	}
}
