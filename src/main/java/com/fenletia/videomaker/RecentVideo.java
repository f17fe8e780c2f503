/*
 * Lists the videos that the media store files under a saved album name, and lets the user open,
 * share, delete or rename each one. A background task queries the media store into an ordered map
 * keyed by media id, along with each video's thumbnail. Only after that does the activity build
 * the list adapter. Each row tap opens an option dialog that reaches the tapped entry by copying
 * the map's values into a list and indexing by position. Deletes and renames change the file,
 * update the map, and then rescan the affected paths. When each scan completes, the progress bar
 * is hidden and the list is refreshed on the UI thread.
 */
package com.fenletia.videomaker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.fenletia.utility.RecentVideoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class RecentVideo extends SherlockActivity {

	public VideoAdapter mAdapter;
	public ListView listView;
	/**
	 * Keyed by media id; the LinkedHashMap keeps the query's row order, and that order is what
	 * maps list positions to entries everywhere else.
	 */
	private LinkedHashMap<Long, RecentVideoInfo> videoInfo;
	private MediaScannerConnection scanner;
	private AlertDialog renameDialog;
	private ProgressBar progressBar;
	/**
	 * Album name used as the query filter in initLayout; it falls back to "VidVee" when the "path"
	 * preference is unset.
	 */
	private String dir_name;
	private ActionBar bar;
	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recent_list);

		bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowTitleEnabled(true);
		bar.setIcon(android.R.color.transparent);
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ca203b")));
		bar.setTitle(Html.fromHtml("<font color='#ffffff'>" + "Recent videos" + "</font>"));
		bar.show();

		AdRequest adRequest = new AdRequest.Builder().build();

		// Start loading the ad in the background.
		adView = (AdView) findViewById(R.id.adView);
		adView.loadAd(adRequest);

		listView = (ListView) findViewById(R.id.lv_recent);
		listView.setOnItemClickListener(itemClickListener);
		progressBar = (ProgressBar) findViewById(R.id.custom_progress_file);
		SharedPreferences shared = getSharedPreferences("pref", MODE_PRIVATE);
		dir_name = shared.getString("path", "VidVee");
		// mAdapter stays null until this task's onPostExecute runs.
		new GetVideoListAsyncTask().execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

	/**
	 * The list is filled only by the adapter, so a tap can only happen once mAdapter exists, and
	 * the dialog actions depend on that.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			showoptionDialog(position);
		}
	};

	private void initLayout() {

		// Replaces the map on each load, so a reload starts from an empty list.
		videoInfo = new LinkedHashMap<Long, RecentVideoInfo>();

		// The media-mounted broadcast for the external storage root is sent only below KitKat, and
		// any exception it throws is printed and ignored.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			try {
				getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		String projection[] = { MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, MediaStore.Video.Media.ALBUM };
		// Keeps only rows whose ALBUM column equals dir_name exactly; the value is bound through
		// selectionArgs, not spliced into the SQL.
		String selection = MediaStore.Video.Media.ALBUM + "=?";
		String[] selectionArgs = new String[] { dir_name };

		Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);

		if (cursor != null) {
			System.out.println("Recent Video Cursor Size : " + cursor.getCount());
		}

		while (cursor.moveToNext()) {

			String filename = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));

			long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));

			// Runs on the background thread for each row, and every bitmap is kept in memory
			// inside its RecentVideoInfo.
			Bitmap thumb = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), id, MediaStore.Video.Thumbnails.MINI_KIND, null);

			// A repeated id would overwrite the earlier entry but keep that entry's original
			// position.
			videoInfo.put(id, new RecentVideoInfo(filename, thumb, false, id));
		}

		cursor.close();

	}

	/**
	 * Connects to the media scanner and hands over every path once connected; each path may be an
	 * added file or one that no longer exists.
	 */
	public void scanfile(final File[] paths) {

		progressBar.setVisibility(View.VISIBLE);

		scanner = new MediaScannerConnection(RecentVideo.this, new MediaScannerConnection.MediaScannerConnectionClient() {

			@Override
			public void onScanCompleted(String path, Uri uri) {
				scanner.disconnect();

				// The scanner callback does not run on the UI thread, so the view updates are
				// posted to it.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						progressBar.setVisibility(View.INVISIBLE);
						mAdapter.notifyDataSetChanged();
					}
				});
			}

			@Override
			public void onMediaScannerConnected() {
				for (int i = 0; i < paths.length; i++) {
					scanner.scanFile(paths[i].toString(), "video/*");
				}
			}
		});
		scanner.connect();
	}

	private void showoptionDialog(final int pos) {

		// The array order fixes the case numbers in the switch below: 0 open, 1 share, 2 delete, 3
		// rename.
		final CharSequence[] items = { " Open video", " Share video ", " Delete video ", " Rename video " };

		AlertDialog.Builder builder = new AlertDialog.Builder(RecentVideo.this);
		builder.setTitle("Select Option");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {

				case 0:

					Intent myIntent = new Intent();
					myIntent.setAction(android.content.Intent.ACTION_VIEW);
					// pos is a list position, so the values are copied in map order to reach the
					// same entry the row showed.
					myIntent.setDataAndType(Uri.fromFile(new File(new ArrayList<RecentVideoInfo>(videoInfo.values()).get(pos).getVideo_path())), "video/*");
					startActivity(Intent.createChooser(myIntent, "Complete action using"));

					break;

				case 1:

					Intent shareIntent = new Intent();
					shareIntent.setAction(android.content.Intent.ACTION_SEND);
					shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(new ArrayList<RecentVideoInfo>(videoInfo.values()).get(pos).getVideo_path())));
					shareIntent.setType("video/mp4");
					startActivity(shareIntent);

					break;

				case 2:

					// One snapshot serves both the path lookup and the id used for removal, so
					// both refer to the same entry.
					ArrayList<RecentVideoInfo> values = new ArrayList<>(videoInfo.values());

					String path = values.get(pos).getVideo_path();

					File file = new File(path);
					file.delete();

					// Removing by id while the adapter reads the map directly shifts every later
					// row up by one once notified.
					videoInfo.remove(values.get(pos).getId());

					mAdapter.notifyDataSetChanged();

					// The deleted path is scanned so the media store can notice that the file is
					// gone.
					File[] scanfile = new File[] { new File(path) };

					scanfile(scanfile);

					break;

				case 3:

					// The old path is captured now, and both rename callbacks build the new name
					// from its parent.
					String file_path = new ArrayList<RecentVideoInfo>(videoInfo.values()).get(pos).getVideo_path();

					final File file_to_rename = new File(file_path);

					AlertDialog.Builder alertDialog = new AlertDialog.Builder(RecentVideo.this);

					alertDialog.setTitle("Rename");
					alertDialog.setMessage("Rename this file to :");

					final EditText input = new EditText(RecentVideo.this);
					input.setSingleLine(true);
					input.setImeOptions(EditorInfo.IME_ACTION_DONE);
					input.setOnEditorActionListener(new TextView.OnEditorActionListener() {

						@Override
						public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

							// Pressing the editor action key renames the file just as the Ok
							// button does.
							// The new path is the old parent plus the typed name. For example,
							// "/sdcard/VidVee/a.mp4" with "b.mp4" typed becomes
							// "/sdcard/VidVee/b.mp4", the same target renameFile uses.
							if (renameFile(file_to_rename, input))
								videoInfo.get(new ArrayList<RecentVideoInfo>(videoInfo.values()).get(pos).getId()).setVideo_path(file_to_rename.getParent() + File.separator + input.getText().toString());
							return true;
						}
					});

					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					input.setLayoutParams(lp);
					// Prefills the current name, extension included, so the user edits the full
					// file name.
					input.setText(file_to_rename.getName());
					alertDialog.setView(input);

					alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// The map entry is updated only when renameFile reports success, so a
							// refused or failed rename leaves the shown path unchanged.
							if (renameFile(file_to_rename, input))
								videoInfo.get(new ArrayList<RecentVideoInfo>(videoInfo.values()).get(pos).getId()).setVideo_path(file_to_rename.getParent() + File.separator + input.getText().toString());
						}
					});

					alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

					renameDialog = alertDialog.create();
					renameDialog.show();

					break;
				}
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog levelDialog = builder.create();
		levelDialog.show();

	}

	/**
	 * Renames inside the same directory. Both the new path and the old one are scanned, so the
	 * media store picks up the new file and drops the old one. After renameTo, file_to_rename
	 * still holds the old path, because File objects do not change. Returns whether the file was
	 * renamed; a name that another file already has is refused, so that file is not overwritten.
	 */
	private boolean renameFile(File file_to_rename, EditText input) {

		// Only the last path part changes: "/sdcard/VidVee/a.mp4" with "b.mp4" typed gives
		// "/sdcard/VidVee/b.mp4".
		File target = new File(file_to_rename.getParent() + File.separator + input.getText().toString());
		// renameTo is never tried when the target exists, because && stops at the first false.
		boolean renamed = !target.exists() && file_to_rename.renameTo(target);
		// Also needed on the editor-action path, where no dialog button closes the dialog.
		renameDialog.dismiss();

		// Both paths are scanned whether or not the rename succeeded.
		File[] files = { target, file_to_rename };

		scanfile(files);
		return renamed;
	}

	class GetVideoListAsyncTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				// Fills videoInfo off the UI thread; the adapter is not created until
				// onPostExecute.
				initLayout();
				return true;

			} catch (Exception e) {
				// Any failure is swallowed here; whatever initLayout put in the map before the
				// failure is still shown.
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.INVISIBLE);
			// Built whatever the result, so the list appears even after a failed load.
			mAdapter = new VideoAdapter(RecentVideo.this);
			listView.setAdapter(mAdapter);
		}
	}

	private class VideoAdapter extends BaseAdapter {

		Context mContext;

		public VideoAdapter(Context mContext) {
			this.mContext = mContext;
		}

		@Override
		public int getCount() {
			// Reads the shared map live, so notifyDataSetChanged reflects deletes and renames
			// without a rebuild.
			return videoInfo.size();
		}

		@Override
		public Object getItem(int position) {
			// Copies the values on each call, so an indexed lookup costs time that grows with the
			// number of videos.
			return new ArrayList<RecentVideoInfo>(videoInfo.values()).get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Holder holder;

			// Inflates a row only when none is recycled, and caches its child views in a Holder
			// tag to avoid repeated lookups.
			if (convertView == null) {

				holder = new Holder();

				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.recent_row, null);
				holder.video_thumb = (ImageView) convertView.findViewById(R.id.iv_video_thumb);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_recent_video_name);
				holder.tvPath = (TextView) convertView.findViewById(R.id.tv_recent_video_path);
				holder.tvSize = (TextView) convertView.findViewById(R.id.tv_recent_video_size);

				convertView.setTag(holder);
			} else {

				holder = (Holder) convertView.getTag();
			}

			// Resolves position to an id through the ordered values, then fetches that same entry
			// from the map.
			RecentVideoInfo info = videoInfo.get(new ArrayList<RecentVideoInfo>(videoInfo.values()).get(position).getId());

			if (info != null) {

				holder.video_thumb.setImageBitmap(info.getThumb());

			}

			File file = new File(info.getVideo_path());
			holder.tvName.setText("Name : " + (file.getName()));
			holder.tvPath.setText("Path : " + (info.getVideo_path()));

			// Bytes divided by 1048576 (2^20) give MB; 5242880 bytes shows "Size : 5.00 MB".
			float length = file.length() / 1048576f;
			holder.tvSize.setText("Size : " + String.format("%.2f", length) + " MB");

			return convertView;
		}
	}

	/**
	 * Holds the four child views of one recent_row layout.
	 */
	private class Holder {

		ImageView video_thumb;
		TextView tvName, tvPath, tvSize;
	}
}
