package com.valredex.sports;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valredex.sports.entity.CityEntity;
import com.valredex.sports.entity.Member;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.util.SettingUtil;

/**
 * The application: holds the state shared by every screen (login flag, device and server ids,
 * version, channel, usage counters), fills it at start, sets up the image loader and installs
 * CrashExitHandler.
 */
public class WhApplication extends Application {

	/** Set by a successful login (WHBaseActivity.login, BringBackPwd), cleared by logout. */
	public static boolean isLogin = false;
	/** Phone number of the logged-in account ("" when none). */
	public static String PhoneNum = "";
	/** versionName of the package; requests send it as "A" + AppVer. */
	public static String AppVer = "";
	/** Id the server gave this install (Push.do); "" until then. */
	public static String WHID = "";
	/** Channel id (assets tdconfig.json "td_channel_id", read by SplashActivity). */
	public static String PackageSource = "zhejiangwanhang";
	public static CityEntity cityEn;
	/** Chosen bottom tab. */
	public static int where = 0;

	// Usage counters sent by WHBaseActivity.PostCount: seconds on the home and search screens,
	// venue and mate detail views.
	public static long HomePageT = 0;
	public static long AppT = 0;
	public static long SearchT = 0;
	public static long VenueDetail = 0;
	public static long MateDetail = 0;

	private static String UDID = "";
	private static String PushID = "";
	private static WhApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			if (versionName != null) {
				AppVer = versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		SettingUtil setting = SettingUtil.getInstance(this);
		WHID = setting.getWHID();
		PushID = setting.getPushID();
		try {
			TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = telephony.getDeviceId();
			if (deviceId != null) {
				UDID = deviceId;
			}
		} catch (Exception e) {
			// no permission to read the device id: SplashActivity sets it later
		}
		JsonUtil.setObjectAppVer(AppVer, WHID);

		ImageLoader.getInstance().init(
				new ImageLoaderConfiguration.Builder(getApplicationContext())
						.threadPoolSize(3)
						.denyCacheImageMultipleSizesInMemory()
						.diskCacheSize(50 * 1024 * 1024)
						.build());

		Thread.setDefaultUncaughtExceptionHandler(new CrashExitHandler(this));
	}

	/** Closes every screen and ends the process (after a crash). */
	public void killActivities() {
		ActivityStack.finishActivity();
	}

	/** The stored member (SettingUtil user), or null when none is stored. */
	public static Member getUserInfo() {
		if (instance == null) {
			return null;
		}
		String user = SettingUtil.getInstance(instance).getUser();
		if (user.equals("")) {
			return null;
		}
		return (Member) JsonParser.getInstance(instance).jsonToObject(user, Member.class);
	}

	public static String getAppVer() {
		return AppVer;
	}

	public static String getUDID() {
		return UDID;
	}

	public static void setUDID(String udid) {
		UDID = udid;
	}

	public static String getWHID() {
		return WHID;
	}

	public static void setWHID(String whid) {
		WHID = whid;
	}

	public static String getPushID() {
		return PushID;
	}

	public static void setPushID(String pushID) {
		PushID = pushID;
	}
}
