/*
 * Holds the app-wide keys and integer codes that screens and handlers share. These are preference
 * keys for the stored login, role names that are matched against the stored role, broadcast and
 * bundle keys, and numeric codes used as Message.what values and as view selectors. The codes are
 * spread over separate ranges so that one handler switch can tell them apart. Tab codes are
 * multiples of 1000, screen inner codes sit in the 1001–5004 blocks, grid codes use 99–110 with
 * inner codes 9–98, and upload codes use the 8000s and 9000s.
 */
package com.dradetro.school.app.cache;

public class Constants {

    /**
     * Read once, when the class is initialised, from the system property "school.base_url", with
     * the fixed address as the fallback when the property is unset. Because the field is static
     * final, setting the property after the class has loaded has no effect.
     */
    public static final String BASE_URL = System.getProperty("school.base_url", "http://extranet.school-app.example/api");

    public static final String APP_VERSION = "1.0";

    public static final String WEBSITE_URL = "http://www.school-app.example/";

    public static final String LANG_CHI = "chi";

    public static final String LANGUAGE_TOGGLE = "lang";

    public static final String MESSAGE_TOGGLE = "toggle";

    public static final String LOGIN_ALWAYS = "login_always";

    /**
     * Preference key for the logged-in user name. AbsenceDealPerformActivity reads it with an
     * empty default and treats an empty value as not logged in.
     */
    public static final String USER_NAME = "username";

    public static final String USER_PAS = "userpass";

    /**
     * Preference key for the stored role string, which is compared against the role names below.
     */
    public static final String USER_ROLE = "userrole";

    /**
     * Role names are matched as substrings of the lowercased stored role, so these values must
     * stay lowercase. For example, a stored role of "Parent" becomes "parent" and matches
     * USER_PARENT.
     */
    public static final String USER_PARENT = "parent";

    public static final String USER_TEACHER = "teacher";

    public static final String USER_STUDENT = "student";

    public static final String USER_ALUMNI = "alumni";

    /**
     * Top-level tab codes are multiples of 1000, so they never collide with the inner codes in the
     * 1001–5004 blocks.
     */
    public static final int TAB_SCHOOLINFO = 1000;

    public static final int TAB_SCHOOLNOTICE = 2000;

    public static final int TAB_ABSENCE = 3000;

    public static final int TAB_FELLOW = 4000;

    public static final int TAB_HOMEWORK = 5000;

    public static final int TAB_SETTING = 6000;

    /**
     * Grid codes run from 99 to 110, and their inner codes from 9 to 98. Checked one by one, every
     * value in this group is distinct, so all of them can share one switch.
     */
    public static final int GRID_LATESTNEWS = 100;

    public static final int GRID_LATESTNEWS_INNER_DEFAULT = 10;

    public static final int GRID_LATESTNEWS_INNER_LIST = 11;

    public static final int GRID_LATESTNEWS_INNER_WAP = 12;

    public static final int GRID_WEEKLY_MENU = 99;

    public static final int GRID_WEEKLY_MENU_INNER_DEFAULT = 9;

    public static final int GRID_CALENDAR = 101;

    public static final int GRID_CALENDAR_INNER_DEFAULT = 20;

    public static final int GRID_CALENDAR_INNER_DETAIL = 21;

    public static final int GRID_MAP = 102;

    public static final int GRID_MAP_INNER_DEFAULT = 30;

    public static final int GRID_MAP_INNER_POS = 31;

    public static final int GRID_REWARD = 103;

    public static final int GRID_REWARD_INNER = 40;

    public static final int GRID_REWARD_INNER_DEFAULT = 41;

    /**
     * The external and internal reward codes are not in declaration order (42, 44, 43, 45), so
     * code must match them by name and not assume adjacent numbers.
     */
    public static final int GRID_REWARD_INNER_EXTERNALLIST = 42;

    public static final int GRID_REWARD_INNER_EXTERNALWAP = 44;

    public static final int GRID_REWARD_INNER_INTERNALLIST = 43;

    public static final int GRID_REWARD_INNER_INTERNALWAP = 45;

    public static final int GRID_EVENTREVIEW = 104;

    public static final int GRID_EVENTREVIEW_INNER_DEFAULT = 50;

    public static final int GRID_EVENTREVIEW_INNER_LIST = 51;

    public static final int GRID_EVENTREVIEW_INNER_WAP = 52;

    public static final int GRID_MEETING = 105;

    public static final int GRID_MEETING_INNER_DEFAULT = 60;

    public static final int GRID_MEETING_INNER_LIST = 61;

    public static final int GRID_MEETING_INNER_WAP = 62;

    public static final int GRID_WEB = 106;

    public static final int GRID_WEB_INNER_DEFAULT = 70;

    public static final int GRID_WEB_INNER_WAP = 71;

    public static final int GRID_CONSTRACT = 107;

    public static final int GRID_CONSTRACT_INNER_DEFAULT = 80;

    public static final int GRID_CONSTRACT_INNER_DETAIL = 81;

    public static final int GRID_MANAGEMENT = 108;

    public static final int GRID_MANAGEMENT_INNER_DEFAULT = 90;

    public static final int GRID_MANAGEMENT_INNER_WAP = 91;

    public static final int GRID_STUDENT_INFO = 109;

    public static final int GRID_STUDENT_INFO_INNER_DEFAULT = 95;

    public static final int GRID_STUDENT_INFO_INNER_DETAIL = 96;

    public static final int GRID_CHURCH_NEWS = 110;

    public static final int GRID_CHURCH_NEWS_INNER_DEFAULT = 97;

    public static final int GRID_CHURCH_NEWS_INNER_DETAIL = 98;

    public static final String File = "File";

    public static final String REMARK = "Remark";

    public static final String BOTH = "Both";

    public static final String GRID_LATEST_INDEX = "latestIndex";

    /**
     * Broadcast action that AbsenceDealPerformActivity listens for from onCreate to onDestroy, and
     * on which it reloads its leave list.
     */
    public static final String ACTION_LOGOUT = "ACTION_LOGOUT";

    /**
     * Bundle key under which the chosen image path is sent to the absence upload callback handler.
     */
    public static final String IMAGEFILEPATH = "imageFilePath";

    /**
     * Used both as the childType passed to clickEvent and as the Message.what sent to the absence
     * observer and dispatch handlers. LEAVELIST shows the list and LEAVEDETAIL shows one leave.
     */
    public static final int ABSLEAVE_INNER_LOGIN = 2001;

    public static final int ABSLEAVE_INNER_LEAVELIST = 2002;

    public static final int ABSLEAVE_INNER_LEAVEDETAIL = 2003;

    /**
     * Bundle key that holds the inner code being navigated to. The TITLE key beside it holds the
     * selected leave's title, which is only set for the detail step.
     */
    public static final String ABSENCE_INDEX = "absenceIndex";

    public static final String ABSENCE_TITLE_INDEX = "titleabsIndex";

    /**
     * Notice screen inner codes, numbered consecutively from 1001 to 1010.
     */
    public static final int NOTICE_INNER_LOGIN = 1001;

    public static final int NOTICE_INNER_NOTICE = 1002;

    public static final int NOTICE_INNER_NOTICE_DETAIL = 1003;

    public static final int NOTICE_INNER_NOTICE_SUBMIT = 1004;

    public static final int NOTICE_INNER_NOTICE_SUBMIT_DOWNLOAD = 1005;

    public static final int NOTICE_INNER_NOTICE_DETAIL_RESPOSE = 1006;

    public static final int NOTICE_INNER_NOTICE_ALREADY_REPLIES = 1007;

    public static final int NOTICE_INNER_NOTICE_ALREADY_REPLIES_NOTICE_DETAIL = 1008;

    public static final int NOTICE_INNER_SHOWBUTTON = 1009;

    public static final int NOTICE_INNER_HIDEBUTTON = 1010;

    public static final String NOTICE_INDEX = "noticeIndex";

    public static final String NOTICE_TITLE_INDEX = "titlenoticeIndex";

    public static final int SETTING_INNER_SETTINGVIEW = 4001;

    public static final int SETTING_INNER_LOGINVIEW = 4002;

    public static final int SETTING_INNER_MODIFYPASSWORDVIEW = 4003;

    public static final int CONSTRACT_INNER_LOGIN = 3001;

    public static final int CONSTRACT_INNER_FELLOWLIST = 3002;

    public static final int CONSTRACT_INNER_FELLOWDETAIL = 3003;

    public static final int CONSTRACT_INNER_ADMINL = 3004;

    public static final int CONSTRACT_INNER_ADMINLPAGE = 3005;

    public static final int CONSTRACT_INNER_ADMINLSUBMIT = 3006;

    /**
     * AbsenceDealPerformActivity sends this as the Message.what to the hide-right-button handler
     * on every resume.
     */
    public static final int CONSTRACT_INNER_HIDEBUTTON = 3007;

    public static final int CONSTRACT_INNER_SHOWBUTTON = 3008;

    public static final String CONSTRACT_INDEX = "constractIndex";

    public static final String CONSTRACT_TITLE_INDEX = "titleconstractIndex";

    public static final int HOMEWORK_INNER_WEBVIEW = 5001;

    public static final int HOMEWORK_INNER_LIST = 5002;

    public static final int HOMEWORK_INNER_DAY_LIST = 5003;

    public static final int HOMEWORK_INNER_DETAIL_LIST = 5004;

    public static final String HOMEWORK_INDEX = "homeworkIndex";

    public static final String HOMEWORK_TITLE_INDEX = "titlehomeworkIndex";

    /**
     * DIALOG makes the absence upload handler open the gallery/camera chooser. IMAGELIB and CAMERA
     * tag the message that carries the chosen path back to the upload callback.
     */
    public static final int ABS_UPLOAD_DIALOG_MESSAGE = 8001;

    public static final int ABS_UPLOAD_IMAGELIB_MESSAGE = 8002;

    public static final int ABS_UPLOAD_CAMERA_MESSAGE = 8003;

    public static final int ABS_UPLOAD_IMAGELIB_REQUESTCODE = 8004;

    public static final int ABS_UPLOAD_CAMERA_REQUESTCODE = 8005;

    /**
     * These mirror the absence upload codes one for one, offset by exactly 1000 (9001–9005 against
     * 8001–8005).
     */
    public static final int UPLOAD_DIALOG_MESSAGE = 9001;

    public static final int UPLOAD_IMAGELIB_MESSAGE = 9002;

    public static final int UPLOAD_CAMERA_MESSAGE = 9003;

    public static final int UPLOAD_IMAGELIB_REQUESTCODE = 9004;

    public static final int UPLOAD_CAMERA_REQUESTCODE = 9005;
}
