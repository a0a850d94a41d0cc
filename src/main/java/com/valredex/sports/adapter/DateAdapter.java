/*
 * Builds a strip of seven consecutive days from a "year-month-day" string and draws each day as a
 * cell with its month/day and a weekday character, highlighting the selected cell. The constructor
 * turns the string into seven millisecond timestamps, which list and dateList then share as one
 * list object. getView inflates or reuses a cell, and ViewHolder.reset reads dateList at the
 * holder's position to pick the text, weekday and colours. dateSelected starts at -1, so
 * setDateSelected must be given an index from 0 to 6 before getDate is called.
 */
package com.valredex.sports.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valredex.sports.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * The seven day timestamps in milliseconds; after construction this is the same list object as
	 * list, because generateAWeekDate returns list.
	 */
	List<Long> dateList;
	/**
	 * True only when the three-argument constructor built this adapter.
	 */
	public boolean flag = false;
	/**
	 * Index of the highlighted cell; the default of -1 matches no position, so no cell is
	 * highlighted until setDateSelected runs.
	 */
	public int dateSelected = -1;
	public static String date;	
	public SimpleDateFormat mmdd = new SimpleDateFormat("MM/dd");
	public SimpleDateFormat yyyymmdd = new SimpleDateFormat("yyyy.MM.dd");
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to index 0 and Saturday (7)
	 * maps to index 6.
	 */
	public String[] weekends = {"日", "一", "二", "三", "四", "五", "六"};
	
	
	/**
	 * Filled once by generateAWeekDate and scanned by getEight; a second call to generateAWeekDate
	 * would append another seven entries.
	 */
	List<Long> list = new ArrayList<Long>(7);
	
	
	/**
	 * Parses data into the seven-day list; flag stays false on this path.
	 */
	public DateAdapter(Context context, String data) {
		mContext = context;
		dateList = generateAWeekDate(data);
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 与两参构造相同，但将 flag 置为 true。
	 */
	public DateAdapter(Context context,String data, int place) {
		mContext = context;
		flag = true;
		dateList = generateAWeekDate(data);
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * The redraw makes every visible cell run reset again, so the old highlight is cleared and the
	 * new one is drawn.
	 */
	public void setDateSelected(int now){
		dateSelected = now;
		notifyDataSetChanged();
	}
	
	public int getSelected(){
		return dateSelected;
	}
	
	/**
	 * Formats the selected day as yyyy.MM.dd; with dateSelected still at -1, or above 6,
	 * dateList.get throws.
	 */
	public String getDate(){
		return yyyymmdd.format(dateList.get(dateSelected)).toString();
	}
	
		
	/**
	 * 根据传入的 "年-月-日" 字符串生成连续七天，解析失败时从默认日期开始
	 * @return
	 */
	private List<Long> generateAWeekDate(String datenow) {
	
		// Calendar.getInstance carries the current time of day, and calendar.set below replaces
		// only the year, month and day, so every stored timestamp keeps the hour and minute of the
		// moment the adapter was built.
		Calendar calendar = Calendar.getInstance();	    
	    // Fallback start date: year 2015, month index 7 (August, because Calendar months are
	    // zero-based), day 7.
	    int y = 2015, m = 7 , d = 7;
	    // Any failure is swallowed: a null string, fewer than three parts, or a non-numeric part.
	    // Values parsed before the failure are kept, so "2016-x-3" keeps 2016 with the default
	    // month and day.
	    try {
	    String[] date = datenow.split("-");
	    
		y = Integer.parseInt(date[0]);
		 // The month is made zero-based for Calendar, so "2015-08-07" gives m = 7.
		 m = Integer.parseInt(date[1])-1;
		 d = Integer.parseInt(date[2]);

	    }catch (Exception e) {
		}
		         
	    // Calendar is lenient by default, so an out-of-range day such as 32 rolls over into the
	    // next month instead of failing.
	    calendar.set(y, m, d);
		// Produces seven consecutive days; a start of 2015-08-07 gives 08/07 through 08/13.
		for (int i = 0; i < 7; i++) {
			if (i != 0){
	        	// 增加一天。必须在最前面，否则一进来就增加了一天。
	        	calendar.add(Calendar.DAY_OF_WEEK, 1);				
			}

			long date = calendar.getTimeInMillis();

			list.add(date);
		}
		return list;	
	}
	
	
	/**
	 * Returns the index of the entry whose yyyy.MM.dd form equals "2015.08.08", or 0 when none
	 * matches, which looks the same as a match at index 0. With the fallback start date it returns
	 * 1.
	 */
	public int getEight(){
		String eightDay = "2015.08.08";
		int p = 0;
		
		Date dateDate = new Date();
		for(int i = 0; i < list.size(); i++){
			dateDate.setTime(list.get(i));
			if(yyyymmdd.format(dateDate).toString().equals(eightDay)){
				p = i;
				break;
			}
			
		}
		return p;
	}
	
	@Override
	public int getCount() {
		// Fixed at seven, matching the seven entries generateAWeekDate adds.
		return 7;
		
	}

	@Override
	public Object getItem(int position) {
	
		// Returns the position itself, not the timestamp.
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
			// The layout is inflated without a parent, so its root layout params are dropped; they
			// are replaced below with MATCH_PARENT list params.
			convertView = mInflater.inflate(R.layout.item_date, null);
			
			holder.dateView = (TextView) convertView.findViewById(R.id.date);
			holder.week = (TextView)convertView.findViewById(R.id.week);
			holder.parent = (LinearLayout)convertView.findViewById(R.id.date_parent);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
			convertView.setLayoutParams(params);	
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// Reused cells get the same full-size params as new ones.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
			convertView.setLayoutParams(params);
			
		}
		// 然后，由于上面已经给了层对象，这里直接赋值层所在的行。维护那个position
		holder.position = position;		
		
		// reset reads dateList at holder.position, so position must be set first.
		holder.reset();
		return convertView;
	}

	
	class ViewHolder {
		public int position;
/**
 * Calendar.DAY_OF_WEEK of the cell's date, from 1 (Sunday) to 7 (Saturday); -1 until reset runs.
 */
int weekPosition = -1;
public TextView dateView;
public TextView week;
public LinearLayout parent;




/**
 * Weekend cells use main_ac text when unselected and white text when selected; weekday cells
 * always use white text. In both cases the selected cell gets the date_bg_select drawable and the
 * others get the date_bg colour.
 */
public void reset() {
	// Any exception is swallowed, and the views of a reused cell are left as they were.
	try {
		long date2 = dateList.get(position); 


		Calendar calendar = Calendar.getInstance();  
		calendar.setTimeInMillis(date2);  
		weekPosition = calendar.get(Calendar.DAY_OF_WEEK);


		// Shows the day as MM/dd, for example 08/07.
		dateView.setText(mmdd.format(date2).toString());
		if(weekPosition == 1 || weekPosition == 7){//周末
			if(dateSelected ==  position){//选中的
				dateView.setTextColor(mContext.getResources().getColor(R.color.text_white));
				week.setTextColor(mContext.getResources().getColor(R.color.text_white));
				
				parent.setBackgroundResource(R.drawable.date_bg_select);

			}else{//不选中的
				dateView.setTextColor(mContext.getResources().getColor(R.color.main_ac));
				week.setTextColor(mContext.getResources().getColor(R.color.main_ac));

				parent.setBackgroundColor(mContext.getResources().getColor(R.color.date_bg));
			}
			
		}else{//周中
			dateView.setTextColor(mContext.getResources().getColor(R.color.text_white));
			week.setTextColor(mContext.getResources().getColor(R.color.text_white));
			if(dateSelected ==  position){//选中的
				parent.setBackgroundResource(R.drawable.date_bg_select);
			}else{
				parent.setBackgroundColor(mContext.getResources().getColor(R.color.date_bg));
			}			
			
		}
		// DAY_OF_WEEK is 1-based, so one is subtracted to index weekends.
		week.setText(weekends[weekPosition - 1]);

	}catch (Exception e) {
	}
}

}
}
