/*
 * Shows the detail of one absence record, picked by its position in the application's leave list,
 * as a PDF or, if the download fails, as a web page. loadHttpData clears the container, shows the
 * loading view and starts a worker thread that downloads into a fixed file on external storage.
 * The worker reports back through one of two Handlers, which run on the thread that built the
 * view, so all view changes happen there. On success mloadHandler puts a new PdfView in the
 * container; on failure loadWebHandler puts in a WebView that opens the same URL.
 */
package com.dradetro.school.app.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.artifex.mupdf.PdfView;
import com.dradetro.school.app.R;
import com.dradetro.school.app.cache.Constants;
import com.dradetro.school.app.api.GlobalApplication;
import com.dradetro.school.app.interfaces.OnClickItemInterface;
import com.dradetro.school.app.util.ActManager;
import com.dradetro.school.app.util.Downloader;
import com.dradetro.school.app.util.FileUtils;
import com.dradetro.school.app.util.SLog;
import com.dradetro.school.app.util.StringUtil;
import com.dradetro.school.app.xml.model.LeaveListModel;
import com.dradetro.school.app.xml.model.LeaveModel;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * the View of pdf file of the absence notification,
 * use the http service to load the view
 * 
 *
 */
public class AbsLeaveDetailView extends LinearLayout implements View.OnClickListener{
	
	private Context mContext;
	
	private OnClickItemInterface clickListener;

	/**
	 * Container for the shown content; each display path calls removeAllViews before adding its
	 * one child, so each new result replaces the old one.
	 */
	private LinearLayout rootView;
	private PdfView pdfView;
	private int viewIndex;
	private LoadView mLoadView;
	
	public AbsLeaveDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView(context);
	}

	public AbsLeaveDetailView(Context context) {
		super(context);
		mContext = context;
		initView(context);
	}
	
	private void initView(Context context){
		LayoutInflater.from(context).inflate(R.layout.view_absencecallback, this, true);
		rootView = (LinearLayout) findViewById(R.id.view_absroot);
		// The loading view is built from the activity ActManager reports as current when this view
		// is constructed, so it belongs to that activity.
		mLoadView = new LoadView(ActManager.getInstance().getCurrentActivity());
		
	}

	@Override
	public void onClick(View view) {
	}
	
	/**
	 * process http with thread
	 * @param pos the number of selected items
	 */
	@SuppressWarnings("deprecation")
	public void loadHttpData(final int pos){
		
		rootView.removeAllViews();
		
		mLoadView.show();
		
		// The target is always the pdf folder on external storage with the name Read.pdf, so each
		// call overwrites the previous download; the results of mkdir and createNewFile are
		// ignored, and an existing folder or file is reused.
		final String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
		File folder = new File(extStorageDirectory, "pdf");
		folder.mkdir();
		final File file = new File(folder, "Read.pdf");
		try {
			file.createNewFile();  
		} catch (IOException e1) {
			e1.printStackTrace();
		}  
		
		LeaveListModel leaveListModel = GlobalApplication.getInstance().getLeaveArrayModel();
		if(leaveListModel != null){
			final List<LeaveModel> leaveArray = leaveListModel.getLeaveArray();
			// pos must be a valid index into the leave array. An item with an empty ID starts no
			// download, and the loading view is dismissed below.
			if(leaveArray != null && leaveArray.get(pos) != null && !TextUtils.isEmpty(leaveArray.get(pos).getID())){
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						
						SLog.e("file path:::"+extStorageDirectory.concat("/pdf/Read.pdf"));
						
						FileUtils.cleanFile("/pdf/Read.pdf");
						
						SLog.e("pdf id:::"+StringUtil.replaceBlank(leaveArray.get(pos).getID()));
						// Example: for an ID that replaceBlank turns into 42, the URL is BASE_URL
						// followed by "/Leave/GetLeaveDetail?ID=42".
						String pdfUrl = Constants.BASE_URL.concat("/Leave/GetLeaveDetail").concat("?ID=")
								.concat(StringUtil.replaceBlank(leaveArray.get(pos).getID()));
						// This runs on the worker thread, so the result is handed to a Handler
						// rather than touching any view here.
						if(Downloader.DownloadFile(pdfUrl, file)){
							Message msg = mloadHandler.obtainMessage();
							mloadHandler.sendMessage(msg);
						}else{
							Message msg = loadWebHandler.obtainMessage();
							Bundle bd = msg.getData();
							// The URL travels in the message's data Bundle under the key "url",
							// which loadWebHandler reads back.
							bd.putString("url", pdfUrl);
							loadWebHandler.sendMessage(msg);
						}
					}
				}).start();
				return;
			}
		}
		mLoadView.dismiss();
	}
	
	/**
	 * Created without a Looper argument, so it binds to the Looper of the thread that builds the
	 * view; it only dismisses the loading view and shows the PDF.
	 */
	private Handler mloadHandler = new Handler(){
        public void handleMessage(Message msg) {
        	mLoadView.dismiss();
        	showPdf();
        }
    };
    
	private Handler loadWebHandler = new Handler(){
        public void handleMessage(Message msg) {
        	mLoadView.dismiss();
        	rootView.removeAllViews();
    		WebView webView = new WebView(mContext);
    		webView.loadUrl(msg.getData().getString("url"));
    		rootView.addView(webView); 
			super.handleMessage(msg);
        }
    };
    
	/**
	 * Replaces the container's content with a fresh PdfView on each call; the previous PdfView is
	 * dropped, not reused.
	 */
	public void showPdf(){
		rootView.removeAllViews();
		pdfView = new PdfView(mContext);
		rootView.addView(pdfView);
		pdfView.showPdf();
	}
	
	public void setOnClickItemInterface(OnClickItemInterface listener) {
		clickListener = listener;
	}
		
}
