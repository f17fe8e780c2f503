/*
 * Lets the user pick photos from the bucket chosen in GalleryImages. The grid shows
 * GalleryImages.bucket_image_list, and each tap appends that file's path to MainActivity.viewList.
 * The horizontal strip shows that list as thumbnails with remove buttons. Both lists are static
 * fields of other activities, so this screen reads and changes state that outlives it. The header
 * text tracks the selection size. Next opens ImageConverter only when at least five paths are
 * selected, and taps past 50 are refused with a toast.
 */
package com.fenletia.videomaker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ia.lib.widget.HListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.fenletia.adapter.GridAdapter;

import java.io.File;
import java.util.List;

public class ImageChooser extends SherlockActivity {

	private TextView text_photos, delete_all;
	private SelectedAdapter mAdapter;
	/**
	 * Caches the thumbnail and remove button of a selected-strip row.
	 */
	private static class Holder {
		private ImageView image, img_button;
		
	}
	private ProgressBar progressBar;
	private GridAdapter mGridAdapter;
	private Context mContext;
	private ImageLoaderConfiguration config;
	private ImageLoader imageLoader;
	private GridView gridView;
	private HListView listView;
	private ActionBar bar;
	private android.widget.AdapterView.OnItemClickListener item_listener = new android.widget.AdapterView.OnItemClickListener() {
		
		

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			// The cap is checked before adding: with 49 selected a tap adds the 50th, and at 50
			// the toast appears instead.
			if(MainActivity.viewList.size()<50){
				File file=new File(GalleryImages.bucket_image_list.get(position).getData());
				// Files reporting length 0, which includes missing files, are skipped with no
				// message; tapping the same image twice adds its path twice.
				if(file.length()!=0){
					MainActivity.viewList.add(GalleryImages.bucket_image_list.get(position).getData());
					if(MainActivity.viewList.size()>1){
						// "Photos" is used above one item; 0 or 1 gets "Photo".
						text_photos.setText(String.valueOf(MainActivity.viewList.size())+" "+"Photos Selected");
					}
					else{
						text_photos.setText(String.valueOf(MainActivity.viewList.size())+" "+"Photo Selected");
					}
					mAdapter.notifyDataSetChanged();
				}
			}
			else{
				Toast.makeText(mContext, "Maximum 50 images allowed", Toast.LENGTH_LONG).show();
			}
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_chooser);
        bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowTitleEnabled(true);
		bar.setIcon(android.R.color.transparent); 
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ca203b")));
		bar.setTitle(Html.fromHtml("<font color='#ffffff'>Select photos</font>"));
		bar.show();
		initialize();
		gridView.setAdapter(mGridAdapter);
		// The strip adapter wraps viewList itself, so adds and removes on that list appear after
		// notifyDataSetChanged.
		mAdapter = new SelectedAdapter(ImageChooser.this,
				R.layout.test_item_1, MainActivity.viewList);
		listView.setFooterDividersEnabled(true);
		listView.setAdapter(mAdapter);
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
			// Five or more selected paths are needed to continue, whichever buckets they came
			// from.
			if(MainActivity.viewList.size()>=5){
				Intent intent=new Intent(ImageChooser.this, ImageConverter.class);
				startActivity(intent);
			}
			else{
				Toast.makeText(mContext, "Please select atleast five images", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
		return true;
	}
	private void initialize() {
		mContext=this;
		if (imageLoader == null) {
			imageLoader= ImageLoader.getInstance();
		}
		// Memory caching is off, images are decoded at power-of-two sample sizes, and default_icon
		// stands in for empty URIs and failed loads.
		DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(false).displayer(new FadeInBitmapDisplayer(0)).resetViewBeforeLoading()
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.showImageForEmptyUri(R.drawable.default_icon)
		.showImageOnFail(R.drawable.default_icon).build();

		config = new ImageLoaderConfiguration.Builder(
				mContext).defaultDisplayImageOptions(displayOptions).build();

		imageLoader.init(config);
		progressBar=(ProgressBar)findViewById(R.id.custom_progress);
		progressBar.setVisibility(View.INVISIBLE);
		gridView = (GridView) findViewById(R.id.gv_image_chooser);
		text_photos = (TextView) findViewById(R.id.tv_no_photos);
		delete_all = (TextView) findViewById(R.id.tv_delete_all);
		// The header starts from any selection kept from earlier visits, e.g. "3 Photos Selected".
		if(MainActivity.viewList.size()>1){
			text_photos.setText(String.valueOf(MainActivity.viewList.size()) + " " + "Photos Selected");
		}
		else{
			text_photos.setText(String.valueOf(MainActivity.viewList.size()) + " " + "Photo Selected");
		}
		listView = (HListView) findViewById(R.id.hListView);
		gridView.setOnItemClickListener(item_listener);
		mGridAdapter=new GridAdapter(mContext,R.layout.grid_row,GalleryImages.bucket_image_list);
		gridView.setAdapter(mGridAdapter);

		delete_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Clears the shared selection; mAdapter is assigned in onCreate right after
				// initialize returns, before any click can arrive.
				MainActivity.viewList.clear();
				mAdapter.notifyDataSetChanged();
				text_photos.setText(String.valueOf(MainActivity.viewList.size()) + " " + "Photos Selected");
			}
		});
	}

	class SelectedAdapter extends ArrayAdapter<String> {
		LayoutInflater mInflater;
		List<String> mItems;
		int mResource;
		public SelectedAdapter(Context context, int resourceId, List<String> objects) {
			super(context, resourceId, objects);
			mInflater = LayoutInflater.from(context);
			mResource = resourceId;
			mItems = objects;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(mResource, parent, false);
				holder.img_button = (ImageView) convertView
						.findViewById(R.id.iv_remove);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder =  (Holder) convertView.getTag();
			}
			imageLoader.displayImage("file://" +  mItems.get(position), holder.image);
			// The listener is rebuilt on each bind so the captured position matches the row's
			// current item; removal shifts later items down by one before the strip is refreshed.
			holder.img_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MainActivity.viewList.remove(position);
					text_photos.setText(String.valueOf(MainActivity.viewList.size()) + " " + "Photos Selected");
					notifyDataSetChanged();
				}

			});
			return convertView;
		}
	}

	// ASYNCTASK TO DO BACKGROUND PROCESSING FOR THE ADAPTER TO BE SET
	class InitializeTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			initialize();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

		}
	}
}
