/*
 * Shows a list of apps with name, description, icon, a hot badge and a download button whose label
 * and progress bar follow each AppInfo's status. Rows are recycled through a ViewHolder kept in
 * the view tag, and each bind rereads the AppInfo at the holder's position. Pressing the button
 * marks the app as waiting, redraws the list and hands the AppInfo to the activity's handler as
 * message 3. Progress shown in a row comes only from the status and progress fields set on the
 * AppInfo before a redraw.
 */
package com.valredex.sports.appcenter;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valredex.sports.R;
import com.valredex.sports.entity.AppInfo;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.Append;
import com.valredex.sports.util.DisplayUtil;
import com.valredex.sports.util.LogManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownLoadAdapter extends BaseAdapter {

	
	private int currentPosition=-1;
	
	private LayoutInflater mInflater;
	private List<AppInfo> data;

	private Context context;

	/**
	 * Receives the download request message built in the button listener.
	 */
	AppCenterActivity.MyHandler mHandler;

	private Map<Long, String> contain=new HashMap<Long, String>();
	private Map<String, String> download=new HashMap<String, String>();
	
	private Map<String,ProgressBar> progressBars=new HashMap<String, ProgressBar>();
	
	private Map<String,TextView> per=new HashMap<String, TextView>();

	public DownLoadAdapter(Context context, List<AppInfo> data,
			AppCenterActivity.MyHandler mHandler) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.data = data;
		this.mHandler = mHandler;
	}

	public void refresh(List<AppInfo> data) {
		this.data = data;
		notifyDataSetChanged();
	}
	
	public void setCurrentPosition(int position){
		this.currentPosition=position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (data == null || data.isEmpty())
			return 0;
		return data.size();
	}

	/**
	 * Returns the position itself, not the AppInfo, so callers must index the data list
	 * themselves.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated and their children looked up only once; recycled rows reuse the
		// holder stored in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.downloadlist_item, null);
			holder = new ViewHolder();
			holder.resouceName = (TextView) convertView
					.findViewById(R.id.tv_resouce_name);
			holder.startDownload = (Button) convertView
					.findViewById(R.id.btn_start);
			holder.app_icon = (ImageView) convertView.findViewById(R.id.app_icon);
			holder.app_hot = (ImageView) convertView.findViewById(R.id.app_hot);
			holder.app_desc = (TextView) convertView.findViewById(R.id.app_desc);
			holder.progress=(ProgressBar) convertView.findViewById(R.id.app_progress);
			holder.percent=(TextView) convertView.findViewById(R.id.app_download_percent);
			holder.app_pro_row=(LinearLayout) convertView.findViewById(R.id.app_pro_row);
			holder.setListener();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Must be set before reset, because reset and the click listener both read data at this
		// position.
		holder.position = position;
		holder.reset();
		return convertView;
	}

	class ViewHolder {
		public TextView resouceName;
		public Button startDownload;
		public Button pauseDownload;
		
		public LinearLayout app_pro_row;

		public ImageView app_icon;
		public ImageView app_hot;
		public TextView app_desc;
		public ProgressBar progress;
		public TextView percent;

		public int position;

		AppInfo bean;

		/**
		 * Binds every visible field from the current AppInfo; any exception is swallowed, so a
		 * failing row just stops being bound at that step.
		 */
		public void reset() {
			try {
				bean = data.get(position);
				resouceName.setText(bean.Name);
				app_desc.setText(bean.Desc);
				// Icon size is forced to 80 dp on each bind, whatever the layout declares.
				app_icon.getLayoutParams().width=DisplayUtil.dip2px(80.0F);
				app_icon.getLayoutParams().height=DisplayUtil.dip2px(80.0F);
				if (bean.IconURL != null && !bean.IconURL.equals("")) {
					String url = Append.getUrl(bean.IconURL);
					ProtocolManager.getInstance(context).disPlay(app_icon, url, 1);
				}
				// Values of Hot other than "0" and "1" leave the badge as the recycled row had it.
				if (bean.Hot.equals("0")) {
					app_hot.setVisibility(View.GONE);
				} else if (bean.Hot.equals("1")) {
					app_hot.setVisibility(View.VISIBLE);
				}
				
				
				resetProgress();
				
			} catch (Exception e) {
			}
		}
		
		// status 1: waiting, 2: downloading, 3: finished, 4: failed
		private void resetProgress(){
			// Maps status to the button label (wait, download, install) and hides the bar except
			// while status is 2.
			LogManager.e("resetProgress", "app.statu= "+bean.status);
			if(bean.status==1){
				startDownload.setText("等待");
				progress.setVisibility(View.GONE);
				percent.setVisibility(View.GONE);
			}else if(bean.status==2){
				progress.setVisibility(View.VISIBLE);
        		progress.setProgress(bean.progress);
        		percent.setVisibility(View.VISIBLE);
        		percent.setText(bean.progress+"%");
        		startDownload.setText("下载");
			}else if(bean.status==3){
        		startDownload.setVisibility(View.VISIBLE);
        		startDownload.setText("安装");
        		progress.setVisibility(View.GONE);
        		percent.setVisibility(View.GONE);
        	}else{
        		// Any status outside 1 to 3 is normalized to -1, which later displays the same as
        		// a fresh download.
        		bean.status=-1;
        		startDownload.setVisibility(View.VISIBLE);
        		startDownload.setText("下载");
        		progress.setVisibility(View.GONE);
        		percent.setVisibility(View.GONE);
        	}
		}
		
		public void setListener() {
			// Attached once per holder; it reads bean at click time, so a recycled row acts on the
			// app currently bound to it.
			startDownload.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clicks during an active download are ignored; any other status, including
					// finished, queues a new request.
					if(bean.status!=2){
						bean.status=1;
						notifyDataSetChanged();
						Message msg=new Message();
						// Message code 3 with the AppInfo as obj is what the activity's handler
						// receives as a download request.
						msg.what=3;
						msg.obj=bean;
						mHandler.sendMessage(msg);
					}
				}
			});
		}
	}
}
