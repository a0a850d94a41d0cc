/*
 * Keeps the app's settings in one private SharedPreferences file named setting, through one shared
 * instance per application context. Each setting is a getter and saver pair over a fixed key.
 * Every save goes through commit, and the getters fall back to defaults through getString and
 * getInt.
 */
package com.valredex.sports.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地设置保存（SharedPreferences）
 * String getters return "" and int getters 0 when nothing has been saved yet.
 */
public class SettingUtil {

	private static SettingUtil mInstance;
	private Context context;
	private SharedPreferences sp;

	private SettingUtil(Context context) {
		this.context = context;
		sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
	}

	/**
	 * Keeps only the application context; a new instance is made when the application changes.
	 */
	public static synchronized SettingUtil getInstance(Context context) {
		// Reducing any context to the application context means an activity passed in is not held
		// by the static instance.
		Context app = context.getApplicationContext();
		if (mInstance == null || mInstance.context != app) {
			mInstance = new SettingUtil(app);
		}
		return mInstance;
	}

	private String getString(String key) {
		// A missing key and a saved empty string both read as the empty string.
		return sp.getString(key, "");
	}

	private void saveString(String key, String value) {
		// commit writes to storage synchronously, on the calling thread.
		sp.edit().putString(key, value).commit();
	}

	private int getInt(String key) {
		return sp.getInt(key, 0);
	}

	private void saveInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	// 当前城市（CityEntity json）
	public String getCity() {
		return getString("City");
	}

	public void saveCity(String city) {
		saveString("City", city);
	}

	// 定位城市（CityEntity json）
	public String getLocation() {
		return getString("Location");
	}

	public void saveLocation(String location) {
		saveString("Location", location);
	}

	public String getLoginPwd() {
		return getString("LoginPwd");
	}

	public void saveLoginPwd(String pwd) {
		saveString("LoginPwd", pwd);
	}

	// 待支付订单（AllOrder json）
	public String getPayOrder() {
		return getString("PayOrder");
	}

	public void savePayOrder(String order) {
		saveString("PayOrder", order);
	}

	public int getPaySuccess() {
		return getInt("PaySuccess");
	}

	public void savePaySuccess(int state) {
		saveInt("PaySuccess", state);
	}

	public String getPushID() {
		return getString("PushID");
	}

	public void savePushID(String pushID) {
		saveString("PushID", pushID);
	}

	// 搜索记录，每种一条，以";"分隔
	public String getRecordData(String key) {
		// Each kind of record has its own key, the given key prefixed with Record_: key x is
		// stored as Record_x.
		return getString("Record_" + key);
	}

	public void setRecordData(String key, String record) {
		saveString("Record_" + key, record);
	}

	public int getRegister() {
		return getInt("Register");
	}

	public void saveRegister(int register) {
		saveInt("Register", register);
	}

	// 已显示引导页的版本号
	public int isShowedUserGuide() {
		// Holds a version code, not a flag; 0 until one is saved.
		return getInt("ShowedUserGuide");
	}

	public void saveShowedUserGuideState(int versionCode) {
		saveInt("ShowedUserGuide", versionCode);
	}

	// "id#flag#mode"
	public String getSportID() {
		return getString("SportID");
	}

	public void saveSportID(String sportID) {
		saveString("SportID", sportID);
	}

	public String getSportName() {
		return getString("SportName");
	}

	public void saveSportName(String sportName) {
		saveString("SportName", sportName);
	}

	// 版本信息（UpdateEntity json）
	public String getUpdate() {
		return getString("Update");
	}

	public void saveUpdate(String update) {
		saveString("Update", update);
	}

	// 登录用户（Member json）
	public String getUser() {
		return getString("User");
	}

	public void saveUser(String user) {
		saveString("User", user);
	}

	public String getUserName() {
		return getString("UserName");
	}

	public void saveUserName(String userName) {
		saveString("UserName", userName);
	}

	public String getWHID() {
		return getString("WHID");
	}

	public void saveWHID(String whid) {
		saveString("WHID", whid);
	}
}
