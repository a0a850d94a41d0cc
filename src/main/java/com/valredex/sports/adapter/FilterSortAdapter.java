/*
 * Lists filter options as either plain strings or EightCity names, depending on which constructor
 * built it. The field type records the mode: -1 means strings from sorts, and the city constructor
 * stores the caller's sortType. getCount and ViewHolder.resetData both branch on type to pick the
 * source list and colours. The row at currentPosition is highlighted, and setCurrentPosition moves
 * the highlight and redraws.
 */
package com.valredex.sports.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valredex.sports.R;
import com.valredex.sports.entity.EightCity;

import java.util.List;

public class FilterSortAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context context;
	List<String> sorts;
	private int currentPosition = 0;
	/**
	 * -1 selects the string list; resetData draws text only for -1 and 0, so any other sortType
	 * leaves rows blank or showing their old contents.
	 */
	int type = -1;
	/**
	 * Set only by the city constructor; sorts stays null in that mode and city stays null in
	 * string mode.
	 */
	List<EightCity> city;
	
	public FilterSortAdapter(Context context, List<String> sorts){
		this.context = context;
		this.sorts = sorts;
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * sortType goes straight into type, and 0 is the value that resetData draws city names for.
	 */
	public FilterSortAdapter(Context context, List<EightCity> sorts,int sortType) {
		this.context = context;
		this.city = sorts;
		this.type = sortType;
		mInflater = LayoutInflater.from(context);
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Any type other than -1 counts city entries, so a city adapter with a null or empty list
		// shows no rows.
		if (type == -1) {
			return (sorts != null && !sorts.isEmpty()) ? sorts.size() : 0;
		} else {
			return (city != null && !city.isEmpty()) ? city.size() : 0;
		}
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
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.position = position;
		holder.resetData();
		return convertView;
	}

	class ViewHolder {
		public TextView sortTextview;
		public int position;

		public void resetData() {
			// Exceptions such as an out-of-range index are swallowed, and the row keeps what it
			// showed before.
			try{
				if (type == -1) {
					String info = sorts.get(position);
					// String mode uses white text on main_ac for the selected row, and black text
					// on a transparent background for the rest.
					if (currentPosition == position) {
						sortTextview.setTextColor(context.getResources().getColor(R.color.text_white));
						sortTextview.setBackgroundColor(context.getResources().getColor(R.color.main_ac));
					} else {
						sortTextview.setBackgroundColor(context.getResources().getColor(
								android.R.color.transparent));
						sortTextview.setTextColor(context.getResources().getColor(R.color.text_black));
					}
					sortTextview.setText(info);
				} else if(type == 0){
					// City mode uses hour_area_4: white text on hour_area_4 when selected, and the
					// reverse otherwise.
					if (currentPosition == position) {
						sortTextview.setTextColor(context.getResources().getColor(R.color.text_white));
						sortTextview.setBackgroundColor(context.getResources()
								.getColor(R.color.hour_area_4));
					} else {
						sortTextview.setBackgroundColor(context.getResources().getColor(
								R.color.text_white));
						sortTextview.setTextColor(context.getResources().getColor(R.color.hour_area_4));
					}
					// Rows show the Name field of the EightCity at this position.
					sortTextview.setText(city.get(position).Name);
				}
				}catch (Exception e) {
				}
		}
	}
}
