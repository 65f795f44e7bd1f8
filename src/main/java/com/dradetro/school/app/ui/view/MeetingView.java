package com.dradetro.school.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dradetro.school.app.R;
import com.dradetro.school.app.cache.Constants;
import com.dradetro.school.app.xml.model.FileModel;
import com.dradetro.school.app.xml.model.SchoolInfoModel;

import java.util.List;

/**
 * Meeting-record list (home flipper child 12), one row per file title; a tap sends (105, 62, position),
 * which opens the PDF.
 */
public class MeetingView extends TitleListView<FileModel> {

	public MeetingView(Context context) {
		this(context, null);
	}

	public MeetingView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.view_meeting, R.id.meetlistview, Constants.GRID_MEETING, Constants.GRID_MEETING_INNER_WAP);
	}

	@Override
	List<FileModel> items(SchoolInfoModel schoolInfoModel) {
		return schoolInfoModel.getFileModelArray();
	}
}
