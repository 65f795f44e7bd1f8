/*
 * Keeps one lazily created instance whose methods show short or long toasts, from either text or a
 * string resource id, with the GlobalApplication instance as the context.
 */
package com.dradetro.school.app.util;

import android.widget.Toast;

import com.dradetro.school.app.api.GlobalApplication;

/**
 * Shows toasts on the application context, so callers need no Context. Call on the main thread.
 */
public class SToast {
	private static SToast instance;

	private SToast() {
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized SToast getInstance() {
		if (instance == null) {
			instance = new SToast();
		}
		return instance;
	}

	public void ToastShort(String text) {
		Toast.makeText(GlobalApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
	}

	public void ToastShort(int resId) {
		Toast.makeText(GlobalApplication.getInstance(), resId, Toast.LENGTH_SHORT).show();
	}

	public void ToastLong(String text) {
		Toast.makeText(GlobalApplication.getInstance(), text, Toast.LENGTH_LONG).show();
	}

	public void ToastLong(int resId) {
		Toast.makeText(GlobalApplication.getInstance(), resId, Toast.LENGTH_LONG).show();
	}
}
