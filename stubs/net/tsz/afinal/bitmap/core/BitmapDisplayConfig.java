// Stand-in for afinal's BitmapDisplayConfig, which is not served on Maven Central: a small working
// replacement. The images FinalBitmap.display shows while loading and when loading failed.
package net.tsz.afinal.bitmap.core;

import android.graphics.Bitmap;

public class BitmapDisplayConfig {

	private Bitmap loadingBitmap;
	private Bitmap loadfailBitmap;

	public Bitmap getLoadingBitmap() {
		return loadingBitmap;
	}

	public void setLoadingBitmap(Bitmap loadingBitmap) {
		this.loadingBitmap = loadingBitmap;
	}

	public Bitmap getLoadfailBitmap() {
		return loadfailBitmap;
	}

	public void setLoadfailBitmap(Bitmap loadfailBitmap) {
		this.loadfailBitmap = loadfailBitmap;
	}
}
