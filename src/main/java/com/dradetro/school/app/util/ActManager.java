package com.dradetro.school.app.util;

import android.app.Activity;

import java.util.Stack;

/**
 * Stack of the app's live activities. Each activity pushes itself when created and pops itself in
 * onDestroy; the top of the stack is the current activity.
 */
public class ActManager {
	private static ActManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private ActManager() {
	}

	public static synchronized ActManager getInstance() {
		if (instance == null) {
			instance = new ActManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		activityStack.push(activity);
	}

	/**
	 * Removes the activity from the stack. It does not finish it: callers pop from onDestroy.
	 */
	public void popActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * Finishes every activity on the stack and empties it.
	 */
	public void popAllActivity() {
		while (!activityStack.isEmpty()) {
			Activity activity = activityStack.pop();
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * Returns the last pushed activity still on the stack, or null when the stack is empty.
	 */
	public Activity getCurrentActivity() {
		return activityStack.isEmpty() ? null : activityStack.peek();
	}
}
