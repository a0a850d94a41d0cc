package com.valredex.sports.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地设置保存（SharedPreferences）
 * String getters return "" and int getters 0 when nothing has been saved yet.
 */
public class SettingUtil {

	private static final String PREFS_NAME = "setting";

	private static final String CITY = "City";
	private static final String LOCATION = "Location";
	private static final String LOGIN_PWD = "LoginPwd";
	private static final String PAY_ORDER = "PayOrder";
	private static final String PAY_SUCCESS = "PaySuccess";
	private static final String PUSH_ID = "PushID";
	private static final String RECORD = "Record_";
	private static final String REGISTER = "Register";
	private static final String SHOWED_USER_GUIDE = "ShowedUserGuide";
	private static final String SPORT_ID = "SportID";
	private static final String SPORT_NAME = "SportName";
	private static final String UPDATE = "Update";
	private static final String USER = "User";
	private static final String USER_NAME = "UserName";
	private static final String WHID = "WHID";

	private static SettingUtil mInstance;
	private Context context;
	private SharedPreferences sp;

	private SettingUtil(Context context) {
		this.context = context;
		sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Keeps only the application context; a new instance is made when the application changes.
	 */
	public static synchronized SettingUtil getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (app == null) {
			app = context;
		}
		if (mInstance == null || mInstance.context != app) {
			mInstance = new SettingUtil(app);
		}
		return mInstance;
	}

	private String getString(String key) {
		return sp.getString(key, "");
	}

	private void saveString(String key, String value) {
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
		return getString(CITY);
	}

	public void saveCity(String city) {
		saveString(CITY, city);
	}

	// 定位城市（CityEntity json）
	public String getLocation() {
		return getString(LOCATION);
	}

	public void saveLocation(String location) {
		saveString(LOCATION, location);
	}

	public String getLoginPwd() {
		return getString(LOGIN_PWD);
	}

	public void saveLoginPwd(String pwd) {
		saveString(LOGIN_PWD, pwd);
	}

	// 待支付订单（AllOrder json）
	public String getPayOrder() {
		return getString(PAY_ORDER);
	}

	public void savePayOrder(String order) {
		saveString(PAY_ORDER, order);
	}

	public int getPaySuccess() {
		return getInt(PAY_SUCCESS);
	}

	public void savePaySuccess(int state) {
		saveInt(PAY_SUCCESS, state);
	}

	public String getPushID() {
		return getString(PUSH_ID);
	}

	public void savePushID(String pushID) {
		saveString(PUSH_ID, pushID);
	}

	// 搜索记录，每种一条，以";"分隔
	public String getRecordData(String key) {
		return getString(RECORD + key);
	}

	public void setRecordData(String key, String record) {
		saveString(RECORD + key, record);
	}

	public int getRegister() {
		return getInt(REGISTER);
	}

	public void saveRegister(int register) {
		saveInt(REGISTER, register);
	}

	// 已显示引导页的版本号
	public int isShowedUserGuide() {
		return getInt(SHOWED_USER_GUIDE);
	}

	public void saveShowedUserGuideState(int versionCode) {
		saveInt(SHOWED_USER_GUIDE, versionCode);
	}

	// "id#flag#mode"
	public String getSportID() {
		return getString(SPORT_ID);
	}

	public void saveSportID(String sportID) {
		saveString(SPORT_ID, sportID);
	}

	public String getSportName() {
		return getString(SPORT_NAME);
	}

	public void saveSportName(String sportName) {
		saveString(SPORT_NAME, sportName);
	}

	// 版本信息（UpdateEntity json）
	public String getUpdate() {
		return getString(UPDATE);
	}

	public void saveUpdate(String update) {
		saveString(UPDATE, update);
	}

	// 登录用户（Member json）
	public String getUser() {
		return getString(USER);
	}

	public void saveUser(String user) {
		saveString(USER, user);
	}

	public String getUserName() {
		return getString(USER_NAME);
	}

	public void saveUserName(String userName) {
		saveString(USER_NAME, userName);
	}

	public String getWHID() {
		return getString(WHID);
	}

	public void saveWHID(String whid) {
		saveString(WHID, whid);
	}
}
