/*
 * Runs the notices screen as a ViewFlipper whose children (notice list at 0, login at 1, the other
 * notice pages at higher indexes) are switched in response to callbacks from the child views and
 * messages from handlers shared through GlobalApplication. Forward navigation goes through
 * clickEvent, which flips to the target child, loads its data and posts a page-code message to the
 * notice observer handler. Backward navigation arrives through mDispatchHandler and
 * mSubmitBackHandler, which onCreate registers with GlobalApplication. onResume chooses between a
 * login prompt and loading notices, based on the stored username and role. Reply images come from
 * a chooser in mUploadHandler, then onActivityResult posts the picked path and reply index to the
 * upload callback; isFetchImage tells the following onResume not to reload.
 */
package com.dradetro.school.app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.google.android.gcm.GCMRegistrar;
import com.dradetro.school.app.R;
import com.dradetro.school.app.cache.Constants;
import com.dradetro.school.app.api.GlobalApplication;
import com.dradetro.school.app.interfaces.OnClickItemInterface;
import com.dradetro.school.app.ui.view.LoginView;
import com.dradetro.school.app.ui.view.SchoolNoticeCallBackWapPageView;
import com.dradetro.school.app.ui.view.SchoolNoticeSumitView;
import com.dradetro.school.app.ui.view.SchoolNotificationDownloadView;
import com.dradetro.school.app.ui.view.SchoolNotificationRepliedView;
import com.dradetro.school.app.ui.view.SchoolNotificationView;
import com.dradetro.school.app.ui.view.SchoolNotificationViewDetail;
import com.dradetro.school.app.util.ActManager;
import com.dradetro.school.app.util.SLog;
import com.dradetro.school.app.util.SToast;
import com.dradetro.school.app.util.SharePrefUtil;
import com.dradetro.school.app.xml.model.CircularModel;
import com.dradetro.school.app.xml.model.NoticeModel;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 首页通告
 * 
 */
public class SchoolNotificationActivity extends BaseActivity implements
		OnClickItemInterface {
	private ViewFlipper mViewFlipper;
	private LoginView loginView;
	private SchoolNotificationView noticeView;
	private SchoolNotificationViewDetail noticeDetailView;
	private SchoolNoticeSumitView submitView;
	private SchoolNotificationDownloadView submitDownloadView;
	private SchoolNoticeCallBackWapPageView noticeCallBackView;
	private SchoolNotificationRepliedView notificationRepliedView;
	/**
	 * Holds the camera target file created before launch, or the gallery path resolved from the
	 * result URI. It is kept only in memory until onActivityResult reads it.
	 */
	private String imageFilePath;
	private String fileName;
	private int index;
	/**
	 * Copied from every upload-handler message and echoed back with the picked image, so the
	 * receiver knows which reply the image belongs to.
	 */
	private int replyIndex;
	private LinearLayout mLoadView;
	/**
	 * Set by onActivityResult and read then cleared by the onResume that follows it, so returning
	 * from the picker does not reload the list over the reply page.
	 */
	private boolean isFetchImage;
	/**
	 * Registered as the application's reload-notice handler, so a message of any code refreshes
	 * the notice list.
	 */
	private Handler reloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			SLog.i("reloadHandler ->handleMessage begin  ");
			noticeView.loadHttpData();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_notification);

		// Views must be looked up first, because both listener setup and initViewData dereference
		// them, and configToNextAnim needs mViewFlipper.
		findViewsById();// 初始化view

		setViewListener(); // 设置事件

		initViewData(); // 初始化Data

		// Only senders holding this package's C2D_MESSAGE permission can deliver the logout
		// broadcast. The receiver lives as long as the activity and is removed in onDestroy.
		registerReceiver(mLoginOutMessageReceiver, new IntentFilter("ACTION_LOGOUT"),
				getPackageName() + ".permission.C2D_MESSAGE", null);
	}

	private void findViewsById() {
		mViewFlipper = (ViewFlipper) findViewById(R.id.flipperview);
		loginView = (LoginView) findViewById(R.id.view_login);
		noticeView = (SchoolNotificationView) findViewById(R.id.view_notice);
		noticeDetailView = (SchoolNotificationViewDetail) findViewById(R.id.view_noticedetail);
		submitView = (SchoolNoticeSumitView) findViewById(R.id.view_noticesubmit);
		submitDownloadView = (SchoolNotificationDownloadView) findViewById(R.id.view_noticesubmitdownload);
		noticeCallBackView = (SchoolNoticeCallBackWapPageView) findViewById(R.id.view_noticecallback);
		notificationRepliedView = (SchoolNotificationRepliedView) findViewById(R.id.view_noticereplied);
		mLoadView = (LinearLayout) findViewById(R.id.loadview);
	}

	private void setViewListener() {
		// 委托p事件
		loginView.setOnClickItemInterface(this);
		noticeView.setOnClickItemInterface(this);

		submitView.setOnClickItemInterface(this);
		notificationRepliedView.setOnClickItemInterface(this);
	}

	private void initViewData() {
		// Registers with ActManager so a whole-app exit can finish this activity. It is popped
		// again in onDestroy.
		ActManager.getInstance().pushActivity(this);

		// mHandler must be set before any clickEvent or submit-back message arrives, since both
		// obtain messages from it.
		mHandler = GlobalApplication.getInstance().getNoticeObserveHandler();
		GlobalApplication.getInstance()
				.setNoticeDispathHandler(mDispatchHandler);
		GlobalApplication.getInstance().setUpLoadHandler(mUploadHandler);
		GlobalApplication.getInstance().setSubmitBackToFrontHandler(
				mSubmitBackHandler);

		GlobalApplication.getInstance().setReloadNoticeHandler(reloadHandler);

		configToNextAnim();

	}

	/**
	 * Runs on every resume. An empty registration id starts GCM registration; otherwise the stored
	 * id is handed to GlobalApplication. The push receiver registered here is unregistered in
	 * onPause, so push dialogs appear only while this screen is in front.
	 */
	private void initGcm() {
		// GCM
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		final String regId = GCMRegistrar.getRegistrationId(this);
		// GCMRegistrar returns an empty string, not null, when the device has no registration yet.
		if (regId.equals("")) {
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		} else {
			SLog.v("Reg ID : " + regId);
			GlobalApplication.getInstance().setRegId(regId);
		}

		registerReceiver(mHandleMessageReceiver, new IntentFilter(
				"com.dradetro.school.app.DISPLAY_MESSAGE"),
				getPackageName() + ".permission.C2D_MESSAGE", null);

	}

	@Override
	public void onPause() {
		super.onPause();
		// If checkDevice threw during initGcm, the receiver was never registered and
		// unregisterReceiver throws IllegalArgumentException, which this catch absorbs.
		try {
			unregisterReceiver(mHandleMessageReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onResume() {
		super.onResume();		
		Message orientationMsg = GlobalApplication.getInstance()
				.getOrientationHandler().obtainMessage();
		// Posts what=2 to the application-wide orientation handler on every resume.
		orientationMsg.what = 2;
		GlobalApplication.getInstance().getOrientationHandler()
				.sendMessage(orientationMsg);
		try {
			SLog.v("onCreate==========================");
			initGcm();
		} catch (UnsupportedOperationException e) {
			SLog.e(e.getMessage());
		}
		String userName = SharePrefUtil.getString("username", "");
		String userRole = SharePrefUtil.getString("userrole", "");
		// No stored username means not logged in. If the login view is not showing, the dialog
		// offers to switch to child 1. Otherwise the login view (child 1) stays.
		if (TextUtils.isEmpty(userName)) {
			if (!(mViewFlipper.getCurrentView() instanceof  LoginView)) {
				mLoadView.setVisibility(View.VISIBLE);
				showDialog();
				noticeView.loadDynacData();

			}else{
				mViewFlipper.setDisplayedChild(1);
				mLoadView.setVisibility(View.GONE);
			}
		} else {
			// Skipped on the resume that returns from an image pick, so a reload does not replace
			// the reply page.
			if (!isFetchImage) {
				// The role check is case-insensitive substring matching. For example, "Alumni"
				// lowercases to "alumni" and matches, so the list is not loaded and the load view
				// stays visible with a no-permission toast.
				if (!userRole.toLowerCase().contains("alumni")) {
					noticeView.loadHttpData();
					mLoadView.setVisibility(View.GONE);
				} else {
					mLoadView.setVisibility(View.VISIBLE);
					SToast.getInstance().ToastShort(
							getResources().getString(R.string.no_right));

				}

			}
			// Cleared after one skipped reload so that the next ordinary resume loads the list
			// again.
			isFetchImage = false;
		}
		
		Message msg = GlobalApplication.getInstance().getHideRightButton()
				.obtainMessage();
		// Sent on every resume regardless of login state.
		msg.what = Constants.CONSTRACT_INNER_HIDEBUTTON;
		GlobalApplication.getInstance().getHideRightButton()
				.sendMessage(msg);

	}

	@Override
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
	 * 向后滑动的动画效果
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

	/**
	 * 向前滑动的动画效果
	 */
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

	/*
	 * 关闭页面
	 * 
	 * @see com.dradetro.school.app.interfaces.OnClickItemInterface#
	 * closeCurrentView(int)
	 */
	@Override
	public void closeCurrentView(int viewId) {

	}

	/*
	 * 页面跳转
	 * 
	 * @see
	 * com.dradetro.school.app.interfaces.OnClickItemInterface#clickEvent(int,
	 * int, int)
	 */
	private Handler mHandler;

	/**
	 * Each known toPage sets msg.what and the "noticeIndex" extra to the same code. For an unknown
	 * toPage, msg.what keeps the obtained default of 0 and an empty bundle is still sent. Forward
	 * animation is set first so the flip below slides left.
	 */
	@Override
	public void clickEvent(int fromPage, int toPage, int position) {

		configToNextAnim();
		Message msg = mHandler.obtainMessage();
		Bundle bundle = new Bundle();

		switch (toPage) {

		// 首页通告返回事件
		case Constants.NOTICE_INNER_NOTICE:
			msg.what = Constants.NOTICE_INNER_NOTICE;
			bundle.putInt("noticeIndex", Constants.NOTICE_INNER_NOTICE);
			mViewFlipper.setDisplayedChild(0);
			// re reload
			noticeView.loadHttpData();

			break;

		// 首页通告详情页面
		case Constants.NOTICE_INNER_NOTICE_DETAIL:
			msg.what = Constants.NOTICE_INNER_NOTICE_DETAIL;
			bundle.putInt("noticeIndex", Constants.NOTICE_INNER_NOTICE_DETAIL);

			// position indexes the cached notice list in GlobalApplication. When the model or list
			// is missing or empty, no title is added and circleId stays empty.
			NoticeModel noticeInfoModel1 = GlobalApplication.getInstance()
					.getNoticeInfoModel();
			String circleId = "";
			if (noticeInfoModel1 != null) {
				List<CircularModel> rows = noticeInfoModel1
						.getNoticeArrayList();
				if (rows != null && rows.size() != 0) {
					bundle.putString("titlenoticeIndex",
							rows.get(position).getTitle());
					circleId = rows.get(position).getID();
				}
			}

			String userName = SharePrefUtil.getString("username", "");
			String userRole = SharePrefUtil.getString("userrole", "");

			// Teachers get a server-rendered page in the shared web view. For example, user "t01"
			// and circular "55" give BASE_URL +
			// "/Circular/ViewCircular?studentId=t01&circularId=55". Other roles get the native
			// detail view.
			if (userRole.toLowerCase().contains("teacher")) {
				SLog.e("NOTICE_INNER_NOTICE_DETAIL_URL:"
						+ Constants.BASE_URL + "/Circular/ViewCircular"
						+ "?studentId=" + userName + "&circularId=" + circleId);
				noticeCallBackView
						.showDetail(Constants.BASE_URL + "/Circular/ViewCircular"
								+ "?studentId="
								+ userName
								+ "&circularId="
								+ circleId);
				mViewFlipper.setDisplayedChild(5);
			} else {
				// 选中点击list 放到图片的Index
				noticeDetailView.loadHttpData(position);
				mViewFlipper.setDisplayedChild(2);

			}
			break;

		// 首页发回复页面
		case Constants.NOTICE_INNER_NOTICE_SUBMIT:
			msg.what = Constants.NOTICE_INNER_NOTICE_SUBMIT;
			bundle.putInt("noticeIndex", Constants.NOTICE_INNER_NOTICE_SUBMIT);
			// fetch data

			NoticeModel noticeInfoModel3 = GlobalApplication.getInstance()
					.getNoticeInfoModel();
			if (noticeInfoModel3 != null) {
				List<CircularModel> rows = noticeInfoModel3.getNoticeArrayList();
				if (rows != null && rows.size() != 0)
					bundle.putString("titlenoticeIndex",
							rows.get(position).getTitle());
			}
			submitView.loadHttpData(position);
			mViewFlipper.setDisplayedChild(3);

			// Tells the submit handler (what=1) that the reply page is now showing;
			// mDispatchHandler sends what=2 when navigating back.
			Message msgSend = GlobalApplication.getInstance()
					.getSubmitHandler().obtainMessage();
			msgSend.what = 1;
			GlobalApplication.getInstance().getSubmitHandler()
					.sendMessage(msgSend);

			break;
		// 首页下载文件响应事件
		case Constants.NOTICE_INNER_NOTICE_SUBMIT_DOWNLOAD:
			msg.what = Constants.NOTICE_INNER_NOTICE_SUBMIT_DOWNLOAD;
			bundle.putInt("noticeIndex", Constants.NOTICE_INNER_NOTICE_SUBMIT_DOWNLOAD);
			bundle.putString("titlenoticeIndex", "下載");
			// 这里一个共用的webview
			noticeCallBackView.showDetail(GlobalApplication.getInstance()
					.getNoticeDetailModel().getAttachment());
			mViewFlipper.setDisplayedChild(5);

			break;
		// 首页回复(下载 拍照 附件)
		case Constants.NOTICE_INNER_NOTICE_DETAIL_RESPOSE:
			msg.what = Constants.NOTICE_INNER_NOTICE_DETAIL_RESPOSE;
			bundle.putInt("noticeIndex", Constants.NOTICE_INNER_NOTICE_DETAIL_RESPOSE);
			// fetch data
			noticeCallBackView.loadHttpData(notificationRepliedView
					.getCircularModel());
			mViewFlipper.setDisplayedChild(5);

			break;

		// 首页发回复页面select
		case Constants.NOTICE_INNER_NOTICE_ALREADY_REPLIES:
			msg.what = Constants.NOTICE_INNER_NOTICE_ALREADY_REPLIES;
			bundle.putInt("noticeIndex", Constants.NOTICE_INNER_NOTICE_ALREADY_REPLIES);

			NoticeModel noticeInfoModel2 = GlobalApplication.getInstance()
					.getNoticeInfoModel();

			if (noticeInfoModel2 != null) {
				List<CircularModel> rows = noticeInfoModel2
						.getNoticeArrayList();
				if (rows != null && rows.size() != 0) {
					bundle.putString("titlenoticeIndex",
							rows.get(position).getTitle());
					// Stores the selected circular so the later reply and second-level detail
					// cases can read it back from the replied view.
					notificationRepliedView.setCircularModel(rows
							.get(position));
				}
			}

			mViewFlipper.setDisplayedChild(6);

			break;
		// 回复里二级连接
		case Constants.NOTICE_INNER_NOTICE_ALREADY_REPLIES_NOTICE_DETAIL:
			msg.what = Constants.NOTICE_INNER_NOTICE_ALREADY_REPLIES_NOTICE_DETAIL;
			bundle.putInt("noticeIndex", Constants.NOTICE_INNER_NOTICE_ALREADY_REPLIES_NOTICE_DETAIL);
			noticeCallBackView.loadHttpData_noticeDetail(notificationRepliedView
					.getCircularModel());
			mViewFlipper.setDisplayedChild(5);

			break;

		default:
			break;
		}

		// Records the page code just navigated to; mDispatchHandler resets it to 0.
		index = msg.what;
		SLog.e("notice--handler-----------clickEvent--------------"
				+ msg.what);
		msg.setData(bundle);
		// The observer handler receives the page code plus the optional title.
		mHandler.sendMessage(msg);

	}

	/*
	 * 处理派发信息
	 */
	private Handler mDispatchHandler = new Handler() {
		// Back navigation switches to the right-sliding animation and resets index to 0 whatever
		// the target. After the switch, it always notifies the submit handler with what=2, even
		// for unknown codes.
		public void handleMessage(android.os.Message msg) {
			configToPreAnim();
			index = 0;

			switch (msg.what) {
			// 返回首页 进行委托的set值
			case Constants.NOTICE_INNER_NOTICE:
				mViewFlipper.setDisplayedChild(0);
				noticeView.loadHttpData();
				// re reload
				Message msgSend = GlobalApplication.getInstance()
						.getBackToHomePageHandler().obtainMessage();
				msgSend.what = 1;
				GlobalApplication.getInstance().getBackToHomePageHandler()
						.sendMessage(msgSend);

				break;
			// 首页子页面
			case Constants.NOTICE_INNER_NOTICE_SUBMIT:
				mViewFlipper.setDisplayedChild(3);
				break;
			case Constants.NOTICE_INNER_NOTICE_ALREADY_REPLIES:
				mViewFlipper.setDisplayedChild(6);
				break;
			default:
				break;
			}

			Message msgSend = GlobalApplication.getInstance()
					.getSubmitHandler().obtainMessage();
			msgSend.what = 2;
			GlobalApplication.getInstance().getSubmitHandler()
					.sendMessage(msgSend);

		};
	};

	/*
	 * 显示推送消息
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// The dialog is built on the parent activity and shows the "Message" extra of the push
			// intent; intents without extras are ignored.
			Bundle bd_GCM = intent.getExtras();
			if (bd_GCM != null) {
				// 然后显示就行
				Dialog alertDialog = new AlertDialog.Builder(getParent())
						.setTitle(getString(R.string.app_name))
						.setMessage(bd_GCM.getString("Message"))
						.setIcon(R.drawable.ic_launcher)
						.setNegativeButton(R.string.ok, null).create();
				alertDialog.show();
			}
		}
	};

	/*
	 * 分发信息
	 */
	private Handler mUploadHandler = new Handler() {
		public void handleMessage(android.os.Message msg2) {
			// replyIndex is read before the switch, so every message updates it, even ones that
			// show no dialog.
			replyIndex = msg2.getData().getInt("replyIndex");
			switch (msg2.what) {
			// 选择图片来源
			case Constants.UPLOAD_DIALOG_MESSAGE: {
				SLog.e("show dialog===========================================");
				AlertDialog.Builder builder = new AlertDialog.Builder(
						SchoolNotificationActivity.this);
				final CharSequence[] items = { "相冊裏照片", "拍照", "取消" };
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Item 0 opens the gallery and item 1 the camera. Any other choice clears
						// isFetchImage so the next resume reloads normally.
						if (which == 0) {
							// 默认相册
							openDefaultPicView();
						} else if (which == 1) {
							openCamera();
						} else {
							isFetchImage = false;
						}
					}
				});
				builder.show();

			}

			}

		};
	};

	/*
	 * 监听返回
	 */
	private Handler mSubmitBackHandler = new Handler() {
		// Any message returns to the list, reloads it and reports the list page to the observer,
		// the same way clickEvent does for NOTICE_INNER_NOTICE.
		public void handleMessage(Message msginfo) {
			Message msg = mHandler.obtainMessage();
			Bundle bundle = new Bundle();
			// 返回监听
			mViewFlipper.setDisplayedChild(0);
			noticeView.loadHttpData();
			msg.what = Constants.NOTICE_INNER_NOTICE;
			bundle.putInt("noticeIndex", Constants.NOTICE_INNER_NOTICE);
			msg.setData(bundle);
			mHandler.sendMessage(msg);

		};
	};

	private long exitTime = 0;

	protected void showDialog() {
		// Uses the hosting parent when one exists. Confirming hides the load view and flips to the
		// login child; cancelling only dismisses the dialog, leaving the load view visible.
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent() != null ? getParent() : this);
		builder.setMessage("你尚未登入");
		builder.setPositiveButton("登入", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mLoadView.setVisibility(View.GONE);
				mViewFlipper.setDisplayedChild(1);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Uses request code 101. onActivityResult treats every code other than 100 as a camera result.
	 * Nothing is launched if no camera app resolves or the target file cannot be created.
	 */
	private void openCamera() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		takePictureIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// 让intent可以判断是否为拍照
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			File photoFile = null;
			try {
				photoFile = createImageFile();
			} catch (IOException ex) {
				SLog.e(ex.toString());
			}
			// Continue only if the File was successfully created
			if (photoFile != null) {
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(photoFile));
				startActivityForResult(takePictureIntent, 101);
			}
		}

	}

	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		// createTempFile inserts generated characters between this prefix and ".jpg", so captures
		// taken within the same second still get distinct files.
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File image = File.createTempFile(imageFileName, /* prefix */
				".jpg", /* suffix */
				storageDir /* directory */
				);

		// Saved here because the camera result intent is not read for a path; onActivityResult
		// sends this stored value.
		imageFilePath = image.getAbsolutePath();

		return image;
	}

	/**
	 * Builds a capture intent that asks the camera to write into f.
	 */
	public Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	private void openDefaultPicView() {
		Intent getImageFromGalleryIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Uses request code 100, the only code onActivityResult treats as a gallery pick.
		startActivityForResult(getImageFromGalleryIntent, 100);
		

	}

	/*
	 * 取得活动得到的信息
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		// Set even when the pick is cancelled, so the next onResume always skips one reload. For a
		// gallery result the path comes from the returned URI; otherwise the path saved by
		// createImageFile is sent. Both carry replyIndex back.
		isFetchImage = true;
		if (resultCode != RESULT_CANCELED) {
			Message msg = GlobalApplication.getInstance()
					.getUpLoadHandlerCallBack().obtainMessage();
			if (requestCode == 100) {
				Uri selectedImageUri = imageReturnedIntent.getData();
				imageFilePath = getPath(selectedImageUri);
				System.out.println("Image Path : " + imageFilePath);
				msg.what = Constants.UPLOAD_IMAGELIB_MESSAGE;
			} else {
				msg.what = Constants.UPLOAD_CAMERA_MESSAGE;
			}
			SLog.e("---------------------imagePath-----------------------"
					+ imageFilePath);
			Bundle bundle = new Bundle();
			bundle.putString("imageFilePath", imageFilePath);
			bundle.putInt("replyIndex", replyIndex);

			msg.setData(bundle);
			GlobalApplication.getInstance().getUpLoadHandlerCallBack()
					.sendMessage(msg);

		}
	}

	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		// Reads the DATA column of the first row. The cursor is managed, so its lifecycle follows
		// the activity.
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		startManagingCursor(cursor);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	// 退出整个App
	private void quiteApp() {
		// Finishes every activity tracked by ActManager before ending the process.
		ActManager.getInstance().popAllActivity();
		android.os.Process.killProcess(android.os.Process.myPid());
		finish();
		System.exit(0);

	}

	/**
	 * 重写返回事件
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back-key press is consumed here (returns true) and forwarded as what=1 with an empty
		// bundle to the application back handler, so the activity does not finish itself. Other
		// keys use the default handling.
		boolean b = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			Message msg = GlobalApplication.getInstance().getBackHandler()
					.obtainMessage();
			msg.what = 1;
			Bundle bd = new Bundle();
			msg.setData(bd);
			GlobalApplication.getInstance().getBackHandler().sendMessage(msg);

		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	/**
	 * On a logout broadcast, reloads the list view through loadDynacData.
	 */
	private final BroadcastReceiver mLoginOutMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			SLog.v("mLoginOutMessageReceiver onReceive");
			noticeView.loadDynacData();
		}
	};

}
