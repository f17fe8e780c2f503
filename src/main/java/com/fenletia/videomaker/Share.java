/*
 * Shows a finished video named by the "video_path" extra: its name, path and size in MB, plus a
 * thumbnail once the media scanner has indexed the file. The path is read once in initialize, and
 * each play or share action first checks it for null. Actions turn it into a file Uri inside
 * ACTION_VIEW or ACTION_SEND intents, and some of these intents are aimed at one installed
 * package. The home item, back, the remake tile and one key all return to MainActivity with
 * CLEAR_TOP and NEW_TASK, then finish this activity.
 */
package com.fenletia.videomaker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;

public class Share extends SherlockActivity implements View.OnClickListener {

	private ActionBar bar;
	private ImageView videoView;
	private String file_path;
	private TextView tvName;
	private TextView tvPath;
	private TextView tvSize;
	private ImageView play;
	private RelativeLayout lv_make_video;
	private RelativeLayout recent_video;
	private RelativeLayout lv_share_facebook;
	private RelativeLayout lv_share_instagram;

	/**
	 * Kept in a field so the anonymous client can use the same connection, first to scan and then
	 * to disconnect. Each scanfile call replaces it.
	 */
	private MediaScannerConnection scanner = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		// Empties the static selection list that MainActivity shares with UserPosts.
		MainActivity.viewList.clear();
		bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowTitleEnabled(true);
		// A transparent icon leaves the title beside the up arrow with no visible logo.
		bar.setIcon(android.R.color.transparent);
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ca203b")));
		bar.setTitle(Html.fromHtml("<font color='#ffffff'>Share video</font>"));
		bar.show();
		initialize();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.share, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.share:
			// With no path, this share item does nothing, but the method still returns true.
			if (file_path == null)
				break;
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			// No chooser is wrapped around this intent, so the system resolves ACTION_SEND for
			// video/mp4 by its normal rules.
			shareIntent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(new File(file_path)));
			shareIntent.setType("video/mp4");
			startActivity(shareIntent);
			break;
		case android.R.id.home:
			Intent intent = new Intent(Share.this,MainActivity.class);
			// CLEAR_TOP removes the activities above an existing MainActivity in the task, so
			// going back does not stack copies of it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
		// Returns true for every item, including unmatched ones, so all menu events are consumed
		// here.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After navigating, the key event still goes on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BREAK) {
			Intent intent = new Intent(Share.this,MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();

		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onBackPressed() {
		// The default back handling runs first. MainActivity is then started with the same flags
		// as the home item.
		super.onBackPressed();
		Intent intent = new Intent(Share.this,MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lv_recent:
			Intent recentIntent = new Intent(Share.this,RecentVideo.class);
			startActivity(recentIntent);
			break;
		case R.id.share_video:
			// The thumbnail and the play icon build the same chooser.
			if (file_path == null)
				break;
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			File file = new File(file_path);
			intent.setDataAndType(Uri.fromFile(file), "video/*");
			startActivity(Intent.createChooser(intent, "Complete action using"));
			break;
		case R.id.play_video:
			if (file_path == null)
				break;
			Intent myIntent = new Intent();
			myIntent.setAction(android.content.Intent.ACTION_VIEW);
			File file2 = new File(file_path);
			myIntent.setDataAndType(Uri.fromFile(file2), "video/*");
			startActivity(Intent.createChooser(myIntent,"Complete action using"));
			break;
		case R.id.lv_remake:
			Intent rintent = new Intent(Share.this,MainActivity.class);
			rintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(rintent);
			finish();
			break;
		case R.id.lv_share_facebook:
			sharefacebook();
			break;
		case R.id.lv_share_instagram:
			shareInsta();
			break;
		default:
			break;
		}
	}

	private void initialize() {
		// This is null when the extra is absent. The details and the media scan below are then
		// skipped, and play and share do nothing.
		file_path = getIntent().getStringExtra("video_path");
		videoView = (ImageView) findViewById(R.id.share_video);
		play = (ImageView) findViewById(R.id.play_video);
		lv_make_video = (RelativeLayout) findViewById(R.id.lv_remake);
		recent_video = (RelativeLayout) findViewById(R.id.lv_recent);
		lv_share_facebook = (RelativeLayout) findViewById(R.id.lv_share_facebook);
		lv_share_instagram = (RelativeLayout) findViewById(R.id.lv_share_instagram);
		tvName = (TextView) findViewById(R.id.tv_video_name);
		tvPath = (TextView) findViewById(R.id.tv_video_location);
		tvSize = (TextView) findViewById(R.id.tv_video_size);
		// With no path, the labels keep their layout text and no scan or thumbnail happens.
		if (file_path != null) {
			scanfile(file_path);
			File f = new File(file_path);
			String fileName = f.getName();
			// length() gives bytes, or 0 if the file is missing. Dividing by 1048576 (1024×1024)
			// gives MB, so 3145728 bytes becomes "3.00 MB".
			float fileSize = f.length();
			float sizeinMb = fileSize / 1048576;
			tvName.setText(fileName);
			tvPath.setText(file_path);
			// String.format uses the default locale, so the decimal separator may be a comma.
			tvSize.setText(String.format("%.2f", sizeinMb) + " MB");

		}
		play.setOnClickListener(this);
		videoView.setOnClickListener(this);
		lv_make_video.setOnClickListener(this);
		recent_video.setOnClickListener(this);
		lv_share_facebook.setOnClickListener(this);
		lv_share_instagram.setOnClickListener(this);
	}

	private void shareInsta() {
		// The launch intent is used only to test whether the package is installed, because the
		// method returns null when it is not.
		Intent launchIntent = this.getPackageManager().getLaunchIntentForPackage("com.instagram.android");
		if (launchIntent != null) {
			// When the app is installed but there is no path, this returns without opening the
			// store.
			if (file_path == null)
				return;
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setPackage("com.instagram.android");
			shareIntent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(new File(file_path)));
			shareIntent.setType("video/*");
			startActivity(shareIntent);
		} else {
			// Instagram is not installed: open its store page
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse("market://details?id=com.instagram.android"));
			startActivity(intent);
		}
	}
	/**
	 * When the target package or the video is absent, this does nothing.
	 */
	private void sharefacebook() {
		// Unlike shareInsta, this has no store fallback.
		Intent launchIntent = this.getPackageManager().getLaunchIntentForPackage("com.facebook.katana");
		if (launchIntent != null && file_path != null) {
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setPackage("com.facebook.katana");
			shareIntent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(new File(file_path)));
			shareIntent.setType("video/mp4");
			startActivity(shareIntent);
		}
	}
	/**
	 * Calls run in this order: connect, then onMediaScannerConnected, which requests the scan,
	 * then onScanCompleted, which disconnects and builds the thumbnail.
	 */
	public void scanfile(String path) {
		final String filepath = path;
		scanner = new MediaScannerConnection(Share.this,new MediaScannerConnection.MediaScannerConnectionClient() {
			@Override
			public void onScanCompleted(String path, Uri uri) {

				// Only one file is scanned, so the connection is released as soon as its result
				// arrives.
				scanner.disconnect();
				
				// This callback is not on the UI thread. The bitmap is built here and only
				// setImageBitmap is posted to the UI thread.
				final Bitmap thumb =ThumbnailUtils.createVideoThumbnail(file_path,MediaStore.Video.Thumbnails.MINI_KIND);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// createVideoThumbnail returns null when it cannot decode a frame,
								// and setImageBitmap(null) then clears the image.
								videoView.setImageBitmap(thumb);
							}
						});
			}

			@Override
			public void onMediaScannerConnected() {
				scanner.scanFile(filepath, "video/*");

			}

		});
		scanner.connect();

	}
}
