package com.dradetro.school.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.dradetro.school.app.R;
import com.dradetro.school.app.interfaces.OnClickItemInterface;

/**
 * Web page in the home flipper (news, prizes, events, school website, management system).
 * Links open in the same WebView, so a site's login session stays in it; the bar below holds
 * back and forward buttons for the page history.
 */
public class WapPageView extends LinearLayout implements View.OnClickListener {
	private WebView mWebView;
	private View btnBack, btnForward;
	private OnClickItemInterface clickListener;

	public WapPageView(Context context) {
		super(context);
		initView(context);
	}

	public WapPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_wappage, this, true);
		mWebView = (WebView) findViewById(R.id.webview);
		btnBack = findViewById(R.id.btn_back);
		btnForward = findViewById(R.id.btn_forward);
		btnBack.setOnClickListener(this);
		btnForward.setOnClickListener(this);

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient());
	}

	public void loadUrl(String url) {
		mWebView.loadUrl(url);
	}

	public void postUrl(String url, byte[] postData) {
		mWebView.postUrl(url, postData);
	}

	public void setWebChromeClient(WebChromeClient webChromeClient) {
		mWebView.setWebChromeClient(webChromeClient);
	}

	/**
	 * Hides the bar that holds the back and forward buttons, for the page shown full screen.
	 * Nothing shows it again.
	 */
	public void hideBlackBar() {
		((View) btnBack.getParent()).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				if (mWebView.canGoBack()) mWebView.goBack();
				break;
			case R.id.btn_forward:
				if (mWebView.canGoForward()) mWebView.goForward();
				break;
			default:
				break;
		}
	}

	public void setOnClickItemInterface(OnClickItemInterface listener) {
		this.clickListener = listener;
	}
}
