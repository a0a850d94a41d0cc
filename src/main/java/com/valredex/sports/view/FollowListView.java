package com.valredex.sports.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Full-height grid of sports inside a child row of the expandable sport list; same measuring as
 * MyGridView.
 */
public class FollowListView extends MyGridView {

	public FollowListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
