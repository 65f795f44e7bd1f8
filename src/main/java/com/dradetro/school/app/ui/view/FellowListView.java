/*
 * Lists the parent messages for the logged-in user. loadHttpData posts the stored username to
 * GetMessageToParent, and ParseXml stores the reply in GlobalApplication's
 * MessageToParentListModel. loadDynacData then builds a fresh SimpleAdapter from that model. A row
 * tap goes to the host through clickListener with CONSTRACT_INNER_FELLOWDETAIL and the row
 * position, which FellowDetailView uses to index the same global list. A LoadView is shown while
 * the request runs, and the listener must be set before rows can be tapped.
 */
package com.dradetro.school.app.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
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
import com.dradetro.school.app.xml.model.MessageToParentListModel;
import com.dradetro.school.app.xml.model.MessageToParentModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FellowListView extends LinearLayout implements View.OnClickListener {
	
	private ListView mListView;
	private OnClickItemInterface clickListener;
	private LoadView mLoadView;
	
	public FellowListView(Context context) {
		super(context);
		initView(context);
	}
	
	public FellowListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context){
		LayoutInflater.from(context).inflate(R.layout.view_constractlist, this,
				true);
		
		mListView = (ListView)findViewById(R.id.constractlistview);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				
				// The row position equals the index in the message array, because getData adds
				// exactly one row per model in array order.
				clickListener.clickEvent(-1, Constants.CONSTRACT_INNER_FELLOWDETAIL, pos);
			}
		});
		// The loading dialog is tied to whichever activity ActManager reports as current at
		// construction time, not to the context passed in.
		mLoadView = new LoadView(ActManager.getInstance().getCurrentActivity());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}

	}
	
	public void loadHttpData(){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// The username defaults to "" when none has been stored, and an empty username is still
		// posted.
		String userName = SharePrefUtil.getString("username", "");
		params.put("username", userName);
		client.post(Constants.BASE_URL + "/Message/GetMessageToParent", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						SLog.d("AsyncHttpClient-----------------------response----------");
						
						ParseXml parseXml = new ParseXml(response);
						Log.e("DEBUG", response);
						// Parsing must come before loadDynacData, because getData reads the parsed
						// model back from GlobalApplication rather than from this response.
						parseXml.parseActivityGetMessageToParentList();
						
						loadDynacData();
					}

					@Override
					@SuppressLint("NewApi")
					public void onStart() {
						super.onStart();
						SLog.d("AsyncHttpClient-----------------------onStart");
						// The dialog is shown only while the current activity is neither finishing
						// nor destroyed. isDestroyed needs API 17, which is why the NewApi lint
						// suppression is present.
						if(!ActManager.getInstance().getCurrentActivity().isFinishing()&&!ActManager.getInstance().getCurrentActivity().isDestroyed())
						mLoadView.show();
					}

					@Override
					@SuppressLint("NewApi")
					public void onFinish() {
						super.onFinish();
						SLog.d("AsyncHttpClient-----------------------onFinish");
						if(!ActManager.getInstance().getCurrentActivity().isFinishing()||!ActManager.getInstance().getCurrentActivity().isDestroyed())
						mLoadView.dismiss();
					}

					@Override
					@SuppressLint("NewApi")
					public void onFailure(Throwable e, String response) {
						SLog.e("AsyncHttpClient-----------------------onFailure--------------"
								+ e);
						if(!ActManager.getInstance().getCurrentActivity().isFinishing()||!ActManager.getInstance().getCurrentActivity().isDestroyed())
						mLoadView.dismiss();
					}

				});
	}
	
	public void loadDynacData(){

		// Each call replaces the adapter as a whole, so rows from an earlier load are discarded.
		// The keys in the from array must match the map keys written in getData.
		SimpleAdapter simAdapter = new SimpleAdapter(GlobalApplication.getInstance().getApplicationContext(),
							getData(), R.layout.listview_item_fellow, new String[] { "img", "title","info","isreaded" },
							new int[] { R.id.imgdot,R.id.title,R.id.info,R.id.isreaded });
						
		mListView.setAdapter(simAdapter);
	}

	
	
	/**
	 * Builds one map per message and returns an empty list when the global model is null, which
	 * gives an empty ListView.
	 */
	private List<Map<String, Object>> getData() {

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		
		MessageToParentListModel messageToParentListModel = GlobalApplication.getInstance().getMessageToParentListModel();
		
		SLog.e("messageToParentListModel------------------------"
				+ messageToParentListModel);
		
		if (messageToParentListModel != null) {
			List<MessageToParentModel> messageToParentArray = messageToParentListModel.getMessageToParentArray();
			for (MessageToParentModel messageToParentModel : messageToParentArray)  {
				Map<String, Object> map = new HashMap<String, Object>();

				// Only "Y", compared after trimming and ignoring case, picks the read icon. For
				// example, " y " gives mail_readed, while "N" or "" gives mail_not_read.
				map.put("img", messageToParentModel.getRead().trim().toUpperCase().equals("Y") ? R.drawable.mail_readed : R.drawable.mail_not_read);
				map.put("title", messageToParentModel.getTitle().trim());
				// The info column shows the message date, not its body.
				map.put("info", messageToParentModel.getDate().trim());
				// The same read test chooses the read or unread label text, so the icon and the
				// label always agree.
				map.put("isreaded", messageToParentModel.getRead().trim().toUpperCase().equals("Y") ? getResources().getString(R.string.read) : getResources().getString(R.string.unread));
				list.add(map);
			}
		}

		return list;
	}

	public void setOnClickItemInterface(OnClickItemInterface listener) {
		this.clickListener = listener;
	}

}
