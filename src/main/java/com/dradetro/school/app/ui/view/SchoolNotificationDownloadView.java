package com.dradetro.school.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Child 4 of the notices flipper. Nothing shows it or calls it (attachments open on the shared
 * page, child 5); it keeps the children after it at their indexes.
 */
public class SchoolNotificationDownloadView extends LinearLayout {

	public SchoolNotificationDownloadView(Context context) {
		super(context);
	}

	public SchoolNotificationDownloadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
