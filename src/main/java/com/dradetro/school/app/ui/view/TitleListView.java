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
import com.dradetro.school.app.xml.model.SchoolInfoModel;
import com.dradetro.school.app.xml.model.TitleURLModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A list page of the home flipper: a layout holding one ListView, one row per title of a model list.
 * The list is the one SchoolInfoView's GetContent request stored; a tap sends (group, code, position),
 * and the position indexes that same list.
 */
abstract class TitleListView<T extends TitleURLModel> extends LinearLayout {
	private final int group;
	private final int code;
	private ListView mListView;
	private OnClickItemInterface clickListener;

	TitleListView(Context context, AttributeSet attrs, int layout, int listId, int group, int code) {
		super(context, attrs);
		this.group = group;
		this.code = code;
		LayoutInflater.from(context).inflate(layout, this, true);
		mListView = (ListView) findViewById(listId);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				clickListener.clickEvent(TitleListView.this.group, TitleListView.this.code, pos);
			}
		});
	}

	/** The page's list in the stored content, or null. */
	abstract List<T> items(SchoolInfoModel schoolInfoModel);

	public void loadData() {
		SimpleAdapter simAdapter = new SimpleAdapter(GlobalApplication.getInstance()
				.getApplicationContext(), getData(), R.layout.listview_item,
				new String[] { "title" }, new int[] { R.id.title });
		mListView.setAdapter(simAdapter);
	}

	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		SchoolInfoModel schoolInfoModel = GlobalApplication.getInstance().getSchoolInfoModel();
		if (schoolInfoModel != null && items(schoolInfoModel) != null) {
			for (T model : items(schoolInfoModel)) {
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
