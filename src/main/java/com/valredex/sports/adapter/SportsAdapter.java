/*
 * Lists Region entries as selectable tabs from item_sports, each showing its name. currentPosition
 * holds the single selected index. setCurrentPosition stores it and calls notifyDataSetChanged, so
 * every visible row redraws its highlight. getItem and getItemId both return the position.
 */
package com.valredex.sports.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valredex.sports.R;
import com.valredex.sports.entity.Region;

import java.util.List;

/**
 * Sport tabs of the theme screen; the tab at currentPosition is marked like FragmentSportsAdapter
 * marks its row.
 */
public class SportsAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Region> sports;
	/**
	 * The first tab ("全部") is selected until setCurrentPosition is called.
	 */
	private int currentPosition = 0;

	public SportsAdapter(Context context, List<Region> sports) {
		this.mInflater = LayoutInflater.from(context);
		this.sports = sports;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return sports == null ? 0 : sports.size();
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
		// There is no ViewHolder, so each call looks up both child views again, whether the row is
		// newly inflated or recycled.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_sports, null);
		}
		LinearLayout select = (LinearLayout) convertView.findViewById(R.id.select);
		TextView sportName = (TextView) convertView.findViewById(R.id.sport_name);
		sportName.setText(sports.get(position).name);
		// Both branches set the text size and the background because rows are recycled; without
		// the else branch, a row that once was the selected tab would keep 17sp text and the
		// tinted background.
		if (position == currentPosition) {
			sportName.setTextSize(17);
			// An alpha of 127 out of 255 makes the dark blue about half transparent over whatever
			// is behind the row.
			select.setBackgroundColor(Color.argb(127, 21, 62, 88));
		} else {
			sportName.setTextSize(16);
			select.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}
}
