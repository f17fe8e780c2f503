/*
 * Adds to the API 14 helper by delegating postOnAnimation to the View's own method, which runs the
 * action on the next animation frame.
 */
package com.ia.lib.util.v16;

import android.annotation.TargetApi;
import android.view.View;

import com.ia.lib.util.v14.ViewHelper14;

/**
 * Helper API for Jelly Bean.
 * 
 */
public class ViewHelper16 extends ViewHelper14 {

    public ViewHelper16(final View view) {
        super(view);
    }

    @TargetApi(16)
    @Override
    public void postOnAnimation(Runnable action) {
        view.postOnAnimation(action);
    }
}
