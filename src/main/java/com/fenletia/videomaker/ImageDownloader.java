/*
 * The download runs on the background thread. On the UI thread, the saved file's path is appended
 * to the static MainActivity.viewList, the strip's adapter is refreshed and the count label is
 * rewritten. Each download gets its own new temp file, so the same URL fetched twice yields two
 * different paths.
 */
package com.fenletia.videomaker;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import com.fenletia.adapter.HorizontalAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads one online photo into the app's "downloads" folder and adds the file's path to
 * MainActivity.viewList. A failed download adds nothing.
 */
public class ImageDownloader extends AsyncTask<String, Void, String> {

	private Context mContext;
	private HorizontalAdapter mAdapter;
	private TextView tv_images;

	public ImageDownloader(Context context, HorizontalAdapter adapter, TextView tv_no_of_images) {
		mContext = context;
		mAdapter = adapter;
		tv_images = tv_no_of_images;
	}

	@Override
	protected String doInBackground(String... urls) {
		File file = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			// createTempFile gives a file name that no earlier download in that folder uses.
			file = File.createTempFile("photo", ".jpg", mContext.getDir("downloads", Context.MODE_PRIVATE));
			in = new URL(urls[0]).openStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// The path is returned only after the whole body has been copied; both streams are
			// closed in finally afterwards.
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			// The partly written file is removed so it never reaches the list.
			if (file != null)
				file.delete();
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPostExecute(String path) {
		// A null path means the download failed; the list, the adapter and the label stay
		// untouched.
		if (path == null) {
			return;
		}
		MainActivity.viewList.add(path);
		mAdapter.notifyDataSetChanged();
		int size = MainActivity.viewList.size();
		// The same wording as HorizontalAdapter's remove button.
		if (size > 1) {
			tv_images.setText(size + " " + "Photos selected");
		} else {
			tv_images.setText(size + " " + "Photo selected");
		}
	}
}
