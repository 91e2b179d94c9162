package com.zalderio.lspoof.utils;

import android.app.Activity;
import android.util.Log;

/**
 * Logs an uncaught exception with its stack trace, then hands it on to the handler that was the
 * default before this one.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "ExceptionHandler";

	private final Activity activity;

	private final Thread.UncaughtExceptionHandler previousHandler;

	public ExceptionHandler(Activity activity) {
		this.activity = activity;
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable exception) {
		Log.e(TAG, "Uncaught exception in " + activity.getLocalClassName() + " on "
				+ thread.getName(), exception);
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, exception);
		}
	}
}
