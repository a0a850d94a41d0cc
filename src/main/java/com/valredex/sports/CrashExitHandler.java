/*
 * Acts as the app's uncaught-exception handler: for a non-null throwable it schedules
 * SplashActivity to relaunch one second later through AlarmManager, then closes the app's
 * activities. The previous default handler is captured at construction and is called only when
 * handleException returns false, which happens only for a null throwable.
 */
package com.valredex.sports;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.valredex.sports.splash.SplashActivity;

public class CrashExitHandler implements Thread.UncaughtExceptionHandler{
	
	public static final String TAG = "CrashExitHandler";
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	WhApplication whapplication;
	
	public CrashExitHandler(WhApplication whapplication) {
		this.whapplication = whapplication;
		// Read at construction, so this is whatever handler was the default before this object
		// gets installed.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		if(!handleException(ex) && mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			try {
				SplashActivity.flag = false;
				// The two-second sleep delays the restart scheduling and the activity shutdown
				// that follow.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			Intent intent = new Intent(whapplication.getApplicationContext(), SplashActivity.class);
			PendingIntent restartIntent = PendingIntent.getActivity(
					whapplication.getApplicationContext(), 0, intent,
					Intent.FLAG_ACTIVITY_NEW_TASK);
			// 退出程序
			AlarmManager mgr = (AlarmManager) whapplication
					.getSystemService(Context.ALARM_SERVICE);
			// An RTC alarm one second from now fires the PendingIntent, relaunching SplashActivity
			// after killActivities has closed the current screens.
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
					restartIntent);

			whapplication.killActivities();
		}
	}

	private boolean handleException(final Throwable ex) {
		if (ex == null) {
			return false;
		}
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				Looper.loop();
			}
		}.start();
		return true;
	}
}
