/*
 * Adds no behavior; scrolling comes from the inherited API 14 setter.
 */
package com.valredex.demo.v19;

import android.view.View;

import com.valredex.demo.v16.ViewHelper16;

public class ViewHelper19 extends ViewHelper16 {
	public ViewHelper19(View view) {
		super(view);
	}
}
