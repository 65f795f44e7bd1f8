package com.dradetro.school.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * The settings tab's flipper: a plain ViewFlipper usable from layouts.
 */
public class FlipperView extends ViewFlipper {

	public FlipperView(Context context) {
		super(context);
	}

	public FlipperView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
