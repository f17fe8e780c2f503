/*
 * Overrides the default view helper so that these operations call the wrapped View's own methods,
 * which exist on Ice Cream Sandwich and later.
 */
package com.ia.lib.util.v14;

import android.annotation.TargetApi;
import android.view.View;

import com.ia.lib.util.ViewHelperFactory;

/**
 * Helper API for Ice Cream Sandwich.
 * 
 */
public class ViewHelper14 extends ViewHelperFactory.ViewHelperDefault {

    public ViewHelper14(final View view) {
        super(view);
    }

    @TargetApi(14)
    @Override
    public void setScrollX(int scrollX) {
        view.setScrollX(scrollX);
    }

    /**
     * isHardwareAccelerated is available from API 11, so it needs only the lower target.
     */
    @TargetApi(11)
    @Override
    public boolean isHardwareAccelerated() {
        return view.isHardwareAccelerated();
    }
}
