package com.valredex.sports.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The drag grid as the hobby editor (SelectSportActivity) names it. The editor and the home tab's
 * sports popup inflate the same layout, whose grid is cast to DragGridEdit by the one and to
 * DragGrid by the other, so this is that grid under its second name.
 */
public class DragGridEdit extends DragGrid {

	public DragGridEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
