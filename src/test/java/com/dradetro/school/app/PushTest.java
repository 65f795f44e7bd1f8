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
import android.content.Intent;
import android.widget.EditText;

import com.dradetro.school.app.api.GlobalApplication;
import com.dradetro.school.app.ui.TabManagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Host;
import stubserver.SchoolServer;
import stubserver.SchoolData.User;

/** The registration id reaches the server, and a pushed message shows over the tabs. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Before
	public void setUp() {
		Host.setUp();
		SchoolServer.reset();
	}

	@Test
	public void tabResumeRegistersAndSendsTheId() {
		TabManagerActivity tabs = Host.startApp();
		String regId = register();
		assertEquals(regId, GlobalApplication.getInstance().getRegId());
		// The home tab sends the stored id when it resumes again.
		tabs.findViewById(R.id.tabmanager_viewlayout4).performClick();
		tabs.findViewById(R.id.tabmanager_viewlayout0).performClick();
		Host.waitFor(() -> SchoolServer.data().registeredTokens.contains(regId));
	}

	@Test
	public void loginAndLogoutSendTheId() {
		TabManagerActivity tabs = Host.startApp();
		String regId = register();
		User parent = SchoolServer.data().user("parent01");
		tabs.findViewById(R.id.tabmanager_viewlayout4).performClick();
		Activity settings = Host.page(tabs);
		settings.findViewById(R.id.account_layout).performClick();
		Host.idle();
		((EditText) settings.findViewById(R.id.txt_username)).setText("parent01");
		((EditText) settings.findViewById(R.id.txt_password)).setText("parent01pw");
		settings.findViewById(R.id.btn_login).performClick();
		Host.waitFor(() -> parent.tokens.contains(regId));

		settings.findViewById(R.id.account_layout).performClick();
		Host.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> SchoolServer.data().logouts.contains("parent01"));
		assertFalse(parent.tokens.contains(regId));
	}

	@Test
	public void pushShowsDialogOverTabs() {
		TabManagerActivity tabs = Host.startApp();
		push(tabs, "School closes at noon today");
		// The message goes to this app's receivers alone.
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> CommonUtilities.DISPLAY_MESSAGE_ACTION.equals(i.getAction())).findFirst().get();
		assertEquals(tabs.getPackageName(), sent.getPackage());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertSame(tabs, ((ContextWrapper) dialog.getContext()).getBaseContext());
		assertEquals(tabs.getString(R.string.app_name), shadowOf(dialog).getTitle().toString());
		assertEquals("School closes at noon today", shadowOf(dialog).getMessage().toString());
		assertEquals(tabs.getString(R.string.ok), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
	}

	@Test
	public void newsRemindOffShowsNoDialog() {
		TabManagerActivity tabs = Host.startApp();
		tabs.findViewById(R.id.tabmanager_viewlayout4).performClick();
		Host.idle();
		Activity settings = Host.page(tabs);
		settings.findViewById(R.id.btn_message).performClick();
		push(tabs, "Sports day moved");
		assertFalse(shown("Sports day moved"));

		// Switched on again, the settings tab shows the next push.
		settings.findViewById(R.id.btn_message).performClick();
		push(tabs, "Sports day moved again");
		assertTrue(shown("Sports day moved again"));
	}

	/** Whether an alert showing the message is open. */
	private static boolean shown(String message) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog instanceof AlertDialog
					&& message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
				return true;
			}
		}
		return false;
	}

	/** Takes the registration GCMRegistrar started and hands it to the app's service; returns the id. */
	private static String register() {
		Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		deliver(registration);
		return registration.getStringExtra("registration_id");
	}

	/**
	 * A push from the push service: RECEIVE with the text in "Message". The host's part first: under
	 * LocalActivityManager a device gives the page the group as getParent(), Robolectric's shadow does not.
	 */
	private static void push(TabManagerActivity tabs, String message) {
		shadowOf(Host.page(tabs)).setParent(tabs);
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		intent.putExtra("Message", message);
		deliver(intent);
	}

	/** Runs the intent through the app's GCMIntentService, as the push service would start it. */
	private static void deliver(Intent intent) {
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent().destroy();
		Host.idle();
	}
}
