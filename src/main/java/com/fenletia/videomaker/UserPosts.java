/*
 * Fetches the signed-in user's recent media list, fills a grid with each item's low-resolution
 * image URL, and lets a tap start an ImageDownloader for that URL. The chosen images live in the
 * static MainActivity.viewList, which a horizontal strip shows through HorizontalAdapter. The next
 * item sends that list to ImageConverter once it holds at least five entries. Taps are refused
 * once the list holds 50. initialize must run before loadData, because loadData uses the aq,
 * imagePath, gridview and error_message objects created there.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ia.lib.widget.HListView;
import com.fenletia.adapter.CloudAdapter;
import com.fenletia.adapter.HorizontalAdapter;
import com.fenletia.utility.Album_Info;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPosts extends SherlockActivity {
	private HorizontalAdapter mAdapter;
	private ActionBar bar;
	private Context mContext;
	private HListView listView;
	private TextView tv_no_images;
	private TextView tv_delete_all;
	private TextView error_message;
	// POST URL
	private String primary_url ="https://api.instagram.com/v1/users/self/media/recent/?access_token=";
	private AQuery aq;
	private GridView gridview;
	private ArrayList<Album_Info> imagePath;
	private CloudAdapter mGridAdapter;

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
		InstagramSession mInstagramSession = new InstagramSession(UserPosts.this);
		// The token comes from InstagramSession and is placed right after "access_token=".
		String post_url = primary_url+mInstagramSession.getAccessToken();
		// Prints only the base URL, without the token.
		System.out.println("Post_URL iS :" +primary_url);
		loadData(post_url);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.image_chooser, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.next:
			// At least five entries are needed. With four selected, a toast is shown instead.
			if (MainActivity.viewList.size() >=5) {
				Intent intent = new Intent(UserPosts.this,ImageConverter.class);
				// Passes the shared list itself under the key "image_list".
				intent.putExtra("image_list", MainActivity.viewList);
				startActivity(intent);
			} else {
				Toast.makeText(mContext,"Please select atleast five images",Toast.LENGTH_LONG).show();
			}
			break;

		default:
			break;
		}
		return true;
	}

	private void initialize() {
		mContext = UserPosts.this;
		tv_no_images = (TextView) findViewById(R.id.tv_no_photos);
		tv_delete_all = (TextView) findViewById(R.id.tv_delete_all);
		tv_delete_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainActivity.viewList.clear();
				// The adapter was built over this same list object, so notifying it after clear()
				// empties the strip.
				mAdapter.notifyDataSetChanged();
				tv_no_images.setText(String.valueOf(MainActivity.viewList.size()) + " "+ "Photos Selected");
				
			}
		});
		ProgressBar mProgress = (ProgressBar) findViewById(R.id.custom_progress);
		mProgress.setVisibility(View.VISIBLE);
		listView = (HListView) findViewById(R.id.hListView);
		// The adapter also receives the counter TextView.
		if (MainActivity.viewList != null) {
			mAdapter = new HorizontalAdapter(mContext,R.layout.test_item_1, MainActivity.viewList, tv_no_images);
			listView.setAdapter(mAdapter);
			int image_size = MainActivity.viewList.size();
			// 0 or 1 gives "Photo selected", and 2 or more gives "Photos selected".
			if (image_size > 1) {
				tv_no_images.setText(String.valueOf(image_size) + " "+ "Photos selected");
			} else {
				tv_no_images.setText(String.valueOf(image_size) + " "+ "Photo selected");
			}
		}
		gridview = (GridView) findViewById(R.id.gv_image_chooser);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int pos, long id) {
				// Counts the list at tap time. Fewer than 50 entries starts a download, and 50 or
				// more shows the toast.
				if (MainActivity.viewList.size() < 50) {
				// pos indexes imagePath, which lines up with the grid because CloudAdapter is
				// built from that same list.
				new ImageDownloader(mContext,mAdapter, tv_no_images).execute(imagePath.get(pos).getPic_url());
				} else {
					Toast.makeText(mContext,"Maximum 50 images allowed",Toast.LENGTH_LONG).show();
				}
				
			}
		});
		aq = new AQuery(this);
		imagePath = new ArrayList<Album_Info>();
		error_message = (TextView) findViewById(R.id.tv_error);
	}

	private void loadData(String url) {
		// progress() makes AQuery show and hide the progress view around this request.
		aq.progress(R.id.custom_progress)
		.ajax(url, JSONObject.class,new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object,	AjaxStatus status) {
				super.callback(url, object, status);
				{
					JSONObject meta;
					JSONArray res = null;
					String status_error = status.getError();
					JSONObject error_object = null;
					String error_type = null;
					// A non-null error string is parsed as JSON, and its meta.error_message gives
					// the text to show.
					if (status_error != null) {
						try {
							error_object = new JSONObject(status_error);
							meta = error_object.getJSONObject("meta");
							error_type = meta.getString("error_message");
							// These two token messages are compared ignoring case. Either one
							// shows a toast and finishes the activity.
							if (error_type.equalsIgnoreCase("The access_token provided is invalid.")||error_type.equalsIgnoreCase("Missing client_id or access_token URL parameter.")){
						    Toast.makeText(getApplicationContext(),error_type + "login again",Toast.LENGTH_LONG).show();
							finish();
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						// Shown for every error. If the body is not JSON, error_type stays null
						// and the view shows empty text.
						error_message.setVisibility(View.VISIBLE);
						error_message.setText(error_type);

					} else {
						try {
							// On success the entries come from "data". If it is missing, res stays
							// null and the grid is left unchanged.
							res = object.getJSONArray("data");
						} catch (JSONException e2) {
							e2.printStackTrace();
						}
						if (res != null) {
							for (int i = 0; i < res.length(); i++) {
								{
									try {
										// Each entry contributes images.low_resolution.url with
										// two empty strings. A malformed entry is skipped on its
										// own.
										imagePath.add(new Album_Info("", "",res.getJSONObject(i).getJSONObject("images").getJSONObject("low_resolution").getString("url")));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
							// The adapter is rebuilt over imagePath after every successful load.
							mGridAdapter = new CloudAdapter(UserPosts.this,R.layout.grid_row, imagePath);
							gridview.setAdapter(mGridAdapter);
						}
					}
				}
			}
		});

	}
}
