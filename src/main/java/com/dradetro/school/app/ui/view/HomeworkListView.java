/*
 * Shows the homework list for the logged-in user and forwards row taps to the host. loadHttpData
 * posts the stored username as parentId to /homework, and ParseXml stores the reply in
 * GlobalApplication's HomeworkListModel. loadDynacData builds a SimpleAdapter from that model,
 * with the LoginID as the title and the Name as the info. A tap reports HOMEWORK_INNER_DETAIL_LIST
 * with the row position for parent or student roles. reloadListView rebuilds the rows from the
 * model already in memory without a new request.
 */
package com.dradetro.school.app.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dradetro.school.app.R;
import com.dradetro.school.app.cache.Constants;
import com.dradetro.school.app.api.GlobalApplication;
import com.dradetro.school.app.interfaces.OnClickItemInterface;
import com.dradetro.school.app.util.ActManager;
import com.dradetro.school.app.util.SLog;
import com.dradetro.school.app.util.SharePrefUtil;
import com.dradetro.school.app.xml.ParseXml;
import com.dradetro.school.app.xml.model.HomeworkListModel;
import com.dradetro.school.app.xml.model.HomeworkModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeworkListView extends LinearLayout {
	private LinearLayout headView;
	private ListView mListView;
	private LoadView mLoadView;
	private OnClickItemInterface clickListener;
	/**
	 * While true, onFinish keeps the loading dialog visible. Both the student success path and
	 * onFailure clear it.
	 */
	private boolean isGoOnLoading;
	/**
	 * Holds the adapter last built by loadDynacData, which the student branch sets on the list a
	 * second time.
	 */
	private SimpleAdapter simAdapter;
	private boolean reBuildHeader;
	
	public HomeworkListView(Context context) {
		super(context);
		this.mContext = context;
		initView(context);
	}
	private List<LinearLayout> nameViewList=new ArrayList<LinearLayout>();
	public HomeworkListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView(context);
	}

	private Context mContext;

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_homeworklist,
				this, true);
		
		mListView = (ListView)findViewById(R.id.hwlistview);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
					SharePrefUtil.getString("username", "");
					// The role is read from preferences at tap time, so a changed role takes
					// effect on the next tap. Roles containing neither "parent" nor "student"
					// ignore the tap.
					final String userRole = SharePrefUtil.getString("userrole", "");
					SLog.e("onItemClick----------------------------"+pos);
					if (userRole.toLowerCase().contains("parent")) {
						clickListener.clickEvent(-1, Constants.HOMEWORK_INNER_DETAIL_LIST,pos);
					} else if (userRole.toLowerCase().contains("student")) {
						clickListener.clickEvent(-1, Constants.HOMEWORK_INNER_DETAIL_LIST,pos);
						
					}
			}
		});
		// The loading dialog belongs to the activity that ActManager reports as current when this
		// view is built.
		mLoadView = new LoadView(ActManager.getInstance().getCurrentActivity());
	}
	
	public void loadHttpData() {
		AsyncHttpClient dradetro = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		final String userName = SharePrefUtil.getString("username", "");
		final String userRole = SharePrefUtil.getString("userrole", "");
		// The username is sent as parentId for both parent and student roles.
		params.put("parentId", userName);
		dradetro.post(Constants.BASE_URL + "/homework", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						SLog.d("AsyncHttplaiking-----------------------response----------");
						ParseXml parseXml = new ParseXml(response);
						// Parsing fills the global HomeworkListModel, which getData then reads.
						// Because of this, loadDynacData must follow the parse.
						parseXml.parseActivityHomeworkList();
						
						// Both roles rebuild the rows. The student branch also clears
						// isGoOnLoading and sets the same adapter again. Other roles leave the
						// list as it was.
						if (userRole.toLowerCase().contains("parent")) {
							loadDynacData();
						} else if (userRole.toLowerCase().contains("student")) {
							isGoOnLoading = false;
							loadDynacData();
							
							mListView.setAdapter(simAdapter);
						}
					}

					@Override
					@SuppressLint("NewApi")
					public void onStart() {
						super.onStart();
						SLog.d("AsyncHttplaiking-----------------------onStart");
						// The dialog is shown only while the current activity is neither finishing
						// nor destroyed. isDestroyed needs API 17, hence the NewApi suppression.
						if(!ActManager.getInstance().getCurrentActivity().isFinishing()&&!ActManager.getInstance().getCurrentActivity().isDestroyed())
						mLoadView.show();
					}

					@Override
					@SuppressLint("NewApi")
					public void onFinish() {
						super.onFinish();
						SLog.d("AsyncHttplaiking-----------------------onFinish");
						if(!ActManager.getInstance().getCurrentActivity().isFinishing()||!ActManager.getInstance().getCurrentActivity().isDestroyed())
						if (!isGoOnLoading)mLoadView.dismiss();
					}

					@Override
					public void onFailure(Throwable e, String response) {
						super.onFailure(e);
						SLog.e("AsyncHttplaiking-----------------------onFailure--------------"
								+ e);
						isGoOnLoading = false;
						mLoadView.dismiss();
					}

				});
	}


	/**
	 * Each call makes a new adapter from the current global model, so the rows always reflect the
	 * latest parse.
	 */
	public void loadDynacData() {

		simAdapter = new SimpleAdapter(GlobalApplication.getInstance()
				.getApplicationContext(), getData(),R.layout.listview_item,
				new String[] { "title", "info" },new int[] { R.id.title, R.id.info });
		mListView.setAdapter(simAdapter);
	}
	
	/**
	 * Rebuilds the rows from data already parsed, with no network call.
	 */
	public void reloadListView(){
		reBuildHeader=true;
		// the header view is never bound, so it may be missing
		if (headView != null) {
			headView.removeAllViews();
		}
		loadDynacData();
	}

	/**
	 * Produces one row per HomeworkModel, with title set to the trimmed LoginID and info set to
	 * the trimmed Name. It returns an empty list when the global model is null.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		HomeworkListModel homewrokListModel = GlobalApplication.getInstance().getHomeworkListModel();
		if (homewrokListModel != null) {
			List<HomeworkModel>HomeworkArray = homewrokListModel.getHomeworkList();
			SLog.e("HomewrokListModel------------------------"+ HomeworkArray.size());
			for (HomeworkModel homeworkModel : HomeworkArray) {
				SLog.e(homeworkModel.getLoginID());
				SLog.e(homeworkModel.getName());
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("title", homeworkModel.getLoginID().trim());
				map.put("info", homeworkModel.getName().trim());
				list.add(map);
			}
		}
		return list;
	}

	public void setOnClickItemInterface(OnClickItemInterface listener) {
		this.clickListener = listener;
	}
	
	
	
}
