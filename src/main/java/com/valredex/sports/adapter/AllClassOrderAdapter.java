/*
 * Binds a list of course orders to rows showing title, sport and total price, and sets up each
 * row's action and delete buttons from the order's status code. getView reuses a row's ViewHolder
 * and calls reset, which reads the order at the holder's position from the shared recs list. The
 * pay action passes the order to PayDialogActivity through the hosting activity. The delete action
 * posts the order number and the member's phone number to the server, and removes the order from
 * recs and refreshes the list only when the reply parses as success.
 */
package com.valredex.sports.adapter;

import com.valredex.sports.config.UrlConfig;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valredex.sports.R;
import com.valredex.sports.WHBaseActivity;
import com.valredex.sports.activity.PayDialogActivity;
import com.valredex.sports.entity.AllOrder;
import com.valredex.sports.entity.Member;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.util.LogManager;

import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class AllClassOrderAdapter extends BaseAdapter implements View.OnClickListener{
	
	/**
	 * Orders shown, one per row; delete removes entries from this same list object, so the
	 * caller's list shrinks too.
	 */
	private List<AllOrder> recs;
	private LayoutInflater mInflater;
	Context context;
	private int position;
	/**
	 * Supplies the phone number sent with each delete request.
	 */
	Member member;
	
	public AllClassOrderAdapter(Context context,List<AllOrder> recs,Member member){
		this.member=member;
		this.recs=recs;
		this.context=context;
		mInflater=LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter shows no rows instead of throwing.
		return recs!=null&&recs.size()>0?recs.size():0;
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
		// A new row is inflated and its views are looked up once; recycled rows reuse the holder
		// stored in their tag.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.item_class_order, null);
			holder.className=(TextView)convertView.findViewById(R.id.class_title);
			holder.sportsName=(TextView)convertView.findViewById(R.id.sports_name);
			holder.Sum=(TextView)convertView.findViewById(R.id.orders_sum);
			holder.all_orders_button=(Button)convertView.findViewById(R.id.all_orders_button);
			holder.delete=(Button)convertView.findViewById(R.id.delete);
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// The position must be set before reset, because reset reads recs at this index.
		holder.position=position;
		holder.reset();
		return convertView;
	}
	
	/**
	 * Holds one row's views and fills them from one order; each reset rebinds the texts, styles
	 * and listeners its branch touches, since the row may have shown another order before.
	 */
	class ViewHolder{
		
		public TextView className;
		public TextView sportsName;
		public TextView Sum;
		public Button all_orders_button;
		public Button delete;
		public int position;
		
		public void reset(){
			
			if (recs != null && !recs.isEmpty()) {
				// Final so the click listeners below capture the order this row was bound to, not
				// whatever the row shows later.
				final AllOrder allorders = recs.get(position);
				className.setText(allorders.CourseTitle);
				sportsName.setText(allorders.SportsEvents);
				Sum.setText("总价："+allorders.DiscountPrice+"元");
				final String state=allorders.OrderStatus;
				// Statuses 1 and 3 both get the blue, enabled, visible button that opens payment,
				// and the delete button is hidden; only status 1 changes the button's text here,
				// so status 3 keeps whatever text the row already had.
				if (state.equals("1")||state.equals("3")) {
					delete.setVisibility(View.GONE);
					if(state.equals("1"))
					all_orders_button.setText("付款");
					//去支付
					all_orders_button.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							toPay(allorders);
						}
					});
					all_orders_button.setBackgroundColor(Color.rgb(63, 189, 229));
					all_orders_button.setTextColor(Color.rgb(255, 255, 255));
					all_orders_button.setEnabled(true);
					all_orders_button.setVisibility(View.VISIBLE);
				}else if(state.equals("2")) {
					delete.setVisibility(View.GONE);
					all_orders_button.setText("未消费");
					all_orders_button.setTextColor(Color.rgb(24, 168, 227));
					all_orders_button.setBackgroundColor(Color.TRANSPARENT);
					all_orders_button.setEnabled(false);
				}else if(state.equals("9")){
					all_orders_button.setText("未消费");
				}else {
					if(state.equals("4")){
						all_orders_button.setText("已评价");
					}else if(state.equals("5")){
						all_orders_button.setText("已过期");
					}else if(state.equals("6")){
						all_orders_button.setText("取消订单");
					}else if(state.equals("7")){
						all_orders_button.setText("退款成功");
					}else if(state.equals("8")){
						all_orders_button.setText("付款超时");
					}else if(state.equals("19")){
						all_orders_button.setText("申请退款");
						delete.setVisibility(View.GONE);
						all_orders_button.setBackgroundResource(R.drawable.btn_login);
						all_orders_button.setTextColor(Color.rgb(255, 255, 255));
						all_orders_button.setEnabled(true);
						all_orders_button.setOnTouchListener(new View.OnTouchListener() {
							
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								return false;
							}
						}); 
				
						all_orders_button.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
							}
						});
					}
					else{
						all_orders_button.setText("");
						all_orders_button.setVisibility(View.INVISIBLE);
					}
					// The lines below run after every branch above, including 19. Except for 19,
					// the button ends grey, transparent and disabled here.
					final AllOrder allorder=allorders;
					// Status 19 keeps the white-on-drawable, enabled look set in its branch; every
					// other status in this block falls through to the grey, disabled style.
					if (!state.equals("19")) {
						all_orders_button.setTextColor(Color.rgb(193, 193, 193));
						all_orders_button.setBackgroundColor(Color.TRANSPARENT);
						all_orders_button.setEnabled(false);
					}
					//删除 
					delete.setVisibility(View.VISIBLE);
					delete.setEnabled(true);
					delete.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							LogManager.e("STATE", allorder.OrderStatus);
							delete(allorder);
						}
					});
				}
			}
		}
	}
	/**
	 * The adapter's context must be a WHBaseActivity or the cast throws; the order travels in the
	 * bundle as a Serializable under the key "Order".
	 */
	private void toPay(AllOrder allorders) {
		Bundle bundle=new Bundle();
		bundle.putSerializable("Order", allorders);
		((WHBaseActivity)context).turnToNextActivity(PayDialogActivity.class, bundle);
	}
	
	/**
	 * Sends the order number and the member's phone number, built into one JSON string, as the
	 * "json" parameter.
	 */
	private void delete(final AllOrder allorder) {
		LogManager.e("AllOrdersAdapter", "AllOrdersAdapter");
		String orderNo = allorder.OrderNo;
		String phonenum = member.PhoneNum;
		String postoderstr = JsonUtil.postOrderNo(phonenum,orderNo);
		LogManager.e("AllOrdersDelete", postoderstr);
		AjaxParams params=new AjaxParams();
		params.put("json", postoderstr);
		ProtocolManager.getInstance(context).postJosn(UrlConfig.DeleteMyCourse, params,new AjaxCallBack<String>(){
			@Override
			public void onSuccess(String t) {
				// The 0 argument is passed to the parser as-is; only a true result removes the
				// row.
				boolean delete = JsonParser.getInstance(context).parseRegister(t, 0);
				if (delete) {
					// Removes the same order object captured when the row was bound, then
					// notifyDataSetChanged redraws the shorter list.
					recs.remove(allorder);
					notifyDataSetChanged();
				}else{
					Toast.makeText(context, "订单未删除成功", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// A network failure only shows a toast; the list is left unchanged.
				Toast.makeText(context, R.string.connect_fail, Toast.LENGTH_SHORT).show();
			}
		});
	}

	
	@Override
	public void onClick(View v) {
	}
	 
}
