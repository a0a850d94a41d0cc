/*
 * Binds OrderHour entries in one of two layouts, chosen once by where in the constructor. When
 * where is 0, each row is an item_date cell with name and time on a blue border. Any other value
 * gives a layout_order_sure row with name, time, price and a divider. getView picks the holder
 * fields that match the layout, stores the index, and calls reset to fill them. disSelect removes
 * an entry from the list the adapter holds and redraws.
 */
package com.valredex.sports.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valredex.sports.R;
import com.valredex.sports.entity.OrderHour;
import com.valredex.sports.util.DisplayUtil;

import java.util.List;

/**
 * 小时订单详细
 * 
 */
public class HourOrderAreaList extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<OrderHour> recs;
    Context context;
	private int where = -1;

	public HourOrderAreaList(Context context, List<OrderHour> recs, int wh) {
		this.recs = recs;
        this.context = context;
		where = wh;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * The entry is removed from the list passed to the constructor, so later indices shift down by
	 * one. An index outside the list throws here, because this call is not inside a try.
	 */
	public void disSelect(int position) {
		recs.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return recs == null || recs.size() <= 0 ? 0 : recs.size();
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
	public View getView(final int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled views are cast to the holder of the current layout, which holds only because
		// where never changes after construction.
		if (where == 0) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_date, null);
				holder.parent = (LinearLayout) convertView.findViewById(R.id.date_parent);
				holder.areaNameTv = (TextView) convertView.findViewById(R.id.date);
				holder.areaTimeTv = (TextView) convertView.findViewById(R.id.week);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		} else {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.layout_order_sure,
						null);
				holder.areaNameTv = (TextView) convertView
						.findViewById(R.id.order_sure_areanum);
				holder.areaTimeTv = (TextView) convertView
						.findViewById(R.id.order_sure_time);
				holder.areaPriceTv = (TextView) convertView
						.findViewById(R.id.order_sure_price);
				holder.divider = (ImageView) convertView.findViewById(R.id.order_sure_line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		}
		holder.position = pos;
		holder.reset();

		return convertView;
	}

	class ViewHolder {
		public TextView areaNameTv;
		public TextView areaTimeTv;
		public TextView areaPriceTv;
		public ImageView divider;
		private OrderHour allorder;
		public LinearLayout parent;
		String areaNum = "";
		public int position;

		public void reset() {
			// Any exception is swallowed, leaving the row with its previous texts.
			try {
				allorder = recs.get(position);
				areaNum = allorder.getName();
				areaNameTv.setText(areaNum);
				areaTimeTv.setText(allorder.getTime());
				if (where == 0) {
					areaNameTv.setTextSize(14);
                    areaTimeTv.setTextAppearance(context, R.style.TextViewStyle1);
					parent.setBackgroundResource(R.drawable.border_blue);
				} else {
                    areaPriceTv.setText("￥" + allorder.getPrice());
					// Visibility and padding are reset first, so a recycled row does not keep the
					// hidden name or the wide indent of a row it showed before.
					divider.setVisibility(View.VISIBLE);
					areaNameTv.setVisibility(View.VISIBLE);
					divider.setPadding(DisplayUtil.dip2px(15), 0, 0, 0);
					// Consecutive entries with the same name are grouped. For names A, A, B: row 0
					// shows A with no divider; row 1 hides its name and indents the divider to
					// 75dp; row 2 shows B with the divider at 15dp.
					if (position != 0){
						if (areaNum.equals(recs.get(position - 1).getName())) {
							areaNameTv.setVisibility(View.INVISIBLE);
							divider.setPadding(DisplayUtil.dip2px(75), 0, 0, 0);
						}
					} else if (position == 0)
						divider.setVisibility(View.GONE);
					
				}
			} catch (Exception e) {

			}

		}
	}

}
