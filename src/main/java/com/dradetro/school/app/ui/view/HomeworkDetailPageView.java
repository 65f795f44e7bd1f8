/*
 * Pages through homework entries by loading each entry's URL into a WebView, with two buttons that
 * move an index through the list. loadHttpData(user) posts the stored username as parentId to
 * /homework/<user>, and ParseXml fills the global homework detail list. The first entry is then
 * loaded, and check_btn greys out the buttons at either end. The list field is registered with
 * GlobalApplication in initView and read back from it for parents. The request callback and both
 * button handlers therefore share index and homeworkDetailModelList, all on the UI thread.
 */
package com.dradetro.school.app.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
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
import com.dradetro.school.app.xml.model.HomeworkDetailModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class HomeworkDetailPageView extends LinearLayout implements View.OnClickListener {
	private WebView mWebView;
	private LoadView mLoadView;
	private OnClickItemInterface clickListener;
	/**
	 * While true, onFinish leaves the loading dialog up. Only onFailure assigns it, and it sets it
	 * to false.
	 */
	private boolean isGoOnLoading;
	private Button btnBack,btnForward;
	private LinearLayout web_controller;
	
	public HomeworkDetailPageView(Context context) {
		super(context);
		this.context=context;
		initView(context);
	}
	/**
	 * The list starts empty, and initView hands this same instance to GlobalApplication.
	 */
	private List<HomeworkDetailModel> homeworkDetailModelList=new ArrayList<HomeworkDetailModel>();
	/**
	 * index is the entry shown now. Both buttons check bounds before moving it, so it stays
	 * between 0 and size-1 whenever the list is not empty.
	 */
	private int index=0;
	
	public HomeworkDetailPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		
		configToNextAnim();
		
		initView(context);
	}
	
	private Context context;
	
	public HomeworkDetailPageView returnClass(){
		return this;
	}
	
	private void configToNextAnim(){

	}
	
	private void configToPreAnim(){
		
		AnimationUtils.loadAnimation(GlobalApplication.getInstance().getApplicationContext(), R.anim.slide_right_in);
		AnimationUtils.loadAnimation(GlobalApplication.getInstance().getApplicationContext(), R.anim.slide_right_out);
	}
	
	/**
	 * The NewApi suppression covers setDisplayZoomControls, which is reached only behind the SDK
	 * check below.
	 */
	@SuppressLint("NewApi")
	private void initView(Context context) {
		SLog.e("1231312312");
		LayoutInflater.from(context).inflate(R.layout.view_homeworkdetailpage,this, true);
		SLog.e("1231312312");
		mWebView = (WebView)findViewById(R.id.webview);
		
		btnBack=(Button)findViewById(R.id.btn_back);
		btnForward=(Button)findViewById(R.id.btn_forward);
		
		mLoadView = new LoadView(ActManager.getInstance().getCurrentActivity());
		
		homeworkDetailModelList.clear();
		// After this call the global detail list and this field are the same cleared object. A
		// later parse decides whether that stays true.
		GlobalApplication.getInstance().setHomeworkDetailModelList(homeworkDetailModelList);
		
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
		// an external browser.
		mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient()); 
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        
        mWebView.getSettings().setBuiltInZoomControls(true);
        
        // Built-in zoom allows pinch zoom, and hiding the display controls removes the on-screen
        // zoom buttons on API 14 and later.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
        	mWebView.getSettings().setDisplayZoomControls(false);
        }
        
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setAnimationCacheEnabled(true);
        
        btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// step to the next entry of the list
				if(homeworkDetailModelList.size()>index+1){
					index++;
					loadUrl(homeworkDetailModelList.get(index).getURL());					
				}
				
				check_btn();
			}
		});
        btnForward.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// step to the previous entry of the list
				if(index-1>=0){
					index--;
					loadUrl(homeworkDetailModelList.get(index).getURL());
					AnimationUtils.loadAnimation(GlobalApplication.getInstance().getApplicationContext(), R.anim.slide_left_in_out);
				}
				
				check_btn();
			}
		});

	}
	/**
	 * loadHttpData passes "" here when the list is empty.
	 */
	public void loadUrl(String url){
		mWebView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}

	}

	public void setOnClickItemInterface(OnClickItemInterface listener) {
		this.clickListener = listener;
	}
	
	/**
	 * null falls back to a plain WebChromeClient, so the WebView keeps a chrome client whatever is
	 * passed in.
	 */
	public void setWebChromeClient(WebChromeClient webChromeClient){
		if(webChromeClient==null){
			SLog.e("callmethod");
			mWebView.setWebChromeClient(new WebChromeClient());
		}else{
			mWebView.setWebChromeClient(webChromeClient);
		}
	}
	
	public void loadHttpData(String user) {
		AsyncHttpClient dradetro = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		final String userName = SharePrefUtil.getString("username", "");
		final String userRole = SharePrefUtil.getString("userrole", "");
		params.put("parentId", userName);
		// The user argument becomes the last path segment of the request URL.
		dradetro.post(Constants.BASE_URL + "/homework/" + user, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						SLog.d("AsyncHttplaiking-----------------------response----------");
						ParseXml parseXml = new ParseXml(response);
						parseXml.parseActivityHomeworkDetailList();
						// The index is reset before the new list is shown, so a position from the
						// previous list is not reused.
						index=0;
						
						// The role match ignores case and only needs the word somewhere in the
						// string, so "Parent" matches. Parents re-read the list from
						// GlobalApplication. Students keep the current field. A role containing
						// neither word loads nothing.
						if (userRole.toLowerCase().contains("parent")) {
							homeworkDetailModelList = GlobalApplication.getInstance().getHomeworkDetailModelList();
							if(homeworkDetailModelList.size()>0){
								loadUrl(homeworkDetailModelList.get(0).getURL());
								check_btn();
							}else{
								// With an empty list, check_btn is not called, so the button
								// backgrounds keep whatever state they had.
								loadUrl("");
							}
						} else if (userRole.toLowerCase().contains("student")) {
							if(homeworkDetailModelList.size()>0){
								loadUrl(homeworkDetailModelList.get(0).getURL());
								check_btn();
							}else{
								loadUrl("");
							}
						}
					}

					@Override
					@SuppressLint("NewApi")
					public void onStart() {
						super.onStart();
						SLog.d("AsyncHttplaiking-----------------------onStart");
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
	 * Greys out btnBack when index is at or past the last entry, and btnForward when index is 0 or
	 * less. For example, size 1 with index 0 greys both buttons, and size 0 also greys both, since
	 * -1 <= 0.
	 */
	public void check_btn(){
		SLog.e("index:"+index);
		SLog.e("homeworkDetailModelList.size() :"+homeworkDetailModelList.size());
		if((homeworkDetailModelList.size()-1)<=index){
			btnBack.setBackgroundResource(R.drawable.left_grey);
		}else{
			btnBack.setBackgroundResource(R.drawable.left);
		}
		if(index<=0){
			btnForward.setBackgroundResource(R.drawable.right_grey);
		}else{
			btnForward.setBackgroundResource(R.drawable.right);
		}
	}
}
