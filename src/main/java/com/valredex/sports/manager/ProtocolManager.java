/*
 * Wraps one FinalHttp client for GET, POST, PUT, DELETE and file downloads, a FinalBitmap loader
 * with a disk cache, and Universal Image Loader display whose placeholders depend on a type code.
 * getInstance keeps one lazily created instance bound to the application context. release tears
 * down the loader and the client and clears that instance, so the next getInstance builds a new
 * one. addCookie copies the HTTP client's cookies into a preferences-backed cookie store, and
 * clearCookie empties it. The static download and getBitmap fetch bytes through SimpleDownloader
 * without touching the instance.
 */
package com.valredex.sports.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valredex.sports.R;
import com.valredex.sports.WhApplication;
import com.valredex.sports.db.CacheFileUtils;
import com.valredex.sports.util.LogManager;

import java.io.File;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.bitmap.download.SimpleDownloader;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.HttpHandler;
import net.tsz.afinal.http.PreferencesCookieStore;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 协议管理类
 */
public class ProtocolManager {

	// 常量
	private static final String TAG = "ProtocolManager";

	// 数据
	private FinalBitmap picLoader;// 图片加载器
	private FinalHttp finalHttp;// 网络请求
	private BitmapDisplayConfig listDisplayConfig;
	private Context context;
	
	DisplayImageOptions options;
	/**
	 * Shared builder that imageLoaderLoadImage reconfigures and builds on every call; options
	 * holds the latest result.
	 */
	DisplayImageOptions.Builder ds = new DisplayImageOptions.Builder();
	
	/**
	 * Written by addCookie and emptied by clearCookie.
	 */
	private PreferencesCookieStore preferencesCookieStore;// cookie存储
	
	/**
	 * Loaded once in the constructor and reused as placeholders: dazi for type 2, main for type 5,
	 * acinfo background for type 6, venue for every other type except 1.
	 */
	Drawable errorVenueDrawable;
	Drawable errorDaziDrawable;
	Drawable errorMainDrawable;
	Drawable acinfoBgDrawable;

	private static ProtocolManager mInstance;

	/**
	 * Public, so callers can also build instances apart from the singleton; the stored context is
	 * the application context, while the drawables come from the context passed in.
	 */
	public ProtocolManager(Context context) {
		this.context = context.getApplicationContext();
		errorVenueDrawable = context.getResources().getDrawable(R.drawable.img_error_venue);
		errorDaziDrawable = context.getResources().getDrawable(R.drawable.img_error_dazi);
		errorMainDrawable = context.getResources().getDrawable(R.drawable.img_err_main);
		acinfoBgDrawable = context.getResources().getDrawable(R.drawable.img_acinfo_bg);
		initPicLoader();
		initFinalHttp();
	}
	
	public void printCookie(){
		 System.err.println("----------------打印cookie--------------"); 
		 // Assumes FinalHttp's client is a DefaultHttpClient, as getCookieStore and addCookie do.
		 CookieStore cs = ((DefaultHttpClient)finalHttp.getHttpClient()).getCookieStore();
		 for(Cookie cookie:cs.getCookies()){ 
			 System.err.println(cookie); 
			 String cookvalue = cookie.getValue().trim();
			 System.err.println("====cookvalue==="+cookvalue);
		 }
	}

	private void initPicLoader() {
		picLoader = FinalBitmap.create(context);// 初始化
		// At most 3 bitmaps load at the same time, and the disk cache is capped at 1024 * 1024 * 5
		// = 5,242,880 bytes.
		picLoader.configBitmapLoadThreadSize(3);// 设置同时下载个数
		picLoader.configDiskCachePath(CacheFileUtils
				.getCacheImagePath("images"));// 设置缓存文件目录
		picLoader.configDiskCacheSize(1024 * 1024 * 5);// 设置磁盘缓存大小
		picLoader.configRecycleImmediately(false);// 故当显示imageview对象在切换页面的时候，不被回收
	}

	private void initFinalHttp() {
		finalHttp = new FinalHttp();
		try {
			// There is no space before the version, so brand "X" with release "9" gives the agent
			// "X Android9".
			finalHttp.configUserAgent(Build.BRAND + " Android"
					+ Build.VERSION.RELEASE);// 模拟手机
			// The header value is "A" followed by the app version; a failure in either step is
			// swallowed and setup continues.
			finalHttp.addHeader("AppVer", "A" + WhApplication.getAppVer());// 设置应用版本信息
		} catch (Exception e) {
			
		}
		// One retry and a 10,000 ms timeout apply to every request made through finalHttp.
		finalHttp.configRequestExecutionRetryCount(1);
		finalHttp.configTimeout(10 * 1000);
		preferencesCookieStore = new PreferencesCookieStore(context);
	}
	
	public CookieStore getCookieStore(){
		return ((DefaultHttpClient) finalHttp.getHttpClient())
				.getCookieStore();
	}

	/**
	 * 添加cookie
	 */
	public void addCookie() {
		CookieStore cs = ((DefaultHttpClient) finalHttp.getHttpClient())
				.getCookieStore();
		// Copies each cookie currently held by the live client into the persistent store.
		for (Cookie cookie : cs.getCookies()) {
			preferencesCookieStore.addCookie(cookie);
		}
	}

	public void clearCookie() {
		preferencesCookieStore.clear();
	}

	/**
	 * 同步cookies
	 */
	public void synCookies() {
		// createInstance must come first, because CookieSyncManager.getInstance throws
		// IllegalStateException otherwise; this only enables cookie acceptance and flushes, and
		// copies no cookies.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * 单例对象
	 */
	public static ProtocolManager getInstance(Context context) {
		// Only the first call's context is used; later calls return the existing instance and
		// ignore the argument.
		if (mInstance == null) {
			mInstance = new ProtocolManager(context.getApplicationContext());
		}
		return mInstance;
	}

	// 释放图片加载器
	public void onDestroy() {
		picLoader.onDestroy();
	}

	// 清除缓存
	public void cleanCache() {
		picLoader.clearCache();
	}

	/**
	 * After this, picLoader and finalHttp are null; cleanBitmap and getBitMap then return early,
	 * and getInstance builds a fresh instance.
	 */
	public void release() {
		onDestroy();
		picLoader.closeCache();
		picLoader = null;
		finalHttp = null;
		mInstance = null;
	}

	public void cleanBitmap(final String key) {
		if (TextUtils.isEmpty(key) || picLoader == null) {
			return;
		}
		picLoader.clearMemoryCache(key);
		picLoader.clearDiskCache(key);
	}

	public Bitmap getBitMap(final String key) {
		Bitmap mBitMap = null;
		// An empty key or a released loader returns null.
		if (TextUtils.isEmpty(key) || picLoader == null) {
			return mBitMap;
		}
		// The memory cache is checked first and the disk cache only on a miss.
		mBitMap = picLoader.getBitmapFromMemoryCache(key);
		if (mBitMap == null) {
			mBitMap = picLoader.getBitmapFromDiskCache(key);
		}
		return mBitMap;
	}

	/**
	 * The int type goes to Universal Image Loader, unlike the overload taking a
	 * BitmapDisplayConfig, which uses FinalBitmap.
	 */
	public void disPlay(ImageView imageView, String imageUrl, int type) {
		imageLoaderLoadImage(imageUrl, imageView, type);
	}

	/**
	 * 下载资源并返回二进制数据，失败时返回null
	 * 
	 * @param url
	 * @return
	 */
	public static byte[] download(String url) {
		// Any exception leaves the result null, which getBitmap treats like an empty download.
		byte[] bs = null;
		try {
			SimpleDownloader simDown = new SimpleDownloader();
			bs = simDown.download(url);
		} catch (Exception e) {
		}
		return bs;
	}

	/**
	 * 下载图片并返回Bitmap
	 * 
	 * @param url
	 * @return
	 */
	public static Bitmap getBitmap(String url) {
		// A null or zero-length download gives null without calling the decoder.
		byte[] image = ProtocolManager.download(url);
		return image != null && image.length != 0 ? BitmapFactory.decodeByteArray(image, 0,
				image.length) : null;
	}

	public void disPlay(ImageView imageView, String imageUrl, BitmapDisplayConfig bitmapDisplayConfig) {
		picLoader.display(imageView, imageUrl, bitmapDisplayConfig);
	}
	
	/**
	 * The builder is shared between calls, so the resource-id placeholders are cleared before
	 * every branch sets all three placeholders, and nothing carries over from an earlier type.
	 */
	public void imageLoaderLoadImage(String url,ImageView image,int type){
		ds.cacheInMemory(false);
		ds.cacheOnDisk(true);
		ds.bitmapConfig(Bitmap.Config.RGB_565);
		ds.showImageForEmptyUri(0);
		ds.showImageOnFail(0);
		ds.showImageOnLoading(0);
		// Type 1 alone uses resource ids and shows the app icon while loading; e.g.
		// loadImage(view, url) passes 0 and gets the venue placeholder through the final branch.
		if(type==1){
			ds.showImageForEmptyUri(R.drawable.img_error_appcenter);
			ds.showImageOnFail(R.drawable.img_error_appcenter);
			ds.showImageOnLoading(R.drawable.icon);
		}else if(type==2){
			ds.showImageForEmptyUri(errorDaziDrawable);
			ds.showImageOnFail(errorDaziDrawable);
			ds.showImageOnLoading(errorDaziDrawable);
		}else if(type==5){
			ds.showImageForEmptyUri(errorMainDrawable);
			ds.showImageOnFail(errorMainDrawable);
			ds.showImageOnLoading(errorMainDrawable);
		}else if(type==6){
			ds.showImageForEmptyUri(acinfoBgDrawable);
			ds.showImageOnFail(acinfoBgDrawable);
			ds.showImageOnLoading(acinfoBgDrawable);
		}else{
			ds.showImageForEmptyUri(errorVenueDrawable);
			ds.showImageOnFail(errorVenueDrawable);
			ds.showImageOnLoading(errorVenueDrawable);
		}
		options = ds.build();
		ImageLoader.getInstance().displayImage(url, image, options);
	}

	public void loadImage(ImageView imageView, String imageUrl,
			BitmapDisplayConfig bitmapDisplayConfig) {
		disPlay(imageView, imageUrl, bitmapDisplayConfig);
	}

	/**
	 * The two-argument form uses Universal Image Loader with type 0, while the three-argument form
	 * uses FinalBitmap.
	 */
	public void loadImage(ImageView imageView, String imageUrl) {
		//使用ImageLoader 
		disPlay(imageView, imageUrl, 0);
	}

	/**
	 * 1.http get
	 */
	public void getJson(String url, final AjaxCallBack<? extends Object> callBack) {
		// The URL is logged at error level before every GET, and likewise for POST, PUT without
		// params, and DELETE.
		LogManager.e(TAG,"URL_PREFIX + get----->" + url);
		finalHttp.get(url, callBack);
	}

	/**
	 * 2.http post
	 */
	public void postJosn(String url, AjaxParams params,
			AjaxCallBack<? extends String> callBack) {
		LogManager.e(TAG,"URL_PREFIX + post----->" + url);
		finalHttp.post(url, params, callBack);
	}

	/**
	 * 3.http put
	 */
	public void putJosnWithAjaxParam(String url, AjaxParams params,
			AjaxCallBack<? extends String> callBack) {
		// Unlike the other verbs, this PUT with params is not logged.
		finalHttp.put(url, params, callBack);
	}

	public void putJosn(String url, AjaxCallBack<? extends String> callBack) {
		LogManager.e(TAG,"URL_PREFIX + put------>" + url);
		finalHttp.put(url, callBack);
	}

	/**
	 * http delete
	 */
	public void deleteJosn(String url, AjaxCallBack<? extends String> callBack) {
		LogManager.e(TAG,"URL_PREFIX + delete----->" + url);
		finalHttp.delete(url, callBack);
	}

	/**
	 * 下载文件
	 * 
	 * @return
	 */
	public HttpHandler loadFile(String loadUrl, String filePth, boolean isRe,
			AjaxCallBack<File> callBack) {
		// Arguments go straight to FinalHttp.download, and the returned HttpHandler comes from
		// that call.
		return finalHttp.download(loadUrl, filePth, isRe, callBack);
	}

	/**
	 * Returns null after release.
	 */
	public FinalHttp getFinalHttp() {
		return finalHttp;
	}

}
