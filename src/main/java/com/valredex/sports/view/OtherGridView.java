package com.valredex.sports.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Grid of the sports not chosen, below the chosen ones in the hobby editor; full height like
 * MyGridView.
 */
public class OtherGridView extends MyGridView {

	public OtherGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
