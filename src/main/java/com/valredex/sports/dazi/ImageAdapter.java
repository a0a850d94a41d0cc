/*
 * Adapter that shows one thumbnail per image string and opens an enlarged copy in a popup when a
 * thumbnail is tapped. getView reuses rows through ViewHolder, stores the position and calls
 * reset, which loads a sized thumbnail through ProtocolManager for entries starting with "http"
 * and a fixed error drawable otherwise. The popup copies the tapped view's drawing cache into a
 * screen-width square.
 */
package com.valredex.sports.dazi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.valredex.sports.R;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	private List<String> recsList;
	private int num;
	/**
	 * Returned to callers through ViewHolder.deleteString; nothing in this class adds to it.
	 */
	public List<Integer> deleteString = new ArrayList<Integer>();
	/**
	 * -1 means no selection; only the two accessors touch it.
	 */
	private int selectedPosition = -1;

	public ImageAdapter(Context context, List<String> list, int num) {
		this.context = context;
		recsList = list;
		this.num = num;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	@Override
	public int getCount() {
		// A null or empty list gives zero rows.
		return (recsList != null && !recsList.isEmpty()) ? recsList.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	public class ViewHolder {
		public ImageView image;
		public ImageView delete;
		public int position;

		public void reset() {
			try {
				if (recsList != null && recsList.get(position).startsWith("http")) {
					String url_withoutsize = recsList.get(position);
					// Appends a size suffix and repeats the extension: an entry ending "a.jpg"
					// becomes "a.jpg_120x120.jpg". An entry with no dot makes substring throw,
					// which the catch logs.
					String url = url_withoutsize + "_120x120" + url_withoutsize.substring(url_withoutsize.lastIndexOf("."));
					ProtocolManager pro = new ProtocolManager(context);
					pro.disPlay(image, url, 2);
				} else {
					Bitmap imageBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_error_dazi);
					image.setImageBitmap(imageBitmap);
				}
				// The listener is set on every bind so a reused row opens the popup for its
				// current image.
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showPopWindow(view);
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public List<Integer> deleteString() {
			return deleteString;
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public View getView(int pos, View row, ViewGroup arg2) {
		ViewHolder holder;
		// A null row is inflated and tagged with a new holder; a recycled row reuses the holder
		// from its tag.
		if (row == null) {
			row = LayoutInflater.from(context).inflate(R.layout.item_image, null);
			holder = new ViewHolder();
			holder.image = (ImageView) row.findViewById(R.id.img);
			holder.delete = (ImageView) row.findViewById(R.id.imgdelete);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		holder.position = pos;
		holder.reset();
		return row;
	}

	/**
	 * Builds a focusable popup as wide and tall as the screen; tapping the large image dismisses
	 * it.
	 */
	private void showPopWindow(final View view) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vPopWindow = inflater.inflate(R.layout.layout_bigimage, null, false);
		final PopupWindow popWindow = new PopupWindow(vPopWindow, DisplayUtil.getScreenWidth(), DisplayUtil.getScreenWidth(), true);

		ImageView bigImage = (ImageView) vPopWindow.findViewById(R.id.image_big);
		view.setDrawingCacheEnabled(true);
		// 获得Bitmap对象
		Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
		bigImage.setImageBitmap(bmp);
		bigImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});
		popWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

}
