/*
 * Loads the signed-in user's albums from the Facebook Graph API with the session's access token
 * and shows one grid cell per album that has photos. initialize finds the views, builds the
 * session and request URL, then calls loadData. The loadData callback fills photo_container and
 * installs FacebookImageAdapter. The adapter and the click listener both read photo_container by
 * grid position. Tapping a cell starts FacebookAlbumPhotos with that album's list under the "list"
 * extra. The progress bar is hidden when the adapter is built, so it stays visible only while the
 * request is pending.
 */
package com.fenletia.videomaker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.fenletia.facebook.FacebookSession;
import com.fenletia.utility.Album_Info;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAlbums extends SherlockActivity {

	/**
	 * Keyed 0..n-1 over the albums that have photos, in response order, so a grid position is
	 * also the map key.
	 */
	private HashMap<Integer, ArrayList<Album_Info>> photo_container;

	private ActionBar bar;
	private Context mContext;
	private AQuery aq;
	private Bitmap DEFAULT;
	private GridView lv;
	private ProgressBar progressBar;
	private TextView error_message;
	private JSONArray fb_user_albums;
	private String name, pic_url;
	private ArrayList<Album_Info> albumlist;
	private FacebookSession mSession;
	/**
	 * A grid position can be used directly as a photo_container key because the keys match adapter
	 * positions.
	 */
	private android.widget.AdapterView.OnItemClickListener itemListener = new android.widget.AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position,
				long id) {
			Intent intent=new Intent(FacebookAlbums.this,FacebookAlbumPhotos.class);
			intent.putExtra("list", photo_container.get(position));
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
		initialize();
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow closes this screen; the item is still passed to super afterwards.
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);

	}
	private void initialize() {
		mContext = this;
		aq = new AQuery(mContext);
		progressBar=(ProgressBar)findViewById(R.id.custom_progress_file);
		// DEFAULT is the placeholder bitmap for cells whose image is delayed, still loading or has
		// an empty URL.
		DEFAULT = BitmapFactory.decodeResource(getResources(),R.drawable.default_icon);
		mSession= new FacebookSession(mContext);
		String token=mSession.getAccessToken();
		lv = (GridView) findViewById(R.id.lv);
		error_message=(TextView)findViewById(R.id.tv_error);
		lv.setOnItemClickListener(itemListener);
		// Asks for the profile picture and, for each album, its name, photos and count; the token
		// is appended as the last query parameter.
		String fb_album_url="https://graph.facebook.com/v2.2/me?fields=picture,albums.fields(name,photos,count)&access_token=";
		fb_album_url=fb_album_url+token;
		loadData(fb_album_url);

	}
	private void loadData(String url) {
		aq.progress(R.id.custom_progress_file).ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				super.callback(url, object, status);
				String error=null;
				// A non-null error string is treated as a JSON body whose meta.error_message is
				// shown; if it does not parse that way, error stays null and the message view is
				// shown with no text.
				String statuserror=status.getError();
				if(statuserror!=null){
					try {
						error=new JSONObject(statuserror).getJSONObject("meta").getString("error_message");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					error_message.setVisibility(View.VISIBLE);
					error_message.setText(error);

				}
				// The error and result branches are independent, so an error message and a grid
				// can both appear.
				if (object != null) {
					// Each callback builds a fresh map, replacing anything from an earlier
					// response.
					photo_container=new HashMap<Integer, ArrayList<Album_Info>>();
					try {
						// A response without "albums" throws here and is caught below, so the
						// map stays empty.
						fb_user_albums=object.getJSONObject("albums").getJSONArray("data");
						if(fb_user_albums!=null){
							for(int i=0;i<fb_user_albums.length();i++){
								albumlist=new ArrayList<Album_Info>();
								JSONObject album_Info=fb_user_albums.getJSONObject(i);
								name=album_Info.getString("name");
								// The count is kept as a string because it is only displayed,
								// wrapped in parentheses.
								String count=album_Info.getString("count");
								// An empty album comes without its "photos" section.
								JSONArray photos=album_Info.has("photos")?album_Info.getJSONObject("photos").getJSONArray("data"):new JSONArray();
								for(int j=0;j<photos.length();j++){
									// Takes the first entry of each photo's "images" array as its
									// URL; every Album_Info in one album shares its name and count
									// and differs only in pic_url, so an album with 3 photos
									// yields 3 entries.
									pic_url=photos.getJSONObject(j).getJSONArray("images").getJSONObject(0).getString("source");
									albumlist.add(new Album_Info(name, count, pic_url));
								}
								// Only albums with at least one photo are stored, which keeps the
								// adapter's get(0) calls valid; for albums A(2 photos), B(0),
								// C(1), A gets key 0 and C gets key 1.
								if(!albumlist.isEmpty())
									photo_container.put(photo_container.size(), albumlist);
							}
						}

					}
					catch(Exception e){
						// A parse error stops the loop, but albums already stored stay in the map
						// and are shown.
						System.out.println(e);
					}	
					// The adapter is installed even for an empty map, so the progress bar is still
					// hidden.
					lv.setAdapter(new FacebookImageAdapter(mContext,R.layout.image_row,photo_container));
				}
			}
		});	
	}

	/**
	 * Reads the activity's photo_container field; the constructor keeps only the row layout id and
	 * hides the progress bar.
	 */
	private class FacebookImageAdapter extends BaseAdapter{
		int resource;
		public FacebookImageAdapter(Context context, int resource,
				HashMap<Integer, ArrayList<Album_Info>> photo_container) {
			this.resource=resource;
			progressBar.setVisibility(View.INVISIBLE);
		}
		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			// Rows are recycled, and the Holder tag saves repeated findViewById calls.
			if(convertView==null){
				holder=new Holder();
				LayoutInflater inflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView=inflater.inflate(resource, null);
				holder.image=(ImageView)convertView.findViewById(R.id.iv_gallery);
				holder.album_name=(TextView)convertView.findViewById(R.id.tv_bucket_name);
				holder.photo_count=(TextView)convertView.findViewById(R.id.tv_bucket_size);
				convertView.setTag(holder);
			}else{
				holder=(Holder)convertView.getTag();
			}
			// Name and count come from the album's first entry, and its URL becomes the cell
			// image.
			holder.album_name.setText(photo_container.get(position).get(0).getName());
			holder.photo_count.setText("("+photo_container.get(position).get(0).getCount()+")");
			if(photo_container.get(position).get(0).getPic_url()!=null){
				if(!photo_container.get(position).get(0).getPic_url().equalsIgnoreCase("")){
					holder.image.setImageResource(android.R.color.transparent);
					// A new AQuery bound to the row view replaces the activity's aq field.
					aq=new AQuery(convertView);
					// shouldDelay lets AQuery put off network loads while the grid is scrolling;
					// only the DEFAULT placeholder is set then.
					boolean delay = aq.shouldDelay(position,convertView,parent,photo_container.get(position).get(0).getPic_url());
					if (delay) {
						aq.id(holder.image).image(DEFAULT,-2);
					}				
					// Requests the image with memory and file caching enabled, showing DEFAULT
					// until it arrives.
					aq.id(holder.image).image(photo_container.get(position).get(0).getPic_url(),true,true,0,0,DEFAULT,0, 1);
				}
				else{
					// An empty URL shows the placeholder stretched to fill the cell.
					holder.image.setImageResource(android.R.color.transparent);
					holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
					holder.image.setImageBitmap(DEFAULT);
				}
			}
			return convertView;
		}

		@Override
		public int getCount() {
			return photo_container.size();
		}

		@Override
		public Object getItem(int position) {
			return photo_container.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		private class Holder {
			ImageView image;
			TextView album_name,photo_count;
		}

	}
}
