/*
 * Lets the user pick where in a song a clip as long as the video should start, playing the song
 * while a scrollable strip, a seek bar and time labels show the chosen window. initialize sizes
 * the strip so that the visible width stands for the video's duration, then prepares and starts
 * the player and a background thread, run, that moves the seek bar as playback advances. The seek
 * bar callbacks and the gesture detector fed by the scroll view's touch listener turn a horizontal
 * scroll offset into start_time through time_ratio, refresh the labels and, except while the bar
 * is merely changing, seek the player. Choosing done returns start_time in seconds as the
 * "start_time" extra.
 */
package com.fenletia.videomaker;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;

public class Mp3_setting extends SherlockActivity implements Runnable,
		View.OnClickListener {

	private MediaPlayer media_player;
	/**
	 * start_time holds whole seconds; display_width is the screen width minus 64 pixels, the pixel
	 * span that stands for one video length.
	 */
	private long start_time, display_width;
	private String audio_path;
	/**
	 * Volatile because run() reads these on its own thread while the click, completion and destroy
	 * callbacks write them.
	 */
	private volatile boolean paused = false, isfinish = false;
	/**
	 * time_ratio is seconds per pixel, so a scroll offset times time_ratio gives a start time in
	 * seconds.
	 */
	private float video_duration = 0, time_ratio;
	private HorizontalScrollView scrollView;
	private TextView tv_start_time, total_time, end_time;
	private ImageView iv, play_pause, next, back, next_media, back_media;
	private SeekBar mSeekbar;
	private ActionBar bar;
	private Thread progressThread;
	/**
	 * iv_length is the strip width in pixels; songs_duration is the song length in milliseconds
	 * from the "duration" extra.
	 */
	private long iv_length, songs_duration;
	private AudioManager mAudioManager;

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mp3_setting);
		bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowTitleEnabled(true);
		bar.setIcon(android.R.color.transparent);
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ca203b")));
		bar.setTitle(Html.fromHtml("<font color='#ffffff'>Select start point"
				+ "</font>"));
		bar.show();
		initialize();

		mSeekbar.setOnSeekBarChangeListener(seekListener);

		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent ev) {

				// The cast binds to start_time before the multiply, so the seek uses whole seconds
				// times 1000 as an int millisecond offset.
				media_player.seekTo((int) start_time * 1000);
				gd.onTouchEvent(ev);
				mSeekbar.setProgress(scrollView.getScrollX());
				// Returning false leaves the event to the scroll view, so it still scrolls the
				// strip itself.
				return false;
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.edit_duration, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			if (media_player != null)
				media_player.release();
			finish();
			break;
		case R.id.edit_done:
			Intent in = new Intent();
			if (media_player != null)
				media_player.release();
			in.putExtra("start_time", start_time);

			setResult(RESULT_OK, in);
			finish();
			break;

		default:
			break;
		}
		return true;
	}

	private void initialize() {
		mAudioManager=(AudioManager)getSystemService(AUDIO_SERVICE);
		audio_path = getIntent().getStringExtra("audio_path");
		video_duration = getIntent().getFloatExtra("video_duration", 0);
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		total_time = (TextView) findViewById(R.id.tv_total_time);
		end_time = (TextView) findViewById(R.id.tv_end_time);
		// The "duration" extra arrives as text in milliseconds; Integer.parseInt throws
		// NumberFormatException when it is missing or not numeric.
		songs_duration = Integer.parseInt(getIntent()
				.getStringExtra("duration"));
		mSeekbar = (SeekBar) findViewById(R.id.seekBar_mp3);
		scrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		display_width = displaymetrics.widthPixels - 64;

		iv = (ImageView) findViewById(R.id.iv_hlist);
		play_pause = (ImageView) findViewById(R.id.iv_play_pause);
		next = (ImageView) findViewById(R.id.iv_next);
		next_media = (ImageView) findViewById(R.id.iv_right);
		back = (ImageView) findViewById(R.id.iv_back);
		back_media = (ImageView) findViewById(R.id.iv_left);

		next.setOnClickListener(this);
		next_media.setOnClickListener(this);
		back.setOnClickListener(this);
		back_media.setOnClickListener(this);

		// The visible width covers one video length; the strip is scaled to the whole song
		iv_length = (long) (display_width / video_duration * (songs_duration / 1000));
		time_ratio = video_duration / display_width;
		// Example: with display_width 1000, video_duration 10 and a 60000 ms song, integer
		// division gives 60 seconds, iv_length is 1000 / 10 * 60 = 6000 pixels and time_ratio is
		// 0.01 seconds per pixel.
		iv.setLayoutParams(new LinearLayout.LayoutParams((int) iv_length, 200));

		// The bar's range is the scrollable distance; in the example above the maximum is 5000
		// pixels, which maps to a 50 s start, so the window then ends at the song's 60 s end.
		mSeekbar.setMax((int) (iv_length - display_width));

		// video_duration is cast to long before the multiply, so fractional seconds are dropped
		// from the labels.
		total_time.setText(convert((long) video_duration * 1000));
		end_time.setText(convert((long) video_duration * 1000));
		media_player = new MediaPlayer();
		
		
		
		media_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				isfinish = true;
			}
		});

		play_pause.setOnClickListener(this);
		try {
			media_player.setDataSource(audio_path);
			// prepare() runs synchronously; if it or setDataSource throws IOException, the player
			// is never started and the progress thread never runs.
			media_player.prepare();
			media_player.start();
			progressThread = new Thread(this);
			progressThread.start();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Formats as minutes:seconds:milliseconds; for 75500 ms, s = 15, m = 1 and msec = 500, giving
	 * "01:15:500", so the last field can have three digits.
	 */
	public String convert(long milliseconds) {
		int s = (int) (milliseconds / 1000 % 60);
		int m = (int) (milliseconds / (1000 * 60));
		int msec = (int) (milliseconds % 1000);
		return String.format("%02d:%02d:%02d", m, s, msec);
	}

	/**
	 * Each callback scrolls the strip to the bar's progress and derives start_time from the
	 * resulting scroll offset. Only onProgressChanged skips the seek, so progress set by run()
	 * during playback moves the strip and start_time without restarting the song.
	 */
	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			scrollView.scrollTo(seekBar.getProgress(), 0);

			int total_scroll = scrollView.getScrollX();
			long sec = (long) (time_ratio * scrollView.getScrollX());

			// Writing back the actual scroll offset keeps the bar in step when
			// HorizontalScrollView clamps scrollTo to its content range.
			mSeekbar.setProgress(total_scroll);
			start_time = sec;
			tv_start_time.setText(convert(start_time * 1000));
			// The end label is the start plus one video length, e.g. a 12 s start with a 10 s
			// video shows 00:22:00.
			end_time.setText(convert(((long) video_duration + start_time) * 1000));
			media_player.seekTo((int) start_time * 1000);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			scrollView.scrollTo(seekBar.getProgress(), 0);
			int total_scroll = scrollView.getScrollX();
			long sec = (long) (time_ratio * scrollView.getScrollX());
			mSeekbar.setProgress(total_scroll);
			start_time = sec;
			tv_start_time.setText(convert(start_time * 1000));
			end_time.setText(convert(((long) video_duration + start_time) * 1000));
			media_player.seekTo((int) start_time * 1000);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromTouch) {
			scrollView.scrollTo(progress, 0);
			int total_scroll = scrollView.getScrollX();
			long sec = (long) (time_ratio * scrollView.getScrollX());
			mSeekbar.setProgress(total_scroll);
			start_time = sec;
			tv_start_time.setText(convert(start_time * 1000));
			end_time.setText(convert(((long) video_duration + start_time) * 1000));
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the polling loop in run(), which a paused player never completes.
		isfinish = true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (media_player != null)
			media_player.release();
		finish();
	}

	/**
	 * Tap and scroll gestures read getScrollX, which still holds the position from before this
	 * event because the touch listener feeds the detector before the scroll view handles it.
	 */
	final GestureDetector gd = new GestureDetector(new GestureDetector.OnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			int total_scroll = scrollView.getScrollX();
			long sec = (long) (time_ratio * scrollView.getScrollX());
			mSeekbar.setProgress(total_scroll);
			start_time = sec;
			tv_start_time.setText(convert(start_time * 1000));
			end_time.setText(convert(((long) video_duration + start_time) * 1000));
			media_player.seekTo((int) start_time * 1000);
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			int total_scroll = scrollView.getScrollX();
			long sec = (long) (time_ratio * scrollView.getScrollX());
			mSeekbar.setProgress(total_scroll);
			start_time = sec;
			tv_start_time.setText(convert(start_time * 1000));
			end_time.setText(convert(((long) video_duration + start_time) * 1000));
			media_player.seekTo((int) start_time * 1000);
			return false;
		}

	});

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for every key consumes all of them; volume keys change the music stream
		// by two steps with flag 0, so no volume panel is shown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (media_player != null)
				media_player.release();
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			int volume = mAudioManager.getStreamVolume(
					AudioManager.STREAM_MUSIC);
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					volume + 2, 0);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

			int volume = mAudioManager.getStreamVolume(
					AudioManager.STREAM_MUSIC);
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					volume - 2, 0);
		}

		return true;
		

	}

	/**
	 * Moves the bar to the playing position every 500 ms, on the same pixels-per-second scale as
	 * the strip. While paused is set the inner loop breaks and the outer one keeps polling until
	 * completion or leaving the screen sets isfinish. Any exception, such as one from a released
	 * player, ends the thread.
	 */
	@Override
	public void run() {

		long currentPosition = 0;
		// The total is in milliseconds, the same unit as getCurrentPosition, so the inner loop
		// ends once playback reaches the end.
		int total = media_player.getDuration();

		while (!isfinish) {
			while (media_player != null && currentPosition < total) {
				if (paused)
					break;
				try {
					Thread.sleep(500);
					currentPosition = media_player.getCurrentPosition();
				} catch (InterruptedException e) {
					return;
				} catch (Exception e) {
					return;
				}
				// Integer division drops the milliseconds first; with display_width 1000,
				// video_duration 10 and position 7400 ms, the bar goes to 1000 / 10 * 7 = 700
				// pixels, matching the strip's scale.
				mSeekbar.setProgress((int) (display_width / video_duration * (currentPosition / 1000)));
			}
		}
	}

	/**
	 * Sets the same flag the play/pause button sets, which makes run() leave its inner loop.
	 */
	public void pause() {
		synchronized (this) {
			paused = true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The left and back icons both rewind two seconds, and the right and next icons both
		// advance two seconds; each then places the bar on run()'s pixels-per-second scale.
		case R.id.iv_left:
			media_player.seekTo(media_player.getCurrentPosition() - 2000);
			mSeekbar.setProgress((int) (display_width / video_duration * (media_player.getCurrentPosition() / 1000)));
			break;
		case R.id.iv_right:
			media_player.seekTo(media_player.getCurrentPosition() + 2000);
			mSeekbar.setProgress((int) (display_width / video_duration * (media_player.getCurrentPosition() / 1000)));
			break;
		case R.id.iv_back:
			media_player.seekTo(media_player.getCurrentPosition() - 2000);
			mSeekbar.setProgress((int) (display_width / video_duration * (media_player.getCurrentPosition() / 1000)));
			break;
		case R.id.iv_next:
			media_player.seekTo(media_player.getCurrentPosition() + 2000);
			mSeekbar.setProgress((int) (display_width / video_duration * (media_player.getCurrentPosition() / 1000)));
			break;
		case R.id.iv_play_pause:
			if (media_player.isPlaying()) {
				play_pause.setImageResource(R.drawable.ic_action_play);
				media_player.pause();
				// Marks the pause so run() stops moving the bar.
				paused = true;
			} else {
				play_pause.setImageResource(R.drawable.ic_action_pause);
				media_player.start();
				// Clearing the flag lets run()'s outer loop re-enter the inner loop and resume
				// moving the bar.
				paused = false;
			}
			break;
		}
	}
}
