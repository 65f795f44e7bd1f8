/*
 * Shows a school circular's reply form and posts the parent's answers back to the server.
 * loadHttpData fetches the detail of the circular at a list position, the parser fills the shared
 * detail model, and loadDynacData rebuilds the form: one block per reply, each with a radio group
 * of options plus hidden remark fields and attachment rows that appear when their option is
 * chosen. Radio checks write the chosen option index into the shared ReplyModel, and image picks
 * arrive through a handler registered with GlobalApplication and are stored by reply index. The
 * submit button checks that remarks are filled in, then a password dialog starts SubmitTask, which
 * runs submitHttp off the UI thread; submitHttp reads the same models and tagged views to build a
 * multipart POST, and isSubmitted carries the outcome to onPostExecute.
 */
package com.dradetro.school.app.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dradetro.school.app.R;
import com.dradetro.school.app.cache.Constants;
import com.dradetro.school.app.api.GlobalApplication;
import com.dradetro.school.app.interfaces.OnClickItemInterface;
import com.dradetro.school.app.ui.widget.ReEnterPwdDialog;
import com.dradetro.school.app.util.ActManager;
import com.dradetro.school.app.util.FileUtils;
import com.dradetro.school.app.util.SLog;
import com.dradetro.school.app.util.SToast;
import com.dradetro.school.app.util.SharePrefUtil;
import com.dradetro.school.app.util.StringUtil;
import com.dradetro.school.app.xml.ParseXml;
import com.dradetro.school.app.xml.model.AstringModel;
import com.dradetro.school.app.xml.model.CircularModel;
import com.dradetro.school.app.xml.model.NoticeDetailModel;
import com.dradetro.school.app.xml.model.NoticeModel;
import com.dradetro.school.app.xml.model.OptionModel;
import com.dradetro.school.app.xml.model.RemarksModel;
import com.dradetro.school.app.xml.model.ReplyModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class SchoolNoticeSumitView extends LinearLayout {
	private Context mContext;
	private OnClickItemInterface clickListener;
	private LoadView mLoadView;
	private LinearLayout bodyView;
	private TextView textView_d;
	private Button btnDownLoad;
	private ScrollView scrollView;
	/**
	 * Position in the notice list, set by loadHttpData and reused by submitHttp so the submission
	 * targets the circular whose detail is on screen.
	 */
	private int posInfo;
	/**
	 * Reply index to chosen image path. mUploadCallBackHandler fills it, loadDynacData clears it
	 * on every rebuild, and submitHttp reads it to decide which replies get a file part.
	 */
	private Map<Integer, String> imageFilePath = new HashMap<Integer, String>();
	/**
	 * Radio groups in reply order, rebuilt with the form.
	 */
	private List<RadioGroup> cacheList = new ArrayList<RadioGroup>();
	/**
	 * Reset to false at the start of each background run and set true only after submitHttp has
	 * read a response and closed the connection; onPostExecute picks its toast from it.
	 */
	private boolean isSubmitted;



	/**
	 * Receives the result of an image pick. Library and camera results both carry replyIndex and
	 * imageFilePath in their bundle. Because the map key is the reply index, a second pick for the
	 * same reply replaces the first path. Other message codes are ignored.
	 */
	private Handler mUploadCallBackHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.UPLOAD_IMAGELIB_MESSAGE:
			case Constants.UPLOAD_CAMERA_MESSAGE:
				int i = msg.getData().getInt("replyIndex");
				imageFilePath.put(msg.getData().getInt("replyIndex"), msg
						.getData().getString("imageFilePath"));
				SLog.e("mUploadCallBackHandler----------------------------"
						+ msg.getData().getString("imageFilePath"));
				break;
			}
		}

	};


	/**
	 * Registered as the submit callback; any message it receives, whatever its code, starts a new
	 * SubmitTask.
	 */
	private Handler mSubmitBackHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			SubmitTask task = new SubmitTask();
			task.execute();
		}

	};

	public SchoolNoticeSumitView(Context context) {
		super(context);
		mContext = context;
		initView(mContext);
	}

	public SchoolNoticeSumitView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView(mContext);
	}

	private void initView(Context context) {
		// Inflating with attachToRoot true makes the layout's children part of this view, so the
		// findViewById calls below search it.
		LayoutInflater.from(context).inflate(R.layout.view_submit, this, true);
		btnDownLoad = (Button) findViewById(R.id.btn_download);
		bodyView = (LinearLayout) findViewById(R.id.bodyView);
		scrollView = (ScrollView)findViewById(R.id.ScrollView);
		textView_d = (TextView) findViewById(R.id.textView_d);
		btnDownLoad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forwards the download tap with -1 for position and index;
				// setOnClickItemInterface must have been called before the button is tapped.
				clickListener.clickEvent(-1, Constants.NOTICE_INNER_NOTICE_SUBMIT_DOWNLOAD, -1);
			}
		});
		// The loading view is bound to whichever activity ActManager reports as current when this
		// view is built.
		mLoadView = new LoadView(ActManager.getInstance().getCurrentActivity());
		// Both handlers are handed to GlobalApplication here, so picks and submit requests made
		// elsewhere reach this instance.
		GlobalApplication.getInstance().setUpLoadHandlerCallBack(
				mUploadCallBackHandler);
		GlobalApplication.getInstance().setSubmitCallBackHandler(
				mSubmitBackHandler);
	}



	/**
	 * Runs on the SubmitTask background thread. Any early return leaves isSubmitted false, so the
	 * user sees the failure toast.
	 */
	private void submitHttp() {
		NoticeModel modelInfo = GlobalApplication.getInstance()
				.getNoticeInfoModel();
		String parentId = "";
		String studentId = "";
		String circularId = "";
		if (modelInfo != null) {
			List<CircularModel> circularArr = modelInfo.getNoticeArrayList();
			if ((circularArr != null) && (circularArr.size() != 0)) {
				// posInfo must be a valid index into this list. parentId only serves as a
				// non-empty check; the ParentID field sent below is the stored username.
				parentId = circularArr.get(posInfo).getID();
				studentId = circularArr.get(posInfo).getStudentID();
				circularId = circularArr.get(posInfo).getID();
			}
		}

		String id = SharePrefUtil.getString("username", "");

		if (TextUtils.isEmpty(id)) {
			return;
		}

		if (TextUtils.isEmpty(parentId)) {
			return;
		}

		if (TextUtils.isEmpty(studentId)) {
			return;
		}

		if (TextUtils.isEmpty(circularId)) {
			return;
		}

		// Multipart framing: each part is "--" plus boundary plus CRLF, its headers, a blank line,
		// the body and CRLF. The request ends with "--" plus boundary plus "--". The Content-Type
		// header below declares the same boundary.
		String end = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****";
		String url = Constants.BASE_URL + "/Circular/SubmitCircular";

		SLog.e("submit url:" + url);
		try {
			URL urlObj = new URL(url);
			HttpURLConnection con = (HttpURLConnection) urlObj
					.openConnection();
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "multipart/form-data;"
					+ "boundary=" + boundary);
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charsert", "UTF-8");

			con.setDoOutput(true);
			con.setDoInput(true);
			con.setUseCaches(false);

			// Text parts collect in sb and are written in one go before any file part. The body
			// order is remarks first, then the id fields and options, then files.
			OutputStream os = con.getOutputStream();
			DataOutputStream dos = new DataOutputStream(os);
			StringBuffer sb = new StringBuffer();

			// begin step
			Map<String, String> params = new HashMap<String, String>();
			// All three ids go through StringUtil.replaceBlank before being sent.
			params.put("ID", StringUtil.replaceBlank(circularId));
			params.put("ParentID", StringUtil.replaceBlank(id));
			params.put("StudentID", StringUtil.replaceBlank(studentId));

			NoticeDetailModel detailModelInfo = GlobalApplication
					.getInstance().getNoticeDetailModel();
			// Without a detail model nothing is written to the body, and isSubmitted stays false.
			if (detailModelInfo == null) {
				return;
			}
			detailModelInfo = GlobalApplication.getInstance()
					.getNoticeDetailModel();
			// without replies only the closing boundary is sent
			if ((detailModelInfo != null)
					&& (detailModelInfo.getReplyArray() != null)) {

				List<ReplyModel> replyArrayParent = detailModelInfo
						.getReplyArray();
				if ((replyArrayParent == null) || (replyArrayParent.size() == 0)) {
					return;
				}

				int replyArrayCount = replyArrayParent.size();


				// For each reply that has options, this records the selected option index as
				// Replies[m][Option] and gathers the remark text of that option. Example: reply 2
				// with option 1 chosen gives Replies[2][Option]=1 and reads the edit fields tagged
				// opt2Remark0Edit2, opt2Remark1Edit2 and so on.
				for (int m = 0; m < replyArrayCount; m++) {

					List<OptionModel> optionArrayParent = replyArrayParent
							.get(m).getOptionArray();
					if ((optionArrayParent == null)
							|| (optionArrayParent.size() == 0)) {
						continue;
					}

					// the first level parameter: parent value
					params.put("Replies[" + m + "][Option]",
							String.valueOf(replyArrayParent.get(m).getSelectId()));

					// The selected index comes from the radio button id, which loadDynacData sets
					// to the option's position. Tags number options from 1, hence k + 1.
					int k = replyArrayParent.get(m).getSelectId();
					RemarksModel remarksModel = optionArrayParent.get(k)
							.getRemarksModel();
					if (remarksModel == null) {

						continue;
					}

					List<AstringModel> selectRemarks = remarksModel
							.getAsModelArray();
					if ((selectRemarks == null) || (selectRemarks.size() == 0)) {

						continue;
					}

					int asCount = selectRemarks.size();
					ArrayList<String> tDataArray = new ArrayList<String>();
					for (int l = 0; l < asCount; l++) {
						// Looks up the reply block tagged parentView m, then the remark row, then
						// its EditText, using the tag patterns built in loadDynacData; the two
						// must stay in step.
						View mView = bodyView.findViewWithTag("parentView" + m);
						View mRemarkContent = mView.findViewWithTag("opt" + (k + 1)
								+ "Remark" + l + "Layout" + m);
						EditText editText = (EditText) mRemarkContent
								.findViewWithTag("opt" + (k + 1) + "Remark" + l
										+ "Edit" + m);

						// Blank remarks are left out. Non-blank text is sent untrimmed under the
						// repeated name Replies[m][Remarks][], one part per remark in field order.
						if (!TextUtils.isEmpty(editText.getText().toString().trim())) {


							sb.append(twoHyphens);
							sb.append(boundary);
							sb.append(end);
							sb.append("Content-Disposition: form-data; " + "name=\""
									+ "Replies[" + m + "][Remarks][]" + "\"");
							sb.append(end);
							sb.append(end);
							sb.append(editText.getText().toString());
							sb.append(end);
						}
					}

				}

				// HashMap iteration order is unspecified, so these parts can appear in any order;
				// each is its own form field.
				Set<Entry<String, String>> entrySet = params.entrySet();
				for (Entry<String, String> entry : entrySet) {
					sb.append(twoHyphens);
					sb.append(boundary);
					sb.append(end);
					sb.append("Content-Disposition: form-data; " + "name=\""
							+ entry.getKey() + "\"");
					sb.append(end);
					sb.append(end);
					sb.append(entry.getValue());
					sb.append(end);
				}

				SLog.e(sb.toString());
				// String.getBytes with no argument uses the platform default charset for the whole
				// text block.
				dos.write(sb.toString().getBytes());

				// Second pass, for files only. A reply gets a part when an image path is stored
				// for its index and its selected option's extra is File or Both. The part is named
				// File[n], with n the reply index, and always labelled image/jpeg.
				for (int n = 0; n < replyArrayCount; n++) {

					List<OptionModel> optionArrayParent = replyArrayParent
							.get(n).getOptionArray();
					if ((optionArrayParent == null)
							|| (optionArrayParent.size() == 0)) {

						continue;
					}
					int m = replyArrayParent.get(n).getSelectId();

					// Same selected option as in the first pass, read from the model's selectId.
					OptionModel optionModelChild = optionArrayParent.get(m);


					SLog.e("submit----------------imageFilePath-------------"
							+ imageFilePath);
					// Replies with no picked image send no file part, even when their option
					// allows one.
					if (TextUtils.isEmpty(imageFilePath.get(n))) {

						continue;
					}

					if (optionModelChild.getExtra() == null) {


					} else if (optionModelChild.getExtra().equals("File")
							|| optionModelChild.getExtra().equals("Both")) {

						try {


							SLog.e("Put one file :" + imageFilePath.get(n));
							File file = new File(imageFilePath.get(n));
							// The stream is opened before the part header is built, so a missing
							// file throws here and skips the whole part rather than leaving a
							// half-written one.
							FileInputStream fis = new FileInputStream(file);
							StringBuffer sb1 = new StringBuffer();
							sb1.append(twoHyphens);
							sb1.append(boundary);
							sb1.append(end);

							sb1.append("Content-Disposition: form-data; "
									+ "name=\"File[" + n + "]\"; " + "filename=\""
									+ file.getName() + "\"");
							sb1.append(end);
							sb1.append("Content-Type: image/jpeg");
							sb1.append(end);
							sb1.append(end);
							SLog.e(sb1.toString());
							dos.write(sb1.toString().getBytes());

							// The file content is whatever FileUtils.getBytes returns for the
							// stream, followed by the CRLF that ends the part.
							dos.write(FileUtils.getBytes(fis));

							dos.write(end.getBytes());

						} catch (FileNotFoundException e) {
							e.printStackTrace();
							SLog.e("FileNotFoundException e:" + "i="+ n);
							continue;
						}

					}

				}
			}

			// last step
			StringBuffer sb1 = new StringBuffer();
			sb1.append(twoHyphens);
			sb1.append(boundary);
			sb1.append(twoHyphens);
			sb1.append(end);
			dos.write(sb1.toString().getBytes());

			SLog.e("con object:" + con);
			// getInputStream sends the request and waits for the reply. An HTTP error status makes
			// HttpURLConnection throw here, which lands in the catch below with isSubmitted still
			// false.
			InputStream is = con.getInputStream();
			SLog.e("input stream object:" + is);
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(is));	
			
			SLog.e("reader object:" + reader);
			// Only the first line of the response is read, and it is only logged. Success means
			// the exchange finished without an exception, whatever the server wrote.
			String temp = reader.readLine();

			SLog.d("submit result:\n" + temp);

			dos.flush();
			dos.close();

			con.disconnect();
			isSubmitted = true;
		} catch (Exception e) {
			// Any failure while connecting, writing or reading is logged and leaves isSubmitted
			// false.
			e.printStackTrace();
			SLog.e("Exception e");

		}

	}

	/**
	 * Stores the position, scrolls the form to the top and requests the detail with username,
	 * studentId and circularId. It returns without a request when any of these is empty. i must be
	 * a valid index into the notice list.
	 */
	public void loadHttpData(int i) {
		scrollView.scrollTo(0, 0);
		posInfo = i;
		AsyncHttpClient client = new AsyncHttpClient();

		RequestParams params = new RequestParams();

		String username = SharePrefUtil.getString("username", "");

		String circularId = "";
		String studentId = "";

		if (TextUtils.isEmpty(username)) {
			return;
		}

		NoticeModel modelInfo = GlobalApplication.getInstance()
				.getNoticeInfoModel();
		if (modelInfo != null) {
			List<CircularModel> circularArr = modelInfo.getNoticeArrayList();
			if ((circularArr != null) && (circularArr.size() != 0)) {
				studentId = circularArr.get(i).getStudentID();
				circularId = circularArr.get(i).getID();
			}
		}

		if (TextUtils.isEmpty(studentId)) {
			return;
		}

		if (TextUtils.isEmpty(circularId)) {
			return;
		}

		params.put("username", username);
		params.put("studentId", studentId);
		params.put("circularId", circularId);

		String url = Constants.BASE_URL + "/Circular/GetCircularDetail";

		
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				
				SLog.d("AsyncHttpClient-----------------------response----------");
				// loadDynacData reads the detail model from GlobalApplication, so the parse step
				// must have stored the new model there before this call.
				ParseXml xml = new ParseXml(response);
				xml.parseActivitySchoolNoticeDetail();

				loadDynacData();

			}

			@SuppressLint("NewApi")
			@Override
			public void onStart() {
				super.onStart();
				SLog.d("AsyncHttpClient-----------------------onStart");
				// The loading view is shown only while the current activity is alive. isDestroyed
				// needs API 17, hence the NewApi suppression.
				if (ActManager.getInstance().getCurrentActivity()
						.isFinishing()
						|| ActManager.getInstance().getCurrentActivity()
								.isDestroyed()) {
					return;
				}
				mLoadView.show();
			}

			@SuppressLint("NewApi")
			@Override
			public void onFinish() {
				super.onFinish();
				
				SLog.d("AsyncHttpClient-----------------------onFinish");
				if (ActManager.getInstance().getCurrentActivity()
						.isFinishing()
						&& ActManager.getInstance().getCurrentActivity()
								.isDestroyed()) {
					return;
				}

				// Dismisses the loading view once the request ends, whether it succeeded or
				// failed.
				mLoadView.dismiss();

			}

			@Override
			public void onFailure(Throwable e, String response) {
				// A failure is only logged, and the form keeps whatever it showed before.
				super.onFailure(e);
				SLog.e("AsyncHttpClient-----------------------onFailure--------------"
						+ e);

			}
		});

	}



	/**
	 * Rebuilds the whole form from the current detail model. Clearing imageFilePath stops paths
	 * picked for an earlier circular from being uploaded with this one. With no model or no
	 * replies the body stays empty and there is no submit button.
	 */
	public void loadDynacData() {
		bodyView.removeAllViews();

		cacheList.clear();

		imageFilePath.clear();

		getResources();

		NoticeDetailModel modelInfo = GlobalApplication.getInstance()
				.getNoticeDetailModel();
		if ((modelInfo == null) || (modelInfo.getReplyArray() == null)) {
			return;
		}

		// The description is replaced only when it is non-blank; a blank one leaves the previous
		// text in place.
		if ((modelInfo.getDescription() != null)
				&& !modelInfo.getDescription().trim().equals("")) {
			textView_d.setText(modelInfo.getDescription());

		}

		List<ReplyModel> replayArray = modelInfo.getReplyArray();

		int replaySize = replayArray.size();
		
		// Each reply becomes a vertical block tagged parentView i. Inside it, remark rows are
		// tagged opt{n+1}Remark{k}Layout{i}, their edits opt{n+1}Remark{k}Edit{i}, file rows
		// opt{n+1}fileLayout{i} and their hints opt{n+1}fileTxthint{i}. submitHttp and the submit
		// check search by these tags.
		for (int i = 0; i < replaySize; i++) {

			LinearLayout layout = new LinearLayout(mContext);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setBackgroundResource(R.drawable.button_selector);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.topMargin = 20;
			lp.leftMargin = 15;
			lp.rightMargin = 15;
			lp.bottomMargin = 20;
			layout.setLayoutParams(lp);

			TextView tv = new TextView(mContext);
			tv.setPadding(10, 5, 10, 5);
			tv.setTextColor(Color.BLACK);

			SLog.e("replay------------------------"
					+ replayArray.get(i).getTitle());
			if (TextUtils.isEmpty(replayArray.get(i).getTitle())) {
				tv.setVisibility(View.GONE);

			} else {
				tv.setText(replayArray.get(i).getTitle());

			}

			layout.addView(tv);

			tv = new TextView(mContext);
			tv.setPadding(10, 5, 10, 5);
			tv.setTextColor(Color.BLACK);
			if (TextUtils.isEmpty(replayArray.get(i).getOptionDesc())) {
				tv.setVisibility(View.GONE);

			} else {
				tv.setText(replayArray.get(i).getOptionDesc());

			}

			layout.addView(tv);

			



			RadioGroup radioGroup = new RadioGroup(mContext);
			// The reply index stored as the tag lets the shared listener find its ReplyModel.
			radioGroup.setTag(i);
			
			radioGroup
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {

							// clearCheck reports -1, which is ignored here.
							if (checkedId < 0) {
								return;
							}

							NoticeDetailModel modelInfo = GlobalApplication
									.getInstance().getNoticeDetailModel();
							if ((modelInfo == null)
									|| (modelInfo.getReplyArray() == null)) {
								return;
							}

							List<ReplyModel> replayArrays = modelInfo
									.getReplyArray();

							if ((replayArrays == null)
									|| (replayArrays.size() == 0)) {
								return;
							}

							

							// The old selection is read before it is overwritten so its rows can
							// be hidden. selectId in the model is what validation and submitHttp
							// later use as the chosen option.
							int old_checkedID = replayArrays.get(
									(Integer) radioGroup.getTag())
									.getSelectId();

							replayArrays.get((Integer) radioGroup.getTag())
									.setSelectId(checkedId);

							// get(checkedId) throws when the id is outside the option list; that
							// case returns after selectId has already been updated.
							try {

								if (replayArrays
										.get((Integer) radioGroup.getTag()) == null) {
									return;
								}

								if (replayArrays.get(
										(Integer) radioGroup.getTag())
										.getOptionArray() == null) {
									return;
								}

								if (replayArrays
										.get((Integer) radioGroup.getTag())
										.getOptionArray().get(checkedId) == null) {
									return;
								}
							} catch (Exception e) {
								return;
							}

							// 先隐藏先前选项的view
							OptionModel optionModel = replayArrays.get(
									(Integer) radioGroup.getTag())
									.getOptionArray().get(old_checkedID);

							// Hides every remark row of the previously chosen option. When the old
							// and new choice are the same, the rows are hidden here and shown
							// again below.
							RemarksModel remarksModel = optionModel
									.getRemarksModel();
							if (remarksModel != null) {
								List<AstringModel> selectRemarksCache = remarksModel
										.getAsModelArray();
								if ((selectRemarksCache != null)
										&& (selectRemarksCache.size() != 0)) {
									for (int i = 0; i < selectRemarksCache
											.size(); i++) {
										if (layout.findViewWithTag("opt"
												+ (old_checkedID + 1) + "Remark"
												+ i + "Layout" + (Integer) radioGroup
												.getTag()) == null) {
											continue;
										}
										layout.findViewWithTag(
												"opt"
														+ (old_checkedID + 1)
														+ "Remark"
														+ i
														+ "Layout"
														+ (Integer) radioGroup
																.getTag())
												.setVisibility(View.GONE);
									}
								}
							}

							// The hint and the file row are created together, so a present hint
							// stands for a present row.
							if (layout.findViewWithTag("opt"
									+ (old_checkedID + 1) + "fileTxthint"
									+ (Integer) radioGroup.getTag()) != null) {
								layout.findViewWithTag(
										"opt" + (old_checkedID + 1) + "fileLayout"
												+ (Integer) radioGroup
														.getTag()).setVisibility(
										View.GONE);
							}

							// The extra field decides what to reveal: Remark shows the remark
							// rows, File shows the file row, null shows nothing, and any other
							// non-blank value, such as Both, shows both. Remark rows exist only
							// for Remark or Both and file rows only for File or Both, so lookups
							// for rows that were never built return null and are skipped.
							if ("Remark".equals(replayArrays
									.get((Integer) radioGroup.getTag())
									.getOptionArray().get(checkedId).getExtra())) {

								RemarksModel remarksModel_1 = replayArrays
										.get((Integer) radioGroup.getTag())
										.getOptionArray().get(checkedId)
										.getRemarksModel();
								if (remarksModel_1 == null) {
									return;
								}

								List<AstringModel> selectRemarks_1 = remarksModel_1
										.getAsModelArray();
								if ((selectRemarks_1 == null)
										|| (selectRemarks_1.size() == 0)) {
									return;
								}

								int asCount_1 = selectRemarks_1.size();
								for (int t_1 = 0; t_1 < asCount_1; t_1++) {

									if (layout.findViewWithTag("opt"
											+ (checkedId + 1) + "Remark" + t_1
											+ "Layout"
											+ (Integer) radioGroup.getTag()) == null) {
										continue;
									}

									layout.findViewWithTag(
											"opt" + (checkedId + 1) + "Remark"
													+ t_1 + "Layout"
													+ (Integer) radioGroup.getTag())
											.setVisibility(View.VISIBLE);
							

								}

							} else if ("File".equals(replayArrays
									.get((Integer) radioGroup.getTag())
									.getOptionArray().get(checkedId).getExtra())) {



								if (layout.findViewWithTag("opt"
										+ (checkedId + 1) + "fileTxthint"
										+ (Integer) radioGroup.getTag()) == null) {
								} else {

									layout.findViewWithTag(
											"opt" + (checkedId + 1)
													+ "fileLayout"
													+ (Integer) radioGroup
															.getTag())
											.setVisibility(View.VISIBLE);
								}

							} else if (replayArrays
									.get((Integer) radioGroup.getTag())
									.getOptionArray().get(checkedId).getExtra() == null) {

							} else if (!replayArrays
									.get((Integer) radioGroup.getTag())
									.getOptionArray().get(checkedId).getExtra()
									.trim().equals("")) {
								// 显示附件
								if (layout.findViewWithTag("opt"
										+ (checkedId + 1) + "fileTxthint"
										+ (Integer) radioGroup.getTag()) == null) {
								} else {
									layout.findViewWithTag(
											"opt" + (checkedId + 1)
													+ "fileLayout"
													+ (Integer) radioGroup
															.getTag())
											.setVisibility(View.VISIBLE);
								}

								RemarksModel remarksModel_2 = replayArrays
										.get((Integer) radioGroup.getTag())
										.getOptionArray().get(checkedId)
										.getRemarksModel();
								if (remarksModel_2 == null) {
									return;
								}

								List<AstringModel> selectRemarks_2 = remarksModel_2
										.getAsModelArray();
								if ((selectRemarks_2 == null)
										|| (selectRemarks_2.size() == 0)) {
									return;
								}

								int asCount_2 = selectRemarks_2.size();
								for (int t_2 = 0; t_2 < asCount_2; t_2++) {

									if (layout.findViewWithTag("opt"
											+ (checkedId + 1) + "Remark" + t_2
											+ "Layout"
											+ (Integer) radioGroup.getTag()) == null) {
										continue;
									}
									// 显示备注
									layout.findViewWithTag(
											"opt" + (checkedId + 1) + "Remark"
													+ t_2 + "Layout"
													+ (Integer) radioGroup.getTag())
											.setVisibility(View.VISIBLE);
								}

							}

						}
					});

			List<OptionModel> optionArray = replayArray.get(i)
					.getOptionArray();
			if ((optionArray != null) && (optionArray.size() != 0)) {

				int num = optionArray.size();
				for (int j = 0; j < num; j++) {
					RadioButton rb = new RadioButton(mContext);
					// The button id equals the option's position. onCheckedChanged stores it as
					// selectId, and both validation and submitHttp index the option list with it.
					rb.setId(j);
					LinearLayout.LayoutParams lp_2 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lp_2.topMargin = 30;
					lp_2.leftMargin = 30;
					lp_2.rightMargin = 30;
					lp_2.bottomMargin = 30;
					rb.setLayoutParams(lp);
					rb.setEnabled(true);

					// The first option starts out checked.
					if (j == 0) {
						rb.setChecked(true);

					} else {
						rb.setChecked(false);

					}

					rb.setButtonDrawable(R.drawable.btn_radio_holo_dark);

					rb.setPadding(50, 5, 10, 5);
					rb.setTextColor(Color.BLACK);
					rb.setText(optionArray.get(j).getDesc());
					radioGroup.addView(rb, LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);

				}
			}

	


			layout.addView(radioGroup);
			cacheList.add(radioGroup);

			// 存放 editTxt组件 以及 file组件
			// 先检查option中的extra字段是否含有备注信息
			List<OptionModel> optionArrayChild = replayArray.get(i)
					.getOptionArray();
			if ((optionArrayChild != null) && (optionArrayChild.size() != 0)) {

				int numberChild = optionArrayChild.size();
				for (int n = 0; n < numberChild; n++) {
					String optionExtra = optionArrayChild.get(n).getExtra();

					// 加入备注信息
					RemarksModel remarksModel = optionArrayChild.get(n)
							.getRemarksModel();
					// Remark rows are built only for options whose extra is Remark or Both and
					// that have remark entries. Each row holds a label and an edit field and
					// starts hidden.
					if ((remarksModel != null)
							&& (optionExtra != null)
							&& (optionExtra.equals("Remark") || optionExtra
									.equals("Both"))) {
						List<AstringModel> selectRemarks = remarksModel
								.getAsModelArray();
						if ((selectRemarks != null)
								&& (selectRemarks.size() != 0)) {

							int asCount = selectRemarks.size();
							for (int k = 0; k < asCount; k++) {

								LinearLayout remarkLayout = new LinearLayout(mContext);

								remarkLayout.setOrientation(LinearLayout.VERTICAL);
								LinearLayout.LayoutParams lpRemark = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.FILL_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								remarkLayout.setLayoutParams(lpRemark);

								TextView tVRemark = new TextView(mContext);
								tVRemark.setTextColor(Color.BLACK);

								tVRemark.setText(selectRemarks.get(k).getAstring());

								EditText editTxt = new EditText(mContext);
								LinearLayout.LayoutParams lpEdit = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.FILL_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);

								editTxt.setLayoutParams(lpEdit);
								editTxt.setTag("opt" + (n + 1) + "Remark" + k
										+ "Edit" + i);
								remarkLayout.setTag("opt" + (n + 1) + "Remark" + k
										+ "Layout" + i);

								remarkLayout.addView(tVRemark);
								remarkLayout.addView(editTxt);

								remarkLayout.setPadding(20, 0, 20, 0);
								remarkLayout.setVisibility(View.GONE);
								layout.addView(remarkLayout);

							}
						}

					}

					// 加入file的描述以及附件
					if ((optionExtra != null)
							&& (optionExtra.equals("File") || optionExtra
									.equals("Both"))) {

						// 说明有附件 需要工处理
						LinearLayout fileLayout = new LinearLayout(mContext);

						fileLayout.setOrientation(LinearLayout.HORIZONTAL);
						LinearLayout.LayoutParams lpFileLayout = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						lpFileLayout.topMargin = 20;
						lpFileLayout.bottomMargin = 20;
						fileLayout.setLayoutParams(lpFileLayout);

						Button btnFile = new Button(mContext);
						String file_name = optionArrayChild.get(n)
								.getAttachmentTitle(); 
						if ((file_name == null) || (file_name.equals(""))) {
							// Falls back to "Attachment" when the option has no attachment title.
							file_name = "Attachment";
						}
						btnFile.setText(file_name);

						// The final copy fixes the reply index per button. The upload handler
						// receives it as replyIndex, and the pick result returns with the same key
						// through mUploadCallBackHandler.
						final int index = i;

						btnFile.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {

								Message msg = GlobalApplication.getInstance()
										.getUpLoadHandler().obtainMessage();
								msg.what = Constants.UPLOAD_DIALOG_MESSAGE; // 上传附件
								Bundle bundle = new Bundle();
								bundle.putInt("replyIndex", index);
								msg.setData(bundle);

								GlobalApplication.getInstance().getUpLoadHandler()
										.sendMessage(msg);

							}
						});

						TextView tVfileTxt = new TextView(mContext);
						tVfileTxt.setTextColor(Color.BLACK);
						tVfileTxt.setText(getResources().getString(
								R.string.pic_attachment));

						tVfileTxt.setTag("opt" + (n + 1) + "fileTxthint" + i);
						fileLayout.setTag("opt" + (n + 1) + "fileLayout" + i);

						fileLayout.addView(btnFile);
						fileLayout.addView(tVfileTxt);
						fileLayout.setVisibility(View.GONE);
						layout.addView(fileLayout);

					}

				} 
			} 

			// The checks run after the remark and file rows exist. clearCheck reports -1, which is
			// ignored, and check(0) then stores selectId 0 and reveals the first option's rows.
			radioGroup.clearCheck();
			radioGroup.check(0);

			layout.setTag("parentView" + i);

			bodyView.addView(layout);

		}

		// 增加提交按钮

		Button btnSubmit = new Button(mContext);
		// The submit button is appended after the last reply block, at a fixed height of 100
		// pixels.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 100);
		lp.topMargin = 30;
		lp.leftMargin = 30;
		lp.rightMargin = 30;
		lp.bottomMargin = 30;
		btnSubmit.setTextColor(Color.WHITE);
		btnSubmit.setText("提交");
		btnSubmit.setBackgroundResource(R.drawable.submit_bg);
		btnSubmit.setLayoutParams(lp);

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every remark field of the selected option of every reply must be non-blank. The
				// first empty one stops both loops and shows the warning toast instead of the
				// dialog.
				boolean flag = true;

				NoticeDetailModel modelInfo = GlobalApplication.getInstance()
						.getNoticeDetailModel();
				if ((modelInfo != null) && (modelInfo.getReplyArray() != null)) {

					List<ReplyModel> replayArrays = modelInfo
							.getReplyArray();

					if ((replayArrays != null) && (replayArrays.size() > 0)) {

						int num = replayArrays.size();
						for (int m = 0; m < num; m++) {

							List<OptionModel> optionArrays = replayArrays.get(m)
									.getOptionArray();
							if ((optionArrays == null) || (optionArrays.size() == 0)) {
								continue;
							}

							int selectedOption = replayArrays.get(m).getSelectId();
							// Options without remarks, or with an empty remark list, are skipped
							// and need no input.
							RemarksModel remarksModel = optionArrays.get(selectedOption)
									.getRemarksModel(); 
							if (remarksModel == null) {
								continue;
							}
							List<AstringModel> selectRemarks = remarksModel
									.getAsModelArray();
							if ((selectRemarks == null) || (selectRemarks.size() == 0)) {
								continue;
							}

							int asCount = selectRemarks.size();
							ArrayList<String> tDataArray = new ArrayList<String>();
							for (int t = 0; t < asCount; t++) {
								View mView = bodyView.findViewWithTag("parentView" + m);
								View mRemarkContent = mView.findViewWithTag("opt"
										+ (selectedOption + 1) + "Remark" + t + "Layout" + m);						
								EditText editText = (EditText) mRemarkContent
										.findViewWithTag("opt" + (selectedOption + 1) + "Remark"
												+ t + "Edit" + m);

								if (TextUtils
										.isEmpty(editText.getText().toString().trim())) {

									flag = false;
									break;
								}
							}

							if (!flag) {
								break;
							}

						} 
					}
				}

				if (flag) {

					// Once the remarks pass the check, the password dialog opens. The handler
					// given to it starts SubmitTask when the dialog sends it a message.
					ReEnterPwdDialog dialog = new ReEnterPwdDialog(mContext,
							R.style.re_enter_pwd_dialog);

					Handler myHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							SubmitTask task = new SubmitTask();
							task.execute();
						}
					};

					dialog.setSubmitHandler(myHandler);
					dialog.show();

				} else {
					SToast.getInstance().ToastLong("所有備註必需填寫!");
					return;
				}

			}

		});
		bodyView.addView(btnSubmit);

	}


	/**
	 * Must be called before the download button is used, since its click goes to this listener.
	 */
	public void setOnClickItemInterface(OnClickItemInterface listener) {
		clickListener = listener;
	}

	/**
	 * 异步提交
	 * 
	 */
	@SuppressLint("NewApi")
	private class SubmitTask extends AsyncTask<Void, String, Void> {

		// 后台处理部分
		@Override
		protected Void doInBackground(Void... params) {
			SLog.d("doInBackground()");
			// Each run clears the flag first, so a result from an earlier submission cannot count
			// as success. submitHttp runs here, off the UI thread.
			isSubmitted = false;
			submitHttp();
			return null;
		}

		// 这里的result是上面doInBackground执行后的返回值，所以这里是"执行完毕"
		@Override
		protected void onPostExecute(Void result) {
			SLog.d("onPostExecute()");
			if (!ActManager.getInstance().getCurrentActivity().isFinishing()
					|| !ActManager.getInstance().getCurrentActivity().isDestroyed()) {
				mLoadView.dismiss();
			}
			// On failure, a toast is shown and nothing is sent to the front handler.
			if (!isSubmitted) {
				SToast.getInstance().ToastShort(R.string.submit_fail);
				return;
			}
			SToast.getInstance().ToastShort("提交成功!");
			// On success, NOTICE_INNER_NOTICE goes to the submit-back-to-front handler so the
			// notice screen can refresh.
			Message msg = GlobalApplication.getInstance().getSubmitBackToFrontHandler().obtainMessage();
			msg.what = Constants.NOTICE_INNER_NOTICE; // 提交成功返回 去刷新UI
			GlobalApplication.getInstance().getSubmitBackToFrontHandler().sendMessage(msg);
			
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

		}

		@SuppressLint("NewApi")
		@Override
		protected void onPreExecute() {
			SLog.d("onPreExecute()");
			// The loading view is shown only while the current activity is alive; doInBackground
			// still runs either way.
			if (ActManager.getInstance().getCurrentActivity().isFinishing()
					|| ActManager.getInstance().getCurrentActivity().isDestroyed()) {
				return;
			}
			mLoadView.show();
			super.onPreExecute();
		}

	}

}
