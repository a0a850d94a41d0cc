package com.valredex.sports.db;

import android.content.Context;
import android.os.Environment;

import com.valredex.sports.citypicker.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;

/**
 * 缓存文件管理
 * - Small strings (sport lists, list mode) are kept by key in files/cache under the app's files
 *   dir; they are data the screens read back and are not touched by clearAllCache.
 * - Images and downloaded APKs go to the app's external cache dir
 *   (<external storage>/Android/data/<package>/cache), reached without a Context.
 * clearAllCache empties the app's cache dir and that external cache dir; getTotalCacheSize
 * measures the same two.
 */
public class CacheFileUtils {

	private static final String PACKAGE = "com.valredex.sports";
	private static final String STRING_DIR = "cache";
	private static final String APK_DIR = "apk";

	private static File getExternalCacheRoot() {
		return new File(Environment.getExternalStorageDirectory(), "Android/data/" + PACKAGE
				+ "/cache");
	}

	private static File getStringFile(Context context, String key) {
		File dir = new File(context.getFilesDir(), STRING_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, key);
	}

	/**
	 * 保存字符串缓存
	 */
	public static void saveCacheString(Context context, String key, String value) {
		try {
			OutputStream out = new FileOutputStream(getStringFile(context, key));
			try {
				out.write((value == null ? "" : value).getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取字符串缓存；"" when nothing is saved under the key.
	 */
	public static String readLocalCacheString(Context context, String key) {
		File file = getStringFile(context, key);
		if (!file.exists()) {
			return "";
		}
		try {
			return FileUtil.read(new FileInputStream(file));
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Same as readLocalCacheString.
	 */
	public static String readLocalCacheStr(Context context, String key) {
		return readLocalCacheString(context, key);
	}

	/**
	 * 图片缓存目录，e.g. getCacheImagePath("images")
	 */
	public static String getCacheImagePath(String dirName) {
		File dir = new File(getExternalCacheRoot(), dirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * 安装包下载路径
	 */
	public static String getApkPath(String fileName) {
		File dir = new File(getExternalCacheRoot(), APK_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, fileName).getAbsolutePath();
	}

	/**
	 * 缓存大小，e.g. "0K", "512.00K", "3.25M"
	 */
	public static String getTotalCacheSize(Context context) {
		long size = getFolderSize(context.getCacheDir()) + getFolderSize(getExternalCacheRoot());
		return getFormatSize(size);
	}

	/**
	 * 清除缓存: deletes every file under the two cache dirs; the folders themselves stay, so a
	 * cache that holds its folder path keeps working.
	 */
	public static void clearAllCache(Context context) {
		deleteFiles(context.getCacheDir());
		deleteFiles(getExternalCacheRoot());
	}

	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	private static void deleteFiles(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		if (!file.isDirectory()) {
			file.delete();
			return;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFiles(child);
			}
		}
	}

	private static String getFormatSize(long size) {
		double kb = size / 1024d;
		if (kb < 1) {
			return "0K";
		}
		double mb = kb / 1024;
		if (mb < 1) {
			return new BigDecimal(kb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "K";
		}
		double gb = mb / 1024;
		if (gb < 1) {
			return new BigDecimal(mb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "M";
		}
		return new BigDecimal(gb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "G";
	}
}
