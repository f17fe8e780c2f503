/*
 * Lets the user pick photos from one online album, passed in as the Serializable "list" extra of
 * Album_Info items. The grid shows the album through CloudAdapter. A tap starts an ImageDownloader
 * for that photo's URL, and when it finishes, the downloaded file's path is appended to the static
 * MainActivity.viewList and the strip and its count label are refreshed. The strip, the label and
 * the delete-all button all work on that same static list, so what is chosen here stays chosen on
 * every other screen. Next opens ImageConverter only once the list holds at least five paths.
 */
package com.fenletia.videomaker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ia.lib.widget.HListView;
import com.fenletia.adapter.CloudAdapter;
import com.fenletia.adapter.HorizontalAdapter;
import com.fenletia.utility.Album_Info;

import java.util.ArrayList;

/**
 * Shows the photos of one Facebook album, handed over by FacebookAlbums as the "list" extra.
 * Tapping a cell downloads that photo into MainActivity.viewList, which the strip shows.
 */
public class FacebookAlbumPhotos extends SherlockActivity {
	/**
	 * The strip's adapter is handed MainActivity.viewList itself, and each change to that list
	 * here is followed by notifyDataSetChanged so the strip stays in step.
	 */
	private HorizontalAdapter mAdapter;
	private ActionBar bar;
	private Context mContext;
	private TextView tv_no_images;
	/**
	 * The album's photos, indexed by grid position, so a tapped position maps straight to its URL.
	 */
	private ArrayList<Album_Info> imagePath;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_chooser);
		mContext = FacebookAlbumPhotos.this;
		// The cast is unchecked, hence the annotation; a list of another element type would fail
		// only when an element is read.
		imagePath = (ArrayList<Album_Info>) getIntent().getSerializableExtra("list");

		bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowTitleEnabled(true);
		bar.setIcon(android.R.color.transparent);
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ca203b")));
		bar.setTitle(Html.fromHtml("<font color='#ffffff'>Select photos</font>"));
		bar.show();

		// The shared image_chooser layout's spinner is kept hidden on this screen.
		findViewById(R.id.custom_progress).setVisibility(View.INVISIBLE);
		tv_no_images = (TextView) findViewById(R.id.tv_no_photos);
		mAdapter = new HorizontalAdapter(mContext, R.layout.test_item_1, MainActivity.viewList, tv_no_images);
		((HListView) findViewById(R.id.hListView)).setAdapter(mAdapter);
		// The label counts what was chosen before this screen opened: 3 gives "3 Photos selected",
		// while 1 and 0 both take the singular branch, e.g. "0 Photo selected".
		int image_size = MainActivity.viewList.size();
		if (image_size > 1) {
			tv_no_images.setText(String.valueOf(image_size) + " " + "Photos selected");
		} else {
			tv_no_images.setText(String.valueOf(image_size) + " " + "Photo selected");
		}
		findViewById(R.id.tv_delete_all).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This clears the shared list itself, so the selection is emptied for every
				// screen, not only this one.
				MainActivity.viewList.clear();
				mAdapter.notifyDataSetChanged();
				tv_no_images.setText(String.valueOf(MainActivity.viewList.size()) + " " + "Photos Selected");
			}
		});

		GridView gridview = (GridView) findViewById(R.id.gv_image_chooser);
		gridview.setAdapter(new CloudAdapter(mContext, R.layout.grid_row, imagePath));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Only finished downloads count toward the 50, because a path is added to the list
				// when its download completes.
				if (MainActivity.viewList.size() < 50) {
					// Each tap starts its own download, so tapping the same cell twice downloads
					// that photo twice and adds two paths.
					new ImageDownloader(mContext, mAdapter, tv_no_images).execute(imagePath.get(pos).getPic_url());
				} else {
					Toast.makeText(mContext, "Maximum 50 images allowed", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.image_chooser, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.next:
			// Five is the smallest list that reaches ImageConverter; the list also goes along as
			// "image_list", but the ImageConverter code reads MainActivity.viewList.
			if (MainActivity.viewList.size() >= 5) {
				Intent intent = new Intent(FacebookAlbumPhotos.this, ImageConverter.class);
				intent.putExtra("image_list", MainActivity.viewList);
				startActivity(intent);
			} else {
				Toast.makeText(mContext, "Please select atleast five images", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
		// Every item is reported as handled, including ones this switch ignores.
		return true;
	}
}
