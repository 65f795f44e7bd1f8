/*
 * Hosts the absence-leave screens in a ViewFlipper. Child index 0 goes with loading the leave
 * list, index 1 with loading a leave's detail, and index 2 with the login path. Child views report
 * clicks through OnClickItemInterface, and each forward step is mirrored as a message to the
 * shared absence observer handler from GlobalApplication. The activity also publishes its own
 * upload and dispatch handlers there, so other components can open the image chooser or send it
 * back to the list. Each resume reads the stored name and role to choose between login, loading
 * the list or a no-rights toast. An isFetchImage flag, set by onActivityResult, stops the resume
 * that follows an image pick from reloading the list.
 */
package com.dradetro.school.app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.google.android.gcm.GCMRegistrar;
import com.dradetro.school.app.R;
import com.dradetro.school.app.api.GlobalApplication;
import com.dradetro.school.app.cache.Constants;
import com.dradetro.school.app.interfaces.OnClickItemInterface;
import com.dradetro.school.app.ui.view.AbsLeaveDetailView;
import com.dradetro.school.app.ui.view.AbsLeaveListView;
import com.dradetro.school.app.ui.view.LoginView;
import com.dradetro.school.app.util.ActManager;
import com.dradetro.school.app.util.SLog;
import com.dradetro.school.app.util.SToast;
import com.dradetro.school.app.util.SharePrefUtil;
import com.dradetro.school.app.xml.model.LeaveListModel;
import com.dradetro.school.app.xml.model.LeaveModel;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AbsenceDealPerformActivity extends BaseActivity implements OnClickItemInterface {

    /**
     * The absence observer handler taken from GlobalApplication in initViewData. clickEvent posts
     * every navigation step to it, so clickEvent depends on onCreate having run.
     */
    private Handler mHandler;

    private ViewFlipper mViewFlipper;

    private LoginView loginView;

    private AbsLeaveListView absLeaveListView;

    private AbsLeaveDetailView absLeaveDetailView;

    private LinearLayout mLoadView;

    /**
     * Set by createImageFile for camera shots, or by getPath for gallery picks. onActivityResult
     * sends whichever value was set last.
     */
    private String imageFilePath;

    private String fileName;

    /**
     * True between an activity result and the next onResume, which then skips the login/list
     * logic. Picking "cancel" in the chooser also resets it.
     */
    private boolean isFetchImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_absence);
        // Views must be looked up before listeners are attached and before initViewData sets
        // animations on mViewFlipper.
        findViewsById();
        setViewListener();
        initViewData();

        // Stays registered for the whole lifetime of the activity and is unregistered in
        // onDestroy.
        this.registerReceiver(mLoginOutMessageReceiver, new IntentFilter(
                Constants.ACTION_LOGOUT));
    }

    private void findViewsById() {
        mViewFlipper = (ViewFlipper) findViewById(R.id.absflipperview);
        loginView = (LoginView) findViewById(R.id.view_abslogin);
        absLeaveListView = (AbsLeaveListView) findViewById(R.id.view_absleavelist);
        absLeaveDetailView = (AbsLeaveDetailView) findViewById(R.id.view_absleavedetail);
        mLoadView = (LinearLayout) findViewById(R.id.absenceloadview);
    }

    private void setViewListener() {
        loginView.setOnClickItemInterface(this);
        absLeaveListView.setOnClickItemInterface(this);
        absLeaveDetailView.setOnClickItemInterface(this);
    }

    /**
     * Pushes this activity onto the ActManager stack (it is popped in onDestroy) and publishes the
     * upload and dispatch handlers globally, so other parts of the app can post to them. Forward
     * slide animations are the starting default.
     */
    private void initViewData() {
        ActManager.getInstance().pushActivity(this);
        GlobalApplication.getInstance().setAbsUpLoadHandler(
                mAbsUploadHandler);
        GlobalApplication.getInstance().setAbsenceDispathHandler(
                mDispatchHandler);
        mHandler = GlobalApplication.getInstance()
                .getAbsenceObserveHandler();
        configToNextAnim();
    }

    /**
     * GCMRegistrar returns an empty id when the device is not yet registered. In that case
     * registration is requested; otherwise the existing id is stored globally. The display-message
     * receiver is registered on every call, and onPause undoes it.
     */
    private void initGcm() {
        GCMRegistrar.checkDevice(this);
        GCMRegistrar.checkManifest(this);
        final String regId = GCMRegistrar.getRegistrationId(this);
        if (regId.equals("")) {
            GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
        } else {
            SLog.v("Reg ID : " + regId);
            GlobalApplication.getInstance().setRegId(regId);
        }
        registerReceiver(mHandleMessageReceiver, new IntentFilter(
                "com.dradetro.school.app.DISPLAY_MESSAGE"));
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Guarded because initGcm can throw before it registers the receiver, in which case
            // unregistering fails and the exception is caught here.
            unregisterReceiver(mHandleMessageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Message msgSend2 = GlobalApplication.getInstance()
                .getOrientationHandler().obtainMessage();
        // Posts what=2 to the global orientation handler on every resume.
        msgSend2.what = 2;
        GlobalApplication.getInstance().getOrientationHandler()
                .sendMessage(msgSend2);

        // checkDevice throws UnsupportedOperationException on devices without GCM support. That
        // failure is only logged and the resume continues, but the message receiver stays
        // unregistered.
        try {
            SLog.v("onCreate==========================");
            initGcm();
        } catch (UnsupportedOperationException e) {
            SLog.e(e.getMessage());
        }
        String userName = SharePrefUtil.getString(Constants.USER_NAME, "");
        String userRole = SharePrefUtil.getString(Constants.USER_ROLE, "");
        // With no stored user name, the flipper moves straight to child 2 if it is already showing
        // a LoginView. Otherwise the loader overlay stays visible and the user is asked to log in.
        if (TextUtils.isEmpty(userName)) {
            if (mViewFlipper.getCurrentView() instanceof LoginView) {
                mLoadView.setVisibility(View.GONE);
                mViewFlipper.setDisplayedChild(2);
            } else {
                mLoadView.setVisibility(View.VISIBLE);
                showDialog();
            }
        } else if (!isFetchImage) {
            // The match is a substring test on the lowercased role. For example, "Student" becomes
            // "student" and loads the list, while "Teacher" matches neither branch, so the loader
            // stays visible and a no-rights toast is shown.
            if (userRole.toLowerCase().contains(
                    Constants.USER_PARENT)) {
                mLoadView.setVisibility(View.GONE);
                absLeaveListView.loadHttpData();
            } else if (userRole.toLowerCase().contains(Constants.USER_STUDENT)) {
                mLoadView.setVisibility(View.GONE);
                absLeaveListView.loadHttpData();
            } else {
                mLoadView.setVisibility(View.VISIBLE);
                SToast.getInstance().ToastShort(
                        getResources().getString(R.string.no_right));
            }
        }
        // Cleared every time, so only the single resume that follows a result is skipped.
        isFetchImage = false;

        Message msg = GlobalApplication.getInstance().getHideRightButton()
                .obtainMessage();
        msg.what = Constants.CONSTRACT_INNER_HIDEBUTTON;
        GlobalApplication.getInstance().getHideRightButton().sendMessage(msg);
    }

    protected void showDialog() {
        // When this activity is embedded in a parent, the dialog is built on the parent so it
        // attaches to the visible window. Otherwise the activity's own context is used.
        AlertDialog.Builder builder = new AlertDialog.Builder(getParent() != null ? getParent() : this);
        builder.setMessage(getResources().getString(R.string.not_login));
        builder.setPositiveButton(getResources().getString(R.string.login),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mLoadView.setVisibility(View.GONE);
                        mViewFlipper.setDisplayedChild(2);
                    }
                });
        // Cancelling only dismisses the dialog and leaves the loader overlay covering the screen.
        builder.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * The camera writes to the file passed in EXTRA_OUTPUT, so the result Intent carries no image
     * data. The capture is started only when a camera app resolves and the file was created, and
     * nothing happens otherwise. onActivityResult treats any request code other than 200 as a
     * camera result.
     */
    private void openCamera() {
        Intent takePictureIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                SLog.e(ex.toString());
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));

                startActivityForResult(takePictureIntent, 201);
            }
        }
    }

    /**
     * The name is "JPEG_" plus the yyyyMMdd_HHmmss time of the call plus "_". createTempFile then
     * adds random characters and ".jpg", inside the public Pictures directory. The resulting path
     * is stored in imageFilePath for onActivityResult to send later.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";

        File storageDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, /* prefix */
                ".jpg", /* suffix */
                storageDir /* directory */
        );

        imageFilePath = image.getAbsolutePath();
        return image;
    }

    /**
     * Builds a capture Intent that writes to the given file. Unlike openCamera, it neither checks
     * that a camera app exists nor sets flags.
     */
    public Intent getTakePickIntent(File f) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        return intent;
    }

    /**
     * Request code 200 is how onActivityResult recognises a gallery pick.
     */
    private void openDefaultPicView() {
        Intent getImageFromGalleryIntent = new Intent(
                Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(getImageFromGalleryIntent, 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        isFetchImage = true;
        if (resultCode != 0) {
            Message msg = GlobalApplication.getInstance()
                    .getAbsUpHandlerCallBack().obtainMessage();
            if (requestCode == 200) {
                Uri selectedImageUri = data.getData();
                imageFilePath = getPath(selectedImageUri);
                System.out.println("Image Path : " + imageFilePath);
                msg.what = Constants.ABS_UPLOAD_IMAGELIB_MESSAGE;
            } else {
                msg.what = Constants.ABS_UPLOAD_CAMERA_MESSAGE;
            }
            SLog.e("---------------------imagePath-----------------------"
                    + imageFilePath);
            Bundle bundle = new Bundle();
            bundle.putString(Constants.IMAGEFILEPATH, imageFilePath);
            msg.setData(bundle);
            GlobalApplication
                    .getInstance()
                    .getAbsUpHandlerCallBack().sendMessage(msg);
        }
    }

    /**
     * Queries the content URI for its DATA column and returns the file path from the first row.
     * managedQuery ties the cursor to the activity lifecycle.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        startManagingCursor(cursor);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the push in initViewData and the receiver registration in onCreate. The try block
        // keeps a failed unregister from crashing teardown.
        ActManager.getInstance().popActivity(this);
        try {
            unregisterReceiver(mLoginOutMessageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Published through GlobalApplication, so other components can send ABS_UPLOAD_DIALOG_MESSAGE
     * to open the chooser. Item 0 opens the gallery, item 1 the camera, and the third item only
     * resets isFetchImage. Any other message is ignored.
     */
    private Handler mAbsUploadHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.ABS_UPLOAD_DIALOG_MESSAGE:
                    SLog.e("show dialog===========================================");
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            AbsenceDealPerformActivity.this);
                    builder.setItems(new String[]{"相冊裏照片", "拍照", "取消"},
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    dialog.dismiss();
                                    if (which == 0) {
                                        openDefaultPicView();
                                    } else if (which == 1) {
                                        openCamera();
                                    } else {
                                        isFetchImage = false;
                                    }

                                }

                            });
                    builder.show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered by initGcm on each resume and removed on pause. It shows the "Message" extra of
     * the received Intent in a dialog built on the parent activity.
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
                        .setNegativeButton(R.string.ok, null).create();
                alertDialog.show();
            }

        }
    };

    private long exitTime = 0;

    /**
     * Back-navigation path posted to from other components. The backward slide is set for every
     * message, including ignored ones, and stays in place until clickEvent sets the forward slide
     * again. LEAVELIST shows child 0 and posts what=2 to the home-page handler.
     */
    private Handler mDispatchHandler = new Handler() {
        public void handleMessage(Message msg) {

            configToPreAnim();
            SLog.e("absence-------------mDispatchHandler--------------"
                    + msg.what);
            switch (msg.what) {
                case Constants.ABSLEAVE_INNER_LEAVELIST:
                    mViewFlipper.setDisplayedChild(0);
                    Message msgSend = GlobalApplication.getInstance()
                            .getBackToHomePageHandler().obtainMessage();
                    msgSend.what = 2;
                    GlobalApplication.getInstance()
                            .getBackToHomePageHandler().sendMessage(msgSend);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Pops every activity that ActManager tracks, then ends the process.
     */
    private void quiteApp() {
        ActManager.getInstance().popAllActivity();
        android.os.Process.killProcess(android.os.Process.myPid());
        this.finish();
        System.exit(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key never finishes this activity. Each key-down is sent as what=1, with an
        // empty bundle, to the global back handler and consumed by returning true.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            Message msg = GlobalApplication.getInstance().getBackHandler()
                    .obtainMessage();
            msg.what = 1;
            Bundle bundle = new Bundle();
            msg.setData(bundle);
            GlobalApplication.getInstance().getBackHandler()
                    .sendMessage(msg);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Left slides are used for forward navigation, and the animations are loaded with the
     * application context.
     */
    private void configToNextAnim() {
        Animation animationFlipIn = AnimationUtils.loadAnimation(GlobalApplication
                .getInstance().getApplicationContext(), R.anim.slide_left_in);
        Animation animationFlipOut = AnimationUtils.loadAnimation(GlobalApplication
                .getInstance().getApplicationContext(), R.anim.slide_left_out);
        mViewFlipper.setInAnimation(animationFlipIn);
        mViewFlipper.setOutAnimation(animationFlipOut);
    }

    /**
     * Right slides are used for backward navigation from mDispatchHandler.
     */
    private void configToPreAnim() {
        Animation animationFlipIn = AnimationUtils.loadAnimation(GlobalApplication
                .getInstance().getApplicationContext(), R.anim.slide_right_in);
        Animation animationFlipOut = AnimationUtils.loadAnimation(GlobalApplication
                .getInstance().getApplicationContext(), R.anim.slide_right_out);
        mViewFlipper.setInAnimation(animationFlipIn);
        mViewFlipper.setOutAnimation(animationFlipOut);
    }

    @Override
    public void closeCurrentView(int groupType) {

    }

    /**
     * Forward navigation: switches the flipper and loads data for the chosen child, then mirrors
     * the step to mHandler, with the inner code under ABSENCE_INDEX. For an unknown childType the
     * message still goes out, with what 0 and an empty bundle, because obtainMessage starts what
     * at 0.
     */
    @Override
    public void clickEvent(int groupType, int childType, int page) {
        SLog.e("absence--handler-----------clickEvent--------------"
                + childType);
        configToNextAnim();
        Message msg = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        switch (childType) {
            case Constants.ABSLEAVE_INNER_LEAVELIST:
                msg.what = Constants.ABSLEAVE_INNER_LEAVELIST;
                bundle.putInt(Constants.ABSENCE_INDEX,
                        Constants.ABSLEAVE_INNER_LEAVELIST);
                mViewFlipper.setDisplayedChild(0);
                // Going to the list always refetches it and posts what=2 to the home-page handler,
                // matching the path taken by mDispatchHandler.
                absLeaveListView.loadHttpData();
                Message msgSend = GlobalApplication.getInstance()
                        .getBackToHomePageHandler().obtainMessage();
                msgSend.what = 2;
                GlobalApplication.getInstance()
                        .getBackToHomePageHandler().sendMessage(msgSend);
                break;
            case Constants.ABSLEAVE_INNER_LEAVEDETAIL:
                msg.what = Constants.ABSLEAVE_INNER_LEAVEDETAIL;
                bundle.putInt(Constants.ABSENCE_INDEX,
                        Constants.ABSLEAVE_INNER_LEAVEDETAIL);
                LeaveListModel leaveArrayModel = GlobalApplication
                        .getInstance().getLeaveArrayModel();
                if (leaveArrayModel != null) {
                    List<LeaveModel> leaveArray = leaveArrayModel.getLeaveArray();
                    // The title is added only when the cached list is non-empty, and page must be
                    // a valid index into it. For example, page 2 needs at least three leaves.
                    if (leaveArray != null && leaveArray.size() != 0) {
                        bundle.putString(Constants.ABSENCE_TITLE_INDEX, leaveArray.get(page).getTitle());
                    }
                }

                mViewFlipper.setDisplayedChild(1);
                absLeaveDetailView.loadHttpData(page);
                break;
            default:
                break;
        }

        SLog.e("absence--handler-----------clickEvent--------------"
                + msg.what);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    private final BroadcastReceiver mLoginOutMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SLog.v("mLoginOutMessageReceiver onReceive");
            // On the logout broadcast, the list view is asked to reload even if it is not the
            // child currently displayed.
            absLeaveListView.reloadListView();
        }
    };

}
