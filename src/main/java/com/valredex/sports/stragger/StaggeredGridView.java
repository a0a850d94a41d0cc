/*
 * Shows adapter items in a two-column staggered grid that scrolls vertically through its own
 * scroll offset. setAdapter and the data-set observer call populate, which rebuilds every child.
 * onMeasure and onLayout both run placeChildren: the first only to get mContentHeight, the second
 * to position the children. Drags in onTouchEvent and flings that OverScroller drives through
 * computeScroll keep the scroll between 0 and getMaxScrollY, which depends on mContentHeight. Both
 * paths end in checkLoadmore, whose mLoadmoreArmed flag lets the listener hear of each arrival at
 * the end once.
 */
package com.valredex.sports.stragger;

import java.util.ArrayList;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * Lays out its adapter's items in columns of equal width, each item going under the currently
 * shortest column, with an optional footer across the whole width below them. Every item is
 * kept as a child (views are handed back to the adapter as convertView on a data change) and the
 * content scrolls vertically. Reaching the end by a drag or fling tells the OnLoadmoreListener,
 * once until the data changes or the content is scrolled well away from its end.
 */
public class StaggeredGridView extends AdapterView<ListAdapter> {

	public interface OnLoadmoreListener {
		void onLoadmore();
	}

	private static final int COLUMNS = 2;

	/**
	 * Touch states: REST with no gesture; DOWN after a press that has not yet passed the touch
	 * slop, where an UP counts as a tap; DRAG while the content follows the finger.
	 */
	private static final int TOUCH_MODE_REST = 0;
	private static final int TOUCH_MODE_DOWN = 1;
	private static final int TOUCH_MODE_DRAG = 2;

	private ListAdapter mAdapter;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			populate();
		}

		@Override
		public void onInvalidated() {
			populate();
		}
	};

	/**
	 * Gap in pixels between the columns and between items in one column, 4 dp: at density 2 it is
	 * 8.
	 */
	private int mItemMargin;
	/**
	 * Children for adapter positions in order, GONE ones included; the view type each was built
	 * with sits at the same index in mItemTypes.
	 */
	private final ArrayList<View> mItemViews = new ArrayList<View>();
	private final ArrayList<Integer> mItemTypes = new ArrayList<Integer>();
	private View mFooterView;
	/** Height of everything laid out, paddings included. */
	private int mContentHeight;

	private OnLoadmoreListener mLoadmoreListener;
	/**
	 * Cleared by loadmore; set again by populate or by scrolling more than a quarter of the view
	 * height away from the end.
	 */
	private boolean mLoadmoreArmed = true;

	private int mTouchSlop;
	private int mMinFlingVelocity;
	private int mMaxFlingVelocity;
	private int mTouchMode = TOUCH_MODE_REST;
	private float mDownY;
	/**
	 * The finger position already applied to the scroll, while mDownY keeps where the press began
	 * for the slop test.
	 */
	private float mLastY;
	private VelocityTracker mVelocityTracker;
	private final OverScroller mScroller;

	public StaggeredGridView(Context context) {
		super(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
		mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		mScroller = new OverScroller(context);
		mItemMargin = (int) (4 * context.getResources().getDisplayMetrics().density);
		setWillNotDraw(false);
		setClipToPadding(false);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	/** Sets (or sets again) the adapter: its items are built anew and the content goes back to its top. */
	@Override
	public void setAdapter(ListAdapter adapter) {
		// The observer is unregistered first, since registering one that is already registered
		// throws, as a repeated call with the same adapter would.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		// Old views are kept only when the same adapter is set again, so views from another
		// adapter are never offered to it as convertView.
		if (mAdapter != adapter) {
			mItemViews.clear();
			mItemTypes.clear();
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mScroller.abortAnimation();
		scrollTo(0, 0);
		populate();
	}

	/** A view shown across the full width below all items (its visibility is the caller's). */
	public void setFooterView(View footer) {
		if (mFooterView != null) {
			removeViewInLayout(mFooterView);
		}
		mFooterView = footer;
		if (footer != null) {
			addChild(footer);
		}
		requestLayout();
		invalidate();
	}

	public void setOnLoadmoreListener(OnLoadmoreListener listener) {
		mLoadmoreListener = listener;
	}

	/** Tells the OnLoadmoreListener, as reaching the end of the content by a gesture does. */
	public void loadmore() {
		// Disarmed even with no listener or no items, so the end is not reported again until
		// re-armed.
		mLoadmoreArmed = false;
		if (mLoadmoreListener != null && mAdapter != null && mAdapter.getCount() > 0) {
			mLoadmoreListener.onLoadmore();
		}
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** Scrolls so the item at this position is at the top. */
	@Override
	public void setSelection(int position) {
		if (position >= 0 && position < mItemViews.size()) {
			// Item tops include the top padding, so subtracting it puts the item just under the
			// padding; the clamp may leave items near the end lower.
			scrollToClamped(mItemViews.get(position).getTop() - getPaddingTop());
		}
	}

	boolean isAtTop() {
		return getScrollY() <= 0;
	}

	/** Builds one child per adapter item, offering each position's old view as convertView. */
	private void populate() {
		// Copies are taken because both lists are cleared before the adapter is asked for views.
		ArrayList<View> oldViews = new ArrayList<View>(mItemViews);
		ArrayList<Integer> oldTypes = new ArrayList<Integer>(mItemTypes);
		mItemViews.clear();
		mItemTypes.clear();
		// The footer is detached too and added back last, so it always follows the items.
		removeAllViewsInLayout();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			int type = mAdapter.getItemViewType(i);
			View convert = null;
			// A view is offered back only for the same position and view type, never for
			// ITEM_VIEW_TYPE_IGNORE: if position 3 went from type 0 to 1, getView gets null there.
			if (i < oldViews.size() && type != ITEM_VIEW_TYPE_IGNORE && oldTypes.get(i) == type) {
				convert = oldViews.get(i);
			}
			View child = mAdapter.getView(i, convert, this);
			if (child.getParent() != null) {
				((ViewGroup) child.getParent()).removeViewInLayout(child);
			}
			addChild(child);
			mItemViews.add(child);
			mItemTypes.add(type);
		}
		if (mFooterView != null) {
			addChild(mFooterView);
		}
		// New data re-arms load-more so reaching the new end reports again.
		mLoadmoreArmed = true;
		requestLayout();
		invalidate();
	}

	private void addChild(View child) {
		LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = generateDefaultLayoutParams();
		} else if (!checkLayoutParams(lp)) {
			lp = generateLayoutParams(lp);
		}
		addViewInLayout(child, -1, lp, true);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// The width is used as given; the height is the content height when unbounded, at most the
		// limit under AT_MOST, and the limit under EXACTLY.
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int inner = Math.max(0, widthSize - getPaddingLeft() - getPaddingRight());
		int colWidth = getColumnWidth(inner);
		for (int i = 0; i < mItemViews.size(); i++) {
			measureItem(mItemViews.get(i), colWidth);
		}
		if (mFooterView != null) {
			measureItem(mFooterView, inner);
		}
		mContentHeight = placeChildren(inner, colWidth, false);
		if (heightMode == MeasureSpec.UNSPECIFIED) {
			heightSize = mContentHeight;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			heightSize = Math.min(heightSize, mContentHeight);
		}
		setMeasuredDimension(widthSize, heightSize);
	}

	private int getColumnWidth(int inner) {
		// Inner width less the gaps, split evenly and rounded down: 720 with margin 8 gives (720 -
		// 8) / 2 = 356; a narrow view gives 0, not a negative width.
		return Math.max(0, (inner - mItemMargin * (COLUMNS - 1)) / COLUMNS);
	}

	private void measureItem(View child, int width) {
		if (child.getVisibility() == View.GONE) {
			return;
		}
		LayoutParams lp = child.getLayoutParams();
		int heightSpec;
		// A fixed height in the params is kept; WRAP_CONTENT and MATCH_PARENT both measure
		// unbounded, so the item is as tall as its content.
		if (lp != null && lp.height >= 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
	}

	/**
	 * Puts each item under the shortest column (the leftmost of equal ones), then the footer
	 * under the longest; lays the children out when asked. Returns the content height.
	 */
	private int placeChildren(int inner, int colWidth, boolean layout) {
		int[] colBottoms = new int[COLUMNS];
		for (int c = 0; c < COLUMNS; c++) {
			colBottoms[c] = getPaddingTop();
		}
		for (int i = 0; i < mItemViews.size(); i++) {
			View child = mItemViews.get(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			int col = 0;
			// Strict less-than keeps the leftmost column on ties. With margin 8 and heights 100,
			// 60, 50: the first goes left (next 108), the second right (next 68), the third right
			// again at 68.
			for (int c = 1; c < COLUMNS; c++) {
				if (colBottoms[c] < colBottoms[col]) {
					col = c;
				}
			}
			int left = getPaddingLeft() + col * (colWidth + mItemMargin);
			int top = colBottoms[col];
			int bottom = top + child.getMeasuredHeight();
			if (layout) {
				child.layout(left, top, left + colWidth, bottom);
			}
			// Every item adds a margin below it, so the footer starts one margin below the bottom
			// of the longest column.
			colBottoms[col] = bottom + mItemMargin;
		}
		int bottom = getPaddingTop();
		for (int c = 0; c < COLUMNS; c++) {
			bottom = Math.max(bottom, colBottoms[c]);
		}
		if (mFooterView != null && mFooterView.getVisibility() != View.GONE) {
			int top = bottom;
			bottom = top + mFooterView.getMeasuredHeight();
			if (layout) {
				mFooterView.layout(getPaddingLeft(), top, getPaddingLeft() + inner, bottom);
			}
		}
		return bottom + getPaddingBottom();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int inner = Math.max(0, r - l - getPaddingLeft() - getPaddingRight());
		mContentHeight = placeChildren(inner, getColumnWidth(inner), true);
		// When the content got shorter, the scroll is pulled back so no empty space shows past the
		// end.
		if (getScrollY() > getMaxScrollY()) {
			scrollTo(0, getMaxScrollY());
		}
	}

	private int getMaxScrollY() {
		return Math.max(0, mContentHeight - getHeight());
	}

	private void scrollToClamped(int y) {
		int target = Math.max(0, Math.min(y, getMaxScrollY()));
		if (target != getScrollY()) {
			scrollTo(0, target);
		}
	}

	/** After a gesture moved the content: at the end, tell the load-more listener once. */
	private void checkLoadmore(boolean towardEnd) {
		int max = getMaxScrollY();
		// With height 800 and maximum 2000, scrolling above 1800 is far enough to re-arm; only a
		// move toward the end that reaches 2000 fires.
		if (max - getScrollY() > getHeight() / 4) {
			mLoadmoreArmed = true;
		} else if (towardEnd && mLoadmoreArmed && getScrollY() >= max) {
			loadmore();
		}
	}

	@Override
	protected int computeVerticalScrollRange() {
		return mContentHeight;
	}

	@Override
	protected int computeVerticalScrollOffset() {
		return getScrollY();
	}

	@Override
	protected int computeVerticalScrollExtent() {
		return getHeight();
	}

	@Override
	public void computeScroll() {
		// Each frame moves to the fling's current position, checks the end in the direction it
		// went, and asks for another frame until the fling finishes.
		if (mScroller.computeScrollOffset()) {
			int old = getScrollY();
			scrollToClamped(mScroller.getCurrY());
			checkLoadmore(getScrollY() > old);
			if (!mScroller.isFinished()) {
				postInvalidateOnAnimation();
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		addMovement(ev);
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mLastY = mDownY;
			if (!mScroller.isFinished()) {
				// a touch stops a fling and keeps the gesture here
				mScroller.abortAnimation();
				startDrag(ev.getY());
			} else {
				mTouchMode = TOUCH_MODE_DOWN;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A move past the slop becomes a drag; returning true then takes the rest of the
			// gesture from the child under the finger.
			if (mTouchMode == TOUCH_MODE_DOWN && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				startDrag(ev.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			endTouch();
			break;
		}
		return mTouchMode == TOUCH_MODE_DRAG;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		addMovement(ev);
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			boolean flinging = !mScroller.isFinished();
			mScroller.abortAnimation();
			mDownY = ev.getY();
			mLastY = mDownY;
			if (flinging) {
				startDrag(ev.getY());
			} else if (mTouchMode != TOUCH_MODE_DRAG) {
				mTouchMode = TOUCH_MODE_DOWN;
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mTouchMode == TOUCH_MODE_DOWN && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				startDrag(ev.getY());
			}
			if (mTouchMode == TOUCH_MODE_DRAG) {
				// Only whole pixels are applied and taken off mLastY, so slow moves add up: 100.0
				// to 99.4 gives 0, then 98.7 gives 1 and leaves mLastY at 99.0.
				int delta = (int) (mLastY - ev.getY());
				mLastY -= delta;
				scrollToClamped(getScrollY() + delta);
				checkLoadmore(delta > 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mTouchMode == TOUCH_MODE_DRAG) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
				// Pixels per second, capped; the sign is flipped because a finger moving up
				// scrolls toward the end.
				int velocity = (int) mVelocityTracker.getYVelocity();
				if (Math.abs(velocity) > mMinFlingVelocity) {
					mScroller.fling(0, getScrollY(), 0, -velocity, 0, 0, 0, getMaxScrollY());
					postInvalidateOnAnimation();
				}
			} else if (mTouchMode == TOUCH_MODE_DOWN) {
				// A press that never passed the slop is a tap.
				clickAt(ev.getX(), ev.getY());
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			endTouch();
			break;
		}
		return true;
	}

	private void startDrag(float y) {
		mTouchMode = TOUCH_MODE_DRAG;
		mLastY = y;
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
	}

	private void endTouch() {
		mTouchMode = TOUCH_MODE_REST;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	private void addMovement(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
	}

	/** A tap that no item view took itself is an item click on the item under it. */
	private void clickAt(float x, float y) {
		// Adding the scroll turns view coordinates into the children's layout coordinates.
		int cx = (int) x + getScrollX();
		int cy = (int) y + getScrollY();
		for (int i = 0; i < mItemViews.size(); i++) {
			View child = mItemViews.get(i);
			// Only VISIBLE items count; the first hit ends the search, and a disabled item takes
			// the tap without a click.
			if (child.getVisibility() == View.VISIBLE && cx >= child.getLeft() && cx < child.getRight()
					&& cy >= child.getTop() && cy < child.getBottom()) {
				if (mAdapter.isEnabled(i)) {
					performItemClick(child, i, mAdapter.getItemId(i));
				}
				return;
			}
		}
	}
}
