/*
 * Lists sports category names and marks one row as current. That row gets a light_blue background
 * and every other row gets base_bg_color. setCurrentPosition moves the mark and redraws the list.
 * Because currentPosition starts at 0, the first category is marked until a caller changes it.
 */
package com.valredex.sports.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valredex.sports.R;
import com.valredex.sports.entity.SportsCategory;

import java.util.List;

public class LeftFilterListCateAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private List<SportsCategory> cates;
	private int currentPosition = 0;

	public LeftFilterListCateAdapter(Context context,
			 List<SportsCategory> cityInfos) {
		this.context = context;
		this.cates = cityInfos;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Returns the marked index, which may be past the end if the list later shrank.
	 */
	public int getCurrentPosition() {
		return currentPosition;
	}

	/**
	 * Any int is accepted. A value with no matching row simply leaves every row unmarked.
	 */
	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return cates == null || cates.isEmpty() ? 0 : cates.size();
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
			holder.sortLayout = (LinearLayout) convertView
					.findViewById(R.id.sort_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// There is no try around this lookup. It relies on the list not shrinking between getCount
		// and getView.
		SportsCategory info = cates.get(position);
		// Both branches set a color, so a recycled row that was marked loses its highlight when it
		// is reused for another position.
		if (currentPosition == position) {
			holder.sortLayout.setBackgroundColor(context.getResources()
					.getColor(R.color.light_blue));
		} else {
			holder.sortLayout.setBackgroundColor(context.getResources()
					.getColor(R.color.base_bg_color));
		}
		holder.resetData(info);
		return convertView;

	}

	class ViewHolder {
		public TextView sortTextview;
		public LinearLayout sortLayout;

		public void resetData(SportsCategory info) {
			sortTextview.setText(info.SportsEvents);
		}
	}

}
