/*
 * Backs a ViewPager with ready-made views: each page is the view at its position, added to the
 * container when the pager asks for it and removed when the pager drops it.
 */
package com.dradetro.school.app.ui.widget.viewpage;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages a fixed list of views, one page per view.
 */
public class GuidePageAdapter extends PagerAdapter {
	private List<View> pageViews;

	public GuidePageAdapter(List<View> pageViews) {
		this.pageViews = pageViews;
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The view itself is returned as the page key, which isViewFromObject then compares by
		// identity.
		View view = pageViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
