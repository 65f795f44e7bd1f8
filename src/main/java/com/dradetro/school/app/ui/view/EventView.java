package com.dradetro.school.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dradetro.school.app.R;
import com.dradetro.school.app.cache.Constants;
import com.dradetro.school.app.xml.model.EventModel;
import com.dradetro.school.app.xml.model.SchoolInfoModel;

import java.util.List;

/**
 * Event-review list (home flipper child 10), one row per event title; a tap sends (104, 52, position),
 * which opens the event page.
 */
public class EventView extends TitleListView<EventModel> {

	public EventView(Context context) {
		this(context, null);
	}

	public EventView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.view_event, R.id.eventlistview, Constants.GRID_EVENTREVIEW, Constants.GRID_EVENTREVIEW_INNER_WAP);
	}

	@Override
	List<EventModel> items(SchoolInfoModel schoolInfoModel) {
		return schoolInfoModel.getEventModelArray();
	}
}
