/*
 * Shows ClassifyInfo entries in one of two layouts, chosen by the Type passed in. Type 0 gives a
 * small tile with a name and an icon, sized from the screen width. Any other Type gives a row with
 * two images. getView inflates or reuses the row and reapplies its size each time.
 * ViewHolder.reset binds the entry and loads images through ProtocolManager.disPlay from the
 * entry's URL list. Row sizes come only from the screenWidth handed to the constructor.
 */
package com.valredex.sports.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valredex.sports.R;
import com.valredex.sports.entity.ClassifyInfo;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.DisplayUtil;

import java.util.List;

public class MainClassifyAdapter extends BaseAdapter {

	private Context context;
	private List<ClassifyInfo> classifyInfo;
	private LayoutInflater inflater;
	private int Type = -1;
	/**
	 * Screen width in pixels, used to size tiles, rows and icons.
	 */
	private int scrWidht = 0;

	public MainClassifyAdapter(Context context, List<ClassifyInfo> recs,
			int type, int screenWidth) {
		this.context = context;
		this.classifyInfo = recs;
		Type = type;
		scrWidht = screenWidth;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return classifyInfo == null || classifyInfo.isEmpty() ? 0
				: classifyInfo.size();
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

		if (Type == 0) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_main_hot_1, null);
				holder.sports_hot_tv = (TextView) convertView
						.findViewById(R.id.sports_hot_tv);
				holder.sports_hot_img = (ImageView) convertView
						.findViewById(R.id.sports_hot_img);
				// A tile is a quarter of the screen wide and 0.23 of it tall. For width 1080 that
				// is 270 by 248, since 248.4 is truncated. The same params are applied again on
				// reuse.
				convertView
						.setLayoutParams(new AbsListView.LayoutParams(
								scrWidht / 4, (int) (scrWidht * 0.23)));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				convertView
						.setLayoutParams(new AbsListView.LayoutParams(
								scrWidht / 4, (int) (scrWidht * 0.23)));
			}
		} else {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_main_hot_2, null);
				holder.sport_img_1 = (ImageView) convertView
						.findViewById(R.id.sport_img_1);
				holder.sport_img_2 = (ImageView) convertView
						.findViewById(R.id.sport_img_2);
				// A two-image row is full width and half the screen width tall, so width 1080
				// gives height 540.
				convertView
						.setLayoutParams(new AbsListView.LayoutParams(
								AbsListView.LayoutParams.MATCH_PARENT, scrWidht / 2));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				convertView
						.setLayoutParams(new AbsListView.LayoutParams(
								AbsListView.LayoutParams.MATCH_PARENT, scrWidht / 2));
			}
		}
		holder.position = position;
		holder.reset();
		return convertView;
	}

	class ViewHolder {
		public ImageView sport_img_1;
		public ImageView sport_img_2;
		public TextView sports_hot_tv;
		public ImageView sports_hot_img;
		ClassifyInfo sportInfo;
		public int position;

		public void reset() {
			// Any exception is swallowed. This covers an entry with fewer URLs than the layout
			// reads, which can leave a row partly bound.
			try {
				sportInfo = classifyInfo.get(position);
				if (Type == 0) {
					sports_hot_tv.setText(sportInfo.Name);
                    // The icon is a centered square a twelfth of the screen width, so width 1080
                    // gives 90 by 90.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(sports_hot_img.getLayoutParams());
                    lp.width = scrWidht/12;
                    lp.height = scrWidht/12;
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    sports_hot_img.setLayoutParams(lp);
					// The tile reads only URL index 0, so an entry needs at least one URL.
					ProtocolManager.getInstance(context).disPlay(sports_hot_img,
							sportInfo.URL.get(0), 2);
				} else {
					sportInfo = classifyInfo.get(position);
					ProtocolManager.getInstance(context).disPlay(sport_img_1,
							sportInfo.URL.get(0), 7);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(sport_img_2.getLayoutParams());
					// Fixed pixel sizes are chosen by display type bucket: below 2, equal to 2,
					// and above 2. Each step is about 1.5 times the one before, and every size
					// keeps the same width-to-height ratio of about 2.07.
					if (DisplayUtil.getDisplayType()<2) {
                        lp.width = 250;
                        lp.height = 121;
                        lp.gravity=Gravity.CENTER;
                        sport_img_2.setLayoutParams(lp);
					}else if(DisplayUtil.getDisplayType()==2){
                        lp.width = 376;
                        lp.height = 182;
                        lp.gravity=Gravity.CENTER;
                        sport_img_2.setLayoutParams(lp);
					}else{
                        lp.width = 564;
                        lp.height = 273;
                        lp.gravity=Gravity.CENTER;
                        sport_img_2.setLayoutParams(lp);
                    }
					// The second image reads URL index 1, so a two-image row needs at least two
					// URLs.
					ProtocolManager.getInstance(context).disPlay(sport_img_2,
							sportInfo.URL.get(1), 7);
				}
			} catch (Exception e) {

			}
		}
	}
}
