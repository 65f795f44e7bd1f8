/*
 * Runs the app's six-tab shell as an ActivityGroup: a header with a title and back and forward
 * buttons, a body that embeds one child activity's window at a time through the
 * LocalActivityManager, and a footer of tab cells. Tab clicks and switchTab go through showView,
 * which starts or brings back the child page under a per-tab key and highlights its tab. Child
 * pages report which inner page they show by sending messages to handlers this activity registers
 * in GlobalApplication. Those handlers update the title, the buttons, one forward-index field per
 * tab and focusTabIndex. The back button and the hardware back key read that state, step the index
 * back and tell the tab's dispatch handler which page to show, or return to the home tab.
 */
package com.dradetro.school.app.ui;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetro.school.app.R;
import com.dradetro.school.app.api.GlobalApplication;
import com.dradetro.school.app.cache.Constants;
import com.dradetro.school.app.interfaces.ScrollViewListener;
import com.dradetro.school.app.ui.widget.ScrollViewExt;
import com.dradetro.school.app.util.ActManager;
import com.dradetro.school.app.util.SLog;
import com.dradetro.school.app.util.SToast;
import com.dradetro.school.app.util.SharePrefUtil;

import java.util.Locale;
import java.util.Random;

/**
 * Implements ScrollViewListener only so that any movement of the header scroll view hides the page
 * arrows.
 */
public class TabManagerActivity extends ActivityGroup implements ScrollViewListener {

    /**
     * The tab last selected by the user (0-5); onKeyDown offers to exit only when this is 0.
     */
    private int flag = 0;

    /**
     * Tab number 0-5 now shown in bodyView. It starts at -1, meaning none yet, so the first
     * showView(0) from onCreate passes its same-tab check and loads the home page.
     */
    private int currentView = -1;

    private RelativeLayout headView;

    private LinearLayout bodyView;

    private LinearLayout tabView;

    private TextView tvTitle;

    /**
     * Header back button; the hardware back key, mBackHandler and the forward button on the notice
     * tab all run its click listener rather than separate logic.
     */
    private Button imgBack;

    private Button btnForward;

    /**
     * Initialised true and not reassigned in this class; the handlers that would show btnForward
     * consult it, so while it stays true they set the button invisible instead.
     */
    private boolean isHideBtnForward = true;

    private ImageView tabView0;

    private ImageView tabView1;

    private ImageView tabView2;

    private ImageView tabView3;

    private ImageView tabView4;

    /**
     * Footer labels; mLangHandler reloads their text after a language change.
     */
    private TextView tabTV0;

    private TextView tabTV1;

    private TextView tabTV2;

    private TextView tabTV3;

    private TextView tabTV4;

    private TextView tabTV5;

    /**
     * Clickable footer cells for tabs 0-5; showView gives the highlight background to exactly one
     * of them and clears the rest.
     */
    private LinearLayout tabLayout0;

    private LinearLayout tabLayout1;

    private LinearLayout tabLayout2;

    private LinearLayout tabLayout3;

    private LinearLayout tabLayout4;

    private LinearLayout tabLayout5;

    /**
     * Constants.TAB_* code saying which tab's inner-page state the back and forward buttons act
     * on. Tab clicks set it, and each observe handler sets it to its own tab when a child page
     * reports; TAB_SETTING, like any code not in the back button's chain, takes that chain's last
     * branch.
     */
    private int focusTabIndex;

    /**
     * Inner-page code of the home tab's grid modules, written by mHandler from the "latestIndex"
     * extra and stepped back by the back button; it starts at 0.
     */
    private int latestForwardIndexValue;

    /**
     * Notice tab page code from the "noticeIndex" extra. btnForward also reads it: when focus is
     * not on the notice tab and it equals NOTICE_INNER_NOTICE_SUBMIT, a forward press sends what
     * 9999 to the submit callback handler.
     */
    private int noticeForwardIndexValue;

    /**
     * Homework page code from the "homeworkIndex" extra; 0 before any report, which the back
     * button treats like the list.
     */
    private int homeworkForwardIndexValue;

    /**
     * Absence page code from the "absenceIndex" extra; 0 before any report, which the back button
     * treats like the list.
     */
    private int absenceForwardIndexValue;

    /**
     * Contacts page code; besides mConstractHandler, btnForward advances it itself, from the
     * fellow list or 0 to the admin page and from there to the admin-submit state.
     */
    private int constractForwardIndexValue;

    /**
     * Settings page code; only mBackToHomeHandler writes it, with messages 4-6, and only the back
     * button's settings branch reads it.
     */
    private int settingForwardIndexValue;

    /**
     * Null until onCreate calls reGenrateActivityID; id1 belongs to tab 0 and id5 to tab 5, the
     * homework page.
     */
    private String id1;

    private String id2;

    private String id3;

    private String id4;

    private String id5;

    /**
     * Page arrows in the header. arrowLeft starts hidden, both scroll the header by one screen
     * width, and both are hidden on the first scroll of scrollViewExt.
     */
    private ImageView arrowLeft;

    private ImageView arrowRight;
    
    
    private ScrollViewExt scrollViewExt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before findViewsById, which reads every field from it, and
        // before anything below touches those fields.
        setContentView(R.layout.activity_tabmanager);

        // Ids are made first because showView(flag) below starts the home page under id1.
        reGenrateActivityID();
        findViewsById();

        // Clearing runs once each time this activity is created; see removeLoginData.
        removeLoginData();

        // Registers the handlers before showView starts the first child page, so that page can
        // already find them in GlobalApplication.
        initMainView();
        resize_tabmanager_foot();
        // flag is 0 here and currentView is -1, so this loads the home page.
        showView(flag);

        scrollViewExt.setScrollViewListener(this);
        // Each tab click stores its tab number in flag even when that tab is already shown, so
        // onKeyDown sees the latest choice; the focus code, title and page change only when the
        // tab differs from currentView.
        tabLayout0.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                flag = 0;
                if (flag != currentView) {
                    focusTabIndex = Constants.TAB_SCHOOLINFO;
                    tvTitle.setText(getString(R.string.schoolinfo_info));
                    showView(flag);
                }
            }
        });
        tabLayout1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                flag = 1;
                
                // The reload message goes out on every click of this tab, including when it is
                // already shown; if GlobalApplication holds no handler yet, the call is skipped.
                Handler handle = GlobalApplication.getInstance().getReloadNoticeHandler();
                if (handle != null) {
                    handle.sendMessage(handle.obtainMessage());
                }
                
                if (flag != currentView) {
                    focusTabIndex = Constants.TAB_SCHOOLNOTICE;
                    tvTitle.setText(getString(R.string.schoolnotice_info));
                    
                    showView(flag);
                    
                }
            }
        });
        tabLayout2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                flag = 2;
                if (flag != currentView) {
                    focusTabIndex = Constants.TAB_ABSENCE;
                    tvTitle.setText(getString(R.string.absence_info));
                    showView(flag);
                }
            }
        });
        tabLayout3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                flag = 3;
                if (flag != currentView) {
                    focusTabIndex = Constants.TAB_FELLOW;
                    tvTitle.setText(getString(R.string.constract_info));
                    showView(flag);
                }
            }
        });
        // Settings focuses TAB_SETTING, which the back button handles in its final else branch
        // instead of through a dispatch handler.
        tabLayout4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                flag = 4;
                if (flag != currentView) {
                    focusTabIndex = Constants.TAB_SETTING;
                    tvTitle.setText(getString(R.string.setting_info));
                    showView(flag);
                }
            }
        });
        // Homework is tab number 5, loaded by showView under id5.
        tabLayout5.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                flag = 5;
                if (flag != currentView) {
                    focusTabIndex = Constants.TAB_HOMEWORK;
                    tvTitle.setText(getString(R.string.homework_info));
                    showView(flag);
                }
            }
        });

    }

    /**
     * Builds five 10-character ids, each character drawn from the 36 digits and capital letters,
     * which gives 36^10 possible values per id. These are the LocalActivityManager keys for tab
     * pages 0-3 and 5 (homework); settings uses "five".
     */
    private void reGenrateActivityID() {

        // One Random instance feeds all five loops, so each call makes fifty independent draws.
        Random rnd = new Random();

        int numOfLetters = 10;

        // Resetting each id to empty before appending keeps it at exactly ten characters on every
        // call instead of growing.
        id1 = "";
        id2 = "";
        id3 = "";
        id4 = "";
        id5 = "";
        
        String randomLetters ="0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        

        for (int n = 0; n < numOfLetters; n++)

        {

            // randomize the index for getting a random char
            
            int letter = rnd.nextInt(randomLetters.length());

            // randomize the id with the randomly generated characters

            id1 = id1 + randomLetters.charAt(letter);

        }
        
        for (int n = 0; n < numOfLetters; n++)

        {

            // randomize the index for getting a random char
            
            int letter = rnd.nextInt(randomLetters.length());

            // randomize the id with the randomly generated characters

            id2 = id2 + randomLetters.charAt(letter);

        }
        
        for (int n = 0; n < numOfLetters; n++)

        {

            // randomize the index for getting a random char
            
            int letter = rnd.nextInt(randomLetters.length());

            // randomize the id with the randomly generated characters

            id3 = id3 + randomLetters.charAt(letter);

        }
        
        for (int n = 0; n < numOfLetters; n++)

        {

            // randomize the index for getting a random char
            
            int letter = rnd.nextInt(randomLetters.length());

            // randomize the id with the randomly generated characters

            id4 = id4 + randomLetters.charAt(letter);

        }
        
        for (int n = 0; n < numOfLetters; n++)

        {

            // randomize the index for getting a random char
            
            int letter = rnd.nextInt(randomLetters.length());

            // randomize the id with the randomly generated characters

            id5 = id5 + randomLetters.charAt(letter);

        }

        // The new ids are logged at error level under the tag DEBUG each time they are
        // regenerated.
        Log.e("DEBUG", "id1:" + id1 + "\n");
        Log.e("DEBUG", "id2:" + id2 + "\n");
        Log.e("DEBUG", "id3:" + id3 + "\n");
        Log.e("DEBUG", "id4:" + id4 + "\n");
        Log.e("DEBUG", "id5:" + id5 + "\n");
    }

    /**
     * When the "login_always" preference is false (unset counts as true), the saved username and
     * password are overwritten with empty strings and committed. An empty username later makes
     * onKeyDown use the double-press exit instead of the confirmation dialog.
     */
    private void removeLoginData() {
        if (!SharePrefUtil.getBoolean("login_always", true)) {
            SLog.e("****removeLoginData***");
            SharePrefUtil.putString("username", "");
            SharePrefUtil.putString("userpass", "");
            SharePrefUtil.commit();
        }
    }

    /**
     * Returns from inside a back-button flow to a tab, with fresh pages for the other tabs. Every
     * call in this class passes 0 and the home title; index 0 also resets flag and focusTabIndex
     * so onKeyDown and the back button treat the home page as current.
     */
    private void switchTab(int index, String title) {
        SLog.e("switchTab " + index + " " + title);
        if (index == 0) {
            flag = 0;
            focusTabIndex = Constants.TAB_SCHOOLINFO;
        }

        // New ids make the next startActivity in showView use keys LocalActivityManager has not
        // seen yet, so tab pages 0-3 are created anew instead of resumed. The settings page uses
        // the fixed id "five" and is not affected. The pages under the old ids are destroyed,
        // except the home page when it stays shown (showView then returns early): it keeps its id.
        String shownId = id1;
        for (String id : new String[] { id1, id2, id3, id4, id5 }) {
            if (index != currentView || !id.equals(shownId)) {
                getLocalActivityManager().destroyActivity(id, true);
            }
        }
        reGenrateActivityID();
        if (index == currentView) {
            id1 = shownId;
        }

        // showBackButtonOrNot(false) also restores the arrow size and clears any text label left
        // by showBackButtonText.
        tvTitle.setText(title);
        showBackButtonOrNot(false);
        showView(index);
    }
    
    /**
     * Sets the first tab cell's width to a fifth of the screen width in dp, capped at 400 dp,
     * converted back to pixels with +0.5 rounding. Example: 1080 px at density 3 is 360 dp, a
     * fifth is 72 dp, 216.5, so 216 px; 1600 px at density 2 is 800 dp, capped at 400, 80 dp,
     * 160.5, so 160 px. The other tab cells keep the params from the layout file.
     */
    private void resize_tabmanager_foot(){
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        float scale = getResources().getDisplayMetrics().density;
        SLog.e("dpWidth:" + dpWidth);
        
        if (dpWidth > 400){
            dpWidth = 400;
        }
        
        LinearLayout.LayoutParams oldLP_0 = new LinearLayout.LayoutParams(
                (int) (dpWidth / 5 * scale + 0.5f),  LinearLayout.LayoutParams.WRAP_CONTENT);

        
        tabLayout0.setLayoutParams(oldLP_0);
        
        
        // Centres the text of labels tabTV0 to tabTV4 inside their views.
        tabTV0.setGravity(Gravity.CENTER);
        tabTV1.setGravity(Gravity.CENTER);
        tabTV2.setGravity(Gravity.CENTER);
        tabTV3.setGravity(Gravity.CENTER);
        tabTV4.setGravity(Gravity.CENTER);
            
    }

    /**
     * Looks up every view in activity_tabmanager and sets the header's starting state: home title,
     * forward button invisible, left arrow gone. It also wires the arrow, forward and back
     * listeners, so it must run after setContentView and before anything that uses these fields.
     */
    private void findViewsById() {
        headView = (RelativeLayout) this.findViewById(R.id.tabmanager_head);
        bodyView = (LinearLayout) this.findViewById(R.id.tabmanager_body);
        tabView = (LinearLayout) this.findViewById(R.id.tabmanager_foot);
        tabView0 = (ImageView) this.findViewById(R.id.tabmanager_view0);
        tabView1 = (ImageView) this.findViewById(R.id.tabmanager_view1);
        tabView2 = (ImageView) this.findViewById(R.id.tabmanager_view2);
        tabView3 = (ImageView) this.findViewById(R.id.tabmanager_view3);
        tabView4 = (ImageView) this.findViewById(R.id.tabmanager_view4);

        tabTV0 = (TextView) this.findViewById(R.id.tabmanager_tv0);
        tabTV1 = (TextView) this.findViewById(R.id.tabmanager_tv1);
        tabTV2 = (TextView) this.findViewById(R.id.tabmanager_tv2);
        tabTV3 = (TextView) this.findViewById(R.id.tabmanager_tv3);
        tabTV4 = (TextView) this.findViewById(R.id.tabmanager_tv4);
        tabTV5 = (TextView) this.findViewById(R.id.tabmanager_tv5);

        tabLayout0 = (LinearLayout) this.findViewById(R.id.tabmanager_viewlayout0);
        tabLayout1 = (LinearLayout) this.findViewById(R.id.tabmanager_viewlayout1);
        tabLayout2 = (LinearLayout) this.findViewById(R.id.tabmanager_viewlayout2);
        tabLayout3 = (LinearLayout) this.findViewById(R.id.tabmanager_viewlayout3);
        tabLayout4 = (LinearLayout) this.findViewById(R.id.tabmanager_viewlayout4);
        tabLayout5 = (LinearLayout) this.findViewById(R.id.tabmanager_viewlayout5);

        tvTitle = (TextView) this.findViewById(R.id.tab0_title);
        imgBack = (Button) this.findViewById(R.id.backtoggle);
        arrowLeft = (ImageView) this.findViewById(R.id.arrow_left);
        arrowRight = (ImageView) this.findViewById(R.id.arrow_right);
        btnForward = (Button) this.findViewById(R.id.forwardtoggle);
        
        scrollViewExt = (ScrollViewExt) this.findViewById(R.id.scrollViewExt);
        
        tvTitle.setText(getString(R.string.schoolinfo_info));
        btnForward.setVisibility(View.INVISIBLE);

        arrowLeft.setVisibility(View.GONE);

        arrowLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls back by one screen width in pixels, the same step arrowRight uses
                // forward.
                scrollViewExt.smoothScrollBy(-getResources().getDisplayMetrics().widthPixels, 0);
            }
        });

        arrowRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollViewExt.smoothScrollBy(getResources().getDisplayMetrics().widthPixels, 0);

            }
        });

        // Forward button; the cases are tested in order. On the notice tab it does exactly what
        // the back button does. Otherwise a notice index of NOTICE_INNER_NOTICE_SUBMIT sends what
        // 9999 to the submit callback handler. Every other case runs the contacts admin flow and
        // then focuses the contacts tab.
        btnForward.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (focusTabIndex == Constants.TAB_SCHOOLNOTICE) {
                    imgBack.callOnClick();
                } else if (noticeForwardIndexValue == Constants.NOTICE_INNER_NOTICE_SUBMIT) {
                    Message msg = GlobalApplication.getInstance().getSubmitCallBackHandler().obtainMessage();
                    msg.what = 9999;
                    GlobalApplication.getInstance().getSubmitCallBackHandler().sendMessage(msg);
                } else {

                    // The admin title is set before the index is checked, so it changes even when
                    // neither branch below matches.
                    tvTitle.setText(getString(R.string.constract_admininfo));

                    SLog.e("btnForward-------------setOnClickListener--------------" + constractForwardIndexValue);

                    // From the fellow list, or before the contacts page has reported (index 0),
                    // the button becomes a submit button, the index moves to
                    // CONSTRACT_INNER_ADMINLPAGE and the contacts page is told through the hide
                    // handler to show its admin page.
                    if (constractForwardIndexValue == Constants.CONSTRACT_INNER_FELLOWLIST || constractForwardIndexValue == 0) {
                        btnForward.setText(" 提交 ");
                        constractForwardIndexValue = Constants.CONSTRACT_INNER_ADMINLPAGE;
                        showBackButtonOrNot(true);

                        Message msgSend = GlobalApplication.getInstance().getConstractHideHandler().obtainMessage();
                        msgSend.what = Constants.CONSTRACT_INNER_ADMINLPAGE;
                        GlobalApplication.getInstance().getConstractHideHandler().sendMessage(msgSend);
                    }

                    else if (constractForwardIndexValue == Constants.CONSTRACT_INNER_ADMINLPAGE || constractForwardIndexValue == Constants.CONSTRACT_INNER_ADMINLSUBMIT) {
                        // A press on the admin page, or one already in the submit state, moves to
                        // CONSTRACT_INNER_ADMINLSUBMIT and sends that code, so repeated presses
                        // resend the same submit code.
                        constractForwardIndexValue = Constants.CONSTRACT_INNER_ADMINLSUBMIT;
                        showBackButtonOrNot(true);
                        Message msgSend = GlobalApplication.getInstance().getConstractHideHandler()
                                .obtainMessage();
                        msgSend.what = Constants.CONSTRACT_INNER_ADMINLSUBMIT;
                        GlobalApplication.getInstance().getConstractHideHandler().sendMessage(msgSend);
                    }
                    // Focus is forced to the contacts tab so the next back press steps through the
                    // contacts switch below.
                    focusTabIndex = Constants.TAB_FELLOW;
                }

            }
        });

        // Back button: it picks the dispatch handler for the focused tab, steps that tab's forward
        // index to the parent page and sends the new index as msg.what. The settings focus uses no
        // dispatch handler; it returns home unless the settings page reported the login or
        // change-password view, in which case it asks the show-login handler to go back to the
        // settings view.
        imgBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Stays null for the settings focus, which then skips the whole stepping block
                // below.
                Handler handler = null;
                if (focusTabIndex == Constants.TAB_SCHOOLINFO) {
                    handler = GlobalApplication.getInstance().getDispatchHandler();
                } else if (focusTabIndex == Constants.TAB_SCHOOLNOTICE) {
                    handler = GlobalApplication.getInstance().getNoticeDispathHandler();
                } else if (focusTabIndex == Constants.TAB_ABSENCE) {
                    handler = GlobalApplication.getInstance().getAbsenceDispathHandler();
                } else if (focusTabIndex == Constants.TAB_FELLOW) {
                    handler = GlobalApplication.getInstance().getConstracDispathHandler();
                } else if (focusTabIndex == Constants.TAB_HOMEWORK) {
                    handler = GlobalApplication.getInstance().getHomeworkDispatHandler();
                } else {
                    if (settingForwardIndexValue != Constants.SETTING_INNER_LOGINVIEW && settingForwardIndexValue != Constants.SETTING_INNER_MODIFYPASSWORDVIEW) {
                        switchTab(0, getString(R.string.schoolinfo_info));
                    } else {
                        Message msgSend = GlobalApplication.getInstance().getShowLoginHandler().obtainMessage();
                        msgSend.what = Constants.SETTING_INNER_SETTINGVIEW;
                        GlobalApplication.getInstance().getShowLoginHandler().sendMessage(msgSend);
                    }
                }
                SLog.e("imgBack----------------------" + focusTabIndex);

                SLog.e("latestForwardIndexValue----------------------" + latestForwardIndexValue);
                // If the getter returned null, nothing below runs: the index is not stepped and no
                // message is sent.
                if (handler != null) {
                    switch (focusTabIndex) {

                    // Absence: the detail page steps back to the list with the back button kept;
                    // at the list, or at 0 before any report, the press returns to the home tab.
                    case Constants.TAB_ABSENCE:
                        switch (absenceForwardIndexValue) {
                        case Constants.ABSLEAVE_INNER_LEAVEDETAIL:
                            showBackButtonOrNot(true);
                            tvTitle.setText(getString(R.string.absence_info));
                            absenceForwardIndexValue = Constants.ABSLEAVE_INNER_LEAVELIST;
                            break;
                        case 0:
                        case Constants.ABSLEAVE_INNER_LEAVELIST:
                            switchTab(0, getString(R.string.schoolinfo_info));
                            break;
                        }
                        break;
                    // Home tab: each case maps a grid module's inner page to its parent. When the
                    // parent is the grid itself, the title resets and the back button is hidden;
                    // pages two levels deep, such as a WAP page under a list, keep the back button
                    // and only change the title.
                    case Constants.TAB_SCHOOLINFO:
                        switch (latestForwardIndexValue) {
                        // No break here: this case falls into the church-news case below, so it
                        // ends with latestForwardIndexValue = GRID_CHURCH_NEWS_INNER_DEFAULT and
                        // also sends the portrait request; its own assignment is overwritten.
                        case Constants.GRID_WEEKLY_MENU_INNER_DEFAULT: // 学校周活动表
                            showBackButtonOrNot(false);
                            tvTitle.setText(getString(R.string.schoolinfo_info));
                            latestForwardIndexValue = Constants.GRID_WEEKLY_MENU_INNER_DEFAULT;
                            // 继续执行 98 的处理
                        case Constants.GRID_CHURCH_NEWS_INNER_DETAIL:
                            showBackButtonOrNot(false);
                            tvTitle.setText(getString(R.string.schoolinfo_info));
                            latestForwardIndexValue = Constants.GRID_CHURCH_NEWS_INNER_DEFAULT;
                            
                            Message msgSend = GlobalApplication.getInstance().getOrientationHandler().obtainMessage();
                            // what 2 makes mOrientationHandler lock the screen to portrait.
                            msgSend.what = 2;
                            GlobalApplication.getInstance().getOrientationHandler().sendMessage(msgSend);
                            
                            break;
                        case Constants.GRID_LATESTNEWS_INNER_LIST: // 阅读详细信息
                            tvTitle.setText(getString(R.string.schoolinfo_info));
                            showBackButtonOrNot(false);
                            latestForwardIndexValue = Constants.GRID_LATESTNEWS_INNER_DEFAULT;
                            
                            
                            break;
                        // From a WAP page the index only steps back to the list, and the back
                        // button stays visible.
                        case Constants.GRID_LATESTNEWS_INNER_WAP: // 阅读详细信息
                            tvTitle.setText(getString(R.string.schoolinfo_latestnews));
                            latestForwardIndexValue = Constants.GRID_LATESTNEWS_INNER_LIST;
                            break;

                        case Constants.GRID_CALENDAR_INNER_DETAIL: // 校历详细
                            showBackButtonOrNot(false);
                            tvTitle.setText(getString(R.string.schoolinfo_info));
                            latestForwardIndexValue = Constants.GRID_CALENDAR_INNER_DEFAULT;
                            break;

                        case Constants.GRID_MAP_INNER_POS: // 校园地图
                            showBackButtonOrNot(false);
                            tvTitle.setText(getString(R.string.schoolinfo_info));
                            latestForwardIndexValue = Constants.GRID_MAP_INNER_DEFAULT;
                            
                            break;

                        // Both the reward entry and its default page go back to GRID_REWARD_INNER
                        // with the back button hidden.
                        case Constants.GRID_REWARD_INNER:
                        case Constants.GRID_REWARD_INNER_DEFAULT:
                            showBackButtonOrNot(false);
                            tvTitle.setText(getString(R.string.schoolinfo_info));
                            latestForwardIndexValue = Constants.GRID_REWARD_INNER;
                            break;
                        // The two reward lists return to GRID_REWARD_INNER_DEFAULT, while the two
                        // reward WAP pages return to their own list.
                        case Constants.GRID_REWARD_INNER_EXTERNALLIST:// 外部奖励情况
                            tvTitle.setText(getString(R.string.schoolinfo_reward));
                            latestForwardIndexValue = Constants.GRID_REWARD_INNER_DEFAULT;
                            break;
                        case Constants.GRID_REWARD_INNER_INTERNALLIST:// 内部奖励情况
                            tvTitle.setText(getString(R.string.schoolinfo_reward));
                            latestForwardIndexValue = Constants.GRID_REWARD_INNER_DEFAULT;
                            break;
                        case Constants.GRID_REWARD_INNER_EXTERNALWAP:// 外部奖励情况
                            tvTitle.setText(getString(R.string.schoolinfo_externalreward));
                            latestForwardIndexValue = Constants.GRID_REWARD_INNER_EXTERNALLIST;
                            break;
                        case Constants.GRID_REWARD_INNER_INTERNALWAP:// 内部奖励情况
                            tvTitle.setText(getString(R.string.schoolinfo_internalreward));
                            latestForwardIndexValue = Constants.GRID_REWARD_INNER_INTERNALLIST;
                            break;
                        case Constants.GRID_EVENTREVIEW_INNER_LIST: // 活动回顾具体内容
                            tvTitle.setText(getString(R.string.schoolinfo_info));
                            showBackButtonOrNot(false);
                            latestForwardIndexValue = Constants.GRID_EVENTREVIEW_INNER_DEFAULT;
                            break;
                        case Constants.GRID_EVENTREVIEW_INNER_WAP:
                            tvTitle.setText(getString(R.string.schoolinfo_eventreview));
                            latestForwardIndexValue = Constants.GRID_EVENTREVIEW_INNER_LIST;
                            break;

                        case Constants.GRID_MEETING_INNER_LIST:
                            tvTitle.setText(getString(R.string.schoolinfo_info));
                            showBackButtonOrNot(false);
                            latestForwardIndexValue = Constants.GRID_MEETING_INNER_DEFAULT;
                           
                            break;
                        case Constants.GRID_MEETING_INNER_WAP:
                            tvTitle.setText(getString(R.string.schoolinfo_meet));
                            latestForwardIndexValue = Constants.GRID_MEETING_INNER_LIST;
                           
                            break;

                        case Constants.GRID_WEB_INNER_WAP: // 学校网站
                            tvTitle.setText(getString(R.string.schoolinfo_info));
                            latestForwardIndexValue = Constants.GRID_WEB_INNER_DEFAULT;
                            showBackButtonOrNot(false);
                            break;

                        case Constants.GRID_CONSTRACT_INNER_DETAIL:
                            showBackButtonOrNot(false);
                            tvTitle.setText(getString(R.string.schoolinfo_info));
                            latestForwardIndexValue = Constants.GRID_CONSTRACT_INNER_DEFAULT;
                            
                            break;

                        // GRID_MANAGEMENT_INNER_DEFAULT maps to itself, so a back press there
                        // resends the same index.
                        case Constants.GRID_MANAGEMENT_INNER_DEFAULT:
                            showBackButtonOrNot(false);
                            tvTitle.setText(getString(R.string.schoolinfo_info));
                            latestForwardIndexValue = Constants.GRID_MANAGEMENT_INNER_DEFAULT;
                            break;
                        case Constants.GRID_MANAGEMENT_INNER_WAP:
                            showBackButtonOrNot(false);
                            tvTitle.setText(getString(R.string.schoolinfo_info));
                            latestForwardIndexValue = Constants.GRID_MANAGEMENT_INNER_DEFAULT;
                            break;

                        case Constants.GRID_STUDENT_INFO_INNER_DETAIL: // 学生信息
                            showBackButtonOrNot(false);
                            tvTitle.setText(getString(R.string.schoolinfo_info));
                            latestForwardIndexValue = Constants.GRID_STUDENT_INFO_INNER_DEFAULT;
                        
                            break;
                        }
                        break;
                    // Notice: detail, submit and already-replied pages return to the notice list,
                    // and the download page returns to submit. The response and replied-detail
                    // pages return to the already-replied list without changing the title; at the
                    // list, or at 0, the press goes home.
                    case Constants.TAB_SCHOOLNOTICE:
                        switch (noticeForwardIndexValue) {
                        case Constants.NOTICE_INNER_NOTICE_DETAIL:
                            showBackButtonOrNot(true);
                            tvTitle.setText(getString(R.string.schoolnotice_info));
                            noticeForwardIndexValue = Constants.NOTICE_INNER_NOTICE;
                            break;
                        case Constants.NOTICE_INNER_NOTICE_SUBMIT:
                            showBackButtonOrNot(true);
                            tvTitle.setText(getString(R.string.schoolnotice_info));
                            noticeForwardIndexValue = Constants.NOTICE_INNER_NOTICE;
                            break;
                        case Constants.NOTICE_INNER_NOTICE_SUBMIT_DOWNLOAD:
                            showBackButtonOrNot(true);
                            tvTitle.setText(getString(R.string.schoolnotice_info));
                            noticeForwardIndexValue = Constants.NOTICE_INNER_NOTICE_SUBMIT;
                            break;
                        case Constants.NOTICE_INNER_NOTICE_DETAIL_RESPOSE:
                            showBackButtonOrNot(true);
                            noticeForwardIndexValue = Constants.NOTICE_INNER_NOTICE_ALREADY_REPLIES;
                            break;
                        case Constants.NOTICE_INNER_NOTICE_ALREADY_REPLIES_NOTICE_DETAIL:
                            showBackButtonOrNot(true);
                            noticeForwardIndexValue = Constants.NOTICE_INNER_NOTICE_ALREADY_REPLIES;
                            break;
                        case Constants.NOTICE_INNER_NOTICE_ALREADY_REPLIES:
                            showBackButtonOrNot(true);
                            tvTitle.setText(getString(R.string.schoolnotice_info));
                            noticeForwardIndexValue = Constants.NOTICE_INNER_NOTICE;
                            break;
                        case 0:
                        case Constants.NOTICE_INNER_NOTICE:
                            switchTab(0, getString(R.string.schoolinfo_info));
                            break;
                        }
                        break;

                    // Contacts: every inner page returns to the fellow list and restores the
                    // find-admin label on the forward button; from the list, or at 0, back returns
                    // home. Only the admin-submit state hides the back button on the way.
                    case Constants.TAB_FELLOW:
                        SLog.e("constractForwardIndexValue=========================" + constractForwardIndexValue);

                        switch (constractForwardIndexValue) {
                        case 0:
                        case Constants.CONSTRACT_INNER_FELLOWLIST:
                            switchTab(0, getString(R.string.schoolinfo_info));
                            break;
                        case Constants.CONSTRACT_INNER_FELLOWDETAIL:
                            btnForward.setText(getResources().getString(R.string.find_admin));
                            showBackButtonOrNot(true);
                            tvTitle.setText(getString(R.string.constract_info));
                            constractForwardIndexValue = Constants.CONSTRACT_INNER_FELLOWLIST;
                            // Brings the footer tabs back when leaving this page.
                            tabView.setVisibility(View.VISIBLE);
                            break;
                        case Constants.CONSTRACT_INNER_ADMINL:
                            btnForward.setText(getResources().getString(R.string.find_admin));
                            showBackButtonOrNot(true);
                            tvTitle.setText(getString(R.string.constract_info));
                            constractForwardIndexValue = Constants.CONSTRACT_INNER_FELLOWLIST;
                            break;
                        case Constants.CONSTRACT_INNER_ADMINLPAGE:
                            btnForward.setText(getResources().getString(R.string.find_admin));
                            showBackButtonOrNot(true);
                            tvTitle.setText(getString(R.string.constract_info));
                            constractForwardIndexValue = Constants.CONSTRACT_INNER_FELLOWLIST;
                            break;
                        case Constants.CONSTRACT_INNER_ADMINLSUBMIT:
                            btnForward.setText(getResources().getString(R.string.find_admin));
                            showBackButtonOrNot(false);
                            tvTitle.setText(getString(R.string.constract_info));
                            constractForwardIndexValue = Constants.CONSTRACT_INNER_FELLOWLIST;
                            break;

                        }
                        break;
                    // Homework: the detail page returns to the list and shows the footer again;
                    // from the list, or at 0, back returns home.
                    case Constants.TAB_HOMEWORK:
                        switch (homeworkForwardIndexValue) {
                        case 0:
                        case Constants.HOMEWORK_INNER_LIST:
                            switchTab(0, getString(R.string.schoolinfo_info));
                            break;
                        case Constants.HOMEWORK_INNER_DETAIL_LIST:
                            btnForward.setText(getResources().getString(R.string.homework_info));
                            showBackButtonOrNot(true);
                            tvTitle.setText(getString(R.string.homework_info));
                            homeworkForwardIndexValue = Constants.HOMEWORK_INNER_LIST;
                            tabView.setVisibility(View.VISIBLE);
                            break;
                        }
                        break;
                    }

                    // The message carries the index after stepping, so the dispatch handler learns
                    // which page to show. An index that matched no case is sent unchanged, and
                    // when switchTab ran above, the old index is still sent after the home page is
                    // shown.
                    Message msg = handler.obtainMessage();

                    // Settings is not listed; this block is never reached for it, because its
                    // handler stays null.
                    if (focusTabIndex == Constants.TAB_SCHOOLINFO) {
                        msg.what = latestForwardIndexValue;

                    } else if (focusTabIndex == Constants.TAB_SCHOOLNOTICE) {
                        msg.what = noticeForwardIndexValue;
                    } else if (focusTabIndex == Constants.TAB_ABSENCE) {
                        msg.what = absenceForwardIndexValue;
                    } else if (focusTabIndex == Constants.TAB_FELLOW) {
                        msg.what = constractForwardIndexValue;
                    } else if (focusTabIndex == Constants.TAB_HOMEWORK) {
                        msg.what = homeworkForwardIndexValue;
                    }
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Hands this activity's handlers and its LocalActivityManager to the GlobalApplication
     * singleton, which is how child pages reach the header and the stored page indexes. It also
     * pushes this activity onto ActManager; onDestroy pops it again.
     */
    public void initMainView() {
        ActManager.getInstance().pushActivity(this);
        
        // 最新资讯，校历，校园地图
        GlobalApplication.getInstance().setObserveHandler(mHandler);
        
        GlobalApplication.getInstance().setLangHandler(mLangHandler);
        // 学校通知
        GlobalApplication.getInstance().setNoticeObserveHandler(mNoticeHandler);
        // 联系通讯录
        GlobalApplication.getInstance().setConstractObserveHandler(mConstractHandler);
        // 请假出勤
        GlobalApplication.getInstance().setAbsenceObserveHandler(mAbsenceHandler);
        // 家庭作业
        GlobalApplication.getInstance().setHomeworkObserveHandler(mHomewrokHandler);
        GlobalApplication.getInstance().setConstractAdmin(mAdminHandler); // 联系通讯录 提交功能
                                                                          
        GlobalApplication.getInstance().setHideRightButton(mHideRightButtonHandler); // 隐藏右上角按钮
        GlobalApplication.getInstance().setBackToHomePageHandler(mBackToHomeHandler); // 返回首页
        GlobalApplication.getInstance().setSubmitHandler(mShowSubmitHandler);
        // Exposes the same manager that showView and switchTab use with the per-tab keys.
        GlobalApplication.getInstance().setLocalActivityManager(this.getLocalActivityManager());
        GlobalApplication.getInstance().setBackHandler(mBackHandler);
        GlobalApplication.getInstance().setHideBackButton(mHideBackButtonHandler);
        
        GlobalApplication.getInstance().setOrientationHandler(mOrientationHandler);
        
        GlobalApplication.getInstance().setLangReloadInfoHandler(mLangReloadInfoHandler);

    }

    /**
     * Shows tab flag (0-5) in the body and does nothing when that tab is already current. The
     * parameter hides the field flag, and only currentView is updated here.
     * LocalActivityManager.startActivity with a key it already holds brings back that page instead
     * of creating a new one, so switching tabs keeps each page's state until its key changes.
     */
    public void showView(int flag) {

        if (flag != currentView) {
            currentView = flag;
        } else {
            return;
        }

        // Publishes the tab number 0-5, not the 1000-style focus code used for the back button.
        GlobalApplication.getInstance().setFocusTabIndex(flag);

        // Each case clears the body, adds the child's decor view, highlights only the chosen tab
        // cell and shows the back button for every tab except home. A value outside 0-5 still
        // changes currentView and the published focus but leaves the body as it was.
        switch (flag) {
        case 0:
            bodyView.removeAllViews();
            View v = getLocalActivityManager().startActivity(id1, new Intent(this, SchoolInfoActivity.class))
                    .getDecorView();

            tabLayout0.setBackgroundResource(R.drawable.big_button_up_black);
            tabLayout1.setBackgroundResource(0);
            tabLayout2.setBackgroundResource(0);
            tabLayout3.setBackgroundResource(0);
            tabLayout4.setBackgroundResource(0);
            tabLayout5.setBackgroundResource(0);

            bodyView.addView(v);

            // The home tab hides the back button; a later sub-page report from the home page shows
            // it again through mHandler.
            imgBack.setVisibility(View.INVISIBLE);
            break;
        case 1:
            bodyView.removeAllViews();
            bodyView.addView(getLocalActivityManager().startActivity(id2, new Intent(this, SchoolNotificationActivity.class)).getDecorView());

            tabLayout0.setBackgroundResource(0);
            tabLayout1.setBackgroundResource(R.drawable.big_button_up_black);
            tabLayout2.setBackgroundResource(0);
            tabLayout3.setBackgroundResource(0);
            tabLayout4.setBackgroundResource(0);
            tabLayout5.setBackgroundResource(0);

            imgBack.setVisibility(View.VISIBLE);
            break;
        case 2:
            bodyView.removeAllViews();
            bodyView.addView(getLocalActivityManager().startActivity(id3, new Intent(this, AbsenceDealPerformActivity.class)).getDecorView());

            tabLayout0.setBackgroundResource(0);
            tabLayout1.setBackgroundResource(0);
            tabLayout2.setBackgroundResource(R.drawable.big_button_up_black);
            tabLayout3.setBackgroundResource(0);
            tabLayout4.setBackgroundResource(0);
            tabLayout5.setBackgroundResource(0);

            imgBack.setVisibility(View.VISIBLE);
            break;
        case 3:
            bodyView.removeAllViews();
            bodyView.addView(getLocalActivityManager().startActivity(id4, new Intent(this, SchoolFellowInfoActivity.class)).getDecorView());

            tabLayout0.setBackgroundResource(0);
            tabLayout1.setBackgroundResource(0);
            tabLayout2.setBackgroundResource(0);
            tabLayout3.setBackgroundResource(R.drawable.big_button_up_black);
            tabLayout4.setBackgroundResource(0);
            tabLayout5.setBackgroundResource(0);

            imgBack.setVisibility(View.VISIBLE);
            break;
        case 4:
            bodyView.removeAllViews();
            // Settings always uses the fixed key "five", so regenerating the ids never restarts
            // it.
            bodyView.addView(getLocalActivityManager().startActivity("five", new Intent(this, SettingActivity.class)).getDecorView());
           
            tabLayout0.setBackgroundResource(0);
            tabLayout1.setBackgroundResource(0);
            tabLayout2.setBackgroundResource(0);
            tabLayout3.setBackgroundResource(0);
            tabLayout4.setBackgroundResource(R.drawable.big_button_up_black);
            tabLayout5.setBackgroundResource(0);

            imgBack.setVisibility(View.VISIBLE);
            break;
        case 5:
            bodyView.removeAllViews();
            bodyView.addView(getLocalActivityManager().startActivity(id5, new Intent(this, HomeworkActivity.class)).getDecorView());

            tabLayout0.setBackgroundResource(0);
            tabLayout1.setBackgroundResource(0);
            tabLayout2.setBackgroundResource(0);
            tabLayout3.setBackgroundResource(0);
            tabLayout4.setBackgroundResource(0);
            tabLayout5.setBackgroundResource(R.drawable.big_button_up_black);

            imgBack.setVisibility(View.VISIBLE);
            break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this activity from ActManager's stack, matching the push in initMainView.
        ActManager.getInstance().popActivity(this);
    }

    /***
     * @param bool: true 为显示返回按钮，false 为不显示
     */
    private void showBackButtonOrNot(boolean bool) {
        // INVISIBLE rather than GONE keeps the header layout the same width. Either way the arrow
        // background and a 30 by 36 dp size are applied and any text is cleared, undoing
        // showBackButtonText. At density 2 that is (int)(30*2+0.5) = 60 px high and 72 px wide.
        imgBack.setVisibility(bool ? View.VISIBLE : View.INVISIBLE);
        imgBack.setBackgroundResource(R.drawable.navigation_back_button);
        
        float scale = this.getBaseContext().getResources().getDisplayMetrics().density;

        imgBack.getLayoutParams().height = (int) (30 * scale + 0.5f);
        imgBack.getLayoutParams().width = (int) (36 * scale + 0.5f);
        imgBack.setText("");
    }

    /**
     * Turns the back button into a text button on the common background, 36 dp high and 60 dp
     * wide, 72 by 120 px at density 2. Visibility is left alone, so every caller first calls
     * showBackButtonOrNot(true).
     */
    private void showBackButtonText(String str) {
        imgBack.setBackgroundResource(R.drawable.comon_bg);
        
        float scale = this.getBaseContext().getResources().getDisplayMetrics().density;
        imgBack.setText(str);
        imgBack.getLayoutParams().height = (int) (36 * scale + 0.5f);
        imgBack.getLayoutParams().width = (int) (60 * scale + 0.5f);
    }

    /**
     * Runs when the settings page changes the language: it reapplies the saved "lang" locale to
     * this activity's resources and reloads the six footer labels. The header title keeps the text
     * it already shows.
     */
    private Handler mLangHandler = new Handler() {
        public void handleMessage(Message msg) {
            SLog.e("lang change");
            // The settings page set the language on its own resources; these labels read this activity's.
            overwriteConfigurationLocale(new Configuration(getResources().getConfiguration()), new Locale(SharePrefUtil.getString("lang", "")));

            tabTV0.setText(getString(R.string.schoolinfo_info));
            tabTV1.setText(getString(R.string.schoolnotice_info));
            tabTV2.setText(getString(R.string.absence_info));
            tabTV3.setText(getString(R.string.constract_info));
            tabTV4.setText(getString(R.string.setting_info));
            tabTV5.setText(getString(R.string.homwork_tab));
        }
    };

    /**
     * Lets a child page run the back button's full logic by sending any message.
     */
    private Handler mBackHandler = new Handler() {
        public void handleMessage(Message msg) {
            imgBack.callOnClick();
        }
    };

    /**
     * Home tab reports: msg.what names the grid module and the "latestIndex" extra its inner page,
     * which reads as 0 when the extra is missing. The header follows the pair, the index is stored
     * for the back button even when no inner case matched, and focus moves to the home tab for
     * every message.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            int backHomepageIndexValue = msg.getData().getInt("latestIndex");

            switch (msg.what) {
            case Constants.GRID_WEEKLY_MENU: // 学校周活动表
                switch (backHomepageIndexValue) {
                case Constants.GRID_WEEKLY_MENU_INNER_DEFAULT:
                    showBackButtonOrNot(true);
                    tvTitle.setText(getString(R.string.schoolinfo_weekly_menus));
                    break;
                }
                latestForwardIndexValue = backHomepageIndexValue;
                break;
            case Constants.GRID_LATESTNEWS: // 最新资讯
                switch (backHomepageIndexValue) {
                case Constants.GRID_LATESTNEWS_INNER_DEFAULT:
                    showBackButtonOrNot(false);
                    tvTitle.setText(getString(R.string.schoolinfo_info));
                    break;
                case Constants.GRID_LATESTNEWS_INNER_LIST:
                    showBackButtonOrNot(true);
                    tvTitle.setText(getString(R.string.schoolinfo_latestnews));
                    break;
                case Constants.GRID_LATESTNEWS_INNER_WAP:
                    showBackButtonOrNot(true);
                    
                    
                    // An empty or missing "title" extra falls back to the module's own title
                    // string; the same rule holds for the reward, event review and meeting WAP
                    // pages below.
                    if(TextUtils.isEmpty(msg.getData().getString("title"))){
                        tvTitle.setText(getString(R.string.schoolinfo_latestnews));
                    }else{
                        tvTitle.setText(msg.getData().getString("title"));
                    }
                    
                    break;
                }
                latestForwardIndexValue = backHomepageIndexValue;
                break;
            case Constants.GRID_CALENDAR: // 校历
                switch (backHomepageIndexValue) {
                case Constants.GRID_CALENDAR_INNER_DEFAULT:
                    showBackButtonOrNot(false);
                    tvTitle.setText(getString(R.string.schoolinfo_info));
                    break;
                case Constants.GRID_CALENDAR_INNER_DETAIL:
                    showBackButtonOrNot(true);
                    tvTitle.setText(getString(R.string.schoolinfo_calendardetail));
                    break;
                }
                latestForwardIndexValue = backHomepageIndexValue;
                break;

            case Constants.GRID_MAP: // 校园地图
                switch (backHomepageIndexValue) {
                case Constants.GRID_MAP_INNER_DEFAULT:
                    showBackButtonOrNot(false);
                    tvTitle.setText(getString(R.string.schoolinfo_info));
                    break;
                case Constants.GRID_MAP_INNER_POS:
                    // 地图详细资料
                    showBackButtonOrNot(true);
                    tvTitle.setText(getString(R.string.schoolinfo_mapdetail));
                    break;
                }
                latestForwardIndexValue = backHomepageIndexValue;
                break;

            case Constants.GRID_REWARD: // 奖励管理
                SLog.e("latestIndex--------GRID_REWARD---------------" + backHomepageIndexValue);
                switch (backHomepageIndexValue) {
                case Constants.GRID_REWARD_INNER:
                    showBackButtonOrNot(true);
                    tvTitle.setText(getString(R.string.schoolinfo_reward));
                    break;
                case Constants.GRID_REWARD_INNER_DEFAULT:
                    showBackButtonOrNot(false);
                    tvTitle.setText(getString(R.string.schoolinfo_reward));
                    break;
                case Constants.GRID_REWARD_INNER_EXTERNALLIST:// 外部奖励情况
                    showBackButtonOrNot(true);
                    tvTitle.setText(getString(R.string.schoolinfo_externalreward));
                    break;
                case Constants.GRID_REWARD_INNER_INTERNALLIST:// 内部奖励情况
                    showBackButtonOrNot(true);
                    tvTitle.setText(getString(R.string.schoolinfo_internalreward));
                    break;
                case Constants.GRID_REWARD_INNER_EXTERNALWAP:// 外部奖励情况
                    showBackButtonOrNot(true);
                    
                    if(TextUtils.isEmpty(msg.getData().getString("title"))){
                        tvTitle.setText(getString(R.string.schoolinfo_externalreward));
                    }else{
                        tvTitle.setText(msg.getData().getString("title"));
                    }
                    
                    
                    
                    break;
                case Constants.GRID_REWARD_INNER_INTERNALWAP:// 内部奖励情况
                    showBackButtonOrNot(true);
                    
                    if(TextUtils.isEmpty(msg.getData().getString("title"))){
                        tvTitle.setText(getString(R.string.schoolinfo_internalreward));
                    }else{
                        tvTitle.setText(msg.getData().getString("title"));
                    }
                    
                    
                    break;
                }
                latestForwardIndexValue = backHomepageIndexValue;
                break;

            case Constants.GRID_EVENTREVIEW: // 活动回顾
                switch (backHomepageIndexValue) {
                case Constants.GRID_EVENTREVIEW_INNER_DEFAULT:
                    showBackButtonOrNot(false);
                    tvTitle.setText(getString(R.string.schoolinfo_info));
                    break;
                case Constants.GRID_EVENTREVIEW_INNER_LIST: // 活动回顾具体内容
                    showBackButtonOrNot(true);
                    tvTitle.setText(getString(R.string.schoolinfo_eventreview));
                    break;
                case Constants.GRID_EVENTREVIEW_INNER_WAP:
                    showBackButtonOrNot(true);
                    
                    if(TextUtils.isEmpty(msg.getData().getString("title"))){
                        tvTitle.setText(getString(R.string.schoolinfo_eventreview));
                    }else{
                        tvTitle.setText(msg.getData().getString("title"));
                    }
                    break;
                }

                latestForwardIndexValue = backHomepageIndexValue;
                break;
            case Constants.GRID_MEETING: // 面谈系统
                switch (backHomepageIndexValue) {
                case Constants.GRID_MEETING_INNER_DEFAULT:
                    showBackButtonOrNot(false);
                    tvTitle.setText(getString(R.string.schoolinfo_info));
                    break;
                case Constants.GRID_MEETING_INNER_LIST:
                    showBackButtonOrNot(true);
                    tvTitle.setText(getString(R.string.schoolinfo_meet));
                    break;
                case Constants.GRID_MEETING_INNER_WAP:
                    showBackButtonOrNot(true);
                    
                    if(TextUtils.isEmpty(msg.getData().getString("title"))){
                        tvTitle.setText(getString(R.string.schoolinfo_meet));
                    }else{
                        tvTitle.setText(msg.getData().getString("title"));
                    }
                    
                    
                    break;
                }
                latestForwardIndexValue = backHomepageIndexValue;
                break;

            case Constants.GRID_WEB: // 学校网站
                switch (backHomepageIndexValue) {
                case Constants.GRID_WEB_INNER_DEFAULT:
                    showBackButtonOrNot(false);
                    tvTitle.setText(getString(R.string.schoolinfo_info));
                    break;
                case Constants.GRID_WEB_INNER_WAP:
                    showBackButtonOrNot(true);
                    tvTitle.setText(getString(R.string.schoolinfo_web));
                    break;
                }
                latestForwardIndexValue = backHomepageIndexValue;
                break;
            case Constants.GRID_CONSTRACT: // LINK信息
                switch (backHomepageIndexValue) {
                case Constants.GRID_CONSTRACT_INNER_DEFAULT:
                    showBackButtonOrNot(false);
                    tvTitle.setText(getString(R.string.schoolinfo_info));
                    break;
                case Constants.GRID_CONSTRACT_INNER_DETAIL:
                    showBackButtonOrNot(true);
                    tvTitle.setText(getString(R.string.schoolinfo_constract));
                    break;
                }
                latestForwardIndexValue = backHomepageIndexValue;
                break;

            case Constants.GRID_MANAGEMENT: // 管理系统
                switch (backHomepageIndexValue) {
                case Constants.GRID_MANAGEMENT_INNER_DEFAULT:
                    showBackButtonOrNot(false);
                    tvTitle.setText(getString(R.string.schoolinfo_info));
                    break;
                case Constants.GRID_MANAGEMENT_INNER_WAP:
                    showBackButtonOrNot(true);
                    tvTitle.setText(getString(R.string.schoolinfo_management));
                    break;
                }
                latestForwardIndexValue = backHomepageIndexValue;
                break;
                
            case Constants.GRID_STUDENT_INFO: // 学生信息
                switch (backHomepageIndexValue) {
                case 80:
                    showBackButtonOrNot(false);
                    tvTitle.setText(getString(R.string.schoolinfo_info));
                    break;
                case Constants.GRID_STUDENT_INFO_INNER_DETAIL:
                    showBackButtonOrNot(true);
                    tvTitle.setText(getString(R.string.schoolinfo_student_info));
                    break;
                }
                latestForwardIndexValue = backHomepageIndexValue;
                break;
                
            // Church news reacts only to its detail page; any other inner index is stored without
            // touching the header.
            case Constants.GRID_CHURCH_NEWS: // 教会新闻
                switch (backHomepageIndexValue) {
                case Constants.GRID_CHURCH_NEWS_INNER_DETAIL:
                    showBackButtonOrNot(true);
                    tvTitle.setText(getString(R.string.schoolinfo_church_news));
                   
                    break;
                }
                latestForwardIndexValue = backHomepageIndexValue;
                break;
               

            }
            
            
            focusTabIndex = Constants.TAB_SCHOOLINFO;
        }
    };

    /**
     * Notice tab reports: msg.what picks the header layout, while the "noticeIndex" extra is the
     * value stored, so the two may differ. Detail-like pages take their title from
     * "titlenoticeIndex", or an empty title when it is missing.
     */
    private Handler mNoticeHandler = new Handler() {
        public void handleMessage(Message msg) {

            Bundle bundel = msg.getData();

            int noticeIndex = bundel.getInt("noticeIndex");
            SLog.e("notice--handler-------------------------" + msg.what);

            switch (msg.what) {
            case Constants.NOTICE_INNER_NOTICE:
                showBackButtonOrNot(true);
                tvTitle.setText(getString(R.string.schoolnotice_info));
                break;
            case Constants.NOTICE_INNER_NOTICE_DETAIL:
                showBackButtonOrNot(true);
                tvTitle.setText(TextUtils.isEmpty(bundel.getString("titlenoticeIndex")) ? "" : bundel.getString("titlenoticeIndex"));
                break;
            case Constants.NOTICE_INNER_NOTICE_SUBMIT:
                // 阅读确认
                showBackButtonOrNot(true);
                tvTitle.setText(TextUtils.isEmpty(bundel.getString("titlenoticeIndex")) ? "" : bundel.getString("titlenoticeIndex"));
                break;
            case Constants.NOTICE_INNER_NOTICE_SUBMIT_DOWNLOAD:
                // 回复
                showBackButtonOrNot(true);
                
                // The button is first made visible and then relabelled, so it becomes a visible
                // text button.
                showBackButtonText("確認");
                tvTitle.setText(TextUtils.isEmpty(bundel.getString("titlenoticeIndex")) ? "" : bundel.getString("titlenoticeIndex"));
                break;
            case Constants.NOTICE_INNER_NOTICE_DETAIL_RESPOSE:
                // 提交回复
                showBackButtonOrNot(true);
                showBackButtonText("確認");
                break;
            case Constants.NOTICE_INNER_NOTICE_ALREADY_REPLIES:
                showBackButtonOrNot(true);
                tvTitle.setText(TextUtils.isEmpty(bundel.getString("titlenoticeIndex")) ? "" : bundel.getString("titlenoticeIndex"));
                break;
            case Constants.NOTICE_INNER_NOTICE_ALREADY_REPLIES_NOTICE_DETAIL:
                showBackButtonOrNot(true);
                showBackButtonText("確認");
                break;

            }
            noticeForwardIndexValue = noticeIndex;

            focusTabIndex = Constants.TAB_SCHOOLNOTICE;

        }
    };

    /**
     * Contacts reports: the list and admin pages show btnForward only when isHideBtnForward is
     * false, and the detail page always hides it. The stored index comes from the "constractIndex"
     * extra, not from msg.what.
     */
    private Handler mConstractHandler = new Handler() {
        public void handleMessage(Message msg) {

            int constractIndex = msg.getData().getInt("constractIndex");
            SLog.e("mConstractHandler-------------------------" + msg.what);
            switch (msg.what) {
            case Constants.CONSTRACT_INNER_FELLOWLIST:
                btnForward.setText(getResources().getString(R.string.find_admin));
                btnForward.setVisibility(isHideBtnForward ? View.INVISIBLE : View.VISIBLE);

                showBackButtonOrNot(true);
                tvTitle.setText(getString(R.string.constract_info));
                break;
            case Constants.CONSTRACT_INNER_FELLOWDETAIL:
                btnForward.setVisibility(View.INVISIBLE);

                showBackButtonOrNot(true);
                tvTitle.setText(getString(R.string.constract_info));
                break;
            case Constants.CONSTRACT_INNER_ADMINL:

                btnForward.setText(" 提交 ");
                btnForward.setVisibility(isHideBtnForward ? View.INVISIBLE : View.VISIBLE);
                showBackButtonOrNot(true);
                tvTitle.setText(getString(R.string.constract_admininfo));

                break;

            }

            constractForwardIndexValue = constractIndex;

            focusTabIndex = Constants.TAB_FELLOW;
            SLog.v("constractForwardIndexValue-----------------" + constractForwardIndexValue);
        }
    };

    /**
     * Absence reports follow the same pattern: the header follows msg.what, the "absenceIndex"
     * extra becomes absenceForwardIndexValue, and the detail title comes from "titleabsIndex".
     */
    private Handler mAbsenceHandler = new Handler() {
        public void handleMessage(Message msg) {

            int absIndex = msg.getData().getInt("absenceIndex");

            switch (msg.what) {
            case Constants.ABSLEAVE_INNER_LEAVELIST:
                showBackButtonOrNot(true);
                tvTitle.setText(getString(R.string.absence_info));
                break;
            case Constants.ABSLEAVE_INNER_LEAVEDETAIL:
                showBackButtonOrNot(true);
                tvTitle.setText(TextUtils.isEmpty(msg.getData().getString("titleabsIndex")) ? "" : msg.getData().getString("titleabsIndex"));
                break;
            }
            absenceForwardIndexValue = absIndex;
            focusTabIndex = Constants.TAB_ABSENCE;
        }
    };

    /**
     * Homework reports: both known pages show the back button and the homework title, and
     * "homeworkIndex" is stored whatever msg.what was.
     */
    private Handler mHomewrokHandler = new Handler() {
        public void handleMessage(Message msg) {

            int hmIndex = msg.getData().getInt("homeworkIndex");

            SLog.e("hmindex:" + hmIndex);
            switch (msg.what) {
            case Constants.HOMEWORK_INNER_LIST:
                showBackButtonOrNot(true);
                tvTitle.setText(getString(R.string.homework_info));

                break;
            case Constants.HOMEWORK_INNER_DETAIL_LIST:
                showBackButtonOrNot(true);
                tvTitle.setText(getString(R.string.homework_info));
                break;
            }
            homeworkForwardIndexValue = hmIndex;
            focusTabIndex = Constants.TAB_HOMEWORK;

        }
    };

    /**
     * Gives the header the contacts-list look for CONSTRACT_INNER_ADMINL without changing
     * constractForwardIndexValue or the focus.
     */
    private Handler mAdminHandler = new Handler() {
        @SuppressWarnings("deprecation")
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case Constants.CONSTRACT_INNER_ADMINL:
                SLog.v("=======================mAdminHandler=========================");
                btnForward.setText(getResources().getString(R.string.find_admin));
                btnForward.setVisibility(isHideBtnForward ? View.INVISIBLE : View.VISIBLE);

                showBackButtonOrNot(true);
                tvTitle.setText(getString(R.string.constract_info));
                break;
            }
        }
    };

    /**
     * Direct control of btnForward's visibility for child pages; unlike the observe handlers it
     * ignores isHideBtnForward. The notice code also relabels the button, whose presses are then
     * routed as the forward listener describes.
     */
    private Handler mHideRightButtonHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case Constants.CONSTRACT_INNER_HIDEBUTTON:
                btnForward.setVisibility(View.INVISIBLE);
                break;
            case Constants.CONSTRACT_INNER_SHOWBUTTON:
                btnForward.setVisibility(View.VISIBLE);
                break;
            case Constants.NOTICE_INNER_SHOWBUTTON:// 通知发送回复按钮显示
                btnForward.setVisibility(View.VISIBLE);
                btnForward.setText(" 確認 ");
                break;

            }
        }
    };

    /**
     * Same two codes as mHideRightButtonHandler, applied to the back button instead.
     */
    private Handler mHideBackButtonHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case Constants.CONSTRACT_INNER_HIDEBUTTON:
                imgBack.setVisibility(View.INVISIBLE);
                break;
            case Constants.CONSTRACT_INNER_SHOWBUTTON:
                imgBack.setVisibility(View.VISIBLE);
                break;
            }
        }
    };

    /**
     * Resets one tab's stored page without any header change: 1 notice list, 2 absence list, 3
     * contacts list, 4 settings view, 5 login view, 6 change-password view. After 5 or 6, the next
     * back press on the settings tab asks for the settings view instead of returning home.
     */
    private Handler mBackToHomeHandler = new Handler() {
        public void handleMessage(Message msg) {
            SLog.v("=======================  private Handler mBackToHomeHandler=========================" + msg.what);
            switch (msg.what) {
            case 1:
                noticeForwardIndexValue = Constants.NOTICE_INNER_NOTICE;
                break;
            case 2:
                absenceForwardIndexValue = Constants.ABSLEAVE_INNER_LEAVELIST;
                break;
            case 3:
                constractForwardIndexValue = Constants.CONSTRACT_INNER_FELLOWLIST;
                break;
            case 4:
                settingForwardIndexValue = Constants.SETTING_INNER_SETTINGVIEW;
                break;
            case 5:
                settingForwardIndexValue = Constants.SETTING_INNER_LOGINVIEW;
                break;
            case 6:
                settingForwardIndexValue = Constants.SETTING_INNER_MODIFYPASSWORDVIEW;
                break;
            }
        }
    };

    /**
     * 1 turns btnForward into a submit button, still subject to isHideBtnForward; 2 hides it.
     */
    private Handler mShowSubmitHandler = new Handler() {
        public void handleMessage(Message msg) {
            SLog.v("=======================  private Handler mBackToHomeHandler=========================" + msg.what);
            switch (msg.what) {
            case 1:
                btnForward.setText(" 提交 ");
                btnForward.setVisibility(isHideBtnForward ? View.INVISIBLE : View.VISIBLE);

                break;
            case 2:
                btnForward.setVisibility(View.INVISIBLE);
                break;
            }
        }
    };

    /**
     * Time in milliseconds of the last back press that showed the exit hint; 0 means none yet, so
     * the first press always shows it.
     */
    private long exitTime = 0;
    
    /**
     * 1 lets the screen rotate with the sensor and 2 locks it to portrait; the back button sends 2
     * when leaving church news.
     */
    private Handler mOrientationHandler = new Handler() {
        public void handleMessage(Message msg) {
            
            SLog.v("=======================  private Handler mOrientationHandler=========================" + msg.what);
            switch (msg.what) {
            case 1:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);//随传感器旋转
                break;
            case 2:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
                break;
            }
        }
    };
    
    
    /**
     * Ends the app: pops every activity from ActManager, then kills this process.
     */
    private void quiteApp() {

        ActManager.getInstance().popAllActivity();
        
        android.os.Process.killProcess(android.os.Process.myPid());
      
        this.finish();
        
        System.exit(0);
    }
    
    /**
     * New ids make tabs 0-3 and 5 start fresh pages the next time showView loads them. The page
     * shown now stays, because showView is not called, and settings under "five" is not restarted.
     */
    @SuppressLint("HandlerLeak")
    private Handler mLangReloadInfoHandler = new Handler() {
        public void handleMessage(Message msg) {

            reGenrateActivityID();
            tvTitle.setText(getString(R.string.setting_info));
        }

    };

    /**
     * Back key: on the home page it exits, otherwise it runs the back button's logic; the event is
     * consumed either way. With a saved username it asks for confirmation; without one, two
     * presses within 2000 ms quit. Example: a press at 10000 ms shows the hint, one at 11500 ms
     * (1500 later) quits, and one at 12500 ms would only show the hint again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

            // Both checks are needed: flag can be 0 while a home sub-page shows another title, and
            // another tab's page can show the home title.
            if (tvTitle.getText().equals(getString(R.string.schoolinfo_info)) && flag == 0) {
                
                if (!SharePrefUtil.getString("username", "").equals("")) {

                    // 提示是否退出程序
                    AlertDialog.Builder dialog = new AlertDialog.Builder(ActManager.getInstance().getCurrentActivity());
                    // The dialog is built on ActManager's current activity rather than on this
                    // group.
                    dialog.setMessage(getResources().getString(R.string.exit));
                    dialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            quiteApp();
                        }
                    });
                    dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - exitTime > 2000) {
                        SToast.getInstance().ToastShort(R.string.exit_hint);
                        exitTime = currentTime;
                    } else {
                        quiteApp();
                    }
                }
            } else {
                imgBack.callOnClick();
            }
            return true;
        } else {

            return super.onKeyDown(keyCode, event);

        }
    }

    /**
     * Reapplies the saved "lang" locale after any configuration change, both as the JVM default
     * and on the base context's resources, so the chosen language holds through changes such as
     * rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {

        super.onConfigurationChanged(config);
        Locale locale = new Locale(SharePrefUtil.getString("lang", ""));
        Locale.setDefault(locale);
        overwriteConfigurationLocale(config, locale);
        super.onConfigurationChanged(config);

        SLog.e("onConfigurationChanged");

    }

    /**
     * Mutates the Configuration it is given and pushes it into the base context's Resources with
     * the current display metrics.
     */
    private void overwriteConfigurationLocale(Configuration config, Locale locale) {
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

 

	/**
	 * Any scroll of scrollViewExt hides both arrows, and nothing in this class shows them again.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onScrollChanged(ScrollViewExt scrollView, int l, int t, int oldl, int oldt) {
		arrowLeft.setVisibility(View.GONE);
		arrowRight.setVisibility(View.GONE);
	}

}
