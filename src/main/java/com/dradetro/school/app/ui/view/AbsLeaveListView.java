/*
 * Shows leave records in a ListView and, for parent accounts, a leave-application form that is
 * built in code and attached as the list's header row. loadHttpData posts the stored username to
 * GetLeaveList, and ParseXml parses the reply; getData later reads the records back from the
 * GlobalApplication singleton. Parents then chain a GetLeaveSetting request, which rebuilds the
 * adapter and the form. Students only get the adapter. The form's widgets write into shared
 * fields: dates, half-day choices, type, reason, attachment path and the child rows.
 * submitHttpTask reads those fields after the ReEnterPwdDialog signals its handler, posts
 * ApplyLeave and reloads the list on success.
 */
package com.dradetro.school.app.ui.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dradetro.school.app.R;
import com.dradetro.school.app.cache.Constants;
import com.dradetro.school.app.api.GlobalApplication;
import com.dradetro.school.app.interfaces.OnClickItemInterface;
import com.dradetro.school.app.ui.widget.ReEnterPwdDialog;
import com.dradetro.school.app.util.ActManager;
import com.dradetro.school.app.util.DateUtil;
import com.dradetro.school.app.util.SLog;
import com.dradetro.school.app.util.SToast;
import com.dradetro.school.app.util.SharePrefUtil;
import com.dradetro.school.app.util.StringUtil;
import com.dradetro.school.app.xml.ParseXml;
import com.dradetro.school.app.xml.model.ChildrenListModel;
import com.dradetro.school.app.xml.model.ChildrenModel;
import com.dradetro.school.app.xml.model.LeaveListModel;
import com.dradetro.school.app.xml.model.LeaveModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Both constructors store the context before calling initView, because initView inflates the
 * header layout through mContext.
 */
public class AbsLeaveListView extends LinearLayout {

	private ListView mListView;
	private LoadView mLoadView;
	/**
	 * Container inside parentView that holds every form control; loadSettingData empties it and
	 * refills it, and reloadListView empties it.
	 */
	private LinearLayout headView;
	/**
	 * Replaced on each loadDynacData call, so the list only changes after setAdapter is called
	 * again with the new instance.
	 */
	private SimpleAdapter simAdapter;
	/**
	 * Dereferenced by the item-click listener without a null check, so setOnClickItemInterface
	 * must run before the user can tap a row.
	 */
	private OnClickItemInterface clickListener;
	private Context mContext;
	/**
	 * Holds the checked RadioButton id, which is 0 or 1 because the two buttons are given those
	 * ids; submitHttpTask sends it unchanged as Type.
	 */
	private int typeIndex;
	/**
	 * Both dates start as the text from DateUtil.getCurrentDate. The pickers replace them with
	 * zero-padded year-month-day text. Submission and form reset also write them.
	 */
	private String fromDateStr = DateUtil.getCurrentDate();
	private String toDateStr = DateUtil.getCurrentDate();
	private Calendar calendar;
	/**
	 * Hold the resource text for whole day, morning or afternoon; submitHttpTask converts this
	 * text to the FromTime and ToTime flags.
	 */
	private String fromAm, toAm;
	/**
	 * One horizontal row per child, tagged with its ChildrenModel; the row's CheckBox is found by
	 * the tag "checkBox" when submitting.
	 */
	private List<LinearLayout> nameViewList = new ArrayList<LinearLayout>();
	/**
	 * Copied from the reason box when Submit is tapped, before the password dialog opens;
	 * submitHttpTask sends this copy.
	 */
	private String reasonStr;
	/**
	 * True while a parent's GetLeaveList and GetLeaveSetting requests run back to back. It keeps
	 * the first request's onFinish from dismissing the loading view and stops the second request's
	 * onStart from showing it again.
	 */
	private boolean isGoOnLoading;
	private View parentView;
	private String imageFilePath;
	/**
	 * Set by reloadListView so that loadSettingData rebuilds the form even though the header row
	 * is already attached.
	 */
	private boolean reBuildHeader;

	/**
	 * Registered with GlobalApplication in initView. Its result arrives asynchronously, some time
	 * after the attachment button sends its request.
	 */
	private Handler mUploadCallBackHandler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// the attachment upload reports back the chosen image path
			case Constants.ABS_UPLOAD_IMAGELIB_MESSAGE:
			case Constants.ABS_UPLOAD_CAMERA_MESSAGE:
				// The path stays set until the form is reset after a submission.
				// submitHttpTask sends it as the File part whenever it is non-empty.
				imageFilePath = msg.getData().getString("imageFilePath");
				SLog.e("mUploadCallBackHandler----------------------------" + msg.getData().getString("imageFilePath"));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The context is stored first, because initView uses mContext when it inflates the header
	 * layout.
	 */
	public AbsLeaveListView(Context context) {
		super(context);
		mContext = context;
		initView(context);
	}

	public AbsLeaveListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView(context);
	}

	/**
	 * Sets both half-day choices to whole day and inflates the list layout into this view. The
	 * header layout is inflated separately and is only attached to the list later, by
	 * loadSettingData.
	 */
	@SuppressWarnings("deprecation")
	private void initView(Context context) {
		fromAm = getResources().getString(R.string.whole_day);
		toAm = getResources().getString(R.string.whole_day);
		LayoutInflater.from(context).inflate(R.layout.view_absencelist, this, true);
		mListView = (ListView) findViewById(R.id.abslistview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SharePrefUtil.getString("username", "");
				String userRole = SharePrefUtil.getString("userrole", "");
				SLog.e("onItemClick----------------------------" + position);
				// a parent's list has the form as a header row, which shifts item positions
				if (userRole.toLowerCase().contains("parent")) {
					// For a parent with the form attached, getHeaderViewsCount is 1, so a tap at
					// position 3 reports record index 2; for a student it is 0 and the position
					// passes through unchanged.
					clickListener.clickEvent(-1, Constants.ABSLEAVE_INNER_LEAVEDETAIL, position - mListView.getHeaderViewsCount());
				} else if (userRole.toLowerCase().contains("student")) {
					clickListener.clickEvent(-1, Constants.ABSLEAVE_INNER_LEAVEDETAIL, position - mListView.getHeaderViewsCount());
				}
			}
		});
		// Bound to whichever activity ActManager reports as current when this view is constructed,
		// and reused by every request below.
		mLoadView = new LoadView(ActManager.getInstance().getCurrentActivity());
		// Lets attachment results from the camera or the image library reach this view's handler,
		// which stores the path for submission.
		GlobalApplication.getInstance().setAbsUpHandlerCallBack(mUploadCallBackHandler);
		calendar = Calendar.getInstance();
		// Inflated with no parent, so this header exists on its own until loadSettingData adds it
		// to the list with addHeaderView.
		parentView = LayoutInflater.from(mContext).inflate(R.layout.view_listheadview, null);
		headView = (LinearLayout) parentView.findViewById(R.id.parentView);
	}

	@SuppressWarnings("deprecation")
	public void loadHttpData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String userName = SharePrefUtil.getString("username", "");
		String userRole = SharePrefUtil.getString("userrole", "");
		params.put("username", userName);
		client.post(Constants.BASE_URL + "/Leave/GetLeaveList", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				SLog.d("AsyncHttpClient-----------------------response----------");
				ParseXml px = new ParseXml(content);
				px.parseActivityLeaveList();
				// The flag is set inside onSuccess because the async-http library calls onFinish
				// after onSuccess, so the dismiss check there already sees true.
				if (userRole.toLowerCase().contains("parent")) {
					isGoOnLoading = true;
					startHttpTask2GetLeaveSettingInfo();
				} else if (userRole.toLowerCase().contains("student")) {
					isGoOnLoading = false;
					loadDynacData();
					// For students the adapter is attached right away; no header is ever added on
					// this path.
					mListView.setAdapter(simAdapter);
				}
			}

			@SuppressLint("NewApi")
			@Override
			public void onStart() {
				super.onStart();
				SLog.d("AsyncHttpClient-----------------------onStart");
				// isDestroyed needs API 17, hence the NewApi suppression; the check avoids showing
				// a dialog over an activity that is closing.
				if (!ActManager.getInstance().getCurrentActivity().isFinishing()
						&& !ActManager.getInstance().getCurrentActivity().isDestroyed()) {
					mLoadView.show();
				}
			}

			@SuppressLint("NewApi")
			@Override
			public void onFinish() {
				super.onFinish();
				SLog.d("AsyncHttpClient-----------------------onFinish");
				if (!ActManager.getInstance().getCurrentActivity().isFinishing()
						|| !ActManager.getInstance().getCurrentActivity().isDestroyed()) {
					// While the settings request is still pending, the loading view stays up until
					// that request finishes.
					if (!isGoOnLoading) {
						mLoadView.dismiss();
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error);
				SLog.e("AsyncHttpClient-----------------------onFailure--------------" + error);
				// A failed list request ends any chain, so the flag is cleared and the loading
				// view closed here.
				isGoOnLoading = false;
				mLoadView.dismiss();
			}
		});
	}

	@SuppressWarnings("deprecation")
	protected void startHttpTask2GetLeaveSettingInfo() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String userName = SharePrefUtil.getString("username", "");
		params.put("username", userName);
		client.post(Constants.BASE_URL + "/Leave/GetLeaveSetting", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				SLog.d("AsyncHttpClient-----------------------response----------");
				ParseXml px = new ParseXml(content);
				px.parseActivityLeaveSetting();
				loadDynacData();
				loadSettingData();
			}

			@SuppressLint("NewApi")
			@Override
			public void onStart() {
				super.onStart();
				SLog.d("AsyncHttpClient-----------------------onStart");
				if (!ActManager.getInstance().getCurrentActivity().isFinishing()
						&& !ActManager.getInstance().getCurrentActivity().isDestroyed()) {
					// When reached from loadHttpData the flag is already true, so the loading view
					// that is already showing isn't shown a second time.
					if (!isGoOnLoading) {
						mLoadView.show();
					}
				}
			}

			@SuppressLint("NewApi")
			@Override
			public void onFinish() {
				super.onFinish();
				SLog.d("AsyncHttpClient-----------------------onFinish");
				if (!ActManager.getInstance().getCurrentActivity().isFinishing()
						|| !ActManager.getInstance().getCurrentActivity().isDestroyed()) {
					// This request's completion ends the chain, so the loading view closes and the
					// flag resets for later loads.
					mLoadView.dismiss();
					isGoOnLoading = false;
				}
			}

			@SuppressLint("NewApi")
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error);
				SLog.e("AsyncHttpClient-----------------------onFailure--------------" + error);
				isGoOnLoading = false;
				if (!ActManager.getInstance().getCurrentActivity().isFinishing()
						|| !ActManager.getInstance().getCurrentActivity().isDestroyed()) {
					mLoadView.dismiss();
				}
			}
		});
	}

	/**
	 * Builds the form only when GlobalApplication holds a children model. With a non-empty child
	 * list it also ends by attaching the header and setting the adapter. With an empty or null
	 * child list, only the student-name label is added and the header is never attached.
	 */
	protected void loadSettingData() {
		Resources rs = getResources();
		ChildrenListModel childrenListModel = GlobalApplication.getInstance().getChildrensArrayModel();
		if (childrenListModel != null) {
			SLog.e("mListView.getHeaderViewsCount()----------------------------------" + mListView.getHeaderViewsCount());
			// Example: on the first load the header count is 0, so the form is built. A later
			// settings load finds a count of 1 with reBuildHeader false, so it only swaps the
			// adapter and returns. After reloadListView the flag forces a full rebuild into the
			// same header.
			if (mListView.getHeaderViewsCount() != 0) {
				mListView.setAdapter(simAdapter);
				if (!reBuildHeader) {
					return;
				}
			}
			reBuildHeader = false;
			// The container is emptied first so that rebuilding does not stack a second copy of
			// every control.
			headView.removeAllViews();
			SLog.e("student name ------------------------------------------");
			LayoutParams headLL = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			headLL.topMargin = 20;
			headLL.leftMargin = 15;
			headLL.rightMargin = 15;
			headLL.bottomMargin = 20;
			headView.setLayoutParams(headLL);
			headView.setBackgroundResource(R.drawable.noticeinfo_bg);
			TextView tvName = new TextView(mContext);
			tvName.setText(getResources().getString(R.string.student_name));
			tvName.setTextSize(18);
			tvName.setPadding(20, 10, 20, 5);
			tvName.setTextColor(Color.BLACK);
			headView.addView(tvName);
			String date = childrenListModel.getDate();
			if (!TextUtils.isEmpty(date)) {
				Integer.parseInt(date);
				List<ChildrenModel> childrensList = childrenListModel.getChildrenArrayModel();
				// With no children there are no rows or later controls, and the header is never
				// added to the list.
				if (childrensList != null && childrensList.size() != 0) {
					// Cleared so submission only inspects the checkboxes of the rows built in this
					// pass.
					nameViewList.clear();
					for (ChildrenModel child : childrensList) {
						LinearLayout nameView = new LinearLayout(mContext);
						nameView.setOrientation(LinearLayout.HORIZONTAL);
						CheckBox checkBox = new CheckBox(mContext);
						LayoutParams ckParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						ckParams.leftMargin = 30;
						ckParams.topMargin = 5;
						ckParams.rightMargin = 30;
						ckParams.bottomMargin = 5;
						checkBox.setLayoutParams(ckParams);
						// a single child is preselected
						if (childrensList.size() < 2) {
							checkBox.setChecked(true);
						}
						checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							}
						});
						TextView tvSubName = new TextView(mContext);
						tvSubName.setText(StringUtil.replaceBlank(child.getName()));
						tvSubName.setTextSize(16);
						tvSubName.setTextColor(Color.GRAY);
						LayoutParams subNameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						subNameParams.leftMargin = 5;
						subNameParams.rightMargin = 5;
						tvSubName.setLayoutParams(subNameParams);
						SLog.e("tvSubName ------------------------------------------" + child.getName());
						nameView.addView(checkBox);
						nameView.addView(tvSubName);
						headView.addView(nameView);
						// These tags are how the Submit click and submitHttpTask find each row's
						// checkbox and the child it belongs to.
						checkBox.setTag("checkBox");
						nameView.setTag(child);
						nameViewList.add(nameView);
					}

					SLog.e("type ------------------------------------------");
					TextView tvType = new TextView(mContext);
					tvType.setText(getResources().getString(R.string.leave_type));
					tvType.setTextSize(18);
					tvType.setTextColor(Color.BLACK);
					tvType.setPadding(20, 10, 20, 10);
					headView.addView(tvType);
					final RadioGroup radioGroup = new RadioGroup(mContext);
					radioGroup.setOrientation(LinearLayout.HORIZONTAL);
					LayoutParams groupParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					groupParams.leftMargin = 20;
					groupParams.rightMargin = 20;
					radioGroup.setLayoutParams(groupParams);
					// The listener is registered before radioGroup.check runs below, so the
					// initial check already sets typeIndex to 0.
					radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							typeIndex = checkedId;
							SLog.d("RadioGroup-------------checkedId----------------" + checkedId);
						}
					});
					final RadioButton radioBtn1 = new RadioButton(mContext);
					radioBtn1.setButtonDrawable(R.drawable.btn_radio_holo_dark);
					// These ids double as the values sent as Type: 0 for casual leave, 1 for sick
					// leave.
					radioBtn1.setId(0);
					radioBtn1.setPadding(50, 5, 5, 5);
					radioBtn1.setText(getResources().getString(R.string.casual_leave));
					radioBtn1.setTextColor(Color.GRAY);
					LayoutParams radioBtnParams1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					radioBtnParams1.leftMargin = 30;
					radioBtnParams1.topMargin = 5;
					radioBtnParams1.rightMargin = 30;
					radioBtnParams1.bottomMargin = 5;
					radioBtn1.setLayoutParams(radioBtnParams1);
					RadioButton radioBtn2 = new RadioButton(mContext);
					radioBtn2.setButtonDrawable(R.drawable.btn_radio_holo_dark);
					radioBtn2.setId(1);
					radioBtn2.setPadding(50, 5, 5, 5);
					radioBtn2.setText(getResources().getString(R.string.sick_leave));
					radioBtn2.setTextColor(Color.GRAY);
					LayoutParams radioBtnParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					radioBtnParams2.leftMargin = 30;
					radioBtnParams2.topMargin = 5;
					radioBtnParams2.rightMargin = 30;
					radioBtnParams2.bottomMargin = 5;
					radioBtn2.setLayoutParams(radioBtnParams2);
					radioGroup.addView(radioBtn1);
					radioGroup.addView(radioBtn2);
					// Makes casual leave the default; the form reset after a submission checks the
					// same button again.
					radioGroup.check(radioBtn1.getId());
					headView.addView(radioGroup);

					SLog.e("date ------------------------------------------");
					TextView tvDate = new TextView(mContext);
					tvDate.setText("日期");
					tvDate.setPadding(20, 10, 20, 10);
					tvDate.setTextColor(Color.BLACK);
					tvDate.setTextSize(18);
					LinearLayout dateLayoutView = new LinearLayout(mContext);
					dateLayoutView.setOrientation(HORIZONTAL);
					LinearLayout date1View = new LinearLayout(mContext);
					date1View.setOrientation(HORIZONTAL);
					LayoutParams fromParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					fromParams.leftMargin = 10;
					fromParams.rightMargin = 10;
					date1View.setLayoutParams(fromParams);
					TextView fromDate = new TextView(mContext);
					fromDate.setText("由");
					fromDate.setPadding(5, 5, 5, 5);
					fromDate.setTextColor(Color.BLACK);
					final TextView fromDateValue = new TextView(mContext);
					LayoutParams fromDateParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					fromDateValue.setLayoutParams(fromDateParam);
					fromDateValue.setTextColor(rs.getColor(R.drawable.notice_title_bg));
					// Shows the same current-date text that fromDateStr starts with, so the field
					// and the displayed value agree before any picking.
					fromDateValue.setText(DateUtil.getCurrentDate());
					fromDateValue.setGravity(Gravity.CENTER);
					fromDateValue.setPadding(5, 0, 5, 0);
					final TextView toDateDateValue = new TextView(mContext);
					LayoutParams toDateDateValueParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					toDateDateValue.setLayoutParams(toDateDateValueParam);
					toDateDateValue.setText(DateUtil.getCurrentDate());
					toDateDateValue.setGravity(Gravity.CENTER);
					toDateDateValue.setTextColor(rs.getColor(R.drawable.notice_title_bg));
					toDateDateValue.setPadding(5, 0, 5, 0);
					// The picker always opens at the date captured in calendar when initView ran,
					// not at the date currently shown.
					fromDateValue.setOnClickListener(new OnClickListener() {

						@SuppressWarnings("deprecation")
						@Override
						public void onClick(View v) {
							new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {

								@Override
								public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
									// The gap values here are only logged; the picked from date is
									// accepted without any check against the to date.
									String from = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
									Date fromDate = DateUtil.toDate(from);
									Date toDate = DateUtil.toDate(String.valueOf(toDateDateValue.getText()));
									SLog.e("DateUtil.getGapCount(startDate, endDate)---------from------------" + DateUtil.getGapCount(fromDate, toDate));
									Date currentDate = DateUtil.toDate(DateUtil.getCurrentDate());
									SLog.e("DateUtil.getGapCountPre(startDate, temp)============================" + DateUtil.getGapCountPre(fromDate, currentDate));
									String m = "";
									String d = "";
									// Pads single digits: month index 2 becomes month 3 and is
									// shown as "03", and day 7 becomes "07". Two-digit values pass
									// through unchanged.
									if ((monthOfYear + 1) < 10) {
										m = String.format("%02d", (monthOfYear + 1));
									} else {
										m = String.valueOf((monthOfYear + 1));
									}

									if (dayOfMonth < 10) {
										d = String.format("%02d", dayOfMonth);
									} else {
										d = String.valueOf(dayOfMonth);
									}
									fromDateValue.setText(year + "-" + m + "-" + d);
									// fromDateStr mirrors the shown text, and it is this field,
									// not the TextView, that submitHttpTask sends as From.
									fromDateStr = fromDateValue.getText().toString();
									SLog.v("fromDateStr-------------" + fromDateStr);
								}
							}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
						}
					});
					final TextView fromAMDataValue = new TextView(mContext);
					LayoutParams fromAMDateParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					fromAMDataValue.setLayoutParams(fromAMDateParam);
					fromAMDataValue.setText(fromAm);
					fromAMDataValue.setGravity(Gravity.CENTER);
					fromAMDataValue.setTextColor(rs.getColor(R.drawable.notice_title_bg));
					fromAMDataValue.setPadding(5, 0, 5, 0);
					// The choice list always opens with its first entry marked. Picking an index
					// (0, 1 or 2) maps it to the whole-day, morning or afternoon resource text and
					// closes the dialog. Cancel leaves fromAm unchanged.
					fromAMDataValue.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							new AlertDialog.Builder(mContext).setIcon(android.R.drawable.ic_dialog_info)

							.setSingleChoiceItems(new String[] { "全日", "上午", "下午" }, 0, new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,

								int which) {
									dialog.dismiss();
									if (which == 0)
										fromAm = getResources().getString(R.string.whole_day);
									else if (which == 1)
										fromAm = getResources().getString(R.string.morning);
									else if (which == 2)
										fromAm = getResources().getString(R.string.afternoon);
									fromAMDataValue.setText(fromAm);

								}
							})

							.setNegativeButton(getResources().getString(R.string.btn_cancel), null)

							.show();
						}
					});
					LinearLayout date2View = new LinearLayout(mContext);
					date2View.setOrientation(HORIZONTAL);
					LayoutParams toParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					toParams.leftMargin = 10;
					toParams.rightMargin = 10;
					date2View.setLayoutParams(toParams);
					TextView toDate = new TextView(mContext);
					toDate.setText(getResources().getString(R.string.to));
					toDate.setPadding(5, 5, 5, 5);
					toDate.setTextColor(Color.BLACK);
					toDateDateValue.setOnClickListener(new OnClickListener() {

						@SuppressWarnings("deprecation")
						@Override
						public void onClick(View v) {
							new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {

								@Override
								public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
									String to = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
									Date toDate = DateUtil.toDate(to);
									Date fromDate = DateUtil.toDate(String.valueOf(fromDateValue.getText()));
									SLog.e("DateUtil.getGapCount(startDate, endDate)---------------------|" + DateUtil.getGapCount(toDate, fromDate));
									// When DateUtil reports a negative gap between the picked date
									// and the shown from date, a toast appears and the earlier to
									// date stays in place.
									if (DateUtil.getGapCountPre(toDate, fromDate) < 0) {
										SToast.getInstance().ToastShort(getResources().getString(R.string.over_day));
									} else {
										String m = "";
										String d = "";

										if ((monthOfYear + 1) < 10) {
											m = String.format("%02d", (monthOfYear + 1));
										} else {
											m = String.valueOf((monthOfYear + 1));
										}
										if (dayOfMonth < 10) {
											d = String.format("%02d", dayOfMonth);
										} else {
											d = String.valueOf(dayOfMonth);
										}
										toDateDateValue.setText(year + "-" + m + "-" + d);
										// toDateStr mirrors the shown text and is what
										// submitHttpTask sends as To.
										toDateStr = toDateDateValue.getText().toString();
										SLog.v("toDateStr-------------" + toDateStr);
									}
								}
							}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
						}
					});

					final TextView toAMDateDateValue = new TextView(mContext);
					LayoutParams toAMDateValueParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					toAMDateDateValue.setLayoutParams(toAMDateValueParam);
					toAMDateDateValue.setText(toAm);
					toAMDateDateValue.setTextColor(rs.getColor(R.drawable.notice_title_bg));
					toAMDateDateValue.setGravity(Gravity.CENTER);
					toAMDateDateValue.setPadding(5, 0, 5, 0);
					// Works like the from half-day picker, but writes toAm instead.
					toAMDateDateValue.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							new AlertDialog.Builder(mContext).setIcon(android.R.drawable.ic_dialog_info)

							.setSingleChoiceItems(new String[] { "全日", "上午", "下午" }, 0, new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,

								int which) {
									dialog.dismiss();
									if (which == 0)
										toAm = getResources().getString(R.string.whole_day);
									else if (which == 1)
										toAm = getResources().getString(R.string.morning);
									else if (which == 2)
										toAm = getResources().getString(R.string.afternoon);
									toAMDateDateValue.setText(toAm);
								}
							})

							.setNegativeButton(getResources().getString(R.string.cancel), null)

							.show();
						}
					});
					date1View.addView(fromDate);
					date1View.addView(fromDateValue);
					date1View.addView(fromAMDataValue);

					date2View.addView(toDate);
					date2View.addView(toDateDateValue);
					date2View.addView(toAMDateDateValue);

					headView.addView(tvDate);
					dateLayoutView.addView(date1View);
					dateLayoutView.addView(date2View);
					headView.addView(dateLayoutView);

					SLog.e("reason ------------------------------------------");
					TextView tvReason = new TextView(mContext);
					tvReason.setText(getResources().getString(R.string.reason));
					tvReason.setTextSize(18);
					tvReason.setPadding(20, 15, 20, 10);
					tvReason.setTextColor(Color.BLACK);
					final EditText editContent = new EditText(mContext);
					LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					contentParams.leftMargin = 30;
					contentParams.rightMargin = 30;
					contentParams.height = 250;
					editContent.setLayoutParams(contentParams);
					LayoutParams attachLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					attachLayoutParams.leftMargin = 30;
					attachLayoutParams.topMargin = 5;
					attachLayoutParams.rightMargin = 30;
					attachLayoutParams.bottomMargin = 5;
					Button btnAttachment = new Button(mContext);
					btnAttachment.setGravity(Gravity.CENTER);
					btnAttachment.setText(getResources().getString(R.string.attachment));
					btnAttachment.setLayoutParams(attachLayoutParams);
					// The chosen path does not come back here. It arrives later through
					// mUploadCallBackHandler, which stores it in imageFilePath.
					btnAttachment.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// ask the upload handler to pick an attachment
							Message msg = GlobalApplication.getInstance().getAbsUpLoadHandler().obtainMessage();
							msg.what = Constants.ABS_UPLOAD_DIALOG_MESSAGE;
							GlobalApplication.getInstance().getAbsUpLoadHandler().sendMessage(msg);
						}
					});

					// The Submit button has a fixed height of 100 pixels, while its width fills
					// the form minus the margins.
					LayoutParams submittParams = new LayoutParams(LayoutParams.MATCH_PARENT, 100);
					submittParams.leftMargin = 30;
					submittParams.topMargin = 5;
					submittParams.rightMargin = 30;
					submittParams.bottomMargin = 15;
					Button btnSubmit = new Button(mContext);
					btnSubmit.setBackgroundResource(R.drawable.submit_bg);
					btnSubmit.setText(getResources().getString(R.string.re_enter_pwd_ok));
					btnSubmit.setTextColor(Color.WHITE);
					btnSubmit.setLayoutParams(submittParams);
					btnSubmit.setOnClickListener(new OnClickListener() {

						@SuppressLint("SimpleDateFormat")
						@Override
						public void onClick(View v) {
							// At least one child must be ticked; otherwise a toast asks the user
							// to tick a student and nothing else happens.
							boolean hasone = false;
							for (LinearLayout clayout : nameViewList) {
								CheckBox cBox = (CheckBox) clayout.findViewWithTag("checkBox");
								if (cBox.isChecked()) {
									hasone = true;
								}
							}
							if (!hasone) {
								Toast.makeText(mContext, getResources().getString(R.string.tick_student), Toast.LENGTH_SHORT).show();
							} else {
								// compareTo is positive when the from date is after the to date,
								// for example 1 when from is one day later, and that stops the
								// submission. If either text fails to parse, the trace is printed
								// and submission continues.
								SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
								try {
									int days = simpleDateFormat.parse(fromDateValue.getText().toString()).compareTo(simpleDateFormat.parse(toDateDateValue.getText().toString()));
									if (days > 0) {
										SToast.getInstance().ToastShort("超出限制天數!");
										return;
									}
								} catch (ParseException e) {
									e.printStackTrace();
								}
								// The reason is copied here, before the password dialog opens.
								reasonStr = editContent.getText().toString();
								ReEnterPwdDialog reEnterPwdDialog = new ReEnterPwdDialog(mContext, R.style.re_enter_pwd_dialog);
								// Runs on whatever message ReEnterPwdDialog sends to it.
								// submitHttpTask builds all of its request parameters before
								// returning, so the resets that follow do not change the request
								// already sent.
								@SuppressLint("HandlerLeak")
								Handler submitHandler = new Handler() {
									public void handleMessage(Message msg) {
										submitHttpTask();
										radioGroup.check(radioBtn1.getId());
										fromDateValue.setText(DateUtil.getCurrentDate());
										toDateDateValue.setText(DateUtil.getCurrentDate());
										fromDateStr = fromDateValue.getText().toString();
										toDateStr = toDateDateValue.getText().toString();
										fromAm = getResources().getString(R.string.whole_day);
										toAm = getResources().getString(R.string.whole_day);
										fromAMDataValue.setText(fromAm);
										toAMDateDateValue.setText(toAm);
										editContent.setText("");
										imageFilePath = null;
										// With a single child, its checkbox was preselected and
										// stays ticked; with two or more, every box is cleared for
										// the next application.
										if (childrensList.size() >= 2) {
											for (LinearLayout clayout : nameViewList) {
												CheckBox cBox = (CheckBox) clayout.findViewWithTag("checkBox");
												cBox.setChecked(false);
											}
										}
										super.handleMessage(msg);
									};
								};
								reEnterPwdDialog.setSubmitHandler(submitHandler);
								reEnterPwdDialog.show();
							}
						}
					});

					headView.addView(tvReason);
					headView.addView(editContent);
					headView.addView(btnAttachment);
					headView.addView(btnSubmit);

					SLog.e("adapter ------------------------------------------");
					// The header is attached only once; later rebuilds refill the same parentView,
					// which is already in the list.
					if (mListView.getHeaderViewsCount() == 0) {
						mListView.addHeaderView(parentView);
					}
					mListView.setAdapter(simAdapter);
					SharePrefUtil.getString("username", "");
					String userRole = SharePrefUtil.getString("userrole", "");
					// These comparisons are exact and case-sensitive, unlike the lowercase
					// contains checks elsewhere. So only the roles "student" and "teacher" hide
					// the form, and any other role leaves it visible.
					if (userRole.equals("student") || userRole.equals("teacher")) {
						headView.setVisibility(View.GONE);
					} else {
						headView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	protected void submitHttpTask() {
		ChildrenListModel childrenListModel = GlobalApplication.getInstance().getChildrensArrayModel();
		if (childrenListModel != null) {
			List<ChildrenModel> childrensList = childrenListModel.getChildrenArrayModel();
			if (childrensList != null && childrensList.size() != 0) {
				final String userName = SharePrefUtil.getString("username", "");
				if (!TextUtils.isEmpty(userName)) {
					AsyncHttpClient client = new AsyncHttpClient();
					RequestParams params = new RequestParams();
					String value = StringUtil.replaceBlank(userName);
					params.put("parentID", value);
					SLog.v("reasonStr----------------" + StringUtil.replaceBlank(userName));
					int i = 0;
					// Only ticked children are sent, with consecutive indexes. For example, with
					// three children and the first and third ticked, the request holds
					// Childrens[0] and Childrens[1]. A child with an empty ID is sent as an empty
					// string.
					for (LinearLayout clayout : nameViewList) {
						CheckBox cBox = (CheckBox) clayout.findViewWithTag("checkBox");
						if (cBox.isChecked()) {
							ChildrenModel child = (ChildrenModel) clayout.getTag();
							params.put("Childrens[" + i + "]", TextUtils.isEmpty(child.getID()) ? "" : StringUtil.replaceBlank(child.getID()));
							SLog.e("Childrens[" + i + "]------------------------------------------" + StringUtil.replaceBlank(child.getID()));
							i++;
						}
					}
					SLog.v("typeIndex----------------" + typeIndex);
					params.put("Type", String.valueOf(typeIndex));
					SLog.v("fromDateStr----------------" + fromDateStr + "---------------toDateStr------------" + toDateStr);
					params.put("From", fromDateStr);
					// fromAm holds resource text, so these literal comparisons decide the flag.
					// FromTime is 0 when the text equals either of the first two literals; ToTime
					// is 0 only for an exact match with its single literal. Anything else sends 1.
					if (fromAm.equals("上午") || fromAm.equals("全日")) {
						params.put("FromTime", "0");
					} else {
						params.put("FromTime", "1");
					}
					params.put("To", toDateStr);
					if (toAm.equals("上午")) {
						params.put("ToTime", "0");
					} else {
						params.put("ToTime", "1");
					}
					if (!TextUtils.isEmpty(imageFilePath)) {
						try {
							// If the file cannot be found, the failure is shown and nothing is sent.
							params.put("File", new File(imageFilePath));
						} catch (FileNotFoundException e) {
							SToast.getInstance().ToastShort(getResources().getString(R.string.submit_fail));
							return;
						}
					} else {
						// Without an attachment, the File part is still sent, as an empty string.
						params.put("File", "");
					}
					SLog.v("reasonStr----------------" + reasonStr);
					params.put("Reason", reasonStr);
					client.post(Constants.BASE_URL + "/Leave/ApplyLeave", params, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);
							SLog.d("AsyncHttpClient-----------------------response----------" + content);
							SToast.getInstance().ToastShort(getResources().getString(R.string.submit_sucess));
							// Reloading re-runs the full role-dependent load. For parents, the
							// attached header is kept because reBuildHeader is false at that
							// point.
							loadHttpData();
						}

						@SuppressLint("NewApi")
						@Override
						public void onStart() {
							super.onStart();
							SLog.d("AsyncHttpClient-----------------------onStart");
							if (!ActManager.getInstance().getCurrentActivity().isFinishing()
									&& !ActManager.getInstance().getCurrentActivity().isDestroyed()) {
								mLoadView.show();
							}
						}

						@SuppressLint("NewApi")
						@Override
						public void onFinish() {
							super.onFinish();
							SLog.d("AsyncHttpClient-----------------------onFinish");
							if (!ActManager.getInstance().getCurrentActivity().isFinishing()
									|| !ActManager.getInstance().getCurrentActivity().isDestroyed()) {
								mLoadView.dismiss();
								// The list reload started in onSuccess runs asynchronously, so
								// this selection uses the adapter that is current when the
								// submission finishes.
								mListView.setSelection(simAdapter.getCount() - 1);
							}
						}

						@SuppressLint("NewApi")
						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error);
							SLog.e("AsyncHttpClient-----------------------onFailure--------------" + error);
							SToast.getInstance().ToastShort(getResources().getString(R.string.submit_fail));
							if (!ActManager.getInstance().getCurrentActivity().isFinishing()
									|| !ActManager.getInstance().getCurrentActivity().isDestroyed()) {
								mLoadView.dismiss();
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Builds a new adapter from a snapshot of the records currently stored in GlobalApplication,
	 * binding "title" and "info" to the two TextViews of each row. Callers must pass it to
	 * setAdapter for the list to change.
	 */
	public void loadDynacData() {
		simAdapter = new SimpleAdapter(GlobalApplication.getInstance().getApplicationContext(), getData(), R.layout.listview_item, new String[] { "title", "info" },
				new int[] { R.id.title, R.id.info });
	}

	/**
	 * Empties the form and sets reBuildHeader. The header stays attached but empty until
	 * loadSettingData runs again and refills it.
	 */
	public void reloadListView() {
		reBuildHeader = true;
		headView.removeAllViews();
		loadDynacData();
		mListView.setAdapter(simAdapter);
	}

	/**
	 * Returns an empty list when no records are stored. Otherwise it returns one map per record,
	 * with trimmed title and date text, in the stored order.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		LeaveListModel leaveArrayModel = GlobalApplication.getInstance().getLeaveArrayModel();
		if (leaveArrayModel != null) {
			List<LeaveModel> leaveArray = leaveArrayModel.getLeaveArray();
			SLog.e("leaveArrayModel------------------------" + leaveArray.size());
			for (LeaveModel leave : leaveArray) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("title", leave.getTitle().trim());
				map.put("info", leave.getDate().trim());
				SLog.e("date--------leave----------------" + leave.getDate());
				list.add(map);
			}
		}
		return list;
	}

	/**
	 * Must be called before any row tap, because the item-click listener calls this listener
	 * directly.
	 */
	public void setOnClickItemInterface(OnClickItemInterface click) {
		clickListener = click;
	}
}
