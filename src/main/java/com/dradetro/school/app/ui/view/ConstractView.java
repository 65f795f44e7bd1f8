/*
 * Contact page shown in a WebView whose script can ask the app to phone a number or write an
 * email. Script calls reach the object registered in initView, which stores the value in a field
 * and posts a message to mHandler. The handler runs on the thread that built the view and acts
 * only if the WebView still shows the URL last given to loadUrl. It then either asks before
 * dialling or opens an email chooser. mPhone, mEmailAddr and mUrl carry the state between these
 * steps.
 */
package com.dradetro.school.app.ui.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.dradetro.school.app.R;
import com.dradetro.school.app.interfaces.OnClickItemInterface;
import com.dradetro.school.app.util.SLog;

/**
 * contact view
 * 
 *
 */
public class ConstractView extends LinearLayout {
	
	private OnClickItemInterface clickListener;
	private WebView mWebView;
	private Context mContext;
	private String mPhone;
	private String mUrl;
	private String mEmailAddr;

	public ConstractView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ConstractView(Context context) {
		super(context);
		initView(context);
	}
	
	@SuppressLint("JavascriptInterface")
	private void initView(Context context){
		LayoutInflater.from(context).inflate(R.layout.view_constract, this, true);
		mWebView = (WebView) findViewById(R.id.constractwebview);
		// Script must be enabled for the page to reach the registered interface.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY); 
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setAnimationCacheEnabled(true);
		mWebView.setFocusable(false);
		mWebView.setFocusableInTouchMode(false);
		mContext = context;
		// exposed to the page's script as "android"
		mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void callPhone(String phone) {
            	SLog.d( "call phone:"+phone);
            	mPhone = phone;
            	// A null or empty number sends no message.
            	if(!TextUtils.isEmpty(mPhone)){
            		Message msg = new Message();
                	msg.what=0;
                	mHandler.sendMessage(msg);
            	}
            }
            
            @JavascriptInterface
            public void sendEmail(String emailAddr) {
            	SLog.d("send email:"+emailAddr);
            	// A later call overwrites the address; the handler reads the field when it runs,
            	// so it sends to the latest value.
            	mEmailAddr = emailAddr;
            	if(!TextUtils.isEmpty(mEmailAddr)){
            		Message msg = new Message();
                	msg.what=1;
                	mHandler.sendMessage(msg);
            	}
            }
        }, "android");
	}
	
	/**
	 * 根据url加载页面
	 * The load runs on the main thread, whichever thread asks. Only this page may use the script interface.
	 * @param url
	 */
	public void loadUrl(final String url){
		mWebView.post(new Runnable() {
			public void run() {
				// mUrl is set in the same posted step as the load, so the handler compares against
				// the page actually requested.
				mUrl = url;
				mWebView.loadUrl(url);
			}
		});
	}
	
	public void setOnClickItemInterface(OnClickItemInterface listener) {
		clickListener = listener;
	}
	
	/**
	 * Uses the Looper of the thread that built the view; what 0 means phone and what 1 means
	 * email.
	 */
	Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
        	SLog.d("handle message, msg.what:"+msg.what);
        	// Calls from any page other than the one loadUrl loaded (one reached by a link) are ignored.
        	if (!TextUtils.equals(mUrl, mWebView.getUrl())) {
        		return;
        	}
            if (msg.what == 0) {
            	final String msgStr = mContext.getString(R.string.message_call_phone);
            	// the number the dialog shows is the one dialled
            	final String phone = mPhone;
            	new AlertDialog.Builder(mContext)
            	.setMessage(phone)
                .setPositiveButton(mContext.getString(R.string.btn_call), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                    	// ACTION_CALL places the call without the dialer step, which requires the
                    	// CALL_PHONE permission.
                    	Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:"+phone));
                    	mContext.startActivity(intent);
                    }
                })
                .setNegativeButton(mContext.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                })
                .show();
            } else if (msg.what == 1) {
            	Intent emailIntent = new Intent(Intent.ACTION_SEND);
            	emailIntent.setType("text/plain");
            	// EXTRA_EMAIL takes an array of addresses; here it holds the single address the
            	// page sent.
            	emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mEmailAddr});
            	// The chooser lets the user pick an email app; its title comes from
            	// select_your_client.
            	mContext.startActivity(Intent.createChooser(emailIntent, mContext.getString(R.string.select_your_client)));
            }
            super.handleMessage(msg);
        }
	};
}
