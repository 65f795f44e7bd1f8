/*
 * Hosts a three-page flipper: settings at index 0, login at 1 and password change at 2. Pages
 * switch either through mShowLoginHandler, which initViewData publishes on GlobalApplication so
 * other screens can post page codes, or through clickEvent callbacks from the child views. Each
 * switch also posts a code to the shared back-to-home handler. onResume runs GCM setup, which
 * registers a receiver that onPause unregisters, and it reloads the settings page. Back presses go
 * to the global back handler instead of closing the activity.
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
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.android.gcm.GCMRegistrar;
import com.dradetro.school.app.R;
import com.dradetro.school.app.api.GlobalApplication;
import com.dradetro.school.app.cache.Constants;
import com.dradetro.school.app.interfaces.OnClickItemInterface;
import com.dradetro.school.app.ui.view.FlipperView;
import com.dradetro.school.app.ui.view.LoginView;
import com.dradetro.school.app.ui.view.ModifyPasswordView;
import com.dradetro.school.app.ui.view.SettingView;
import com.dradetro.school.app.util.ActManager;
import com.dradetro.school.app.util.SLog;

public class SettingActivity extends BaseActivity implements
		OnClickItemInterface {
	private static final String TAG = "SettingActivity";
	private SettingView setView = null;
	private LoginView loginView = null;
	private ModifyPasswordView modifyPasswordView = null;
	private FlipperView mViewFlipper = null;
	/**
	 * Shows the "Message" extra of each delivered broadcast in an OK-only dialog, and ignores
	 * intents without extras. The dialog is built on getParent(), the activity this one is
	 * embedded in, rather than on this activity.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bd_GCM = intent.getExtras();
			if (bd_GCM != null) {
				Dialog alertDialog = new AlertDialog.Builder(getParent())
						.setTitle(getString(R.string.app_name))
						.setMessage(bd_GCM.getString("Message"))
						.setIcon(R.drawable.ic_launcher)
						.setNegativeButton(R.string.ok, null).create();
				alertDialog.show();
			}
		}
	};
	/**
	 * Animation direction depends on the page being left: from page 0 it slides left, from any
	 * other page it slides right. For example, showing page 0 while page 2 is displayed uses the
	 * right-slide pair.
	 */
	private Handler mShowLoginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			configToNextAnim();
			if (mViewFlipper.getDisplayedChild() != 0) {
				configToPreAnim();
			}
			switch (msg.what) {
			case Constants.SETTING_INNER_SETTINGVIEW:
				mViewFlipper.setDisplayedChild(0);
				Message msgSend = GlobalApplication.getInstance()
						.getBackToHomePageHandler().obtainMessage();
				msgSend.what = 4;
				GlobalApplication.getInstance().getBackToHomePageHandler()
						.sendMessage(msgSend);
				break;
			case Constants.SETTING_INNER_LOGINVIEW:
				mViewFlipper.setDisplayedChild(1);
				msgSend = GlobalApplication.getInstance()
						.getBackToHomePageHandler().obtainMessage();
				msgSend.what = 5;
				GlobalApplication.getInstance().getBackToHomePageHandler()
						.sendMessage(msgSend);
				break;
			case Constants.SETTING_INNER_MODIFYPASSWORDVIEW:
				mViewFlipper.setDisplayedChild(2);
				// The password page reloads its data on every entry, while this handler shows the
				// settings page without reloading it.
				modifyPasswordView.loadDynacData();
				msgSend = GlobalApplication.getInstance()
						.getBackToHomePageHandler().obtainMessage();
				msgSend.what = 6;
				GlobalApplication.getInstance().getBackToHomePageHandler()
						.sendMessage(msgSend);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		findViewsById();
		setViewListener();
		initViewData();
	}

	private void findViewsById() {
		setView = (SettingView) findViewById(R.id.view_setting);
		loginView = (LoginView) findViewById(R.id.view_settinglogin);
		modifyPasswordView = (ModifyPasswordView) findViewById(R.id.view_modifypassword);
		mViewFlipper = (FlipperView) findViewById(R.id.settingflipperview);
	}

	private void setViewListener() {
		setView.setOnClickItemInterface(this);
		loginView.setOnClickItemInterface(this);
		modifyPasswordView.setOnClickItemInterface(this);
	}

	/**
	 * checkDevice and checkManifest throw UnsupportedOperationException when GCM can't be used,
	 * which onResume catches, and in that case the receiver below is never registered. An empty
	 * registration id means none exists yet, so one is requested asynchronously; otherwise the id
	 * is handed to GlobalApplication.
	 */
	private void initGcm() {
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		String regId = GCMRegistrar.getRegistrationId(this);
		// check if already registered
		if (regId.equals("")) {
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		} else {
			SLog.v("Reg ID : " + regId);
			GlobalApplication.getInstance().setRegId(regId);
		}
		// Only senders holding this package's C2D_MESSAGE permission can deliver the display
		// broadcast.
		registerReceiver(mHandleMessageReceiver, new IntentFilter(
				"com.dradetro.school.app.DISPLAY_MESSAGE"), getPackageName()
				+ ".permission.C2D_MESSAGE", null);
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// Throws when initGcm failed before reaching registerReceiver, and the catch keeps
			// onPause from crashing in that case.
			unregisterReceiver(mHandleMessageReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Posts code 2 to the orientation handler every time the screen resumes.
		Message msgSend = GlobalApplication.getInstance()
				.getOrientationHandler().obtainMessage();
		msgSend.what = 2;
		GlobalApplication.getInstance().getOrientationHandler()
				.sendMessage(msgSend);
		try {
			SLog.v("onCreate==========================");
			initGcm();
		} catch (UnsupportedOperationException e) {
			SLog.e(e.getMessage());
		}
		// Reloads the settings page on each resume, whichever flipper page is showing, then posts
		// the hide-button code.
		setView.loadDynacData();
		Message msg = GlobalApplication.getInstance().getHideRightButton()
				.obtainMessage();
		msg.what = Constants.CONSTRACT_INNER_HIDEBUTTON;
		GlobalApplication.getInstance().getHideRightButton().sendMessage(msg);
	}

	private void initViewData() {
		// The push here is paired with popActivity in onDestroy.
		ActManager.getInstance().pushActivity(this);
		GlobalApplication.getInstance().setShowLoginHandler(mShowLoginHandler);
		configToNextAnim();
	}

	/**
	 * The positive button jumps straight to page 1 with whichever animation pair was last set, and
	 * posts nothing to the back-to-home handler.
	 */
	protected void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.not_login));
		builder.setPositiveButton(
				getResources().getString(R.string.login),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mViewFlipper.setDisplayedChild(1);
					}
				});
		builder.setNegativeButton(
				getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Each call loads new animation instances from the application context and replaces both
	 * flipper animations; configToPreAnim is the right-slide counterpart.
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

	@Override
	public void closeCurrentView(int type) {
	}

	@Override
	public void clickEvent(int groupType, int childType, int topage) {
		configToPreAnim();
		switch (childType) {
		case Constants.SETTING_INNER_SETTINGVIEW:
			mViewFlipper.setDisplayedChild(0);
			setView.loadDynacData();
			Message msgSend = GlobalApplication.getInstance()
					.getBackToHomePageHandler().obtainMessage();
			msgSend.what = 4;
			GlobalApplication.getInstance().getBackToHomePageHandler()
					.sendMessage(msgSend);
			break;
		default:
			break;
		}
	}

	private long exitTime = 0;

	@Override
	public void onDestroy() {
		super.onDestroy();
		ActManager.getInstance().popActivity(this);
	}

	private void quiteApp() {
		ActManager.getInstance().popAllActivity();
		android.os.Process.killProcess(android.os.Process.myPid());
		finish();
		System.exit(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key-down and posts code 1 with an empty Bundle to the global back
		// handler, so the activity doesn't finish itself; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			Message msg = GlobalApplication.getInstance().getBackHandler()
					.obtainMessage();
			msg.what = 1;
			Bundle bundle = new Bundle();
			msg.setData(bundle);
			GlobalApplication.getInstance().getBackHandler().sendMessage(msg);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
