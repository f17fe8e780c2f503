/*
 * Shows the strings from MainActivity.viewList in a drag-reorderable grid and returns them in
 * their new order. Each string is shown under a key from Items.PHOTO_KEYS, and mHashMap maps each
 * key back to its string. A long press starts edit mode so an item can be dragged, and a drop ends
 * it. The Done menu item converts the adapter's key order back into strings, returns them as
 * "images_list" with result code 100, replaces the contents of MainActivity.viewList, and
 * finishes.
 */
package com.fenletia.videomaker;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fenletia.adapter.ItemDynamicAdapter;
import com.fenletia.adapter.Items;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;

public class ReorderActivity extends SherlockActivity 
{
	/**
	 * Holds the keys in their first order, then, after Done, the reordered strings.
	 */
	private ArrayList<String> mItems = new ArrayList<String>();
	/**
	 * A key-to-string map, so a reorder needs only the adapter's keys to recover the strings.
	 */
	private HashMap<String, String> mHashMap = new HashMap<String, String>();
	private static final String TAG = ReorderActivity.class.getName();
	private ItemDynamicAdapter mAdapter;
	private ActionBar bar;

	private DynamicGridView gridView;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grid);

		bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowTitleEnabled(true);
		bar.setIcon(android.R.color.transparent);
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ca203b")));
		bar.setTitle(Html.fromHtml("<font color='#ffffff'>" + "Reorder photos" + "</font>"));
		bar.show();

		gridView = (DynamicGridView) findViewById(R.id.dynamic_grid);

		// Pairs index i of both arrays, so Items.PHOTO_KEYS needs at least as many entries as
		// viewList.
		for(int i=0; i<MainActivity.viewList.size(); i++)
		{
			mItems.add(Items.PHOTO_KEYS[i]);

			mHashMap.put(Items.PHOTO_KEYS[i],MainActivity.viewList.get(i));

		}

		

		// The column count is read from an integer resource.
		mAdapter = new ItemDynamicAdapter(this, mItems,getResources().getInteger(R.integer.column_count),mHashMap);

		gridView.setAdapter(mAdapter);

		gridView.setOnDragListener(new DynamicGridView.OnDragListener() 
		{
			@Override
			public void onDragStarted(int position) 
			{
				Log.d(TAG, "drag started at position " + position);
			}

			@Override
			public void onDragPositionsChanged(int oldPosition, int newPosition) 
			{
				Log.d(TAG, String.format("drag item position changed from %d to %d", oldPosition, newPosition));
			}
		});

		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
		{
			@Override
			public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) 
			{
				// Edit mode starts with the long-pressed item, so the user can drag it at once.
				gridView.startEditMode(position);
				return true;
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) 
			{
			}
		});

		gridView.setOnDropListener(new DynamicGridView.OnDropListener() 
		{
			@Override
			public void onActionDrop() {
				// Ends edit mode after each drop, so a long press is needed again before the next
				// drag.
				if (gridView.isEditMode()) {
					gridView.stopEditMode();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getSupportMenuInflater().inflate(R.menu.rearrange, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) {

		case R.id.done:

			// Reused for the result, so any keys it held are dropped first.
			mItems.clear();

			// The adapter's list reflects the order after any drags.
			List<String> objList = mAdapter.getItems();

			for(int i=0; i<objList.size(); i++)
			{
				// Converts each key back to its string; for example, keys in order B, A give the
				// strings for B, then A.
				mItems.add(mHashMap.get(objList.get(i)));
			}

			Intent intent = new Intent();
			intent.putStringArrayListExtra("images_list", mItems);
			// 100 is the result code returned to the caller, together with "images_list".
			setResult(100, intent);

			// The static list is also overwritten in place. It is safe to clear first because
			// mItems is a separate list.
			MainActivity.viewList.clear();
			MainActivity.viewList.addAll(mItems);

			finish();

			break;

		case android.R.id.home:

			finish();
			break;

		default:
			break;
		}
		return true;
	}


}
