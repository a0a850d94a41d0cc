/*
 * Builds a court-by-hour booking grid from the first AreaHourInfo passed to setAreaHourInfoList,
 * which must be called after inflation because it looks up three CustomScrollView children by id.
 * initTime derives the hour columns, initView ties the header and row-label scrollers to the
 * content scroller, and drawChilds inflates labels and one TableRow of price cells per court.
 * Tapping a bookable cell toggles an OrderHour in orderHours under a four-order limit and a single
 * free order. updateTotal then posts the running total and the orders as JSON to the handler of
 * the activity chosen by type.
 */
package com.valredex.sports.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.valredex.sports.R;
import com.valredex.sports.activity.HourAreaActivity;
import com.valredex.sports.eight.EightHourAreaActivity;
import com.valredex.sports.entity.AreaHourInfo;
import com.valredex.sports.entity.OrderHour;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MixedScroll extends RelativeLayout {
	CustomScrollView left;
	CustomScrollView content;
	CustomScrollView top;
	Double total;

	public List<OrderHour> orderHours = new ArrayList<OrderHour>();
	public List<AreaHourInfo> areaHourInfoList;
	/**
	 * Index into areaHourInfoList of the entry being shown; nothing in this class changes it from
	 * 0.
	 */
	private int position = 0;
	List<String> timeList;

	public List<AreaHourInfo> getAreaHourInfoList() {
		return areaHourInfoList;
	}

	public void setAreaHourInfoList(List<AreaHourInfo> areaHourInfoList) {
		this.areaHourInfoList = areaHourInfoList;
		// Any exception while reading the data or inflating cells is printed and swallowed, so the
		// caller gets no signal.
		try {
		initView();
		drawChilds();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A date of 0 greys out hours already reached today in drawChilds; type 1 sends updates to
	 * EightHourAreaActivity, and any other value sends them to HourAreaActivity.
	 */
	public int date = 0;
	public int type = 0;
	public int getDate() {
		return date;
	}



	public void setDate(int date) {
		this.date = date;
	}



	public int getType() {
		return type;
	}



	public void setType(int type) {
		this.type = type;
	}

	Context context;



	public MixedScroll(Context context) {
		super(context);
		this.context = context;
	}

	public MixedScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	private void initTime() {
		String startTimeString = areaHourInfoList.get(position).OpenTime;
		String endTimeString = areaHourInfoList.get(position).CloseTime;
		String [] startTimeStrings = startTimeString.split(":");
		String [] endTimeStrings = endTimeString.split(":");
		
		// Only the part before the first colon is used, and both ends are inclusive: OpenTime
		// 08:00 and CloseTime 22:00 give 15 labels, 8 through 22.
		int start = Integer.parseInt(startTimeStrings[0]);
		int end = Integer.parseInt(endTimeStrings[0]);
		int hours = end - start;
		hours ++;
		timeList = new ArrayList<String>();
		for (int i = 0; i < hours; i++) {
			int hour = start + i;
			timeList.add(hour + "");
		}
	}

	private void initView() {
		initTime();
		top = (CustomScrollView) findViewById(R.id.scroll_top);
		left = (CustomScrollView) findViewById(R.id.scroll_left);
		content = (CustomScrollView) findViewById(R.id.scroll_content);

		// The header and side columns cannot fling on their own. The content scroller forwards its
		// scroll offsets, flings and animation stops to them, x to the header and y to the side
		// column, so all three stay aligned.
		top.setFlingEnabled(false);
		left.setFlingEnabled(false);
		content
				.setAbortAnimationListner(new CustomScrollView.AbortAnimationListener() {

					@Override
					public void abortAnimation() {
						left.setAbortAnimateStop();
						top.setAbortAnimateStop();
					}
				});
		content.setScrollListener(new CustomScrollView.ScrollListener() {

			@Override
			public void scrollTo(int paramInt1, int paramInt2) {
				top.scrollTo(paramInt1, 0);
				left.scrollTo(0, paramInt2);
			}
		});
		content.setFlingListener(new CustomScrollView.FlingListener() {

			@Override
			public void flingListener(int paramInt1, int paramInt2) {
				left.fling(paramInt1, paramInt2);
				top.fling(paramInt1, paramInt2);
			}
		});
	}

	public void drawChilds() {
		// 初始化左部居本分布
		for (int i = 0; i < areaHourInfoList.get(position).FieldID.size(); i++) {
			LinearLayout ll_left = (LinearLayout) LayoutInflater.from(context)
					.inflate(R.layout.layout_textview_left, null);
			((TextView) ll_left.getChildAt(0)).setText((i + 1) + "号场 ");
			((LinearLayout) left.getChildAt(0)).addView(ll_left);
		}
		// 初始化顶部时间
		for (int i = 0; i < timeList.size(); i++) {
			FrameLayout ll = (FrameLayout) LayoutInflater.from(context)
					.inflate(R.layout.layout_textview_top, null);
			((TextView) ll.getChildAt(0))
					.setText(timeList.get(i) + ":00");
			((TextView) ll.getChildAt(0)).setGravity(Gravity.CENTER);
			((ViewGroup) top.getChildAt(0)).addView(ll);

		}
		// 初始化价格分布
		for (int j = 0; j < areaHourInfoList.get(position).FieldStatus.size(); j++) {
			TableRow tableRow = new TableRow(context);
			((TableLayout) content.getChildAt(0)).addView(tableRow);
			// The last time column gets a plain end cell with no price, so 15 labels give only 14
			// cells that read PeriodPrice and FieldStatus, indexed by column i and row j.
			for (int i = 0; i < timeList.size(); i++) {
				int columTime = Integer.parseInt(timeList.get(i));
				// When date is 0, a column whose hour is at or before the current hour is shown
				// grey with no click handler; at 14:30 the 14 column is already grey.
				int nowTime = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
				if (i == timeList.size() - 1) {
					LinearLayout ll = (LinearLayout) LayoutInflater.from(
							context).inflate(R.layout.layout_textview_top_right,
							null);
					tableRow.addView(ll);
				} else {
					LinearLayout ll = (LinearLayout) LayoutInflater.from(
							context).inflate(R.layout.layout_textview_content,
							null);
					if (!areaHourInfoList.get(position).PeriodPrice.get(i).equals("")) {
						if (date == 0 && nowTime >= columTime) {
							((TextView) ll.getChildAt(0)).setText(areaHourInfoList.get(position).PeriodPrice.get(i));
							((TextView) ll.getChildAt(0)).setTextColor(context.getResources().getColor(R.color.C999999));
							((TextView) ll.getChildAt(0)).setBackgroundResource(R.drawable.hour_gray_bg);
						} else {
							// Only status "0" makes a cell bookable, and these are the only cells
							// that get the row and column tags repondClick reads back.
							if (areaHourInfoList.get(position).FieldStatus.get(j).get(i).equals("0")) {
								((TextView) ll.getChildAt(0)).setTag(R.id.tag_col, i);
								((TextView) ll.getChildAt(0)).setTag(R.id.tag_row, j);
								((TextView) ll.getChildAt(0)).setText(areaHourInfoList.get(position).PeriodPrice.get(i));
								((TextView) ll.getChildAt(0)).setTextColor(context.getResources().getColor(R.color.hour_area_4));
								((TextView) ll.getChildAt(0)).setBackgroundResource(R.drawable.hour_white_bg);
								((TextView) ll.getChildAt(0)).setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										repondClick(v);
									}
								});
							} else {

								((TextView) ll.getChildAt(0)).setText(areaHourInfoList.get(position).PeriodPrice.get(i));
								((TextView) ll.getChildAt(0)).setTextColor(context.getResources().getColor(R.color.C999999));
								((TextView) ll.getChildAt(0)).setBackgroundResource(R.drawable.hour_gray_bg);
							}
						}
					} else {
						((TextView) ll.getChildAt(0)).setText("");
						((TextView) ll.getChildAt(0)).setBackgroundResource(R.drawable.hour_gray_bg);
					}
					tableRow.addView(ll);
				}

			}
		}
	}

	private void repondClick(View v) {
		int colselect = (Integer) v.getTag(R.id.tag_col);
		int rowselect = (Integer) v.getTag(R.id.tag_row);
		if (areaHourInfoList
				.get(position).FieldStatus.get(rowselect).get(colselect)
				.equals("0")) {
			// The status is checked again at click time. The row position stays zero-based, while
			// the name uses the incremented value, so row 0 becomes 1号场; hour 9 gives period "9"
			// and time "9:00-10:00".
			OrderHour order = new OrderHour();
			int time = Integer.parseInt(timeList.get(colselect));
			order.setPeriod(time + "");
			order.setTime(time + ":00-" + (time + 1) + ":00");
			order.setPrice(areaHourInfoList
					.get(position).PeriodPrice.get(colselect));
			order.setFieldID(areaHourInfoList
					.get(position).FieldID.get(rowselect));
			order.setRowPosition(rowselect);
			order.setName(++rowselect + "号场");
			order.setColPosition(colselect);
			// 1、判断点击是否合法
			boolean flag = true;
			int orderHourSize = orderHours.size();
			// The empty-list condition lets the loop run once for the first pick. That pick is
			// added at once, and typeFlag is set if its price is "0" or "0.0". Otherwise an
			// existing order with the same time and field ID is removed, which deselects the cell
			// and frees the free-order slot if that order was free.
			for (int i = 0; i < orderHourSize || orderHours.size() == 0; i++) {
				if (orderHours.size() == 0) {
					//不管点击的是否合法都加进去
					if (order.getPrice().equals("0.0") || order.getPrice().equals("0"))
						typeFlag = true;
					else
						typeFlag = false;
					orderHours.add(order);
					((TextView) v).setTextColor(context.getResources().getColor(R.color.text_white));
					v.setBackgroundResource(R.drawable.hour_blue_bg);
					flag = false;
					break;
				} else {
					if ((orderHours.get(i).getTime().equals(order.getTime()))
							&& (orderHours.get(i).getFieldID().equals(order.getFieldID()))) {
						orderHours.remove(orderHours.get(i));
						((TextView) v).setTextColor(context.getResources().getColor(R.color.hour_area_4));
						v.setBackgroundResource(R.drawable.hour_white_bg);
						if (order.getPrice().equals("0.0") || order.getPrice().equals("0"))
							typeFlag = false;
						flag = false;
						break;
					}
				}
			}
			// flag is still true only when nothing was added or removed above. A fifth order is
			// refused with dialog 0 and a second free order with dialog 1; both return before
			// updateTotal, so the handler gets no message.
			if (flag) {
				if (orderHours.size() == 4) {
					AlertDialog(0);
					return;
				}				
					if (order.getPrice().equals("0.0") || order.getPrice().equals("0")) {
						if (!typeFlag) {
							typeFlag = true;
							orderHours.add(order);
							((TextView) v).setTextColor(context.getResources().getColor(R.color.text_white));
							v.setBackgroundResource(R.drawable.hour_blue_bg);
							
						} else {
							AlertDialog(1);
							return;
						}
					} else {
						orderHours.add(order);
						((TextView) v).setTextColor(context.getResources().getColor(R.color.text_white));
						v.setBackgroundResource(R.drawable.hour_blue_bg);
					}
			}
			updateTotal(orderHours);
		}
	}
	
	public void disselect(int row, int col) {
		// Expects the row and column of a cell drawn as bookable, because repondClick unboxes its
		// tags; on a selected cell the same toggle deselects it.
		TableRow tableRow = (TableRow) ((TableLayout) content.getChildAt(0)).getChildAt(row);
		TextView tv = (TextView)((LinearLayout)tableRow.getChildAt(col)).findViewById(R.id.tv);
		repondClick(tv);
	}
	
	public void updateTotal(List<OrderHour> orders) {
		// Prices are parsed as Double and summed with Utils.bigAdd; orders at 30 and 45.5 give
		// "75.5". The handler receives what 0, with the total under "price" and the JSON list
		// under "orders".
		total = 0d;
		for (OrderHour order : orders) {
			Double singlePrice = Double.valueOf(order.getPrice());
			total = Utils.bigAdd(total, singlePrice);
		}
		String orderString = JsonParser.getInstance(getContext())
				.ObjectToJson(orders);
		Message msg = new Message();
		msg.what = 0;
		Bundle bundle = new Bundle();
		bundle.putString("price", total + "");
		bundle.putString("orders", orderString);
		msg.setData(bundle);
		if(type==1){
			EightHourAreaActivity.mHandler.sendMessage(msg);
		}else{
			HourAreaActivity.mHandler.sendMessage(msg);
		}
		
	}

	/**
	 * True while orderHours holds an order priced "0" or "0.0", which limits the selection to one
	 * such order.
	 */
	boolean typeFlag = false;
	 public void AlertDialog(int t) {
	     
	     LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_dialog_venuehour, null);
	     
	     TextView alertTv = (TextView) layout.findViewById(R.id.venue_content);
	     // repondClick passes 0 when it refuses a fifth order and 1 when it refuses a second free
	     // order; each value selects its own string resource.
	     if (t == 0)
	    	 alertTv.setText(R.string.venuehour);
	     else 
	    	 alertTv.setText(R.string.venuehour_eight);
		Dialog dialog = new AlertDialog.Builder(getContext()).create();
         dialog.setCancelable(false);
         dialog.show();
         // The layout is set on the window after show(), because AlertDialog installs its own
         // content when first shown and would replace a layout set earlier.
         dialog.getWindow().setContentView(layout);
         Button bt = (Button) layout.findViewById(R.id.venue_sure);
         bt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
   
   
  }
}
