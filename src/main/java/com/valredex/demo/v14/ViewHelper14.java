/*
 * Sets horizontal scroll directly through the View scrollX setter, which exists from API 14 on.
 */
package com.valredex.demo.v14;

import android.annotation.TargetApi;
import android.view.View;

import com.valredex.demo.v9.ViewHelper9;

public class ViewHelper14 extends ViewHelper9 {
	public ViewHelper14(View view) {
		super(view);
	}

	@Override
	@TargetApi(14)
	public void setScrollX(int value) {
		view.setScrollX(value);
	}
}
