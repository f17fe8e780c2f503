package com.fenletia.videomaker;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;

import java.util.ArrayList;

/**
 * The maker screen, where the app starts: its entries open the photo sources and the recent
 * videos.
 */
public class MainActivity extends SherlockActivity implements View.OnClickListener {

	/**
	 * The chosen photos' paths, in video order. Shared by every screen that chooses, shows,
	 * reorders or uses them.
	 */
	public static ArrayList<String> viewList = new ArrayList<String>();

	private ActionBar bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		bar = getSupportActionBar();
		bar.setDisplayShowTitleEnabled(true);
		bar.setIcon(android.R.color.transparent);
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ca203b")));
		bar.setTitle(Html.fromHtml("<font color='#ffffff'>Video maker</font>"));
		bar.show();
		findViewById(R.id.btn_gallery).setOnClickListener(this);
		findViewById(R.id.btn_facebook).setOnClickListener(this);
		findViewById(R.id.btn_instagram).setOnClickListener(this);
		findViewById(R.id.btn_recent).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_gallery:
			startActivity(new Intent(this, GalleryImages.class));
			break;
		case R.id.btn_facebook:
			startActivity(new Intent(this, FacebookAlbums.class));
			break;
		case R.id.btn_instagram:
			startActivity(new Intent(this, UserPosts.class));
			break;
		case R.id.btn_recent:
			startActivity(new Intent(this, RecentVideo.class));
			break;
		default:
			break;
		}
	}
}
