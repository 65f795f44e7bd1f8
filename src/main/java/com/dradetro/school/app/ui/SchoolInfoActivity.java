/*
 * Runs a single screen that switches among many pages held as children of one ViewFlipper: a home
 * grid, news, calendar, map, reward, event and meeting lists, their detail web pages, the school
 * web page, an about page, a management login, student info and a weekly menu. Grid and list views
 * call clickEvent through OnClickItemInterface. It picks the flipper child by group and child
 * type, loads that view's data, and sends a message to the application's observe handler with a
 * "latestIndex" and sometimes a "title". Backward navigation comes in through mHandler, which
 * initViewData publishes as the application's dispatch handler and which flips back with
 * right-slide animations. onResume sets the orientation and header buttons by the shown child,
 * registers for push, and refreshes the grid from the saved user role.
 */
package com.dradetro.school.app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.ViewFlipper;

import com.google.android.gcm.GCMRegistrar;
import com.dradetro.school.app.R;
import com.dradetro.school.app.cache.Constants;
import com.dradetro.school.app.api.GlobalApplication;
import com.dradetro.school.app.interfaces.OnClickItemInterface;
import com.dradetro.school.app.ui.view.CalendarView;
import com.dradetro.school.app.ui.view.ConstractView;
import com.dradetro.school.app.ui.view.EventView;
import com.dradetro.school.app.ui.view.ExternalRewardView;
import com.dradetro.school.app.ui.view.InternalRewardView;
import com.dradetro.school.app.ui.view.LatestNewsView;
import com.dradetro.school.app.ui.view.MapView;
import com.dradetro.school.app.ui.view.MeetingDetailView;
import com.dradetro.school.app.ui.view.MeetingView;
import com.dradetro.school.app.ui.view.RewardView;
import com.dradetro.school.app.ui.view.SchoolInfoView;
import com.dradetro.school.app.ui.view.StudentInfoView;
import com.dradetro.school.app.ui.view.WapPageView;
import com.dradetro.school.app.util.ActManager;
import com.dradetro.school.app.util.Downloader;
import com.dradetro.school.app.util.NetworkChecker;
import com.dradetro.school.app.util.SLog;
import com.dradetro.school.app.util.SToast;
import com.dradetro.school.app.util.SharePrefUtil;
import com.dradetro.school.app.xml.model.EventModel;
import com.dradetro.school.app.xml.model.ExternalPrizeModel;
import com.dradetro.school.app.xml.model.FileModel;
import com.dradetro.school.app.xml.model.InternalPrizeModel;
import com.dradetro.school.app.xml.model.LatestNewsModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * Several Android lifecycle callbacks share flipper state here: onResume, onKeyDown, clickEvent
 * and mHandler all read or set the displayed child index.
 */
public class SchoolInfoActivity extends BaseActivity implements OnClickItemInterface{
	
	/**
	 * Child indices are hard-coded in clickEvent, mHandler, onResume and onKeyDown, so the layout
	 * must keep this order. 0 is the grid, 1 the news list, 2 the news page, 3 the calendar and 4
	 * the map. 5 to 9 are the reward pages and 10 to 11 the event pages. 12 to 13 are the meeting
	 * pages, 14 the web page, 15 about, 16 management, 17 student info and 18 the weekly menu.
	 */
	private ViewFlipper mViewFlipper;
	private SchoolInfoView schoolInfoView;//学校信息
	private LatestNewsView latestNewsView;//讯息
	private CalendarView calendarView;//课程表
	private MapView mapView;//地图
	private WapPageView wapPageView;//wapPage
	private RewardView rewardView;//奖励计划
	private ExternalRewardView externalRewardView;//外部奖励
	private InternalRewardView internalRewardView;//内部奖励
	private WapPageView externalRewardWapPageView;//外部奖励列表明细
	private WapPageView internalRewardWapPageView;//内部奖励列表明细
	private EventView eventView;//活动资料
	private WapPageView eventWapPageView;//活动资料明细
	private MeetingView meetingView;//会议纪录
	private MeetingDetailView meetingDetailView;//会议明细
	private WapPageView webWapPageView;//学校网页
	private ConstractView contractView;//关于我们
	/**
	 * Shown as child 16 after the stored username and password are posted to it as a login form.
	 */
	private WapPageView managementSysWapPageView;
	private StudentInfoView studentInfoView;//学生信息
	
	AsyncTask<Void, Void, Void> mRegisterTask;
	/**
	 * Set by the web page's file chooser and handed the picked image in onActivityResult, which
	 * then clears it.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * The application's observe handler. Every clickEvent call ends by sending it a message
	 * describing the page just opened.
	 */
	private Handler handler;//总指挥
	private Boolean reload = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The other setup steps run in this order because setViewListener and initViewData
		// dereference the fields that findViewsById fills.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schoolinfo);
		findViewsById();
		setViewListener();
		initViewData();
	}
	/**
	 * PUSH推送
	 */
	private void initGcm(){
		// These checks throw UnsupportedOperationException on devices without GCM support, and
		// onResume catches that.
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		
		final String regId = GCMRegistrar.getRegistrationId(this);
		if(regId.equals("")){
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		}else{
			SLog.v("Reg ID : "+regId);
			GlobalApplication.getInstance().setRegId(regId);
		}
		
		SLog.v("final Reg ID: "+regId);
		// Only a non-empty id is sent to the server. The response is only logged, so a failed post
		// is not retried until the next resume.
		if (!TextUtils.isEmpty(regId)) {
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("token", regId);//PUSH TOKEN
			params.put("device_type", "1");//设备类型
			client.get(Constants.BASE_URL + "/Register/RegisterToken", params,new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					SLog.d("AsyncHttpClient-----------RegisterToken------------onSuccess:"+result);
				}

				@SuppressLint("NewApi")
				@Override
				public void onFailure(Throwable error, String content) {
					SLog.e("AsyncHttpClient-----------RegisterToken------------onFailure:"+error);
				}
			});
		}
		// Because this runs from onResume and onPause unregisters, push dialogs appear only while
		// this screen is in the foreground.
		registerReceiver(mHandleMessageReceiver, new IntentFilter("com.dradetro.school.app.DISPLAY_MESSAGE"));
	}
	/**
	 * Shows each broadcast's "Message" extra in an OK-only dialog built on the parent activity.
	 * Intents without extras are ignored.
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
						.setNegativeButton(R.string.ok, null)
		        		.create();
				alertDialog.show();
			}
		}
	};
	@Override
	public void onPause(){
		// Unregistering a receiver that is not registered throws IllegalArgumentException, so the
		// call is guarded. This lets onDestroy repeat it harmlessly after onPause.
		super.onPause();
		try{
			unregisterReceiver(mHandleMessageReceiver);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		SLog.v("onResume==========================");
		
		// Child 14 is the web page, which gets orientation code 1; every other child gets code 2.
		// clickEvent sends the same code 1 when it opens that page for church news.
		if(mViewFlipper.getDisplayedChild() != 14){//除了WEB页面，其他都要回到竖屏状态
			Message msgSend2 = GlobalApplication.getInstance().getOrientationHandler()
					.obtainMessage();
			msgSend2.what = 2;
			GlobalApplication.getInstance().getOrientationHandler()
					.sendMessage(msgSend2);
		}else{
			Message msgSend2 = GlobalApplication.getInstance().getOrientationHandler()
					.obtainMessage();
			msgSend2.what = 1;
			GlobalApplication.getInstance().getOrientationHandler()
					.sendMessage(msgSend2);
		}
		
		// A device without GCM only loses push; the rest of onResume still runs.
		try {
			initGcm();
		} catch (UnsupportedOperationException e) {
			SLog.e(e.getMessage());
		}
		
		String userName = SharePrefUtil.getString("username","");
		String userRole = SharePrefUtil.getString("userrole","");
		if(TextUtils.isEmpty(userName)){//判断用户当前登录状态
			schoolInfoView.loadGridData();
		}else{
			// The role match ignores case and uses substrings. For example, "Teacher" lowercases
			// to "teacher" and calls updateGridData, while "admin" falls through to loadGridData
			// as if logged out.
			if(userRole.toLowerCase().contains("parent")||userRole.toLowerCase().contains("teacher")){//家长或者老师用户
				schoolInfoView.updateGridData();
			}else{//用户不合法
				schoolInfoView.loadGridData();
			}
		}
		
		// On the home grid a hide message goes to the right-button handler; on any other child a
		// show message goes to the back-button handler.
		if(mViewFlipper.getDisplayedChild() == 0){//主页需要隐藏右按钮
			Message msg = GlobalApplication.getInstance().getHideRightButton().obtainMessage();
			msg.what = Constants.CONSTRACT_INNER_HIDEBUTTON;
			GlobalApplication.getInstance().getHideRightButton().sendMessage(msg);
		}else{
			Message msg = GlobalApplication.getInstance().getHideBackButton().obtainMessage();
			msg.what = Constants.CONSTRACT_INNER_SHOWBUTTON;
			GlobalApplication.getInstance().getHideBackButton().sendMessage(msg);
		}
	}
	
	private void findViewsById(){
		mViewFlipper = (ViewFlipper) findViewById(R.id.flipperview);
		schoolInfoView = (SchoolInfoView)findViewById(R.id.view_schoolinfo);
		latestNewsView = (LatestNewsView)findViewById(R.id.view_latestnews);
		calendarView = (CalendarView)findViewById(R.id.view_calendar);
		mapView = (MapView)findViewById(R.id.view_map);
		wapPageView = (WapPageView)findViewById(R.id.view_wrappage);
		rewardView = (RewardView)findViewById(R.id.view_reward);
		externalRewardView = (ExternalRewardView)findViewById(R.id.view_externalreward);
		internalRewardView = (InternalRewardView)findViewById(R.id.view_internalreward);
		externalRewardWapPageView = (WapPageView)findViewById(R.id.view_externalwrappage);
		internalRewardWapPageView = (WapPageView)findViewById(R.id.view_internalwrappage);
		eventView = (EventView)findViewById(R.id.view_event);
		eventWapPageView = (WapPageView)findViewById(R.id.view_eventwrappage);
		meetingView = (MeetingView)findViewById(R.id.view_meet);
		meetingDetailView = (MeetingDetailView)findViewById(R.id.view_meetingwrappage);
		webWapPageView = (WapPageView)findViewById(R.id.view_webwrappage);
		contractView = (ConstractView)findViewById(R.id.view_constract);
		managementSysWapPageView = (WapPageView)findViewById(R.id.view_managementsyswrappage);
		studentInfoView = (StudentInfoView)findViewById(R.id.view_student_info);
	}
	
	private void setViewListener(){
		// Only these views raise clickEvent. The calendar, map, detail pages, about page and
		// student info view get no listener here.
		schoolInfoView.setOnClickItemInterface(this);
		latestNewsView.setOnClickItemInterface(this);
		rewardView.setOnClickItemInterface(this);
		externalRewardView.setOnClickItemInterface(this);
		internalRewardView.setOnClickItemInterface(this);
		eventView.setOnClickItemInterface(this);
		meetingView.setOnClickItemInterface(this);
		webWapPageView.setOnClickItemInterface(this);
		managementSysWapPageView.setOnClickItemInterface(this);
	}
	
	private void initViewData(){
		// Pushes onto the ActManager stack; onDestroy pops it and quiteApp pops every entry.
		ActManager.getInstance().pushActivity(this);
		
		handler = GlobalApplication.getInstance().getObserveHandler();
		// Publishing mHandler lets other components send back-navigation codes that land in this
		// activity.
		GlobalApplication.getInstance().setDispatchHandler(mHandler);
		configToNextAnim();
	}
	/**
	 * Maps a return code to the flipper child to go back to. Most codes return to the grid (child
	 * 0), and list codes return to their list. For example, GRID_REWARD_INNER_EXTERNALLIST leaves
	 * external reward page 8 for list 6, and GRID_REWARD_INNER_DEFAULT returns to the reward menu
	 * at 5.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// ViewFlipper keeps the last animations set, so the reverse slide must be set before
			// flipping. Otherwise going back would animate as if going forward.
			configToPreAnim();
			switch (msg.what) {
			case Constants.GRID_WEEKLY_MENU_INNER_DEFAULT:mViewFlipper.setDisplayedChild(0);break;
			case Constants.GRID_LATESTNEWS_INNER_DEFAULT:mViewFlipper.setDisplayedChild(0);break;
			case Constants.GRID_LATESTNEWS_INNER_LIST:mViewFlipper.setDisplayedChild(1);break;
			case Constants.GRID_CALENDAR_INNER_DEFAULT:mViewFlipper.setDisplayedChild(0);break;
			case Constants.GRID_MAP_INNER_DEFAULT:mViewFlipper.setDisplayedChild(0);break;
			case Constants.GRID_REWARD_INNER:mViewFlipper.setDisplayedChild(0);break;
			case Constants.GRID_REWARD_INNER_DEFAULT:mViewFlipper.setDisplayedChild(5);break;
			case Constants.GRID_REWARD_INNER_EXTERNALLIST:mViewFlipper.setDisplayedChild(6);break;
			case Constants.GRID_REWARD_INNER_INTERNALLIST:mViewFlipper.setDisplayedChild(7);break;
			case Constants.GRID_EVENTREVIEW_INNER_DEFAULT:mViewFlipper.setDisplayedChild(0);break;
			case Constants.GRID_EVENTREVIEW_INNER_LIST:mViewFlipper.setDisplayedChild(10);break;
			case Constants.GRID_MEETING_INNER_DEFAULT:mViewFlipper.setDisplayedChild(0);break;
			case Constants.GRID_MEETING_INNER_LIST:mViewFlipper.setDisplayedChild(12);break;
			case Constants.GRID_WEB_INNER_DEFAULT:mViewFlipper.setDisplayedChild(0);break;
			case Constants.GRID_CONSTRACT_INNER_DEFAULT:mViewFlipper.setDisplayedChild(0);break;
			case Constants.GRID_MANAGEMENT_INNER_DEFAULT:mViewFlipper.setDisplayedChild(0);break;
			case Constants.GRID_MANAGEMENT_INNER_WAP:mViewFlipper.setDisplayedChild(0);break;
			case Constants.GRID_STUDENT_INFO_INNER_DEFAULT:mViewFlipper.setDisplayedChild(0);break;
			case Constants.GRID_CHURCH_NEWS_INNER_DEFAULT:mViewFlipper.setDisplayedChild(0);break;
			default:break;
			}
		}
	};
	/**
	 * Slide-left animations for forward navigation. They are loaded from the application context
	 * and set before each forward flip.
	 */
	private void configToNextAnim(){
		Animation animationFlipIn = AnimationUtils.loadAnimation(GlobalApplication.getInstance().getApplicationContext(), R.anim.slide_left_in);
		Animation animationFlipOut = AnimationUtils.loadAnimation(GlobalApplication.getInstance().getApplicationContext(), R.anim.slide_left_out);
		mViewFlipper.setInAnimation(animationFlipIn);
		mViewFlipper.setOutAnimation(animationFlipOut);
	}
	private void configToPreAnim(){
		Animation animationFlipIn = AnimationUtils.loadAnimation(GlobalApplication.getInstance().getApplicationContext(), R.anim.slide_right_in);
		Animation animationFlipOut = AnimationUtils.loadAnimation(GlobalApplication.getInstance().getApplicationContext(), R.anim.slide_right_out);
		mViewFlipper.setInAnimation(animationFlipIn);
		mViewFlipper.setOutAnimation(animationFlipOut);
	}
	@Override
	public void closeCurrentView(int type) {
		
	}
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	      // A cancelled pick or a missing intent passes null, which tells the WebView no file was
	      // chosen. Clearing the callback afterward keeps it from being answered twice. The
	      // request code is not checked.
	      Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
	      mUploadMessage.onReceiveValue(result);
	      mUploadMessage = null;
	}
	@Override
	public void clickEvent(int groupType, int childType,int topage) {
		SLog.e("===========GroupType:"+groupType+"======ChildType:"+childType+"=======Topage:"+topage+"=======");
		configToNextAnim();
		Message msg = handler.obtainMessage();
		Bundle bundle = new Bundle();
		switch (groupType) {
		case Constants.GRID_LATESTNEWS://学校信息
			msg.what = Constants.GRID_LATESTNEWS;
			switch (childType) {
			case Constants.GRID_LATESTNEWS_INNER_LIST:
				bundle.putInt("latestIndex", Constants.GRID_LATESTNEWS_INNER_LIST);
				latestNewsView.loadLatestNews();
				// showNext moves one child forward, so this lands on the news list (child 1) only
				// when the grid at 0 is showing.
				mViewFlipper.showNext();
				break;
			case Constants.GRID_LATESTNEWS_INNER_WAP:
				bundle.putInt("latestIndex", Constants.GRID_LATESTNEWS_INNER_WAP);
				List<LatestNewsModel> latestNewsModelArray = GlobalApplication.getInstance().getSchoolInfoModel().getLatestNewsModelArray();
				// An empty or null cached list leaves the flipper where it is, and the bundle
				// carries no title. Otherwise topage picks the row, so topage 2 opens the third
				// news item.
				if(latestNewsModelArray != null && latestNewsModelArray.size() != 0){
					wapPageView.loadUrl(latestNewsModelArray.get(topage).getURL());
					mViewFlipper.setDisplayedChild(2);
					bundle.putString("title", latestNewsModelArray.get(topage).getTitle());
				}
				break;
			default:break;
			}
			break;
		case Constants.GRID_CALENDAR://课程表
			msg.what = Constants.GRID_CALENDAR;
			switch (childType) {
			case Constants.GRID_CALENDAR_INNER_DETAIL:
				bundle.putInt("latestIndex", Constants.GRID_CALENDAR_INNER_DETAIL);
				mViewFlipper.setDisplayedChild(3);
				calendarView.loadHttpData();
				break;
			default:break;
			}
			break;
		case Constants.GRID_MAP://地图
			msg.what = Constants.GRID_MAP;
			switch (childType) {
			case Constants.GRID_MAP_INNER_POS:
				bundle.putInt("latestIndex", Constants.GRID_MAP_INNER_POS);
				mViewFlipper.setDisplayedChild(4);
				break;
			default:break;
			}
			break;
		case Constants.GRID_REWARD://奖励计划
			msg.what = Constants.GRID_REWARD;
			switch (childType) {
			case Constants.GRID_REWARD_INNER:
				bundle.putInt("latestIndex", Constants.GRID_REWARD_INNER);
				mViewFlipper.setDisplayedChild(5);
				
				break;
			case Constants.GRID_REWARD_INNER_DEFAULT:
				// Both reward entry codes show the same menu page and report GRID_REWARD_INNER as
				// the index.
				bundle.putInt("latestIndex", Constants.GRID_REWARD_INNER);
				mViewFlipper.setDisplayedChild(5);
				break;
			case Constants.GRID_REWARD_INNER_EXTERNALLIST:
				bundle.putInt("latestIndex", Constants.GRID_REWARD_INNER_EXTERNALLIST);
				externalRewardView.loadData();
				mViewFlipper.setDisplayedChild(6);
				break;
			case Constants.GRID_REWARD_INNER_INTERNALLIST:
				bundle.putInt("latestIndex", Constants.GRID_REWARD_INNER_INTERNALLIST);
				internalRewardView.loadData();
				mViewFlipper.setDisplayedChild(7);
				break;
			case Constants.GRID_REWARD_INNER_EXTERNALWAP:
				bundle.putInt("latestIndex", Constants.GRID_REWARD_INNER_EXTERNALWAP);
				List<ExternalPrizeModel> externalPrizeModelArray = GlobalApplication.getInstance().getSchoolInfoModel().getExternalPrizeModelArray();
				if(externalPrizeModelArray != null && externalPrizeModelArray.size() != 0){
					externalRewardWapPageView.loadUrl(externalPrizeModelArray.get(topage).getURL());
					SLog.e("url----externalPrizeModelArray--------"+externalPrizeModelArray.get(topage).getURL());
					mViewFlipper.setDisplayedChild(8);
					bundle.putString("title", externalPrizeModelArray.get(topage).getTitle());
				}
				break;
			case Constants.GRID_REWARD_INNER_INTERNALWAP:
				bundle.putInt("latestIndex", Constants.GRID_REWARD_INNER_INTERNALWAP);
				List<InternalPrizeModel> internalPrizeModelArray = GlobalApplication.getInstance().getSchoolInfoModel().getInternalPrizeModelArray();
				if(internalPrizeModelArray != null && internalPrizeModelArray.size() != 0){
					internalRewardWapPageView.loadUrl(internalPrizeModelArray.get(topage).getURL());
					SLog.e("url------internalPrizeModelArray------"+internalPrizeModelArray.get(topage).getURL());
					mViewFlipper.setDisplayedChild(9);
					bundle.putString("title", internalPrizeModelArray.get(topage).getTitle());
				}
				break;
			}
			break;
		case Constants.GRID_EVENTREVIEW://活动资料
			msg.what = Constants.GRID_EVENTREVIEW;
			switch (childType) {
			case Constants.GRID_EVENTREVIEW_INNER_LIST:
				bundle.putInt("latestIndex", Constants.GRID_EVENTREVIEW_INNER_LIST);
				eventView.loadData();
				mViewFlipper.setDisplayedChild(10);
				break;
			case Constants.GRID_EVENTREVIEW_INNER_WAP:
				bundle.putInt("latestIndex", Constants.GRID_EVENTREVIEW_INNER_WAP);
				List<EventModel> eventModelArray = GlobalApplication.getInstance().getSchoolInfoModel().getEventModelArray();
				if(eventModelArray != null && eventModelArray.size() != 0){
					eventWapPageView.loadUrl(eventModelArray.get(topage).getURL());
					SLog.e("url------eventModelArray------"+eventModelArray.get(topage).getURL());
					mViewFlipper.setDisplayedChild(11);
					bundle.putString("title", eventModelArray.get(topage).getTitle());
				}
				break;
			}
			break;
		case Constants.GRID_MEETING://会议纪录
			msg.what = Constants.GRID_MEETING;
			switch (childType) {
			case Constants.GRID_MEETING_INNER_LIST:
				bundle.putInt("latestIndex", Constants.GRID_MEETING_INNER_LIST);
				meetingView.loadData();
				mViewFlipper.setDisplayedChild(12);
				break;
			case Constants.GRID_MEETING_INNER_WAP:
				bundle.putInt("latestIndex", Constants.GRID_MEETING_INNER_WAP);
				List<FileModel> fileModelArray = GlobalApplication.getInstance().getSchoolInfoModel().getFileModelArray();
				if(fileModelArray != null && fileModelArray.size() != 0){
					meetingDetailView.loadHttpData(fileModelArray.get(topage).getURL());
					SLog.e("url------eventModelArray------"+fileModelArray.get(topage).getURL());
					mViewFlipper.setDisplayedChild(13);
					bundle.putString("title", fileModelArray.get(topage).getTitle());
				}
				break;
			}
			break;
		case Constants.GRID_WEB://学校网页
			msg.what = Constants.GRID_WEB;
			switch (childType) {
			case Constants.GRID_WEB_INNER_WAP:
				bundle.putInt("latestIndex", Constants.GRID_WEB_INNER_WAP);
				webWapPageView.loadUrl("http://www.school.example/");
				// The client is attached on every visit to this page. Its three openFileChooser
				// overloads match the signatures older WebViews call for file inputs, and all
				// funnel into the one-argument form.
				webWapPageView.setWebChromeClient(new WebChromeClient() {
					@Override
					public void openFileChooser( ValueCallback<Uri> uploadMsg, String AcceptType,String capture) {
						openFileChooser(uploadMsg);
						SLog.e("Called1");
					}

					@SuppressWarnings("unused")
					public void openFileChooser(ValueCallback<Uri> uploadMsg,String AcceptType) {
						openFileChooser(uploadMsg);
						SLog.e("Called2");
					}

					public void openFileChooser(ValueCallback<Uri> uploadMsg) {
						SLog.e("Called3");
						mUploadMessage = uploadMsg;
						Intent chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
						chooserIntent.setType("image/*");
						// The image picker's result arrives in onActivityResult, which completes
						// mUploadMessage.
						startActivityForResult(chooserIntent, 1);
					}
				});
				mViewFlipper.setDisplayedChild(14);
				break;
			}
			break;
		case Constants.GRID_CONSTRACT://关于我们
			msg.what = Constants.GRID_CONSTRACT;
			switch (childType) {
			case Constants.GRID_CONSTRACT_INNER_DETAIL:
				bundle.putInt("latestIndex", Constants.GRID_CONSTRACT_INNER_DETAIL);
				// Online, the HTTP work runs on a new thread because network calls on the main
				// thread throw NetworkOnMainThreadException. Flipping to child 15 happens at once,
				// without waiting for it.
				if(NetworkChecker.isNetworkOnline(getBaseContext())){
					new Thread(new Runnable(){
						@Override
						public void run() {
							try {
								// Any status other than 404 counts as available. The page is then
								// saved to temp/about.html on external storage as an offline copy,
								// and the remote URL is loaded.
								if(getResponseCode(Constants.BASE_URL + "/about.html") != 404){
									String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
									File folder = new File(extStorageDirectory, "temp");
									// Creates the temp folder if missing; the boolean result is
									// ignored because an existing folder also returns false.
									folder.mkdir();
									File file = new File(folder, "about.html");
									Downloader.DownloadFile2(Constants.BASE_URL + "/about.html", file);
									contractView.loadUrl(Constants.BASE_URL + "/about.html");
									
								}else{
									String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
									File folder = new File(extStorageDirectory, "temp");
									File file = new File(folder, "about.html");
									// errorHandler belongs to the main thread, so sending it a
									// message lets the worker thread show a toast.
									Message msg = errorHandler.obtainMessage( );
									Bundle bundle = new Bundle( );
									msg.setData(bundle);
									errorHandler.sendMessage(msg);
									
									// On a 404, the last downloaded copy is preferred over the
									// page bundled in the app's assets.
									if(file.exists()){
										contractView.loadUrl("file://"+file.getPath());
									}else{
										contractView.loadUrl("file:///android_asset/aboutus.html");
									}
								}
							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}).start();
					SLog.e("online");
				}else{
					// Offline, the same fallback order applies without touching the network:
					// cached download first, then the bundled asset.
					String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
					File folder = new File(extStorageDirectory, "temp");
					File file = new File(folder, "about.html");
					SToast.getInstance().ToastLong("離線模式");
					if(file.exists()){
						contractView.loadUrl("file://"+file.getPath());
					}else{
						contractView.loadUrl("file:///android_asset/aboutus.html");
					}
				}
				mViewFlipper.setDisplayedChild(15);
				break;
			}
			break;
		case Constants.GRID_MANAGEMENT://管理系统
			msg.what = Constants.GRID_MANAGEMENT;
			switch (childType) {
			case Constants.GRID_MANAGEMENT_INNER_WAP:
				bundle.putInt("latestIndex", Constants.GRID_MANAGEMENT_INNER_WAP);
				String userName = SharePrefUtil.getString("username", "");
				String passWord = SharePrefUtil.getString("userpass", "");
				// Each stored value is URL-encoded so that characters such as & or = cannot split
				// the form fields. Blank stored values are still posted.
				managementSysWapPageView.postUrl("http://203.0.113.10/Admin/Home/LoginWithPassword", ("Username="+Uri.encode(userName)+"&Password="+Uri.encode(passWord)).getBytes());
				mViewFlipper.setDisplayedChild(16);
				break;
			}
			break;
		case Constants.GRID_STUDENT_INFO://学生信息
			msg.what = Constants.GRID_STUDENT_INFO;
			switch (childType) {
			case Constants.GRID_STUDENT_INFO_INNER_DETAIL:
				bundle.putInt("latestIndex", Constants.GRID_STUDENT_INFO_INNER_DETAIL);
				studentInfoView.loadHttpData();
				mViewFlipper.setDisplayedChild(17);
				break;
			}
			break;
		case Constants.GRID_CHURCH_NEWS://嵌入WAP
			msg.what = Constants.GRID_CHURCH_NEWS;
			switch (childType) {
			case Constants.GRID_CHURCH_NEWS_INNER_DETAIL:
				bundle.putInt("latestIndex", Constants.GRID_CHURCH_NEWS_INNER_DETAIL);
				webWapPageView.loadUrl("http://www.school.example/");
				// Church news reuses the web page child (14) with its bar hidden. It sends the
				// same orientation code 1 that onResume applies whenever child 14 is shown.
				webWapPageView.hideBlackBar();
				Message msgSend = GlobalApplication.getInstance().getOrientationHandler().obtainMessage();
				msgSend.what = 1;
				GlobalApplication.getInstance().getOrientationHandler().sendMessage(msgSend);
				mViewFlipper.setDisplayedChild(14);
				break;
			}
			break;
		case Constants.GRID_WEEKLY_MENU://每周菜单
			msg.what = Constants.GRID_WEEKLY_MENU;
			switch (childType) {
			case Constants.GRID_WEEKLY_MENU_INNER_DEFAULT:
				bundle.putInt("latestIndex", Constants.GRID_WEEKLY_MENU_INNER_DEFAULT);
				Log.e("test","GRID_WEEKLY_MENU");
				mViewFlipper.setDisplayedChild(18);
				break;
			}
			break;
		}
		// The bundle is attached after the switch so every branch's index and title travel in one
		// message.
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
	@Override
	public void onDestroy() {
		// onPause has usually unregistered the receiver already, so the repeat below relies on the
		// same guard.
		super.onDestroy();
		// Cancel AsyncTask
		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}
		try {
			unregisterReceiver(mHandleMessageReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ActManager.getInstance().popActivity(this);
	}
	/**
	 * Pops every tracked activity and then kills this process, ending the whole app rather than
	 * just this screen.
	 */
	private void quiteApp(){
		ActManager.getInstance().popAllActivity();
		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
		finish();
		System.exit(0);
	}
	
	/**
	 * Time of the last back press on the home grid while logged out, used to detect a second press
	 * within two seconds.
	 */
	private long exitTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK	
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			
			if(mViewFlipper.getDisplayedChild() == 0){
				String userName = SharePrefUtil.getString("username", "");
				if(!userName.equals("")){
					// The dialog is built on ActManager's current activity rather than on this
					// one.
					AlertDialog.Builder dialog = new AlertDialog.Builder(ActManager.getInstance().getCurrentActivity());
					dialog.setMessage(getResources().getString(R.string.exit));
					dialog.setPositiveButton(getResources().getString(R.string.yes),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							quiteApp();
						}
					});
					dialog.setNegativeButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}else{
					if ((System.currentTimeMillis() - exitTime) > 2000) {
						SToast.getInstance().ToastShort(R.string.exit_hint);
						exitTime = System.currentTimeMillis();
					}else{
						quiteApp();
					}
				}
			}else{
				// Which page to return to is decided by the back handler's owner, which may answer
				// through mHandler. Returning true consumes the key so the activity itself is not
				// finished.
				Message msg = GlobalApplication.getInstance().getBackHandler().obtainMessage();
				msg.what = 1;
				Bundle bundle = new Bundle( );
				msg.setData(bundle);
				GlobalApplication.getInstance().getBackHandler().sendMessage(msg);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Performs a blocking GET and returns only the HTTP status, disconnecting afterward. It throws
	 * on a malformed URL or I/O failure, so callers must run it off the main thread.
	 */
	public static int getResponseCode(String urlString) throws MalformedURLException, IOException {
	    URL u = new URL(urlString);
	    HttpURLConnection huc =  (HttpURLConnection) u.openConnection();
	    huc.setRequestMethod("GET");
	    huc.connect();
	    int code = huc.getResponseCode();
	    huc.disconnect();
	    return code;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler errorHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			SToast.getInstance().ToastLong("404: Server File not found");
		}
	};
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	 
	    getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics());
	    
	    SLog.e("onConfigurationChanged");
	}
	
}
