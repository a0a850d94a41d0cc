/*
 * Loads, shrinks and saves bitmaps as JPEG files under a fixed sdcard images folder. getimage
 * samples a file down toward screen width, then hands it to compressImage, which lowers JPEG
 * quality until the encoding is at most about 512 KB. saveMyBitmapDazi chooses a network fetch or
 * that local path, then saveBitmapDazi writes the result under a timestamped name. saveMyBitmap
 * also writes a timestamped file but records its path in the shared static saveSuc.
 */
package com.valredex.sports.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valredex.sports.manager.ProtocolManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CompressPic {

	/**
	 * Holds the full path of the last file written by saveMyBitmap, which resets it to the bare
	 * folder before every save.
	 */
	public static String saveSuc = "/sdcard/zjwh/images/";

	public static Bitmap getimage(String srcPath) {
		Bitmap result = null;
		BitmapFactory.Options newOpts;
		try {
			newOpts = new BitmapFactory.Options();
			// A bounds-only decode fills outWidth and outHeight without allocating pixels, and the
			// flag is cleared afterwards so the second decode returns a real bitmap.
			newOpts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(srcPath, newOpts);
			newOpts.inJustDecodeBounds = false;
			int w = newOpts.outWidth;
			int h = newOpts.outHeight;
			// 高和宽都以屏幕宽度为准
			int hh = DisplayUtil.getScreenWidth();
			int ww = DisplayUtil.getScreenWidth();
			// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
			int be = 1;
			// Both limits are the screen width, and integer division picks the larger ratio. For
			// example, 2160x3840 on a 1080-wide screen gives 2 against 3, so the second branch
			// sets be to 3.
			if ((w / ww) >= (h / hh) && w > ww) {
				be = w / ww;
			} else if (h > hh) {
				be = h / hh;
			}

			if (be <= 0)
				be = 1;
			newOpts.inSampleSize = be;// 设置缩放比例
			// 这里又重新读取原始图像
			Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
			result = compressImage(bitmap);// 压缩好比例大小后再进行质量压缩

		} catch (Exception e) {

		}
		return result;
	}

	public static Bitmap compressImage(Bitmap image) {
		Bitmap bitmap = null;
		try {
			int options = 100;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
			// The size test uses whole kilobytes. The first pass inside the loop re-encodes at
			// quality 100 before options drops to 95, then 90, and so on.
			while (baos.toByteArray().length / 1024 > 512) { // 循环判断如果压缩后图片是否大于512kb,大于继续压缩
				baos.reset();// 重置baos即清空baos
				image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
				options -= 5;// 每次都减少5
			}
			ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
			bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		} catch (Exception e) {
		}
		return bitmap;
	}

	/**
	 * Returns true only after the write, flush and close all succeed. A null bitmap returns false
	 * without touching the disk, though saveSuc is still reset.
	 */
	public static boolean saveMyBitmap(Bitmap mBitmap) {
		boolean success = false;
		SimpleDateFormat formate = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date();
		String strDate = formate.format(date);
		// Resetting first keeps each timestamped name from being appended to the previous file's
		// path.
		saveSuc = "/sdcard/zjwh/images/";
		if (mBitmap != null) {
			saveSuc = new StringBuilder(String.valueOf(saveSuc)).append(strDate).append(".jpeg").toString();
			File f = new File(saveSuc);
			f.getParentFile().mkdirs(); // nothing else makes the folder
			try {
				if (!f.exists()) {
					f.createNewFile();
				}
			} catch (IOException e) {
				return success;
			}
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(f);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return success;
			}
			if (mBitmap != null) {
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			}
			try {
				fOut.flush();
			} catch (IOException e) {
				e.printStackTrace();
				return success;
			}
			try {
				fOut.close();
				success = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return success;
	}

	/**
	 * Strings starting with "www" or "http" are fetched through ProtocolManager, and anything else
	 * is decoded as a local file. An exception while loading returns "", and a null bitmap also
	 * ends as "" in saveBitmapDazi.
	 */
	public static String saveMyBitmapDazi(String imageUrl) {
		String success = "";
		Bitmap mBitmap;
		try {
			if (imageUrl.startsWith("www") || imageUrl.startsWith("http")) {
				mBitmap = ProtocolManager.getBitmap(imageUrl);
			} else {
				mBitmap = getimage(imageUrl);
			}
		} catch (Exception e) {
			return success;
		}
		success = saveBitmapDazi(mBitmap);
		return success;
	}

	/**
	 * Returns "path|WxH", such as "/sdcard/zjwh/images/<yyyyMMddHHmmss>.jpeg|1080x720", using the
	 * bitmap's own dimensions. It returns "" for a null or recycled bitmap or when the file can't
	 * be created or opened, and unlike saveMyBitmap it leaves saveSuc alone.
	 */
	public static String saveBitmapDazi(Bitmap mBitmap) {
		String success = "";
		if (mBitmap == null || mBitmap.isRecycled()) {
			return success;
		}
		
		SimpleDateFormat formate = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date();
		String strDate = formate.format(date);
		String savepath = "/sdcard/zjwh/images/";
		savepath = new StringBuilder(String.valueOf(savepath)).append(strDate).append(".jpeg").toString();
		File f = new File(savepath);
		f.getParentFile().mkdirs(); // nothing else makes the folder
		try {
			if (!f.exists()) {
				f.createNewFile();
			}
		} catch (IOException e) {
			return success;
		}
		FileOutputStream fOut = null;
		String str = "";
		try {
			fOut = new FileOutputStream(f);
			str = new StringBuilder(String.valueOf(mBitmap.getWidth())).append("x")
					.append(mBitmap.getHeight()).toString();
		} catch (FileNotFoundException e) {
			return "";
		}
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
			fOut.flush();
			fOut.close();
			// The result is set only after flush and close succeed, so an IOException there
			// returns "" even though the file may already exist.
			success = new StringBuilder(String.valueOf(savepath)).append("|").append(str).toString();
		} catch (IOException e) {
		}
		return success;
	}

}
