/*
 * Downloads APK files for app entries over HTTP and reports each download's progress to the rest
 * of the app as broadcasts. One shared instance holds the application context and a FinalHttp
 * client. download0 and download1 build a DownloadingInfo from an AppInfo and start a resumable
 * download into the APK cache path. The callback updates that info's status and progress and
 * broadcasts it under APP_DOWNLOADING. A 416 reply is treated as an already complete file and
 * opens the package installer.
 */
package com.valredex.sports.appcenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.valredex.sports.db.CacheFileUtils;
import com.valredex.sports.entity.AppInfo;
import com.valredex.sports.util.LogManager;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class AppDownloader {

	private Context context;
	
	private FinalHttp finalHttp;
	
	/**
	 * Broadcast action for every download state change; receivers filter on this to get updates.
	 */
	public static final String APP_DOWNLOADING="app_downloading";
	
	
	/**
	 * Intent extra key under which the DownloadingInfo is attached to each broadcast.
	 */
	public static final String INFO="info";
	/**
	 * Zero retries and a 12000 ms timeout make a broken connection reach onFailure instead of
	 * being retried silently.
	 */
	private AppDownloader(Context context){
		this.context=context;
		finalHttp=new FinalHttp();
    	finalHttp.configRequestExecutionRetryCount(0);
    	finalHttp.configTimeout(12000);
	}
	
	private static AppDownloader downloader=null;
	public static AppDownloader getInstance (Context context){
		if (downloader==null){
			// The application context outlives any activity, so the shared instance holds no
			// screen and can still broadcast and launch the installer.
			downloader=new AppDownloader(context.getApplicationContext());
		}
		return downloader;
	}

	/**
	 * Downloads from app.DownloadURL; the returned handler is the caller's only way to control the
	 * running transfer.
	 */
	public HttpHandler<File> download0(AppInfo app){
		// The file name is the URL's last path segment, e.g. "host/files/app.apk" gives "app.apk";
		// with no slash, lastIndexOf is -1, so the whole URL is used.
		String filePath=CacheFileUtils.getApkPath(app.DownloadURL.substring(app.DownloadURL.lastIndexOf("/")+1));
    	// Final so every callback below mutates and broadcasts this same object.
    	final DownloadingInfo info = new DownloadingInfo();
    	info.AppID=app.AppID;
    	info.dest=filePath;
    	info.APKUrl=app.APKUrl;
		info.IsDown=app.IsDown;
		info.DownloadURL=app.DownloadURL;
		info.PackageName=app.PackageName;
		// 1: waiting, 2: downloading, 3: finished, 4: failed
		info.status=1;
    	AjaxCallBack<File> callBack=new AjaxCallBack<File>() {

			@Override
			public void onLoading(long count, long current) {
				info.status=2;
	        		// Multiplying before dividing keeps integer precision: 512 of 2048 bytes gives
	        		// 51200/2048 = 25, whereas 512/2048 would give 0.
	        		info.progress=(int) (current*100 / count);
	        		Intent intent=new Intent();
	        		intent.setAction(APP_DOWNLOADING);
	        		intent.putExtra(INFO, info);
	        		LogManager.e("onLoading", info.status+"");
	        		context.sendBroadcast(intent);
			}

			@Override
			public void onStart() {
				info.status=2;
				Intent intent=new Intent();
        		intent.setAction(APP_DOWNLOADING);
        		intent.putExtra(INFO, info);
        		LogManager.e("onStart", info.status+"");
        		context.sendBroadcast(intent);
			}

			@Override
			public void onSuccess(File t) {
				info.status=3;
        		Intent intent=new Intent();
        		intent.setAction(APP_DOWNLOADING);
        		intent.putExtra(INFO, info);
        		LogManager.e("onSuccess", info.status+"");
        		context.sendBroadcast(intent);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				LogManager.e("Down", errorNo+"||"+strMsg);
				// A resumed request whose range starts at or past the file's end gets HTTP 416, so
				// the file counts as finished rather than failed.
				info.status=errorNo==416?3:4;
				Intent intent=new Intent();
        		intent.setAction(APP_DOWNLOADING);
        		intent.putExtra(INFO, info);
        		context.sendBroadcast(intent);
        		// 416: the file is already fully downloaded
        		if (errorNo==416){
        			install(new File(info.dest));
        		}else{
        			Toast.makeText(context, strMsg, Toast.LENGTH_SHORT).show();
        		}
        		
			}
    		
    	};
    	// Runs after filePath was computed, so the prefix never changes the local file name; any
    	// URL containing "http" anywhere is left unchanged.
    	if(!app.DownloadURL.contains("http")){
    		app.DownloadURL="http://"+app.DownloadURL;
    	}
		// Passing true resumes into an existing partial file at filePath instead of starting over.
		HttpHandler<File> handler=finalHttp.download(app.DownloadURL, filePath, true, callBack);
		return handler;
	}
	
	/**
	 * Same flow as download0, but both the local file name and the download source come from
	 * app.APKUrl.
	 */
	public HttpHandler<File> download1(AppInfo app){
		String filePath=CacheFileUtils.getApkPath(app.APKUrl.substring(app.APKUrl.lastIndexOf("/")+1));
    	final DownloadingInfo info = new DownloadingInfo();
    	info.AppID=app.AppID;
    	info.dest=filePath;
    	info.APKUrl=app.APKUrl;
		info.IsDown=app.IsDown;
		info.DownloadURL=app.DownloadURL;
		info.PackageName=app.PackageName;
		info.status=1;
    	AjaxCallBack<File> callBack=new AjaxCallBack<File>() {

			@Override
			public void onLoading(long count, long current) {
				info.status=2;
	        		info.progress=(int) (current*100 / count);
	        		Intent intent=new Intent();
	        		intent.setAction(APP_DOWNLOADING);
	        		intent.putExtra(INFO, info);
	        		LogManager.e("onLoading", info.status+"");
	        		context.sendBroadcast(intent);
			}

			@Override
			public void onStart() {
				info.status=2;
				Intent intent=new Intent();
        		intent.setAction(APP_DOWNLOADING);
        		intent.putExtra(INFO, info);
        		LogManager.e("onStart", info.status+"");
        		context.sendBroadcast(intent);
			}

			@Override
			public void onSuccess(File t) {
				info.status=3;
        		Intent intent=new Intent();
        		intent.setAction(APP_DOWNLOADING);
        		intent.putExtra(INFO, info);
        		LogManager.e("onSuccess", info.status+"");
        		context.sendBroadcast(intent);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				LogManager.e("Down", errorNo+"||"+strMsg);
				info.status=errorNo==416?3:4;
				Intent intent=new Intent();
        		intent.setAction(APP_DOWNLOADING);
        		intent.putExtra(INFO, info);
        		context.sendBroadcast(intent);
        		if (errorNo==416){
        			install(new File(info.dest));
        		}else{
        			Toast.makeText(context, strMsg, Toast.LENGTH_SHORT).show();
        		}
			}
    		
    	};
    	if(!app.APKUrl.contains("http")){
    		app.APKUrl="http://"+app.APKUrl;
    	}
		HttpHandler<File> handler=finalHttp.download(app.APKUrl, filePath, true, callBack);
		return handler;
	}
	
	/**
	 * Opens the system package installer for the downloaded APK.
	 */
	private void install(File file){
		Intent intent = new Intent(Intent.ACTION_VIEW);      
		// Required because the context is the application context, not an Activity, so
		// startActivity needs a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file),      
                     "application/vnd.android.package-archive");      
        context.startActivity(intent);
	}
	
    /**
     * 下载资源
     */
    public HttpHandler<File> download(String loadUrl,String filePath,boolean isresume, AjaxCallBack<File> callBack){
    	// Direct pass-through to the shared client; no DownloadingInfo is built and nothing is
    	// broadcast, so the caller's callback must handle all state.
    	return finalHttp.download(loadUrl, filePath, isresume, callBack);
    }
}
