/*
 * Builds the settings screen: it inflates the layout and binds its controls to the
 * shared-preference keys "login_always", "toggle", "lang" and "username". Login and
 * password-change screens are requested by posting messages to the application's show-login
 * handler. Picking a language saves "lang", changes the resource locale, re-reads every label
 * through refreshView, and then posts to two application handlers so other views can reload.
 * Logout sends a GET to the server. On success it clears the stored username, empties the cached
 * lists held by GlobalApplication and broadcasts "ACTION_LOGOUT".
 */
package com.dradetro.school.app.ui.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetro.school.app.R;
import com.dradetro.school.app.cache.Constants;
import com.dradetro.school.app.api.GlobalApplication;
import com.dradetro.school.app.interfaces.OnClickItemInterface;
import com.dradetro.school.app.util.ActManager;
import com.dradetro.school.app.util.SLog;
import com.dradetro.school.app.util.SToast;
import com.dradetro.school.app.util.SharePrefUtil;
import com.dradetro.school.app.util.StringUtil;
import com.dradetro.school.app.xml.model.CircularModel;
import com.dradetro.school.app.xml.model.LeaveListModel;
import com.dradetro.school.app.xml.model.LeaveModel;
import com.dradetro.school.app.xml.model.HomeworkListModel;
import com.dradetro.school.app.xml.model.HomeworkModel;
import com.dradetro.school.app.xml.model.MessageToParentListModel;
import com.dradetro.school.app.xml.model.MessageToParentModel;
import com.dradetro.school.app.xml.model.NoticeModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Locale;

public class SettingView extends LinearLayout {

	private ImageView btnMsg, btn_lang;
	private TextView tv_PassName, checkBox_login, tv_lang, tv_push_message, copy_right, setting_account;
	private RelativeLayout btnAccount;
	private Button btnModifyPassword, btn_logout;
	private OnClickItemInterface clickListener;
	private CheckBox checkBox_login_always;
	/**
	 * Application handler that receives a message with what = 1 after each language change.
	 */
	private Handler tabHandler;
	/**
	 * inforHandler receives a Bundle holding the new Configuration under the key "lang" after a
	 * language change; inforHandlerView is not assigned in this class.
	 */
	private Handler inforHandler, inforHandlerView;

	/**
	 * Progress overlay created for the activity that was current when this view was built; it is
	 * shown and dismissed around the logout request.
	 */
	private LoadView mLoadView;

	/**
	 * Index picked in the language dialog, where 0 is traditional Chinese and 1 is English. It is
	 * a field so the item listener and the positive-button listener, which are separate anonymous
	 * classes, can share it.
	 */
	private int choice = 0;
	private Context mContext;

	public SettingView(Context context) {
		super(context);
		// The handlers are fetched before initView because changeLang, which can run from a click
		// set up there, posts to both of them through updateTexts.
		tabHandler = GlobalApplication.getInstance().getLangHandler();
		inforHandler = GlobalApplication.getInstance().getLangReloadInfoHandler();
		mContext = context;
		initView(context);
	}

	public SettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inforHandler = GlobalApplication.getInstance().getLangReloadInfoHandler();
		tabHandler = GlobalApplication.getInstance().getLangHandler();
		mContext = context;
		initView(context);
	}

	/**
	 * Returns the outer instance so the nested anonymous listeners can reach private fields such
	 * as choice and mContext.
	 */
	public SettingView getClassObject() {
		return SettingView.this;
	}

	/**
	 * Looks up every child view and reapplies its label from resources. It runs once after
	 * inflation and again after a locale change, so that the text matches the current
	 * configuration. It must run after the layout is inflated into this view, or the lookups find
	 * nothing.
	 */
	private void refreshView() {
		btnMsg = (ImageView) findViewById(R.id.btn_message);
		tv_push_message = (TextView) findViewById(R.id.push_message);
		setting_account = (TextView)findViewById(R.id.setting_account);
		btn_lang = (ImageView) findViewById(R.id.btn_lang);
		tv_PassName = (TextView) findViewById(R.id.passport_name);
		checkBox_login = (TextView) findViewById(R.id.checkBox_login_text);
		tv_lang = (TextView) findViewById(R.id.tv_lang);
		copy_right = (TextView) findViewById(R.id.copy_right);

		btnAccount = (RelativeLayout) findViewById(R.id.account_layout);
		btnModifyPassword = (Button) findViewById(R.id.btn_modifyPassword);
		btn_logout = (Button) findViewById(R.id.btn_logout);
		checkBox_login_always = (CheckBox) findViewById(R.id.checkBox_login);

		tv_lang.setText(getResources().getString(R.string.choice_lang));
		tv_push_message.setText(getResources().getString(R.string.news_remind));
		btnModifyPassword.setText(getResources().getString(
				R.string.modify_password));
		checkBox_login.setText(getResources().getString(R.string.login_always));
		copy_right.setText(getResources().getString(R.string.copy_right));
		setting_account.setText(getResources().getString(R.string.setting_account));
	}

	private void initView(Context context) {
		// Passing true attaches the inflated layout to this view, which lets the findViewById
		// calls in refreshView search this view directly.
		LayoutInflater.from(context).inflate(R.layout.view_setting, this, true);
		refreshView();
		// Defaults to checked when the key has never been stored.
		checkBox_login_always.setChecked(SharePrefUtil.getBoolean(
				"login_always", true));
		checkBox_login_always
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Each change is committed at once, so the setting survives even if the
						// screen is never left normally.
						SharePrefUtil.putBoolean("login_always", isChecked);
						SharePrefUtil.commit();
					}
				});
		// "toggle" defaults to true, so the "yes" image shows until the user turns it off.
		btnMsg.setImageResource(SharePrefUtil
				.getBoolean("toggle", true) ? R.drawable.btn_toggle_yes
				: R.drawable.btn_toggle_no);
		btnMsg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The stored value, not the image, decides the flip. A stored true becomes false
				// and shows btn_toggle_no, and the reverse also holds.
				if (SharePrefUtil.getBoolean("toggle", true)) {
					btnMsg.setImageResource(R.drawable.btn_toggle_no);
					SharePrefUtil.putBoolean("toggle", false);
					SharePrefUtil.commit();
				} else {
					btnMsg.setImageResource(R.drawable.btn_toggle_yes);
					SharePrefUtil.putBoolean("toggle", true);
					SharePrefUtil.commit();
				}
			}
		});
		// Any stored value other than "eng", including an empty one, shows the Chinese image.
		if (SharePrefUtil.getString("lang", "").equals("eng")) {
			btn_lang.setImageResource(R.drawable.btn_toggle_eng);
		} else {
			btn_lang.setImageResource(R.drawable.btn_toggle_cht);
		}

		btn_lang.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Preselects the current language: "zh-rTW" gives 0 and "eng" gives 1. Any other
				// value leaves the preselection at 0 and keeps choice as it was.
				int seleted = 0;
				Log.e("DEBUG", "123" + SharePrefUtil.getString("lang", ""));
				if (SharePrefUtil.getString("lang", "").equals("zh-rTW")) {
					seleted = 0;
					getClassObject().choice = 0;
				}
				if (SharePrefUtil.getString("lang", "").equals("eng")) {
					seleted = 1;
					getClassObject().choice = 1;
				}
				AlertDialog.Builder langChoice = new AlertDialog.Builder(
						getClassObject().mContext);
				// The order of these items must match the choice indexes tested by the positive
				// button.
				CharSequence[] langItem = {
						"中文（繁體）",
						"English" };
				langChoice.setSingleChoiceItems(langItem, seleted,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int n) {
								// Tapping an item only records its index; nothing is saved until
								// the positive button is pressed.
								getClassObject().choice = n;
							}
						});
				langChoice.setPositiveButton(getResources().getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Only choices 0 and 1 do anything. For example, choice 1 sets the
								// English image, stores "eng", commits and calls
								// changeLang("eng").
								if (getClassObject().choice == 0) {
									btn_lang.setImageResource(R.drawable.btn_toggle_cht);
									SharePrefUtil
											.putString("lang", "zh-rTW");
									SharePrefUtil.commit();
									changeLang("zh-rTW");
									SLog.e(SharePrefUtil.getString(
											"lang", ""));
								}
								if (getClassObject().choice == 1) {
									btn_lang.setImageResource(R.drawable.btn_toggle_eng);
									SharePrefUtil.putString("lang", "eng");
									SharePrefUtil.commit();
									changeLang("eng");
									SLog.e(SharePrefUtil.getString(
											"lang", ""));
								}
							}

						});
				// Cancel leaves "lang" unchanged and has no listener of its own.
				langChoice.setNegativeButton(getResources().getString(R.string.cancel), null);
				langChoice.setTitle(getResources().getString(R.string.choice_lang));
				langChoice.show();
			}
		});
		btnAccount.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty username means no one is logged in, so the login view is requested.
				// Otherwise the user is asked to confirm logout.
				String userName = SharePrefUtil.getString("username", "");
				if (TextUtils.isEmpty(userName)) {
					Message msg = GlobalApplication.getInstance()
							.getShowLoginHandler().obtainMessage();
					msg.what = Constants.SETTING_INNER_LOGINVIEW;
					GlobalApplication.getInstance().getShowLoginHandler()
							.sendMessage(msg);
				} else {
					showDialog();
				}
			}
		});
		btnModifyPassword.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Password change is also requested through the show-login handler rather than by
				// opening a screen here.
				Message msg = GlobalApplication.getInstance()
						.getShowLoginHandler().obtainMessage();
				msg.what = Constants.SETTING_INNER_MODIFYPASSWORDVIEW;
				GlobalApplication.getInstance().getShowLoginHandler()
						.sendMessage(msg);
			}
		});
		// This is the same name and button logic as loadDynacData: guests see the general-user
		// label and the password button is hidden.
		String userName = SharePrefUtil.getString("username", "");
		if (TextUtils.isEmpty(userName)) {
			tv_PassName.setText(getResources().getString(
					R.string.general_user));
			btnModifyPassword.setVisibility(View.INVISIBLE);
		} else {
			tv_PassName.setText(StringUtil.replaceBlank(userName));
			btnModifyPassword.setVisibility(View.VISIBLE);
		}

		// The overlay is bound to the activity that is current at construction time.
		mLoadView = new LoadView(ActManager.getInstance()
				.getCurrentActivity());
	}

	/**
	 * Builds the logout confirmation on the current activity. The logout button closes the dialog
	 * before starting the request, and the cancel button only closes it.
	 */
	protected void showDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(
				ActManager.getInstance().getCurrentActivity());
		dialog.setMessage(getResources().getString(R.string.ask_logout));
		dialog.setPositiveButton(getResources().getString(R.string.logout),
				new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						startLogOutHttpTask();
					}
				});
		dialog.setNegativeButton(getResources().getString(R.string.btn_cancel), new AlertDialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
		dialog.show();
	}

	/**
	 * Re-reads the stored username and updates the shown name and the password button to match.
	 * Callers use it when the login state may have changed outside this view.
	 */
	public void loadDynacData() {
		String userName = SharePrefUtil.getString("username", "");
		if (TextUtils.isEmpty(userName)) {
			tv_PassName.setText(getResources().getString(
					R.string.general_user));
			btnModifyPassword.setVisibility(View.INVISIBLE);
		} else {
			tv_PassName.setText(StringUtil.replaceBlank(userName));
			btnModifyPassword.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows a toast when no username is stored. Otherwise it sends a GET to BASE_URL +
	 * "/Register/Logout" with username, token and device_type. Local state is cleared only in
	 * onSuccess.
	 */
	protected void startLogOutHttpTask() {
		String userName = SharePrefUtil.getString("username", "");
		if (TextUtils.isEmpty(userName)) {
			SToast.getInstance().ToastShort(getResources().getString(R.string.ask_login));
		} else {
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			// The username is sent after passing through StringUtil.replaceBlank, which is also
			// how it is displayed.
			params.put("username", StringUtil.replaceBlank(userName));
			// TextUtils.isEmpty treats null as empty, so a missing registration id is sent as an
			// empty token.
			params.put("token", TextUtils.isEmpty(GlobalApplication
					.getInstance().getRegId()) ? "" : GlobalApplication
					.getInstance().getRegId());
			SLog.e("token:loginout:::"
					+ (TextUtils.isEmpty(GlobalApplication.getInstance()
							.getRegId()) ? "" : GlobalApplication.getInstance()
							.getRegId()));
			params.put("device_type", "1");
			client.get(Constants.BASE_URL + "/Register/Logout",
					params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(String response) {
							super.onSuccess(response);
							// The username is cleared first, so any code that later reads it sees
							// the logged-out state.
							SharePrefUtil.putString("username", "");
							SharePrefUtil.commit();
							SLog.d("AsyncHttpClient-----------------------response----------");
							tv_PassName.setText(getResources().getString(
									R.string.general_user));
							btnModifyPassword.setVisibility(View.INVISIBLE);
							MessageToParentListModel messageListModel = GlobalApplication
									.getInstance().getMessageToParentListModel();
							// Each cached list is null-checked and cleared in place; the model
							// objects themselves remain in GlobalApplication.
							if (null != messageListModel) {
								List<MessageToParentModel> messageArray = messageListModel
										.getMessageToParentArray();
								if (null != messageArray
										&& messageArray.size() != 0) {
									messageArray.clear();
								}
							}

							NoticeModel noticeInfoModel = GlobalApplication
									.getInstance().getNoticeInfoModel();
							if (null != noticeInfoModel) {
								List<CircularModel> noticeArrayList = noticeInfoModel
										.getNoticeArrayList();
								if (null != noticeArrayList
										&& noticeArrayList.size() != 0) {
									noticeArrayList.clear();
								}
							}
							LeaveListModel leaveArrayModel = GlobalApplication
									.getInstance().getLeaveArrayModel();
							if (null != leaveArrayModel) {
								List<LeaveModel> leaveArray = leaveArrayModel
										.getLeaveArray();
								if (null != leaveArray && leaveArray.size() != 0) {
									leaveArray.clear();
								}
							}
							HomeworkListModel homeworkListModel = GlobalApplication
									.getInstance().getHomeworkListModel();
							if (null != homeworkListModel) {
								List<HomeworkModel> homeworkList = homeworkListModel
										.getHomeworkList();
								if (null != homeworkList && homeworkList.size() != 0) {
									homeworkList.clear();
								}
							}
							// The broadcast lets other components react to the logout without a
							// direct reference to this view.
							getContext().sendBroadcast(
									new Intent("ACTION_LOGOUT"));
						}

						@SuppressLint("NewApi")
						@Override
						public void onStart() {
							super.onStart();
							SLog.d("AsyncHttpClient-----------------------onStart");
							// The overlay is shown only while the current activity is alive.
							// isDestroyed needs API 17, which is why the lint annotation is
							// present.
							if (!ActManager.getInstance().getCurrentActivity()
									.isFinishing()
									&& !ActManager.getInstance()
											.getCurrentActivity().isDestroyed()) {
								mLoadView.show();
							}
						}

						@SuppressLint("NewApi")
						@Override
						public void onFinish() {
							super.onFinish();
							SLog.d("AsyncHttpClient-----------------------onFinish");
							if (!ActManager.getInstance().getCurrentActivity()
									.isFinishing()
									|| !ActManager.getInstance()
											.getCurrentActivity().isDestroyed()) {
								mLoadView.dismiss();
							}
						}

						@SuppressLint("NewApi")
						@Override
						public void onFailure(Throwable e, String response) {
							// On failure the stored username and cached data are left untouched;
							// only the overlay is dismissed.
							SLog.e("AsyncHttpClient-----------------------onFailure--------------"
									+ e);
							if (!ActManager.getInstance().getCurrentActivity()
									.isFinishing()
									|| !ActManager.getInstance()
											.getCurrentActivity().isDestroyed()) {
								mLoadView.dismiss();
							}
						}

					});
		}
	}
	
	public void setOnClickItemInterface(OnClickItemInterface listener) {
		clickListener = listener;
	}
	
	/**
	 * An empty code is treated as "zh-rTW", which maps to Locale.TRADITIONAL_CHINESE. Any other
	 * code is passed to new Locale, so "eng" gives a locale with language "eng". The code sets the
	 * JVM default locale, updates the resources, and then refreshes the texts.
	 */
	public void changeLang(String lang)
	{
		if (lang.equalsIgnoreCase(""))
			lang = "zh-rTW";
		Locale myLocale = lang.equals("zh-rTW") ? Locale.TRADITIONAL_CHINESE : new Locale(lang);
		Locale.setDefault(myLocale);
		// A fresh Configuration is used with only its locale set.
		Configuration config = new Configuration();
		config.locale = myLocale;
		this.getResources().updateConfiguration(config,
				this.getResources().getDisplayMetrics());
		updateTexts(config);
	}
	
	/**
	 * Refreshes this view's own labels first and then notifies the two application handlers. msg0
	 * carries what = 1; msg1 carries only the Bundle, with the default what of 0.
	 */
	public void updateTexts(Configuration newConfig) {
		refreshView();
    	Message msg0 = tabHandler.obtainMessage();
    	Message msg1 = inforHandler.obtainMessage();
    	Bundle bundle = new Bundle();
    	bundle.putParcelable("lang", newConfig);
        msg0.what =1;
	    msg1.obj = bundle;
	    tabHandler.sendMessage(msg0);
	    inforHandler.sendMessage(msg1);

	}

}
