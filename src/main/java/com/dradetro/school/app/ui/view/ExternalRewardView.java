package com.dradetro.school.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dradetro.school.app.R;
import com.dradetro.school.app.cache.Constants;
import com.dradetro.school.app.xml.model.ExternalPrizeModel;
import com.dradetro.school.app.xml.model.SchoolInfoModel;

import java.util.List;

/**
 * External-prize list (home flipper child 6), one row per prize title; a tap sends (103, 44, position),
 * which opens the prize page.
 */
public class ExternalRewardView extends TitleListView<ExternalPrizeModel> {

	public ExternalRewardView(Context context) {
		this(context, null);
	}

	public ExternalRewardView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.view_externalrewardlist, R.id.externalrewardlistview, Constants.GRID_REWARD, Constants.GRID_REWARD_INNER_EXTERNALWAP);
	}

	@Override
	List<ExternalPrizeModel> items(SchoolInfoModel schoolInfoModel) {
		return schoolInfoModel.getExternalPrizeModelArray();
	}
}
