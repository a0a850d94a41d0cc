/*
 * Binds a list of MessageEntity to rows inflated from item_messag. Each new row gets a ViewHolder
 * stored as its tag, so the three TextViews are looked up only when a row is first inflated.
 * getView reads msgs by position, while getItem returns the position rather than the entity.
 */
package com.valredex.sports.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valredex.sports.R;
import com.valredex.sports.entity.MessageEntity;

import java.util.List;

/**
 * Pushed messages: title, date and content of each.
 */
public class MessageAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<MessageEntity> msgs;

	public MessageAdapter(Context context, List<MessageEntity> msgs) {
		this.msgs = msgs;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list instead of failing.
		return msgs == null ? 0 : msgs.size();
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
			convertView = mInflater.inflate(R.layout.item_messag, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.content = (TextView) convertView.findViewById(R.id.item_msg);
			convertView.setTag(holder);
		} else {
			// A recycled row carries the holder set at 131, so rebinding it only needs setText on
			// the cached views.
			holder = (ViewHolder) convertView.getTag();
		}
		MessageEntity msg = msgs.get(position);
		holder.title.setText(msg.Title);
		holder.date.setText(msg.Date);
		holder.content.setText(msg.Content);
		return convertView;
	}

	class ViewHolder {
		TextView title, date, content;
	}
}
