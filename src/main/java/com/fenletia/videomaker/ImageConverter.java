/*
 * Turns the static MainActivity.viewList into a slideshow video. Before making it, the user may
 * open ReorderActivity, which rewrites the list's order. The user may also pick a song from the
 * media store and choose its start in Mp3_setting; only a RESULT_OK answer keeps the song and its
 * start. Make video runs MakeVideoTask, which letterboxes each photo on a background thread into a
 * 640x480 PNG named in001.png, in002.png and so on in the private imageDir folder. It then runs an
 * FfmpegJob built with or without the song, and a non-empty output file opens Share.
 */
package com.fenletia.videomaker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.fenletia.ffmpeg.FfmpegJob;
import com.fenletia.ffmpeg.ProcessRunnable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Makes the video from MainActivity.viewList: the photos can be reordered and a song and its
 * start picked first; then the photos become equal frames that ffmpeg joins into an mp4, which
 * Share opens.
 */
public class ImageConverter extends SherlockActivity implements View.OnClickListener {

	/** Seconds a slide shows, as in FfmpegJob's own example. */
	private static final float SLIDE_SECONDS = 3;
	/** Frames are one fixed size with even sides, as the video encoder needs. */
	private static final int FRAME_WIDTH = 640, FRAME_HEIGHT = 480;
	/**
	 * Request codes for the two screens opened for a result; only REQUEST_SONG's answer is acted
	 * on.
	 */
	private static final int REQUEST_REORDER = 1, REQUEST_SONG = 2;

	private ActionBar bar;
	private ProgressBar progressBar;
	private TextView tv_song;
	/** The song being set in Mp3_setting, kept only when that returns RESULT_OK. */
	private String picked_song;
	/**
	 * Null until a song is confirmed; while it is null, the video is made without sound.
	 */
	private String song_path;
	/**
	 * The song's start as Mp3_setting returns it in "start_time"; it is 0 if that extra is absent.
	 */
	private long start_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_converter);
		bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowTitleEnabled(true);
		bar.setIcon(android.R.color.transparent);
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ca203b")));
		bar.setTitle(Html.fromHtml("<font color='#ffffff'>Make video</font>"));
		bar.show();
		progressBar = (ProgressBar) findViewById(R.id.custom_progress);
		tv_song = (TextView) findViewById(R.id.tv_song);
		findViewById(R.id.btn_reorder).setOnClickListener(this);
		findViewById(R.id.btn_add_music).setOnClickListener(this);
		findViewById(R.id.btn_make_video).setOnClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reorder:
			// ReorderActivity rewrites viewList itself and answers 100.
			startActivityForResult(new Intent(this, ReorderActivity.class), REQUEST_REORDER);
			break;
		case R.id.btn_add_music:
			showSongs();
			break;
		case R.id.btn_make_video:
			new MakeVideoTask().execute();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled song screen leaves any earlier song in place, since picked_song is copied
		// into song_path only here.
		if (requestCode == REQUEST_SONG && resultCode == RESULT_OK) {
			song_path = picked_song;
			start_time = data.getLongExtra("start_time", 0);
			tv_song.setText(new File(song_path).getName());
		}
	}

	/** Lists the media store's songs; a pick opens Mp3_setting to choose its start. */
	private void showSongs() {
		final ArrayList<String> titles = new ArrayList<String>();
		final ArrayList<String> paths = new ArrayList<String>();
		final ArrayList<String> durations = new ArrayList<String>();
		// The three columns are read by index 0, 1 and 2, so their order here must match the
		// getString calls below.
		String[] projection = { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.DURATION };
		Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				projection, null, null, MediaStore.Audio.Media.TITLE);
		// A null cursor gives an empty song dialog rather than an error.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				titles.add(cursor.getString(0));
				paths.add(cursor.getString(1));
				durations.add(cursor.getString(2));
			}
			cursor.close();
		}
		new AlertDialog.Builder(this).setTitle(R.string.add_music)
				.setItems(titles.toArray(new String[0]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which indexes all three lists, which were filled row by row together and
						// so stay aligned.
						picked_song = paths.get(which);
						Intent intent = new Intent(ImageConverter.this, Mp3_setting.class);
						intent.putExtra("audio_path", picked_song);
						// Milliseconds as a String, as Mp3_setting parses it.
						intent.putExtra("duration", durations.get(which));
						// The expected video length in seconds, as a float: five photos give 5 * 3
						// = 15.
						intent.putExtra("video_duration", MainActivity.viewList.size() * SLIDE_SECONDS);
						startActivityForResult(intent, REQUEST_SONG);
					}
				}).show();
	}

	/** Fits the photo inside one frame, aspect kept, on black. */
	private static Bitmap frame(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only the size is read into outWidth and outHeight, and no
		// pixels are allocated.
		BitmapFactory.decodeFile(path, options);
		// Large photos are decoded subsampled, no smaller than the frame.
		options.inSampleSize = Math.max(1, Math.min(options.outWidth / FRAME_WIDTH, options.outHeight / FRAME_HEIGHT));
		options.inJustDecodeBounds = false;
		// A file that cannot be decoded gives null here and leaves a plain black frame.
		Bitmap photo = BitmapFactory.decodeFile(path, options);
		Bitmap frame = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(frame);
		canvas.drawColor(Color.BLACK);
		if (photo != null) {
			// The scale fits the tighter side, and small photos are scaled up. A 300x400 decode
			// gives min(2.133, 1.2) = 1.2, so it is drawn 360x480 at left 140, top 0.
			float scale = Math.min((float) FRAME_WIDTH / photo.getWidth(), (float) FRAME_HEIGHT / photo.getHeight());
			int width = Math.round(photo.getWidth() * scale), height = Math.round(photo.getHeight() * scale);
			int left = (FRAME_WIDTH - width) / 2, top = (FRAME_HEIGHT - height) / 2;
			// FILTER_BITMAP_FLAG smooths the scaling, and a null source rect draws the whole photo
			// into the target rect.
			canvas.drawBitmap(photo, null, new Rect(left, top, left + width, top + height), new Paint(Paint.FILTER_BITMAP_FLAG));
			// The decoded photo is freed at once, so each slide holds at most one photo and one
			// frame in memory.
			photo.recycle();
		}
		return frame;
	}

	class MakeVideoTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The folder that FfmpegJob reads the slides from, emptied of an earlier video's.
			File dir = getDir("imageDir", MODE_PRIVATE);
			for (File old : dir.listFiles()) {
				old.delete();
			}
			try {
				// The list is read by index in its current order, which becomes the video's slide
				// order.
				for (int i = 0; i < MainActivity.viewList.size(); i++) {
					Bitmap frame = frame(MainActivity.viewList.get(i));
					// Names are numbered from 1 with three digits, e.g. index 0 gives in001.png
					// and index 11 gives in012.png; Locale.US keeps the digits ASCII whatever the
					// device locale is.
					FileOutputStream out = new FileOutputStream(new File(dir, String.format(Locale.US, "in%03d.png", i + 1)));
					frame.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
					frame.recycle();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A write failure ends the task with false, which shows the video_failed toast;
				// ffmpeg is not run.
				return false;
			}
			// The ffmpeg command comes from the "ffmpeg" key of the "pref" store, falling back to
			// the bare name "ffmpeg".
			String ffmpeg = getSharedPreferences("pref", MODE_PRIVATE).getString("ffmpeg", "ffmpeg");
			FfmpegJob job = new FfmpegJob(ffmpeg, ImageConverter.this);
			ProcessRunnable runnable = song_path == null ? job.createFinalVideo(dir, SLIDE_SECONDS)
					: job.createVideoWithSong(start_time, dir, SLIDE_SECONDS, song_path);
			// run is called directly, so ffmpeg runs and is waited for on this background thread
			// before the output is checked.
			runnable.run();
			// Success is judged by the output file having content, not by ffmpeg's exit code; a
			// missing file has length 0.
			return new File(FfmpegJob.mVideoPath).length() > 0;
		}

		@Override
		protected void onPostExecute(Boolean made) {
			progressBar.setVisibility(View.INVISIBLE);
			if (made) {
				Intent intent = new Intent(ImageConverter.this, Share.class);
				intent.putExtra("video_path", FfmpegJob.mVideoPath);
				startActivity(intent);
			} else {
				Toast.makeText(ImageConverter.this, R.string.video_failed, Toast.LENGTH_LONG).show();
			}
		}
	}
}
