/*
 * Stand-in for the ad service's banner view. Ads are not rebuilt here: loadAd leaves the view as
 * it is, an empty strip where the banner would be.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}
}
