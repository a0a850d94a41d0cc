/*
 * Shows a list of CityEntity names and marks at most one row with a check image.
 * setCurrentPosition stores the marked index and triggers a redraw. Each row's holder shows the
 * image only when its own position equals that index. The index starts at -1, which matches no
 * row, so nothing is marked until a position is set.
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
import com.valredex.sports.entity.CityEntity;

import java.util.List;

public class CityAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	
	List<CityEntity> conditions;
	private Context context;
	int screenwidth = 0;
	private int currentPosition=-1;
	
	public CityAdapter(Context context,List<CityEntity>infos) 
	{  
		this.context=context;
		conditions = infos;
		mInflater = LayoutInflater.from(context);
	}  

	public void setCurrentPosition(int currentPosition)
	{
		this.currentPosition = currentPosition;
		notifyDataSetChanged();
	}
	
	@Override  
	public int getCount()
	{
		int size=0;
		if(conditions != null && !conditions.isEmpty())
		{
			size = conditions.size();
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
		ViewHolder holder = null;
		
		// Rows are recycled: a reused view's holder comes from its tag, and resetData rebinds the
		// name and the mark, so neither carries over from an earlier row.
		if(convertView==null){
    		convertView = mInflater.inflate(R.layout.pop_item, null);
    		holder=new ViewHolder();
    		holder.sortTextview = (TextView) convertView.findViewById(R.id.search_text);
    		holder.selected_img = (ImageView)convertView.findViewById(R.id.search_selected_img);
    		convertView.setTag(holder);
    	}else{
    		holder=(ViewHolder) convertView.getTag();
    	}
    	
		holder.position = position;
		holder.resetData();
		return convertView;
	}

	class ViewHolder
	{
		public int position;
		CityEntity info;
		public TextView sortTextview;
		public ImageView selected_img;
		
		public void resetData()
		{
			// Nothing catches exceptions here, so a position outside the list makes List.get throw
			// out of getView.
			info = conditions.get(position);
			sortTextview.setText(info.Name);
			
			if(currentPosition==position){
				selected_img.setVisibility(View.VISIBLE);
			}else{
				selected_img.setVisibility(View.INVISIBLE);
			}
		}
	}	
}
