/*
 * Downloads a circular as a PDF into pdf/Read.pdf under external storage and shows it in a
 * PdfView, or shows an error text instead. loadHttpData builds a ViewCircular URL from the saved
 * username and the circular's ids and downloads it directly. loadHttpData_noticeDetail first GETs
 * GetCircularDetail, lets ParseXml store the reply in GlobalApplication, and passes the attachment
 * URL to showDetail for download. Downloads run on a plain thread and report back through
 * mloadHandler, which dismisses the loading view and calls showPdf or showerrorpage on the thread
 * that built this view.
 */
package com.dradetro.school.app.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.artifex.mupdf.PdfView;
import com.dradetro.school.app.R;
import com.dradetro.school.app.cache.Constants;
import com.dradetro.school.app.api.GlobalApplication;
import com.dradetro.school.app.interfaces.OnClickItemInterface;
import com.dradetro.school.app.util.ActManager;
import com.dradetro.school.app.util.Downloader;
import com.dradetro.school.app.util.SLog;
import com.dradetro.school.app.util.SharePrefUtil;
import com.dradetro.school.app.util.StringUtil;
import com.dradetro.school.app.xml.ParseXml;
import com.dradetro.school.app.xml.model.CircularModel;
import com.dradetro.school.app.xml.model.NoticeModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class SchoolNoticeCallBackWapPageView extends LinearLayout implements View.OnClickListener {
    private OnClickItemInterface clickListener;
    private PdfView pdfView;
    private int viewIndex;
    private LoadView mLoadView;
    private Context mContext;
    private LinearLayout rootView;
    /**
     * Created with the no-argument constructor during field initialization, so it is bound to the
     * looper of the thread constructing the view. A message left at the default what of 0 means
     * success; -1 means failure and carries the text under errorMessage.
     */
    private Handler mloadHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            mLoadView.dismiss();
            if (message.what != -1) {
                showPdf();
            } else {
                String errorMessage = message.getData().getString("errorMessage");
                showerrorpage(errorMessage);
            }
        }
    };
    private TextView errMessage;

    public SchoolNoticeCallBackWapPageView(Context context) {
        super(context);
        mContext = context;
        initView(context);
    }

    public SchoolNoticeCallBackWapPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(context);
    }

    /**
     * The LoadView is built once here, on the activity that is current at construction time, and
     * every later load reuses it.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_noticecallback, this, true);
        rootView = (LinearLayout) findViewById(R.id.view_root);
        errMessage = (TextView) findViewById(R.id.txv_errorMessage);
        mLoadView = new LoadView(ActManager.getInstance().getCurrentActivity());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }


    /**
     * Shows the loading view, recreates an empty pdf/Read.pdf, and only then checks its inputs, so
     * the file is emptied even when a check below returns early. With valid inputs a worker thread
     * downloads from BASE_URL/Circular/ViewCircular and posts the outcome to mloadHandler.
     */
    public void loadHttpData(final CircularModel circularModel) {
        mLoadView.show();
        final NoticeModel noticeInfoModel = GlobalApplication.getInstance().getNoticeInfoModel();
        List<CircularModel> noticeArrayList = noticeInfoModel == null ? null : noticeInfoModel.getNoticeArrayList();
        final File file;
        String ExternalStoragePath = Environment.getExternalStorageDirectory().toString();
        File folder = new File(ExternalStoragePath, "pdf");
        // mkdir does nothing when the folder already exists; if the folder cannot be created,
        // createNewFile below throws IOException, which is only printed.
        folder.mkdir();
        file = new File(folder, "Read.pdf");
        // Deleting and then recreating leaves an empty Read.pdf, whatever the previous call wrote.
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The notice list only gates the call; the ids come from circularModel, not from the list.
        if (noticeInfoModel == null || noticeArrayList == null || noticeArrayList.size() == 0) {
            mLoadView.dismiss();
            return;
        }

        final String userName = SharePrefUtil.getString("username", "");
        // Username, student id and circular id must all be non-empty because they become query
        // values; a null circularModel also stops here.
        if (TextUtils.isEmpty(userName) || circularModel == null || TextUtils.isEmpty(circularModel.getID()) || TextUtils.isEmpty(circularModel.getStudentID())) {
            mLoadView.dismiss();
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                // replaceBlank is applied to each value before it is appended. For user u1,
                // student 7 and circular 42 the path ends in
                // /Circular/ViewCircular?username=u1&studentId=7&circularId=42.
                String urlPath = Constants.BASE_URL + "/Circular/ViewCircular?username=" + StringUtil.replaceBlank(userName) + "&studentId=" + StringUtil.replaceBlank(circularModel.getStudentID()) + "&circularId=" + StringUtil
                        .replaceBlank(circularModel.getID());
                // The Boolean result decides the message: an unchanged message (what 0) for
                // success, and what -1 with an error text otherwise.
                Boolean isDownload = Downloader.DownloadFile(urlPath, file);
                if (isDownload) {
                    Message msg = mloadHandler.obtainMessage();
                    mloadHandler.sendMessage(msg);
                } else {
                    SLog.e("DownloadFile error -------------");
                    Message msg = mloadHandler.obtainMessage();
                    msg.what = -1;
                    Bundle bundle = new Bundle();
                    bundle.putString("errorMessage", "Sorry, an error occurred while processing your request.");
                    msg.setData(bundle);
                    mloadHandler.sendMessage(msg);
                }
            }
        }).start();


    }

    /**
     * Needs the notice info model and a non-empty notice list before it reads circularModel; the
     * two ids and the username must then be non-empty. Sends them as GET parameters to
     * GetCircularDetail and, on success, hands the parsed attachment URL to showDetail, which
     * starts the actual download.
     */
    public void loadHttpData_noticeDetail(final CircularModel circularModel) {
        final NoticeModel noticeInfoModel = GlobalApplication.getInstance().getNoticeInfoModel();
        if (noticeInfoModel == null) {
            return;
        }
        String studentID = "";
        String ID = "";
        List<CircularModel> noticeArrayList = noticeInfoModel.getNoticeArrayList();
        // With an empty list the ids stay empty strings and the check below returns, so
        // circularModel is read only when the list has entries, and in that case it must be
        // non-null.
        if (noticeArrayList != null && noticeArrayList.size() != 0) {

            studentID = circularModel.getStudentID();
            ID = circularModel.getID();
        }

        final String userName = SharePrefUtil.getString("username", "");
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(studentID) || TextUtils.isEmpty(ID)) {
            return;
        }
        String urlPath = Constants.BASE_URL + "/Circular/GetCircularDetail";

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("username", userName);
        params.put("studentId", studentID);
        params.put("circularId", ID);
        client.get(urlPath, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);

                ParseXml mParseXml = new ParseXml(response);
                mParseXml.parseActivitySchoolNoticeDetail();
                // Relies on parseActivitySchoolNoticeDetail having stored a notice detail model in
                // GlobalApplication; the attachment string is used as the download URL as it
                // stands.
                showDetail(GlobalApplication.getInstance().getNoticeDetailModel().getAttachment());

                SLog.d("AsyncHttpClient-----------------------response----------");
            }

            @SuppressLint("NewApi")
            @Override
            public void onStart() {
                super.onStart();
                SLog.d("AsyncHttpClient-----------------------onStart");

                // isDestroyed needs API level 17, which the NewApi suppression on this callback
                // covers.
                if (!ActManager.getInstance().getCurrentActivity().isFinishing() && !ActManager.getInstance().getCurrentActivity().isDestroyed()) {
                    mLoadView.show();
                }
            }

            @SuppressLint("NewApi")
            @Override
            public void onFinish() {
                super.onFinish();
                SLog.d("AsyncHttpClient-----------------------onFinish");

                if (!ActManager.getInstance().getCurrentActivity().isFinishing() || !ActManager.getInstance().getCurrentActivity().isDestroyed()) {
                    mLoadView.dismiss();
                }

            }

            @SuppressLint("NewApi")
            @Override
            public void onFailure(Throwable error, String content) {
                SLog.e("AsyncHttpClient-----------------------onFailure--------------" + error);

                if (!ActManager.getInstance().getCurrentActivity().isFinishing() || !ActManager.getInstance().getCurrentActivity().isDestroyed()) {
                    mLoadView.dismiss();
                }
            }
        });
    }

    /**
     * Repeats the file preparation and list check of loadHttpData but downloads from the given
     * url, and it requires only a saved username. It shows the loading view itself because it is
     * reached from onSuccess, after onStart has already run.
     */
    public void showDetail(final String url) {

        mLoadView.show();
        final NoticeModel noticeInfoModel = GlobalApplication.getInstance().getNoticeInfoModel();
        List<CircularModel> noticeArrayList = noticeInfoModel == null ? null : noticeInfoModel.getNoticeArrayList();
        final File file;
        String ExternalStoragePath = Environment.getExternalStorageDirectory().toString();
        File folder = new File(ExternalStoragePath, "pdf");
        folder.mkdir();
        file = new File(folder, "Read.pdf");
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (noticeInfoModel == null || noticeArrayList == null || noticeArrayList.size() == 0) {
            mLoadView.dismiss();
            return;
        }

        final String userName = SharePrefUtil.getString("username", "");
        if (TextUtils.isEmpty(userName)) {
            mLoadView.dismiss();
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                // Any exception from the download is caught and turned into the same -1 error
                // message, so a throwing download still dismisses the loading view and shows the
                // error page.
                try {
                    Boolean isDownload = Downloader.DownloadFile(url, file);
                    if (isDownload) {
                        Message msg = mloadHandler.obtainMessage();
                        mloadHandler.sendMessage(msg);
                    } else {

                        SLog.e("DownloadFile error -------------");
                        Message msg = mloadHandler.obtainMessage();
                        msg.what = -1;
                        Bundle bundle = new Bundle();
                        bundle.putString("errorMessage", "Sorry, an error occurred while processing your request.");
                        msg.setData(bundle);


                        mloadHandler.sendMessage(msg);
                    }
                } catch (Exception e) {

                    SLog.e("DownloadFile error -------------");
                    Message msg = mloadHandler.obtainMessage();
                    msg.what = -1;
                    Bundle bundle = new Bundle();
                    bundle.putString("errorMessage", "Sorry, an error occurred while processing your request.");
                    msg.setData(bundle);


                    mloadHandler.sendMessage(msg);
                }
            }
        }).start();
    }


    /**
     * Hides the error text and adds a PdfView to rootView only the first time, or again after
     * showerrorpage cleared it; otherwise it reuses the same instance and just calls its showPdf.
     */
    public void showPdf() {

        errMessage.setVisibility(View.GONE);
        if (pdfView == null) {
            pdfView = new PdfView(mContext);
            rootView.addView(pdfView);
        }
        pdfView.showPdf();
    }

    public void setOnClickItemInterface(OnClickItemInterface listener) {
        clickListener = listener;
    }

    /**
     * Removes every child of rootView and drops pdfView, so the next showPdf builds and adds a new
     * viewer.
     */
    public void showerrorpage(String errorMessage) {
        errMessage.setVisibility(View.VISIBLE);
        errMessage.setText(errorMessage);
        rootView.removeAllViews();
        pdfView = null;
    }

}
