package com.valredex.sports.stragger;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

/**
 * A StaggeredGridView with pull to refresh.
 */
public class PullToRefreshStaggeredGridView extends PullToRefreshBase<StaggeredGridView> {

	public PullToRefreshStaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected StaggeredGridView createRefreshableView(Context context) {
		// made without the layout's attributes: id, padding and background are this view's
		return new StaggeredGridView(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().isAtTop();
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnLoadmoreListener(StaggeredGridView.OnLoadmoreListener listener) {
		getRefreshableView().setOnLoadmoreListener(listener);
	}
}
