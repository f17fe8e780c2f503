/*
 * Stand-in for the outside dynamic grid library's view, which no package registry serves. After
 * startEditMode(position) a drag moves that cell to the cell under the finger, reordering the
 * adapter's items; the release ends the drag.
 */
package org.askerov.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.GridView;

public class DynamicGridView extends GridView {

	public interface OnDragListener {
		void onDragStarted(int position);

		void onDragPositionsChanged(int oldPosition, int newPosition);
	}

	public interface OnDropListener {
		void onActionDrop();
	}

	private boolean mEditMode;
	private int mDragPosition = AdapterView.INVALID_POSITION;
	private OnDragListener mDragListener;
	private OnDropListener mDropListener;

	public DynamicGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDragListener(OnDragListener listener) {
		mDragListener = listener;
	}

	public void setOnDropListener(OnDropListener listener) {
		mDropListener = listener;
	}

	public boolean isEditMode() {
		return mEditMode;
	}

	public void startEditMode(int position) {
		mEditMode = true;
		mDragPosition = position;
		if (mDragListener != null) {
			mDragListener.onDragStarted(position);
		}
	}

	public void stopEditMode() {
		mEditMode = false;
		mDragPosition = AdapterView.INVALID_POSITION;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mEditMode || mDragPosition == AdapterView.INVALID_POSITION) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Unlike the library, which draws a floating copy of the dragged cell and animates the
			// cells it passes, this stub only reorders the adapter's items.
			int target = pointToPosition((int) event.getX(), (int) event.getY());
			if (target != AdapterView.INVALID_POSITION && target != mDragPosition) {
				((BaseDynamicGridAdapter<?>) getAdapter()).reorderItems(mDragPosition, target);
				if (mDragListener != null) {
					mDragListener.onDragPositionsChanged(mDragPosition, target);
				}
				mDragPosition = target;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragPosition = AdapterView.INVALID_POSITION;
			if (mDropListener != null) {
				mDropListener.onActionDrop();
			}
			break;
		default:
			break;
		}
		return true;
	}
}
