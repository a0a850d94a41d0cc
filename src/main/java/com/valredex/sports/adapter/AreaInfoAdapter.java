/*
 * Feeds a list of Areas into a list widget as tabs, one row per area, with a single highlighted
 * row. The caller moves the highlight with setSelected, which stores the index and asks the widget
 * to redraw. Each row's holder then compares its own position with that index to choose the text
 * colour and whether the indicator image shows. getAreaInfo reads back the area at the highlighted
 * index.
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
import com.valredex.sports.entity.Areas;

import java.util.List;

public class AreaInfoAdapter extends BaseAdapter 
{	
	private List<Areas> recs;
	Context context;
	private LayoutInflater mInflater;
	
	/**
	 * Index of the highlighted row; it starts at 0, so the first area is highlighted before any
	 * call to setSelected.
	 */
	private int positionSelected=0;
	
	public AreaInfoAdapter(Context context, List<Areas>recs)
	{
		this.context = context;
		this.recs = recs;
		mInflater = LayoutInflater.from(context);
	}

	public void setSelected(int position)
	{
		this.positionSelected = position;
		notifyDataSetChanged();
	}
	
	public Areas getAreaInfo()
	{
		// No range check is made: with an empty list, or an index past the end, List.get throws
		// IndexOutOfBoundsException.
		return recs.get(positionSelected);
	}

	@Override
	public int getCount()
	{
		int size=0;
		if(recs != null && !recs.isEmpty())
		{
			size = recs.size();
		}
		return size;
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position itself, not the Areas object; reach the entity through getAreaInfo
		// or the list.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView=mInflater.inflate(R.layout.item_sports_tab, null);
			//视图中的控件初始化
			viewHolder.sportsName = (TextView) convertView.findViewById(R.id.book_gym_sports);
			viewHolder.tabsports = (LinearLayout) convertView.findViewById(R.id.tab_sports);
			viewHolder.img = convertView.findViewById(R.id.img_area_down);
			convertView.setTag(viewHolder);
		}else{
			//通过Tag复用（重新绑定）视图
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// 更新视图上的数据
		viewHolder.position = position;
		// reset rebinds the colour, the indicator and the name, so a recycled view shows nothing
		// from the row it held before.
		viewHolder.reset();
		return convertView;
	}
	
	class ViewHolder
	{
		public int position;
		Areas area;
		public TextView sportsName;
		public View img;
		public LinearLayout tabsports;
		
		public void reset()
		{
			// An exception at any step is caught and ignored, leaving the rest of the row as this
			// recycled view last showed it.
			try{	
				area = recs.get(position);
				if(position == positionSelected){
					sportsName.setTextColor(context.getResources().getColor(R.color.main_ac_ad));
					img.setVisibility(View.VISIBLE);
				}else{
					sportsName.setTextColor(context.getResources().getColor(R.color.text_white));
					img.setVisibility(View.INVISIBLE);
				}
				sportsName.setText(area.AreaName);
				}catch (Exception e) {
				}
		}
	}

}
