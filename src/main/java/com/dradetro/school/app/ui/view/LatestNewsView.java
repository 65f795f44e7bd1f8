package com.dradetro.school.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dradetro.school.app.R;
import com.dradetro.school.app.cache.Constants;
import com.dradetro.school.app.xml.model.LatestNewsModel;
import com.dradetro.school.app.xml.model.SchoolInfoModel;

import java.util.List;

/**
 * Latest-news list (home flipper child 1), one row per news title; a tap sends (100, 12, position),
 * which opens the news page.
 */
public class LatestNewsView extends TitleListView<LatestNewsModel> {

	public LatestNewsView(Context context) {
		this(context, null);
	}

	public LatestNewsView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.view_latestnews, R.id.listview, Constants.GRID_LATESTNEWS, Constants.GRID_LATESTNEWS_INNER_WAP);
	}

	@Override
	List<LatestNewsModel> items(SchoolInfoModel schoolInfoModel) {
		return schoolInfoModel.getLatestNewsModelArray();
	}

	public void loadLatestNews() {
		loadData();
	}
}
