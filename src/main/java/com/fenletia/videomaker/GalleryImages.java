/*
 * Reads every device image from MediaStore in a background task and groups them by bucket display
 * name into lists keyed 0..n-1. Each group becomes one grid cell through ImageShowerAdapter.
 * Tapping a cell stores that group in the static bucket_image_list and starts ImageChooser, which
 * reads the static field rather than an intent extra. Each Bean holds the bucket name, the file
 * path and a running number starting at 1 within its bucket.
 */
package com.fenletia.videomaker;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.fenletia.adapter.ImageShowerAdapter;
import com.fenletia.utility.Bean;

import java.util.ArrayList;
import java.util.HashMap;

public class GalleryImages extends SherlockActivity {

	public GridView gridView;
	/**
	 * Shared with ImageChooser; it must be assigned before ImageChooser starts.
	 */
	static ArrayList<Bean> bucket_image_list;
	private ProgressBar progressBar;
	private ImageShowerAdapter mAdapter;
	private HashMap<Integer, ArrayList<Bean>> image_listContainer;
	private ArrayList<Bean> imagePath;
	private ActionBar bar;
	private android.widget.AdapterView.OnItemClickListener itemlistener = new android.widget.AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1,
				int position, long arg3) {
			bucket_image_list=image_listContainer.get(position);
			Intent intent=new Intent(getApplicationContext(),ImageChooser.class);
			startActivity(intent);
		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_chooser);
		bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowTitleEnabled(true);
		bar.setIcon(android.R.color.transparent); 
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ca203b")));
		bar.setTitle(Html.fromHtml("<font color='#ffffff'>Select folder</font>"));
		bar.show();
		gridView = (GridView) findViewById(R.id.lv);
		gridView.setOnItemClickListener(itemlistener);
		progressBar=(ProgressBar)findViewById(R.id.custom_progress_file);
		new GetImageListAsyncTask().execute();
	}
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		// Returns true without calling super, so every item counts as handled here.
		return true;
	}
	private void initLayout() {
		int count=0,image_count=1;
		image_listContainer = new HashMap<Integer, ArrayList<Bean>>();
		imagePath = new ArrayList<Bean>();
		// Before KitKat a media-mounted broadcast for external storage asks the system to rescan
		// for new images; from KitKat on it is skipped, and any exception it throws is only
		// logged.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
			try {
				getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory() )));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] cursor_cols = { MediaStore.Images.Media._ID,MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID};
		// Rows with bucket id 0 are excluded. Rows are sorted by file display name, so one
		// bucket's images are not contiguous and each row must search the groups.
		Cursor cursor = getApplicationContext().getContentResolver().query(uri, cursor_cols, MediaStore.Images.Media.BUCKET_ID+ "!=0", null, MediaStore.Images.Media.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
		while (cursor.moveToNext()) {

			String bucket_name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
			String data=cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			// While count is 0, rows collect in imagePath, which is not yet in the map. The first
			// row of a different bucket is removed from it; imagePath becomes key 0 and a new list
			// with that row becomes key 1. For buckets X, X, Y, X: X1 and X2 collect, Y gives key
			// 0 = [X1, X2] and key 1 = [Y1], and the last X is found at key 0 as X3.
			if(count==0){
				imagePath.add(new Bean(bucket_name,data,image_count));
				if(!bucket_name.equals(imagePath.get(0).getBucket_name())){
					image_count=1;
					imagePath.remove(imagePath.size()-1);
					image_listContainer.put(count, imagePath);
					count=count+1;
					imagePath=new ArrayList<Bean>();
					imagePath.add(new Bean(bucket_name,data,image_count));
					image_listContainer.put(count, imagePath);
					count=count+1;
				}
				image_count++;
			}
			else{
				boolean add=true;
				// A linear search over the groups by bucket name; a match appends and stops, and
				// no match ends with add still true.
				for(int j=0;j<image_listContainer.size();j++){
					if(bucket_name.equals(image_listContainer.get(j).get(0).getBucket_name())){
						// Continues numbering from the group's last Bean, so numbers rise within
						// each bucket.
						image_count=image_listContainer.get(j).get(image_listContainer.get(j).size()-1).getImage_count();
						image_listContainer.get(j).add(new Bean(bucket_name,data,++image_count));
						add=false;
						break;
					}
					else{
						add =true;
					}
				}
				if(add){
					image_count=1;
					imagePath=new ArrayList<Bean>();
					imagePath.add(new Bean(bucket_name,data,image_count));
					image_listContainer.put(count, imagePath);
					count=count+1;
				}
			}
		}
		cursor.close();
		// If no second bucket appeared, the single group (or an empty list when there were no
		// rows) is stored at key 0.
		if(count==0){
			image_listContainer.put(count, imagePath);
		}
		System.out.println("SIze is: "+image_listContainer.size());

	}

	class GetImageListAsyncTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params_name) {

			boolean flag = true;
			try {
				initLayout();
			} catch (Exception e) {
				// onPostExecute does not read this flag and shows whatever groups were built
				// before the failure.
				flag = false;
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.INVISIBLE);
			mAdapter=new ImageShowerAdapter(getApplicationContext(),R.layout.image_row,image_listContainer);
			gridView.setAdapter(mAdapter);
		}
	}

}
