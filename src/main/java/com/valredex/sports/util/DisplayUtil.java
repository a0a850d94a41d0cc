/*
 * Gives screen sizes and dp conversion from the display metrics saved by init, or from the system
 * resources' metrics until init runs. The status bar height comes from the platform's
 * status_bar_height dimension: from the activity at init, otherwise read lazily from the system
 * resources.
 */
package com.valredex.sports.util;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸工具。init(Activity) 在启动时调用；之前调用时用系统的显示参数。
 */
public class DisplayUtil {

	private static DisplayMetrics metrics;
	/**
	 * -1 means not read yet; a missing resource is stored as 0 and kept.
	 */
	private static int topHeight = -1;

	public static void init(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		metrics = dm;
		topHeight = statusBarHeight(activity.getResources());
	}

	private static DisplayMetrics getMetrics() {
		if (metrics == null) {
			return Resources.getSystem().getDisplayMetrics();
		}
		return metrics;
	}

	private static int statusBarHeight(Resources res) {
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	/**
	 * dp 转 px
	 */
	public static int dip2px(float dpValue) {
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dpValue * getMetrics().density + 0.5f);
	}

	public static int getScreenWidth() {
		return getMetrics().widthPixels;
	}

	/**
	 * Same as getScreenWidth.
	 */
	public static int getSreenWidth() {
		return getScreenWidth();
	}

	public static int getScreenHeight() {
		return getMetrics().heightPixels;
	}

	/**
	 * 状态栏高度 (px)
	 */
	public static int getTopHeight() {
		if (topHeight < 0) {
			topHeight = statusBarHeight(Resources.getSystem());
		}
		return topHeight;
	}

	/**
	 * Screen class by width: 1 below 720 px, 2 below 1080 px, 3 from 1080 px up.
	 */
	public static int getDisplayType() {
		int width = getScreenWidth();
		if (width < 720) {
			return 1;
		} else if (width < 1080) {
			return 2;
		}
		return 3;
	}
}
