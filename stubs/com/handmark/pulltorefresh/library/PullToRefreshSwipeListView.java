/*
 * Small working replacement for the pull-to-refresh SwipeListView of the handmark pull-to-refresh
 * package, which is not served as a jar: PullToRefreshBase around a SwipeListView. The pull-down
 * indicator is the list's header view (so the list's item positions start at 1, after it); the
 * pull-up indicator sits below the list.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.TextView;

public class PullToRefreshSwipeListView extends PullToRefreshBase<SwipeListView> {

	public PullToRefreshSwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected SwipeListView createRefreshableView(Context context, AttributeSet attrs) {
		return new SwipeListView(context);
	}

	@Override
	protected void addViews(SwipeListView list, TextView header, TextView footer) {
		header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		list.addHeaderView(header, null, false);
		addView(list, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		addView(footer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
	}

	@Override
	protected boolean isReadyForPullStart() {
		SwipeListView list = getRefreshableView();
		return empty(list)
				|| list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		SwipeListView list = getRefreshableView();
		return empty(list) || list.getLastVisiblePosition() == list.getCount() - 1
				&& list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
	}

	/** No rows shown: both ends are in view. */
	private static boolean empty(SwipeListView list) {
		Adapter adapter = list.getAdapter();
		return adapter == null || adapter.isEmpty() || list.getChildCount() == 0;
	}
}
