/*
 * Robolectric tests for the home tab: its four-item grid and the ViewFlipper pages reached from
 * the grid, from list rows and from clickEvent codes. Each page is checked by its flipper child
 * index, the tab header title and the visibility of the back toggle. Setup resets SchoolServer,
 * starts the app and waits for the school info model, because the grid pages and lists read from
 * it. Web content is checked through the WebView shadow's last loaded URL; posts replaces a
 * WebView's provider with a recording proxy, and script calls the page's JavaScript interface
 * directly. logIn goes through the settings tab and returns to tab 0, so later calls act on the
 * home page again.
 */
package com.dradetro.school.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dradetro.school.app.api.GlobalApplication;
import com.dradetro.school.app.cache.Constants;
import com.dradetro.school.app.ui.SchoolInfoActivity;
import com.dradetro.school.app.ui.TabManagerActivity;
import com.dradetro.school.app.util.DateUtil;
import com.dradetro.school.app.util.SharePrefUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Host;
import stubserver.SchoolData;
import stubserver.SchoolServer;

/** The home tab (SchoolInfoActivity): its grid, its pages and their header codes, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
	private TabManagerActivity tabs;
	/**
	 * The home tab's activity, captured once after start; logIn returns to tab 0 so that this page
	 * is in front again.
	 */
	private Activity home;

	@Before
	public void startApp() {
		SchoolServer.reset();
		tabs = Host.startApp();
		home = Host.page(tabs);
		// Later steps read lists from this model, so no test begins before it has loaded.
		Host.waitFor(() -> GlobalApplication.getInstance().getSchoolInfoModel() != null);
	}

	@Test
	public void gridShowsCalendarMapContactAndWebsite() {
		AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.gridview);
		List<Object> items = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each grid item is a map whose "ItemText" entry holds the label; the expected order
			// is calendar, map, contact, website.
			items.add(((Map<?, ?>) grid.getAdapter().getItem(i)).get("ItemText"));
		}
		assertEquals(Arrays.asList(s(R.string.schoolinfo_calendardetail), s(R.string.schoolinfo_mapdetail),
				s(R.string.schoolinfo_constract), s(R.string.schoolinfo_web)), items);
	}

	@Test
	public void calendarShowsTheMonthAndStepsThroughTheLoadedData() {
		tapGrid(0);
		// Grid position 0 leads to flipper child 3, titled with the calendar label.
		assertPage(3, s(R.string.schoolinfo_calendardetail));
		View page = home.findViewById(R.id.view_calendar);
		Host.waitFor(() -> rows(R.id.calendarlistview).size() > 0);
		// Offset 0 is the current month: two rows, with day 12 as an event day and day 25 as a
		// holiday.
		assertMonth(page, 0, Arrays.asList("12 Sports day", "25 School holiday"), days(12), days(25));
		SchoolServer.data().calendar.clear(); // month changes use what was loaded
		// Next month, offset 1, must come from the data loaded at the start, since the server list
		// was just emptied.
		page.findViewById(R.id.btn_next_month).performClick();
		assertMonth(page, 1, Arrays.asList("3 Open day"), days(3), days());
		page.findViewById(R.id.btn_pre_month).performClick();
		// Two presses back from next month land on the previous month, offset -1.
		page.findViewById(R.id.btn_pre_month).performClick();
		assertMonth(page, -1, Arrays.asList("1 Public holiday"), days(), days(1));
		back();
		assertHome();
	}

	@Test
	public void calendarContentKeepsItsCommas() {
		// An entry for the current month whose content contains commas; it must show whole, after
		// the two entries the data already holds.
		SchoolData.CalendarEntry entry = new SchoolData.CalendarEntry();
		entry.month = YearMonth.now();
		entry.type = "event";
		entry.content = "20 Swimming gala, heats and finals";
		SchoolServer.data().calendar.add(entry);
		tapGrid(0);
		Host.waitFor(() -> rows(R.id.calendarlistview).size() > 0);
		assertEquals(Arrays.asList("12 Sports day", "25 School holiday", "20 Swimming gala, heats and finals"),
				rows(R.id.calendarlistview));
	}

	@Test
	public void mapShowsTheMapPage() {
		tapGrid(1);
		assertPage(4, s(R.string.schoolinfo_mapdetail));
		// The map page loads a bundled asset rather than a server address.
		assertEquals("file:///android_asset/map.html", url(R.id.view_map, R.id.schoolView));
		back();
		assertHome();
	}

	@Test
	public void aboutSavesAndShowsTheServerPage() throws Exception {
		openAbout();
		assertPage(15, s(R.string.schoolinfo_constract));
		// Opening the about page saves the server's HTML to temp/about.html in external storage;
		// the saved bytes are decoded as UTF-8 and compared.
		assertEquals(SchoolServer.data().aboutHtml, new String(Files.readAllBytes(savedAbout().toPath()), "UTF-8"));
		back();
		assertHome();
	}

	@Test
	public void aboutPageIsLoadedOnTheMainThread() throws Exception {
		((AdapterView<?>) home.findViewById(R.id.gridview)).performItemClick(null, 2, 2);
		Thread.sleep(2000); // the check and the download run meanwhile; the main looper does not
		// Nothing has been loaded into the WebView while the looper is held, which shows that the
		// load is posted to the main thread.
		assertEquals(null, url(R.id.view_constract, R.id.constractwebview));
		Host.waitFor(() -> (Constants.BASE_URL + "/about.html").equals(url(R.id.view_constract, R.id.constractwebview)));
	}

	@Test
	public void aboutAnswered404ShowsTheBundledPage() {
		SchoolServer.data().aboutHtml = null;
		// With aboutHtml null the server has no page to give, and with the saved copy deleted the
		// page can only fall back to the bundled aboutus.html.
		savedAbout().delete(); // no saved copy either
		tapGrid(2);
		Host.waitFor(() -> "file:///android_asset/aboutus.html".equals(url(R.id.view_constract, R.id.constractwebview)));
		Host.idle();
		// The toast carries the 404 answer's text.
		assertEquals("404: Server File not found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutOfflineShowsTheSavedCopy() {
		// A first online visit leaves the saved copy that the offline visit shows.
		openAbout();
		back();
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network makes the page treat the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		tapGrid(2);
		assertEquals("離線模式", ShadowToast.getTextOfLatestToast());
		assertEquals("file://" + savedAbout().getPath(), url(R.id.view_constract, R.id.constractwebview));
	}

	@Test
	public void aboutPageLinksCallAndMail() throws Exception {
		openAbout();
		WebView web = (WebView) home.findViewById(R.id.view_constract).findViewById(R.id.constractwebview);
		// "android" is the name the page's JavaScript interface is registered under.
		Object js = shadowOf(web).getJavascriptInterface("android");
		script(js, "callPhone", "21234567");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("21234567", shadowOf(dialog).getMessage().toString());
		script(js, "callPhone", "23456789"); // a second number is tapped before the first dialog is answered
		// Confirming the first dialog must call the first number, 21234567, not the one tapped
		// second.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		Intent call = shadowOf(tabs).getNextStartedActivity();
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals("tel:21234567", call.getDataString());
		script(js, "sendEmail", "info@school.example");
		// sendEmail starts a chooser whose EXTRA_INTENT is the mail intent carrying the address in
		// its EXTRA_EMAIL array.
		Intent chooser = shadowOf(tabs).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Arrays.asList("info@school.example"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
	}

	@Test
	public void websiteOpensTheSchoolSite() {
		tapGrid(3);
		assertPage(14, s(R.string.schoolinfo_web));
		// The website page loads the school's own site address in its WebView.
		assertEquals("http://www.school.example/", url(R.id.view_webwrappage, R.id.webview));
		back();
		assertHome();
	}

	@Test
	public void latestNewsListOpensTheNewsPage() {
		// Group 100 with code 11 opens the latest news list, child 1, showing two titles from the
		// loaded model.
		open(100, 11);
		assertPage(1, s(R.string.schoolinfo_latestnews));
		assertEquals(Arrays.asList("New library opens", "Sports day results"), rows(R.id.listview));
		tapRow(R.id.listview, 1);
		assertPage(2, "Sports day results");
		// Row 1 opens child 2 under the row's title; its WebView loads the GetContent page for
		// item N2 under BASE_URL.
		assertEquals(Constants.BASE_URL + "/GetContent/Page?id=N2", url(R.id.view_wrappage, R.id.webview));
		back();
		assertPage(1, s(R.string.schoolinfo_latestnews));
		// Back moves one level at a time: from the detail page to the list, then from the list to
		// home.
		back();
		assertHome();
	}

	@Test
	public void rewardsOpenTheExternalAndInternalPrizePages() {
		open(103, 40);
		assertPage(5, s(R.string.schoolinfo_reward));
		back();
		assertHome();
		// The rewards page, child 5, is opened, left and opened again, so entering it a second
		// time must work the same way.
		open(103, 40);
		// The external image leads to child 6 and its rows to child 8; the internal image leads to
		// child 7 and its rows to child 9.
		home.findViewById(R.id.image_external).performClick();
		Host.idle();
		assertPage(6, s(R.string.schoolinfo_externalreward));
		assertEquals(Arrays.asList("Inter-school maths contest: first prize"), rows(R.id.externalrewardlistview));
		tapRow(R.id.externalrewardlistview, 0);
		assertPage(8, "Inter-school maths contest: first prize");
		assertEquals(Constants.BASE_URL + "/GetContent/Page?id=X1", url(R.id.view_externalwrappage, R.id.webview));
		back();
		assertPage(6, s(R.string.schoolinfo_externalreward));
		back();
		assertPage(5, s(R.string.schoolinfo_reward));
		home.findViewById(R.id.image_internal).performClick();
		Host.idle();
		assertPage(7, s(R.string.schoolinfo_internalreward));
		tapRow(R.id.internalrewardlistview, 0);
		assertPage(9, "Best attendance award");
		assertEquals(Constants.BASE_URL + "/GetContent/Page?id=I1", url(R.id.view_internalwrappage, R.id.webview));
		back();
		back();
		// Three backs: from the internal detail page to its list, from the list to the rewards
		// page, then home.
		back();
		assertHome();
	}

	@Test
	public void eventListOpensTheEventPage() {
		open(104, 51);
		assertPage(10, s(R.string.schoolinfo_eventreview));
		assertEquals(Arrays.asList("Christmas concert"), rows(R.id.eventlistview));
		tapRow(R.id.eventlistview, 0);
		assertPage(11, "Christmas concert");
		assertEquals(Constants.BASE_URL + "/GetContent/Page?id=E1", url(R.id.view_eventwrappage, R.id.webview));
		back();
		assertPage(10, s(R.string.schoolinfo_eventreview));
		back();
		assertHome();
	}

	@Test
	public void meetingListOpensThePdfEachTime() {
		open(105, 61);
		assertPage(12, s(R.string.schoolinfo_meet));
		assertEquals(Arrays.asList("Parent-teacher meeting minutes"), rows(R.id.meetlistview));
		View pdf = home.findViewById(R.id.view_meetingwrappage);
		// The same row is opened twice, so the second opening of the PDF page must render again
		// too.
		for (int i = 0; i < 2; i++) {
			tapRow(R.id.meetlistview, 0);
			assertPage(13, "Parent-teacher meeting minutes");
			// texts collects every TextView under the page; "Page 1 / 1" appears once the
			// single-page file is rendered.
			Host.waitFor(() -> texts(pdf).contains("Page 1 / 1"));
			back();
			assertPage(12, s(R.string.schoolinfo_meet));
		}
		back();
		assertHome();
	}

	@Test
	public void meetingWithoutAFileLeavesNoLoadingView() {
		// The first meeting file's URL is emptied on the loaded model before the list is opened.
		GlobalApplication.getInstance().getSchoolInfoModel().getFileModelArray().get(0).setURL("");
		open(105, 61);
		tapRow(R.id.meetlistview, 0);
		assertPage(13, "Parent-teacher meeting minutes");
		// mLoadView is the page's private loading dialog, read by reflection; with no file to
		// fetch, it must not stay showing.
		assertFalse(((Dialog) ReflectionHelpers.getField(home.findViewById(R.id.view_meetingwrappage), "mLoadView")).isShowing());
	}

	@Test
	public void managementPageLogsInWithTheSavedAccount() {
		logIn("parent01", "parent01pw");
		// The recorder is installed before open because the login post happens as the page is
		// entered.
		List<String> posts = posts((WebView) home.findViewById(R.id.view_managementsyswrappage).findViewById(R.id.webview));
		open(108, 91);
		assertPage(16, s(R.string.schoolinfo_management));
		// Exactly one post: the login address, with the saved username and password in its body.
		assertEquals(Arrays.asList("http://203.0.113.10/Admin/Home/LoginWithPassword Username=parent01&Password=parent01pw"), posts);
		assertEquals(null, url(R.id.view_managementsyswrappage, R.id.webview)); // no address carries the password
		back();
		assertHome();
	}

	@Test
	public void studentInfoShowsEachChildsNameAndPhoto() {
		logIn("parent01", "parent01pw");
		// Group 109 with code 96 opens the student info page, child 17.
		open(109, 96);
		assertPage(17, s(R.string.schoolinfo_student_info));
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
		Host.waitFor(() -> pager.getAdapter() != null);
		// pageViews is the adapter's private list of views, one for each child of the logged-in
		// parent.
		List<View> pages = ReflectionHelpers.getField(pager.getAdapter(), "pageViews");
		List<String> names = new ArrayList<>();
		for (View p : pages) {
			names.add(((TextView) p.findViewById(R.id.txtName)).getText().toString());
			ImageView photo = (ImageView) p.findViewById(R.id.ivPhoto);
			// Photos arrive asynchronously, so each waits until its drawable is set and its view
			// is visible.
			Host.waitFor(() -> photo.getDrawable() != null && photo.getVisibility() == View.VISIBLE);
		}
		assertEquals(Arrays.asList("Chan Siu Ming", "Chan Siu Fong"), names);
		back();
		assertHome();
	}

	// ------------------------------------------------------------------ helpers

	private String s(int id) {
		return home.getString(id);
	}

	private void tapGrid(int pos) {
		((AdapterView<?>) home.findViewById(R.id.gridview)).performItemClick(null, pos, pos);
		Host.idle();
	}

	/** How the content pages are entered: the OnClickItemInterface call the views make. */
	private void open(int group, int code) {
		((SchoolInfoActivity) home).clickEvent(group, code, 0);
		Host.idle();
	}

	private void tapRow(int listId, int pos) {
		((AdapterView<?>) home.findViewById(listId)).performItemClick(null, pos, pos);
		Host.idle();
	}

	private void back() {
		tabs.findViewById(R.id.backtoggle).performClick();
		Host.idle();
	}

	private void assertPage(int child, String title) {
		assertEquals(child, ((ViewFlipper) home.findViewById(R.id.flipperview)).getDisplayedChild());
		assertEquals(title, ((TextView) tabs.findViewById(R.id.tab0_title)).getText().toString());
		// The back toggle is hidden only on child 0, the grid, and shown on every other page.
		assertEquals(child == 0 ? View.INVISIBLE : View.VISIBLE, tabs.findViewById(R.id.backtoggle).getVisibility());
	}

	private void assertHome() {
		assertPage(0, s(R.string.schoolinfo_info));
	}

	private List<String> rows(int listId) {
		AdapterView<?> list = (AdapterView<?>) home.findViewById(listId);
		List<String> rows = new ArrayList<>();
		// A list with no adapter yet yields an empty result instead of failing, so waitFor can
		// poll rows(...).size().
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			rows.add(String.valueOf(((Map<?, ?>) list.getAdapter().getItem(i)).get("title")));
		}
		return rows;
	}

	private List<Integer> days(Integer... days) {
		return Arrays.asList(days);
	}

	/**
	 * The calendar cell's day sets are private and unordered, so they are read by reflection and
	 * sorted before comparing.
	 */
	private void assertMonth(View page, int offset, List<String> rows, List<Integer> events, List<Integer> holidays) {
		Calendar month = Calendar.getInstance();
		month.add(Calendar.MONTH, offset);
		// Calendar months count from 0, hence the +1; offset 1 in December rolls to January, and
		// Top_Year must then show the following year.
		assertEquals(DateUtil.SwitchMonth2Short(month.get(Calendar.MONTH) + 1),
				((TextView) page.findViewById(R.id.Top_Month)).getText().toString());
		assertEquals(String.valueOf(month.get(Calendar.YEAR)), ((TextView) page.findViewById(R.id.Top_Year)).getText().toString());
		assertEquals(rows, rows(R.id.calendarlistview));
		View cell = page.findViewById(R.id.view_calendarcell);
		assertEquals(events, sorted(ReflectionHelpers.getField(cell, "eventDays")));
		assertEquals(holidays, sorted(ReflectionHelpers.getField(cell, "holidayDays")));
	}

	private static List<Integer> sorted(java.util.Set<Integer> set) {
		List<Integer> list = new ArrayList<>(set);
		Collections.sort(list);
		return list;
	}

	private String url(int pageId, int webViewId) {
		return shadowOf((WebView) home.findViewById(pageId).findViewById(webViewId)).getLastLoadedUrl();
	}

	/** Opens the about page online and waits until it shows the server's page. */
	private void openAbout() {
		tapGrid(2);
		Host.waitFor(() -> (Constants.BASE_URL + "/about.html").equals(url(R.id.view_constract, R.id.constractwebview)));
	}

	/** Records "address body" of each postUrl the WebView makes (Robolectric's WebView loads nothing). */
	private static List<String> posts(WebView web) {
		Object provider = ReflectionHelpers.getField(web, "mProvider");
		List<String> posts = new ArrayList<>();
		// The proxy implements every interface of the provider's class, records postUrl's address
		// and body decoded as UTF-8, and passes each call on to the original provider, so the
		// WebView otherwise behaves as before.
		ReflectionHelpers.setField(web, "mProvider", Proxy.newProxyInstance(provider.getClass().getClassLoader(),
				provider.getClass().getInterfaces(), (proxy, method, args) -> {
					if (method.getName().equals("postUrl")) {
						posts.add(args[0] + " " + new String((byte[]) args[1], "UTF-8"));
					}
					return method.invoke(provider, args);
				}));
		// The returned list keeps filling as posts happen after this call.
		return posts;
	}

	private File savedAbout() {
		// The same place the about page saves its downloaded copy.
		return new File(new File(Environment.getExternalStorageDirectory(), "temp"), "about.html");
	}

	/** Calls the page script's interface as the about page's links do. */
	private void script(Object js, String name, String arg) throws Exception {
		Method m = js.getClass().getMethod(name, String.class);
		// getMethod finds only public methods; setAccessible lets them be invoked even when the
		// interface class itself is not public.
		m.setAccessible(true);
		m.invoke(js, arg);
		Host.idle();
	}

	/**
	 * Walks the subtree depth first and collects the text of every TextView in it.
	 */
	private static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return out;
	}

	/** Logs in through the settings tab's LoginView, then returns to the home tab. */
	private void logIn(String user, String password) {
		// Tab 4 is the settings tab, whose login form is filled directly.
		tabs.findViewById(R.id.tabmanager_viewlayout4).performClick();
		Host.idle();
		Activity settings = Host.page(tabs);
		((TextView) settings.findViewById(R.id.txt_username)).setText(user);
		((TextView) settings.findViewById(R.id.txt_password)).setText(password);
		settings.findViewById(R.id.btn_login).performClick();
		// The saved username matching the user marks the login as complete.
		Host.waitFor(() -> user.equals(SharePrefUtil.getString("username", "")));
		// Back to tab 0, so the home page is in front for the rest of the test.
		tabs.findViewById(R.id.tabmanager_viewlayout0).performClick();
		Host.idle();
	}
}
