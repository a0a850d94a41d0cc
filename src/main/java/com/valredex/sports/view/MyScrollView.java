package com.valredex.sports.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView of the home tab that turns a pull past its ends into a refresh: a drag down of at
 * least 60dp that starts and ends at the top calls onTurn(TURN_TOP), a drag up of at least 60dp
 * that starts and ends at the bottom calls onTurn(TURN_BOTTOM).
 */
public class MyScrollView extends ScrollView {

	public interface OnTurnListener {
		void onTurn(int type);
	}

	/** Pulled down at the top: the home tab reloads everything (banners, activities, sports). */
	public static final int TURN_TOP = 1;
	/** Pulled up at the bottom: the home tab reloads the sport lists. */
	public static final int TURN_BOTTOM = 2;

	private static final int TURN_DISTANCE_DP = 60;

	private OnTurnListener onTurnListener;
	private float downY;
	private boolean downAtTop;
	private boolean downAtBottom;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTurnListener(OnTurnListener onTurnListener) {
		this.onTurnListener = onTurnListener;
	}

	/** Watched here rather than in onTouchEvent, since a child may take the down event. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			downAtTop = getScrollY() <= 0;
			downAtBottom = isAtBottom();
			break;
		case MotionEvent.ACTION_UP:
			float distance = TURN_DISTANCE_DP * getResources().getDisplayMetrics().density;
			float dy = ev.getY() - downY;
			if (onTurnListener != null) {
				if (downAtTop && getScrollY() <= 0 && dy >= distance) {
					onTurnListener.onTurn(TURN_TOP);
				} else if (downAtBottom && isAtBottom() && -dy >= distance) {
					onTurnListener.onTurn(TURN_BOTTOM);
				}
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isAtBottom() {
		View child = getChildAt(0);
		if (child == null) {
			return false;
		}
		return getScrollY() >= child.getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom());
	}
}
