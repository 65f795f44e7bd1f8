// Plain stand-in for the (unserved) GCM client helper library: registration with the push service.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Registration without a push service: register makes an id itself, stores it, and hands it to the
 * app's service (<package>.GCMIntentService) as a REGISTRATION intent, as the push service would.
 */
public final class GCMRegistrar {
	private static final String PREFERENCES = "gcm_registrar";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** Nothing to check: the stand-in works on every device. */
	public static void checkDevice(Context context) {
	}

	/** Nothing to check: the stand-in needs no manifest entries. */
	public static void checkManifest(Context context) {
	}

	/** The stored registration id, or "" when not registered. */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		String regId = "reg-" + UUID.randomUUID().toString();
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
		intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, regId);
		context.startService(intent);
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
