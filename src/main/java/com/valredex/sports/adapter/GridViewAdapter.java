/*
 * Draws a fixed booking grid of 154 cells, 14 rows by 11 columns: row 0 holds field labels, column
 * 0 holds hour labels, and the other cells are priced slots. Taps go through
 * AddOrDelCurrentPosition, which toggles a cell in checked and its hour in storeTime, caps the
 * selection at six cells and sets flag when a tap hits the cap. getView draws each cell's base
 * look through ViewHolder.reset and then paints selected cells blue. getList and getPrice give
 * callers the chosen hours and per-cell prices.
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
import com.valredex.sports.entity.AreaInfo;
import com.valredex.sports.entity.PlaceLists;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GridViewAdapter extends BaseAdapter {
	
	Context context;
	
	private LayoutInflater inflater;
	List<String> times;
	List<PlaceLists> recs;
	/**
	 * Selected cell positions, in the order they were chosen.
	 */
	List<Integer> checked;
	AreaInfo areaInfo;
	/**
	 * Hour of each selected cell, kept in step with checked: cell position p maps to hour p/11+7.
	 */
	ArrayList<Integer> storeTime;
	ArrayList<Integer> price;
	/**
	 * 1 after a tap that hits the six-cell cap, 0 otherwise; callers read it after the call.
	 */
	public int flag=0;
	public int length;
	
	public GridViewAdapter(Context context,AreaInfo areaInfo){
		this.context=context;
		this.areaInfo=areaInfo;
		inflater= LayoutInflater.from(context);
		checked=new LinkedList<Integer>();
		storeTime=new  ArrayList<Integer>();
		price=new ArrayList<Integer>();
	}
	
	public void AddOrDelCurrentPosition(int currentPosition){
		if(checked.contains(currentPosition)){
			// Boxed so List.remove takes the element overload and not the index overload.
			checked.remove(new Integer(currentPosition));
			storeTime.remove(new Integer((currentPosition/11)+7));
			flag = 0;
		}else {
			// Column 0, row 0 and cells 25, 56 and 69 cannot be selected; for example, position 33
			// gives 33%11==0, which is the 10:00 label.
			if(currentPosition%11==0||currentPosition/11==0||currentPosition==25||currentPosition==56||currentPosition==69){
				flag = 0;
			}else{
				// With six cells already chosen this one is refused, so at most six stay selected.
				if(checked.size()>5){
					flag = 1;
				}else {
					checked.add(currentPosition);
					// Example: position 24 is in row 2, so hour 24/11+7 = 9 is stored.
					storeTime.add((currentPosition/11)+7);
				}
			}
		}
		length = checked.size();
		notifyDataSetChanged();
	}
	
	public void removeAll(){
		checked.clear();
		storeTime.clear();
		price.clear();
		length = checked.size();
		flag = 0;
		notifyDataSetChanged();
	}
	
	public ArrayList<Integer>getList(){
		return storeTime;
	}
	public ArrayList<Integer> getPrice(){
		price.clear();
		for(int i = 0;i<checked.size();i++){
			// Rows below 11 cost 40 and rows 11 to 13 cost 80, matching the labels reset draws for
			// positions above 121.
			if(checked.get(i)/11<11){
				price.add(40);
			}else{
				price.add(80);
			}
		}
		return price;
	}
	
	@Override
	public int getCount() {
		return 154;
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
			convertView = inflater.inflate(R.layout.item_hlist, null);
			holder=new ViewHolder();
			holder.textView=(TextView)convertView.findViewById(R.id.timeAndPrice);
			holder.img=(ImageView)convertView.findViewById(R.id.bg);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		holder.position=position;
		holder.reset();
		
		// Runs after reset has set the white background, so selected cells end up blue.
		if(checked.contains(position))
		    {
			if(position%11==0||position/11==0||position==25||position==56||position==69){
			}else{
				holder.img.setImageResource(R.drawable.yuding_bg_blue);
			}
		 }
		return convertView;
	}
	
	class ViewHolder{
		
		public ImageView img;
		public TextView textView;
		int position;
		
		public void reset() {
			if(position>=0&&position<11){
				img.setAlpha(0);
				if(position==0){
					textView.setText("");
				}else{
					textView.setText("地"+position);
				}
			}else if(position%11==0){
				img.setAlpha(0);
				// The row index plus 7 gives the hour, so row 1 shows 08:00 and row 13 shows
				// 20:00.
				int time=(position/11+7);
				if(time<10)
					textView.setText("0"+time+":00");
				else
					textView.setText(time+":00");
			}else{
				img.setAlpha(255);
				if(position!=25&&position!=56&&position!=69){
					if(position>121)
					{
						img.setImageResource(R.drawable.yuding_bg_white);
						textView.setText("80");
					}
					else
					{
						img.setImageResource(R.drawable.yuding_bg_white);
						textView.setText("40");
					}
				}else{
					img.setImageResource(R.drawable.yuding_bg_gray);
					textView.setText("");
				}
				
			}
		}
		
		 
	}
	

}
