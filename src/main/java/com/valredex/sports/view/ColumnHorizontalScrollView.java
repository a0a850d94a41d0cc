package com.valredex.sports.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Horizontally scrolling tab bar of the venue's areas. The left shade shows while tabs are
 * hidden on the left, the right shade (and the optional extra image) while tabs are hidden on the
 * right; with all tabs in view both are hidden.
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {
	private int screenWidth;
	private LinearLayout content;
	private ImageView leftShade;
	private ImageView rightShade;
	private ImageView rightImage;

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param screenWidth width used until the bar is laid out
	 * @param content the row of tabs
	 * @param rightImage shown with the right shade; may be null
	 * @param column the bar's container (the activity and it need no further handling here)
	 */
	public void setParam(Activity activity, int screenWidth, LinearLayout content, ImageView leftShade,
			ImageView rightShade, ImageView rightImage, RelativeLayout column) {
		this.screenWidth = screenWidth;
		this.content = content;
		this.leftShade = leftShade;
		this.rightShade = rightShade;
		this.rightImage = rightImage;
		updateShades();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateShades();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updateShades();
	}

	private void updateShades() {
		if (content == null) {
			return;
		}
		int visibleWidth = getWidth() > 0 ? getWidth() : screenWidth;
		int hiddenWidth = content.getWidth() - visibleWidth;
		show(leftShade, getScrollX() > 0);
		show(rightShade, getScrollX() < hiddenWidth);
		show(rightImage, getScrollX() < hiddenWidth);
	}

	private static void show(View view, boolean visible) {
		int visibility = visible ? View.VISIBLE : View.INVISIBLE;
		if (view != null && view.getVisibility() != visibility) {
			view.setVisibility(visibility);
		}
	}
}
