// Plain stand-in for the (unserved) MuPDF native renderer: one plain view per page of a document.
package com.artifex.mupdf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Gives each page of a MuPDFCore as a TextView reading "Page n / N".
 */
public class MuPDFPageAdapter extends BaseAdapter {
	private final Context mContext;
	private final MuPDFCore mCore;

	public MuPDFPageAdapter(Context context, MuPDFCore core) {
		mContext = context;
		mCore = core;
	}

	@Override
	public int getCount() {
		return mCore.countPages();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView pageView = convertView instanceof TextView ? (TextView) convertView
				: new TextView(mContext);
		pageView.setText("Page " + (position + 1) + " / " + getCount());
		return pageView;
	}
}
