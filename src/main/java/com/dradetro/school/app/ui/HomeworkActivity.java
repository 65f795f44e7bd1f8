/*
 * Hosts the homework screens in one ViewFlipper: a list, a detail page and a login view, switched
 * by index. The three child views report taps through clickEvent, which changes the shown child
 * and posts the new page to an observer Handler taken from GlobalApplication. In return, the
 * activity publishes mDispatchHandler there so other code can send it back to the list. Each
 * onResume registers for GCM push messages and picks a view from the stored user name and role.
 * onCreate must run first, since it wires the listeners and both handlers that onResume and
 * clickEvent use.
 */
package com.dradetro.school.app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.google.android.gcm.GCMRegistrar;
import com.dradetro.school.app.R;
import com.dradetro.school.app.api.GlobalApplication;
import com.dradetro.school.app.cache.Constants;
import com.dradetro.school.app.interfaces.OnClickItemInterface;
import com.dradetro.school.app.ui.view.HomeworkDetailPageView;
import com.dradetro.school.app.ui.view.HomeworkListView;
import com.dradetro.school.app.ui.view.LoginView;
import com.dradetro.school.app.util.ActManager;
import com.dradetro.school.app.util.SLog;
import com.dradetro.school.app.util.SToast;
import com.dradetro.school.app.util.SharePrefUtil;
import com.dradetro.school.app.xml.model.HomeworkListModel;
import com.dradetro.school.app.xml.model.HomeworkModel;

import java.util.List;

/**
 * Implements OnClickItemInterface so the list, detail and login views can all call clickEvent and
 * closeCurrentView on this activity.
 */
public class HomeworkActivity extends BaseActivity implements
		OnClickItemInterface {

	private HomeworkListView homeworkListView;

	private HomeworkDetailPageView homeworkDetailPageView;

	private LoginView mloginView;

	private ViewFlipper mViewFlipper;

	private String imageFilePath;

	private boolean isFetchImage;
	
	/**
	 * Observer handler from GlobalApplication; clickEvent sends it a message naming each page it
	 * switches to, so it must be set before any click arrives.
	 */
	private Handler mHandler;
	
	private LinearLayout mLoadView;
	
	/**
	 * Login ID of the last homework opened; when the list is null or empty it keeps its earlier
	 * value, which is null before the first pick.
	 */
	private String studentID = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homework);

		// Order matters: views must be found before listeners are set, and initViewData installs
		// the handlers that clickEvent and onResume rely on.
		findViewsById();
		setViewListener();
		initViewData();

		// Registered for the whole lifetime of the activity and unregistered only in onDestroy,
		// unlike the GCM receiver, which follows onPause and onResume.
		registerReceiver(mLoginOutMessageReceiver, new IntentFilter(
				"ACTION_LOGOUT"));
		
		
	}

	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bd_GCM = intent.getExtras();
			if (bd_GCM != null) {
				// The dialog is built on the parent activity's context and shows the "Message"
				// extra of the broadcast.
				Dialog alertDialog = new AlertDialog.Builder(getParent()).setTitle(getString(R.string.app_name))
						.setMessage(bd_GCM.getString("Message"))
						.setIcon(R.drawable.ic_launcher)
						.setNegativeButton(R.string.ok, null).create();
				alertDialog.show();
			}
		}
	};

	private void findViewsById() {
		mViewFlipper = (ViewFlipper) findViewById(R.id.hmflipperview);
		mloginView = (LoginView) findViewById(R.id.view_hmlogin);
		homeworkListView = (HomeworkListView) findViewById(R.id.view_hwlist);
		homeworkDetailPageView = (HomeworkDetailPageView) findViewById(R.id.view_hmdetail);
		mLoadView = (LinearLayout) findViewById(R.id.homeworkloadview);
		
	}

	private void setViewListener() {

		homeworkListView.setOnClickItemInterface(this);
		homeworkDetailPageView.setOnClickItemInterface(this);
		mloginView.setOnClickItemInterface(this);

	}

	private void initViewData() {
		ActManager.getInstance().pushActivity(this);
		GlobalApplication.getInstance().setHomeworkDispatHandler(
				mDispatchHandler);
		// Handlers are exchanged both ways: this activity's dispatch handler goes into
		// GlobalApplication, and the shared observer handler comes back.
		mHandler = GlobalApplication.getInstance().getHomeworkObserveHandler();
		configToNextAnim();

	}
	
	private void initGcm() {

		GCMRegistrar.checkDevice(this);

		GCMRegistrar.checkManifest(this);

		final String regId = GCMRegistrar.getRegistrationId(this);
		// An empty ID means the device is not yet registered, so registration is started;
		// otherwise the existing ID is kept in GlobalApplication.
		if (regId.equals("")) {
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		} else {
			SLog.v("Reg ID : " + regId);
			GlobalApplication.getInstance().setRegId(regId);
		}

		// Registered on every resume and paired with the unregister in onPause, so push dialogs
		// appear only while this screen is in front.
		registerReceiver(mHandleMessageReceiver, new IntentFilter(
				"com.dradetro.school.app.DISPLAY_MESSAGE"));
	}

	public void onPause() {
		super.onPause();
		// Guarded because the receiver is not registered if initGcm threw before reaching
		// registerReceiver.
		try {
			unregisterReceiver(mHandleMessageReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public void onResume() {
		super.onResume();
		try {
			SLog.v("onCreate==========================");
			initGcm();
		} catch (UnsupportedOperationException e) {
			SLog.e(e.getMessage());
		}

		// Both values default to an empty string, so a missing user name counts as logged out.
		String userName = SharePrefUtil.getString("username", "");
		String userRole = SharePrefUtil.getString("userrole", "");

		// With no user, a login prompt appears over the load view unless the login view is already
		// showing, in which case index 2 stays displayed.
		if (TextUtils.isEmpty(userName)) {
			if(!(mViewFlipper.getCurrentView() instanceof LoginView)){
				mLoadView.setVisibility(View.VISIBLE);
				showDialog();
			} else{
				mLoadView.setVisibility(View.GONE);
				mViewFlipper.setDisplayedChild(2);
			}

		} else {
			// Roles are matched case-insensitively by substring: "Parent" becomes "parent" and
			// matches. Parents and students take the same path; any other role keeps the load view
			// visible and shows a toast.
			if (userRole.toLowerCase().contains("parent")) {
				mLoadView.setVisibility(View.GONE);
				homeworkListView.loadHttpData();
			} else if (userRole.toLowerCase().contains("student")) {
				mLoadView.setVisibility(View.GONE);
				homeworkListView.loadHttpData();
			} else {
				mLoadView.setVisibility(View.VISIBLE);
				SToast.getInstance().ToastShort("你所在的組無此權限!");
			}
		}
		// On every resume, including the logged-out case, a CONSTRACT_INNER_HIDEBUTTON message
		// goes to the handler returned by getHideRightButton.
		Message msg = GlobalApplication.getInstance().getHideRightButton()
				.obtainMessage();
		msg.what = Constants.CONSTRACT_INNER_HIDEBUTTON;
		GlobalApplication.getInstance().getHideRightButton()
				.sendMessage(msg);
	}
	
	protected void showDialog(){
		// The dialog uses the parent activity when there is one and falls back to this activity
		// otherwise.
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent() != null ? getParent() : this);
		builder.setMessage("你尚未登入");
		builder.setPositiveButton("登入",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mLoadView.setVisibility(View.GONE);
						// Choosing to log in hides the load view and flips to index 2, the same
						// child used when the login view is already current.
						mViewFlipper.setDisplayedChild(2);
					}
				});

		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	public void onDestroy() {
		super.onDestroy();
		ActManager.getInstance().popActivity(this);

		try {
			unregisterReceiver(mLoginOutMessageReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Time of the last back press that showed the exit hint; it starts at 0, so the first press
	 * always shows the hint.
	 */
	private long exitTime = 0;

	/**
	 * Clears the activity stack kept by ActManager, then kills the process.
	 */
	private void quiteApp() {
		ActManager.getInstance().popAllActivity();
		android.os.Process.killProcess(android.os.Process.myPid());
		finish();
		System.exit(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// a second back press within two seconds quits the app
			if ((System.currentTimeMillis() - exitTime) > 2000L) {
				SToast.getInstance().ToastShort(R.string.exit_hint);
				// Example: a press at 10000 ms stores 10000; a press at 11500 gives 1500, which is
				// not over 2000, so the app quits; a press at 12500 would give 2500 and only show
				// the hint again.
				exitTime = System.currentTimeMillis();
			} else {
				quiteApp();
			}
			isFetchImage = false;
			// Returning true means a back press never reaches the default handling, so it never
			// simply finishes the activity.
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	@Override
	public void clickEvent(int groupType, int childType, int topage) {
		SLog.e("Homework123--handler-----------clickEvent--------------"
				+ childType);
		// For a childType not listed below, the message keeps what 0 and an empty bundle but is
		// still sent.
		Message msg = mHandler.obtainMessage();
		Bundle bundle = new Bundle();
		switch (childType) {
		case Constants.HOMEWORK_INNER_LIST:
			msg.what = Constants.HOMEWORK_INNER_LIST;
			bundle.putInt("homeworkIndex", Constants.HOMEWORK_INNER_LIST);
			mViewFlipper.setDisplayedChild(0);
			homeworkListView.loadHttpData();
			break;
		case Constants.HOMEWORK_INNER_DETAIL_LIST:
			msg.what = Constants.HOMEWORK_INNER_DETAIL_LIST;
			bundle.putInt("homeworkIndex", Constants.HOMEWORK_INNER_DETAIL_LIST);

			HomeworkListModel homeworkListModel = GlobalApplication
					.getInstance().getHomeworkListModel();
			if (homeworkListModel != null) {
				List<HomeworkModel> homeworklist = homeworkListModel.getHomeworkList();
				if(homeworklist != null && homeworklist.size() != 0){
					// topage must be a valid index into the homework list; its login ID selects
					// whose homework the detail page loads.
					studentID = homeworklist.get(topage).getLoginID();
					SLog.e("hw:" + homeworklist.get(topage).getName());
				}
			}
			SLog.e("topage:"+topage);
			// The detail data is requested before flipping to index 1, so the page starts loading
			// as it slides in.
			homeworkDetailPageView.loadHttpData(studentID);
			mViewFlipper.setDisplayedChild(1);
			break;

		}
		SLog.e("homework--handler-----------clickEvent--------------"
				+ msg.what);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	@Override
	public void closeCurrentView(int type) {

	}

	/**
	 * Created on the main thread, so messages posted here by other components run on the UI thread
	 * and can switch views directly.
	 */
	private Handler mDispatchHandler = new Handler() {

		public void handleMessage(Message msg) {
			// Slide-right animations are set before switching, so returning to the list slides the
			// other way from configToNextAnim.
			configToPreAnim();
			SLog.e("homework-------------mDispatchHandler--------------"
					+ msg.what);
			switch (msg.what) {
			case Constants.HOMEWORK_INNER_LIST:
				mViewFlipper.setDisplayedChild(0);

				Message msgSend = GlobalApplication.getInstance()
						.getBackToHomePageHandler().obtainMessage();
				// what 2 is sent to the back-to-home handler each time the list is restored.
				msgSend.what = 2;
				GlobalApplication.getInstance().getBackToHomePageHandler()
						.sendMessage(msgSend);
				break;
			}
		}
	};

	private final BroadcastReceiver mLoginOutMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			SLog.v("mLoginOutMessageReceiver onReceive");
			// A logout broadcast reloads the homework list.
			homeworkListView.reloadListView();
		}
	};

	/**
	 * Slide-left animations are loaded with the application context and stay on the flipper for
	 * every later switch until configToPreAnim replaces them.
	 */
	private void configToNextAnim() {
		Animation animationFlipIn = AnimationUtils.loadAnimation(
				GlobalApplication.getInstance().getApplicationContext(),
				R.anim.slide_left_in);
		Animation animationFlipOut = AnimationUtils.loadAnimation(
				GlobalApplication.getInstance().getApplicationContext(),
				R.anim.slide_left_out);
		mViewFlipper.setInAnimation(animationFlipIn);
		mViewFlipper.setOutAnimation(animationFlipOut);
	}

	private void configToPreAnim() {
		Animation animationFlipIn = AnimationUtils.loadAnimation(
				GlobalApplication.getInstance().getApplicationContext(),
				R.anim.slide_right_in);
		Animation animationFlipOut = AnimationUtils.loadAnimation(
				GlobalApplication.getInstance().getApplicationContext(),
				R.anim.slide_right_out);
		mViewFlipper.setInAnimation(animationFlipIn);
		mViewFlipper.setOutAnimation(animationFlipOut);
	}
}
