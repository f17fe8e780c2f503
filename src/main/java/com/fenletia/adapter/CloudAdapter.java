/*
 * Shows Album_Info entries as images, one per row, with each row's view built once and reused
 * through a Holder kept in the view's tag. When an entry has a pic_url, AQuery loads that path
 * into the row and shows the file's own decoded bitmap while it loads. Without a pic_url, the row
 * gets the default icon, which is decoded once when the adapter is built.
 */
package com.fenletia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.fenletia.utility.Album_Info;
import com.fenletia.videomaker.R;

import java.util.ArrayList;

public class CloudAdapter extends ArrayAdapter<Album_Info> {
	private ArrayList<Album_Info> image_list;
	private Context mContext;
	private int resource;
	/**
	 * Decoded once from default_icon in the constructor and shared by every row whose entry has no
	 * pic_url, so no decode is repeated per row.
	 */
	private Bitmap DEFAULT;
	private AQuery aq;

	public CloudAdapter(Context context, int resource,
			ArrayList<Album_Info> image_list) {
		super(context, resource, image_list);
		this.image_list = image_list;
		mContext = context;
		DEFAULT = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.default_icon);
		this.resource = resource;
		aq = new AQuery(context);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		System.gc();
		Holder holder;
		// A null convertView means a brand-new row, so it is inflated and its ImageView is looked
		// up once; recycled rows reuse the Holder stored in the tag and skip findViewById.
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

		if (image_list.get(position).getPic_url() != null) {

			// Decodes the local file on the calling thread and hands the result to AQuery as the
			// preset. AQuery then shows it in place while it loads the same path with file caching
			// on, memory caching off, a target width of 200 and a fade-in.
			Bitmap preset = BitmapFactory.decodeFile(image_list.get(position)
					.getPic_url());

			aq.id(holder.image)
					.image(image_list.get(position).getPic_url(), false, true,
							200, R.drawable.default_icon, preset,
							AQuery.FADE_IN, 1.0f);

		} else {

			// A recycled row may still show an earlier entry's picture, so the view is cleared to
			// transparent and stretched with FIT_XY before the shared default bitmap is set.
			holder.image.setImageResource(android.R.color.transparent);
			holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.image.setImageBitmap(DEFAULT);
		}

		return convertView;

	}

	private class Holder {
		ImageView image;

	}

}
