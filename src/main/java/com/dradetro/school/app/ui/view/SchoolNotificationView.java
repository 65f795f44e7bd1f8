/*
 * Shows the signed-in user's circulars as a list and routes row taps to a registered
 * OnClickItemInterface. loadHttpData fetches the circular list for the stored username and parses
 * the response. loadDynacData then rebuilds the ListView adapter from the NoticeModel held by
 * GlobalApplication. The row builder and the click handler both read that same shared model by
 * position, so a row index points to the same CircularModel only while the model is unchanged
 * between display and tap. A LoadView over the current activity is shown while the request runs.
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
import com.dradetro.school.app.util.DateUtil;
import com.dradetro.school.app.util.SLog;
import com.dradetro.school.app.util.SharePrefUtil;
import com.dradetro.school.app.util.StringUtil;
import com.dradetro.school.app.xml.ParseXml;
import com.dradetro.school.app.xml.model.CircularModel;
import com.dradetro.school.app.xml.model.NoticeModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SchoolNotificationView extends LinearLayout implements View.OnClickListener {
	private ListView mListView;
	/**
	 * Progress indicator shown from a request's start until its finish or failure.
	 */
	private LoadView mLoadView;
	/**
	 * Receives every row tap. It must be set through setOnClickItemInterface before the list is
	 * tapped, because the handler calls it without a null check.
	 */
	private OnClickItemInterface clickListener;

	public SchoolNotificationView(Context context) {
		super(context);
		initView(context);
	}

	public SchoolNotificationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(final Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Attaching to this layout (third argument true) makes the inflated ListView findable by
		// id on the next line.
		inflater.inflate(R.layout.view_schoolnotice, this, true);

		mListView = (ListView) findViewById(R.id.schoolnoticelistview);
		mListView.setOnItemClickListener(new ListView.OnItemClickListener() {
	         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	String userName = SharePrefUtil.getString("username", "");
				String userRole = SharePrefUtil.getString("userrole", "");
				// Role matching ignores case and works by substring, so "Parent" or "PARENTS" both
				// take the parent branch. Any other role, including the empty default, opens the
				// plain detail page.
				if (userRole.toLowerCase().contains("parent")) {
					NoticeModel noticeModel = GlobalApplication.getInstance().getNoticeInfoModel();
					if (noticeModel != null) {
						List<CircularModel> circularArray = noticeModel.getNoticeArrayList();
						// For parents, a tap with no cached model or an empty list routes nowhere.
						if (circularArray != null && circularArray.size() != 0) {
							SLog.d(position+"-------------status------------------" +circularArray.get(position).getStatus());
							
							// Status "0" after StringUtil.replaceBlank marks a circular with no
							// reply yet. Any other status is routed as already replied.
							if (StringUtil.replaceBlank(circularArray.get(position).getStatus())
									.equals("0")) {
								// An unreplied but expired circular is routed the same way as a
								// replied one, so only circulars that are both unexpired and
								// unreplied open the submit page.
								if (DateUtil.isExpiry(circularArray.get(
										position).getExpiryDate())) {
									clickListener.clickEvent(-1, Constants.NOTICE_INNER_NOTICE_ALREADY_REPLIES, position);
								} else {
									clickListener.clickEvent(-1, Constants.NOTICE_INNER_NOTICE_SUBMIT, position);
								}
							} else {
								clickListener.clickEvent(-1, Constants.NOTICE_INNER_NOTICE_ALREADY_REPLIES, position);
							}
						}
					}
				} else {
					// The first argument is fixed at -1 in every branch. The second picks the
					// target page and the third carries the list position.
					clickListener.clickEvent(-1, Constants.NOTICE_INNER_NOTICE_DETAIL, position);
				}
	         }
	     });
	}

	public void loadHttpData(){
		SLog.d("loadHttpData-----------------------start----------");
		// Built from ActManager's current activity, not from this view's context, and rebuilt on
		// each call, so the dialog belongs to whichever activity is current when loading starts.
		mLoadView = new LoadView(ActManager.getInstance().getCurrentActivity());
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String userName = SharePrefUtil.getString("username", "");
		params.put("username", userName);
		String url = Constants.BASE_URL + "/Circular/GetCircularList";
		client.get(url, params,
				  new AsyncHttpResponseHandler() {
				      @Override
				      public void onSuccess(String response) {
				          super.onSuccess(response);
				          SLog.d("AsyncHttpClient-----------------------response----------");
				          // The response is parsed before loadDynacData runs, because getData
				          // reads GlobalApplication's notice model and not the response itself.
				          ParseXml xml = new ParseXml(response);
				          xml.parseActivitySchoolNoticeList();
				          loadDynacData();
				      }
				      @SuppressLint("NewApi")
				      @Override
				      public void onStart() {
				    	  super.onStart();
				          SLog.d("AsyncHttpClient-----------------------onStart");

							// Showing a dialog on a finishing or destroyed activity can fail with
							// a window token error, so the show is skipped. isDestroyed exists
							// only from API 17, hence the NewApi suppression.
							if(ActManager.getInstance().getCurrentActivity().isFinishing() || ActManager.getInstance().getCurrentActivity().isDestroyed()) { 
							    // The activity has become invalid
							    return;
							}
				          mLoadView.show();
				      }
				      @SuppressLint("NewApi")
				      @Override
				      public void onFinish() {
				          super.onFinish();
				          SLog.d("AsyncHttpClient-----------------------onFinish");
				          // Same guard as onStart: dismissal is skipped once the activity is going
				          // away.
				          if(ActManager.getInstance().getCurrentActivity().isFinishing() || ActManager.getInstance().getCurrentActivity().isDestroyed()) { 
				              // The activity has become invalid
				              return;
				        	}
				          mLoadView.dismiss();
				      }
				      @SuppressLint("NewApi")
				      @Override
				      public void onFailure(Throwable error, String response) {
				          SLog.e("AsyncHttpClient-----------------------onFailure--------------"+error);
				          if(ActManager.getInstance().getCurrentActivity().isFinishing() || ActManager.getInstance().getCurrentActivity().isDestroyed()) { 
				              // The activity has become invalid
				              return;
				        	}
				          mLoadView.dismiss();
				      }
				  });
	}
	@Override
	public void onClick(View v) {
		v.getId();
	}
	public void loadDynacData(){
		// The from-keys and to-ids pair by index: "img" fills R.id.imgdot, "title" fills
		// R.id.title, and so on through "response" filling R.id.response.
		SimpleAdapter adapter = new SimpleAdapter(GlobalApplication.getInstance().getApplicationContext(), getData(),
				R.layout.listview_item_school,
				new String[] { "img", "title", "name", "info","response" },
				new int[] { R.id.imgdot,R.id.title, R.id.name, R.id.info, R.id.response });
		mListView.setAdapter(adapter);
	}
    /**
     * Builds one map per circular in list order, so a map's index equals the position the click
     * handler later uses. Returns an empty list when no notice model is cached.
     */
    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        NoticeModel mNoticeModel = GlobalApplication.getInstance().getNoticeInfoModel();
        SLog.e("latestNewsModelArray-------schoolInfoModel-----------------"+mNoticeModel);
        if (mNoticeModel != null) {
        	List<CircularModel> latestNews = mNoticeModel.getNoticeArrayList();
        	if (latestNews != null && latestNews.size() != 0) {
        		SLog.e("latestNewsModelArray------------------------" + latestNews.size());
        	}
        	String rsp="";
            for (CircularModel news : latestNews) {
                Map<String, Object> map = new HashMap<String, Object>();
                // Stores an Integer drawable id, which SimpleAdapter applies to an ImageView as an
                // image resource.
                map.put("img", (StringUtil.replaceBlank(news.getStatus()).equals("0"))?R.drawable.note_not_read:R.drawable.note_readed);
                map.put("title", news.getTitle().trim());
                map.put("name", news.getStudentName().trim());
                map.put("info", news.getDate().trim());
                // Status "0" and expired gives the expired string, and status "0" and unexpired
                // gives non_reply. Any other status gives reply; for example, status "1" shows
                // reply whatever its expiry date.
                rsp = (StringUtil.replaceBlank(news.getStatus())
						.equals("0")) ? (DateUtil.isExpiry(news
								.getExpiryDate())) ? getResources().getString(R.string.expired) : getResources().getString(R.string.non_reply) : getResources().getString(R.string.reply);
                map.put("response",rsp);
                list.add(map);
            }
        }
        return list;
    }
	/**
	 * Registers the receiver of row taps, replacing any earlier one.
	 */
	public void setOnClickItemInterface(OnClickItemInterface listener) {
		clickListener = listener;
	}
}
