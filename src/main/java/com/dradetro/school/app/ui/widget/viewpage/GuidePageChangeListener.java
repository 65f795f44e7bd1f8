/*
 * Recolours the indicator views when the pager selects a page. Scroll progress and scroll-state
 * changes are ignored.
 */
package com.dradetro.school.app.ui.widget.viewpage;

import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * Moves the page indicator: the selected page's dot gets the "on" background, the others "off".
 */
public class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
	private List<View> indicatorViews;
	private int onResId;
	private int offResId;

	public GuidePageChangeListener(List<View> indicatorViews, int onResId, int offResId) {
		this.indicatorViews = indicatorViews;
		this.onResId = onResId;
		this.offResId = offResId;
	}

	@Override
	public void onPageSelected(int position) {
		// Every dot is reset on each selection. With 4 dots and position 2, dots 0, 1 and 3 get
		// offResId and dot 2 gets onResId. A position past the list leaves every dot off.
		for (int i = 0; i < indicatorViews.size(); i++) {
			indicatorViews.get(i).setBackgroundResource(i == position ? onResId : offResId);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
