package com.fenletia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.fenletia.videomaker.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

/**
 * The reorder grid's adapter: its items are the keys, and each cell shows the photo that
 * mHashMap gives for its key.
 */
public class ItemDynamicAdapter extends BaseDynamicGridAdapter<String> {

	private HashMap<String, String> mHashMap;

	public ItemDynamicAdapter(Context context, List<String> items, int columnCount,
			HashMap<String, String> hashMap) {
		super(context, items, columnCount);
		mHashMap = hashMap;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.grid_row, parent, false);
		}
		// Downsampled to about 200 px wide, like the other grids.
		new AQuery(convertView).id(R.id.iv_bucket_image)
				.image(new File(mHashMap.get(getItem(position))), 200);
		return convertView;
	}
}
