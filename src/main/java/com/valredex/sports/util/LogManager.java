/*
 * Wraps android.util.Log behind one static switch so all logging can be silenced at once. Each
 * level method forwards to the matching Log call while USE_LOG is true and otherwise returns
 * RETURN_DISABLE_LOG without logging. getStackTraceString follows the same switch and returns ""
 * while logging is off.
 */
package com.valredex.sports.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogManager {

	/**
	 * 使用该常量来控制log有开关,为真即开,为false即关,便于测试
	 */
	private static boolean USE_LOG = true;
	/**
	 * Returned by every level method when logging is disabled, so callers can tell a skipped call
	 * apart.
	 */
	public static int RETURN_DISABLE_LOG = -10;

	/**
	 * The private constructor leaves the static methods as the only entry points.
	 */
	private LogManager() {
	}

	public static int v(String tag, String msg) {
		return USE_LOG ? Log.v(tag, msg) : RETURN_DISABLE_LOG;
	}

	public static int v(String tag, String msg, Throwable tr) {
		return USE_LOG ? Log.v(tag, msg, tr) : RETURN_DISABLE_LOG;
	}

	public static int d(String tag, String msg) {
		return USE_LOG ? Log.d(tag, msg) : RETURN_DISABLE_LOG;
	}

	public static int d(String tag, String msg, Throwable tr) {
		return USE_LOG ? Log.d(tag, msg, tr) : RETURN_DISABLE_LOG;
	}

	public static int i(String tag, String msg) {
		return USE_LOG ? Log.i(tag, msg) : RETURN_DISABLE_LOG;
	}

	public static int i(String tag, String msg, Throwable tr) {
		return USE_LOG ? Log.i(tag, msg, tr) : RETURN_DISABLE_LOG;
	}

	public static int w(String tag, String msg) {
		return USE_LOG ? Log.w(tag, msg) : RETURN_DISABLE_LOG;
	}

	public static int w(String tag, String msg, Throwable tr) {
		return USE_LOG ? Log.w(tag, msg, tr) : RETURN_DISABLE_LOG;
	}

	public static int w(String tag, Throwable tr) {
		return USE_LOG ? Log.w(tag, tr) : RETURN_DISABLE_LOG;
	}

	public static int e(String tag, String msg) {
		return USE_LOG ? Log.e(tag, msg) : RETURN_DISABLE_LOG;
	}

	public static int e(String tag, String msg, Throwable tr) {
		return USE_LOG ? Log.e(tag, msg, tr) : RETURN_DISABLE_LOG;
	}

	/**
	 * Prints the throwable into a StringWriter to capture its full trace text. A null throwable
	 * and disabled logging both give "".
	 */
	public static String getStackTraceString(Throwable tr) {
		String stackTraceStr = "";
		if (USE_LOG) {
			if (tr == null) {
				return "";
			}
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			tr.printStackTrace(pw);
			stackTraceStr = sw.toString();
		}
		return stackTraceStr;
	}
}
