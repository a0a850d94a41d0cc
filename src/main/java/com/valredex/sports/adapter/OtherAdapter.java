/*
 * Shows a grid of SportsCategory cells, each labelled with its SportsEvents text. The list passed
 * to the constructor or setData is used as is, not copied. A cell is taken out in two calls:
 * setRemove marks a position so getView blanks that cell's text while the entry stays, then
 * remove() deletes that entry and clears the mark.
 */
package com.valredex.sports.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valredex.sports.R;
import com.valredex.sports.entity.SportsCategory;

import java.util.List;

/**
 * Grid of the sports not chosen yet, beside DragAdapter's grid of the chosen ones. A tapped cell is
 * blanked with setRemove and then taken out with remove.
 */
public class OtherAdapter extends BaseAdapter {

	private Context context;
	private List<SportsCategory> sportsList;
	/**
	 * -1 means no cell is marked; setRemove sets it and remove() puts it back to -1.
	 */
	public int remove_position = -1;

	public OtherAdapter(Context context, List<SportsCategory> sportsList) {
		this.context = context;
		this.sportsList = sportsList;
	}

	public void setData(List<SportsCategory> sports) {
		this.sportsList = sports;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return sportsList == null ? 0 : sportsList.size();
	}

	@Override
	public SportsCategory getItem(int position) {
		// An absent or empty list gives null instead of an index error.
		if (sportsList != null && sportsList.size() != 0) {
			return sportsList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.channel_item, null);
		}
		// The text is always set before the check below, so a recycled view never keeps an old
		// label or an old blank.
		TextView item_text = (TextView) convertView.findViewById(R.id.text_item);
		item_text.setText(getItem(position).SportsEvents);
		if (remove_position == position) {
			item_text.setText("");
		}
		return convertView;
	}

	public void addItem(SportsCategory channel) {
		// Changes the caller's own list object.
		sportsList.add(channel);
		notifyDataSetChanged();
	}

	public void setRemove(int position) {
		remove_position = position;
		notifyDataSetChanged();
	}

	public void remove() {
		sportsList.remove(remove_position);
		remove_position = -1;
		notifyDataSetChanged();
	}
}
