/*
 * Form for sending a message to the administrator: two text fields are posted to the server
 * together with the stored username. A successful post switches the app to the fellow list through
 * a Handler held by the application object. loadHttpTask is the only entry point. It checks the
 * input, builds the request and wires callbacks that show and hide the loading view and report the
 * result by toast. AsyncHttpClient calls them in the order onStart, then onSuccess or onFailure,
 * then onFinish.
 */
package com.dradetro.school.app.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dradetro.school.app.R;
import com.dradetro.school.app.cache.Constants;
import com.dradetro.school.app.api.GlobalApplication;
import com.dradetro.school.app.interfaces.OnClickItemInterface;
import com.dradetro.school.app.util.ActManager;
import com.dradetro.school.app.util.SLog;
import com.dradetro.school.app.util.SToast;
import com.dradetro.school.app.util.SharePrefUtil;
import com.dradetro.school.app.util.StringUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * contact admin view
 * 
 *
 */
public class AdminDetailView extends LinearLayout {
	
	private OnClickItemInterface clickListener;
	private LoadView mLoadView;
	
	private EditText edMsgContent;
	private EditText edContent;
	
	public AdminDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public AdminDetailView(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context){
		LayoutInflater.from(context).inflate(R.layout.view_constractadmin, this, true);
		edMsgContent = (EditText) findViewById(R.id.ed_msgcontent);
		edContent = (EditText) findViewById(R.id.ed_content);
        // The loading view is tied to the activity that is current when this view is built.
        mLoadView = new LoadView(ActManager.getInstance().getCurrentActivity());
	}

	/**
	 * process http with thread
	 * 
	 * 消息回复或新消息  
	 */
	public void loadHttpTask() {
		
		// A fresh client and parameter set are made on each call, so each call sends its own
		// request.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// With no saved username nothing is sent and no toast is shown; the call simply returns.
		final String userName = SharePrefUtil.getString("username", "");
		if(!TextUtils.isEmpty(userName)){
	        // Both fields are required: the first empty one stops the call with the same toast,
	        // and no request is made.
	        if(TextUtils.isEmpty(edMsgContent.getText().toString())){
	        	SToast.getInstance().ToastShort("輸入內容不能爲空!");
	        }else if(TextUtils.isEmpty(edContent.getText().toString())){
	        	SToast.getInstance().ToastShort("輸入內容不能爲空!");
	        }else{
	        	// Only the username goes through replaceBlank; the two texts are sent exactly as
	        	// typed.
	        	params.put("username", StringUtil.replaceBlank(userName));
				params.put("message", edMsgContent.getText().toString());
				params.put("content", edContent.getText().toString());
				client.post(Constants.BASE_URL + "/Message/NewMessageAdmin",params, new AsyncHttpResponseHandler() {

		            @Override
		            public void onSuccess(String response) {
		            	super.onSuccess(response);
		            	SLog.d("AsyncHttpClient-----------------------response----------");
		            	SToast.getInstance().ToastShort(getResources().getString(R.string.submit_sucess));
		            	// The message is obtained from and sent to the same application-wide
		            	// handler, with what set to CONSTRACT_INNER_FELLOWLIST; that handler
		            	// decides what the switch does.
		            	Message msg = GlobalApplication.getInstance().getSwitchToFellowListHandler().obtainMessage();
		            	msg.what=Constants.CONSTRACT_INNER_FELLOWLIST;
		            	GlobalApplication.getInstance().getSwitchToFellowListHandler().sendMessage(msg);
		            }
		            
		            @SuppressLint("NewApi")
		            @Override
		            public void onStart() {
		            	super.onStart();
		            	SLog.d("AsyncHttpClient-----------------------onStart");
		            	// The loading view is shown only while the current activity is neither finishing
		            	// nor destroyed. isDestroyed needs API 17, hence the NewApi suppression.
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
		            public void onFailure(Throwable e, String response){
		            	SLog.e("AsyncHttpClient-----------------------onFailure--------------"+e);
		            	// The fields are cleared neither here nor on success, so the typed text
		            	// stays for another attempt.
		            	SToast.getInstance().ToastShort(getResources().getString(R.string.submit_fail));
		            	if(!ActManager.getInstance().getCurrentActivity().isFinishing() || !ActManager.getInstance().getCurrentActivity().isDestroyed()){
		            		mLoadView.dismiss();
		            	}
		            }
		        });
	        }
		}
	}
	
	public void setOnClickItemInterface(OnClickItemInterface listener) {
		// Only stored; nothing in this view calls it.
		clickListener = listener;
	}

}
