package com.dradetro.school.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Constants for GCM messaging and a helper that hands received extras to the UI.
 */
public final class CommonUtilities {
	public static final String TAG = "GCMDemo";

	public static final String DISPLAY_MESSAGE_ACTION = "com.dradetro.school.app.DISPLAY_MESSAGE";

	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Notifies UI to display a message.
	 * 
	 * @param context
	 *            application's context.
	 * @param extras
	 *            extras to be broadcast.
	 */
	public static void displayMessage(Context context, Bundle extras) {
		// Only this app's receivers registered for this exact action string get the extras.
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtras(extras);
		context.sendBroadcast(intent);
	}
}
