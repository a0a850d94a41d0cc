package com.valredex.sports.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Full-height list inside a ScrollView (the venue list of the theme screen); same measuring as
 * MyListView.
 */
public class ScrollViewListView extends MyListView {

	public ScrollViewListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
