/*
 * Binds course search results to rows showing title, coach, location, schedule, discounted price,
 * struck-through original price and distance. getView creates or reuses a ViewHolder, and reset
 * fills it from the FindClass at the holder's position.
 */
package com.valredex.sports.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valredex.sports.R;
import com.valredex.sports.entity.FindClass;
import com.valredex.sports.util.DoubleToDouble;

import java.util.List;

public class FindClassAdapter extends BaseAdapter {
	
	private List<FindClass> recs;
	private LayoutInflater mInflater;
	Context context;
	
	public FindClassAdapter(Context context,List<FindClass> recs){
		this.recs=recs;
		this.context=context;
		mInflater=LayoutInflater.from(context);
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
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.item_findclass, null);
			holder.courseTitle=(TextView)convertView.findViewById(R.id.classname);
			holder.img_v=(ImageView)convertView.findViewById(R.id.img_v);
			holder.address=(TextView)convertView.findViewById(R.id.address);
			holder.distance=(TextView)convertView.findViewById(R.id.distance);
			holder.discountPrice=(TextView)convertView.findViewById(R.id.discountprice);
			holder.originalPrice=(TextView)convertView.findViewById(R.id.originalprice);
			holder.coachName=(TextView)convertView.findViewById(R.id.coachname);
			// Captures the coach label's compound drawables while still in their inflated state,
			// so a recycled row whose drawables were cleared can get them back.
			holder.coachDrawables=holder.coachName.getCompoundDrawables();
			holder.time=(TextView)convertView.findViewById(R.id.time);
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		holder.position=position;
		holder.reset();
		return convertView;
	}
	
	class ViewHolder{
		
		public TextView courseTitle;
		public ImageView img_v;
		public TextView coachName;
		public Drawable[] coachDrawables;
		public TextView discountPrice;
		public TextView originalPrice;
		public TextView distance;
		public TextView address;
		public TextView time;
		public int position;
		
		public void reset() {
			try{
				FindClass course = recs.get(position);
				
				courseTitle.setText(course.CourseTitle);
				
				// Keeps only the text before the first "(": "Wang(coach)" becomes "Wang".
				if(course.CoachName.contains("(")){
					coachName.setText("教练:"+(course.CoachName.substring(0, course.CoachName.indexOf("("))));
				}else{
					coachName.setText("教练:"+course.CoachName);
				}
				
				// Only a HasVerified value of exactly "1" shows the drawables; null or any other
				// value removes them.
				if(course.HasVerified==null||!course.HasVerified.equals("1")){
					coachName.setCompoundDrawables(null, null, null, null);
				}else{
					coachName.setCompoundDrawables(coachDrawables[0], coachDrawables[1], coachDrawables[2], coachDrawables[3]);
				}
				
				address.setText("地点:["+course.District+"]"+course.Place);
				time.setText("时间:"+course.Period);
				
				discountPrice.setText("￥"+course.DiscountPrice);
				originalPrice.setText("￥"+course.OriginalPrice);
				// ORs the strike-through flag into the text's Paint, keeping the paint's other
				// flags.
				originalPrice.getPaint().setFlags(originalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); 
				
				// An empty VenueDistance clears the distance text, and a non-empty one is
				// formatted by DoubleToDouble.convertToDouble; a null VenueDistance throws here
				// and lands in the catch.
				if(!course.VenueDistance.equals("")){
					String result=DoubleToDouble.convertToDouble(course.VenueDistance);
					if(result.contains(".")){
						distance.setText(result);
					}else{
						distance.setText(result);
					}
				}else{
					distance.setText("");
				}
			}catch(Exception e){
				// An exception, such as from a null CoachName, stops the bind partway and leaves
				// the remaining views with text from the row's earlier bind.
				e.printStackTrace();
			}
		}
	}
}
