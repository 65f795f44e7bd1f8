/*
 * Downloads a PDF from a given URL into a fixed file under external storage, then shows it in a
 * PdfView. loadHttpData clears the container, shows a loading dialog, prepares the folder and
 * file, and starts the download on a new thread. That thread sends an empty message to a Handler,
 * whose handleMessage dismisses the dialog and adds the viewer. With an empty URL the dialog is
 * simply dismissed.
 */
package com.dradetro.school.app.ui.view;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.artifex.mupdf.PdfView;
import com.dradetro.school.app.R;
import com.dradetro.school.app.interfaces.OnClickItemInterface;
import com.dradetro.school.app.util.ActManager;
import com.dradetro.school.app.util.Downloader;
import com.dradetro.school.app.util.FileUtils;
import com.dradetro.school.app.util.SLog;

import java.io.File;
import java.io.IOException;

public class MeetingDetailView extends LinearLayout implements View.OnClickListener{
	private Context mContext;
	private LinearLayout rootView;
	private LoadView mLoadView;
	private OnClickItemInterface clickListener;
	private int viewIndex = 0;
	private PdfView pdfView;
	public MeetingDetailView(Context context) {
		super(context);
		mContext = context;
		initView(context);
	}
	public MeetingDetailView(Context context, AttributeSet attrs){
		super(context, attrs);
		mContext = context;
		initView(context);
	}
	
	private void initView(Context context){
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View view = layoutInflater.inflate(R.layout.view_absencecallback, this, true);
		rootView = (LinearLayout)view.findViewById(R.id.view_absroot);
		// Built once, using the activity that is current at construction, and reused across loads.
		mLoadView = new LoadView(ActManager.getInstance().getCurrentActivity());
	}

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
        default:
            break;
        }
    }
	
	public  void loadHttpData(final String url){
		// Removing the old children first lets showPdf add the same reused PdfView again without
		// it already having a parent.
		rootView.removeAllViews();
		mLoadView.show();
		 	 // Every load uses the same pdf/Read.pdf path under external storage.
		 	 final String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
	        final File folder = new File(extStorageDirectory, "pdf");
	        // The result of mkdir is ignored; it returns false when the folder already exists.
	        folder.mkdir();
	        final File file = new File(folder, "Read.pdf");
	        try {
				// createNewFile does nothing if the file exists, and an IOException is only
				// printed while the load carries on.
				file.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
	        if(!TextUtils.isEmpty(url)){
	    		// 在背景執行緒下載 PDF，完成後通知 Handler 顯示
	        	new Thread(new Runnable() {  
		             public void run() {
		            	 SLog.e("file path:::"+extStorageDirectory.concat("/pdf/Read.pdf"));
		            	 
		            	 FileUtils.cleanFile(extStorageDirectory.concat("/pdf/Read.pdf"));
		            	 Downloader.DownloadFile(url, file);
		            	 
		            	// The message carries no data. It only signals that the download call has
		            	// returned.
		            	Message msg = mloadHandler.obtainMessage();
						mloadHandler.sendMessage(msg);
		             }  
		        }).start();  
	        }else{
	        	mLoadView.dismiss();
	        }
	}
	public  void showPdf(){
		
		// The viewer is created once and reused for later loads.
		if(pdfView==null){
			pdfView = new PdfView(mContext);
		}
		rootView.addView(pdfView);
		pdfView.showPdf();
	}
	public  void setOnClickItemInterface(OnClickItemInterface listener){
		this.clickListener = listener;
	}
	
	/**
	 * The Handler is created while the view is constructed, so handleMessage runs on that thread's
	 * looper, which lets the background thread hand the UI work back to it.
	 */
	private Handler mloadHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			mLoadView.dismiss();
			showPdf();
		}
	};
}
