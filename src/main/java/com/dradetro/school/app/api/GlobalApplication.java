/*
 * Acts as a single process-wide holder that lets separate screens reach each other and share data.
 * The constructor stores the instance in a static field, so getInstance works once Android has
 * created the application object. Each getter and setter pair holds one value: Handlers that one
 * component sets and another fetches to post messages, parsed XML models, the focused tab index, a
 * LocalActivityManager, a registration id and a PDF file string. No method copies, checks or
 * clears a value. A getter therefore returns null (or 0) until its setter runs, and the last
 * setter call wins.
 */
package com.dradetro.school.app.api;

import android.app.Application;
import android.app.LocalActivityManager;
import android.os.Handler;

import com.dradetro.school.app.ui.view.SchoolInfoView;
import com.dradetro.school.app.util.SLog;
import com.dradetro.school.app.xml.model.CalendarArrayModel;
import com.dradetro.school.app.xml.model.ChildrenListModel;
import com.dradetro.school.app.xml.model.HomeworkDetailModel;
import com.dradetro.school.app.xml.model.HomeworkListModel;
import com.dradetro.school.app.xml.model.LeaveListModel;
import com.dradetro.school.app.xml.model.MenusListModel;
import com.dradetro.school.app.xml.model.MessageDetailListModel;
import com.dradetro.school.app.xml.model.MessageListModel;
import com.dradetro.school.app.xml.model.MessageToParentListModel;
import com.dradetro.school.app.xml.model.NoticeDetailModel;
import com.dradetro.school.app.xml.model.NoticeModel;
import com.dradetro.school.app.xml.model.SchoolInfoModel;

import java.util.List;

public class GlobalApplication extends Application {

	/**
	 * Like every Handler slot here, this one stays null until its setter is called, so a caller
	 * fetching it must check for null before posting.
	 */
	private Handler backHandler;
	/**
	 * Assigned in the constructor rather than in onCreate, so it is set as soon as Android
	 * instantiates the application object.
	 */
	private static GlobalApplication instance = null;
	/**
	 * The school info model is held by reference and is the same object for every caller that
	 * reads it.
	 */
	private SchoolInfoModel schoolInfoModel;
	private SchoolInfoView.ItemClickListener itemClickListener;
	private Handler observeHandler;
	/**
	 * The field is spelled dispath but is reached through getDispatchHandler and
	 * setDispatchHandler, so search for the method names when tracing its use.
	 */
	private Handler dispathHandler;
	private Handler noticeDispathHandler;
	private Handler constracDispathHandler;
	private Handler absenceDispathHandler;
	private Handler homeworkDispatHandler;
	private Handler submitHandler;
	private Handler submitCallBackHandler;
	private Handler noticeObserveHandler;
	private Handler constractObserveHandler;
	private Handler absenceObserveHandler;
	private Handler homeworkObserveHandler;
	private Handler langReloadInfoHandler;
	private Handler upLoadHandler;
	private Handler submitBackToFrontHandler;

	/**
	 * These accessors use fields declared further down; Java allows methods to refer to fields
	 * declared later in the class.
	 */
	public Handler getAbsUpHandlerCallBack() {
		return absUpHandlerCallBack;
	}

	public void setAbsUpHandlerCallBack(Handler absUpHandlerCallBack) {
		this.absUpHandlerCallBack = absUpHandlerCallBack;
	}

	public Handler getAbsUpLoadHandler() {
		return absUpLoadHandler;
	}

	public void setAbsUpLoadHandler(Handler absUpLoadHandler) {
		this.absUpLoadHandler = absUpLoadHandler;
	}

	public Handler getUpLoadHandlerCallBack() {
		return upLoadHandlerCallBack;
	}

	public void setUpLoadHandlerCallBack(Handler upLoadHandlerCallBack) {
		this.upLoadHandlerCallBack = upLoadHandlerCallBack;
	}

	/**
	 * This field and the two after it are only reachable through the accessors placed above their
	 * declarations.
	 */
	private Handler upLoadHandlerCallBack;
	private Handler absUpHandlerCallBack;
	private Handler absUpLoadHandler;
	private Handler showLoginHandler;
	private Handler switchToFellowListHandler;
	private Handler langHandler;
	private Handler langReloadInfoViewHandler;
	private Handler backToHomePageHandler;
	private Handler hideBackButton;
	private Handler hideRightButton;
	private HomeworkListModel homeworkListModel;
	private List<HomeworkDetailModel> homeworkDetailModelList;
	private NoticeModel noticeInfoModel;
	private NoticeDetailModel noticeDetailModel;
	private LeaveListModel leaveArrayModel;
	private CalendarArrayModel calendarModel;
	private ChildrenListModel childrensArrayModel;
	private MessageListModel messageListModel;
	private MessageToParentListModel messageToParentListModel;
	private MenusListModel menusListModel;
	private MessageDetailListModel messageDetailListModel;
	private Handler constractHideHandler;
	private Handler constractAdmin;
	/**
	 * An int field, so it reads 0 until setFocusTabIndex is called.
	 */
	private int focusTabIndex;
	/**
	 * The manager is stored by reference only; this class never starts, saves or destroys
	 * activities through it.
	 */
	private LocalActivityManager localActivityManager;
	private String regId;
	/**
	 * The PDF value is stored only as a string, and nothing in this class opens it or checks that
	 * it exists.
	 */
	private String pdfFile;
	private Handler reloadNoticeHandler;
	private Handler orientationHandler;

	/**
	 * Returns null if it is called before the constructor has run, for example from static code
	 * that runs before the application object exists.
	 */
	public static GlobalApplication getInstance() {
		return instance;
	}

	/**
	 * Android creates the application through this public no-argument constructor, so it must stay
	 * public and take no parameters.
	 */
	public GlobalApplication() {
		instance = this;
	}

	@Override
	public void onCreate() {
		// After calling through to the platform, it logs the process id, so each process that
		// creates this application logs its own id.
		super.onCreate();
		SLog.d("... Application onCreate... pid=" + android.os.Process.myPid());
	}
	
	public Handler getBackHandler() {
		return backHandler;
	}

	public void setBackHandler(Handler backHandler) {
		this.backHandler = backHandler;
	}

	public SchoolInfoView.ItemClickListener getItemClickListener() {
		return itemClickListener;
	}

	public void setItemClickListener(
			SchoolInfoView.ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public SchoolInfoModel getSchoolInfoModel() {
		return schoolInfoModel;
	}

	public void setSchoolInfoModel(SchoolInfoModel schoolInfoModel) {
		this.schoolInfoModel = schoolInfoModel;
	}

	public Handler getObserveHandler() {
		return observeHandler;
	}

	public void setObserveHandler(Handler observeHandler) {
		this.observeHandler = observeHandler;
	}

	/**
	 * The public name is spelled correctly even though the field behind it is not.
	 */
	public Handler getDispatchHandler() {
		return this.dispathHandler;
	}

	public void setDispatchHandler(Handler handler) {
		this.dispathHandler = handler;
	}

	/**
	 * Its matching setter appears further down, after the homework accessors.
	 */
	public Handler getNoticeDispathHandler() {
		return noticeDispathHandler;
	}

	/**
	 * The setter for the language reload handler comes before its getter, unlike most pairs here.
	 */
	public void setLangReloadInfoHandler(Handler langReloadInfoHandler) {
		this.langReloadInfoHandler = langReloadInfoHandler;
	}

	public Handler getLangReloadInfoHandler() {
		return this.langReloadInfoHandler;
	}

	public void setLangReloadInfoViewHandler(Handler langReloadInfoViewHandler) {
		this.langReloadInfoViewHandler = langReloadInfoViewHandler;
	}

	public Handler getLangReloadInfoViewHandler() {
		return this.langReloadInfoViewHandler;
	}

	public HomeworkListModel getHomeworkListModel() {
		return homeworkListModel;
	}

	public void setHomeworkListModel(HomeworkListModel homeworkListModel) {
		this.homeworkListModel = homeworkListModel;
	}

	/**
	 * Returns the stored list itself, so any change one caller makes to it is seen by every other
	 * caller.
	 */
	public List<HomeworkDetailModel> getHomeworkDetailModelList() {
		return homeworkDetailModelList;
	}

	/**
	 * Keeps the caller's list reference and does not copy it, so later changes to the caller's
	 * list show through here.
	 */
	public void setHomeworkDetailModelList(
			List<HomeworkDetailModel> homeworkDetailModelList) {
		this.homeworkDetailModelList = homeworkDetailModelList;
	}

	/**
	 * Pairs with getNoticeDispathHandler above.
	 */
	public void setNoticeDispathHandler(Handler noticeDispathHandler) {
		this.noticeDispathHandler = noticeDispathHandler;
	}

	public Handler getConstracDispathHandler() {
		return constracDispathHandler;
	}

	public void setConstracDispathHandler(Handler constracDispathHandler) {
		this.constracDispathHandler = constracDispathHandler;
	}

	public Handler getAbsenceDispathHandler() {
		return absenceDispathHandler;
	}

	public void setAbsenceDispathHandler(Handler absenceDispathHandler) {
		this.absenceDispathHandler = absenceDispathHandler;
	}

	public Handler getHomeworkDispatHandler() {
		return homeworkDispatHandler;
	}

	public void setHomeworkDispatHandler(Handler homeworkDispatHandler) {
		this.homeworkDispatHandler = homeworkDispatHandler;
	}

	public Handler getNoticeObserveHandler() {
		return noticeObserveHandler;
	}

	public void setNoticeObserveHandler(Handler noticeObserveHandler) {
		this.noticeObserveHandler = noticeObserveHandler;
	}

	public Handler getConstractObserveHandler() {
		return constractObserveHandler;
	}

	public void setConstractObserveHandler(Handler constractObserveHandler) {
		this.constractObserveHandler = constractObserveHandler;
	}

	public Handler getAbsenceObserveHandler() {
		return absenceObserveHandler;
	}

	public void setAbsenceObserveHandler(Handler absenceObserveHandler) {
		this.absenceObserveHandler = absenceObserveHandler;
	}

	public Handler getHomeworkObserveHandler() {
		return homeworkObserveHandler;
	}

	public void setHomeworkObserveHandler(Handler homeworkObserveHandler) {
		this.homeworkObserveHandler = homeworkObserveHandler;
	}

	public NoticeModel getNoticeInfoModel() {
		return noticeInfoModel;
	}

	public void setNoticeInfoModel(NoticeModel noticeInfoModel) {
		this.noticeInfoModel = noticeInfoModel;
	}

	public NoticeDetailModel getNoticeDetailModel() {
		return noticeDetailModel;
	}

	public void setNoticeDetailModel(NoticeDetailModel noticeDetailModel) {
		this.noticeDetailModel = noticeDetailModel;
	}

	/**
	 * This upload handler is separate from the upload callback handler and from the two
	 * absence-upload handlers, and each is set on its own.
	 */
	public Handler getUpLoadHandler() {
		return upLoadHandler;
	}

	public void setUpLoadHandler(Handler upLoadHandler) {
		this.upLoadHandler = upLoadHandler;
	}

	public LeaveListModel getLeaveArrayModel() {
		return leaveArrayModel;
	}

	public void setLeaveArrayModel(LeaveListModel leaveArrayModel) {
		this.leaveArrayModel = leaveArrayModel;
	}

	public ChildrenListModel getChildrensArrayModel() {
		return childrensArrayModel;
	}

	public void setChildrensArrayModel(ChildrenListModel childrensArrayModel) {
		this.childrensArrayModel = childrensArrayModel;
	}

	/**
	 * Holds the index last set by a caller; no range check is made against the number of tabs.
	 */
	public int getFocusTabIndex() {
		return focusTabIndex;
	}

	public void setFocusTabIndex(int focusTabIndex) {
		this.focusTabIndex = focusTabIndex;
	}

	public MessageListModel getMessageListModel() {
		return messageListModel;
	}

	public void setMessageListModel(MessageListModel messageListModel) {
		this.messageListModel = messageListModel;
	}

	public MessageToParentListModel getMessageToParentListModel() {
		return messageToParentListModel;
	}

	public void setMessageToParentListModel(
			MessageToParentListModel messageToParentListModel) {
		this.messageToParentListModel = messageToParentListModel;
	}

	public MenusListModel getMenusListModel() {
		return menusListModel;
	}

	public void setMenusListModel(MenusListModel menusListModel) {
		this.menusListModel = menusListModel;
	}

	public MessageDetailListModel getMessageDetailListModel() {
		return messageDetailListModel;
	}

	public void setMessageDetailListModel(
			MessageDetailListModel messageDetailListModel) {
		this.messageDetailListModel = messageDetailListModel;
	}

	public Handler getConstractHideHandler() {
		return constractHideHandler;
	}

	public void setConstractHideHandler(Handler constractHideHandler) {
		this.constractHideHandler = constractHideHandler;
	}

	public Handler getConstractAdmin() {
		return constractAdmin;
	}

	public void setConstractAdmin(Handler constractAdmin) {
		this.constractAdmin = constractAdmin;
	}

	/**
	 * Despite its name, this is a Handler slot, not a flag, and callers fetch it to post a
	 * message.
	 */
	public Handler getHideRightButton() {
		return hideRightButton;
	}

	public void setHideRightButton(Handler hideRightButton) {
		this.hideRightButton = hideRightButton;
	}

	public CalendarArrayModel getCalendarModel() {
		return calendarModel;
	}

	public void setCalendarModel(CalendarArrayModel calendarModel) {
		this.calendarModel = calendarModel;
	}

	/**
	 * Stays null until a component registers the login handler.
	 */
	public Handler getShowLoginHandler() {
		return showLoginHandler;
	}

	public void setShowLoginHandler(Handler showLoginHandler) {
		this.showLoginHandler = showLoginHandler;
	}

	public Handler getSwitchToFellowListHandler() {
		return switchToFellowListHandler;
	}

	public void setSwitchToFellowListHandler(
			Handler switchToFellowListHandler) {
		this.switchToFellowListHandler = switchToFellowListHandler;
	}

	public Handler getLangHandler() {
		return langHandler;
	}

	public void setLangHandler(Handler langHandler) {
		this.langHandler = langHandler;
	}

	public LocalActivityManager getLocalActivityManager() {
		return localActivityManager;
	}

	public void setLocalActivityManager(
			LocalActivityManager localActivityManager) {
		this.localActivityManager = localActivityManager;
	}

	public Handler getBackToHomePageHandler() {
		return backToHomePageHandler;
	}

	public void setBackToHomePageHandler(Handler backToHomePageHandler) {
		this.backToHomePageHandler = backToHomePageHandler;
	}

	public Handler getSubmitHandler() {
		return submitHandler;
	}

	public void setSubmitHandler(Handler submitHandler) {
		this.submitHandler = submitHandler;
	}

	public Handler getSubmitCallBackHandler() {
		return submitCallBackHandler;
	}

	public void setSubmitCallBackHandler(Handler submitCallBackHandler) {
		this.submitCallBackHandler = submitCallBackHandler;
	}

	/**
	 * Null until setRegId is called; an empty string passed to the setter is stored as given.
	 */
	public String getRegId() {
		return regId;
	}

	public void setRegId(String regId) {
		this.regId = regId;
	}

	public Handler getSubmitBackToFrontHandler() {
		return submitBackToFrontHandler;
	}

	public void setSubmitBackToFrontHandler(Handler submitBackToFrontHandler) {
		this.submitBackToFrontHandler = submitBackToFrontHandler;
	}

	/**
	 * The accessor name uses upper-case PDF, while the field behind it is pdfFile.
	 */
	public String getPDFFile() {
		return pdfFile;
	}

	public void setPDFFile(String pdfFile) {
		this.pdfFile = pdfFile;
	}

	public Handler getHideBackButton() {
		return hideBackButton;
	}

	public void setHideBackButton(Handler hideBackButton) {
		this.hideBackButton = hideBackButton;
	}

	public Handler getReloadNoticeHandler() {
		return reloadNoticeHandler;
	}

	public void setReloadNoticeHandler(Handler reloadNoticeHandler) {
		this.reloadNoticeHandler = reloadNoticeHandler;
	}

	/**
	 * As with the other Handlers, a message posted here runs on the looper the Handler was created
	 * with.
	 */
	public Handler getOrientationHandler() {
		return orientationHandler;
	}

	public void setOrientationHandler(Handler orientationHandler) {
		this.orientationHandler = orientationHandler;
	}

}
