/*
 * Exercises the circulars tab of the tab shell against the stub server. It covers logging in from
 * the tab's own page, the list rows for each role, the reply form with remarks and an attached
 * photo, and the PDF and web views opened from a row. The tab page is a ViewFlipper whose
 * displayed child tells which screen shows: 0 is the list, 1 the login page and 3 the reply form.
 * Children 2, 5 and 6 are the screens a student, a teacher and a replied row lead to. The helpers
 * find views inside Host.page(tabs), the page the shell currently embeds, and each step that
 * starts work is followed by Host.idle or Host.waitFor before its check.
 */
package com.dradetro.school.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dradetro.school.app.ui.TabManagerActivity;
import com.dradetro.school.app.ui.widget.ReEnterPwdDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Host;
import stubserver.MediaStore;
import stubserver.SchoolData;
import stubserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

	/**
	 * Set by openNotices. Every helper reads the current page through it, so each test opens the
	 * tab before using them.
	 */
	private TabManagerActivity tabs;

	@Before
	public void setUp() {
		Host.setUp();
		SchoolServer.reset();
	}

	@Test
	public void notLoggedInAsksToLogInAndThenShowsTheList() {
		openNotices();
		// The host's part: on a device the embedded page has the group as getParent().
		shadowOf(Host.page(tabs)).setParent(tabs);
		// Leaving for home and coming back re-shows the tab, now with the parent set, so the
		// prompt is raised with the shell as its context.
		tabs.findViewById(R.id.tabmanager_viewlayout0).performClick();
		tabs.findViewById(R.id.tabmanager_viewlayout1).performClick();
		Host.idle();
		// The loading overlay stays up while the prompt asks to log in.
		assertEquals(View.VISIBLE, view(R.id.loadview).getVisibility());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertSame(tabs, ((ContextWrapper) dialog.getContext()).getBaseContext());
		assertEquals("你尚未登入", shadowOf(dialog).getMessage().toString());
		// The positive button leads to the login page, flipper child 1, and removes the overlay.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals(View.GONE, view(R.id.loadview).getVisibility());
		assertEquals(1, flipper().getDisplayedChild());
		// The login page stays when the tab comes back.
		tabs.findViewById(R.id.tabmanager_viewlayout0).performClick();
		tabs.findViewById(R.id.tabmanager_viewlayout1).performClick();
		Host.idle();
		assertEquals(1, flipper().getDisplayedChild());
		logIn("parent01", "parent01pw");
		// Six rows is what parent01 gets from the stub data; openAs expects the same count for
		// this user.
		Host.waitFor(() -> list().getAdapter().getCount() == 6);
	}

	@Test
	public void alumnusKeepsTheOverlayWithNoRight() {
		openAs("alumni01", "alumni01pw", 0);
		tabs.findViewById(R.id.tabmanager_viewlayout0).performClick();
		tabs.findViewById(R.id.tabmanager_viewlayout1).performClick();
		Host.idle();
		// With no right to circulars, the overlay is never removed and only the no_right toast
		// appears.
		assertEquals(View.VISIBLE, view(R.id.loadview).getVisibility());
		assertEquals(tabs.getString(R.string.no_right), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void parentListShowsTheChildrensCirculars() {
		openAs("parent01", "parent01pw", 6);
		// Expected dates are counted back from today, so the stub circulars must be dated the same
		// way. Each circular gives one row per child, and only row 2 is read and replied.
		assertRow(0, R.drawable.note_not_read, "School picnic", "Chan Siu Ming", LocalDate.now().minusDays(2), R.string.non_reply);
		assertRow(1, R.drawable.note_not_read, "School picnic", "Chan Siu Fong", LocalDate.now().minusDays(2), R.string.non_reply);
		assertRow(2, R.drawable.note_readed, "Swimming gala", "Chan Siu Ming", LocalDate.now().minusDays(5), R.string.reply);
		assertRow(3, R.drawable.note_not_read, "Swimming gala", "Chan Siu Fong", LocalDate.now().minusDays(5), R.string.non_reply);
		// Row 4, 20 days back, shows the expired status where the open circulars show non_reply.
		assertRow(4, R.drawable.note_not_read, "Parents' day", "Chan Siu Ming", LocalDate.now().minusDays(20), R.string.expired);
	}

	@Test
	public void parentAnswersAnOpenCircular() throws Exception {
		openAs("parent01", "parent01pw", 6);
		openForm(0);
		// Each question is a RadioGroup tagged with its zero-based index.
		RadioGroup q1 = (RadioGroup) form().findViewWithTag(0);
		RadioGroup q2 = (RadioGroup) form().findViewWithTag(1);
		assertEquals("No, my child will not join", ((TextView) q1.getChildAt(1)).getText().toString());
		assertEquals(3, q2.getChildCount());
		// RadioGroup.check takes a view id, so the option buttons carry these numbers as ids. The
		// reply checked below records 1 for this question.
		q1.check(1);
		q2.check(2);
		// The tags put the option id plus one after "opt" and the question index at the end.
		// Checking id 2 on question 1 shows opt3fileLayout1, and switching to id 1 swaps it for
		// the opt2 layouts.
		assertEquals(View.VISIBLE, form().findViewWithTag("opt3fileLayout1").getVisibility());
		q2.check(1);
		// opt2Remark0Layout0 belongs to question 0, whose option id 1 was checked above.
		assertEquals(View.VISIBLE, form().findViewWithTag("opt2Remark0Layout0").getVisibility());
		assertEquals(View.VISIBLE, form().findViewWithTag("opt2Remark1Layout1").getVisibility());
		assertEquals(View.VISIBLE, form().findViewWithTag("opt2fileLayout1").getVisibility());
		assertEquals(View.GONE, form().findViewWithTag("opt3fileLayout1").getVisibility());
		((EditText) form().findViewWithTag("opt2Remark0Edit1")).setText("No nuts");
		((EditText) form().findViewWithTag("opt2Remark1Edit1")).setText("91234567");
		submit().performClick();
		// Question 0's remark is still empty, so the form refuses on the client with a toast and
		// never opens the password dialog.
		assertEquals("所有備註必需填寫!", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog() instanceof ReEnterPwdDialog);
		((EditText) form().findViewWithTag("opt2Remark0Edit0")).setText("Away that day");

		File photo = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
		// Seven bytes are written; fileSize 7 in the stored reply checks that the whole file was
		// sent.
		Files.write(photo.toPath(), new byte[] { (byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9 });
		// The returned content Uri is what the gallery pick hands back below.
		Uri image = MediaStore.add(photo);
		((ViewGroup) form().findViewWithTag("opt2fileLayout1")).getChildAt(0).performClick();
		Host.idle();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the chooser starts a pick from the external image store; the intent is started
		// from tabs, so the result goes back to the shell.
		shadowOf(chooser).clickOnItem(0);
		assertEquals(Intent.ACTION_PICK, shadowOf(tabs).peekNextStartedActivityForResult().intent.getAction());
		assertEquals(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				shadowOf(tabs).peekNextStartedActivityForResult().intent.getData());
		// The Uri is delivered to tabs, the activity that started the pick. The shell passes it on
		// to the form, whose next submit carries the photo.
		Host.deliverResult(tabs, Activity.RESULT_OK, new Intent().setData(image));

		submit().performClick();
		Dialog password = ShadowDialog.getLatestDialog();
		((EditText) password.findViewById(R.id.editpwd)).setText("wrong");
		password.findViewById(R.id.buttonSubmit).performClick();
		assertEquals(tabs.getString(R.string.re_enter_pwd_error), ShadowToast.getTextOfLatestToast());
		// A wrong password only shows a toast; the dialog stays open for another try.
		assertTrue(password.isShowing());
		((EditText) password.findViewById(R.id.editpwd)).setText("parent01pw");
		password.findViewById(R.id.buttonSubmit).performClick();
		// The reply is stored under circular C1 and student S1001, the circular and child of row
		// 0.
		Host.waitFor(() -> SchoolServer.data().reply("C1", "S1001") != null);
		SchoolData.Reply reply = SchoolServer.data().reply("C1", "S1001");
		assertEquals(1, reply.answers.get(0).option);
		assertEquals("[Away that day]", reply.answers.get(0).remarks.toString());
		assertEquals(1, reply.answers.get(1).option);
		// Remarks keep their field order: remark 0 "No nuts", then remark 1 "91234567".
		assertEquals("[No nuts, 91234567]", reply.answers.get(1).remarks.toString());
		assertEquals("photo.jpg", reply.answers.get(1).fileName);
		assertEquals(7, reply.answers.get(1).fileSize);
		// On success the flipper returns to the list, and row 0's status turns to reply once the
		// list reloads.
		Host.waitFor(() -> flipper().getDisplayedChild() == 0 && tabs.getString(R.string.reply).equals(rowText(0, R.id.response)));
		assertEquals("提交成功!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusedReplyShowsTheFailureAndKeepsTheForm() {
		openAs("parent01", "parent01pw", 6);
		openForm(0);
		// Moves C1's reply deadline to yesterday after the form is already open, so the server
		// refuses the submission.
		SchoolServer.data().circular("C1").replyBy = LocalDate.now().minusDays(1);
		submit().performClick();
		Dialog password = ShadowDialog.getLatestDialog();
		((EditText) password.findViewById(R.id.editpwd)).setText("parent01pw");
		password.findViewById(R.id.buttonSubmit).performClick();
		Host.waitFor(() -> tabs.getString(R.string.submit_fail).equals(ShadowToast.getTextOfLatestToast()));
		// The form, child 3, stays on screen so the answers are not lost.
		assertEquals(3, flipper().getDisplayedChild());
	}

	@Test
	public void formAttachmentButtonOpensTheCircularPdf() throws Exception {
		openAs("parent01", "parent01pw", 6);
		openForm(0);
		view(R.id.btn_download).performClick();
		assertPdf("Page 1 / 1", "Circular C1: School picnic");
		// While the PDF shows, the shell's header title switches to the download title.
		assertEquals("下載", ((TextView) tabs.findViewById(R.id.tab0_title)).getText().toString());
	}

	@Test
	public void repliedCircularOffersItsPdfAndTheRepliedPdf() throws Exception {
		openAs("parent01", "parent01pw", 6);
		clickRow(4);
		// The expired row opens the replied page, child 6, with its replied-circular link hidden
		// because nothing was replied.
		assertEquals(6, flipper().getDisplayedChild());
		assertEquals(View.INVISIBLE, view(R.id.txt_viewRepliedCircular).getVisibility());
		tabs.findViewById(R.id.backtoggle).performClick();
		// Going back reloads the list, so the test waits for all six rows before clicking another
		// one.
		Host.waitFor(() -> flipper().getDisplayedChild() == 0 && list().getAdapter().getCount() == 6);
		clickRow(2);
		assertEquals(View.VISIBLE, view(R.id.txt_viewRepliedCircular).getVisibility());
		openPdfAndBack(R.id.txt_download_circular, "Page 1 / 1", "Circular C3: Swimming gala");
		view(R.id.txt_viewRepliedCircular).performClick();
		assertPdf("Page 1 / 2", "Reply to circular C3");
	}

	@Test
	public void refusedPdfShowsTheErrorAndTheNextPdfShowsAgain() throws Exception {
		openAs("parent01", "parent01pw", 6);
		clickRow(2);
		openPdfAndBack(R.id.txt_download_circular, "Page 1 / 1", "Circular C3: Swimming gala");
		SchoolData.Circular gala = SchoolServer.data().circular("C3");
		// Removed from the server, C3 can no longer be fetched, so the next PDF request fails.
		SchoolServer.data().circulars.remove(gala);
		view(R.id.txt_viewRepliedCircular).performClick();
		TextView error = (TextView) view(R.id.txv_errorMessage);
		Host.waitFor(() -> error.getVisibility() == View.VISIBLE);
		assertEquals("Sorry, an error occurred while processing your request.", error.getText().toString());
		// Put back so that the retry after going back can succeed.
		SchoolServer.data().circulars.add(gala);
		tabs.findViewById(R.id.backtoggle).performClick();
		Host.idle();
		view(R.id.txt_viewRepliedCircular).performClick();
		assertPdf("Page 1 / 2", "Reply to circular C3");
		// The same error view is hidden again once a PDF loads, so a past failure does not linger.
		assertEquals(View.GONE, error.getVisibility());
	}

	@Test
	public void repliedPdfAfterTheListEmptiedLeavesNoLoadingView() {
		openAs("parent01", "parent01pw", 6);
		clickRow(2);
		SchoolServer.data().circulars.clear();
		// Re-clicking the tab reloads the list, which is now empty, while the flipper stays on the
		// replied page.
		tabs.findViewById(R.id.tabmanager_viewlayout1).performClick();
		Host.waitFor(() -> list().getAdapter().getCount() == 0);
		assertEquals(6, flipper().getDisplayedChild());
		view(R.id.txt_viewRepliedCircular).performClick();
		Host.idle();
		// The latest dialog, opened for the link, must not be left showing over the page.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void teacherOpensTheCircularPdf() throws Exception {
		openAs("teacher01", "teacher01pw", 3);
		clickRow(0);
		// A teacher's row opens the PDF screen, child 5, directly instead of a form.
		assertEquals(5, flipper().getDisplayedChild());
		assertPdf("Page 1 / 3", "Student: Chan Siu Fong");
	}

	@Test
	public void studentSeesTheAttachmentInTheDocumentViewer() {
		openAs("s1001", "s1001pw", 3);
		clickRow(0);
		// A student's row opens the document viewer, child 2.
		assertEquals(2, flipper().getDisplayedChild());
		WebView web = (WebView) view(R.id.webview);
		Host.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		// The attachment address, built from the school.base_url system property, is escaped with
		// Uri.encode and embedded in the Google Docs viewer link.
		assertEquals("https://docs.google.com/gview?embedded=true&url="
				+ Uri.encode(System.getProperty("school.base_url") + "/Circular/Attachment?circularId=C1"),
				shadowOf(web).getLastLoadedUrl());
	}

	// ------------------------------------------------------------------ helpers

	private void openNotices() {
		tabs = Host.startApp();
		tabs.findViewById(R.id.tabmanager_viewlayout1).performClick();
		Host.idle();
	}

	/** Opens the notices tab and logs in there through its login page. */
	private void openAs(String user, String password, int rows) {
		openNotices();
		// Relies on the not-logged-in prompt being the latest alert; with no prompt,
		// getLatestAlertDialog returns null and the test fails here.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		logIn(user, password);
		// rows is the count the user's list must reach, for example 0 for alumni01 and 6 for
		// parent01.
		Host.waitFor(() -> list().getAdapter().getCount() == rows);
	}

	private void logIn(String user, String password) {
		((EditText) view(R.id.txt_username)).setText(user);
		((EditText) view(R.id.txt_password)).setText(password);
		view(R.id.btn_login).performClick();
		// A refused login never brings the flipper to child 0, so this helper only suits accepted
		// credentials.
		Host.waitFor(() -> flipper().getDisplayedChild() == 0);
	}

	private void openForm(int row) {
		clickRow(row);
		assertEquals(3, flipper().getDisplayedChild());
		// The form body is filled after the circular's questions load, so the test waits until it
		// has children.
		Host.waitFor(() -> form().getChildCount() > 0);
	}

	private View view(int id) {
		return Host.page(tabs).findViewById(id);
	}

	private ViewFlipper flipper() {
		return (ViewFlipper) view(R.id.flipperview);
	}

	private ListView list() {
		return (ListView) view(R.id.schoolnoticelistview);
	}

	private ViewGroup form() {
		return (ViewGroup) view(R.id.bodyView);
	}

	private View submit() {
		// The submit button is taken as the last child the form body holds.
		return form().getChildAt(form().getChildCount() - 1);
	}

	private View row(int position) {
		// Passing a null convertView builds a fresh row from the adapter's data, independent of
		// any row already on screen.
		return list().getAdapter().getView(position, null, list());
	}

	private String rowText(int position, int id) {
		return ((TextView) row(position).findViewById(id)).getText().toString();
	}

	private void clickRow(int position) {
		// The item id passed is the position itself.
		list().performItemClick(row(position), position, position);
		Host.idle();
	}

	private void assertRow(int position, int dot, String title, String name, LocalDate date, int status) {
		// getCreatedFromResId shows which drawable resource the dot was built from.
		assertEquals(dot, shadowOf(((ImageView) row(position).findViewById(R.id.imgdot)).getDrawable()).getCreatedFromResId());
		assertEquals(title, rowText(position, R.id.title));
		assertEquals(name, rowText(position, R.id.name));
		// LocalDate.toString gives yyyy-MM-dd, the text the row's info field must show.
		assertEquals(date.toString(), rowText(position, R.id.info));
		assertEquals(tabs.getString(status), rowText(position, R.id.response));
	}

	/** Opens a link of the replied page, checks the PDF it shows and goes back to the replied page. */
	private void openPdfAndBack(int link, String label, String text) throws Exception {
		view(link).performClick();
		assertPdf(label, text);
		tabs.findViewById(R.id.backtoggle).performClick();
		Host.idle();
		assertEquals(6, flipper().getDisplayedChild());
	}

	/** Waits for the PDF page to show the page label, and checks the downloaded file's text. */
	private void assertPdf(String label, String text) throws Exception {
		// Polls until the PDF page's first leaf shows the label, for example "Page 1 / 2" for the
		// replied PDF.
		Host.waitFor(() -> label.equals(pdfPage()));
		String pdf = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "pdf/Read.pdf").toPath()),
				StandardCharsets.ISO_8859_1);
		// The whole file text is the failure message, which shows what was downloaded instead.
		assertTrue(pdf, pdf.contains(text));
	}

	private String pdfPage() {
		View v = view(R.id.view_root);
		// Follows first children down to a leaf view; returning null for a non-text leaf keeps
		// assertPdf polling.
		while (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0) {
			v = ((ViewGroup) v).getChildAt(0);
		}
		return v instanceof TextView ? ((TextView) v).getText().toString() : null;
	}
}
