/*
 * Robolectric tests for the homework tab (tab 5), covering its highlight and header, the
 * not-logged-in dialog and its own login page, and the list of children by role. They also cover
 * the detail page, where back and forward arrows step through homework pages in a WebView. Each
 * test starts from Host.setUp, a SchoolServer reset and a newly started app. loggedIn opens the
 * tab, confirms the dialog and logs in on that page, then waits for flipper child 0 and a saved
 * username. tapChild waits for the WebView URL to change, so arrow checks see the page just
 * loaded, and expected URLs are built from the school.base_url system property.
 */
package com.dradetro.school.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dradetro.school.app.ui.HomeworkActivity;
import com.dradetro.school.app.ui.TabManagerActivity;
import com.dradetro.school.app.util.SharePrefUtil;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Host;
import stubserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class HomeworkTest {

	private TabManagerActivity tabs;

	@Before
	public void setUp() {
		Host.setUp();
		SchoolServer.reset();
		tabs = Host.startApp();
	}

	@Test
	public void sixthTabShowsTheHomeworkPage() {
		homeworkTab();
		assertTrue(Host.page(tabs) instanceof HomeworkActivity);
		assertEquals(tabs.getString(R.string.homework_info), text(tabs, R.id.tab0_title));
		// The selected tab has the big_button_up_black background, while an unselected tab has
		// none, which background() reports as 0.
		assertEquals(R.drawable.big_button_up_black, background(tabs.findViewById(R.id.tabmanager_viewlayout5)));
		assertEquals(0, background(tabs.findViewById(R.id.tabmanager_viewlayout0)));
	}

	@Test
	public void notLoggedInLogsInFromTheDialogAndShowsTheChildren() {
		homeworkTab();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message is compared with this literal text rather than with a resource string.
		assertEquals("你尚未登入", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		Activity page = Host.page(tabs);
		// view_hmlogin is the flipper's login child, shown after the dialog is confirmed.
		assertEquals(R.id.view_hmlogin, flipper(page).getCurrentView().getId());
		logIn(page, "parent01", "parent01pw");
		assertEquals(0, flipper(page).getDisplayedChild());
		// rows joins each row's title and info; parent01 has two children, listed in this order.
		assertEquals("s1001 Chan Siu Ming, s1002 Chan Siu Fong", rows(page));
	}

	@Test
	public void embeddedThePromptIsBuiltOnTheGroupAndTheLoginPageStaysOnResume() {
		homeworkTab();
		// The host's part: on a device the embedded page has the group as getParent().
		shadowOf(Host.page(tabs)).setParent(tabs);
		reopenTab();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's context wraps the tab group itself, showing the prompt was built on the
		// parent.
		assertSame(tabs, ((ContextWrapper) dialog.getContext()).getBaseContext());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		reopenTab();
		// After confirming, switching away and back must keep the login child in place.
		assertEquals(R.id.view_hmlogin, flipper(Host.page(tabs)).getCurrentView().getId());
	}

	@Test
	public void studentSeesTheirOwnEntry() {
		Activity page = loggedIn("s1001", "s1001pw");
		// A student sees only their own row.
		assertEquals("s1001 Chan Siu Ming", rows(page));
	}

	@Test
	public void otherRolesAreRefused() {
		// A teacher logs in here; leaving the tab and coming back must raise the refusal toast,
		// shown as literal text, and leave the loading view visible.
		Activity page = loggedIn("teacher01", "teacher01pw");
		tabs.findViewById(R.id.tabmanager_viewlayout0).performClick();
		homeworkTab();
		assertEquals("你所在的組無此權限!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, page.findViewById(R.id.homeworkloadview).getVisibility());
	}

	@Test
	public void tappingAChildShowsItsFirstPage() {
		Activity page = loggedIn("parent01", "parent01pw");
		tapChild(page, 1);
		assertEquals(R.id.view_hmdetail, flipper(page).getCurrentView().getId());
		assertEquals(tabs.getString(R.string.homework_info), text(tabs, R.id.tab0_title));
		// Child 1 opens on its first page, H3, while the header keeps the homework title.
		assertEquals(page("H3"), webView(page).getUrl());
	}

	@Test
	public void arrowsStepThroughThePagesAndGreyAtTheEnds() {
		Activity page = loggedIn("parent01", "parent01pw");
		tapChild(page, 0);
		assertEquals(page("H1"), webView(page).getUrl());
		// Child 0 has pages H1 and H2 and opens on H1, with the left arrow active and the right
		// one grey.
		assertArrows(page, R.drawable.left, R.drawable.right_grey);
		page.findViewById(R.id.btn_back).performClick();
		assertEquals(page("H2"), webView(page).getUrl());
		assertArrows(page, R.drawable.left_grey, R.drawable.right);
		page.findViewById(R.id.btn_back).performClick();
		// A second back press at the last page stays on H2.
		assertEquals(page("H2"), webView(page).getUrl());
		page.findViewById(R.id.btn_forward).performClick();
		assertEquals(page("H1"), webView(page).getUrl());
		assertArrows(page, R.drawable.left, R.drawable.right_grey);

		page.findViewById(R.id.btn_back).performClick();
		tabs.findViewById(R.id.backtoggle).performClick();
		Host.idle();
		tapChild(page, 1);
		// Child 1 has only page H3, so both arrows are grey; a forward press still leaves H3
		// showing.
		assertArrows(page, R.drawable.left_grey, R.drawable.right_grey);
		page.findViewById(R.id.btn_forward).performClick();
		assertEquals(page("H3"), webView(page).getUrl());
	}

	@Test
	public void backReturnsToTheList() {
		Activity page = loggedIn("parent01", "parent01pw");
		tapChild(page, 0);
		tabs.findViewById(R.id.backtoggle).performClick();
		Host.idle();
		// The first back returns to the list and keeps the homework header; the second leaves the
		// tab for the home header.
		assertEquals(0, flipper(page).getDisplayedChild());
		assertEquals(tabs.getString(R.string.homework_info), text(tabs, R.id.tab0_title));
		tabs.findViewById(R.id.backtoggle).performClick();
		Host.idle();
		assertEquals(tabs.getString(R.string.schoolinfo_info), text(tabs, R.id.tab0_title));
	}

	@Test
	public void backGoesHomeWhenOpenedLoggedIn() {
		tabs.findViewById(R.id.tabmanager_viewlayout4).performClick();
		Host.idle();
		View login = Host.page(tabs).findViewById(R.id.view_settinglogin);
		// Logs in through the settings tab, after pressing account_layout, before the homework tab
		// is ever opened.
		Host.page(tabs).findViewById(R.id.account_layout).performClick();
		Host.idle();
		((EditText) login.findViewById(R.id.txt_username)).setText("parent01");
		((EditText) login.findViewById(R.id.txt_password)).setText("parent01pw");
		login.findViewById(R.id.btn_login).performClick();
		Host.waitFor(() -> !SharePrefUtil.getString("username", "").isEmpty());
		homeworkTab();
		assertEquals("s1001 Chan Siu Ming, s1002 Chan Siu Fong", rows(Host.page(tabs)));
		// With the login done elsewhere, one back from the list goes straight home and hides the
		// back toggle.
		tabs.findViewById(R.id.backtoggle).performClick();
		Host.idle();
		assertEquals(tabs.getString(R.string.schoolinfo_info), text(tabs, R.id.tab0_title));
		assertEquals(View.INVISIBLE, tabs.findViewById(R.id.backtoggle).getVisibility());
	}

	private void homeworkTab() {
		tabs.findViewById(R.id.tabmanager_viewlayout5).performClick();
		Host.idle();
	}

	private void reopenTab() {
		tabs.findViewById(R.id.tabmanager_viewlayout0).performClick();
		homeworkTab();
	}

	/** Logs in from the homework tab's own login page and waits for the list. */
	private Activity loggedIn(String user, String password) {
		homeworkTab();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		Activity page = Host.page(tabs);
		logIn(page, user, password);
		return page;
	}

	private static void logIn(Activity page, String user, String password) {
		((EditText) page.findViewById(R.id.txt_username)).setText(user);
		((EditText) page.findViewById(R.id.txt_password)).setText(password);
		page.findViewById(R.id.btn_login).performClick();
		// Login counts as done only when the list child is showing and a username has been saved.
		Host.waitFor(() -> flipper(page).getDisplayedChild() == 0 && !SharePrefUtil.getString("username", "").isEmpty());
	}

	private static void tapChild(Activity page, int position) {
		ListView list = page.findViewById(R.id.hwlistview);
		Host.waitFor(() -> list.getAdapter() != null);
		// The URL is captured first so that the wait cannot end on the page left from an earlier
		// child; no item view is passed to the click.
		String before = webView(page).getUrl();
		list.performItemClick(null, position, position);
		Host.waitFor(() -> webView(page).getUrl() != null && !webView(page).getUrl().equals(before));
	}

	private static String rows(Activity page) {
		ListView list = page.findViewById(R.id.hwlistview);
		Host.waitFor(() -> list.getAdapter() != null);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
			// Rows are joined with ", ", so two rows give "s1001 Chan Siu Ming, s1002 Chan Siu
			// Fong".
			sb.append(i == 0 ? "" : ", ").append(row.get("title")).append(' ').append(row.get("info"));
		}
		return sb.toString();
	}

	private static void assertArrows(Activity page, int back, int forward) {
		assertEquals(back, background(page.findViewById(R.id.btn_back)));
		assertEquals(forward, background(page.findViewById(R.id.btn_forward)));
	}

	private static int background(View v) {
		// A view without a background reports 0, so assertions can check for its absence.
		return v.getBackground() == null ? 0 : shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private static String page(String id) {
		// Expected homework page addresses follow the base URL from the school.base_url system
		// property, with the page id as a query parameter.
		return System.getProperty("school.base_url") + "/HomeworkPage?id=" + id;
	}

	private static ViewFlipper flipper(Activity page) {
		return page.findViewById(R.id.hmflipperview);
	}

	private static WebView webView(Activity page) {
		return page.findViewById(R.id.webview);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
