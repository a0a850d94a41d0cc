/*
 * Shows a row of mode icons, one per drawable id in modeShow, and marks the cell at
 * currentPosition. getView reuses or inflates a cell, sets the holder's po, and resetData draws
 * it: the selected cell gets the main_ac background and its image from modeSelect, while the other
 * cells get a white background and their modeShow image. setCurrentPosition moves the mark and
 * redraws.
 */
package com.valredex.sports.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valredex.sports.R;

import java.util.ArrayList;
import java.util.List;

public class FilterModeAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Drawable ids for unselected cells; the caller's list is stored directly and its size sets
	 * getCount.
	 */
	List<Integer> modeShow;
	/**
	 * Starts at 0, so the first mode is marked before any selection.
	 */
	private int currentPosition = 0;
	/**
	 * One selected image per mode of FilterLayout (list, map), so currentPosition must stay below 2
	 * even if modeShow is longer.
	 */
	final List<Integer> modeSelect = new ArrayList<Integer>();
	
	public FilterModeAdapter(Context context, List<Integer> show){
		this.context = context;
		this.modeShow = show;
		mInflater = LayoutInflater.from(context);
		// Must fill modeSelect before any getView, because resetData indexes it for the marked
		// cell.
		initMode();
	}
	
	private void initMode(){
		// Order matters: index 0 is the normal-mode image and index 1 is the map-mode image,
		// matched by position.
		modeSelect.add(R.drawable.img_module_nomal_show);
		modeSelect.add(R.drawable.img_module_map_show);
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
		// A null or empty modeShow gives zero cells.
		return (modeShow!=null&&!modeShow.isEmpty())?modeShow.size():0;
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
			convertView = mInflater.inflate(R.layout.item_filter_mode, null);
			holder = new ViewHolder();
			holder.modeView = (ImageView) convertView.findViewById(R.id.img_mode);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// po has to be set before resetData, which compares it with currentPosition.
		holder.po = position;
		holder.resetData();
		return convertView;
	}

	class ViewHolder {
		
		public ImageView modeView;
		public int po;

		/**
		 * With currentPosition 1, cell 1 shows modeSelect entry 1 on main_ac, and cell 0 shows
		 * modeShow entry 0 on white.
		 */
		public void resetData() {
			if (currentPosition == po) {
				modeView.setBackgroundColor(context.getResources().getColor(R.color.main_ac));
				modeView.setImageResource(modeSelect.get(po));
			} else {
				modeView.setBackgroundColor(context.getResources().getColor(R.color.text_white));
				modeView.setImageResource(modeShow.get(po));
			}

		}
	}
}
