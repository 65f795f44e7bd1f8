/*
 * Displays a fixed four-cell grid of icons with titles and turns taps into navigation requests for
 * a listener. Building the view inflates the layout, binds a SimpleAdapter to the shared list
 * lstImageItem and fills that list. Each fill also starts a POST to the GetContent endpoint while
 * a loading view is shown, and the XML reply is handed to ParseXml. Taps go through
 * ItemClickListener, which maps the grid position to a pair of constants and forwards them to the
 * listener registered with setOnClickItemInterface.
 */
package com.dradetro.school.app.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.dradetro.school.app.R;
import com.dradetro.school.app.cache.Constants;
import com.dradetro.school.app.interfaces.OnClickItemInterface;
import com.dradetro.school.app.util.ActManager;
import com.dradetro.school.app.util.SLog;
import com.dradetro.school.app.xml.ParseXml;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class SchoolInfoView extends LinearLayout implements View.OnClickListener {
	
	private GridView mGridview;
	/**
	 * Reads straight from lstImageItem, so that list must be changed in place and followed by
	 * notifyDataSetChanged; assigning a new list to the field would leave the adapter showing the
	 * old one.
	 */
	private SimpleAdapter simAdapter;
	/**
	 * Set from outside through setOnClickItemInterface; every tap dereferences it without a null
	 * check, so it must be set before the grid can be clicked.
	 */
	private OnClickItemInterface clickListener;
	/**
	 * Reassigned on every loadHttpData call; the response callbacks read this field when they run,
	 * not when their request started.
	 */
	private LoadView mLoadView;
	
	/**
	 * True after loadGridData and false after updateGridData; ItemClickListener picks its branch
	 * by it.
	 */
	private boolean isDefaultPage;
	private Context context;
	/**
	 * Icons pair by index with the title arrays below, so each icon and title array must keep the
	 * same length and order; the fill loops take their count from the icon array and would throw
	 * if a title array were shorter.
	 */
	private int[] updateGridImgIdArray = new int[] {R.drawable.calendar_icon,R.drawable.map_icon,R.drawable.contact_us_icon,R.drawable.homepage_icon};
	private int[] defaultGridImgIdArray = new int[] {R.drawable.calendar_icon,R.drawable.map_icon,R.drawable.contact_us_icon,R.drawable.homepage_icon};
	
	/**
	 * Field initializers run after the LinearLayout super constructor returns, so getResources()
	 * already has a context here.
	 */
	private String[] updateGridTitleArray = new String[] { getResources().getString(R.string.schoolinfo_calendardetail), getResources().getString(R.string.schoolinfo_mapdetail), getResources().getString(R.string.schoolinfo_constract),
			getResources().getString(R.string.schoolinfo_web) };
	
	private String[] defaultGridTitleArray = new String[] { getResources().getString(R.string.schoolinfo_calendardetail), getResources().getString(R.string.schoolinfo_mapdetail), getResources().getString(R.string.schoolinfo_constract),
			getResources().getString(R.string.schoolinfo_web) };
	
	/**
	 * Each entry holds an icon resource id under ItemImage and a title string under ItemText, the
	 * keys the adapter maps to R.id.ItemImage and R.id.ItemText.
	 */
	ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
	
	
	
	
	public SchoolInfoView(Context context) {
		super(context);
		initView(context);
	}
	
	public SchoolInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	/**
	 * Inflates with attachToRoot true so the layout's views become children of this LinearLayout,
	 * which lets findViewById find the grid. The adapter must be set before loadGridData runs,
	 * because that method notifies it.
	 */
	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_schoolinfo, this, true);
		mGridview = (GridView) findViewById(R.id.gridview);
		// 生成适配器的ImageItem <====> 动态数组的元素，两者一一对应
		simAdapter = new SimpleAdapter(context, lstImageItem,// 数据来源
				R.layout.gridview_item,// 加载包含图片和文字的自定义xml资源
				
				// 动态数组与ImageItem对应的子项
				new String[] { "ItemImage", "ItemText" },
				
				// ImageItem的XML文件里面的一个ImageView和一个TextView的ID
				new int[] { R.id.ItemImage, R.id.ItemText });
		// 添加并且显示
		mGridview.setAdapter(simAdapter);
		mGridview.setOnItemClickListener(new ItemClickListener());
		loadGridData();
	}
	
	/**
	 * Refills the shared list in place with the default icons and titles, notifies the adapter,
	 * then starts the network request; the four default entries become grid positions 0 to 3.
	 */
	public void loadGridData() {
		isDefaultPage = true;
		if (lstImageItem != null)
			lstImageItem.clear();
		int pageSize = defaultGridImgIdArray.length;
		for (int i = 0; i < pageSize; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", defaultGridImgIdArray[i]);// 添加图像资源的ID
			map.put("ItemText", defaultGridTitleArray[i]);// 添加标题文字
			lstImageItem.add(map);
		}
		simAdapter.notifyDataSetChanged();
		
		loadHttpData();
	}
	
	/**
	 * Works like loadGridData but reads the update arrays and clears isDefaultPage; the two array
	 * pairs hold the same four items, so the grid looks the same either way.
	 */
	public void updateGridData() {
		isDefaultPage = false;
		if (lstImageItem != null)
			lstImageItem.clear();
		int pageSize = updateGridImgIdArray.length;
		for (int i = 0; i < pageSize; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", updateGridImgIdArray[i]);// 添加图像资源的ID
			map.put("ItemText", updateGridTitleArray[i]);// 添加标题文字
			lstImageItem.add(map);
		}
		simAdapter.notifyDataSetChanged();
		
		loadHttpData();
	}
	
	/**
	 * Creates the loading view on the activity ActManager reports as current, then POSTs with no
	 * parameters to BASE_URL plus /GetContent. The library calls onStart first, then onSuccess or
	 * onFailure, then onFinish; onStart shows the loading view, and onFailure and onFinish dismiss
	 * it.
	 */
	private void loadHttpData() {
		mLoadView = new LoadView(ActManager.getInstance().getCurrentActivity());
		String urlPath = Constants.BASE_URL + "/GetContent";
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(urlPath, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				SLog.d("AsyncHttpClient-----------------------response----------" + response);
				
				// Only parsing happens here; the grid is not rebuilt from the reply.
				ParseXml mParseXml = new ParseXml(response);
				// 调用解析方法
				mParseXml.parseActivitySchoolInfoList();
				
			}
			
			@SuppressLint("NewApi")
            @Override
			public void onStart() {
				super.onStart();
				SLog.d("AsyncHttpClient-----------------------onStart");
				// The loading view is shown only while the current activity is neither finishing
				// nor destroyed; isDestroyed needs API level 17, which the NewApi suppression on
				// this method covers.
				if(!ActManager.getInstance().getCurrentActivity().isFinishing() && !ActManager.getInstance().getCurrentActivity().isDestroyed()){
					mLoadView.show();
				}
				
			}
			
			@SuppressLint("NewApi")
            @Override
			public void onFinish() {
				super.onFinish();
				SLog.d("AsyncHttpClient-----------------------onFinish");
				
				if(!ActManager.getInstance().getCurrentActivity().isFinishing() || !ActManager.getInstance().getCurrentActivity().isDestroyed()){
					mLoadView.dismiss();
				}
			}
			
			@SuppressLint("NewApi")
            @Override
			public void onFailure(Throwable error, String content) {
				SLog.e("AsyncHttpClient-----------------------onFailure--------------" + error);
				
				if(!ActManager.getInstance().getCurrentActivity().isFinishing() || !ActManager.getInstance().getCurrentActivity().isDestroyed()){
					mLoadView.dismiss();
				}
			}
		});
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			
		}
	}
	
	/**
	 * Converts a grid position into clickEvent(group, inner, pos + 1). For example, tapping
	 * position 2 sends GRID_CONSTRACT, GRID_CONSTRACT_INNER_DETAIL and 3. Positions outside 0 to 3
	 * send nothing.
	 */
	public class ItemClickListener implements AdapterView.OnItemClickListener {
		
		public void onItemClick(AdapterView<?> arg0,// The AdapterView where the
				// click happened
				View arg1,// The view within the AdapterView that was clicked
				int pos,// The position of the view in the adapter
				long arg3// The row id of the item that was clicked
		) {
			SLog.i("position========================" + pos + "============clickListener==========="+clickListener);
			// Both branches send the same constants for each position, so taps behave the same
			// whichever fill ran last.
			if (isDefaultPage) {
				switch (pos) {
					case 0:// calendar
						clickListener.clickEvent(Constants.GRID_CALENDAR, Constants.GRID_CALENDAR_INNER_DETAIL, pos + 1);
						
						break;
					case 1:// map
						
						clickListener.clickEvent(Constants.GRID_MAP, Constants.GRID_MAP_INNER_POS, pos + 1);
						
						break;
					case 2:// constract
						
						clickListener.clickEvent(Constants.GRID_CONSTRACT, Constants.GRID_CONSTRACT_INNER_DETAIL, pos + 1);
						
						break;
					case 3:// homepage
						
						clickListener.clickEvent(Constants.GRID_WEB, Constants.GRID_WEB_INNER_WAP, pos + 1);
						
						break;
					
				}
			} else {
				switch (pos) {
					case 0:// calendar
						clickListener.clickEvent(Constants.GRID_CALENDAR, Constants.GRID_CALENDAR_INNER_DETAIL, pos + 1);
						
						break;
					case 1:// map
						
						clickListener.clickEvent(Constants.GRID_MAP, Constants.GRID_MAP_INNER_POS, pos + 1);
						
						break;
					case 2:// constract
						
						clickListener.clickEvent(Constants.GRID_CONSTRACT, Constants.GRID_CONSTRACT_INNER_DETAIL, pos + 1);
						
						break;
					case 3:// homepage
						
						clickListener.clickEvent(Constants.GRID_WEB, Constants.GRID_WEB_INNER_WAP, pos + 1);
						
						break;
					
				}
			}
		}
	}
	
	/**
	 * Replaces any earlier listener; with null stored here, the next tap throws.
	 */
	public void setOnClickItemInterface(OnClickItemInterface listener) {
		clickListener = listener;
	}
}
