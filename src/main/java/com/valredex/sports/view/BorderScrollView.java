package com.valredex.sports.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll position and its borders. onShow gets the scroll offset in
 * pixels on every scroll; onTop fires on reaching the top; onBottom fires once on reaching the
 * bottom and again only after onBottomRefreshComplete (the caller loads the next page meanwhile).
 */
public class BorderScrollView extends ScrollView {

	public interface OnBorderListener {
		void onTop();

		void onBottom();

		void onShow(float y);
	}

	private OnBorderListener onBorderListener;
	/** True from onBottom until onBottomRefreshComplete. */
	private boolean bottomLoading;

	public BorderScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnBorderListener(OnBorderListener onBorderListener) {
		this.onBorderListener = onBorderListener;
	}

	/** The page asked for in onBottom has arrived: the next arrival at the bottom loads again. */
	public void onBottomRefreshComplete() {
		bottomLoading = false;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onBorderListener == null) {
			return;
		}
		onBorderListener.onShow(t);
		if (t <= 0 && oldt > 0) {
			onBorderListener.onTop();
		}
		View child = getChildAt(0);
		if (child == null) {
			return;
		}
		int maxScroll = child.getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom());
		if (t > 0 && t >= maxScroll && !bottomLoading) {
			bottomLoading = true;
			onBorderListener.onBottom();
		}
	}
}
