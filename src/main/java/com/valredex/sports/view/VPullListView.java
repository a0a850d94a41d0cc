package com.valredex.sports.view;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valredex.sports.R;

/**
 * A ListView with pull-down refresh and load-more at the bottom.
 * <p>
 * A header row (position 0, so the adapter's items start at position 1) is hidden until the list
 * is at its top and the finger drags down; released once the whole header shows, the list
 * refreshes: OnRefreshLoadingMoreListener.onRefresh(), ended by onRefreshComplete(). refresh()
 * does the same from code.
 * <p>
 * A footer row is hidden until the host calls onLoadMoreComplete(noMore): false shows "load
 * more" and lets the list ask for more (onLoadMore()) when it comes to rest at its end or the
 * footer is tapped; true shows "all loaded" and asks no more.
 */
public class VPullListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshLoadingMoreListener {
		void onRefresh();

		void onLoadMore();
	}

	public interface ListViewScrollListener {
		/** isGoTop: the list is scrolled down by more than a screen of rows. */
		void onGoTop(boolean isGoTop);
	}

	/** The header follows the finger at half its travel. */
	private static final int RATIO = 2;

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private View headerView;
	private TextView headerText;
	private TextView headerTime;
	private ProgressBar headerProgress;
	private int headerHeight;
	private int headerPaddingTop;

	private View footerContent;
	private TextView footerText;
	private ProgressBar footerProgress;

	private int state = DONE;
	private boolean canLoadMore = false;
	private boolean loadingMore = false;
	private boolean goTop = false;

	private int touchSlop;
	private boolean recording;
	private boolean pulling;
	private float startY;

	private OnRefreshLoadingMoreListener refreshListener;
	private ListViewScrollListener scrollListener;

	public VPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(context);

		headerView = inflater.inflate(R.layout.m_view_pulllist_header, this, false);
		headerText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
		headerTime = (TextView) headerView.findViewById(R.id.pull_to_refresh_updated_at);
		headerProgress = (ProgressBar) headerView.findViewById(R.id.pull_to_refresh_progress);
		headerPaddingTop = headerView.getPaddingTop();
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		headerView.measure(spec, spec);
		headerHeight = headerView.getMeasuredHeight();
		if (headerHeight <= 0) {
			headerHeight = (int) (50 * getResources().getDisplayMetrics().density);
		}
		setHeaderPull(0);
		addHeaderView(headerView, null, false);

		View footerView = inflater.inflate(R.layout.m_view_pulllist_footer, this, false);
		footerContent = footerView.findViewById(R.id.footer_loading);
		footerText = (TextView) footerView.findViewById(R.id.pull_to_load_text);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.pull_to_load_progress);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(footerView, null, false);

		super.setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshLoadingMoreListener listener) {
		refreshListener = listener;
	}

	public void setOnSorllListener(ListViewScrollListener listener) {
		scrollListener = listener;
	}

	/** Refreshes as a released pull does: the header shows "refreshing" and onRefresh() is called. */
	public void refresh() {
		setState(REFRESHING);
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/** Ends a refresh: the header hides and notes the time. */
	public void onRefreshComplete() {
		if (state != DONE) {
			String time = new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date());
			headerTime.setText(getContext().getString(R.string.pull_to_refresh_lasttime_label, time));
			headerTime.setVisibility(View.VISIBLE);
			setState(DONE);
		}
	}

	/** Ends a load: noMore true shows "all loaded" and stops asking; false lets the list ask again. */
	public void onLoadMoreComplete(boolean noMore) {
		loadingMore = false;
		canLoadMore = !noMore;
		footerContent.setVisibility(View.VISIBLE);
		footerProgress.setVisibility(View.GONE);
		footerText.setText(noMore ? R.string.load_over : R.string.load_more);
	}

	/** Asks for more, as coming to rest at the end of the list or tapping the footer does. */
	public void loadMore() {
		if (!canLoadMore || loadingMore || state == REFRESHING || refreshListener == null) {
			return;
		}
		loadingMore = true;
		footerProgress.setVisibility(View.VISIBLE);
		footerText.setText(R.string.pull_to_refresh_from_bottom_refreshing_label);
		refreshListener.onLoadMore();
	}

	private void setHeaderPull(int distance) {
		headerView.setPadding(headerView.getPaddingLeft(), headerPaddingTop - headerHeight + distance,
				headerView.getPaddingRight(), headerView.getPaddingBottom());
	}

	private void setState(int newState) {
		state = newState;
		switch (newState) {
		case DONE:
			headerProgress.setVisibility(View.GONE);
			headerText.setText(R.string.pull_to_refresh_pull_label);
			setHeaderPull(0);
			break;
		case PULL_TO_REFRESH:
			headerText.setText(R.string.pull_to_refresh_pull_label);
			break;
		case RELEASE_TO_REFRESH:
			headerText.setText(R.string.pull_to_refresh_release_label);
			break;
		case REFRESHING:
			headerProgress.setVisibility(View.VISIBLE);
			headerText.setText(R.string.pull_to_refresh_refreshing_label);
			setHeaderPull(headerHeight);
			break;
		}
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			recording = isAtTop();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (recording && state != REFRESHING && ev.getY() - startY > touchSlop) {
				// the moves that follow come to onTouchEvent, the pull starts from here
				startY = ev.getY();
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			recording = isAtTop();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (state == REFRESHING) {
				break;
			}
			if (!recording && isAtTop()) {
				recording = true;
				startY = ev.getY();
			}
			if (recording) {
				int distance = (int) ((ev.getY() - startY) / RATIO);
				if (distance > 0 || pulling) {
					if (!pulling) {
						pulling = true;
						cancelListTouch(ev);
					}
					distance = Math.max(0, Math.min(distance, headerHeight * 3));
					setHeaderPull(distance);
					int newState = distance >= headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					if (newState != state) {
						setState(newState);
					}
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			recording = false;
			if (pulling) {
				pulling = false;
				if (state == RELEASE_TO_REFRESH) {
					refresh();
				} else {
					setState(DONE);
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/** The list itself must not take a pull as a scroll or a tap on a row. */
	private void cancelListTouch(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && getCount() > 0 && getLastVisiblePosition() >= getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		boolean top = firstVisibleItem > 0 && firstVisibleItem >= visibleItemCount;
		if (top != goTop) {
			goTop = top;
			if (scrollListener != null) {
				scrollListener.onGoTop(top);
			}
		}
	}
}
