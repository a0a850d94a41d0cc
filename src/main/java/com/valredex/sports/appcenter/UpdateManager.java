/*
 * Runs in two stages linked by the downloadDialog and progress fields. The notice's update button
 * dismisses the notice and calls showDownloadDialog. That method creates the progress dialog
 * before starting downloadApk, so the download callbacks can reach both fields. The callbacks then
 * move the bar, or close the dialog and either install the file or show a failure toast.
 */
package com.valredex.sports.appcenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valredex.sports.R;
import com.valredex.sports.db.CacheFileUtils;
import com.valredex.sports.entity.UpdateEntity;
import com.valredex.sports.manager.ProtocolManager;

import java.io.File;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * Version update: a notice with the new version and its description (no "later" when ForceUpdate
 * is "1"), then the APK is downloaded from UpdateURL with a progress dialog and handed to the
 * package installer.
 */
public class UpdateManager {

	private Context context;
	private UpdateEntity update;
	private Dialog downloadDialog;
	private ProgressBar progress;

	public UpdateManager(Context context, UpdateEntity update) {
		this.context = context;
		this.update = update;
	}

	public void showNoticeDialog() {
		View view = LayoutInflater.from(context).inflate(R.layout.increment_popup_dialog, null);
		((TextView) view.findViewById(R.id.update_msg)).setText("发现新版本 " + update.LastestVersion);
		((TextView) view.findViewById(R.id.update_msg1)).setText(update.Description);
		final Dialog dialog = new AlertDialog.Builder(context).setView(view).create();
		// Only the exact string "1" forces the update; null or any other value leaves the notice
		// cancellable and keeps the later button.
		boolean force = "1".equals(update.ForceUpdate);
		// A forced notice ignores back and outside touches, leaving the update button as the only
		// way out.
		dialog.setCancelable(!force);
		Button later = (Button) view.findViewById(R.id.next_time);
		if (force) {
			later.setVisibility(View.GONE);
		} else {
			later.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		view.findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		dialog.show();
	}

	private void showDownloadDialog() {
		View view = LayoutInflater.from(context).inflate(R.layout.softupdate_progress, null);
		progress = (ProgressBar) view.findViewById(R.id.update_progress);
		downloadDialog = new AlertDialog.Builder(context).setTitle("正在下载新版本").setView(view).create();
		// The dialog cannot be cancelled, so it stays open until the success or failure callback
		// dismisses it.
		downloadDialog.setCancelable(false);
		downloadDialog.show();
		downloadApk();
	}

	private void downloadApk() {
		String url = update.UpdateURL;
		// The file name is the URL's last path segment: ".../sports_2.apk" is saved as
		// "sports_2.apk". A URL with no "/" keeps the whole string, because lastIndexOf returns -1
		// and substring starts at 0.
		String path = CacheFileUtils.getApkPath(url.substring(url.lastIndexOf("/") + 1));
		ProtocolManager.getInstance(context).loadFile(url, path, false, new AjaxCallBack<File>() {

			@Override
			public void onLoading(long count, long current) {
				// count is the total size, and the bar moves only when it is known, which avoids
				// dividing by zero. For example, 2,500,000 of 10,000,000 bytes gives 25; the
				// product is a long, so large files do not overflow.
				if (count > 0) {
					progress.setProgress((int) (current * 100 / count));
				}
			}

			@Override
			public void onSuccess(File file) {
				downloadDialog.dismiss();
				install(file);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				downloadDialog.dismiss();
				Toast.makeText(context, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void install(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// This flag is required because the context may not be an Activity, and starting an
		// activity from a non-Activity context needs a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
