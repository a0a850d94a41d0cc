package com.valredex.sports.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Tappable cell of the filter bars and the date strip: a RelativeLayout holding a label and an
 * arrow. The screens set its click listener and repaint its background to show the selection.
 */
public class Relative extends RelativeLayout {

	public Relative(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
