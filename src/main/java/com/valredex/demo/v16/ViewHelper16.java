/*
 * Adds no behavior; it inherits the API 14 scrollX setter unchanged.
 */
package com.valredex.demo.v16;

import android.view.View;

import com.valredex.demo.v14.ViewHelper14;

public class ViewHelper16 extends ViewHelper14 {
	public ViewHelper16(View view) {
		super(view);
	}
}
