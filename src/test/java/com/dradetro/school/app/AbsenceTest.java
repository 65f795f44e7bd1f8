/*
 * Robolectric tests of the absence tab against a stub school server: each test resets the server
 * data, starts the tab host, then drives the UI by clicks while checking dialogs, toasts, list
 * rows and the leaves the server stored. Login goes through the tab's not-logged-in prompt and the
 * login page. A parent's leave list carries the application form as its one header row, while a
 * student's list has none. Checks that follow a server reply poll with Host.waitFor, while dialog
 * steps drain the main looper with idle().
 */
package com.dradetro.school.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.artifex.mupdf.PdfView;
import com.dradetro.school.app.ui.TabManagerActivity;
import com.dradetro.school.app.ui.view.LoadView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Host;
import stubserver.MediaStore;
import stubserver.SchoolData.Leave;
import stubserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class AbsenceTest {

	private TabManagerActivity tabs;

	/**
	 * The server is reset before the app starts, so every test begins from the same seeded users
	 * and the two leaves L1 and L2, whatever earlier tests added.
	 */
	@Before
	public void setUp() {
		Host.setUp();
		SchoolServer.reset();
		tabs = Host.startApp();
	}

	/**
	 * A student logs in from the tab's prompt and lands on the list; a student's list has no form
	 * header, so its single record sits at position 0.
	 */
	@Test
	public void notLoggedInTheDialogLeadsToLoginAndTheList() {
		openAbsenceTab();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(tabs.getString(R.string.not_login), shadowOf(dialog).getMessage().toString());
		assertEquals("登入", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(page().findViewById(R.id.txt_username).isShown());
		typeLogin("s1001", "s1001pw");
		ListView list = page().findViewById(R.id.abslistview);
		Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertTrue(list.isShown());
		assertEquals("Chan Siu Ming - Sick leave", rowTitle(list, 0));
	}

	/**
	 * With the group set as the page's parent, the prompt's base context must be the group itself;
	 * after confirming, reopening the tab must show the login page again instead of a new prompt.
	 */
	@Test
	public void embeddedThePromptIsBuiltOnTheGroupAndTheLoginPageStaysOnResume() {
		openAbsenceTab();
		// The host's part: on a device the embedded page has the group as getParent().
		shadowOf(page()).setParent(tabs);
		reopenAbsenceTab();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertSame(tabs, ((ContextWrapper) dialog.getContext()).getBaseContext());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		reopenAbsenceTab();
		assertTrue(page().findViewById(R.id.txt_username).isShown());
	}

	/**
	 * A teacher's login is accepted, but the absence tab answers with the no_right toast and
	 * leaves the loading view shown.
	 */
	@Test
	public void otherRolesSeeNoRight() {
		logIn("teacher01", "teacher01pw");
		tabs.findViewById(R.id.tabmanager_viewlayout0).performClick();
		openAbsenceTab();
		assertEquals(tabs.getString(R.string.no_right), ShadowToast.getTextOfLatestToast());
		assertTrue(page().findViewById(R.id.absenceloadview).isShown());
	}

	/**
	 * Row 0 is the form header, so the two seeded records sit at positions 1 and 2.
	 */
	@Test
	public void parentSeesRecordsBelowAFormWithOneCheckboxPerChild() {
		ListView list = openList("parent01", "parent01pw");
		assertEquals(1, list.getHeaderViewsCount());
		assertEquals("Chan Siu Ming - Sick leave", rowTitle(list, 1));
		assertEquals("Chan Siu Fong - Casual leave", rowTitle(list, 2));
		List<CheckBox> boxes = views(form(list), CheckBox.class);
		assertEquals(2, boxes.size());
		assertEquals("ChanSiuMing", label(boxes.get(0)));
		assertEquals("ChanSiuFong", label(boxes.get(1)));
		assertTrue(!boxes.get(0).isChecked() && !boxes.get(1).isChecked());
	}

	/**
	 * Traces one full application: second child (S1002), second leave type (stored as "1"),
	 * half-day item 2 for the start stored as fromTime "1" and item 1 for the end stored as toTime
	 * "0", a 5-byte photo picked through the gallery intent, then the password dialog. The new
	 * leave L3 shows as row 3, after the header and the two seeded rows.
	 */
	@Test
	public void parentAppliesWithAPhotoAndTheListShowsIt() throws Exception {
		ListView list = openList("parent01", "parent01pw");
		View form = form(list);
		views(form, CheckBox.class).get(1).performClick();
		views(form, RadioButton.class).get(1).performClick();
		LocalDate from = LocalDate.now().plusDays(1);
		LocalDate to = LocalDate.now().plusDays(2);
		pickDate(dateFields(form).get(1), to);
		pickDate(dateFields(form).get(0), from);
		pickHalfDay(halfDayFields(form).get(0), 2);
		pickHalfDay(halfDayFields(form).get(1), 1);
		views(form, EditText.class).get(0).setText("Dentist");

		File photo = new File(tabs.getCacheDir(), "photo.jpg");
		Files.write(photo.toPath(), new byte[] { 1, 2, 3, 4, 5 });
		Uri image = MediaStore.add(photo);
		button(form, R.string.attachment).performClick();
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(Intent.ACTION_PICK, shadowOf(tabs).peekNextStartedActivityForResult().intent.getAction());
		assertEquals(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				shadowOf(tabs).peekNextStartedActivityForResult().intent.getData());
		// Handing back the picked image's content URI as the activity result is what attaches the
		// file; the server then records its name and its size of 5 bytes.
		Host.deliverResult(tabs, Activity.RESULT_OK, new Intent().setData(image));

		button(form, R.string.re_enter_pwd_ok).performClick();
		enterPassword("parent01pw");
		Host.waitFor(() -> list.getAdapter().getCount() == 4);
		Leave l = SchoolServer.data().leave("L3");
		assertEquals("S1002", l.studentId);
		assertEquals("1", l.type);
		assertEquals(from, l.from);
		assertEquals("1", l.fromTime);
		assertEquals(to, l.to);
		assertEquals("0", l.toTime);
		assertEquals("Dentist", l.reason);
		assertEquals(photo.getName(), l.fileName);
		assertEquals(5, l.fileSize);
		assertEquals("Chan Siu Fong - Sick leave", rowTitle(list, 3));
		assertEquals(tabs.getString(R.string.submit_sucess), ShadowToast.getTextOfLatestToast());

		// The next application, with no new pick, goes without the attachment.
		views(form, CheckBox.class).get(0).performClick();
		button(form, R.string.re_enter_pwd_ok).performClick();
		enterPassword("parent01pw");
		// Count 5 is the header, the three earlier rows and the new L4.
		Host.waitFor(() -> list.getAdapter().getCount() == 5);
		assertNull(SchoolServer.data().leave("L4").fileName);
	}

	/**
	 * Walks the form's checks: no child ticked, an end date before the start (rejected at pick
	 * time, the field reverting), a start after the end (refused on submit with the limit
	 * message), a wrong password, and finally a 15-day span from today to today+14 that the server
	 * refuses, so the store still holds only the two seeded leaves.
	 */
	@Test
	public void applicationChecksChildrenDatesPasswordAndTheDayLimit() {
		ListView list = openList("parent01", "parent01pw");
		View form = form(list);
		View submit = button(form, R.string.re_enter_pwd_ok);
		submit.performClick();
		assertEquals(tabs.getString(R.string.tick_student), ShadowToast.getTextOfLatestToast());

		views(form, CheckBox.class).get(0).performClick();
		TextView fromField = dateFields(form).get(0);
		TextView toField = dateFields(form).get(1);
		// The end field starts on today's date, which the rejected pick below must leave
		// unchanged.
		String today = toField.getText().toString();
		pickDate(toField, LocalDate.now().minusDays(1));
		assertEquals(tabs.getString(R.string.over_day), ShadowToast.getTextOfLatestToast());
		assertEquals(today, toField.getText().toString());

		// The end is still today, so a start of tomorrow puts the start after the end.
		pickDate(fromField, LocalDate.now().plusDays(1));
		submit.performClick();
		assertEquals("超出限制天數!", ShadowToast.getTextOfLatestToast());

		pickDate(fromField, LocalDate.now());
		pickDate(toField, LocalDate.now().plusDays(14));
		submit.performClick();
		enterPassword("wrong");
		assertEquals(tabs.getString(R.string.re_enter_pwd_error), ShadowToast.getTextOfLatestToast());
		enterPassword("parent01pw");
		// With the right password the request reaches the server, whose refusal shows as the
		// submit_fail toast.
		Host.waitFor(() -> tabs.getString(R.string.submit_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, SchoolServer.data().leaves.size());
	}

	@Test
	public void studentTapsARowAndItsRecordOpens() throws Exception {
		ListView list = openList("s1001", "s1001pw");
		assertRecordOpens(list, 0, "Chan Siu Ming - Sick leave", "L1");
	}

	/**
	 * Row 2 opens L2 as a PDF; then L1 is removed from the server before its row is tapped, and
	 * the page falls back to a WebView on the GetLeaveDetail address for L1.
	 */
	@Test
	public void aRecordOpensAsPdfOrElseInAWebView() throws Exception {
		ListView list = openList("parent01", "parent01pw");
		assertRecordOpens(list, 2, "Chan Siu Fong - Casual leave", "L2");

		// Back returns from the record to the list, so row 1 can be tapped next.
		tabs.findViewById(R.id.backtoggle).performClick();
		Host.idle();
		SchoolServer.data().leaves.remove(SchoolServer.data().leave("L1"));
		tapRow(list, 1);
		ViewGroup root = page().findViewById(R.id.view_absroot);
		Host.waitFor(() -> root.getChildCount() == 1 && root.getChildAt(0) instanceof WebView);
		assertTrue(shadowOf((WebView) root.getChildAt(0)).getLastLoadedUrl().endsWith("/Leave/GetLeaveDetail?ID=L1"));
	}

	/**
	 * A record with an empty ID must not leave a loading dialog showing after its row is tapped.
	 */
	@Test
	public void aRecordWithNoIdLeavesNoLoadingViewOpen() {
		// Blanked before login, so the list reply already carries the empty ID.
		SchoolServer.data().leave("L1").id = "";
		tapRow(openList("s1001", "s1001pw"), 0);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog instanceof LoadView && dialog.isShowing());
		}
	}

	// ------------------------------------------------------------------ helpers

	private Activity page() {
		// The activity currently shown inside the tab host; it changes as the tab moves between
		// prompt, login page and list, so it is looked up on each call rather than kept.
		return Host.page(tabs);
	}

	private void openAbsenceTab() {
		// Idling after the click lets the page start and show any prompt before the test inspects
		// it.
		tabs.findViewById(R.id.tabmanager_viewlayout2).performClick();
		Host.idle();
	}

	private void reopenAbsenceTab() {
		// Switching to tab 0 and back makes the absence page resume, which the resume checks need.
		tabs.findViewById(R.id.tabmanager_viewlayout0).performClick();
		openAbsenceTab();
	}

	private void typeLogin(String user, String password) {
		((EditText) page().findViewById(R.id.txt_username)).setText(user);
		((EditText) page().findViewById(R.id.txt_password)).setText(password);
		page().findViewById(R.id.btn_login).performClick();
	}

	/** Logs in through the absence tab's dialog and login page. */
	private void logIn(String user, String password) {
		openAbsenceTab();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		typeLogin(user, password);
		// Login ends only after the server's reply, so the login_success toast marks the point
		// where the next step can go on.
		Host.waitFor(() -> tabs.getString(R.string.login_success).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Logs in and returns the leave list once it is shown. */
	private ListView openList(String user, String password) {
		logIn(user, password);
		ListView list = page().findViewById(R.id.abslistview);
		// A non-null adapter is taken as the sign that the list reply has been shown.
		Host.waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/** The name beside a child's checkbox, spaces aside. */
	private static String label(CheckBox box) {
		// The name is the second child of the checkbox's row; spaces are stripped, so "Chan Siu
		// Ming" compares as "ChanSiuMing".
		return ((TextView) ((ViewGroup) box.getParent()).getChildAt(1)).getText().toString().replace(" ", "");
	}

	private static String rowTitle(ListView list, int position) {
		// Each adapter item is a Map whose "title" entry is the row text; positions count the
		// header, so a parent's first record is position 1.
		return String.valueOf(((java.util.Map<?, ?>) list.getAdapter().getItem(position)).get("title"));
	}

	private static void tapRow(ListView list, int position) {
		// Passes no view and uses the position as the id too.
		list.performItemClick(null, position, position);
		Host.idle();
	}

	/** Taps the row: the header shows its title, and its record (id) is downloaded and shown in PdfView. */
	private void assertRecordOpens(ListView list, int row, String title, String id) throws Exception {
		tapRow(list, row);
		// Checked right after the tap, before waiting for the download, so the title must be set
		// at tap time.
		assertEquals(title, ((TextView) tabs.findViewById(R.id.tab0_title)).getText());
		ViewGroup root = page().findViewById(R.id.view_absroot);
		// The first TextView under the root is the page label, so waiting for one waits for the
		// PDF view.
		Host.waitFor(() -> !views(root, TextView.class).isEmpty());
		assertTrue(root.getChildAt(0) instanceof PdfView);
		assertEquals("Page 1 / 1", views(root, TextView.class).get(0).getText().toString());
		// Read as ISO-8859-1 so each byte becomes one char and the plain text inside the PDF can
		// be searched, whatever other bytes it holds.
		String pdf = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "pdf/Read.pdf")
				.toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(pdf.contains("Leave application " + id));
	}

	private static View form(ListView list) {
		// With a header the adapter is a HeaderViewListAdapter, whose view for position 0 is the
		// header itself, so clicks on the returned form act on the live form.
		return list.getAdapter().getView(0, null, list);
	}

	private static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		// Pre-order with the root first, so the order follows the layout; fields() relies on this
		// for from-before-to.
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	/** The form's fields whose text matches: the from field comes before the to field. */
	private static List<TextView> fields(View form, String pattern) {
		List<TextView> fields = new ArrayList<>();
		for (TextView t : views(form, TextView.class)) {
			// matches needs the whole text to fit the pattern, so a longer text with a date in it
			// is not taken.
			if (t.getText().toString().matches(pattern)) {
				fields.add(t);
			}
		}
		return fields;
	}

	private static List<TextView> dateFields(View form) {
		// Four-digit year, then two-digit month and day, separated by dashes.
		return fields(form, "\\d{4}-\\d\\d-\\d\\d");
	}

	private static List<TextView> halfDayFields(View form) {
		// Any field showing one of these three labels counts as a half-day field.
		return fields(form, "全日|上午|下午");
	}

	private static View button(View form, int label) {
		for (TextView t : views(form, TextView.class)) {
			// The clickable check passes over a plain label that shows the same text as the
			// button.
			if (t.getText().toString().equals(form.getResources().getString(label)) && t.isClickable()) {
				return t;
			}
		}
		// Fails the test, naming the label that was not found.
		throw new AssertionError("no button " + form.getResources().getString(label));
	}

	private static void pickDate(TextView field, LocalDate date) {
		field.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so March (getMonthValue 3) is passed as 2.
		picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		// Confirming sends the date to the form, whose checks may reject it with a toast.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void pickHalfDay(TextView field, int item) {
		field.performClick();
		// Item indexes follow the dialog's list; the application test shows item 2 stored as "1"
		// and item 1 as "0".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static void enterPassword(String password) {
		// Takes whichever dialog was shown last, which after submit is the password prompt.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editpwd)).setText(password);
		dialog.findViewById(R.id.buttonSubmit).performClick();
	}

	private static void idle() {
		// Runs the main looper's queued tasks, so dialog and page changes take effect before the
		// next check.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
