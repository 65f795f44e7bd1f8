package com.dradetro.school.app.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dradetro.school.app.R;
import com.dradetro.school.app.util.SToast;
import com.dradetro.school.app.util.SharePrefUtil;

/**
 * Asks for the user's password again before a submission. A password equal to the stored one
 * (pref "userpass") sends one Message to the submit handler and closes the dialog; a wrong one
 * shows re_enter_pwd_error and keeps it open. Cancel closes it and sends nothing.
 */
public class ReEnterPwdDialog extends Dialog {
	private Handler submitHandler;

	public ReEnterPwdDialog(Context context, int theme) {
		super(context, theme);
	}

	public void setSubmitHandler(Handler submitHandler) {
		this.submitHandler = submitHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_re_enter_pwd);

		final EditText editPwd = (EditText) findViewById(R.id.editpwd);
		Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
		Button buttonSubmit = (Button) findViewById(R.id.buttonSubmit);

		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		buttonSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String password = editPwd.getText().toString();
				if (password.equals(SharePrefUtil.getString("userpass", ""))) {
					submitHandler.sendMessage(submitHandler.obtainMessage());
					dismiss();
				} else {
					SToast.getInstance().ToastShort(R.string.re_enter_pwd_error);
				}
			}
		});
	}
}
