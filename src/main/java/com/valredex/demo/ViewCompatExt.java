/*
 * Chooses a horizontal-scroll helper for the running API level and offers static view utilities: a
 * hit test widened by a slop margin, an API-guarded hardware-acceleration check, and accessibility
 * methods that return fixed values. Callers obtain a helper from create() and then call setScrollX
 * on it.
 */
package com.valredex.demo;

import android.annotation.TargetApi;
import android.view.View;

import com.valredex.demo.v14.ViewHelper14;
import com.valredex.demo.v16.ViewHelper16;
import com.valredex.demo.v19.ViewHelper19;
import com.valredex.demo.v9.ViewHelper9;

public class ViewCompatExt {

	/**
	 * Tests the newest API level first, so the first true flag picks the helper; ViewHelper9 is
	 * the fallback.
	 */
	public static final ViewHelper create(View view) {
		if (ApiHelper.AT_LEAST_19)
			return new ViewHelper19(view);
		else if (ApiHelper.AT_LEAST_16)
			return new ViewHelper16(view);
		else if (ApiHelper.AT_LEAST_14)
			return new ViewHelper14(view);
		else
			return new ViewHelper9(view);
	}

	public static boolean pointInView(View v, float localX, float localY,
			float slop) {
		// Compares local coordinates against the view's own size, grown by slop on each side; e.g.
		// width 100 and slop 8 accept x from -8 up to, but not including, 108.
		return localX >= -slop
				&& localY >= -slop
				&& localX < ((v.getRight() - v.getLeft()) + slop)
				&& localY < ((v.getBottom() - v.getTop()) + slop);
	}

	public static abstract class ViewHelper {
		protected View view;

		protected ViewHelper(View view) {
			this.view = view;
		}

		public abstract void setScrollX(int value);
	}

	@TargetApi(11)
	public static boolean isHardwareAccelerated(View view) {
		// Below API 11 the view method is not called and false is returned.
		return ApiHelper.AT_LEAST_11 ? view.isHardwareAccelerated() : false;
	}

	public static void resolvePadding(View view) {
	}

	public static void requestAccessibilityFocus(View view) {
	}

	public static void clearAccessibilityFocus(View view) {
	}

	/**
	 * Returns false, so no view counts as accessibility-focused.
	 */
	public static boolean isAccessibilityFocused(View view) {
		return false;
	}

	public static void notifySubtreeAccessibilityStateChangedIfNeeded(
			View view) {
	}

	public static View findViewByAccessibilityIdTraversal(View view,
			int accessibilityId) {
		return null;
	}

	public static int getAccessibilityViewId(View view) {
		return -1;
	}

	public static void notifyViewAccessibilityStateChangedIfNeeded(View view,
			int changeType) {
	}
}
