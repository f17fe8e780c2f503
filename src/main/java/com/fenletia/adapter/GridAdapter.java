/*
 * Fills grid cells with Bean images. Each cell's ImageView is loaded asynchronously by Universal
 * Image Loader from the Bean's data path, read as a local file. The constructor sets up the
 * loader, which is a process-wide singleton, and getView then only asks that shared loader to
 * display one path per cell. Cells are inflated once and reused through a Holder stored in the
 * view's tag.
 */
package com.fenletia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.fenletia.utility.Bean;
import com.fenletia.videomaker.R;

import java.util.ArrayList;

public class GridAdapter extends ArrayAdapter<Bean> {
	private ArrayList<Bean> image_list;
	private Context mContext;
	private int resource;
	private ImageLoader imageLoader;
	private ImageLoaderConfiguration config;

	public GridAdapter(Context context, int resource,
			ArrayList<Bean> image_list) {
		super(context, resource, image_list);
		this.image_list = image_list;
		mContext = context;
		this.resource = resource;

		if (imageLoader == null)
			imageLoader = ImageLoader.getInstance();
		// The default icon is shown while loading, for an empty URI and on failure. The view is
		// cleared first so a reused cell does not flash its old picture, decoding subsamples by
		// powers of two, and the fade lasts zero milliseconds.
		DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(false).displayer(new FadeInBitmapDisplayer(0))
				.resetViewBeforeLoading()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showStubImage(R.drawable.default_icon)
				.showImageForEmptyUri(R.drawable.default_icon)
				.showImageOnFail(R.drawable.default_icon).build();

		config = new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(displayOptions).build();

		// Universal Image Loader keeps its first configuration: an init call on an already
		// initialised loader does not replace it, so these options apply only if this is the first
		// initialisation in the process.
		imageLoader.init(config);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(resource, null);

			holder.image = (ImageView) convertView
					.findViewById(R.id.iv_bucket_image);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		imageLoader.displayImage(
				"file://" + image_list.get(position).getData(), holder.image);
		return convertView;

	}

	private class Holder {
		ImageView image;

	}

}
