/*
 * Binds venues to rows showing name and address and then, by a display mode set through setMode,
 * either a thumbnail with distance or a text list of sports. getView reuses a ViewHolder, and
 * reset reads the SimpleVenues at the holder's position. Changing the mode redraws every row
 * through notifyDataSetChanged.
 */
package com.valredex.sports.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valredex.sports.R;
import com.valredex.sports.entity.SimpleVenues;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.Append;
import com.valredex.sports.util.DoubleToDouble;

import java.util.List;

public class RecommendAdapter extends BaseAdapter {
	
	private List<SimpleVenues> recs;
	private LayoutInflater mInflater;
	Context context;
	/**
	 * 0 shows the image and distance, 3 adds the enter arrow to that, and 1 shows distance and
	 * sports without the image; any other value sets only name and address.
	 */
	private int mode=0;
	public String SportsEventID;
	
	public RecommendAdapter(Context context,List<SimpleVenues> recs){
		this.recs=recs;
		this.context=context;
		mInflater=LayoutInflater.from(context);
	}
	
	/**
	 * Redraws at once so visible rows switch layout.
	 */
	public void setMode(int changeMode){
		this.mode = changeMode;
		notifyDataSetChanged();
	}
	
	public void setSportsEventID(String ID){
		this.SportsEventID = ID;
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
			convertView=mInflater.inflate(R.layout.item_recommend, null);
			holder.venueName=(TextView)convertView.findViewById(R.id.name);
			holder.venueAddress=(TextView)convertView.findViewById(R.id.address);
			holder.venueImage=(ImageView)convertView.findViewById(R.id.venuelist_image);
			holder.venueDistance=(TextView)convertView.findViewById(R.id.distance);
			holder.venueSports=(TextView)convertView.findViewById(R.id.sport);
			holder.venueDistance1=(TextView)convertView.findViewById(R.id.distance1);
			holder.venue_img_enter = (ImageView)convertView.findViewById(R.id.venue_img_enter);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		holder.position=position;
		holder.reset();
		return convertView;
	}
	
	class ViewHolder{
		public TextView venueName;
		public TextView venueAddress;
		public ImageView venueImage;
		public TextView venueDistance;
		public TextView venueSports;
		public ImageView venue_could_book;
		public TextView venueDistance1;
		public ImageView venue_img_enter;
		public int position;
		
		private SimpleVenues rec = null;
		
		public void reset() {
			
			try{
				// Cleared first so a failed get cannot leave the previous row's venue in rec.
				rec = null;
				
				rec = recs.get(position);
				
				if (rec != null) {
					//设置体育馆的名字
					venueName.setText(rec.VenueName);
					
					//设置体育馆的地址
					venueAddress.setText(rec.VenueAddress);
					
					// Modes 0 and 3 share this layout and differ only in the enter arrow.
					if(mode == 0||mode == 3){
						
						venueSports.setVisibility(View.GONE);
		                venueImage.setVisibility(View.VISIBLE);
		                
						//设置体育馆的图片
						if(rec.VenueURL!=null&&!rec.VenueURL.equals("")&&rec.VenueURL.startsWith("http")){
							String imgurl = Append.getUrl(rec.VenueURL,160,120);
							ProtocolManager.getInstance(context).disPlay(venueImage, imgurl, 0);
						}else{
							venueImage.setImageResource(R.drawable.img_error_venue);
						}
						
						//设置体育馆的距离
						if(!rec.VenueDistance.equals("")){
							// Both distance views get the same formatted text, but only
							// venueDistance stays visible in this mode.
							String result=DoubleToDouble.convertDis(rec.VenueDistance);
							if(result.contains(".")){
								venueDistance.setText(result);
								venueDistance1.setText(result);
							}else{
								venueDistance.setText(result);
								venueDistance1.setText(result);
							}
						}else{
							venueDistance.setText("");
							venueDistance1.setText("");
						}
						
						     venueDistance1.setVisibility(View.GONE);
						    	 venueDistance.setVisibility(View.VISIBLE);
						 
						if(mode == 3){
							venue_img_enter.setVisibility(View.VISIBLE);
						}else{
							venue_img_enter.setVisibility(View.GONE);
						}
					}else if(mode == 1){
						// Mode 1 hides the image and venueDistance and shows the distance in
						// venueDistance1 instead.
						venueDistance.setVisibility(View.GONE);
						venueImage.setVisibility(View.GONE);
						
						venueDistance1.setVisibility(View.VISIBLE);
						venue_img_enter.setVisibility(View.GONE);
						if(!rec.VenueDistance.equals("")){
							venueDistance1.setText(DoubleToDouble.convertDis(rec.VenueDistance));
						}else{
							venueDistance1.setText("");
						}
						
						if(rec.SportsEventsInfo!=null&&rec.SportsEventsInfo.size()>0){
							String sport="";
							// Adds "、" after each name, so ["Tennis","Swim"] becomes
							// "Tennis、Swim、"; the substring below then drops the final separator.
							for(int i=0,length=rec.SportsEventsInfo.size();i<length;i++){
								sport+=rec.SportsEventsInfo.get(i)+"、";
							}
							venueSports.setText(sport.substring(0,sport.length()-1));
							venueSports.setVisibility(View.VISIBLE);
						}else{
							// With no sports the label is hidden, so no stale text from a recycled
							// row shows.
							venueSports.setVisibility(View.GONE);
						}
						
					}
				}
			}catch(Exception e){
				// An error such as a null VenueDistance ends the bind partway; the exception is
				// only printed.
				e.printStackTrace();
			}
		}
	}
}
