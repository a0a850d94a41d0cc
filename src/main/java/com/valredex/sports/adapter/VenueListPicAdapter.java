/*
 * Binds SimpleVenues to one of two row layouts, chosen once by type. On first use, getView
 * inflates the layout and caches its views in a ViewHolder. On every call it records the position
 * and calls reset, which reads recs and fills the cached views. Pictures load through
 * ProtocolManager.disPlay. type 1 stops after the shared fields and the sports text; any other
 * type also rebuilds the service tags, price and label icon. Any exception inside reset is printed
 * and ends the bind.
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
import com.valredex.sports.util.Append;
import com.valredex.sports.util.DoubleToDouble;

import java.util.List;

/**
 * Venue row with a picture. type 0 (venue list, search): picture, name, address, distance, service
 * tags, price, label icon and coupon mark (item_recommend). type 1 (theme list): picture, name,
 * address, distance, sports and coupon mark (item_recommend_eight).
 */
public class VenueListPicAdapter extends BaseAdapter {

	Context context;

	private LayoutInflater mInflater;

	private List<SimpleVenues> recs;

	/**
	 * This is set only in the constructor. Recycled rows keep the views of the layout they were
	 * inflated with, so one adapter must stay on one type.
	 */
	private int type = 0;

	public VenueListPicAdapter(Context c, List<SimpleVenues> recs, int type) {
		this.recs = recs;
		this.context = c;
		this.type = type;
		mInflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		return recs == null ? 0 : recs.size();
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
			// The type 1 holder leaves Price, venuelist_lable and venue_service null, and the
			// other layout leaves venueSports null. reset touches only the fields its own type
			// filled.
			if (type == 1) {
				convertView = mInflater.inflate(R.layout.item_recommend_eight, null);
				holder.venueImage = (ImageView) convertView.findViewById(R.id.venue_img_8);
				holder.venueName = (TextView) convertView.findViewById(R.id.venue_name_8);
				holder.venueAddress = (TextView) convertView.findViewById(R.id.venue_address_8);
				holder.venueDistance = (TextView) convertView.findViewById(R.id.venue_distance_8);
				holder.venueSports = (TextView) convertView.findViewById(R.id.venue_sports_8);
				holder.venueCoupon = (ImageView) convertView.findViewById(R.id.venue_coupon_8);
			} else {
				convertView = mInflater.inflate(R.layout.item_recommend, null);
				holder.venueImage = (ImageView) convertView.findViewById(R.id.venuelist_image_pic);
				holder.venueName = (TextView) convertView.findViewById(R.id.venue_name_pic);
				holder.venueAddress = (TextView) convertView.findViewById(R.id.venue_address_pic);
				holder.venueDistance = (TextView) convertView.findViewById(R.id.venue_distance_pic);
				holder.Price = (TextView) convertView.findViewById(R.id.venue_price_pic);
				holder.venueCoupon = (ImageView) convertView.findViewById(R.id.venue_coupon_pic);
				holder.venuelist_lable = (ImageView) convertView.findViewById(R.id.venuelist_lable_pic);
				holder.venue_service = (LinearLayout) convertView.findViewById(R.id.venue_service_pic);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The position is set on every bind, new or recycled, because reset reads recs at
		// holder.position.
		holder.position = position;
		holder.reset();
		return convertView;
	}

	class ViewHolder {
		public int position;
		public TextView venueName, venueAddress, venueDistance, venueSports, Price;
		public ImageView venueImage, venueCoupon, venuelist_lable;
		public LinearLayout venue_service;

		public void reset() {
			// Any exception is printed, and the rest of the row keeps what it already showed; on a
			// recycled view that can be the previous venue's values.
			try {
				SimpleVenues rec = recs.get(position);
				if (rec == null) {
					return;
				}
				venueName.setText(rec.VenueName);
				venueAddress.setText(rec.VenueAddress);
				// A thumbnail is asked for by its size suffix, as the other venue lists do.
				if (rec.VenueURL != null && rec.VenueURL.startsWith("http")) {
					ProtocolManager.getInstance(context.getApplicationContext()).disPlay(venueImage,
							Append.getUrl(rec.VenueURL, 160, 120), 0);
				} else {
					// A URL that is null or does not start with "http" gets the fixed error
					// picture instead of a network load.
					venueImage.setImageResource(R.drawable.img_error_venue);
				}
				// A null or empty distance clears the text explicitly, because a recycled row may
				// still show the previous venue's distance.
				if (rec.VenueDistance != null && !rec.VenueDistance.equals("")) {
					venueDistance.setText(DoubleToDouble.convertDis(rec.VenueDistance));
				} else {
					venueDistance.setText("");
				}
				if (rec.HasCoupon) {
					venueCoupon.setVisibility(View.VISIBLE);
				} else {
					venueCoupon.setVisibility(View.GONE);
				}
				// The theme layout has no service, price or label views, so binding ends here
				// after the sports text.
				if (type == 1) {
					venueSports.setText(rec.SportsEvents);
					return;
				}
				// Tags are added on every bind, so the tags of a recycled row are removed first.
				// Without this step, tags would pile up as the list scrolls.
				venue_service.removeAllViews();
				if (rec.Services != null) {
					for (int i = 0; i < rec.Services.size(); i++) {
						// Each tag is inflated from item_venue_service, whose root is cast to
						// TextView. It is sized to wrap content, centred vertically, and given a 5
						// px right margin that spaces the tags apart.
						View view = LayoutInflater.from(context).inflate(R.layout.item_venue_service, null);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.gravity = Gravity.CENTER_VERTICAL;
						lp.setMargins(0, 0, 5, 0);
						view.setLayoutParams(lp);
						((TextView) view).setText(rec.Services.get(i));
						venue_service.addView(view);
					}
				}
				if (rec.Price == null) {
					Price.setText("");
				} else {
					// doubleValue yields Java's default double text, so a price of 30 shows as
					// "￥30.0".
					Price.setText("￥" + rec.Price.doubleValue());
				}
				// Only the first label is used. Its picture URL is built as UrlConfig.PRE +
				// "/images/atc/" + label + ".png"; for example, label "hot" gives
				// PRE/images/atc/hot.png.
				if (rec.Label == null || rec.Label.isEmpty()) {
					venuelist_lable.setVisibility(View.GONE);
				} else {
					venuelist_lable.setVisibility(View.VISIBLE);
					ProtocolManager.getInstance(context.getApplicationContext()).disPlay(venuelist_lable,
							UrlConfig.PRE + "/images/atc/" + rec.Label.get(0) + ".png", 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
