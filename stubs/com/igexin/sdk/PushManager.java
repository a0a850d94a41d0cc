/*
 * Plain stand-in for the Getui push SDK, which is not served on Maven Central: no push service is
 * reached and no message ever arrives. What it does keep is the one thing the app waits for: after
 * initialize, the client id is delivered, as the SDK does, by a broadcast the app's receiver reads:
 * an explicit Intent to <package>/com.valredex.sports.service.PushDemoReceiver with the extras
 * "action" = GET_CLIENTID (10002) and "clientid" = this installation's id (32 hex digits, made
 * once per process). The broadcast is sent from the main thread (posted, not inside initialize),
 * once for every initialize call.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushManager {

	public static final int GET_CLIENTID = 10002;
	static final String RECEIVER = "com.valredex.sports.service.PushDemoReceiver";

	private static PushManager instance;

	private final String clientId = UUID.randomUUID().toString().replace("-", "");

	private PushManager() {
	}

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	public void initialize(final Context context) {
		final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClassName(app.getPackageName(), RECEIVER);
				intent.putExtra("action", GET_CLIENTID);
				intent.putExtra("clientid", clientId);
				app.sendBroadcast(intent);
			}
		});
	}
}
