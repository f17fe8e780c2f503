package com.ia.lib.util;

import android.os.Build;
import android.view.View;

import com.ia.lib.util.v14.ViewHelper14;
import com.ia.lib.util.v16.ViewHelper16;

/**
 * Gives the view helper that fits the running platform: Jelly Bean's, Ice Cream Sandwich's, or
 * the default one built on calls that every level has.
 */
public class ViewHelperFactory {

	public static ViewHelperDefault create(View view) {
		if (Build.VERSION.SDK_INT >= 16) {
			return new ViewHelper16(view);
		}
		if (Build.VERSION.SDK_INT >= 14) {
			return new ViewHelper14(view);
		}
		return new ViewHelperDefault(view);
	}

	public static class ViewHelperDefault {

		protected View view;

		public ViewHelperDefault(View view) {
			this.view = view;
		}

		public void setScrollX(int scrollX) {
			view.scrollTo(scrollX, view.getScrollY());
		}

		public boolean isHardwareAccelerated() {
			return false;
		}

		public void postOnAnimation(Runnable action) {
			view.post(action);
		}
	}
}
