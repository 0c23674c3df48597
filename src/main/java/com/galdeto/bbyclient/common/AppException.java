/*
 * Logs every uncaught exception with the thread name, then hands it on to the default handler that
 * was in place when the instance was built.
 */
package com.galdeto.bbyclient.common;

import android.util.Log;

/**
 * 应用程序异常：记录未捕获的异常，再交给系统原来的处理器
 */
public class AppException extends Exception implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private AppException() {
		// The earlier handler is captured at construction, so creating an instance after another
		// one is installed chains them and logs each crash twice.
		this.mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	/**
	 * 获取 APP 异常崩溃处理对象
	 */
	public static AppException getAppExceptionHandler() {
		return new AppException();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("AppException", "uncaught exception in " + thread.getName(), ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
