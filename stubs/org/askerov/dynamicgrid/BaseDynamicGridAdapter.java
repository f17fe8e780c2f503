/*
 * Stand-in for the outside dynamic grid library's adapter base, which no package registry serves:
 * it holds the items in grid order and moves one when DynamicGridView drags it.
 */
package org.askerov.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDynamicGridAdapter<T> extends BaseAdapter {

	private final Context mContext;
	private final List<T> mItems;

	/** The grid's own numColumns sets the columns; columnCount is accepted for the callers. */
	protected BaseDynamicGridAdapter(Context context, List<T> items, int columnCount) {
		mContext = context;
		mItems = new ArrayList<T>(items);
	}

	public List<T> getItems() {
		return mItems;
	}

	public Context getContext() {
		return mContext;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public T getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** Moves the item at originalPosition to newPosition; the ones between shift by one. */
	public void reorderItems(int originalPosition, int newPosition) {
		mItems.add(newPosition, mItems.remove(originalPosition));
		notifyDataSetChanged();
	}
}
