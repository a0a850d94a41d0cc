/*
 * Lists filter strings in a popup and shows a mark beside the row at currentPosition. Rows are
 * recycled through a ViewHolder in the view's tag, and resetData rewrites text, colour and mark
 * visibility on every bind. setCurrentPosition changes the mark and redraws the list.
 */
package com.valredex.sports.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valredex.sports.R;

import java.util.List;

public class PopAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater mInflater;

	List<String> conditions;

	/**
	 * -1 means no row shows the mark.
	 */
	private int currentPosition = -1;

	public PopAdapter(Context context, List<String> conditions) {
		this.context = context;
		this.conditions = conditions;
		mInflater = LayoutInflater.from(context);
	}
	
	public void setCurrentPosition(int pos){
		currentPosition = pos;
		PopAdapter.this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null or empty list gives zero rows, so resetData never reads conditions in that case.
		if (conditions != null && !conditions.isEmpty()) {
			return conditions.size();
		} else {
			return 0;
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
			convertView = mInflater.inflate(R.layout.pop_item, null);
			holder = new ViewHolder();
			holder.sortTextview = (TextView) convertView
					.findViewById(R.id.search_text);
			holder.selected_img = (ImageView)convertView.findViewById(R.id.search_selected_img);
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
		public ImageView selected_img;
		public int position;
		
		public void resetData() {
			String info = conditions.get(position);
			sortTextview.setTextColor(context.getResources().getColor(R.color.edittext));
			sortTextview.setText(info);
			// INVISIBLE rather than GONE keeps the mark's space, so rows keep the same width
			// whether they are picked or not.
			if(PopAdapter.this.currentPosition==position){
				selected_img.setVisibility(View.VISIBLE);
			}else{
				selected_img.setVisibility(View.INVISIBLE);
			}
		}
	}
}
