package com.dradetro.school.app;

import android.content.Context;
import android.content.Intent;

import com.dradetro.school.app.api.GlobalApplication;
import com.dradetro.school.app.util.SLog;
import com.dradetro.school.app.util.SharePrefUtil;
import com.google.android.gcm.GCMBaseIntentService;

/**
 * Receives the push service's callbacks: keeps the registration id and hands incoming messages to
 * the screens.
 */
public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Keeps the id in GlobalApplication, where the login and logout requests read it as "token".
	 */
	@Override
	protected void onRegistered(Context context, String registrationId) {
		SLog.v("GCM registered: " + registrationId);
		GlobalApplication.getInstance().setRegId(registrationId);
	}

	/**
	 * Broadcasts the push extras (the text is in "Message") to the open screens, unless the
	 * news-remind switch (pref "toggle") is off.
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		SLog.v("GCM message received");
		if (SharePrefUtil.getBoolean("toggle", true)) {
			CommonUtilities.displayMessage(context, intent.getExtras());
		}
	}
}
