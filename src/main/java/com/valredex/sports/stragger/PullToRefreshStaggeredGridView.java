package com.valredex.sports.stragger;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import com.valredex.sports.R;

/**
 * A StaggeredGridView with pull to refresh. The column count comes from the layout's
 * numColumns attribute (2 when absent).
 */
public class PullToRefreshStaggeredGridView extends PullToRefreshBase<StaggeredGridView> {

	public PullToRefreshStaggeredGridView(Context context) {
		super(context);
	}

	public PullToRefreshStaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected StaggeredGridView createRefreshableView(Context context, AttributeSet attrs) {
		// the grid is made without the layout's attributes: id, padding and background are this view's
		StaggeredGridView grid = new StaggeredGridView(context);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StaggeredGridView);
			grid.setColumnCount(a.getInt(R.styleable.StaggeredGridView_numColumns, 2));
			a.recycle();
		}
		return grid;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().isAtTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return getRefreshableView().isAtBottom();
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnLoadmoreListener(StaggeredGridView.OnLoadmoreListener listener) {
		getRefreshableView().setOnLoadmoreListener(listener);
	}
}
