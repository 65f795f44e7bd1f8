// Plain stand-in for the (unserved) GCM client helper library: the base of the app's push service.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Dispatches the push service's intents: REGISTRATION (extra "registration_id") to onRegistered,
 * RECEIVE (the message in the extras) to onMessage.
 */
public abstract class GCMBaseIntentService extends IntentService {
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";

	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (ACTION_REGISTRATION.equals(action)) {
			onRegistered(this, intent.getStringExtra(EXTRA_REGISTRATION_ID));
		} else if (ACTION_RECEIVE.equals(action)) {
			onMessage(this, intent);
		}
	}
}
