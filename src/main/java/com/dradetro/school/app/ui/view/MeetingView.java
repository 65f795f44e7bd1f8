package com.dradetro.school.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dradetro.school.app.R;
import com.dradetro.school.app.api.GlobalApplication;
import com.dradetro.school.app.interfaces.OnClickItemInterface;
import com.dradetro.school.app.xml.model.FileModel;
import com.dradetro.school.app.xml.model.SchoolInfoModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Meeting-record list (home flipper child 12), one row per file title; a tap opens the PDF.
 * The list is the one SchoolInfoView's GetContent request stored; a tap sends (105, 62, position),
 * and the position indexes that same list.
 */
public class MeetingView extends LinearLayout {
	private ListView mListView;
	private OnClickItemInterface clickListener;

	public MeetingView(Context context) {
		super(context);
		initView(context);
	}

	public MeetingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_meeting, this, true);
		mListView = (ListView) findViewById(R.id.meetlistview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				clickListener.clickEvent(105, 62, pos);
			}
		});
	}

	public void loadData() {
		SimpleAdapter simAdapter = new SimpleAdapter(GlobalApplication.getInstance()
				.getApplicationContext(), getData(), R.layout.listview_item,
				new String[] { "title" }, new int[] { R.id.title });
		mListView.setAdapter(simAdapter);
	}

	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		SchoolInfoModel schoolInfoModel = GlobalApplication.getInstance().getSchoolInfoModel();
		if (schoolInfoModel != null && schoolInfoModel.getFileModelArray() != null) {
			for (FileModel model : schoolInfoModel.getFileModelArray()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("title", model.getTitle());
				list.add(map);
			}
		}
		return list;
	}

	public void setOnClickItemInterface(OnClickItemInterface listener) {
		this.clickListener = listener;
	}
}
