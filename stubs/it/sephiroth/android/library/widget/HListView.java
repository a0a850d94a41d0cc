/*
 * Small working replacement for HListView, the horizontal list of the library
 * it.sephiroth.android.library.widget, which is not served on Maven Central. The adapter's views
 * are laid out left to right in a LinearLayout inside a HorizontalScrollView, and built again
 * (handing each position its previous view to reuse) when the adapter reports a change. A tap on
 * an item view that has no click handling of its own goes to the OnItemClickListener.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class HListView extends AdapterView<ListAdapter> {

	private final LinearLayout strip;
	private ListAdapter adapter;
	private final List<Integer> viewTypes = new ArrayList<Integer>();
	/** Item views whose click listener is ours. */
	private final Map<View, Boolean> clickViews = new WeakHashMap<View, Boolean>();

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	private final View.OnClickListener itemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = strip.indexOfChild(v);
			if (adapter != null && position >= 0 && position < adapter.getCount()
					&& adapter.isEnabled(position)) {
				performItemClick(v, position, adapter.getItemId(position));
			}
		}
	};

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		HorizontalScrollView scroller = new HorizontalScrollView(context);
		scroller.setHorizontalScrollBarEnabled(false);
		strip = new LinearLayout(context);
		strip.setOrientation(LinearLayout.HORIZONTAL);
		scroller.addView(strip, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		strip.removeAllViews();
		viewTypes.clear();
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		rebuild();
	}

	private void rebuild() {
		List<View> oldViews = new ArrayList<View>();
		for (int i = 0; i < strip.getChildCount(); i++) {
			oldViews.add(strip.getChildAt(i));
		}
		List<Integer> oldTypes = new ArrayList<Integer>(viewTypes);
		strip.removeAllViews();
		viewTypes.clear();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			int type = adapter.getItemViewType(i);
			View convertView = null;
			if (i < oldViews.size() && type >= 0 && oldTypes.get(i) == type) {
				convertView = oldViews.get(i);
			}
			View view = adapter.getView(i, convertView, strip);
			if (clickViews.containsKey(view) || !view.hasOnClickListeners()) {
				view.setOnClickListener(itemClick);
				clickViews.put(view, Boolean.TRUE);
			}
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			strip.addView(view);
			viewTypes.add(type);
		}
	}
}
