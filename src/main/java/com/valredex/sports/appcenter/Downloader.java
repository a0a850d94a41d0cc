/*
 * Downloads one URL into a local file in resumable byte ranges, keeping per-range progress in a
 * Dao database and reporting it through a Handler. getDownloaderInfors must run first: it either
 * creates the local file at the server's size and saves a fresh range record, or loads the saved
 * records. download() then starts one MyThread per saved record; each writes chunks at its offset,
 * saves progress after every chunk and posts it. pause() and a later download() stop running
 * threads at their next chunk through the shared volatile state and runs counter.
 */
package com.valredex.sports.appcenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valredex.sports.util.LogManager;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloader
 * 传入一个请求url，从网络中获取文件信息
 */
public class Downloader {
	
	    private int threadcount;
		private String urlstr;
		private String locafile;
		private Context context;
		private Handler mHandler;
		private int fileSize;
		private List<DownloadInfo> infos;
		
		private volatile int state=INIT;
		// Counts download() calls; a thread started by an earlier call stops at its next chunk.
		private volatile int runs;
		private final static int INIT=1;
        private final static int DOWNLOADING=2;
        private final static int PAUSE=3;       
        
		public Downloader(String urlstr, String locafile, int threadcount,Context context,Handler mHandler) {
			this.urlstr=urlstr;
			this.locafile=locafile;
			this.threadcount=threadcount;
			this.mHandler=mHandler;
			this.context=context;
		}
		
		public boolean isdownloading(){
			return state==DOWNLOADING;
		}
		
		public LoadInfo getDownloaderInfors(){
			// A true answer from the Dao's isHasInfors is taken as a new download here; otherwise
			// the saved records are resumed.
			if(isFirst(urlstr)){
				LogManager.e("TAG", "isFirst");
				init();
				// When the request fails or the size is unknown, init leaves fileSize at 0, so no
				// record is saved and a zero-size LoadInfo is returned.
				if(fileSize<=0){
					return new LoadInfo(fileSize,0,urlstr,locafile,0);
				}
				// With fileSize 1000 and threadcount 1, range is 1000, so the single record spans
				// start 0 to end 1000.
				int range=fileSize/threadcount;
				infos=new ArrayList<DownloadInfo>();
				for(int i=0;i<1;i++){
				  /**
				   * 当前线程ID threadId
				   * 现在设置为1：单个线程
				   ***/
					DownloadInfo info=new DownloadInfo(i+1, 0, range, 0, urlstr,locafile,0);
					infos.add(info);	
					Log.e("sace", "load");
					Dao.getInstance(context).saveInfos(infos);
					Log.e("sace", "load");
				}
				LoadInfo loadinfo=new LoadInfo(fileSize,0,urlstr,locafile,0);
				
				return loadinfo;
			}else{//从数据库读取已有的下载记录
				infos=Dao.getInstance(context).getInfos(urlstr);
				LogManager.e("TAG", "not isFirst size="+infos.size());
				
				int size = 0;
				int compeleteSize=0;
				int status = 0;
				// Only the last record's values survive the loop, so with several records the
				// reported size and progress are the last one's.
				for(DownloadInfo info :infos){
					compeleteSize=info.getCompeleteSize();
					size=info.getEndPos();
					status=info.getStatus();
				}
				// Posts the saved progress at once so the UI can show it before any download
				// starts; obj joins url and file with a comma, arg1 is bytes done.
				Message msg=Message.obtain();
				msg.what=1;
				msg.obj=urlstr+","+locafile;
				msg.arg1=compeleteSize;//进度
				mHandler.sendMessage(msg);
				LogManager.e("TAG", compeleteSize+"/"+size+"/"+status);
				return new LoadInfo(size,compeleteSize,urlstr,locafile,status);
			}
		}

		/**
		 * 获取文件大小并在本地创建同样大小的文件
		 */
		private void init() {
			try {
				URL url=new URL(urlstr);
				HttpURLConnection conn=(HttpURLConnection) url.openConnection();
				Log.e("loadsuc1", "load\\"+locafile);
				conn.setConnectTimeout(5*1000);
				conn.setRequestMethod("GET");
				// This is -1 when the server sends no length; setLength then throws and the catch
				// logs it and clears the size.
				fileSize=conn.getContentLength();
				File file=new File(locafile);
				if(!file.exists()){
					file.createNewFile();
				}
				Log.e("loadsuc2", "load");
				RandomAccessFile accessFile=new RandomAccessFile(file, "rwd");
				try {
					accessFile.setLength(fileSize);
				} finally {
					accessFile.close();
					conn.disconnect();
				}
				Log.e("loadsuc", "load");
			} catch (Exception e) {
				e.printStackTrace();
				fileSize=0;
				Log.e("loadfail", "load");
			}
		}

		private boolean isFirst(String urlstr) {
			return Dao.getInstance(context).isHasInfors(urlstr);
		}
		
		public void download(){
			// Does nothing until getDownloaderInfors has filled infos; a second call while
			// downloading is ignored so no duplicate threads start.
			if(infos!=null){
				if(state==DOWNLOADING){
					return;
				}
				state=DOWNLOADING;
				runs++;
				// Resumes from the progress the earlier threads saved, not from the values read before.
				infos=Dao.getInstance(context).getInfos(urlstr);
				for(DownloadInfo info:infos){
					new MyThread(info.getThreadId(),info.getStartPos(),
							info.getEndPos(),info.getCompeleteSize(),info.getUrl()).start();
				}
			}
		}
		
		/**
		 * 获得下载的文件
		 */
		public class MyThread extends Thread{
			private int threadId;
			private int startPos;
			private int endPos;
			private int compeleteSize;
			private String urlstr;
			/**
			 * Captured when the thread is built, after download() has incremented runs, so a later
			 * download() makes this thread stale.
			 */
			private int run=runs;
			
			/**
			 * 
			 * @param threadId 当前线程ID
			 * @param startPos
			 * @param endPos
			 * @param compeleteSize
			 * @param urlstr
			 */
			public MyThread(int threadId,int startPos,int endPos,int compeleteSize,String urlstr){
				this.threadId=threadId;
				this.startPos=startPos;
				this.endPos=endPos;
				this.compeleteSize=compeleteSize;
				this.urlstr=urlstr;
			}
			@Override
			public void run() {
					HttpURLConnection conn = null;
					RandomAccessFile randomAccessFile=null;
					InputStream is=null;
				try {
					URL url=new URL(urlstr);
					LogManager.e("Loader", urlstr);
					conn=(HttpURLConnection) url.openConnection();
					
					conn.setConnectTimeout(5*1000);
					conn.setRequestMethod("GET");
					// Requests only the bytes not yet saved: with startPos 0 and 4096 done, the
					// range is bytes=4096-endPos, and the file is sought to 4096 to match.
					conn.setRequestProperty("Range", "bytes="+(startPos+compeleteSize)+"-"+endPos);
					randomAccessFile=new RandomAccessFile(locafile, "rwd");
					randomAccessFile.seek(startPos+compeleteSize);
					is=conn.getInputStream();
					
					byte[] buffer=new byte[1024*4];
					int len=-1;
					while((len=is.read(buffer))!=-1){
						randomAccessFile.write(buffer, 0, len);
						compeleteSize+=len;
						// Progress is stored after every chunk, so a pause or crash loses at most
						// the chunk being written.
						Dao.getInstance(context).updataInfos(threadId, compeleteSize,urlstr);
						//用Message将更新的进度发把UI主线程中显示
						Message msg=Message.obtain();
						msg.what=1;
						msg.obj=urlstr+","+locafile;
						msg.arg1=compeleteSize;//进度
						mHandler.sendMessage(msg);
						
						// Checked after the write and the save, so the chunk just read is kept
						// before the thread exits.
						if(state==PAUSE||run!=runs){
							return;
						}
					}	
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if(is!=null) is.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						if(randomAccessFile!=null) randomAccessFile.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(conn!=null) conn.disconnect();
				}
					
			}
		}
		
		/**
		 * 删除下载记录
		 */
		public void delete(String url){
			Dao.getInstance(context).delete(url);
		}
		
		/**
		 * 更新下载状态
		 */
		public void updateStatus(String url,int status){
			Dao.getInstance(context).updateStatus(url, status);
		}
	       
	        //暂停下载
		public void pause(){
			state=PAUSE;
		}
		//重置下载状态
		public void reset(){
			state=INIT;
		}
}
