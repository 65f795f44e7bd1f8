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
import com.dradetro.school.app.xml.model.LatestNewsModel;
import com.dradetro.school.app.xml.model.SchoolInfoModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Latest-news list (home flipper child 1), one row per news title.
 * The list is the one SchoolInfoView's GetContent request stored; a tap sends (100, 12, position),
 * and the position indexes that same list.
 */
public class LatestNewsView extends LinearLayout {
	private ListView mListView;
	private OnClickItemInterface clickListener;

	public LatestNewsView(Context context) {
		super(context);
		initView(context);
	}

	public LatestNewsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_latestnews, this, true);
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				clickListener.clickEvent(100, 12, pos);
			}
		});
	}

	public void loadLatestNews() {
		SimpleAdapter simAdapter = new SimpleAdapter(GlobalApplication.getInstance()
				.getApplicationContext(), getData(), R.layout.listview_item,
				new String[] { "title" }, new int[] { R.id.title });
		mListView.setAdapter(simAdapter);
	}

	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		SchoolInfoModel schoolInfoModel = GlobalApplication.getInstance().getSchoolInfoModel();
		if (schoolInfoModel != null && schoolInfoModel.getLatestNewsModelArray() != null) {
			for (LatestNewsModel model : schoolInfoModel.getLatestNewsModelArray()) {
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
