/*
 * Keeps one static stack of activities that callers push when they start and remove when they
 * finish. The topmost one can be looked up and all of them can be finished at once. Exit only
 * finishes activities and leaves the process running.
 */
package com.galdeto.bbyclient.common;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * 应用程序 Activity 管理类：用于 Activity 管理和应用程序退出
 */
public class AppManager {

	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	/**
	 * 单一实例
	 */
	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加 Activity 到堆栈
	 */
	public void addActivity(Activity activity) {
		// No duplicate check: adding the same activity twice leaves two entries.
		activityStack.add(activity);
	}

	/**
	 * 获取当前 Activity（堆栈中最后一个压入的），没有时为 null
	 */
	public Activity currentActivity() {
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	/**
	 * 结束指定的 Activity 并移出堆栈
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			// Stack.remove drops only the first matching entry; it runs before finish so the stack
			// stops holding the activity even if finishing was already under way.
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 结束所有 Activity
	 */
	public void finishAllActivity() {
		for (Activity activity : activityStack) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Cleared after the loop rather than inside it, because removing while iterating the stack
		// would throw ConcurrentModificationException.
		activityStack.clear();
	}

	/**
	 * 退出应用程序：结束所有 Activity，不结束进程（调用前刚启动的页面要能显示出来）
	 */
	public void AppExit(Context context) {
		finishAllActivity();
	}
}
