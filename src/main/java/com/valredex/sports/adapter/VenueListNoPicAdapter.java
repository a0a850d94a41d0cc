/*
 * Lists venues without pictures: name, address, distance, price, service chips, an optional label
 * image and a coupon icon. Rows are recycled through a ViewHolder, and reset rebuilds every field
 * from the venue at its position, including clearing and re-adding the service chips. The label
 * image is requested from ProtocolManager with a URL built from UrlConfig.PRE and the first label.
 * Any exception while binding is printed and stops the rest of that bind.
 */
package com.valredex.sports.adapter;

import com.valredex.sports.config.UrlConfig;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valredex.sports.R;
import com.valredex.sports.entity.SimpleVenues;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.DoubleToDouble;

import java.util.List;

public class VenueListNoPicAdapter extends BaseAdapter {

	Context context;

	private LayoutInflater mInflater;

	private List<SimpleVenues> recs;

	private int mode = 0;

	public String SportsEventID;

	public VenueListNoPicAdapter(Context c, List<SimpleVenues> recs) {
		this.recs = recs;
		this.context = c;
		mInflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		if (recs == null || recs.isEmpty()) {
			return 0;
		} else {
			return recs.size();
		}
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_venue_nopic, null);
			holder.venueName = (TextView) convertView
					.findViewById(R.id.venue_name_nopic);
			holder.venueCoupon = (ImageView) convertView
					.findViewById(R.id.venue_coupon_nopic);
			holder.venuelist_lable = (ImageView) convertView
					.findViewById(R.id.venue_lable_nopic);
			holder.venue_service_nopic = (LinearLayout) convertView
					.findViewById(R.id.venue_service_nopic);
			holder.Price = (TextView) convertView
					.findViewById(R.id.venue_price_nopic);
			holder.venueAddress = (TextView) convertView
					.findViewById(R.id.venue_address_nopic);
			holder.venueDistance = (TextView) convertView
					.findViewById(R.id.venue_distance_nopic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.position = position;
		holder.reset();
		return convertView;
	}

	class ViewHolder {
		public int position;
		public TextView venueName, venueAddress, Price;
		public ImageView venueCoupon, venuelist_lable;
		public TextView venueDistance;
		public LinearLayout venue_service_nopic;
		private SimpleVenues rec = null;

		public void reset() {
			try {
				rec = null;
				// rec is cleared first so a failed get does not leave the previous venue in the
				// holder.
				rec = recs.get(position);
				if (rec != null) {
					venueName.setText(rec.VenueName);
					venueAddress.setText(rec.VenueAddress);
					// An empty distance clears the text; otherwise the value is passed through
					// DoubleToDouble.convertDis and the result is shown as is.
					if (!rec.VenueDistance.equals("")) {
						String result = DoubleToDouble
								.convertDis(rec.VenueDistance);
						if (result.contains(".")) {
							venueDistance.setText(result);
						} else {
							venueDistance.setText(result);
						}
					} else {
						venueDistance.setText("");
					}
					// The chip container is cleared first because a recycled row still holds the
					// previous venue's chips.
					venue_service_nopic.removeAllViews();
					if (rec.Services != null && !rec.Services.isEmpty()) {
						// One inflated TextView per service, centred vertically with a 5 px right
						// margin; two services give two chips side by side.
						for (int i = 0; i < rec.Services.size(); i++) {
							View view = LayoutInflater.from(context).inflate(
									R.layout.item_venue_service, null);
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							lp.gravity = Gravity.CENTER_VERTICAL;
							lp.setMargins(0, 0, 5, 0);
							view.setLayoutParams(lp);
							((TextView) view).setText(rec.Services.get(i));
							venue_service_nopic.addView(view);
						}
					} else {
						venue_service_nopic.removeAllViews();
					}
					// A null price shows nothing; otherwise the double form is shown, so a price
					// of 50 reads ￥50.0.
					if (rec.Price == null) {
						Price.setText("");
					} else {
						Price.setText("￥" + rec.Price.doubleValue());
					}
					// Only the first label is used; a label x is requested from UrlConfig.PRE
					// followed by /images/atc/x.png.
					if (rec.Label == null || rec.Label.isEmpty()) {
						venuelist_lable.setVisibility(View.GONE);
					} else {
						venuelist_lable.setVisibility(View.VISIBLE);
						ProtocolManager.getInstance(context.getApplicationContext()).disPlay(venuelist_lable, UrlConfig.PRE + "/images/atc/"+rec.Label.get(0)+".png",0);
					}
					// The coupon icon uses GONE when absent, so it takes no space.
					if (rec.HasCoupon) {
						venueCoupon.setVisibility(View.VISIBLE);
					} else {
						venueCoupon.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				// Fields set before the failing step keep their new values; those after it keep
				// whatever the previous bind set.
				e.printStackTrace();
			}

		}

	}
}
