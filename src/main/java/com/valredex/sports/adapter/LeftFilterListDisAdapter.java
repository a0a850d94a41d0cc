/*
 * Lists region names and marks the row at currentPosition. That row gets white text on a main_ac
 * background with the selected arrow, and other rows get black text, a transparent background and
 * the plain arrow. getView stores the index on the ViewHolder and resetData binds the region's
 * name and style. setCurrentPosition moves the mark and redraws. The marked index starts at 0.
 */
package com.valredex.sports.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valredex.sports.R;
import com.valredex.sports.entity.Region;

import java.util.List;

public class LeftFilterListDisAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private List<Region> regions;
	private int currentPosition = 0;

	public LeftFilterListDisAdapter(Context context, List<Region> regions) {
		this.context = context;
		this.regions = regions;
		mInflater = LayoutInflater.from(context);
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	/**
	 * Any int is accepted. A value matching no row leaves every row in the unmarked style.
	 */
	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return regions == null || regions.isEmpty() ? 0 : regions.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_leftfilterlist, null);
			holder = new ViewHolder();
			holder.sortTextview = (TextView) convertView.findViewById(R.id.tv);
			// This view is found only so it can be hidden on every bind.
			holder.view = (View) convertView.findViewById(R.id.distanceorder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.po = position;
		holder.resetData();
		return convertView;

	}

	class ViewHolder {
		public TextView sortTextview;
		public int po;
		public View view;
		Region info;

		/**
		 * Any exception, such as an index past the list's end, is swallowed and leaves the row's
		 * previous contents in place.
		 */
		public void resetData() {
			try {
				info = regions.get(po);
				view.setVisibility(View.GONE);
				// Every branch sets text color, background and drawable. A recycled row therefore
				// never mixes marked and unmarked styles.
				if (currentPosition == po) {
					sortTextview.setTextColor(context.getResources().getColor(R.color.text_white));
					sortTextview.setBackgroundColor(context.getResources().getColor(R.color.main_ac));
                    sortTextview.setCompoundDrawablesWithIntrinsicBounds(null,null,context.getResources().getDrawable(R.drawable.img_arrow_select),null);
				} else {
					sortTextview.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                    sortTextview.setTextColor(context.getResources().getColor(R.color.text_black));
                    sortTextview.setCompoundDrawablesWithIntrinsicBounds(null,null,context.getResources().getDrawable(R.drawable.img_arrow),null);
				}
				sortTextview.setText(info.name);
			} catch (Exception e) {

			}
		}
	}

}
