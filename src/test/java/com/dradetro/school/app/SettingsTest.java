/*
 * Drives the settings tab of the tab shell against the stub server. It checks both the screen and
 * what the app saved through SharePrefUtil under keys such as username, userpass, userrole, lang,
 * toggle and login_always. The settings page is a ViewFlipper: child 0 is the main screen, 1 the
 * login form and 2 the change-password form. setUp resets the server and starts the app, so each
 * test begins on a running shell. The helpers open settings, log in, change the password and pick
 * a language by filling fields and clicking, and server answers are awaited through Host.waitFor.
 */
package com.dradetro.school.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dradetro.school.app.ui.TabManagerActivity;
import com.dradetro.school.app.util.SharePrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Host;
import stubserver.SchoolServer;

/** The settings tab: login, logout, change password, language and switches, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Set in setUp and set again when a test relaunches the app, so the helpers always act on the
	 * latest shell.
	 */
	private TabManagerActivity tabs;

	@Before
	public void setUp() {
		SchoolServer.reset();
		tabs = Host.startApp();
	}

	@Test
	public void logsInFromSettings() {
		Activity page = settings();
		// Logged out, this row opens the login form; logged in, it asks whether to log out
		// instead.
		page.findViewById(R.id.account_layout).performClick();
		Host.idle();
		assertEquals(1, flipper(page).getDisplayedChild());

		logIn(page.findViewById(R.id.view_settinglogin), "parent01", "parent01pw");
		// The stored username is the sign that the server's answer arrived; the other keys are
		// read only after it.
		Host.waitFor(() -> !SharePrefUtil.getString("username", "").isEmpty());
		assertEquals("parent01pw", SharePrefUtil.getString("userpass", ""));
		// The role comes from the server's login answer, not from anything the user typed.
		assertEquals("parent", SharePrefUtil.getString("userrole", ""));
		// The password travels in the body, not in the address that logs keep.
		assertTrue(SchoolServer.data().requestLines.contains("POST /api/Register/Login"));
		assertEquals(0, flipper(page).getDisplayedChild());
		// The account row now shows the user's name, and the change-password button appears.
		assertEquals("parent01", text(page, R.id.passport_name));
		assertEquals(View.VISIBLE, page.findViewById(R.id.btn_modifyPassword).getVisibility());
		assertEquals(page.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusesEmptyFieldsAndWrongPassword() {
		Activity page = settings();
		page.findViewById(R.id.account_layout).performClick();
		Host.idle();
		View login = page.findViewById(R.id.view_settinglogin);
		logIn(login, "", "parent01pw");
		// Empty fields are refused on the client at once, so these toasts need no waiting.
		assertEquals("請輸入你的帳戶!", ShadowToast.getTextOfLatestToast());
		logIn(login, "parent01", "");
		assertEquals("請輸入你的密碼!", ShadowToast.getTextOfLatestToast());

		logIn(login, "parent01", "wrong");
		// A wrong password waits for the server's refusal; nothing is stored and the login form
		// stays.
		Host.waitFor(() -> page.getString(R.string.login_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", SharePrefUtil.getString("username", ""));
		assertEquals(1, flipper(page).getDisplayedChild());
	}

	@Test
	public void logsOutAndEmptiesTheTabs() {
		loggedIn("parent01", "parent01pw");
		// Tabs 1, 2, 3 and 5 are each loaded until they hold rows, so that clearing them on logout
		// can be seen.
		tabs.findViewById(R.id.tabmanager_viewlayout1).performClick();
		Activity notices = Host.page(tabs);
		ListView noticeList = (ListView) notices.findViewById(R.id.schoolnoticelistview);
		Host.waitFor(() -> noticeList.getAdapter() != null && noticeList.getAdapter().getCount() > 0);
		tabs.findViewById(R.id.tabmanager_viewlayout2).performClick();
		Activity absence = Host.page(tabs);
		ListView leaveList = (ListView) absence.findViewById(R.id.abslistview);
		Host.waitFor(() -> rows(leaveList) > 0);
		tabs.findViewById(R.id.tabmanager_viewlayout3).performClick();
		ListView messageList = (ListView) Host.page(tabs).findViewById(R.id.constractlistview);
		Host.waitFor(() -> rows(messageList) > 0);
		tabs.findViewById(R.id.tabmanager_viewlayout5).performClick();
		ListView childList = (ListView) Host.page(tabs).findViewById(R.id.hwlistview);
		Host.waitFor(() -> rows(childList) > 0);

		Activity page = settings();
		page.findViewById(R.id.account_layout).performClick();
		Host.idle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(page.getString(R.string.ask_logout), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waiting for the cleared username covers the server call, and the idle that follows lets
		// the tabs finish emptying.
		Host.waitFor(() -> SharePrefUtil.getString("username", "").isEmpty());
		Host.idle();

		assertTrue(SchoolServer.data().logouts.contains("parent01"));
		// Logged out, the row shows the general-user label and the change-password button is only
		// made invisible, not gone.
		assertEquals(page.getString(R.string.general_user), text(page, R.id.passport_name));
		assertEquals(View.INVISIBLE, page.findViewById(R.id.btn_modifyPassword).getVisibility());
		assertEquals(0, noticeList.getAdapter().getCount());
		assertEquals(0, rows(leaveList));
		assertEquals(0, rows(childList));
		// The contacts list is rebuilt when the tab comes back.
		tabs.findViewById(R.id.tabmanager_viewlayout3).performClick();
		Host.idle();
		assertEquals(0, rows(messageList));
	}

	@Test
	public void changesThePassword() {
		Activity page = loggedIn("parent01", "parent01pw");
		page.findViewById(R.id.btn_modifyPassword).performClick();
		Host.idle();
		assertEquals(2, flipper(page).getDisplayedChild());
		changePassword(page, "parent01pw", "fresh22", "fresh22");
		Host.waitFor(() -> flipper(page).getDisplayedChild() == 0);
		assertEquals(page.getString(R.string.modify_password_sucess), ShadowToast.getTextOfLatestToast());
		// The new password replaces the stored one only after the server accepted the change.
		assertEquals("fresh22", SharePrefUtil.getString("userpass", ""));
		assertTrue(SchoolServer.data().requestLines.contains("POST /api/Register/ChangePassword"));

		// Logging out and back in proves the server itself changed the password: the old one now
		// fails and the new one succeeds.
		page.findViewById(R.id.account_layout).performClick();
		Host.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> SharePrefUtil.getString("username", "").isEmpty());
		page.findViewById(R.id.account_layout).performClick();
		Host.idle();
		View login = page.findViewById(R.id.view_settinglogin);
		logIn(login, "parent01", "parent01pw");
		Host.waitFor(() -> page.getString(R.string.login_fail).equals(ShadowToast.getTextOfLatestToast()));
		logIn(login, "parent01", "fresh22");
		Host.waitFor(() -> "parent01".equals(SharePrefUtil.getString("username", "")));
	}

	@Test
	public void refusesABadPasswordChange() {
		Activity page = loggedIn("parent01", "parent01pw");
		page.findViewById(R.id.btn_modifyPassword).performClick();
		Host.idle();
		changePassword(page, "", "fresh22", "fresh22");
		assertEquals(page.getString(R.string.enter_oldpassword), ShadowToast.getTextOfLatestToast());
		changePassword(page, "parent01pw", "", "");
		assertEquals(page.getString(R.string.enter_newpassword), ShadowToast.getTextOfLatestToast());
		changePassword(page, "parent01pw", "fresh22", "fresh23");
		assertEquals(page.getString(R.string.password_notmatch), ShadowToast.getTextOfLatestToast());
		// A mismatch clears both new-password fields so that the user types them again.
		assertEquals("", text(page, R.id.txt_newpassword));
		assertEquals("", text(page, R.id.txt_newpassword_comfirm));

		// A wrong old password passes the client checks and is refused by the server; the form
		// stays on child 2.
		changePassword(page, "wrong", "fresh22", "fresh22");
		Host.waitFor(() -> page.getString(R.string.modify_password_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, flipper(page).getDisplayedChild());
		// Both the server's record and the stored copy keep the old password after the refusal.
		assertEquals("parent01pw", SchoolServer.data().user("parent01").password);
		assertEquals("parent01pw", SharePrefUtil.getString("userpass", ""));
	}

	@Test
	public void switchesLanguage() {
		Activity page = settings();
		chooseLanguage(page, 1);
		// Item 1 is saved as "eng", and the footer, header and settings labels all switch at once.
		assertEquals("eng", SharePrefUtil.getString("lang", ""));
		assertEquals("School Info Circulars Leave Contacts Settings Homework", footer());
		assertEquals("Settings", text(tabs, R.id.tab0_title));
		assertEquals("Language", text(page, R.id.tv_lang));
		assertEquals("Message alerts", text(page, R.id.push_message));
		assertEquals("Stay logged in", text(page, R.id.checkBox_login_text));
		assertEquals("Change Password", text(page, R.id.btn_modifyPassword));

		page.findViewById(R.id.btn_lang).performClick();
		Host.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Reopened, the language list marks the saved choice, item 1.
		assertEquals(1, dialog.getListView().getCheckedItemPosition());
		// Dismissed without confirming, so nothing changes before the next choice.
		dialog.dismiss();
		chooseLanguage(page, 0);
		// Item 0 is saved as "zh-rTW".
		assertEquals("zh-rTW", SharePrefUtil.getString("lang", ""));
		assertEquals("學校資訊 學校通告 請假出勤 聯絡通訊 設定 家課", footer());
		assertEquals("語言選擇", text(page, R.id.tv_lang));
	}

	@Test
	public void keepsTheSwitchesAndForgetsTheUserWhenNotStayingLoggedIn() {
		Activity page = loggedIn("parent01", "parent01pw");
		page.findViewById(R.id.btn_message).performClick();
		page.findViewById(R.id.checkBox_login).performClick();
		// The default true passed to getBoolean means false can only come from a saved value.
		assertFalse(SharePrefUtil.getBoolean("toggle", true));
		assertFalse(SharePrefUtil.getBoolean("login_always", true));

		// The relaunch shows which settings survive: with login_always off, username and userpass
		// are cleared, while the news toggle stays off.
		tabs = Host.startApp();
		assertEquals("", SharePrefUtil.getString("username", ""));
		assertEquals("", SharePrefUtil.getString("userpass", ""));
		page = settings();
		assertEquals(page.getString(R.string.general_user), text(page, R.id.passport_name));
		assertFalse(((CheckBox) page.findViewById(R.id.checkBox_login)).isChecked());
		ImageView newsRemind = (ImageView) page.findViewById(R.id.btn_message);
		// The toggle's drawable is the "no" image, so the switched-off state is shown after the
		// relaunch too.
		assertEquals(R.drawable.btn_toggle_no, shadowOf(newsRemind.getDrawable()).getCreatedFromResId());
	}

	// ---------------------------------------------------------------- helpers

	private Activity settings() {
		// Tab 4 is settings; the page is read after idling so the shell has swapped it in.
		tabs.findViewById(R.id.tabmanager_viewlayout4).performClick();
		Host.idle();
		return Host.page(tabs);
	}

	/** Opens settings and logs in through its login page, as the user would. */
	private Activity loggedIn(String user, String password) {
		Activity page = settings();
		page.findViewById(R.id.account_layout).performClick();
		Host.idle();
		logIn(page.findViewById(R.id.view_settinglogin), user, password);
		// Returns only once the username is stored, and the extra idle lets the page refresh to
		// its logged-in state.
		Host.waitFor(() -> user.equals(SharePrefUtil.getString("username", "")));
		Host.idle();
		return page;
	}

	private static void logIn(View login, String user, String password) {
		((EditText) login.findViewById(R.id.txt_username)).setText(user);
		((EditText) login.findViewById(R.id.txt_password)).setText(password);
		// The lookups are scoped to the login view passed in, so the same ids elsewhere on the
		// page are not hit.
		login.findViewById(R.id.btn_login).performClick();
	}

	private static void changePassword(Activity page, String old, String fresh, String confirm) {
		((EditText) page.findViewById(R.id.txt_oldpassword)).setText(old);
		((EditText) page.findViewById(R.id.txt_newpassword)).setText(fresh);
		((EditText) page.findViewById(R.id.txt_newpassword_comfirm)).setText(confirm);
		// Nothing is awaited here; callers check the client toasts at once and wait for server
		// answers themselves.
		page.findViewById(R.id.btn_submit_password).performClick();
	}

	private static void chooseLanguage(Activity page, int item) {
		page.findViewById(R.id.btn_lang).performClick();
		Host.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Choosing an item only marks it; the positive button then saves the choice and applies
		// it.
		shadowOf(dialog).clickOnItem(item);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
	}

	private String footer() {
		int[] ids = { R.id.tabmanager_tv0, R.id.tabmanager_tv1, R.id.tabmanager_tv2, R.id.tabmanager_tv3,
				R.id.tabmanager_tv4, R.id.tabmanager_tv5 };
		StringBuilder labels = new StringBuilder();
		for (int id : ids) {
			// Joins the six footer labels with single spaces, in tab order 0 to 5.
			labels.append(labels.length() == 0 ? "" : " ").append(text(tabs, id));
		}
		return labels.toString();
	}

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static ViewFlipper flipper(Activity page) {
		return (ViewFlipper) page.findViewById(R.id.settingflipperview);
	}

	private static int rows(ListView list) {
		// A list with no adapter yet counts as empty, and header views are subtracted so only data
		// rows count.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
	}
}
