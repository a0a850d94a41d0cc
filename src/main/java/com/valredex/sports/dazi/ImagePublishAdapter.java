/*
 * Shows a grid of picked images from the file paths in recsList, each decoded and scaled to
 * 120x120 px. A long press on a picture reveals its delete button. Tapping that button removes the
 * entry at the same index from both recsList and picsize, sends message 5 to the caller's handler
 * and redraws. The lists are the caller's own references, so removals are visible to the caller.
 */
package com.valredex.sports.dazi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valredex.sports.R;

import java.util.ArrayList;
import java.util.List;

public class ImagePublishAdapter extends BaseAdapter implements OnClickListener {
	private Context context;
	public List<String> recsList;
	/**
	 * Must stay index-aligned with recsList, because delete removes the same index from both.
	 */
	private List<String> picsize;
	Handler handler;
	public List<Integer> deleteString = new ArrayList<Integer>();

	public ImagePublishAdapter(Context context, List<String> recsList, List<String> recsize, Handler handler) {
		this.context = context;
		this.recsList = recsList;
		this.picsize = recsize;
		this.handler = handler;
	}

	/**
	 * Only stored and returned here; getView never reads it.
	 */
	private int selectedPosition = -1;

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public List<String> getRecList() {
		return recsList;
	}

	@Override
	public int getCount() {
		// A null or empty list yields zero rows.
		return recsList != null && !recsList.isEmpty() ? recsList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the path.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_image, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.img);
			holder.delete = (ImageView) convertView.findViewById(R.id.imgdelete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set before reset() because reset reads recsList at this index; a recycled view would
		// otherwise show the old row's image.
		holder.position = position;
		holder.reset();
		return convertView;
	}

	public class ViewHolder {
		public ImageView image, delete;
		public int position;

		/**
		 * Rebuilds a possibly recycled row by hiding the delete button, then decoding, scaling and
		 * attaching the long-press handler.
		 */
		public void reset() {
			delete.setVisibility(View.GONE);
			try {
				// decodeFile gives null for a path it cannot decode, so createScaledBitmap throws
				// and the catch below clears the picture.
				Bitmap bm = BitmapFactory.decodeFile(recsList.get(position));
				bm = Bitmap.createScaledBitmap(bm, 120, 120, false);
				image.setImageBitmap(bm);

				// a long press reveals the delete button for this image
				image.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						delete(position);
						// Returns false, so the long press is reported as not consumed.
						return false;
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				image.setImageDrawable(null);
			}
		}

		/**
		 * Each long press installs a fresh click listener bound to pos, replacing the earlier one.
		 */
		private void delete(final int pos) {
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					recsList.remove(pos);
					picsize.remove(pos);
					delete.setVisibility(View.GONE);
					// Index pos is removed from both lists before the message and refresh, so rows
					// rebuilt by notifyDataSetChanged read the shifted lists.
					handler.sendEmptyMessage(5);
					notifyDataSetChanged();
				}
			});
		}

		public List<Integer> deleteString() {
			return deleteString;
		}
	}

}
