/*
 * Fallback helper that sets horizontal scroll through scrollTo and keeps the current vertical
 * scroll offset.
 */
package com.valredex.demo.v9;

import android.view.View;

import com.valredex.demo.ViewCompatExt;

public class ViewHelper9 extends ViewCompatExt.ViewHelper {
	public ViewHelper9(View view) {
		super(view);
	}

	@Override
	public void setScrollX(int value) {
		this.view.scrollTo(value, this.view.getScrollY());
	}
}
