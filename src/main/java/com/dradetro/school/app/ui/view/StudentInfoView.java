/*
 * Shows one ViewPager page per child, each with a name and a photo, plus a row of indicator dots.
 * loadHttpData posts the stored username to "/Leave/GetLeaveSetting" and hands the response to
 * ParseXml.parseActivityLeaveSetting. loadSettingData then reads the children list from
 * GlobalApplication, so the parse step is expected to fill that model. Each photo is downloaded
 * off the UI thread by GetBitmapTask and set on its page when the download ends.
 */
package com.dradetro.school.app.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradetro.school.app.R;
import com.dradetro.school.app.cache.Constants;
import com.dradetro.school.app.api.GlobalApplication;
import com.dradetro.school.app.ui.widget.viewpage.GuidePageAdapter;
import com.dradetro.school.app.ui.widget.viewpage.GuidePageChangeListener;
import com.dradetro.school.app.util.ActManager;
import com.dradetro.school.app.util.Downloader;
import com.dradetro.school.app.util.SLog;
import com.dradetro.school.app.util.SharePrefUtil;
import com.dradetro.school.app.xml.ParseXml;
import com.dradetro.school.app.xml.model.ChildrenListModel;
import com.dradetro.school.app.xml.model.ChildrenModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class StudentInfoView extends LinearLayout {

	private ViewPager viewPager;
	private ViewGroup layoutPageIndicator;
	private Context context;
	private List<View> pageViews;
	private List<View> pageIndicatorViews;
	/**
	 * Progress overlay bound to the activity that was current at construction time.
	 */
	private LoadView mLoadView;
	/**
	 * When true, onStart skips showing the overlay; finishing or failing the request resets it to
	 * false.
	 */
	private boolean isGoOnLoading = false;

	public StudentInfoView(Context context) {
		super(context);
		initView(context);
	}

	public StudentInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_student_info, this,true);
		SLog.d("init StudentInfoView");
		this.context = context;
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		layoutPageIndicator = (ViewGroup) findViewById(R.id.layoutPageIndicator);
		mLoadView = new LoadView(ActManager.getInstance()
				.getCurrentActivity());
	}

	/**
	 * The username defaults to an empty string when none is stored and is sent as it is. On
	 * success the page rebuild runs inside the response callback, after parsing.
	 */
	public void loadHttpData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String userName = SharePrefUtil.getString("username", "");
		params.put("username", userName);
		client.post(Constants.BASE_URL + "/Leave/GetLeaveSetting",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						SLog.d("AsyncHttpClient-----------------------response----------");
						/** 分析结构 **/
						ParseXml xml = new ParseXml(response);
						xml.parseActivityLeaveSetting();
						loadSettingData();
					}

					@SuppressLint("NewApi")
					@Override
					public void onStart() {
						super.onStart();
						SLog.d("AsyncHttpClient-----------------------onStart");
						// The overlay is shown only when the activity is alive and isGoOnLoading
						// is false.
						if ((!ActManager.getInstance().getCurrentActivity()
								.isFinishing()
								&& !ActManager.getInstance()
										.getCurrentActivity().isDestroyed())
								&& !isGoOnLoading) {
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
							isGoOnLoading = false;
						}
					}

					@SuppressLint("NewApi")
					@Override
					public void onFailure(Throwable e, String response) {
						// Failure only clears the flag and the overlay, so existing pages stay as
						// they were.
						super.onFailure(e);
						SLog.e("AsyncHttpClient-----------------------onFailure--------------"
								+ e);
						isGoOnLoading = false;
						if (!ActManager.getInstance().getCurrentActivity()
								.isFinishing()
								|| !ActManager.getInstance()
										.getCurrentActivity().isDestroyed()) {
							mLoadView.dismiss();
						}
					}

				});
	}

	/**
	 * Rebuilds the pages and indicators from scratch on each call, and clears the indicator row
	 * first so that dots never pile up. If the list is null or empty, the row stays empty and the
	 * pager keeps whatever adapter it already had.
	 */
	protected void loadSettingData() {
		ChildrenListModel childrensArrayModel = GlobalApplication.getInstance().getChildrensArrayModel();
		if (childrensArrayModel == null) {
			SLog.d("no setting data");
		} else {
			SLog.d("it has setting data");
			pageViews = new ArrayList<View>();
			pageIndicatorViews = new ArrayList<View>();
			layoutPageIndicator.removeAllViews();

			List<ChildrenModel> childrenArrayModel = childrensArrayModel.getChildrenArrayModel();
			if (childrenArrayModel != null && !childrenArrayModel.isEmpty()) {
				LayoutInflater inflater = LayoutInflater.from(context);
				// One LayoutParams object is shared by all dots. setMargins takes pixels, so the
				// spacing is 8 by 12 pixels, not density-scaled.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(8, 12, 8, 12);
				// Counts only non-null children, so a list of [null, A, B] gives two pages, with
				// A's dot on and B's dot off.
				int i = 0;
				for (ChildrenModel childrenModel : childrenArrayModel) {
					if(childrenModel != null) {
						// init child view
						View itemView = inflater.inflate(R.layout.item_student_info, null);
						TextView txtName = (TextView) itemView.findViewById(R.id.txtName);
						ImageView ivPhoto = (ImageView) itemView.findViewById(R.id.ivPhoto);

						if(!TextUtils.isEmpty(childrenModel.getName())) {
							txtName.setText(childrenModel.getName());
							txtName.setVisibility(View.VISIBLE);
						} else {
							txtName.setVisibility(View.INVISIBLE);
						}

						// Each child with an image path gets its own task. A child without one has
						// its photo hidden at once.
						if(!TextUtils.isEmpty(childrenModel.getImageFile())){
							GetBitmapTask getBitmapTask = new GetBitmapTask();
							getBitmapTask.imageFile = childrenModel.getImageFile();
							getBitmapTask.ivPhoto = ivPhoto;
							getBitmapTask.execute();
						}else{
							ivPhoto.setVisibility(View.INVISIBLE);
						}

						pageViews.add(itemView);
						// init page indicator
						ImageView ivPageIndicator = new ImageView(context);
						ivPageIndicator.setLayoutParams(lp);
						if (i == 0) {// pre focus, default at first
							ivPageIndicator.setBackgroundResource(R.drawable.home_page_on);
						} else {
							ivPageIndicator.setBackgroundResource(R.drawable.home_page_off);
						}
						layoutPageIndicator.addView(ivPageIndicator);
						pageIndicatorViews.add(ivPageIndicator);

						i++;
					}
				}

				// The adapter wraps the page list. The change listener gets the dot views and the
				// on and off drawables, so that it can move the highlight as pages change.
				viewPager.setAdapter(new GuidePageAdapter(pageViews));
				viewPager.setOnPageChangeListener(new GuidePageChangeListener(
						pageIndicatorViews, R.drawable.home_page_on,
						R.drawable.home_page_off));
			}

		}

	}

	/**
	 * The caller must set imageFile and ivPhoto before execute. doInBackground downloads the
	 * bitmap off the UI thread, and onPostExecute, on the UI thread, shows it or hides the
	 * ImageView when the download returned null.
	 */
	private class GetBitmapTask extends AsyncTask<Void, String, Void> {
		private Bitmap bitmap;
		private String imageFile;
		private ImageView ivPhoto;
		@Override
		protected void onPreExecute() {
			SLog.d("onPreExecute()");
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void...params	) {
			SLog.d("doInBackground()");
			if(!TextUtils.isEmpty(imageFile)) {
				bitmap = Downloader.getUrlBitmap(imageFile);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			SLog.d("onPostExecute()");
			if(bitmap!=null) {
				ivPhoto.setImageBitmap(bitmap);
				ivPhoto.setVisibility(View.VISIBLE);
			} else {
				ivPhoto.setVisibility(View.INVISIBLE);
			}

			super.onPostExecute(result);
		}

	}
}
