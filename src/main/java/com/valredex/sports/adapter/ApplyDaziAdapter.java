/*
 * Shows the applicants of an activity as rows with an avatar, a nickname and a passed mark. On
 * each rebind, a row's Holder starts a background thread that downloads the avatar with HttpDown
 * and posts the result to the holder's own Handler. The Handler applies the image only when the
 * message's position matches the holder's current position, so a recycled row ignores a late image
 * meant for an earlier position. Rows without a photo URL starting with "www" or "http" show the
 * default icon.
 */
package com.valredex.sports.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valredex.sports.R;
import com.valredex.sports.entity.ApplyMember;
import com.valredex.sports.manager.HttpDown;
import com.valredex.sports.view.CircleImage;

import java.util.List;

public class ApplyDaziAdapter extends BaseAdapter {

	public Context context;
	public  List<ApplyMember> recs;
	public ApplyDaziAdapter(Context context, List<ApplyMember> recs){
		this.context = context;
		this.recs = recs;
	}
	
	public int getCount() {
		return recs != null && recs.size() > 0 ? recs.size() : 0;

	}

	public Object getItem(int arg0) {
		return arg0;
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_dazi_applied, null);
			holder.image = (CircleImage) convertView.findViewById(R.id.apply_image);
			holder.name = (TextView) convertView.findViewById(R.id.nickname);
			holder.pass = (ImageView) convertView.findViewById(R.id.already_pass);
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		holder.position = position;
		holder.reset();
		return convertView;
	}

	class Holder{
		public CircleImage image;
		public TextView name;
		public ImageView pass;
		public int position;
		Drawable drawable;
		
		public void reset(){
			// A null entry returns early, leaving the recycled row's previous content in place.
			ApplyMember applyInfo = recs.get(position);
			if (applyInfo == null) {
				return;
			}
			if (applyInfo.PhotoURL!= null && (applyInfo.PhotoURL.startsWith("www") || applyInfo.PhotoURL.startsWith("http"))) {
				final String url = applyInfo.PhotoURL;
				// Captures the position at request time for the match in handleMessage.
				final int requested = position;
				new Thread(new Runnable() {

					@Override
					public void run() {
						Drawable loaded = null;
						try {
							loaded = HttpDown.downLoad(url);
						} catch (Exception e) {
							e.printStackTrace();
						}

						Message msgMessage = new Message(); 
						msgMessage.what = 0; 
						msgMessage.arg1 = requested;
						msgMessage.obj = loaded;
						handler.sendMessage(msgMessage);
					}
				}).start();
			} else {
                image.setImageResource(R.drawable.icon);
			}
			name.setText(applyInfo.NickName);
			// ActorStatus "1" shows the passed mark; a null status compares false and hides it.
			if ("1".equals(applyInfo.ActorStatus)) {
				pass.setVisibility(View.VISIBLE);
			}else {
				pass.setVisibility(View.GONE);
			}
			
		}
		/**
		 * Created with the holder in getView, so it runs on the main thread, where the image view
		 * may be updated.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A failed or empty download arrives as null and falls back to the default icon.
				if (msg.what == 0 && msg.arg1 == position) {
					drawable = (Drawable) msg.obj;
					if (drawable != null) {
						image.setImageDrawable(drawable);
					}else {
						image.setImageResource(R.drawable.icon);
					}
				}
			}

		};
	}

}
