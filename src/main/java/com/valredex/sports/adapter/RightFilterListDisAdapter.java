/*
 * Lists the sub-regions of one Region and highlights the row at currentPosition. setRegion swaps
 * in another region and clears the selection. Rows are recycled through a ViewHolder, and
 * resetData sets name, colours and an extra view shown only on the last row. Errors while binding
 * a row are swallowed.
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

public class RightFilterListDisAdapter extends BaseAdapter {
	
	private Context context;
	
	private Region region;
	
	/**
	 * The selection is reset because an index from the previous region's list has no meaning in
	 * the new one.
	 */
	public void setRegion(Region region){
		this.region = region;
		currentPosition = -1;
		notifyDataSetChanged();
	}
	
	private LayoutInflater mInflater;
	
	private int currentPosition = -1;
	
	public RightFilterListDisAdapter(Context context, Region region) {
		this.context = context;
		this.region = region;
		mInflater = LayoutInflater.from(context);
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
		// region itself must be non-null; a null or empty subRegion gives zero rows.
		if (region.subRegion != null && !region.subRegion.isEmpty()) {
			return region.subRegion.size();
		}else{
			return 0;
		}
	}

	@Override
	public Region getItem(int position) {
		// position must lie within subRegion; there is no bounds check here.
		return region.subRegion.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_leftfilterlist, null);

			holder = new ViewHolder();
			holder.sortTextview = (TextView) convertView
					.findViewById(R.id.tv);
			holder.view = convertView.findViewById(R.id.distanceorder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.pos = position;
		holder.resetData();
		return convertView;
	}

	class ViewHolder {
		Region info;
		public TextView sortTextview;
		public View view;
		
		public int pos;
		
		public void resetData() {
			// Any exception here is swallowed, so a bad index leaves the recycled row as it was.
			try {
				info = region.subRegion.get(pos);
				// Only the last row shows the distanceorder view; every other row hides it with
				// GONE, so it takes no space.
				if(pos==region.subRegion.size()-1){
					view.setVisibility(View.VISIBLE);
				}else{
					view.setVisibility(View.GONE);
				}
				// The selected row gets white text on the main_ac colour; all others get black
				// text on a transparent background, which also clears colours left on a recycled
				// row.
				if(currentPosition==pos){
					sortTextview.setTextColor(context.getResources().getColor(R.color.text_white));
					sortTextview.setBackgroundColor(context.getResources().getColor(R.color.main_ac));
				}else{
					sortTextview.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
					sortTextview.setTextColor(context.getResources().getColor(R.color.text_black));
				}
				sortTextview.setText(info.name);
			} catch (Exception e) {
			}
		}
	}
}
