/*
 * Hosts a ViewFlipper of fellow-list, fellow-detail, admin and login pages and switches among them
 * both from its own click callbacks and from handler messages that other components post through
 * the GlobalApplication singleton. On create it registers its handlers with the application and
 * takes the shared observe handler, to which each page change is reported as a message whose what
 * and "constractIndex" extra name the new page. On every resume it sets up GCM and a receiver for
 * pushed messages. It then reads the stored user name and role to choose between a login prompt,
 * loading the fellow list, or refusing access. Forward moves slide left and backward moves slide
 * right, and the animation is set just before each switch.
 */
package com.dradetro.school.app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.dradetro.school.app.ui.view.AdminDetailView;
import com.dradetro.school.app.ui.view.FellowDetailView;
import com.dradetro.school.app.ui.view.FellowListView;
import com.dradetro.school.app.ui.view.LoginView;
import com.dradetro.school.app.util.ActManager;
import com.dradetro.school.app.util.SLog;
import com.dradetro.school.app.util.SToast;
import com.dradetro.school.app.util.SharePrefUtil;
import com.dradetro.school.app.xml.model.MessageToParentListModel;
import com.dradetro.school.app.xml.model.MessageToParentModel;

import java.util.List;

public class SchoolFellowInfoActivity extends BaseActivity implements OnClickItemInterface
{
   private ViewFlipper mViewFlipper;
   private LoginView loginView;
   private FellowListView fellowListView;
   private FellowDetailView fellowDetailView;
   private AdminDetailView adminDetailView;
   private Handler mHandler;
   private LinearLayout mLoadView;
   /**
    * Public static flag set to true when a fellow-list click passes the role check, so other
    * classes can read it without a reference to this activity.
    */
   public static boolean isLogined = false;
   /**
    * Shows each pushed message's "Message" extra in an alert built on the parent activity's
    * context. It only receives while registered, which is from initGcm in onResume until onPause.
    */
   private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver()
   {

      @Override
      public void onReceive(Context context, Intent intent)
      {
         Bundle bd_GCM = intent.getExtras();
         if (bd_GCM != null)
         {
            Dialog alertDialog = new AlertDialog.Builder(SchoolFellowInfoActivity.this.getParent()).setTitle(getString(R.string.app_name)).setMessage(bd_GCM.getString("Message")).setIcon(R.drawable.ic_launcher).setNegativeButton(R.string.ok,
                  null).create();

            alertDialog.show();
         }
      }
   };

   /**
    * The order matters: views must be found before listeners are attached and before handlers that
    * touch them can be registered.
    */
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_fellow);
      findViewsById();
      setViewListener();
      initViewData();
   }

   private void findViewsById()
   {
      mViewFlipper = (ViewFlipper) this.findViewById(R.id.fellowflipperview);
      loginView = (LoginView) this.findViewById(R.id.view_fellowlogin);
      fellowListView = (FellowListView) this.findViewById(R.id.view_fellowlist);
      fellowDetailView = (FellowDetailView) this.findViewById(R.id.view_fellowdetail);
      adminDetailView = (AdminDetailView) this.findViewById(R.id.view_admindetail);
      mLoadView = (LinearLayout) this.findViewById(R.id.fellowloadview);
   }

   private void setViewListener()
   {
      loginView.setOnClickItemInterface(this);
      fellowListView.setOnClickItemInterface(this);
      fellowDetailView.setOnClickItemInterface(this);
      adminDetailView.setOnClickItemInterface(this);
   }

   /**
    * mHandler must be fetched here, before any click or dispatch message arrives, because
    * clickEvent and the handlers below send to it without a null check. The activity is pushed
    * onto ActManager here and popped in onDestroy.
    */
   private void initViewData()
   {
      ActManager.getInstance().pushActivity(this);
      GlobalApplication.getInstance().setConstracDispathHandler(mDispatchHandler);
      GlobalApplication.getInstance().setConstractHideHandler(mAdminHandler);
      mHandler = GlobalApplication.getInstance().getConstractObserveHandler();
      GlobalApplication.getInstance().setSwitchToFellowListHandler(mSwitchToHandler);

      // displays next page View Animation
      configToNextAnim();
   }

   /**
    * Receives page requests from other components. The fellow-list request reloads the list on
    * child 0, reports the change to the observe handler and sends what=3 to the back-to-home
    * handler. The admin request only flips to child 2, without reporting.
    */
   private Handler mDispatchHandler = new Handler()
   {
      @Override
      public void handleMessage(Message msg)
      {
         // displays previous page View Animation
         configToPreAnim();
         SLog.e("absence-------------mDispatchHandler--------------" + msg.what);
         switch (msg.what)
         {
            case Constants.CONSTRACT_INNER_FELLOWLIST:
               mViewFlipper.setDisplayedChild(0);
               fellowListView.loadHttpData();
               Message msgInfo = mHandler.obtainMessage();
               Bundle bundle = new Bundle();
               msgInfo.what = Constants.CONSTRACT_INNER_FELLOWLIST;
               bundle.putInt("constractIndex", Constants.CONSTRACT_INNER_FELLOWLIST);
               msgInfo.setData(bundle);
               mHandler.sendMessage(msgInfo);
               // switch back to homepage
               Message msgSend = GlobalApplication.getInstance().getBackToHomePageHandler().obtainMessage();
               msgSend.what = 3;
               GlobalApplication.getInstance().getBackToHomePageHandler().sendMessage(msgSend);
               break;
            case Constants.CONSTRACT_INNER_ADMINL:
               mViewFlipper.setDisplayedChild(2);
               break;
            default:
               break;
         }
      };
   };

   /**
    * Admin requests use the forward animation. ADMINLPAGE flips to the admin page, while
    * ADMINLSUBMIT starts the admin view's HTTP task and leaves the page as it is.
    */
   private Handler mAdminHandler = new Handler()
   {
      @Override
      public void handleMessage(Message msg)
      {
         configToNextAnim();
         SLog.e("admin-------------mDispatchHandler--------------" + msg.what);
         switch (msg.what)
         {
            case Constants.CONSTRACT_INNER_ADMINLPAGE:
               mViewFlipper.setDisplayedChild(2);
               break;
            case Constants.CONSTRACT_INNER_ADMINLSUBMIT:
               adminDetailView.loadHttpTask();
               break;
            default:
               break;
         }
      }
   };

   // to switch to the fellow list
   private Handler mSwitchToHandler = new Handler()
   {
      @Override
      public void handleMessage(Message msg)
      {
         // displays previous page View Animation
         configToPreAnim();
         SLog.e("admin-------------mSwitchToHandler--------------" + msg.what);
         switch (msg.what)
         {
            // Does the same as the fellow-list case in mDispatchHandler, but first toggles the
            // right button through sendRightButtonToggle.
            case Constants.CONSTRACT_INNER_FELLOWLIST:
               Message msgInfo = mHandler.obtainMessage();
               Bundle bundle = new Bundle();
               sendRightButtonToggle();
               msgInfo.what = Constants.CONSTRACT_INNER_FELLOWLIST;
               bundle.putInt("constractIndex", Constants.CONSTRACT_INNER_FELLOWLIST);
               mViewFlipper.setDisplayedChild(0);
               fellowListView.loadHttpData();
               msgInfo.setData(bundle);
               mHandler.sendMessage(msgInfo);
               // switch back to homepage
               Message msgSend = GlobalApplication.getInstance().getBackToHomePageHandler().obtainMessage();
               msgSend.what = 3;
               GlobalApplication.getInstance().getBackToHomePageHandler().sendMessage(msgSend);
               break;
            default:
               break;
         }
      }
   };

   /**
    * GCMRegistrar.checkDevice throws UnsupportedOperationException on devices without GCM support.
    * onResume catches it, and in that case the receiver below is never registered.
    */
   private void initGcm()
   {
      GCMRegistrar.checkDevice(this);
      GCMRegistrar.checkManifest(this);
      final String regId = GCMRegistrar.getRegistrationId(this);
      // Without a stored registration id, a registration is requested; an existing id is handed to
      // the application for later use.
      if (regId.equals(""))
      {
         GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
      }
      else
      {

         SLog.v("Reg ID : " + regId);
         GlobalApplication.getInstance().setRegId(regId);

      }
      // Registered with the package's C2D_MESSAGE permission, so only senders holding that
      // permission can deliver "DISPLAY_MESSAGE" broadcasts. Because this runs on every resume, it
      // stays balanced only through the unregister in onPause.
      registerReceiver(mHandleMessageReceiver, new IntentFilter("com.dradetro.school.app.DISPLAY_MESSAGE"), getPackageName() + ".permission.C2D_MESSAGE", null);
   }

   /**
    * Sends what=2 to the orientation handler before anything else, then GCM setup runs and the
    * login state is checked. The check uses stored preferences, not isLogined, so a saved login
    * survives restarts.
    */
   @Override
   public void onResume()
   {
      super.onResume();
      // notify the orientation handler
      Message msgSend2 = GlobalApplication.getInstance().getOrientationHandler().obtainMessage();
      msgSend2.what = 2;
      GlobalApplication.getInstance().getOrientationHandler().sendMessage(msgSend2);
      try
      {
         SLog.v("onCreate==========================");
         initGcm();
      }
      catch (UnsupportedOperationException e)
      {
         SLog.e(e.getMessage());
      }
      String userName = SharePrefUtil.getString("username", "");
      String userRole = SharePrefUtil.getString("userrole", "");
      SLog.e("fellow -----------------------------" + userName);
      // With no stored user name, the login prompt appears unless the login view is already
      // showing. If it is, the overlay is hidden and the login view (child 3) stays.
      if (TextUtils.isEmpty(userName))
      {

         if (!(mViewFlipper.getCurrentView() instanceof LoginView))
         {
            mLoadView.setVisibility(View.VISIBLE);
            showDialog();
            fellowListView.loadDynacData();
         }
         else
         {
            mLoadView.setVisibility(View.GONE);
            mViewFlipper.setDisplayedChild(3);
         }
      }
      else
      {
         // The match is a case-insensitive substring test, so a role of "Teacher" or "ParentAdmin"
         // passes and a role of "student" falls through to the no-right toast.
         if (userRole.toLowerCase().contains("parent") || userRole.toLowerCase().contains("teacher"))
         {
            // The loading overlay is hidden before the list is fetched. The HIDEBUTTON message
            // then goes to the hide-right-button handler after the toggle message.
            mLoadView.setVisibility(View.GONE);
            fellowListView.loadHttpData();
            // displays the right button
            sendRightButtonToggle();
            Message msg = GlobalApplication.getInstance().getHideRightButton().obtainMessage();
            msg.what = Constants.CONSTRACT_INNER_HIDEBUTTON;
            GlobalApplication.getInstance().getHideRightButton().sendMessage(msg);
         }
         else
         {
            SToast.getInstance().ToastShort(getResources().getString(R.string.no_right));
            // With a role that is not allowed, the overlay is left visible, so the pages
            // underneath stay covered.
            mLoadView.setVisibility(View.VISIBLE);
         }

      }
   }

   /**
    * When the activity is hosted inside a parent activity, the dialog is built on the parent's
    * context, and otherwise on this activity's own. Login hides the overlay and shows child 3, the
    * login view. Cancel only closes the dialog and leaves the overlay up.
    */
   protected void showDialog()
   {
      AlertDialog.Builder builder = new AlertDialog.Builder(getParent() != null ? getParent() : this);
      builder.setMessage(this.getResources().getString(R.string.not_login));
      builder.setPositiveButton(this.getResources().getString(R.string.login), new DialogInterface.OnClickListener()
      {
         @Override
         public void onClick(DialogInterface dialog, int which)
         {
            dialog.dismiss();
            mLoadView.setVisibility(View.GONE);
            mViewFlipper.setDisplayedChild(3);
         }
      });
      builder.setNegativeButton(this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
      {
         @Override
         public void onClick(DialogInterface dialog, int which)
         {
            dialog.dismiss();

         }
      });
      builder.create().show();
   }

   /**
    * Loads fresh slide-left animations from the application context each time. Call it before
    * setDisplayedChild so that switch uses them.
    */
   private void configToNextAnim()
   {
      Animation animationFlipIn = AnimationUtils.loadAnimation(GlobalApplication.getInstance().getApplicationContext(), R.anim.slide_left_in);
      Animation animationFlipOut = AnimationUtils.loadAnimation(GlobalApplication.getInstance().getApplicationContext(), R.anim.slide_left_out);
      mViewFlipper.setInAnimation(animationFlipIn);
      mViewFlipper.setOutAnimation(animationFlipOut);
   }

   /**
    * Sets the slide-right pair for a backward move, with the same timing rule as configToNextAnim.
    */
   private void configToPreAnim()
   {
      Animation animationFlipIn = AnimationUtils.loadAnimation(GlobalApplication.getInstance().getApplicationContext(), R.anim.slide_right_in);
      Animation animationFlipOut = AnimationUtils.loadAnimation(GlobalApplication.getInstance().getApplicationContext(), R.anim.slide_right_out);
      mViewFlipper.setInAnimation(animationFlipIn);
      mViewFlipper.setOutAnimation(animationFlipOut);
   }

   /**
    * Required by OnClickItemInterface but does nothing in this activity.
    */
   @Override
   public void closeCurrentView(int type)
   {

   }

   /**
    * Invoked by each of the four child views. childType selects the page and topage is the row
    * position that the detail page loads. The same role test as onResume gates everything, so a
    * failed check shows a toast and neither flips nor reports.
    */
   @Override
   public void clickEvent(int groupType, int childType, int topage)
   {
      SLog.e("constract--handler-----------clickEvent--------------" + childType);
      SharePrefUtil.getString("username", "");
      String userRole = SharePrefUtil.getString("userrole", "");
      if (!userRole.toLowerCase().contains("parent") && !userRole.toLowerCase().contains("teacher"))
      {
         SToast.getInstance().ToastShort(this.getResources().getString(R.string.no_right));
      }
      else
      {
         // displays next page View Animation
         configToNextAnim();
         Message msg = mHandler.obtainMessage();
         Bundle bundle = new Bundle();
         // After the switch, msg is always sent to the observe handler. For an unmatched childType
         // it goes out with the what value from obtainMessage (0) and an empty bundle.
         switch (childType)
         {
            case Constants.CONSTRACT_INNER_FELLOWLIST:
               isLogined = true;
               SLog.v("=======================CONSTRACT_INNER_FELLOWLIST=========================");
               sendRightButtonToggle();
               msg.what = Constants.CONSTRACT_INNER_FELLOWLIST;
               bundle.putInt("constractIndex", Constants.CONSTRACT_INNER_FELLOWLIST);
               mViewFlipper.setDisplayedChild(0);
               fellowListView.loadHttpData();
               // switch back to homepage
               Message msgSend = GlobalApplication.getInstance().getBackToHomePageHandler().obtainMessage();
               msgSend.what = 3;
               GlobalApplication.getInstance().getBackToHomePageHandler().sendMessage(msgSend);
               break;
            // Child 1 shows the detail for row topage. For example, topage 2 loads detail 2 and,
            // when the cached list is non-empty, adds the title of the list's third entry under
            // "titleconstractIndex".
            case Constants.CONSTRACT_INNER_FELLOWDETAIL:
               msg.what = Constants.CONSTRACT_INNER_FELLOWDETAIL;
               bundle.putInt("constractIndex", Constants.CONSTRACT_INNER_FELLOWDETAIL);
               MessageToParentListModel messageToParentListModel = GlobalApplication.getInstance().getMessageToParentListModel();
               SLog.e("messageToParentListModel------------------------" + messageToParentListModel);
               if (messageToParentListModel != null)
               {
                  List<MessageToParentModel> messageToParentArray = messageToParentListModel.getMessageToParentArray();
                  // The title lookup is skipped for a null or empty list, but the page still flips
                  // and loads the detail.
                  if (messageToParentArray != null && messageToParentArray.size() != 0)
                  {
                     bundle.putString("titleconstractIndex", messageToParentArray.get(topage).getTitle());
                  }
               }
               mViewFlipper.setDisplayedChild(1);
               fellowDetailView.loadHttpData(topage);
               break;
            case Constants.CONSTRACT_INNER_ADMINL:
               msg.what = Constants.CONSTRACT_INNER_ADMINL;
               bundle.putInt("constractIndex", Constants.CONSTRACT_INNER_ADMINL);
               mViewFlipper.setDisplayedChild(2);
               break;
            default:
               break;
         }
         SLog.e("absence--handler-----------clickEvent--------------" + msg.what);
         msg.setData(bundle);
         mHandler.sendMessage(msg);
      }
   }

   /**
    * Posts ADMINL to the application's admin handler, which is used on every move to the fellow
    * list.
    */
   private void sendRightButtonToggle()
   {
      Message msgAdmin = GlobalApplication.getInstance().getConstractAdmin().obtainMessage();
      msgAdmin.what = Constants.CONSTRACT_INNER_ADMINL;
      GlobalApplication.getInstance().getConstractAdmin().sendMessage(msgAdmin);
   }

   /**
    * Unregistering is wrapped because the receiver may not be registered, for example when initGcm
    * threw before registerReceiver. In that case Android throws IllegalArgumentException, which is
    * caught and printed here.
    */
   @Override
   public void onPause()
   {
      super.onPause();
      try
      {
         unregisterReceiver(mHandleMessageReceiver);

      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   /**
    * Pops this activity from ActManager, balancing the push made in initViewData.
    */
   @Override
   public void onDestroy()
   {
      super.onDestroy();
      ActManager.getInstance().popActivity(this);
   }

   private void quiteApp()
   {
      ActManager.getInstance().popAllActivity();
      android.os.Process.killProcess(android.os.Process.myPid());
      finish();
      System.exit(0);
   }

   private long exitTime = 0;

   /**
    * A back key-down is not handled here: it is forwarded as what=1 with an empty bundle to the
    * application's back handler and consumed, so the activity itself does not finish. Other keys
    * get the default handling.
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event)
   {
      if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN)
      {
         Message msg = GlobalApplication.getInstance().getBackHandler().obtainMessage();
         msg.what = 1;
         Bundle bundle = new Bundle();
         msg.setData(bundle);
         GlobalApplication.getInstance().getBackHandler().sendMessage(msg);
         return true;
      }
      else
      {
         return super.onKeyDown(keyCode, event);
      }
   }
}
