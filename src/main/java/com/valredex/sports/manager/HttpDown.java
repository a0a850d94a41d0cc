package com.valredex.sports.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.valredex.sports.R;
import com.valredex.sports.util.Append;

import java.util.ArrayList;
import java.util.List;

/**
 * Blocking picture downloads (ProtocolManager.getBitmap): run them off the main thread.
 */
public class HttpDown {

	private Context context;

	public HttpDown(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * The picture at url (a "www…"/"192…" address gets "http://"), or null when it can't be had.
	 */
	@SuppressWarnings("deprecation")
	public static Drawable downLoad(String url) {
		Bitmap bitmap = ProtocolManager.getBitmap(Append.getImgUrl(url));
		return bitmap == null ? null : new BitmapDrawable(bitmap);
	}

	/**
	 * One Bitmap for each url, in order, fetched in the size given by the suffix the way the
	 * image server names them ("a/b.jpg" with "_720x330" is "a/b.jpg_720x330.jpg"). A picture that
	 * can't be had is replaced by the placeholder of that type, as ProtocolManager's image types:
	 * 1 app centre, 2 mate, 5 home, 6 activity background, other venue.
	 */
	public List<Bitmap> downLoad(List<String> urls, int type, String size) {
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		for (int i = 0; i < urls.size(); i++) {
			Bitmap bitmap = ProtocolManager.getBitmap(Append.getImgUrl(withSize(urls.get(i), size)));
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeResource(context.getResources(), placeholder(type));
			}
			bitmaps.add(bitmap);
		}
		return bitmaps;
	}

	private static String withSize(String url, String size) {
		int dot = url.lastIndexOf('.');
		if (size == null || size.equals("") || dot < 0 || dot < url.lastIndexOf('/')) {
			return url;
		}
		return url + size + url.substring(dot);
	}

	private static int placeholder(int type) {
		switch (type) {
		case 1:
			return R.drawable.img_error_appcenter;
		case 2:
			return R.drawable.img_error_dazi;
		case 5:
			return R.drawable.img_err_main;
		case 6:
			return R.drawable.img_acinfo_bg;
		default:
			return R.drawable.img_error_venue;
		}
	}
}
