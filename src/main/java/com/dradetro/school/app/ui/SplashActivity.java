/*
 * Fades in the logo, then asks the server whether this build may run, and routes to
 * TabManagerActivity to match the answer. The reply selects one of three outcomes held in statu. A
 * forced update shows a dialog that opens an external link and finishes. A warning shows a dialog
 * that continues once dismissed. The third outcome continues at once, and network failures
 * continue as well. onCreate forces the locale to Traditional Chinese.
 */
package com.dradetro.school.app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dradetro.school.app.R;
import com.dradetro.school.app.cache.Constants;
import com.dradetro.school.app.util.SLog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Locale;

public class SplashActivity extends BaseActivity {
	/**
	 * Outcome codes compared against statu: index 0 forces an update, 1 shows a warning, 2
	 * continues.
	 */
	private static String[] status = new String[] { "update", "warn", "continue" };
	private String statu = null;
	private String message = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		loadLocale();
		initViewControler();
	}

	private void initViewControler() {
		ImageView imageViewLogo = (ImageView) findViewById(R.id.loading_logo);
		Animation animationLogo = AnimationUtils.loadAnimation(this,
				R.anim.alpha_logo);
		// The version check starts only after the logo animation ends, so the splash stays visible
		// for at least the length of the animation.
		animationLogo.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				try {
					checkVersion();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
		imageViewLogo.startAnimation(animationLogo);
	}

	private void checkVersion() throws PackageManager.NameNotFoundException {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("version", "1.0");
		params.put("lang", "chi");
		client.post(Constants.BASE_URL + "/Register/CheckVersion",
				params, new AsyncHttpResponseHandler() {

					@SuppressLint("NewApi")
					@Override
					public void onStart() {
						super.onStart();
						SLog.d("AsyncHttpClient-----------------------onStart");
					}

					@SuppressLint("NewApi")
					@Override
					public void onFinish() {
						super.onFinish();
						SLog.d("AsyncHttpClient-----------------------onFinish");
					}

					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						try {
							SLog.d("AsyncHttpClient-----------------------response----------: "
									+ response);
							// response is "<true|false>,<message>"
							int index = response.indexOf(",");
							// Splits the reply on its first comma: the tag before the comma picks
							// the outcome, and the rest becomes the dialog message. Worked cases:
							// "false,Please update" gives index 5 and the update outcome, and
							// "true,Notice" warns. "true," continues because the message is blank,
							// and ",x" (index 0) or a reply with no comma also continues.
							if (index != -1 && index != 0) {
								String tag = response.substring(0, index);
								message = response.substring(index + 1);
								if (tag.trim().toLowerCase().equals("false")) {
									statu = status[0];
								} else if (tag.trim().toLowerCase()
										.equals("true")
										&& message != null
										&& (message.trim().length() > 0)) {
									statu = status[1];
								} else {
									statu = status[2];
								}
							} else {
								statu = status[2];
							}
						} catch (Exception e) {
							statu = status[2];
						}
						if (statu.equals(status[0])) {
							Dialog alertDialog = new AlertDialog.Builder(
									SplashActivity.this)
									.setTitle("該版本已不支持")
									.setIcon(R.drawable.ic_launcher)
									.setMessage(message)
									.setNeutralButton(
											"下載更新",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											}).create();
							// Dismissing the update dialog, by its button or by cancelling, opens
							// the link in a VIEW intent and finishes the splash, so the app
							// doesn't proceed on this build.
							alertDialog
									.setOnDismissListener(new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(
												DialogInterface dialog) {
											Intent intent = new Intent();
											intent.setAction("android.intent.action.VIEW");
											Uri content_url = Uri
													.parse("https://play.google.com/store/apps/details?id=com.dradetro.school.app");
											intent.setData(content_url);
											startActivity(intent);
											finish();
										}
									});
							alertDialog.show();
						} else if (statu.equals(status[1])) {
							Dialog alertDialog = new AlertDialog.Builder(
									SplashActivity.this)
									.setTitle("版本更新")
									.setIcon(R.drawable.ic_launcher)
									.setMessage(message)
									.setNegativeButton(
											"OK",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											}).create();
							// The warning continues to the main screen once dismissed, whether by
							// the OK button or by cancelling.
							alertDialog
									.setOnDismissListener(new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(
												DialogInterface dialog) {
											goToNextActivity();
										}
									});
							alertDialog.show();
						} else if (statu.equals(status[2])) {
							goToNextActivity();
						}
					}

					@SuppressLint("NewApi")
					@Override
					public void onFailure(Throwable e, String response) {
						super.onFailure(e);
						SLog.e("AsyncHttpClient-----------------------onFailure--------------"
								+ e);
						// A failed request still continues, so the app starts without a version
						// check when the server can't be reached.
						goToNextActivity();
					}
				});
	}

	/**
	 * Finishes the splash so it doesn't stay in the back stack; the transition override after
	 * startActivity and finish sets the slide for this switch.
	 */
	protected void goToNextActivity() {
		Intent intentGoToNext = new Intent();
		intentGoToNext.setClass(SplashActivity.this,
				TabManagerActivity.class);
		startActivity(intentGoToNext);
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	public void loadLocale() {
		changeLang("zh-rTW");
	}

	@Override
	public void changeLang(String lang) {
		// An empty tag defaults to zh-rTW. That tag maps to Locale.TRADITIONAL_CHINESE, because
		// new Locale would treat the whole string as a language code. Other tags are passed to new
		// Locale unchanged. The result updates both the default locale and the base context's
		// resources.
		if (lang.equalsIgnoreCase(""))
			lang = "zh-rTW";
		Locale myLocale = lang.equals("zh-rTW") ? Locale.TRADITIONAL_CHINESE : new Locale(lang);
		Locale.setDefault(myLocale);
		Configuration config = new Configuration();
		config.locale = myLocale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
	}
}
