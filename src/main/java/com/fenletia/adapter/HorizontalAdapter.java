/*
 * Shows the currently selected photos in a strip, one thumbnail with a remove button per item.
 * Thumbnails are read by position from the static MainActivity.viewList, while the item count
 * comes from the list given to the constructor, so the two must stay aligned. Tapping remove
 * deletes that path from viewList, refreshes the adapter and rewrites the caller's counter text.
 * The Universal Image Loader singleton is configured in the constructor and shared with the other
 * adapters that use it.
 */
package com.fenletia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.fenletia.videomaker.MainActivity;
import com.fenletia.videomaker.R;

import java.util.List;

public class HorizontalAdapter extends ArrayAdapter<String> {
	private LayoutInflater mInflater;
	/**
	 * Counter label owned by the caller, updated here after every removal.
	 */
	private TextView tv_images;
	private int mResource;
	private ImageLoader imageLoader;

	public HorizontalAdapter(Context context, int resourceId,
			List<String> objects, TextView tv_no_of_images) {
		super(context, resourceId, objects);
		mInflater = LayoutInflater.from(context);
		mResource = resourceId;
		tv_images = tv_no_of_images;

		if (imageLoader == null)
			imageLoader = ImageLoader.getInstance();
		DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(false).displayer(new FadeInBitmapDisplayer(0))
				.resetViewBeforeLoading()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showStubImage(R.drawable.default_icon)
				.showImageForEmptyUri(R.drawable.default_icon)
				.showImageOnFail(R.drawable.default_icon).build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).defaultDisplayImageOptions(displayOptions).build();

		imageLoader.init(config);

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			// Passing parent with attachToRoot false lets the item use the parent's layout params
			// without adding it to the parent twice.
			convertView = mInflater.inflate(mResource, parent, false);
			holder.img_button = (ImageView) convertView
					.findViewById(R.id.iv_remove);
			holder.image = (ImageView) convertView.findViewById(R.id.image);

			convertView.setTag(holder);
		} else {

			holder = (Holder) convertView.getTag();

		}

		imageLoader.displayImage("file://" + MainActivity.viewList.get(position), holder.image);

		// The listener is set again on every bind because a recycled item may now stand for a
		// different position; the captured position is the one this bind was made for.
		holder.img_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				MainActivity.viewList.remove(position);

				notifyDataSetChanged();

				// Reads the size after the removal, so the label always reflects the remaining
				// selection.
				int size = MainActivity.viewList.size();

				String sizeText = String.valueOf(size);

				// Only counts above one take the plural. For example, 3 selected minus one gives
				// "2 Photos selected", while 2 minus one gives "1 Photo selected" and 1 minus one
				// gives "0 Photo selected".
				if (size > 1) {
					tv_images.setText(sizeText + " " + "Photos selected");
				} else {
					tv_images.setText(sizeText + " " + "Photo selected");
				}

			}

		});

		return convertView;
	}

	private static class Holder {

		private ImageView img_button;
		private ImageView image;

	}

}
