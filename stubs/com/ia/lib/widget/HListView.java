/*
 * Stand-in for the outside horizontal list widget com.ia.lib.widget.HListView, which no package
 * registry serves. It shows the adapter's views in one horizontal row that scrolls, rebuilt when
 * the adapter's data changes, and carries only the members that the app calls.
 */
package com.ia.lib.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.ia.lib.util.ViewHelperFactory;

public class HListView extends HorizontalScrollView {

	private final LinearLayout mRow;
	private final ViewHelperFactory.ViewHelperDefault mHelper;
	private ListAdapter mAdapter;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRow = new LinearLayout(context);
		addView(mRow);
		mHelper = ViewHelperFactory.create(this);
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		rebuild();
	}

	/** Footer dividers have no meaning in a single row; the call is accepted. */
	public void setFooterDividersEnabled(boolean enabled) {
	}

	private void rebuild() {
		mRow.removeAllViews();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			mRow.addView(mAdapter.getView(i, null, mRow));
		}
		// Shows the newest item, which sits at the row's end.
		mHelper.postOnAnimation(new Runnable() {
			@Override
			public void run() {
				mHelper.setScrollX(mRow.getWidth());
			}
		});
	}
}
