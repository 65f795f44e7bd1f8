package com.dradetro.school.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dradetro.school.app.R;
import com.dradetro.school.app.cache.Constants;
import com.dradetro.school.app.xml.model.InternalPrizeModel;
import com.dradetro.school.app.xml.model.SchoolInfoModel;

import java.util.List;

/**
 * Internal-prize list (home flipper child 7), one row per prize title; a tap sends (103, 45, position),
 * which opens the prize page.
 */
public class InternalRewardView extends TitleListView<InternalPrizeModel> {

	public InternalRewardView(Context context) {
		this(context, null);
	}

	public InternalRewardView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.view_internalrewardlist, R.id.internalrewardlistview, Constants.GRID_REWARD, Constants.GRID_REWARD_INNER_INTERNALWAP);
	}

	@Override
	List<InternalPrizeModel> items(SchoolInfoModel schoolInfoModel) {
		return schoolInfoModel.getInternalPrizeModelArray();
	}
}
