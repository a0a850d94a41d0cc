/*
 * Binds CouponInfo records to rows showing the coupon name, the discounted price and, when
 * present, the original price struck through. getView takes a recycled view's holder from its tag.
 * The holder's reset reads the coupon at its stored position and rewrites the widgets, so nothing
 * carries over from the earlier row.
 */
package com.valredex.sports.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valredex.sports.R;
import com.valredex.sports.entity.CouponInfo;

import java.util.List;

public class CouponAdapter extends BaseAdapter {

	Context context;
	List<CouponInfo> couponList;
	
	public CouponAdapter(Context context, List<CouponInfo> coupon) 
	{
		this.context = context;
		couponList = coupon;
	}
	@Override
	public int getCount() {
		int size=0;
		if(couponList != null && !couponList.isEmpty()){
			size = couponList.size();
		}
		return size;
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
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if(convertView == null)
		{
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_coupon, null);
			holder.dPrice = (TextView) convertView.findViewById(R.id.dprice);
			holder.oPrice = (TextView) convertView.findViewById(R.id.oprice);
			holder.Name = (TextView) convertView.findViewById(R.id.coupon_name);
			holder.img = (ImageView) convertView.findViewById(R.id.c_img);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.position = position;
		holder.reset();
		return convertView;
	}
	
	class ViewHolder
	{
		public int position;
		public TextView Name;
		CouponInfo coupon;
		public ImageView img;
		public TextView dPrice;
		public TextView oPrice;
		
		public void reset()
		{
			try{	
				coupon = couponList.get(position);
				// The image view is hidden for every coupon; nothing here loads an image into it.
				img.setVisibility(View.GONE);
				Name.setText(coupon.getName());
				dPrice.setText("￥"+coupon.getDiscountPrice());
				// An original price that is null or empty hides its view with INVISIBLE, which
				// keeps the view's space in the row. Otherwise, for a discount price of 30 and an
				// original of 50, the row shows ￥30 and a struck-through ￥50.
				if(coupon.getOriginalPrice()!=null && !coupon.getOriginalPrice().equals("")){
					oPrice.setText("￥"+coupon.getOriginalPrice());
					oPrice.setVisibility(View.VISIBLE);
					// setFlags replaces the paint's flags with strike-through plus anti-aliasing
					// instead of adding to them.
					oPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 
				}else{
					oPrice.setVisibility(View.INVISIBLE);
				}
			}catch (Exception e) {}
		}
	}
}
