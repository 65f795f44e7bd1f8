/*
 * Collects a user name and password and posts them to the login endpoint, together with the
 * application's registration id and a device type, then reports the result by toast. On success
 * the trimmed credentials go into shared preferences, along with the raw response body as the user
 * role, and the listener set through setOnClickItemInterface is told which inner view to open for
 * the focused tab. On failure the saved user name is cleared. Each request builds its own LoadView
 * and shows it only while the current activity is alive.
 */
package com.dradetro.school.app.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class LoginView  extends LinearLayout implements View.OnClickListener{
	private EditText ed_UserName;
	private EditText ed_UserPass;
	private Button btn_Login;
	/**
	 * Must be set before a successful login, because the success path calls it directly for tab
	 * indexes 1 to 5.
	 */
	private OnClickItemInterface clickListener;
	public LoginView(Context context) {
		super(context);
		initView(context);
	}
	public LoginView(Context context, AttributeSet attrs){
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context){
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View view = layoutInflater.inflate(R.layout.view_login, this, true);
		ed_UserName = (EditText)view.findViewById(R.id.txt_username);
		ed_UserPass = (EditText)view.findViewById(R.id.txt_password);
		btn_Login = (Button)view.findViewById(R.id.btn_login);
		ed_UserPass.setHint(getResources().getString(R.string.enter_password));
		btn_Login.setOnClickListener(this);
		// The text fields also send their clicks here, but only the button id has a case, so taps
		// on them fall to default.
		ed_UserName.setOnClickListener(this);
		ed_UserPass.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_login:
              // Both checks test the raw text, so a field holding only spaces passes here and is
              // later trimmed to an empty string in loadHttpData.
              if (TextUtils.isEmpty(ed_UserName.getText())) {
            	  SToast.getInstance().ToastLong("請輸入你的帳戶!");
              	return;
              }
              if (TextUtils.isEmpty(ed_UserPass.getText())) {
            	  SToast.getInstance().ToastLong("請輸入你的密碼!");
              	return;
              }
              // After the request is started, control falls into default, which only breaks.
              loadHttpData();
        default:
            break;
        }
    }
	public  void loadHttpData(){
	// Each request shows and dismisses its own dialog.
	final LoadView loadView = new LoadView(ActManager.getInstance().getCurrentActivity());
	String  url = Constants.BASE_URL + "/Register/Login";
    
	AsyncHttpClient  client = new AsyncHttpClient();
	RequestParams  params = new RequestParams();
	params.put("username", ed_UserName.getText().toString().trim());
	params.put("password", ed_UserPass.getText().toString().trim());
	// TextUtils.isEmpty also covers null, so the token key is always sent, as an empty string when
	// no registration id is available.
	params.put("token", TextUtils.isEmpty(GlobalApplication.getInstance().getRegId())?"":GlobalApplication.getInstance().getRegId());
	// Logs only whether the id is set, never its value.
	SLog.e("token:login:::"+(TextUtils.isEmpty(GlobalApplication.getInstance().getRegId())?"empty":"set"));
	params.put("device_type","1");
	client.post(url, params, new AsyncHttpResponseHandler(){
		   @Override
        public void onSuccess(final String response) {
            super.onSuccess(response);
            // Any body containing the substring error counts as a failed login, whatever else it
            // holds. Any other body is stored whole as the user role.
            if (response.contains("error")) {
 	           // Only the user name is cleared here, so a saved password and role from an earlier
 	           // login stay in preferences.
 	           SharePrefUtil.putString("username", "");
 	           SharePrefUtil.commit();
        	   SToast.getInstance().ToastLong(R.string.login_fail);
            }else{
        	  // The fields are read again when the response arrives, so edits made while the
        	  // request was in flight are what get saved.
        	  SharePrefUtil.putString("username", ed_UserName.getText().toString().trim());
    		  SharePrefUtil.putString("userpass", ed_UserPass.getText().toString().trim());
    		  SharePrefUtil.putString("userrole", response);
    		  SharePrefUtil.commit();
        	  SLog.d("AsyncHttpClient-----------------------response----------：："+ response);
        	  // Picks the inner view for the focused tab. For example, index 2 passes
        	  // ABSLEAVE_INNER_LEAVELIST. An index outside 1 to 5 opens nothing, but the success
        	  // toast still shows.
        	  if(GlobalApplication.getInstance().getFocusTabIndex()==1){
        		  clickListener.clickEvent(-1,Constants.NOTICE_INNER_NOTICE, 0);
        	  }else if(GlobalApplication.getInstance().getFocusTabIndex() ==2){
        		  clickListener.clickEvent(-1,Constants.ABSLEAVE_INNER_LEAVELIST, 0);
        	  }else if(GlobalApplication.getInstance().getFocusTabIndex() ==3){
        		  clickListener.clickEvent(-1,Constants.CONSTRACT_INNER_FELLOWLIST, 0);
        	  }else if(GlobalApplication.getInstance().getFocusTabIndex() ==4){
        		  clickListener.clickEvent(-1,Constants.SETTING_INNER_SETTINGVIEW, 0);
        	  }else if(GlobalApplication.getInstance().getFocusTabIndex() ==5){
        		  clickListener.clickEvent(-1,Constants.HOMEWORK_INNER_LIST, 0);
        	  }
        	  SToast.getInstance().ToastLong(R.string.login_success);
            }       
        }

        // isDestroyed needs API level 17, and the annotation keeps lint from flagging it.
        @SuppressLint("NewApi")
		@Override
        public void onStart() {
            super.onStart();
            SLog.d("AsyncHttpClient-----------------------onStart");
    		// The dialog is shown only while the activity is neither finishing nor destroyed,
    		// since showing a dialog on a dead window throws. The activity is looked up at
    		// callback time, so it can differ from the one the dialog was built with.
    		if(!ActManager.getInstance().getCurrentActivity().isFinishing()&&!ActManager.getInstance().getCurrentActivity().isDestroyed())
    			loadView.show();
        }

        @SuppressLint("NewApi")
		@Override
        public void onFinish() {
            super.onFinish();
            SLog.d("AsyncHttpClient-----------------------onFinish");
    		if(!ActManager.getInstance().getCurrentActivity().isFinishing()||!ActManager.getInstance().getCurrentActivity().isDestroyed())
    			loadView.dismiss();
        }
        
        @SuppressLint("NewApi")
		@Override
        public void onFailure(Throwable e, String response) {
      	   // Network or HTTP failures also clear the saved user name and show the same failure
      	   // toast as an error response.
      	   SLog.e("AsyncHttpClient-----------------------onFailure--------------" + e);
      	   SharePrefUtil.putString("username", "");
      	   SharePrefUtil.commit();
      	   SToast.getInstance().ToastLong(R.string.login_fail);
    		if(!ActManager.getInstance().getCurrentActivity().isFinishing()||!ActManager.getInstance().getCurrentActivity().isDestroyed())
    			loadView.dismiss();
         }
       });
	}
	/**
	 * Holds a single listener; a new call replaces the earlier one.
	 */
	public  void setOnClickItemInterface(OnClickItemInterface listener){
		this.clickListener = listener;
	}
}
