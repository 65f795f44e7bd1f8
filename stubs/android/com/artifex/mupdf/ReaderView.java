// Plain stand-in for the (unserved) MuPDF native renderer: the page viewer.
package com.artifex.mupdf;

import android.content.Context;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Shows the adapter's view for the displayed page index, one page at a time.
 */
public class ReaderView extends FrameLayout {
	private Adapter mAdapter;
	private int mCurrent;

	public ReaderView(Context context) {
		super(context);
	}

	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		showPage();
	}

	/** Shows page i; an index outside the document shows nothing. */
	public void setDisplayedViewIndex(int i) {
		mCurrent = i;
		showPage();
	}

	private void showPage() {
		removeAllViews();
		if (mAdapter != null && mCurrent >= 0 && mCurrent < mAdapter.getCount()) {
			addView(mAdapter.getView(mCurrent, null, this));
		}
	}
}
