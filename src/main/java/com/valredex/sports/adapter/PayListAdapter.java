/*
 * Lists the billed hours of an order, one row per OrderHour, each showing the shared areaType
 * label and that hour's price. The type string given at construction picks the layout: "0" shows
 * the consume time and count, and any other value shows only a coupon count.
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
import com.valredex.sports.entity.OrderHour;

import java.util.List;

public class PayListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<OrderHour> recs;
	String areaType;
	String type;
	
	public PayListAdapter(Context context, List<OrderHour> recs, String areaType,String type) {
		this.areaType=areaType;
		inflater=LayoutInflater.from(context);
		this.recs=recs;
		this.type=type;
	}
	

	@Override
	public int getCount() {
		return recs!=null&&!recs.isEmpty()?recs.size():0;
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
		if(convertView==null){
			holder=new Holder();
			convertView=inflater.inflate(R.layout.item_paylist_new, null);
			holder.areatype=(TextView)convertView.findViewById(R.id.areatype);
			holder.time=(TextView)convertView.findViewById(R.id.time);
			holder.price=(TextView)convertView.findViewById(R.id.venue_price);
			holder.unKnew=(TextView)convertView.findViewById(R.id.unknew);
			holder.not_coupon=(LinearLayout)convertView.findViewById(R.id.not_coupon);
			holder.coupon_num=(TextView)convertView.findViewById(R.id.coupon_num);
			convertView.setTag(holder);
		}else{
			holder=(Holder) convertView.getTag();
		}
		holder.position=position;
		
		holder.reset();
		return convertView;
	}
	
	class Holder{
		public LinearLayout not_coupon;
		public TextView areatype;
		public TextView time;
		public TextView price;
		public TextView unKnew;
		public TextView coupon_num;
		public int position;
		public void reset(){
		// Any exception, such as an index outside recs, is swallowed; the row keeps its earlier
		// contents and nothing is logged.
		try {
			OrderHour pay=recs.get(position);
			// type is fixed for the adapter's life, so every row takes the same branch; a null
			// type throws and is swallowed.
			if(type.equals("0")){
				time.setText(pay.OrderConsumeTime);
				unKnew.setText("×"+pay.Unknew);
				// INVISIBLE hides the coupon count but keeps its space in the layout.
				coupon_num.setVisibility(View.INVISIBLE);
			}else{
				coupon_num.setVisibility(View.VISIBLE);
				coupon_num.setText("×"+pay.Unknew);
				// Hides the whole not_coupon container instead of only the count.
				not_coupon.setVisibility(View.GONE);
			}
		    areatype.setText(areaType);
			price.setText("￥"+pay.OrderMoney);
		} catch (Exception e) {
		}
		
		}
	}


}
