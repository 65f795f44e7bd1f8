/*
 * Passes each scroll change to one optional listener, together with itself as the source, after
 * the base class has handled the change.
 */
package com.dradetro.school.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.dradetro.school.app.interfaces.ScrollViewListener;

/**
 * A HorizontalScrollView that reports every scroll change to its ScrollViewListener.
 */
public class ScrollViewExt extends HorizontalScrollView {
	/**
	 * Stays null until setScrollViewListener is called, and while it is null scroll changes are
	 * not reported.
	 */
	private ScrollViewListener scrollViewListener = null;

	public ScrollViewExt(Context context) {
		super(context);
	}

	public ScrollViewExt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The base handling runs first. l and t are the new scroll offsets, and oldl and oldt the
		// previous ones.
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}
}
