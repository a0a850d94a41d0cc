/*
 * Shows ticket offers, each with period, old and current price and an explanation, and marks the
 * row picked with setSelect. The list starts with the single ticket passed to the constructor, and
 * removeAll empties it and clears the selection. getTicketInfo returns the picked ticket, so it
 * relies on setSelect having stored a valid index. Rows are recycled through a Holder whose reset
 * rewrites every field.
 */
package com.valredex.sports.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valredex.sports.R;
import com.valredex.sports.entity.TicketInfo;

import java.util.ArrayList;
import java.util.List;

public class TicketListAdapter extends BaseAdapter {
	Context context;
	private int selectPosition = -1;
	public List<TicketInfo> tickets = new ArrayList<TicketInfo>();
	public LayoutInflater inflater;

	/**
	 * The list starts with exactly this one ticket.
	 */
	public TicketListAdapter(Context context, TicketInfo tickets) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.tickets.add(tickets);
	}

	public void setSelect(int position) {
		selectPosition = position;
		TicketListAdapter.this.notifyDataSetChanged();
	}

	/**
	 * With selectPosition at -1, its start value and the value after removeAll, List.get throws
	 * IndexOutOfBoundsException.
	 */
	public TicketInfo getTicketInfo() {
		return tickets.get(selectPosition);
	}
	
	public void removeAll(){
		tickets.clear();
		selectPosition = -1;
		TicketListAdapter.this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return tickets.size();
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
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_ticket, null);
			holder.ticketTime = (TextView) convertView
					.findViewById(R.id.ticketTime);
			holder.old_price = (TextView) convertView
					.findViewById(R.id.old_price);
			holder.DiscountPrice = (TextView) convertView
					.findViewById(R.id.now_price);
			holder.ticketExplain = (TextView) convertView
					.findViewById(R.id.ticketExplain);
			holder.tikcet_price_all =(LinearLayout)convertView.findViewById(R.id.tikcet_price_all);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.position = position;
		holder.reset();
		return convertView;
	}

	class Holder {
		public int position;
		public TextView ticketTime, DiscountPrice, old_price, ticketExplain;
		public LinearLayout tikcet_price_all;

		public void reset() {
			TicketInfo ticket = tickets.get(position);
			// This read and setText sit outside the try, so a position outside the list throws out
			// of getView.
			ticketTime.setText(ticket.Period);
			try{
			// An empty OriginalPrice hides the old price; "80" shows as ￥80 struck through. A null
			// OriginalPrice throws here, and the catch leaves the rest of the row unchanged.
			if(!ticket.OriginalPrice.equals("")){
				old_price.setVisibility(View.VISIBLE);
				old_price.setText("￥"+ticket.OriginalPrice);
				// setFlags replaces all paint flags with just strike-through and anti-alias.
				old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 
			}else{
				old_price.setVisibility(View.GONE);
			}
			DiscountPrice.setText("￥"+ticket.DiscountPrice);
			ticketExplain.setText(ticket.Explain);
			// Only the picked row gets the ticket_yes background; all others get ticket_not, which
			// also resets a recycled row.
			if(selectPosition== position){
				tikcet_price_all.setBackgroundResource(R.drawable.ticket_yes);
			}else{
				tikcet_price_all.setBackgroundResource(R.drawable.ticket_not);
			}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

}
