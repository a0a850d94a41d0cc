/*
 * Feeds a list with either hour slots or tickets, depending on which constructor built it: Type 0
 * reads the hour list and Type 1 reads the ticket list. getView inflates or reuses an item_hour
 * row and stores a ViewHolder as the row's tag. It then sets the row's height and visibility from
 * flag and hands the index to ViewHolder.reset, which reads the record and fills the texts and the
 * button. In hour mode flag starts false, so only the first three rows show until showAll is
 * called. In ticket mode every row shows from the start.
 */
package com.valredex.sports.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valredex.sports.R;
import com.valredex.sports.entity.HourRegInfo;
import com.valredex.sports.entity.TicketRegInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class HourAdapter extends BaseAdapter {
	Context context;
	List<HourRegInfo> hourarea;
	List<TicketRegInfo> ticketarea;
	private LayoutInflater inflater;
	private int selectPosition = -1;
	public SimpleDateFormat mmdd = new SimpleDateFormat("MM-dd");
	/**
	 * Selects both the list that getCount measures and the branch that reset binds: 0 for hour
	 * slots, 1 for tickets. Each constructor overwrites the -1 default.
	 */
	private int Type = -1;
	/**
	 * While false, rows after index 2 are collapsed. The ticket constructor and showAll set it to
	 * true, and nothing shown here sets it back to false.
	 */
	private boolean flag = false;

	/**
	 * Hour mode leaves flag false, so the list opens with at most three visible rows.
	 */
	public HourAdapter(Context context, List<HourRegInfo> recs, int hour) {
		this.context = context;
		hourarea = recs;
		Type = 0;
		inflater = LayoutInflater.from(context);

	}

	/**
	 * Ticket mode sets flag to true at once, so no ticket row is ever collapsed.
	 */
	public HourAdapter(Context context, List<TicketRegInfo> recs) {
		flag = true;
		this.context = context;
		ticketarea = recs;
		Type = 1;
		inflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		if (Type == 0) {
			return hourarea == null || hourarea.isEmpty() ? 0 : hourarea.size();
		} else {
			return ticketarea == null || ticketarea.isEmpty() ? 0 : ticketarea
					.size();
		}
	}

	public void setPosition(int po) {
		this.selectPosition = po;
		notifyDataSetChanged();
	}

	/**
	 * Expands a collapsed hour list by re-running getView for every visible row with flag now
	 * true.
	 */
	public void showAll() {
		this.flag = true;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself, not the record, so callers must look the item up in their own
		// list.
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
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_hour, null);
			holder.area_btn = (TextView) convertView.findViewById(R.id.area_btn);
			holder.area_item_oprice = (TextView) convertView.findViewById(R.id.area_item_oprice);
			holder.area_item_dprice = (TextView) convertView.findViewById(R.id.area_item_dprice);
			holder.area_item_week = (TextView) convertView.findViewById(R.id.area_item_week);
			holder.area_item_name = (TextView) convertView.findViewById(R.id.area_item_name);
			holder.last_line = convertView.findViewById(R.id.last_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.position = position;
		// Layout params and visibility are set on every call, including reused rows, because a
		// recycled view that was collapsed would otherwise stay collapsed. For example, with flag
		// false and five slots, rows 3 and 4 get height 1 and GONE, and rows 0 to 2 get
		// WRAP_CONTENT.
		if(flag){
			 convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
             convertView.setVisibility(View.VISIBLE);
		}else{
		 if (position > 2) {
             convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
             convertView.setVisibility(View.GONE);
         } else {
             convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
             convertView.setVisibility(View.VISIBLE);
         }
		}
		// position must be stored before this call, because reset reads the record at
		// holder.position.
		holder.reset();
		return convertView;
	}

	class ViewHolder {
		public TextView area_item_name;
		public TextView area_item_week;
		public TextView area_item_dprice, area_item_oprice;
		/**
		 * These defaults are overwritten from the record's date before they are used.
		 */
		private int year = 2015, month = 7, day = 7;
		public TextView area_btn;
		public int weekPosition = -1;
		private String[] dateParts = new String[3];

		private HourRegInfo hourInfo;
		private TicketRegInfo ticketInfo;
		private Calendar now;
		public int position;
		public View last_line;
		Drawable drawable = context.getResources().getDrawable(
				R.drawable.img_center_right);

		public void reset() {
			// Any exception is swallowed, such as a malformed date, a missing list entry or a null
			// ticket Type. The row then keeps whatever a recycled view showed before.
			try {
				if (Type == 0) {
					hourInfo = hourarea.get(position);
					// Date is expected as three dash-separated numbers, year then month then day.
					// One is subtracted from the month because Calendar months start at 0, so a
					// month part of 07 becomes 6.
					dateParts = hourInfo.Date.split("-");
					year = Integer.parseInt(dateParts[0]);
					month = Integer.parseInt(dateParts[1]) - 1;
					day = Integer.parseInt(dateParts[2]);
					now = Calendar.getInstance();
					now.set(year, month, day);
					long time = now.getTimeInMillis();
					if (hourInfo.Price != null) {
						area_item_dprice.setText("￥" + hourInfo.Price);
					} else {
						area_item_dprice.setText("");
					}
					// Shows everything after the first dash. For a year-month-day value this is
					// the month and day with their dash.
					area_item_name.setText(hourInfo.Date.substring(hourInfo.Date.indexOf("-") + 1));
					// A reservable slot shows the right-arrow drawable on the img_area_no
					// background. Otherwise the drawable is cleared and the sold-out label is
					// shown on img_area_gone.
					if (hourInfo.Reservable) {
						area_btn.setCompoundDrawablesWithIntrinsicBounds(null,
								null, drawable, null);
						area_btn.setBackgroundResource(R.drawable.img_area_no);
						area_btn.setText("");
					} else {
						area_btn.setCompoundDrawablesWithIntrinsicBounds(null,
								null, null, null);
						area_btn.setBackgroundResource(R.drawable.img_area_gone);
						area_btn.setText("已售完");
					}
                    // The full weekday name is cut from its third character onward and prefixed
                    // with 周. A name shorter than two characters throws, and the exception is
                    // swallowed below.
                    String week = (String) DateFormat.format("EEEE", time);
                    area_item_week.setVisibility(View.VISIBLE);
					area_item_week.setText("周" + week.substring(2));

					// The last row hides its bottom line. Every other row shows it again, which
					// undoes a hidden state left on a recycled view.
					if (position == hourarea.size() - 1) {
						last_line.setVisibility(View.GONE);
					} else {
						last_line.setVisibility(View.VISIBLE);
					}
				} else {
					ticketInfo = ticketarea.get(position);
					area_item_name.setText(ticketInfo.Name);
					area_item_week.setVisibility(View.GONE);
					if (ticketInfo.DiscountPrice != null) {
						area_item_dprice.setText("￥" + ticketInfo.DiscountPrice);
					} else {
						area_item_dprice.setText("");
					}
					if (ticketInfo.OriginalPrice != null) {
						area_item_oprice.setText("￥" + ticketInfo.OriginalPrice);
						// setFlags replaces all of the paint's flags with these two, drawing the
						// original price struck through and anti-aliased.
						area_item_oprice.getPaint().setFlags(
								Paint.STRIKE_THRU_TEXT_FLAG
										| Paint.ANTI_ALIAS_FLAG);
					} else {
						area_item_oprice.setText("");
					}
                    // A ticket Type of "0" gets the arrow on img_area_no with no text. Any other
                    // value gets the buy label on img_area_book.
                    if(ticketInfo.Type.equals("0")){
                        area_btn.setCompoundDrawablesWithIntrinsicBounds(null,
                                null, drawable, null);
                        area_btn.setBackgroundResource(R.drawable.img_area_no);
                        area_btn.setText("");
                    }else{
                        area_btn.setCompoundDrawablesWithIntrinsicBounds(null,
                                null, null, null);
                        area_btn.setBackgroundResource(R.drawable.img_area_book);
                        area_btn.setText("立即抢购");
                    }
					if (position == ticketarea.size() - 1) {
						last_line.setVisibility(View.GONE);
					} else {
						last_line.setVisibility(View.VISIBLE);
					}

				}
			} catch (Exception e) {

			}
		}
	}
}
