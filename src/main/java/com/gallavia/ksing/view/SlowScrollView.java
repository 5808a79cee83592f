/*
 * A ScrollView that always passes zero to the base fling, so a flick starts no momentum scroll;
 * the requested velocity and current scroll offset are only logged.
 */
package com.gallavia.ksing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import lib.common.base.log.Logger;

public class SlowScrollView extends ScrollView {

	public SlowScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SlowScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlowScrollView(Context context) {
		super(context);
	}

	@Override
	public void fling(int velocityY) {
		Logger.log("LyricViewTouch", "fling: " + velocityY + " -> " + velocityY/1000 + "; scrollY: " + getScrollY());
		super.fling(0);
	}
}
