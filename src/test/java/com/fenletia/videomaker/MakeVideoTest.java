/*
 * Tests the video path with real ffmpeg and ffprobe binaries, run as host processes beside
 * Robolectric. Five photos of different sizes and colours go through ImageChooser into
 * ImageConverter, and the resulting mp4 is probed for its duration, its audio stream and the
 * colour of chosen frames. One test also reorders by dragging and adds a generated song. Others
 * check that leaving Mp3_setting releases its player and thread, that FfmpegJob's lower-level jobs
 * produce their files, and that ProcessRunnable reports a failing command. The static
 * GalleryImages.bucket_image_list and MainActivity.viewList are reset before each test.
 */
package com.fenletia.videomaker;

import static com.fenletia.videomaker.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Environment;
import android.provider.MediaStore.Audio;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;

import com.fenletia.ffmpeg.FfmpegJob;
import com.fenletia.ffmpeg.ProcessRunnable;
import com.fenletia.utility.Bean;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeVideoTest {

	/**
	 * One colour per photo, so a sampled frame shows which slide is on screen.
	 */
	private static final int[] COLORS = { 0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffff00, 0xffff00ff };
	private File root;
	private List<String> photos = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		MainActivity.viewList.clear();
		registerMedia();
		root = RuntimeEnvironment.getApplication().getCacheDir();
		GalleryImages.bucket_image_list = new ArrayList<>();
		for (int i = 0; i < COLORS.length; i++) {
			// Sizes vary with i, from 100x300 to 340x140, so both portrait and landscape photos
			// get letterboxed.
			File photo = png(new File(root, "Camera"), "p" + i + ".png", 100 + 60 * i, 300 - 40 * i, COLORS[i]);
			photos.add(photo.getPath());
			// Fills the static list the gallery screens share, so ImageChooser can be opened
			// without going through GalleryImages.
			GalleryImages.bucket_image_list.add(new Bean("Camera", photo.getPath(), i + 1));
		}
	}

	/** Chooses the five photos in ImageChooser and presses Next, as the app does. */
	private ImageConverter converter() {
		ImageChooser chooser = Robolectric.buildActivity(ImageChooser.class).setup().get();
		GridView grid = (GridView) chooser.findViewById(R.id.gv_image_chooser);
		for (int i = 0; i < COLORS.length; i++) {
			grid.performItemClick(null, i, i);
		}
		menu(chooser, R.id.next);
		return next(chooser, ImageConverter.class);
	}

	private static String probe(String path, String... what) throws Exception {
		// -v error hides ffprobe's banner and logs, and with -of csv=p=0 only the values are
		// printed, e.g. a single number for a duration.
		List<String> cmd = new ArrayList<>(Arrays.asList("ffprobe", "-v", "error"));
		cmd.addAll(Arrays.asList(what));
		cmd.addAll(Arrays.asList("-of", "csv=p=0", path));
		// The \\A delimiter reads all output as one token; no output gives an empty string, which
		// is how a missing audio stream shows up.
		try (Scanner out = new Scanner(new ProcessBuilder(cmd).start().getInputStream()).useDelimiter("\\A")) {
			return out.hasNext() ? out.next().trim() : "";
		}
	}

	/** The video's middle pixel at that second is near the colour. */
	private void assertColor(int color, String video, double second) throws Exception {
		File frame = new File(root, "frame.png");
		// -ss before -i seeks the input, and each call writes one frame over frame.png.
		new ProcessBuilder("ffmpeg", "-v", "error", "-ss", "" + second, "-i", video, "-frames:v", "1", "-y",
				frame.getPath()).start().waitFor();
		// 320, 240 is the centre of a 640x480 frame, so this relies on the video keeping
		// ImageConverter's frame size.
		int pixel = BitmapFactory.decodeFile(frame.getPath()).getPixel(320, 240);
		// Shifts 0, 8 and 16 check the blue, green and red bytes, each within 40 of the expected
		// value; alpha is not compared.
		for (int shift = 0; shift < 24; shift += 8) {
			assertEquals((color >> shift) & 0xff, (pixel >> shift) & 0xff, 40);
		}
	}

	private static String makeVideo(ImageConverter converter) throws Exception {
		converter.findViewById(R.id.btn_make_video).performClick();
		// The video is made in the background, so the test waits until Share has been started.
		idleUntil(() -> shadowOf(converter).peekNextStartedActivity() != null);
		Share share = next(converter, Share.class);
		String path = share.getIntent().getStringExtra("video_path");
		// Share is handed FfmpegJob.mVideoPath itself.
		assertEquals(FfmpegJob.mVideoPath, path);
		assertTrue(new File(path).length() > 0);
		return path;
	}

	@Test
	public void fivePhotosMakeAFifteenSecondVideo() throws Exception {
		String video = makeVideo(converter());
		// Five slides of 3 seconds each give 15 seconds, within 0.2.
		assertEquals(15.0, Double.parseDouble(probe(video, "-show_entries", "format=duration")), 0.2);
		// With no song picked, ffprobe finds no audio stream and prints nothing.
		assertEquals("", probe(video, "-select_streams", "a", "-show_entries", "stream=codec_type"));
	}

	@Test
	public void reorderAndSongShapeTheVideo() throws Exception {
		ImageConverter converter = converter();

		converter.findViewById(R.id.btn_reorder).performClick();
		ReorderActivity reorder = next(converter, ReorderActivity.class);
		GridView grid = (GridView) reorder.findViewById(R.id.dynamic_grid);
		// A long click on the first cell starts the drag; moving over the fourth cell and
		// releasing drops it there, giving the order 1, 2, 3, 0, 4.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		View target = grid.getChildAt(3);
		float x = target.getLeft() + target.getWidth() / 2f, y = target.getTop() + target.getHeight() / 2f;
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		menu(reorder, R.id.done);
		// 100 is ReorderActivity's answer; ImageConverter ignores it and uses the rewritten
		// viewList.
		assertEquals(100, shadowOf(reorder).getResultCode());
		List<String> order = Arrays.asList(photos.get(1), photos.get(2), photos.get(3), photos.get(0), photos.get(4));
		assertEquals(order, MainActivity.viewList);

		File song = new File(root, "song.wav");
		// ffmpeg's lavfi sine source writes a 20 second tone, and an exit code of 0 is required.
		assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=duration=20", "-y",
				song.getPath()).start().waitFor());
		// This audio row is the song dialog's only entry, so clicking item 0 picks it.
		addRow("audio", Audio.Media.TITLE, "Tune", Audio.Media.DATA, song.getPath(), Audio.Media.DURATION, "20000");
		// The shadow player needs media info for this path, 20000 ms long, before Mp3_setting can
		// prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(20000, 0));
		converter.findViewById(R.id.btn_add_music).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// peek leaves the request queued so next can still open Mp3_setting; its Intent is kept to
		// send the result back later.
		Intent songIntent = shadowOf(converter).peekNextStartedActivityForResult().intent;
		Mp3_setting mp3 = next(converter, Mp3_setting.class);
		// Five slides at 3 seconds each give 15.
		assertEquals(15f, mp3.getIntent().getFloatExtra("video_duration", 0), 0);
		SeekBar seek = (SeekBar) mp3.findViewById(R.id.seekBar_mp3);
		// Moving the bar to its end asks for the latest start, and only a positive start is
		// checked.
		seek.setProgress(seek.getMax());
		menu(mp3, R.id.edit_done);
		long start = shadowOf(mp3).getResultIntent().getLongExtra("start_time", -1);
		assertTrue(start > 0);
		// Hands Mp3_setting's result to ImageConverter as RESULT_OK, which stores the song path
		// and its start.
		shadowOf(converter).receiveResult(songIntent, Activity.RESULT_OK, shadowOf(mp3).getResultIntent());

		String video = makeVideo(converter);
		assertEquals("audio", probe(video, "-select_streams", "a", "-show_entries", "stream=codec_type"));
		// the slides follow the new order: the second photo first, the first one fourth
		assertColor(COLORS[1], video, 1.5);
		// 10.5 seconds falls inside the fourth 3-second slide, which runs from 9 to 12.
		assertColor(COLORS[0], video, 10.5);
	}

	@Test
	public void leavingThePausedSongByUpStopsPlayerAndThread() throws Exception {
		String song = new File(root, "tune.wav").getPath();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(20000, 0));
		ActivityController<Mp3_setting> controller = Robolectric.buildActivity(Mp3_setting.class, new Intent()
				.putExtra("audio_path", song).putExtra("video_duration", 15f).putExtra("duration", "20000")).setup();
		Mp3_setting mp3 = controller.get();
		// The private fields are read by reflection so they can be checked after the screen is
		// left.
		MediaPlayer player = ReflectionHelpers.getField(mp3, "media_player");
		Thread progress = ReflectionHelpers.getField(mp3, "progressThread");
		// Pausing first covers leaving while the song is not playing.
		mp3.findViewById(R.id.iv_play_pause).performClick(); // pause
		mp3.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		// The END state means the player has been released.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		controller.pause().stop().destroy();
		// Waits up to 5 seconds for the progress thread to end after the activity is destroyed.
		progress.join(5000);
		assertFalse(progress.isAlive());
	}

	@Test
	public void jobsCopyFadeAndJoinSlides() throws Exception {
		FfmpegJob job = new FfmpegJob("ffmpeg", RuntimeEnvironment.getApplication());
		// copyImage's output is read from VidVee under external storage, while copyImage1's output
		// is read from the private imageDir.
		File out = new File(Environment.getExternalStorageDirectory(), "VidVee");
		out.mkdirs();
		job.copyImage(photos.get(0)).run();
		// A corner pixel in the photo's own colour shows the copy was not letterboxed on black.
		assertEquals(COLORS[0], BitmapFactory.decodeFile(new File(out, "in001.png").getPath()).getPixel(0, 0));
		job.copyImage1(photos.get(1)).run();
		File frames = RuntimeEnvironment.getApplication().getDir("imageDir", Context.MODE_PRIVATE);
		assertEquals(COLORS[1], BitmapFactory.decodeFile(new File(frames, "in002.png").getPath()).getPixel(0, 0));

		// One 64x48 PNG named img0001.png makes a folder holding one slide.
		File slides = png(new File(root, "slides"), "img0001.png", 64, 48, COLORS[2]).getParentFile();
		job.createVideo(slides.getPath(), 1).run();
		job.fadeinVideo(1).run();
		File joined = new File(out, "joined.mp4");
		// The joined file is built from the slide1.mp4 and slide_fade_in1.mp4 that the two jobs
		// above left in VidVee.
		job.concatenate(new File(out, "slide1.mp4").getPath(), new File(out, "slide_fade_in1.mp4").getPath(),
				joined.getPath()).run();
		double slide = Double.parseDouble(probe(new File(out, "slide1.mp4").getPath(), "-show_entries", "format=duration"));
		// The join must last twice one slide, within 0.2 seconds, which relies on the fade-in clip
		// being as long as the slide.
		assertEquals(2 * slide, Double.parseDouble(probe(joined.getPath(), "-show_entries", "format=duration")), 0.2);
	}

	@Test
	public void processRunnableReportsAFailedCommand() throws Exception {
		// An array and a StringBuilder let the anonymous listener record results; run is
		// synchronous, so both are filled when it returns.
		int[] exit = { 0 };
		StringBuilder err = new StringBuilder();
		new ProcessRunnable(new ProcessBuilder("ffmpeg", "-i", new File(root, "missing.png").getPath()),
				new ProcessRunnable.ProcessListener() {
					public void stdOut(InputStream is) {
					}

					public void stdErr(InputStream is) {
						// Reads all of stderr at once, and ProcessRunnable then drains whatever is
						// left.
						err.append(new Scanner(is).useDelimiter("\\A").next());
					}

					public void onExit(int exitCode) {
						exit[0] = exitCode;
					}
				}).run();
		// ffmpeg fails on a missing input, so its exit code is non-zero and its error output names
		// the file.
		assertTrue(exit[0] != 0);
		assertTrue(err.toString().contains("missing.png"));
	}
}
