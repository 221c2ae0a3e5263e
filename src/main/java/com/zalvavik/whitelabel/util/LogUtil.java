package com.zalvavik.whitelabel.util;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogUtil {

	/**
	 * This is read when the class is initialised, so App's context must already be available
	 * before LogUtil is first used.
	 */
	private static boolean showToasts = App.getContext().getResources().getBoolean(R.bool.show_toast_debug_messages);

	/**
	 * This method has an empty body, so log, toast and logAndToast have no output.
	 */
	public static void log(String tag, String msg) {
	}

	public static void toast(String tag, String msg) {
	}

	private static void logAndToast(String tag, String msg) {
		log(tag, msg);
		toast(tag, msg);
	}

	/**
	 * Print the message to log and toast; the large text is not printed.
	 *
	 * @param tag       The tag of the log for filtering.
	 * @param msg       Message which is usually short (< 4K).
	 * @param largeText Message which is not printed to log to avoid performance hit.
	 */
	public static void logAndToast(String tag, String msg, String largeText) {
		// largeText is never used.
		logAndToast(tag, msg);
	}

	public static String getStackTrace(final Throwable throwable) {
		final StringWriter sw = new StringWriter();
		final PrintWriter pw = new PrintWriter(sw);

		throwable.printStackTrace(pw);
		return sw.toString();
	}

}
