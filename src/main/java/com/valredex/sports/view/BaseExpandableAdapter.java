/*
 * Drives an expandable list of sports groups. Each group row shows its PName with an icon chosen
 * by PID, and each group has exactly one child row holding a grid of that group's SportsCate
 * entries. Tapping a grid cell records the group and cell positions and refreshes the list so only
 * that cell in that group is highlighted. It then sends a Message with what 4, arg1 the group and
 * arg2 the cell to the handler the constructor received. The constructor used sets p, and p picks
 * which of the three handler fields is sent to; only that field is assigned.
 */
package com.valredex.sports.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.valredex.sports.R;
import com.valredex.sports.entity.SportsAll;
import com.valredex.sports.entity.SportsCate;
import com.valredex.sports.fragment.FindMateModify;

import java.util.HashMap;
import java.util.List;

public class BaseExpandableAdapter extends BaseExpandableListAdapter {

	private Context context;
	
	private List<SportsAll> sportsAll;
	
	Message msg;
	/** 0: FilterLayout, 1: FindMateModify, 2: FilterDaziLayout */
	int p=0;
	Drawable drawable;
	/**
	 * Maps a group PID to its icon resource; the key -1 holds the fallback used for any PID not
	 * listed.
	 */
	HashMap<Integer, Integer> drawables = new HashMap<Integer, Integer>();

	FilterLayout.MyHandler mHandler;
	FilterDaziLayout.MyDaziHandler mHandler2;
	FindMateModify.MHandler mHandl;
	/**记录组*/
	int groupPos = -1;
	/**记录子*/
	int childPos = -1;

	/**
	 * Each of the three constructors stores one handler and sets p to match it: 2 here, 1 for
	 * FindMateModify, 0 for FilterLayout.
	 */
	public BaseExpandableAdapter(Context context,
			List<SportsAll> sportsAll,
			FilterDaziLayout.MyDaziHandler mHandler) {
		super();
		this.context = context;
		this.sportsAll = sportsAll;
		this.mHandler2 = mHandler;
		p=2;
		initImage();
	}

	public BaseExpandableAdapter(Context context,
			List<SportsAll> sportsAll,
			FindMateModify.MHandler mHandl) {
		super();
		this.context = context;
		this.sportsAll = sportsAll;
		this.mHandl = mHandl;
		p=1;
		initImage();
	}
	
	public BaseExpandableAdapter(Context context, List<SportsAll> sportsAll, FilterLayout.MyHandler mHandler) {
		super();
		this.context = context;
		this.sportsAll = sportsAll;
		this.mHandler = mHandler;	
		p = 0;
		initImage();
	}
	
	public void notity() {
		notifyDataSetChanged();
	}

	/**
	 * PIDs 48 through 54 get their own icons, and every other PID falls back to the entry stored
	 * under -1.
	 */
	private void initImage() {
		drawables.put(48, R.drawable.img_sports_ball);
		drawables.put(49, R.drawable.img_sports_dance);
		drawables.put(50, R.drawable.img_sports_water);
		drawables.put(51, R.drawable.img_sports_boji);
		drawables.put(52, R.drawable.img_sports_suxing);
		drawables.put(53, R.drawable.img_sports_yangsheng);
		drawables.put(54, R.drawable.img_sports_huwai);

		drawables.put(-1, R.drawable.img_sports_other);
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Object sports;
		try {
		// An out-of-range group or child index, or a group whose SportsInfo is null, is caught and
		// yields Integer 0 instead of throwing.
		sports = sportsAll.get(groupPosition).SportsInfo.get(childPosition);
		}catch (Exception e) {
			sports = 0;
		}
		return sports;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.childitem, null);
		}
		FollowListView gridchild = (FollowListView) convertView.findViewById(R.id.GridView_toolbar);
		List<SportsCate> value = sportsAll.get(groupPosition).SportsInfo;
		// A new grid adapter is built on every call, so the highlight comes only from groupPos and
		// childPos and not from any adapter kept across redraws.
		ChildGridView gridview = new ChildGridView(context, value);	
		// Only the group tapped last shows a highlighted cell; every other group passes -1, which
		// matches no grid position.
		if (groupPosition == this.groupPos) {
			gridview.setPo(this.childPos);
		}else{
			gridview.setPo(-1);
		}
		gridchild.setAdapter(gridview);
		gridchild.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int childPosition, long arg3) {
				// This childPosition is the grid cell index and shadows the outer childPosition,
				// which is always 0 because each group has one child.
				setCurrentPositon(groupPosition, childPosition);
				
				msg = new Message();			
				msg.arg1 = groupPosition;
				msg.arg2 = childPosition;
				msg.what = 4;
				// p selects the handler: 0 sends to FilterLayout's, 1 to FindMateModify's, and any
				// other value to FilterDaziLayout's.
				if (p==0) {
					mHandler.sendMessage(msg);
				}else if (p==1) {
					mHandl.sendMessage(msg);
				}else{
					mHandler2.sendMessage(msg);
				}	
			}
		});
		return convertView;
	}

	/**
	 * Storing the pair and then calling notifyDataSetChanged makes getChildView rebuild the grids
	 * with the new highlight.
	 */
	public void setCurrentPositon(int groupPos, int childPos) {
		this.groupPos = groupPos;
		this.childPos = childPos;
		notifyDataSetChanged();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group has a single child row, and that row's grid lists all of the group's entries.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return sportsAll.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return (sportsAll != null && !sportsAll.isEmpty()) ? sportsAll.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.parentitem, null);	
		}
		TextView textview = (TextView)convertView.findViewById(R.id.text_parent);
		textview.setText(sportsAll.get(groupPosition).PName);
		
		// The icon is given 40 by 40 pixel bounds because setCompoundDrawables draws using bounds
		// that are already set.
		if (drawables.containsKey(sportsAll.get(groupPosition).PID)) {
			drawable = context.getResources().getDrawable(drawables.get(sportsAll.get(groupPosition).PID));
			drawable.setBounds(0, 0, 40, 40);
			textview.setCompoundDrawables(drawable, null, null, null);
		}else {
			drawable = context.getResources().getDrawable(drawables.get(-1));
			drawable.setBounds(0, 0, 40, 40);
			textview.setCompoundDrawables(drawable, null, null, null);
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {	
		return true;
	}
	
	/** 子项 */
	class ChildGridView extends BaseAdapter {
		private Context context;
		private List<SportsCate> value;

		int currenPo = -1;

		ChildGridView(Context context, List<SportsCate> value) {
			super();
			this.context = context;
			this.value = value;
		}

		public void setPo(int po) {
			currenPo = po;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return value.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than an entry; the click handler in getChildView
			// works from positions only.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.gradchilditem, null);
			}
			
			TextView textview = (TextView)convertView.findViewById(R.id.textchild);
			textview.setText(value.get(position).SportsEvents);
			// When currenPo is -1 it matches no position, so the whole grid shows the unselected
			// style.
			if (position == currenPo) {
				textview.setTextColor(context.getResources().getColor(R.color.text_white));
				textview.setBackgroundResource(R.drawable.shape_1);
			} else {
				textview.setTextColor(context.getResources().getColor(R.color.text_black));
				textview.setBackgroundResource(R.drawable.shape_2);
			}
			return convertView;

		}
	}

}
