/*
 * Lists image buckets, one row per bucket, from a map whose keys are row positions and whose
 * values are that bucket's Beans. Each row takes its name, thumbnail and count from the last Bean
 * of its list. getCount returns the map size and getItem looks a key up by position, so the keys
 * need to run from 0 to size minus 1. The constructor configures the shared Universal Image Loader
 * to decode on one thread, without caching.
 */
package com.fenletia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fenletia.utility.Bean;
import com.fenletia.videomaker.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageShowerAdapter extends BaseAdapter {
	private Context mContext;
	private int resId;
	private ImageLoader imageLoader;
	private ImageLoaderConfiguration config;
	/**
	 * Keyed by row position; a missing key gives null, and using that null in getView throws.
	 */
	private HashMap<Integer, ArrayList<Bean>> image_listContainer;

	public ImageShowerAdapter(
			Context context,
			int resource,
			HashMap<Integer, ArrayList<Bean>> image_listContainer) {
		this.mContext = context;
		this.resId = resource;
		this.image_listContainer = image_listContainer;

		if (imageLoader == null)
			imageLoader = ImageLoader.getInstance();
		// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888. IN_SAMPLE_INT scales by
		// whole-number factors, and with caching off in memory and on disc every bind decodes the
		// file again.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_icon)
				.showImageForEmptyUri(R.drawable.default_icon)
				.showImageOnFail(R.drawable.default_icon)
				.cacheInMemory(false).cacheOnDisc(false)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.resetViewBeforeLoading(true).build();

		// One loader thread at maximum priority means thumbnails decode one after another, not in
		// parallel.
		config = new ImageLoaderConfiguration.Builder(mContext)
				.threadPriority(Thread.MAX_PRIORITY).threadPoolSize(1)
				.defaultDisplayImageOptions(options).build();

		imageLoader.init(config);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(resId, null);

			holder.gallery_image = (ImageView) convertView
					.findViewById(R.id.iv_gallery);
			holder.name = (TextView) convertView
					.findViewById(R.id.tv_bucket_name);
			holder.size = (TextView) convertView
					.findViewById(R.id.tv_bucket_size);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();

		}

		// Each bucket list must hold at least one Bean: for an empty list the index below is -1
		// and get throws IndexOutOfBoundsException.
		final ArrayList<Bean> list = image_listContainer.get(position);

		// the last entry of a bucket represents it in the list
		final Bean obj = image_listContainer.get(position).get(
				list.size() - 1);

		holder.name.setText(obj.getBucket_name());
		imageLoader.displayImage("file://" + obj.getData(), holder.gallery_image);

		// The count comes from the Bean's own image_count, not from list.size(), and is wrapped in
		// parentheses, e.g. 12 becomes "(12)".
		holder.size.setText("(" + String.valueOf(obj.getImage_count()) + ")");

		return convertView;
	}

	@Override
	public int getCount() {
		return image_listContainer.size();
	}

	@Override
	public Object getItem(int position) {
		return image_listContainer.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so ids are not stable when rows move.
		return position;
	}

	private class Holder {
		ImageView gallery_image;

		TextView name, size;
	}

}
