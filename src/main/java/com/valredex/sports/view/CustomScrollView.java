package com.valredex.sports.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * Container that scrolls its one child on both axes, within the child's size. It is dragged and
 * flung by touch while fling is enabled; with fling disabled it moves only through scrollTo and
 * fling calls, as the header row and the left column of MixedScroll follow its content view.
 * The listeners hear of every scroll (ScrollListener), of a fling started by touch
 * (FlingListener, velocities in pixels per second in scroll direction) and of a fling stopped by
 * a touch (AbortAnimationListener).
 */
public class CustomScrollView extends FrameLayout {

	public interface AbortAnimationListener {
		void abortAnimation();
	}

	public interface ScrollListener {
		void scrollTo(int x, int y);
	}

	public interface FlingListener {
		void flingListener(int velocityX, int velocityY);
	}

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private boolean flingEnabled = true;
	private boolean dragging;
	private float lastX;
	private float lastY;
	private int touchSlop;
	private int minFlingVelocity;
	private int maxFlingVelocity;
	private AbortAnimationListener abortAnimationListener;
	private ScrollListener scrollListener;
	private FlingListener flingListener;

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	public void setFlingEnabled(boolean flingEnabled) {
		this.flingEnabled = flingEnabled;
	}

	public void setAbortAnimationListner(AbortAnimationListener abortAnimationListener) {
		this.abortAnimationListener = abortAnimationListener;
	}

	public void setScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	public void setFlingListener(FlingListener flingListener) {
		this.flingListener = flingListener;
	}

	/** Stops a running fling where it is. */
	public void setAbortAnimateStop() {
		scroller.forceFinished(true);
	}

	public void fling(int velocityX, int velocityY) {
		if (getChildCount() == 0) {
			return;
		}
		scroller.fling(getScrollX(), getScrollY(), velocityX, velocityY, 0, maxScrollX(), 0, maxScrollY());
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public void scrollTo(int x, int y) {
		if (getChildCount() == 0) {
			return;
		}
		x = Math.max(0, Math.min(x, maxScrollX()));
		y = Math.max(0, Math.min(y, maxScrollY()));
		if (x != getScrollX() || y != getScrollY()) {
			super.scrollTo(x, y);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			scrollListener.scrollTo(l, t);
		}
	}

	private int maxScrollX() {
		View child = getChildAt(0);
		return Math.max(0, child.getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
	}

	private int maxScrollY() {
		View child = getChildAt(0);
		return Math.max(0, child.getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
	}

	/**
	 * The child takes its own size on both axes (a fixed size from its layout params, else the size
	 * of its content); the part outside this view is scrolled to.
	 */
	@Override
	protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
		measureUnbounded(child);
	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		measureUnbounded(child);
	}

	private static void measureUnbounded(View child) {
		int unbounded = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		ViewGroup.LayoutParams params = child.getLayoutParams();
		child.measure(getChildMeasureSpec(unbounded, 0, params.width),
				getChildMeasureSpec(unbounded, 0, params.height));
	}

	/** A touch stops a running fling; a move past the touch slop takes the gesture from the cells. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!flingEnabled) {
			return false;
		}
		trackVelocity(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			lastY = ev.getY();
			dragging = !scroller.isFinished();
			stopFling();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - lastX) > touchSlop || Math.abs(ev.getY() - lastY) > touchSlop) {
				dragging = true;
				lastX = ev.getX();
				lastY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			releaseVelocity();
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!flingEnabled || getChildCount() == 0) {
			return false;
		}
		trackVelocity(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			lastY = ev.getY();
			stopFling();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && (Math.abs(ev.getX() - lastX) > touchSlop || Math.abs(ev.getY() - lastY) > touchSlop)) {
				dragging = true;
				lastX = ev.getX();
				lastY = ev.getY();
			}
			if (dragging) {
				int dx = (int) (lastX - ev.getX());
				int dy = (int) (lastY - ev.getY());
				// only the whole pixels scrolled are taken off, so slow drags add up
				lastX -= dx;
				lastY -= dy;
				scrollBy(dx, dy);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocityX = (int) -velocityTracker.getXVelocity();
				int velocityY = (int) -velocityTracker.getYVelocity();
				if (Math.abs(velocityX) > minFlingVelocity || Math.abs(velocityY) > minFlingVelocity) {
					fling(velocityX, velocityY);
					if (flingListener != null) {
						flingListener.flingListener(velocityX, velocityY);
					}
				}
			}
			dragging = false;
			releaseVelocity();
			break;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			releaseVelocity();
			break;
		default:
			break;
		}
		return true;
	}

	private void stopFling() {
		if (!scroller.isFinished()) {
			scroller.forceFinished(true);
			if (abortAnimationListener != null) {
				abortAnimationListener.abortAnimation();
			}
		}
	}

	private void trackVelocity(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
	}

	private void releaseVelocity() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}
}
