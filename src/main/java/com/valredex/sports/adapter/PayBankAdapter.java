/*
 * Shows a fixed list of three payment options and marks the one picked with setSelect. Names,
 * descriptions and icons are hard-coded per row index inside Holder.reset. Rows are recycled
 * through a Holder kept in the view's tag, and each bind rewrites every field from the position
 * alone. No data list is held; the row index is the only item identity.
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

public class PayBankAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * -1 means no option is picked, so every row shows the unticked image.
	 */
	private int selectPosition = -1; 
	
	public PayBankAdapter(Context context){
		inflater = LayoutInflater.from(context);
	}
	
	public void setSelect(int position){
		selectPosition = position;
		PayBankAdapter.this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// The row count is fixed at three, matching the three cases in Holder.reset.
		return 3;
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
		// A new row is inflated only when there is no view to reuse; a reused row gets its Holder
		// back from the tag.
		if(convertView == null){
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_pay_bank, null);
			holder.bank_name = (TextView)convertView.findViewById(R.id.pay_name);
			holder.bank_dec = (TextView)convertView.findViewById(R.id.pay_dec);
			holder.bank_img = (ImageView)convertView.findViewById(R.id.bank_img);
			holder.bank_select = (ImageView)convertView.findViewById(R.id.bank_select);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		holder.position = position;
		holder.reset();
		return convertView;
	}

	class Holder{
		public int position;
		public ImageView bank_img , bank_select;
		public TextView bank_name , bank_dec ;
		
		/**
		 * Chooses icon, title and description by position, then the ticked image when position
		 * equals selectPosition. Any exception is swallowed, leaving the row as it was.
		 */
		public void reset(){
			 try{
					switch(position){
					case 0:
						bank_img.setImageResource(R.drawable.img_pay_ali);
						bank_name.setText("支付宝");
						bank_dec.setText("推荐有支付宝账户的用户使用");
						if(position == selectPosition){
							bank_select.setImageResource(R.drawable.img_pay_ok);
						}else{
							bank_select.setImageResource(R.drawable.img_pay_no);
						}
						break;
					case 1:
						bank_img.setImageResource(R.drawable.img_pay_weixin);	
						bank_name.setText("微信支付");
						bank_dec.setText("简单快捷，方便使用");
						if(position == selectPosition){
							bank_select.setImageResource(R.drawable.img_pay_ok);
						}else{
							bank_select.setImageResource(R.drawable.img_pay_no);
						}
						break;
					case 2:
						bank_img.setImageResource(R.drawable.img_pay_yinlian);
						bank_name.setText("银联手机支付");	
						bank_dec.setText("银行最多，无需开通网银也能支付");
						if(position == selectPosition){
							bank_select.setImageResource(R.drawable.img_pay_ok);
						}else{
							bank_select.setImageResource(R.drawable.img_pay_no);
						}
						break;
					}
			 }catch(Exception e){
				 
			 }
		}
	}

}
