/*
 * Lets the user change their password. The form checks that the old and new fields are filled and
 * that the new password matches its confirmation, then posts the saved user name with the old and
 * new passwords to the change-password endpoint. A response containing error shows a failure
 * toast. Any other response stores the new password in preferences and asks the listener to return
 * to the settings view. A LoadView built for each request is shown while the call runs, and
 * loadDynacData clears all three fields.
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
import com.dradetro.school.app.interfaces.OnClickItemInterface;
import com.dradetro.school.app.util.ActManager;
import com.dradetro.school.app.util.SLog;
import com.dradetro.school.app.util.SToast;
import com.dradetro.school.app.util.SharePrefUtil;
import com.dradetro.school.app.util.StringUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class ModifyPasswordView extends LinearLayout implements View.OnClickListener{
	private Button btn_SubmitPassword;
	/**
	 * Must be set before a successful change, because the success path calls it directly.
	 */
	private OnClickItemInterface clickListener;
	private EditText ed_OldPassword;
    private EditText ed_NewPassword;
    private EditText ed_NewPassword_Comfirm;
	public ModifyPasswordView(Context context) {
		super(context);
		initView(context);
	}
	public ModifyPasswordView(Context context, AttributeSet attrs){
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context){
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View view = layoutInflater.inflate(R.layout.view_modifypassword, this, true);
		ed_OldPassword = (EditText)view.findViewById(R.id.txt_oldpassword);
		ed_NewPassword = (EditText)view.findViewById(R.id.txt_newpassword);
		ed_NewPassword_Comfirm = (EditText)view.findViewById(R.id.txt_newpassword_comfirm);
		btn_SubmitPassword = (Button)view.findViewById(R.id.btn_submit_password);
		btn_SubmitPassword.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_submit_password:
              // Only emptiness is checked, so whitespace-only passwords pass. Unlike the login
              // form, the values are sent untrimmed.
              if (TextUtils.isEmpty(ed_OldPassword.getText())) {
            	  SToast.getInstance().ToastLong(getResources().getString(R.string.enter_oldpassword));
              	return;
              }
              if (TextUtils.isEmpty(ed_NewPassword.getText())) {
            	  SToast.getInstance().ToastLong(getResources().getString(R.string.enter_newpassword));
              	return;
              }
              // TextUtils.equals compares contents, so abc and abc match, while abc and abd do
              // not. On a mismatch both new fields are cleared and the old password is kept.
              if (!TextUtils.equals(ed_NewPassword.getText(),ed_NewPassword_Comfirm.getText())) {
            	  SToast.getInstance().ToastLong(getResources().getString(R.string.password_notmatch));
            	  ed_NewPassword.setText("");
            	  ed_NewPassword_Comfirm.setText("");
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
		String url = Constants.BASE_URL + "/Register/ChangePassword";
		AsyncHttpClient  client = new AsyncHttpClient();
		RequestParams  params = new RequestParams();
		// The user name comes from preferences saved at login, passed through
		// StringUtil.replaceBlank, not from this form.
		params.put("username", StringUtil.replaceBlank(SharePrefUtil.getString("username", "")));
		params.put("oldPassword", ed_OldPassword.getText().toString());
		params.put("newPassword", ed_NewPassword.getText().toString());
		client.post(url, params, new AsyncHttpResponseHandler(){
		   @Override
	        public void onSuccess(final String response) {
	            super.onSuccess(response);
	              // As with login, any body containing the substring error counts as a failure.
	              if (response.contains("error")) {
	            	  SToast.getInstance().ToastLong(getResources().getString(R.string.modify_password_fail));
	              }else{
	            	// The new password is read from the field when the response arrives, not when
	            	// the request was sent.
	            	SharePrefUtil.putString("userpass", ed_NewPassword.getText().toString());
	            	SharePrefUtil.commit();
	            	SLog.d("AsyncHttpClient-----------------------response----------：："+ response);
	            	clickListener.clickEvent(-1,Constants.SETTING_INNER_SETTINGVIEW, 0);
	            	SToast.getInstance().ToastLong(getResources().getString(R.string.modify_password_sucess));
	              }
	        }

	        // isDestroyed needs API level 17, and the annotation keeps lint from flagging it.
	        @SuppressLint("NewApi")
			@Override
	        public void onStart() {
	            super.onStart();
	            SLog.d("AsyncHttpClient-----------------------onStart");
	    		// The dialog is shown only while the current activity is neither finishing nor
	    		// destroyed, since showing a dialog on a dead window throws.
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
	      	   SLog.e("AsyncHttpClient-----------------------onFailure--------------" + e);
	    		if(!ActManager.getInstance().getCurrentActivity().isFinishing()||!ActManager.getInstance().getCurrentActivity().isDestroyed())
	    			loadView.dismiss();
	    		  // This failure text is written inline, while the error-response and success
	    		  // paths use string resources.
	    		  SToast.getInstance().ToastLong("修改密碼失败!");
	        }
		 });
	}
	/**
	 * Holds a single listener; a new call replaces the earlier one.
	 */
	public  void setOnClickItemInterface(OnClickItemInterface listener){
		this.clickListener = listener;
	}
	/**
	 * Clears all three fields without touching any saved preferences.
	 */
	public  void loadDynacData(){
		ed_OldPassword.setText("");
		ed_NewPassword.setText("");
		ed_NewPassword_Comfirm.setText("");
	}
}
