/*
 * Keeps one static stack of open activities, shared through a lazily created instance. Activities
 * are pushed as they open and can be removed and finished one at a time or all at once. The top of
 * the stack is the most recently pushed activity still held.
 */
package com.renlaren.glasses;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 打开的activity栈；栈是静态的，所有实例共用
 */
public class ActivityManager {

	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static ActivityManager instance;

	public static ActivityManager getActivityManagerInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		activityStack.push(activity);
	}

	/**
	 * 只有在栈中时才移除并关闭，BaseActivity.finish()再调到这里时不再重复
	 */
	public void popActivity(Activity activity) {
		if (activity != null && activityStack.remove(activity)) {
			activity.finish();
		}
	}

	public Activity getActivityAtTopOfStack() {
		return activityStack.isEmpty() ? null : activityStack.peek();
	}

	public void popAllActivity() {
		// Iterates over a copy because popActivity removes each activity from the stack during the
		// loop.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			popActivity(activity);
		}
	}
}
