/*
 * Handles push broadcasts by the int extra "action" and acts only on 10002. That action carries
 * the client id, which it uploads through PostPush with the device id and also stores in settings
 * and app state.
 */
package com.valredex.sports.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.valredex.sports.WhApplication;
import com.valredex.sports.util.SettingUtil;

/**
 *
 * 描述：个推的广播
 */
public class PushDemoReceiver extends BroadcastReceiver {
	
	/**
	 * Replaced with a new PostPush on every 10002 broadcast.
	 */
	PostPush post;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		switch (bundle.getInt("action")) {
		case 10002:
			// 获取ClientID(CID)，上传到服务器并保存
			String cid = bundle.getString("clientid");
			Log.e("Data", cid);
			post = new PostPush(context);
			post.postServer(cid,WhApplication.getUDID());
			// Saved right away, whatever the later upload result, because postServer only starts
			// the request.
			SettingUtil.getInstance(context).savePushID(cid);
			WhApplication.setPushID(cid);
			break;
		default:
			break;
		}
	}

}
