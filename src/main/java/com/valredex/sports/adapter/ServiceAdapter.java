/*
 * Lists service names as plain text rows. Rows are recycled through a ViewHolder in the view's
 * tag, and reset fills the name from the position. A null or empty list gives zero rows.
 */
package com.valredex.sports.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valredex.sports.R;

import java.util.ArrayList;
import java.util.List;

public class ServiceAdapter extends BaseAdapter{
	/**
	 * Field initializers run before this body, so the passed list replaces the empty default;
	 * passing null leaves recs null, which getCount reports as zero rows.
	 */
	public ServiceAdapter(Context c, List<String> placeService) {
		recs = placeService;
		context = c;
		mInflater = LayoutInflater.from(c);
	}

	Context context;
	private LayoutInflater mInflater;
	private List<String> recs = new ArrayList<String>();

	@Override
	public int getCount() {
		if (recs == null || recs.size() <= 0) {
			return 0;
		}
		return recs.size();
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
			convertView = mInflater.inflate(R.layout.item_gymservice, null);
			holder.serviceName = (TextView) convertView
					.findViewById(R.id.service_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.position = position;
		holder.reset();
		return convertView;
	}

	class ViewHolder {
		public TextView serviceName;
		Drawable drawable;
		public int position;

		public void reset() {
			// An exception while reading the list or setting text is swallowed, leaving the
			// recycled row's old text.
			try {
				String rec = recs.get(position);
				serviceName.setText(rec);
			} catch (Exception e) {
			}
		}
	}
}
