/*
 * Robolectric tests that drive the contacts tab through clicks and check the results against the
 * data held by SchoolServer. They check its ViewFlipper pages, list rows, header text, dialogs and
 * toasts. Each test starts from Host.setUp, a SchoolServer.reset and a newly started app, so
 * messages and admin submissions begin from the same contents. The helpers chain together:
 * openTabAndLogIn taps tab 3, confirms the not-logged-in dialog and hands over to logIn, which
 * fills the login page and waits for a toast; logInAsParent then also waits for two list rows.
 * Every page lookup goes through Host.page, so views are read from whichever activity the tab host
 * embeds at that moment.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dradetro.school.app.ui.TabManagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Host;
import stubserver.SchoolData.AdminMessage;
import stubserver.SchoolServer;

/** The contacts tab: logging in there, the messages from the school, reading one, writing to the admin. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	/**
	 * The tab host started before each test; the header, the tab buttons and the back and forward
	 * toggles are looked up through it.
	 */
	private TabManagerActivity tabs;

	@Before
	public void setUp() {
		Host.setUp();
		// The server data is reset before the app starts, so the counts asserted later (two
		// messages for parent01, one admin message) always start from the same contents.
		SchoolServer.reset();
		tabs = Host.startApp();
	}

	@Test
	public void notLoggedIn_dialogThenLoginPageThenList() {
		// Tab 3 is the contacts tab; with nobody logged in, it leaves the loading view visible and
		// raises the not-login dialog.
		tabs.findViewById(R.id.tabmanager_viewlayout3).performClick();
		Host.idle();
		assertEquals(View.VISIBLE, page().findViewById(R.id.fellowloadview).getVisibility());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(tabs.getString(R.string.not_login), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		// The dialog's positive button switches the flipper to child 3, the login page.
		assertEquals(3, flipper().getDisplayedChild());

		logIn("teacher01", "teacher01pw");
		// Child 0 is the message list, and this teacher account has exactly one message, so the
		// wait ends only once the list is shown and filled.
		Host.waitFor(() -> flipper().getDisplayedChild() == 0 && list().getAdapter().getCount() == 1);
		assertEquals("Staff meeting", rowText(0, R.id.title));
		// The loading view is gone once the list has arrived.
		assertEquals(View.GONE, page().findViewById(R.id.fellowloadview).getVisibility());
		assertEquals(tabs.getString(R.string.constract_info), header());
	}

	@Test
	public void embeddedThePromptIsBuiltOnTheGroupAndTheLoginPageStaysOnResume() {
		// Opens the contacts page once so that page() has an activity to give a parent to below.
		reopenTab();
		// The host's part: on a device the embedded page has the group as getParent().
		shadowOf(page()).setParent(tabs);
		reopenTab();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's context wraps the tab group itself, which shows the prompt was built on the
		// parent rather than on the embedded page.
		assertSame(tabs, ((ContextWrapper) dialog.getContext()).getBaseContext());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		reopenTab();
		// After confirming, switching away and back must keep the login page (child 3) rather than
		// resetting the flipper.
		assertEquals(3, flipper().getDisplayedChild());
	}

	@Test
	public void otherRolesSeeNoRight() {
		// A student account logs in successfully but lacks the role for contacts, so a no_right
		// toast appears and the flipper stays on the login page.
		openTabAndLogIn("s1001", "s1001pw");
		assertTrue(ShadowToast.showedToast(tabs.getString(R.string.no_right)));
		assertEquals(3, flipper().getDisplayedChild());

		// A student already logged in is refused again when the tab comes back.
		ShadowToast.reset();
		tabs.findViewById(R.id.tabmanager_viewlayout0).performClick();
		tabs.findViewById(R.id.tabmanager_viewlayout3).performClick();
		Host.idle();
		assertEquals(tabs.getString(R.string.no_right), ShadowToast.getTextOfLatestToast());
		// No list is loaded for a refused role, so the loading view stays visible.
		assertEquals(View.VISIBLE, page().findViewById(R.id.fellowloadview).getVisibility());
	}

	@Test
	public void listShowsTheUsersMessagesFromTheSchool() {
		logInAsParent();
		// Newest first: M2 (unread), then M1 (read).
		assertEquals("School fees", rowText(0, R.id.title));
		// A row's info text is the toString of the message date in the server data, so the check
		// follows whatever date that data holds.
		assertEquals(SchoolServer.data().message("M2").date.toString(), rowText(0, R.id.info));
		assertEquals(tabs.getString(R.string.unread), rowText(0, R.id.isreaded));
		// rowIcon returns the resource id the drawable was created from: unread rows use
		// mail_not_read, read rows use mail_readed.
		assertEquals(R.drawable.mail_not_read, rowIcon(0));
		assertEquals("Welcome", rowText(1, R.id.title));
		assertEquals(SchoolServer.data().message("M1").date.toString(), rowText(1, R.id.info));
		assertEquals(tabs.getString(R.string.read), rowText(1, R.id.isreaded));
		assertEquals(R.drawable.mail_readed, rowIcon(1));
	}

	@Test
	public void openingAnUnreadMessageShowsItAndMarksItRead() {
		logInAsParent();
		// Row 0 is M2, the unread message; performItemClick is given a real row view built from
		// the adapter.
		list().performItemClick(list().getAdapter().getView(0, null, list()), 0, 0);
		Host.idle();
		// Child 1 is the detail page with the message title and detail text.
		assertEquals(1, flipper().getDisplayedChild());
		assertEquals("School fees", ((TextView) page().findViewById(R.id.title)).getText().toString());
		assertEquals(SchoolServer.data().message("M2").detail,
				((TextView) page().findViewById(R.id.detail)).getText().toString());
		// The read flag is set on the server asynchronously, so the test polls the data until M2
		// reads as true.
		Host.waitFor(() -> SchoolServer.data().message("M2").read);

		tabs.findViewById(R.id.backtoggle).performClick();
		// Back returns to the list; the wait lasts until row 0 shows the read label, not just
		// until the flipper switches.
		Host.waitFor(() -> flipper().getDisplayedChild() == 0
				&& tabs.getString(R.string.read).equals(rowText(0, R.id.isreaded)));
		assertEquals("School fees", rowText(0, R.id.title));
		assertEquals(R.drawable.mail_readed, rowIcon(0));
		assertEquals(tabs.getString(R.string.constract_info), header());
	}

	@Test
	public void writingToTheAdminThroughTheHiddenForwardButton() {
		View forward = openAdminForm();
		// Child 2 is the admin form under the constract_admininfo header; the forward toggle stays
		// invisible yet still takes clicks, which is how the form is reached and submitted.
		assertEquals(2, flipper().getDisplayedChild());
		assertEquals(tabs.getString(R.string.constract_admininfo), header());
		assertEquals(View.INVISIBLE, forward.getVisibility());

		type(R.id.ed_msgcontent, "Bus route");
		type(R.id.ed_content, "Please add a stop near Park Road.");
		// This second press of the forward toggle, made while the form is showing, submits the two
		// fields.
		forward.performClick();
		Host.waitFor(() -> tabs.getString(R.string.submit_sucess).equals(ShadowToast.getTextOfLatestToast())
				&& flipper().getDisplayedChild() == 0);
		// Exactly one AdminMessage is stored, with the logged-in user as sender and the two typed
		// fields as message and content.
		assertEquals(1, SchoolServer.data().adminMessages.size());
		AdminMessage sent = SchoolServer.data().adminMessages.get(0);
		assertEquals("parent01", sent.from);
		assertEquals("Bus route", sent.message);
		assertEquals("Please add a stop near Park Road.", sent.content);
		assertEquals(tabs.getString(R.string.constract_info), header());
		assertEquals(View.INVISIBLE, forward.getVisibility());
	}

	@Test
	public void anEmptyFieldSendsNothingToTheAdmin() {
		View forward = openAdminForm();
		// The three cases are both fields empty, subject empty and content empty; each must be
		// refused with the same literal toast and leave child 2 showing.
		String[][] cases = { { "", "" }, { "", "Some text" }, { "Subject", "" } };
		ShadowToast.reset();
		for (String[] c : cases) {
			type(R.id.ed_msgcontent, c[0]);
			type(R.id.ed_content, c[1]);
			forward.performClick();
			// An idle rather than a waitFor: the refusal is expected at once, without any server
			// round trip.
			Host.idle();
			assertEquals("輸入內容不能爲空!", ShadowToast.getTextOfLatestToast());
			assertEquals(2, flipper().getDisplayedChild());
		}
		// Filled in, the same form still submits; the refused presses sent nothing (no failure came back).
		type(R.id.ed_msgcontent, "Subject");
		type(R.id.ed_content, "Some text");
		forward.performClick();
		Host.waitFor(() -> flipper().getDisplayedChild() == 0);
		// The count of one shows that only the final, filled press reached the server.
		assertEquals(1, SchoolServer.data().adminMessages.size());
		assertTrue(!ShadowToast.showedToast(tabs.getString(R.string.submit_fail)));
	}

	/**
	 * Switching to tab 0 and back to tab 3 makes the contacts page run its entry checks again, as
	 * returning to the tab does on a device.
	 */
	private void reopenTab() {
		tabs.findViewById(R.id.tabmanager_viewlayout0).performClick();
		tabs.findViewById(R.id.tabmanager_viewlayout3).performClick();
		Host.idle();
	}

	private void logInAsParent() {
		openTabAndLogIn("parent01", "parent01pw");
		// parent01 has two messages; the null check keeps the poll from failing before the adapter
		// is set.
		Host.waitFor(() -> list().getAdapter() != null && list().getAdapter().getCount() == 2);
	}

	/** Presses the hidden forward button once from the list, as its click handler runs (3005). */
	private View openAdminForm() {
		logInAsParent();
		View forward = tabs.findViewById(R.id.forwardtoggle);
		forward.performClick();
		Host.idle();
		return forward;
	}

	/**
	 * Presses the dialog's positive button unconditionally, so it expects nobody to be logged in
	 * and the not-login dialog to be the latest one shown.
	 */
	private void openTabAndLogIn(String user, String password) {
		tabs.findViewById(R.id.tabmanager_viewlayout3).performClick();
		Host.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		logIn(user, password);
	}

	private void logIn(String user, String password) {
		type(R.id.txt_username, user);
		type(R.id.txt_password, password);
		page().findViewById(R.id.btn_login).performClick();
		// Both a successful and a refused login end in a toast, so its appearance marks the login
		// round trip as finished; the idle then runs any work posted after it.
		Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		Host.idle();
	}

	/**
	 * Resolved again on every call rather than cached, so it follows the page the host currently
	 * shows.
	 */
	private Activity page() {
		return Host.page(tabs);
	}

	private ViewFlipper flipper() {
		return (ViewFlipper) page().findViewById(R.id.fellowflipperview);
	}

	private ListView list() {
		return (ListView) page().findViewById(R.id.constractlistview);
	}

	private String header() {
		return ((TextView) tabs.findViewById(R.id.tab0_title)).getText().toString();
	}

	/**
	 * Sets the field's text directly, without key events.
	 */
	private void type(int id, String text) {
		((TextView) page().findViewById(id)).setText(text);
	}

	/**
	 * Builds a new row view from the adapter for the position (no view to reuse), so rows can be
	 * read without any layout pass.
	 */
	private String rowText(int row, int id) {
		return ((TextView) list().getAdapter().getView(row, null, list()).findViewById(id)).getText().toString();
	}

	/**
	 * Compares by source resource id because drawables have no equality that matches R.drawable
	 * ids.
	 */
	private int rowIcon(int row) {
		ImageView icon = (ImageView) list().getAdapter().getView(row, null, list()).findViewById(R.id.imgdot);
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}
}
