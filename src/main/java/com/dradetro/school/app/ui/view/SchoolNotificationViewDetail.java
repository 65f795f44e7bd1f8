/*
 * Shows one circular's attachment inside a WebView. Either loadHttpData overload works out a
 * student ID and a circular ID and sends them, with the stored username, to the circular detail
 * endpoint. On success it parses the reply and passes the attachment address from
 * GlobalApplication's notice detail model to showDetail. showDetail does not load the attachment
 * directly; it wraps the address in an embedded document-viewer page. A LoadView on the activity
 * that was current at construction covers each request, and clicks on two image ids forward fixed
 * codes to the registered OnClickItemInterface.
 */
package com.dradetro.school.app.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dradetro.school.app.R;
import com.dradetro.school.app.cache.Constants;
import com.dradetro.school.app.api.GlobalApplication;
import com.dradetro.school.app.interfaces.OnClickItemInterface;
import com.dradetro.school.app.util.ActManager;
import com.dradetro.school.app.util.SLog;
import com.dradetro.school.app.util.SharePrefUtil;
import com.dradetro.school.app.xml.ParseXml;
import com.dradetro.school.app.xml.model.CircularModel;
import com.dradetro.school.app.xml.model.NoticeModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class SchoolNotificationViewDetail extends LinearLayout implements View.OnClickListener  {
	/**
	 * Created once in initView against the activity current at construction, then reused for every
	 * request this view makes.
	 */
	private LoadView mLoadView;
	private OnClickItemInterface clickListener;
	/**
	 * Single display surface; each showDetail call replaces the page it shows.
	 */
	private WebView mWebView;

	public SchoolNotificationViewDetail(Context context) {
		super(context);
		initView(context);
	}

	public SchoolNotificationViewDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(final Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_wappage, this, true);

		mWebView = (WebView)findViewById(R.id.webview);
		Button back = (Button)findViewById(R.id.btn_back);
		Button forward = (Button)findViewById(R.id.btn_forward);
		// The shared layout carries navigation buttons. Both are hidden here, so this view offers
		// no back or forward control of its own.
		back.setVisibility(View.GONE);
		forward.setVisibility(View.GONE);

        WebSettings webSettings = mWebView.getSettings();  
        // The viewer page is scripted, so JavaScript is enabled and may open windows without a
        // user gesture.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        
        // A plain WebViewClient keeps link and redirect navigation inside this WebView instead of
        // handing it to an external browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setAnimationCacheEnabled(true);
        
        // With focus disabled, the WebView does not take key focus away from the surrounding
        // layout.
        mWebView.setFocusable(false);
        mWebView.setFocusableInTouchMode(false);

		mLoadView = new LoadView(ActManager.getInstance().getCurrentActivity());
	}
	@Override
	public void onClick(View v) {
		// Each image sends fixed codes: internal sends 103, 43, 1 and external sends 103, 42, 0. A
		// listener must be set beforehand.
		switch (v.getId()) {
			case R.id.image_internal:
				clickListener.clickEvent(103, 43, 1);
				break;
			case R.id.image_external:
				clickListener.clickEvent(103, 42, 0);
				break;
			default:
				break;
		}
	}
	/**
	 * The position indexes the cached notice list, so it must come from the same list the list
	 * view displayed. The request is sent only when a notice model exists and the username and all
	 * IDs are non-empty.
	 */
	public void loadHttpData(int position){
		NoticeModel mNoticeModel = GlobalApplication.getInstance().getNoticeInfoModel();
		if (mNoticeModel != null) {
			String studentNo = "";
			String parentNo = "";
			String circularId = "";
			List<CircularModel> circularArray = mNoticeModel.getNoticeArrayList();
			// With a null or empty list the IDs stay "", so the check below suppresses the
			// request: nothing loads and no dialog shows.
			if (circularArray != null && circularArray.size() != 0) {
				parentNo = circularArray.get(position).getID();
				studentNo = circularArray.get(position).getStudentID();
				circularId = circularArray.get(position).getID();
			}
			String userName = SharePrefUtil.getString("username", "");
			// TextUtils.isEmpty is true for both null and "", so a missing username or a null ID
			// from the model also blocks the call.
			if (!TextUtils.isEmpty(userName)&&!TextUtils.isEmpty(parentNo)&&!TextUtils.isEmpty(studentNo)&&!TextUtils.isEmpty(circularId)) {
				AsyncHttpClient client = new AsyncHttpClient();
				RequestParams params = new RequestParams();
				params.put("username", userName);
				params.put("studentId", studentNo);
				params.put("circularId", circularId);
				String url = Constants.BASE_URL + "/Circular/GetCircularDetail";
				client.get(url, params,
						  new AsyncHttpResponseHandler() {
						      @Override
						      public void onSuccess(String response) {
						          super.onSuccess(response);
						          ParseXml xml = new ParseXml(response);
						          xml.parseActivitySchoolNoticeDetail();
						          // The attachment address comes from the application-wide detail
						          // model filled after parsing, not from the raw response.
						          String url = GlobalApplication.getInstance().getNoticeDetailModel().getAttachment();
						          showDetail(url);
						          SLog.d("AsyncHttpClient-----------------------response----------");
						      }
						      @SuppressLint("NewApi")
						      @Override
						      public void onStart() {
						    	  super.onStart();
						          SLog.d("AsyncHttpClient-----------------------onStart");
					              // A finishing or destroyed activity cannot host the dialog, so
					              // the show is skipped. isDestroyed needs API 17, hence the
					              // NewApi suppression.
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
						          // In this client onFinish follows both success and failure. It
						          // uses the same guard before dismissing.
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
		}
	}
	/**
	 * Sends the same request as the position overload but takes the IDs from the given model
	 * instead of indexing the list. The cached list must still be non-null and non-empty, or the
	 * IDs stay "" and nothing is sent.
	 */
	public void loadHttpData(CircularModel circularModel){
		NoticeModel mNoticeModel = GlobalApplication.getInstance().getNoticeInfoModel();
		if (mNoticeModel != null) {
			String studentNo = "";
			String circularId = "";
			List<CircularModel> circularArray = mNoticeModel.getNoticeArrayList();
			if (circularArray != null && circularArray.size() != 0) {
				studentNo = circularModel.getStudentID();
				circularId = circularModel.getID();
			}
			String userName = SharePrefUtil.getString("username", "");
			// Unlike the position overload, this checks only the username, student ID and circular
			// ID.
			if (!TextUtils.isEmpty(userName)&&!TextUtils.isEmpty(studentNo)&&!TextUtils.isEmpty(circularId)) {
				AsyncHttpClient client = new AsyncHttpClient();
				RequestParams params = new RequestParams();
				params.put("username", userName);
				params.put("studentId", studentNo);
				params.put("circularId", circularId);
				String url = Constants.BASE_URL + "/Circular/GetCircularDetail";
				client.get(url, params,
						  new AsyncHttpResponseHandler() {
						      @Override
						      public void onSuccess(String response) {
						          super.onSuccess(response);
						          ParseXml xml = new ParseXml(response);
						          xml.parseActivitySchoolNoticeDetail();
						          String url = GlobalApplication.getInstance().getNoticeDetailModel().getAttachment();
						          showDetail(url);
						          SLog.d("AsyncHttpClient-----------------------response----------");
						      }
						      @SuppressLint("NewApi")
						      @Override
						      public void onStart() {
						    	  super.onStart();
						          SLog.d("AsyncHttpClient-----------------------onStart");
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
		}
	}
	/**
	 * Any attachment string, even an empty one, becomes a viewer load. The WebView fetches the
	 * viewer page, and the page is given the file address as a parameter.
	 */
	protected void showDetail(String pdf) {
		// Uri.encode escapes the whole address so it travels as a single query value. For example,
		// "a b/c.pdf" becomes "a%20b%2Fc.pdf", so slashes and spaces cannot break the outer URL.
		mWebView.loadUrl("https://docs.google.com/gview?embedded=true&url="+Uri.encode(pdf));
	}

	/**
	 * Sets the receiver for the image clicks handled in onClick, replacing any earlier one.
	 */
	public void setOnClickItemInterface(OnClickItemInterface listener) {
		clickListener = listener;
	}
}
