/*
 * Lists SportsCategory names and marks the row at currentPosition with larger text and a shaded
 * background. setData replaces the list and setCurrentPosition moves the mark, and both trigger a
 * redraw. getView inflates or reuses a row, sets the holder's position, and ViewHolder.reset draws
 * it.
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
import com.valredex.sports.entity.SportsCategory;

import java.util.List;

public class FragmentSportsAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context context;
	private List<SportsCategory> sports;
	/**
	 * Starts at 0, so the first category is marked before any selection.
	 */
	private int currentPosition = 0;
	private View currentView = null;

	public FragmentSportsAdapter(Context context, List<SportsCategory> recs) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.sports = recs;

	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
		this.notifyDataSetChanged();
	}

	public void setCurrentView(View currentView) {
		this.currentView = currentView;
		this.notifyDataSetChanged();

	}

	/**
	 * Swaps in the caller's list as is and redraws; passing null shows no rows.
	 */
	public void setData(List<SportsCategory> sports) {

		this.sports = sports;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		// A null or empty list gives zero rows, so reset is never reached with no data.
		return (sports != null && !sports.isEmpty()) ? sports.size() : 0;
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
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_sports, null);
			holder = new ViewHolder();
			holder.select = (LinearLayout) convertView.findViewById(R.id.select);
			holder.sportName = (TextView) convertView.findViewById(R.id.sport_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.position = position;
		holder.reset();
		return convertView;
	}

	class ViewHolder {

		public LinearLayout select;
		public TextView sportName;
		int position;

		public void reset() {
			// There is no bounds guard here, so the list must not shrink without a redraw
			// following it.
			SportsCategory sport = sports.get(position);
			sportName.setText(sport.SportsEvents);
			if (position == currentPosition) {
				// The marked row is drawn at 17 sp and the others at 16 sp.
				sportName.setTextSize(17);
				// Alpha 127 out of 255 makes the shade about half transparent.
				select.setBackgroundColor(Color.argb(127, 21, 62, 88));
			} else {
				sportName.setTextSize(16);
				select.setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}
}
