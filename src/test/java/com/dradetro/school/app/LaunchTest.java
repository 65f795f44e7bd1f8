/*
 * Drives the app's launch and its tab shell under Robolectric against the stub school server. Each
 * test starts from a reset server and then either launches the whole app through Host.startApp or
 * builds a bare SplashActivity. It then clicks views and asserts on the embedded page, the shared
 * title, dialogs and started intents. Work that runs later is let run by Host.idle, Host.waitFor
 * or idling the main looper by a fixed time, and every check comes after such a step.
 * SchoolServer.setVersions takes the current version, the minimum version and the message, and
 * these decide whether the splash shows a notice or a forced update.
 */
package com.dradetro.school.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dradetro.school.app.ui.AbsenceDealPerformActivity;
import com.dradetro.school.app.ui.SchoolFellowInfoActivity;
import com.dradetro.school.app.ui.SchoolInfoActivity;
import com.dradetro.school.app.ui.SchoolNotificationActivity;
import com.dradetro.school.app.ui.SettingActivity;
import com.dradetro.school.app.ui.SplashActivity;
import com.dradetro.school.app.ui.TabManagerActivity;

import java.time.Duration;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Host;
import stubserver.SchoolServer;

/** The launch with its version check, and the tab shell. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Before
	public void setUp() {
		// Runs before every test. The tests below change the server's versions and reachability,
		// and each one relies on starting again from the reset state.
		Host.setUp();
		SchoolServer.reset();
	}

	@Test
	public void launchOpensHomeTabWithTitleAndGrid() {
		TabManagerActivity tabs = Host.startApp();
		assertEquals(tabs.getString(R.string.schoolinfo_info), title(tabs));
		assertEquals(SchoolInfoActivity.class, Host.page(tabs).getClass());
		GridView grid = (GridView) Host.page(tabs).findViewById(R.id.gridview);
		// A count above zero shows the grid got its items, not only that the layout was inflated.
		assertTrue(grid.getAdapter().getCount() > 0);
		// Locale.getDefault is process-wide, so this checks the JVM default after launch, not only
		// the activity's resources.
		assertEquals(Locale.TRADITIONAL_CHINESE, Locale.getDefault());
	}

	@Test
	public void versionNoticeOpensTabsAndForcedUpdateOpensStore() {
		// Sent 1.0 is below current 1.1 but not below minimum 1.0: a notice; OK opens the tabs.
		SchoolServer.setVersions("1.1", "1.0", "Version 1.1 is out");
		// Each call builds a new SplashActivity, so the second half of the test gets a splash
		// whose check reads the versions set just before it.
		SplashActivity splash = splashUntilDialog();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Version 1.1 is out", shadowOf(notice).getMessage().toString());
		// OK on the notice is wired to the negative button; idling afterwards lets the splash
		// start the tabs.
		notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.idle();
		// getNextStartedActivity takes the intent off Robolectric's queue, so the second half only
		// sees starts made after this point.
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(TabManagerActivity.class.getName(), next.getComponent().getClassName());

		// Sent 1.0 is below minimum 1.1: a forced update; dismissing it opens the store and ends the splash.
		SchoolServer.setVersions("2.0", "1.1", "Please update");
		splash = splashUntilDialog();
		AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please update", shadowOf(forced).getMessage().toString());
		// The forced update is dismissed through its neutral button, not the negative one the
		// notice uses.
		forced.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Host.idle();
		Intent store = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.dradetro.school.app", store.getDataString());
		// The splash ends itself after starting the store instead of staying beneath it.
		assertTrue(splash.isFinishing());
	}

	@Test
	public void unreachableServerOpensTabs() {
		// A reachable server would force an update here.
		SchoolServer.setVersions("2.0", "1.1", "Please update");
		// Unreachable, the server never answers with the versions above, so the launch must fall
		// through to the tabs instead of the forced update.
		SchoolServer.setUnreachable(true);
		TabManagerActivity tabs = Host.startApp();
		assertEquals(tabs.getString(R.string.schoolinfo_info), title(tabs));
		assertEquals(SchoolInfoActivity.class, Host.page(tabs).getClass());
	}

	@Test
	public void footerTabsShowTheirPagesAndBackReturnsHome() {
		TabManagerActivity tabs = Host.startApp();
		View back = tabs.findViewById(R.id.backtoggle);
		// assertNotEquals accepts both INVISIBLE and GONE for the hidden back toggle.
		assertNotEquals(View.VISIBLE, back.getVisibility());
		// The three arrays are parallel. For example, i = 1 pairs viewlayout2 with
		// AbsenceDealPerformActivity and absence_info.
		int[] layouts = { R.id.tabmanager_viewlayout1, R.id.tabmanager_viewlayout2, R.id.tabmanager_viewlayout3,
				R.id.tabmanager_viewlayout4 };
		int[] titles = { R.string.schoolnotice_info, R.string.absence_info, R.string.constract_info,
				R.string.setting_info };
		Class<?>[] pages = { SchoolNotificationActivity.class, AbsenceDealPerformActivity.class,
				SchoolFellowInfoActivity.class, SettingActivity.class };
		for (int i = 0; i < layouts.length; i++) {
			tabs.findViewById(layouts[i]).performClick();
			Host.idle();
			assertEquals(pages[i], Host.page(tabs).getClass());
			assertEquals(tabs.getString(titles[i]), title(tabs));
			assertEquals(View.VISIBLE, back.getVisibility());

			// Kept before going back so that its destroyed state can be checked after the shell
			// swaps pages.
			Activity page = Host.page(tabs);
			back.performClick();
			Host.idle();
			// The left page is destroyed, except settings, which keeps its page.
			assertEquals(i < 3, page.isDestroyed());
			assertEquals(SchoolInfoActivity.class, Host.page(tabs).getClass());
			assertEquals(tabs.getString(R.string.schoolinfo_info), title(tabs));
			assertNotEquals(View.VISIBLE, back.getVisibility());
		}
	}

	@Test
	public void footerArrowsScrollIt() {
		TabManagerActivity tabs = Host.startApp();
		View footer = tabs.findViewById(R.id.scrollViewExt);
		View right = tabs.findViewById(R.id.arrow_right);
		assertEquals(View.VISIBLE, right.getVisibility());
		right.performClick();
		// Without settling, getScrollX would still read the start of the smooth scroll.
		settle(footer);
		assertTrue(footer.getScrollX() > 0);
		// At the right end the right arrow is gone, not merely invisible.
		assertEquals(View.GONE, right.getVisibility());
		tabs.findViewById(R.id.arrow_left).performClick();
		settle(footer);
		assertEquals(0, footer.getScrollX());
	}

	/** Lets a smooth scroll run to its end and applies it, as the next frame's drawing would. */
	private static void settle(View scrollView) {
		// One second of looper time is taken as long enough for the scroll animation to end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		scrollView.computeScroll();
	}

	/** Builds SplashActivity and runs it, with the clock, until the version check shows a new dialog. */
	private static SplashActivity splashUntilDialog() {
		// Remembered so that a dialog still showing from an earlier splash in the same test is not
		// taken for the new one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// setup() runs the activity through create, start and resume, which begins the version
		// check.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Host.waitFor(() -> {
			// Each poll moves the main looper 100 ms of fake time forward, so the check's posted
			// and delayed work can run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// All three conditions are needed: a dialog exists, it differs from the one before,
			// and it is still showing.
			return dialog != null && dialog != before && dialog.isShowing();
		});
		return splash;
	}

	private static String title(TabManagerActivity tabs) {
		// Every tab shares this single header title in the shell, so the tests read it from tabs
		// rather than from the page.
		return ((TextView) tabs.findViewById(R.id.tab0_title)).getText().toString();
	}
}
