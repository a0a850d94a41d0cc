/*
 * Shows a list of orders as rows for a `ListView`-style widget, each row having a full-width left
 * part and a right part of fixed width. `getView` reuses row views through a `ViewHolder` kept in
 * the view's tag, sizes both parts, and wires the delete and pay controls to the listener. It then
 * calls `reset`, which fills the row from `recs` at the holder's position. The status code decides
 * both the label and whether the pay button shows.
 */
package com.valredex.sports.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valredex.sports.R;
import com.valredex.sports.entity.AllOrder;
import com.valredex.sports.entity.Member;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.Append;

import java.util.List;

public class AllOrdersAdapter extends BaseAdapter implements View.OnClickListener {


	/**
	 * The adapter reads this list live on every bind and never copies it, so changes show after
	 * the list is notified.
	 */
	private List<AllOrder> recs;
	/**
	 * Width in pixels given to each row's right part; it is applied through layout params on every
	 * bind.
	 */
	private int mRightWidth = 0;
	int deletePo = -1;

	/**
	 * May be null, in which case delete and pay taps do nothing.
	 */
	private IOnItemRightClickListener mListener = null;

	/**
	 * Callbacks get the tapped view and the row's adapter position, not an order object.
	 */
	public interface IOnItemRightClickListener {
		void onRightClick(View v, int position);

		void onPayClick(View v, int position);
	}

	Context context;
	Member member;
	private LayoutInflater mInflater;

	public AllOrdersAdapter(Context context, int rightWidth,
			List<AllOrder> recs, Member member, IOnItemRightClickListener listener) {
		this.member = member;
		this.recs = recs;
		this.mRightWidth = rightWidth;
		this.context = context;
		this.mListener = listener;

		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return recs != null && recs.size() > 0 ? recs.size() : 0;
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
		// A final copy is needed so the click listeners below can capture the position of this
		// bind.
		final int thisPosition = position;
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with no parent drops the root's layout params, which is why both parts are
			// sized explicitly below.
			convertView = mInflater.inflate(R.layout.item_all_orders, null);
			holder.left = (LinearLayout) convertView.findViewById(R.id.o_left);
			holder.right = (LinearLayout) convertView
					.findViewById(R.id.o_right);
			holder.venue_image = (ImageView) convertView
					.findViewById(R.id.o_venueimg);
			holder.venueName = (TextView) convertView
					.findViewById(R.id.o_venuename);
			holder.orderStatus = (TextView) convertView.findViewById(R.id.o_status);
			holder.areaName = (TextView) convertView
					.findViewById(R.id.o_areaname);
			holder.Num = (TextView) convertView.findViewById(R.id.o_num);
			holder.order_price = (TextView) convertView
					.findViewById(R.id.o_price);
			holder.o_delet = (TextView) convertView.findViewById(R.id.o_delete);
			holder.pay = (Button) convertView.findViewById(R.id.o_pay);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The left part matches the row width, so the right part of `mRightWidth` pixels lies past
		// it in the `LinearLayout`.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		holder.left.setLayoutParams(lp1);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				mRightWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		holder.right.setLayoutParams(lp2);

		// This must be set before `reset`, which looks up the order by this position.
		holder.position = position;
		// Listeners are replaced on every bind, so a recycled view reports its current position
		// rather than an old one.
		holder.o_delet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onRightClick(v, thisPosition);
				}
			}
		});

		holder.pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mListener != null) {
					mListener.onPayClick(v, thisPosition);
				}
			}
		});


		holder.reset();

		return convertView;
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * An inner class, so `reset` can read the adapter's `recs` and `context` directly.
	 */
	class ViewHolder {
		public int position;
		public View left;
		public View right;
		public TextView Num;
		public TextView venueName;
		public TextView order_price;
		public TextView orderStatus;
		public TextView areaName;
		public Button pay;
		public TextView o_delet;
		private AllOrder allorders;
		public ImageView venue_image;

		/**
		 * Every status branch sets the pay button's visibility and the label's colour, because a
		 * recycled row may still show values from an earlier order. Any exception, for instance
		 * from an out-of-range position, ends the bind silently, so only the views set before the
		 * failure are updated.
		 */
		public void reset() {


			try {
				// A null order type or status matches no listed value, so the row is still filled in
				// full.
				allorders = recs.get(position);

				venueName.setText(allorders.getVenueName());
				areaName.setText(allorders.getName());
				order_price.setText("￥"
						+ allorders.getOrderMoney());
				// Order type "3" always uses a fixed built-in image and never loads a remote one.
				if ("3".equals(allorders.getOrderType())) {
					venue_image.setImageResource(R.drawable.img_coupon_1);
				} else {
					// A null or empty image address shows the error picture instead of loading.
					if (allorders.getVenueImageURL() != null
							&& !allorders.getVenueImageURL().equals("")) {
						String url = Append.getUrl(allorders.getVenueImageURL());
						ProtocolManager.getInstance(context).disPlay(venue_image,
								url, 0);
					} else {
						venue_image
								.setImageResource(R.drawable.img_error_venue);
					}
				}

				// For type "4" the count is blanked; for any other type it is shown, for example
				// "x 2" for a number of 2.
				if("4".equals(allorders.getOrderType())) {
					Num.setText("");
				} else {
					Num.setText("x " + allorders.getNumber());
				}

				// A null status becomes an empty string, which matches no code and falls to the
				// last branch.
				String state = allorders.getOrderStatus() == null ? "" : allorders.getOrderStatus();
				// Codes are compared as whole strings, so "10" reaches its own branch and is not
				// taken by "1". Only "1" makes the pay button visible. Codes "2" and "9" use the
				// `main_ac` colour, and all other codes use `b3b3b3`.
				if (state.equals("1")) {
					pay.setVisibility(View.VISIBLE);
					orderStatus.setText("未付款");
					orderStatus.setTextColor(context.getResources().getColor(R.color.b3b3b3));
				} else if (state.equals("2")) {
					pay.setVisibility(View.GONE);
					orderStatus.setText("未消费");
					orderStatus.setTextColor(context.getResources().getColor(R.color.main_ac));
				} else if (state.equals("3")) {
					orderStatus.setText("订单完成");
					orderStatus.setTextColor(context.getResources().getColor(R.color.b3b3b3));
					pay.setVisibility(View.GONE);// 订单完成
				} else if (state.equals("4")) {
					pay.setVisibility(View.GONE);
					orderStatus.setTextColor(context.getResources().getColor(R.color.b3b3b3));
					orderStatus.setText("订单完成");
				} else if (state.equals("5")) {
					pay.setVisibility(View.GONE);
					orderStatus.setTextColor(context.getResources().getColor(R.color.b3b3b3));
					orderStatus.setText("已过期");
				} else if (state.equals("6")) {
					pay.setVisibility(View.GONE);
					orderStatus.setTextColor(context.getResources().getColor(R.color.b3b3b3));
					orderStatus.setText("取消订单");
				} else if (state.equals("7")) {
					pay.setVisibility(View.GONE);
					orderStatus.setTextColor(context.getResources().getColor(R.color.b3b3b3));
					orderStatus.setText("退款成功");
				} else if (state.equals("8")) {
					pay.setVisibility(View.GONE);
					orderStatus.setTextColor(context.getResources().getColor(R.color.b3b3b3));
					orderStatus.setText("未知状态");
				} else if (state.equals("9")) {
					pay.setVisibility(View.GONE);
					orderStatus.setTextColor(context.getResources().getColor(R.color.main_ac));
					orderStatus.setText("退款中");
				} else if (state.equals("10")) {
					pay.setVisibility(View.GONE);
					orderStatus.setTextColor(context.getResources().getColor(R.color.b3b3b3));
					orderStatus.setText("退款失败");
				} else {
					pay.setVisibility(View.GONE);
					orderStatus.setTextColor(context.getResources().getColor(R.color.b3b3b3));
					orderStatus.setText("未知状态");
				}
			} catch (Exception e) {
				// On failure the row keeps whatever the holder's views already show.
				return;
			}

		}
	}

}
