package com.valredex.sports.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valredex.sports.R;

import java.util.List;

/**
 * Search history rows. The caller appends the "clear history" entry last; that row has no
 * divider below it.
 */
public class RecordHistoryAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<String> records;

	public RecordHistoryAdapter(Context context, List<String> records) {
		this.records = records;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return records == null ? 0 : records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.m_record_item, null);
		}
		TextView info = (TextView) convertView.findViewById(R.id.record_info);
		View line = convertView.findViewById(R.id.record_line);
		info.setText(records.get(position));
		if (position == records.size() - 1) {
			line.setVisibility(View.GONE);
		} else {
			line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}
